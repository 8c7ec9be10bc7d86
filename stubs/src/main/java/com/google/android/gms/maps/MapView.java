// Stand-in for the Google Maps SDK's MapView (the map service and its tiles are absent here): a
// plain view that draws its GoogleMap as a land-coloured area with the markers on it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout
{
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context)
    {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Hands the map over on the main thread, after the caller's current work. */
    public void getMapAsync(OnMapReadyCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        map.draw(canvas, getWidth(), getHeight());
    }

    // There are no tiles or saved camera to load or keep, so the lifecycle calls have nothing to do.

    public void onCreate(Bundle savedInstanceState) { }
    public void onStart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    public void onDestroy() { }
    public void onLowMemory() { }
    public void onSaveInstanceState(Bundle outState) { }
}

// Stand-in for the Google Maps SDK's GoogleMap (the map service and its tiles are absent here):
// keeps the camera and markers and draws them on a plain land colour.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public interface SnapshotReadyCallback
    {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final int LAND = 0xFFE8E4D8;
    private static final float MIN_ZOOM = 2f;

    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;

    GoogleMap(MapView view)
    {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options)
    {
        markers.add(options);
        view.invalidate();
        return new Marker();
    }

    public void moveCamera(CameraUpdate update)
    {
        target = update.target;
        view.invalidate();
    }

    /** The camera never zooms out past this level. */
    public void setMinZoomPreference(float minZoom)
    {
        zoom = Math.max(zoom, minZoom);
        view.invalidate();
    }

    public float getMinZoomLevel()
    {
        return MIN_ZOOM;
    }

    /** Draws the map at the view's size (256 x 256 while it has none) and delivers it on the main thread. */
    public void snapshot(SnapshotReadyCallback callback)
    {
        int w = view.getWidth() > 0 ? view.getWidth() : 256;
        int h = view.getHeight() > 0 ? view.getHeight() : 256;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), w, h);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(bitmap));
    }

    /**
     * Each marker's icon is centred on its place: the camera target is the middle, and one degree
     * spans 256 * 2^zoom / 360 pixels, as on a Mercator world of 256 px tiles near the equator.
     */
    void draw(Canvas canvas, int w, int h)
    {
        canvas.drawColor(LAND);
        double pxPerDegree = 256 * Math.pow(2, zoom) / 360;
        for (MarkerOptions m : markers)
        {
            Drawable icon = m.getIcon().toDrawable(view.getContext());
            int x = (int) (w / 2 + (m.getPosition().longitude - target.longitude) * pxPerDegree);
            int y = (int) (h / 2 - (m.getPosition().latitude - target.latitude) * pxPerDegree);
            int iw = icon.getIntrinsicWidth() / 2, ih = icon.getIntrinsicHeight() / 2;
            icon.setBounds(x - iw, y - ih, x + iw, y + ih);
            icon.draw(canvas);
        }
    }
}

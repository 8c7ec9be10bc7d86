// Stand-in for the Google Maps SDK's BitmapDescriptor (the map service is absent here).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** A marker image: a bitmap, or a drawable resource read when the map is drawn. */
public final class BitmapDescriptor
{
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId)
    {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Drawable toDrawable(Context context)
    {
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : context.getDrawable(resourceId);
    }
}

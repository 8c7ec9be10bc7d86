// Stand-in for the Google Maps SDK's CameraUpdate (the map service is absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move to a new target. */
public final class CameraUpdate
{
    final LatLng target;

    CameraUpdate(LatLng target)
    {
        this.target = target;
    }
}

// Stand-in for the Google Maps SDK's CameraUpdateFactory (the map service is absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory
{
    public static CameraUpdate newLatLng(LatLng latLng)
    {
        return new CameraUpdate(latLng);
    }
}

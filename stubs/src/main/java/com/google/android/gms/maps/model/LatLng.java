// Stand-in for the Google Maps SDK's LatLng (the map service is absent here).
package com.google.android.gms.maps.model;

/** A place in degrees. */
public final class LatLng
{
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

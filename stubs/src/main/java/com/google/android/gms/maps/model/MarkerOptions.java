// Stand-in for the Google Maps SDK's MarkerOptions (the map service is absent here).
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    private BitmapDescriptor icon;
    private LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public BitmapDescriptor getIcon()
    {
        return icon;
    }

    public LatLng getPosition()
    {
        return position;
    }
}

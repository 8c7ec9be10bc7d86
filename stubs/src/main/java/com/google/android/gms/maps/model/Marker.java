// Stand-in for the Google Maps SDK's Marker (the map service is absent here).
package com.google.android.gms.maps.model;

/** A marker placed on a map. */
public final class Marker
{
    private final LatLng position;

    public Marker(LatLng position)
    {
        this.position = position;
    }

    public LatLng getPosition()
    {
        return position;
    }
}

// Stand-in for the Google Maps SDK's Marker (the map service is absent here).
package com.google.android.gms.maps.model;

/** A marker placed on a map. */
public final class Marker
{
}

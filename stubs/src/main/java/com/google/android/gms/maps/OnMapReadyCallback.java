// Stand-in for the Google Maps SDK's OnMapReadyCallback (the map service is absent here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}

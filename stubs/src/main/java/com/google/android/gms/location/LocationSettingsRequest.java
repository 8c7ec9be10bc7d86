// Stand-in for Google Play services' LocationSettingsRequest (Play services is absent here).
package com.google.android.gms.location;

/** The requests whose needs the device's location settings are checked against. */
public class LocationSettingsRequest
{
    public static class Builder
    {
        /** Only whether location is on is checked here, so the request needs no keeping. */
        public Builder addLocationRequest(LocationRequest request)
        {
            return this;
        }

        public LocationSettingsRequest build()
        {
            return new LocationSettingsRequest();
        }
    }
}

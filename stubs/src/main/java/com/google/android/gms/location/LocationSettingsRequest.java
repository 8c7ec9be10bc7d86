// Stand-in for Google Play services' LocationSettingsRequest (Play services is absent here).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/** The requests whose needs the device's location settings are checked against. */
public class LocationSettingsRequest
{
    private final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests)
    {
        this.requests = requests;
    }

    public static class Builder
    {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request)
        {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build()
        {
            return new LocationSettingsRequest(requests);
        }
    }
}

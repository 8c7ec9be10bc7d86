// Stand-in for Google Play services' FusedLocationProviderApi (Play services is absent here):
// updates and the last location come from the platform LocationManager's GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi
{
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    /** The platform listener registered for each caller's listener, so a repeat request replaces it. */
    private final Map<LocationListener, android.location.LocationListener> platformListeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client)
    {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Listens to GPS, and to the network provider when it is on, on the main thread. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener)
    {
        LocationManager lm = manager(client);
        android.location.LocationListener l = platformListeners.computeIfAbsent(listener, k -> k::onLocationChanged);
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, l, Looper.getMainLooper());
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0, l, Looper.getMainLooper());
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener)
    {
        android.location.LocationListener l = platformListeners.remove(listener);
        if (l != null) manager(client).removeUpdates(l);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
    }

    /** The newest of the providers' last known fixes, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client)
    {
        LocationManager lm = manager(client);
        Location best = null;
        for (String provider : PROVIDERS)
        {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }
}

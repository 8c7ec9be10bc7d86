// Stand-in for Google Play services' LocationRequest (Play services is absent here).
package com.google.android.gms.location;

/** How often and how precisely updates are wanted. */
public class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long millis)
    {
        interval = millis;
        return this;
    }

    public long getInterval()
    {
        return interval;
    }

    /** The platform providers are asked at the request's interval; the rest is left to them. */
    public LocationRequest setFastestInterval(long millis)
    {
        return this;
    }

    public LocationRequest setPriority(int priority)
    {
        return this;
    }
}

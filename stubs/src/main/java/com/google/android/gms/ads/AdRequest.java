// Stand-in for the Google Mobile Ads SDK's AdRequest (the ad service is absent here).
package com.google.android.gms.ads;

/** A request for an ad; this stand-in's ads take no targeting. */
public class AdRequest
{
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}

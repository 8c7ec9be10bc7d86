// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (the ad service is absent here).
package com.google.android.gms.ads;

/** Told when a full-screen ad is closed. */
public abstract class FullScreenContentCallback
{
    public void onAdDismissedFullScreenContent()
    {
    }
}

// Stand-in for the Google Mobile Ads SDK's InterstitialAd (the ad service is absent here): every
// load succeeds, and showing logs the ad and closes it at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd
{
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    /** Calls back on the main thread, after the caller's current work. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback)
    {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        this.callback = callback;
    }

    public void show(Activity activity)
    {
        Log.i("InterstitialAd", "Interstitial " + adUnitId + " shown over " + activity.getLocalClassName());
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}

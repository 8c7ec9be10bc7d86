// Stand-in for the Google Mobile Ads SDK's RewardedAd (the ad service is absent here): every load
// succeeds, and showing logs the video, grants its reward and closes it at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd
{
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private RewardedAd(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    /** Calls back on the main thread, after the caller's current work. */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback)
    {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd(adUnitId)));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        this.callback = callback;
    }

    /** The video plays to its end: shown, then the reward, then closed. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener)
    {
        Log.i("RewardedAd", "Rewarded video " + adUnitId + " shown over " + activity.getLocalClassName());
        if (callback != null) callback.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}

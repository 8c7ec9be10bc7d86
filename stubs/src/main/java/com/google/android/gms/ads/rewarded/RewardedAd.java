// Stand-in for the Google Mobile Ads SDK's RewardedAd (the ad service is absent here): every load
// succeeds, and showing logs the video and grants its reward at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd
{
    private final String adUnitId;

    private RewardedAd(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    /** Calls back on the main thread, after the caller's current work. */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback)
    {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd(adUnitId)));
    }

    /** The video plays to its end and earns the reward. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener)
    {
        Log.i("RewardedAd", "Rewarded video " + adUnitId + " shown over " + activity.getLocalClassName());
        rewardListener.onUserEarnedReward(new RewardItem());
    }
}

// Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (the ad service is absent here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback
{
    public void onAdLoaded(RewardedAd rewardedAd)
    {
    }
}

// Stand-in for the Google Mobile Ads SDK's RewardItem (the ad service is absent here).
package com.google.android.gms.ads.rewarded;

/** What watching a rewarded ad earned. */
public class RewardItem
{
}

// Stand-in for the Google Mobile Ads SDK's LoadAdError (the ad service is absent here).
package com.google.android.gms.ads;

/** Why an ad did not load; this stand-in's loads always succeed. */
public class LoadAdError
{
}

// Stand-in for the Google Mobile Ads SDK's banner AdView (the ad service is absent here): a loaded
// banner is a plain "Ad" placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void loadAd(AdRequest request)
    {
        TextView text = new TextView(getContext());
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        removeAllViews();
        addView(text, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}

/*
 * Records which way the ads were removed in AppManager: a rewarded video sets its own flag through
 * a setter that saves at once, while a paid purchase sets isAdsRemoved and saves explicitly. Both
 * paths, and the Close button, end in close(), which first notifies the callback handed to
 * getInstance and then pops the back stack.
 */
package com.elnoro.gpscamerafullgpsinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elnoro.gpscamerafullgpsinfo.billing.BillingService;
import com.elnoro.gpscamerafullgpsinfo.utils.AppManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Offers two ways to remove the ads: a rewarded video, or the purchase. After a reward, a paid
 * purchase, or Close, it calls back and pops itself off the back stack.
 */
public class RemoveAdsFragment extends Fragment
{
    /**
     * Product id passed to BillingService.purchase for the ad removal.
     */
    private static final String SKU_REMOVE_ADS = "remove_ads";

    public interface OnAdsRemovedCallback
    {
        void onFinished();
    }

    private OnAdsRemovedCallback callback;

    /**
     * The callback is held in a plain field rather than in the fragment's arguments.
     */
    public static RemoveAdsFragment getInstance(OnAdsRemovedCallback callback)
    {
        RemoveAdsFragment fragment = new RemoveAdsFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_remove_ads, container, false);
        view.findViewById(R.id.btnWatchVideo).setOnClickListener(v -> watchVideo());
        view.findViewById(R.id.btnBuyRemoveAds).setOnClickListener(v -> buy());
        view.findViewById(R.id.btnCloseRemoveAds).setOnClickListener(v -> close());
        return view;
    }

    private void watchVideo()
    {
        // Each tap starts a fresh load with the ad unit from R.string.ad_unit_id; nothing is shown
        // until loading finishes.
        RewardedAd.load(requireContext(), getString(R.string.ad_unit_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback()
        {
            @Override
            public void onAdLoaded(RewardedAd ad)
            {
                // The user may have closed the offer while the video loaded.
                if(!isAdded())
                    return;
                // The listener runs only when the user earns the reward, so skipping the video
                // leaves the ads on and the offer open.
                ad.show(requireActivity(), rewardItem ->
                {
                    AppManager.getInstance().setAdsRemovedWithRewardedVideo(true);
                    close();
                });
            }
        });
    }

    private void buy()
    {
        // When paid is false, the fragment stays open with a toast, so the user can try again or
        // pick the video.
        BillingService.getInstance().purchase(requireActivity(), SKU_REMOVE_ADS, paid ->
        {
            if(paid)
            {
                // isAdsRemoved is a public field with no setter, so save() must follow or the
                // purchase is lost at the next load().
                AppManager.getInstance().isAdsRemoved = true;
                AppManager.getInstance().save();
                close();
            }
            else
                Toast.makeText(requireContext(), "The purchase did not go through", Toast.LENGTH_LONG).show();
        });
    }

    private void close()
    {
        // The callback is not kept when the system recreates the fragment.
        if(callback != null)
            callback.onFinished();
        // Pops whatever entry is on top of the parent manager's back stack, so this fragment must
        // have been added as its own back-stack entry.
        getParentFragmentManager().popBackStack();
    }
}

/*
 * Keeps a launch count and a don't-ask flag in UserDefaults, so appLaunched must be called once
 * per launch. From the fifth launch on the dialog appears on every launch until Rate or Never sets
 * the flag, or Later resets the count. Dismissing the dialog without a button leaves the count as
 * it is, so the next launch prompts again.
 */
package com.elnoro.gpscamerafullgpsinfo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.elnoro.gpscamerafullgpsinfo.R;

/**
 * Counts launches and, from the LAUNCHES_UNTIL_PROMPT-th on, asks the user to rate the app until
 * they rate it or choose Never.
 */
public class RateAppHelper
{
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final String KEY_LAUNCH_COUNT = "rateLaunchCount";
    private static final String KEY_DONT_ASK = "rateDontAsk";

    public static void appLaunched(Activity activity)
    {
        // Once the flag is set, the count stops growing and no dialog ever shows.
        if(UserDefaults.getBoolean(activity, KEY_DONT_ASK, false))
            return;

        // The count is stored before the check, so the fifth launch saves 5 and prompts.
        int launchCount = UserDefaults.getInt(activity, KEY_LAUNCH_COUNT, 0) + 1;
        UserDefaults.putInt(activity, KEY_LAUNCH_COUNT, launchCount);
        if(launchCount >= LAUNCHES_UNTIL_PROMPT)
            showRateDialog(activity);
    }

    private static void showRateDialog(Activity activity)
    {
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + activity.getString(R.string.app_name))
                .setMessage("If you enjoy the app, please take a moment to rate it. Thank you!")
                .setPositiveButton("Rate", (dialog, which) ->
                {
                    // Set before opening the store, so the prompt stays away even if no store app
                    // opens.
                    UserDefaults.putBoolean(activity, KEY_DONT_ASK, true);
                    try
                    {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                    catch(ActivityNotFoundException ignored) {}
                })
                // Later starts the count again, so the next prompt comes LAUNCHES_UNTIL_PROMPT launches on.
                .setNeutralButton("Later", (dialog, which) -> UserDefaults.putInt(activity, KEY_LAUNCH_COUNT, 0))
                .setNegativeButton("Never", (dialog, which) -> UserDefaults.putBoolean(activity, KEY_DONT_ASK, true))
                .show();
    }
}

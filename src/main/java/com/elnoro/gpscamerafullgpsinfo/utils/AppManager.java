/*
 * Until load() runs, the fields keep Java defaults (false and 0), which differ from load's
 * defaults for true north and the visibility flags. Fields are read and changed directly and reach
 * storage only when save() writes all of them in one apply. The rewarded-video flag alone is
 * private and saved by its setter; lastAdShown is neither loaded nor saved.
 */
package com.elnoro.gpscamerafullgpsinfo.utils;

import android.content.SharedPreferences;

import com.elnoro.gpscamerafullgpsinfo.NVApplication;

/**
 * The app's settings, shared by every screen. NVApplication loads them at start; the settings
 * screens save them.
 */
public class AppManager
{
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppManager instance;

    public int cordType;
    public boolean isTrueNorth;
    public int dateFormatType;
    public int timeFormatType;
    public boolean isTimeVisible;
    public boolean isGmtTimeVisible;
    public boolean isCoordinatesVisible;
    public boolean isAddressVisible;
    public boolean isDateVisible;
    public boolean isSunsetSunRiseVisible;
    public boolean isKeepScreenOn;
    public boolean isAdsRemoved;
    /**
     * Private so it changes only through the setter, which persists it immediately.
     */
    private boolean adsRemovedWithRewardedVideo;
    /**
     * When the last full-screen ad was shown, in ms; kept for this run only.
     */
    public long lastAdShown;

    /**
     * Synchronized so two threads asking first cannot create two instances with diverging
     * settings.
     */
    public static synchronized AppManager getInstance()
    {
        if(instance == null)
            instance = new AppManager();
        return instance;
    }

    public boolean isAdsRemovedWithRewardedVideo()
    {
        return adsRemovedWithRewardedVideo;
    }

    /**
     * save() writes every field, so any unsaved edits to the public fields are persisted here too.
     */
    public void setAdsRemovedWithRewardedVideo(boolean adsRemovedWithRewardedVideo)
    {
        this.adsRemovedWithRewardedVideo = adsRemovedWithRewardedVideo;
        save();
    }

    /**
     * Stamps show by default, with true north and the first date and time formats.
     */
    public void load()
    {
        SharedPreferences prefs = UserDefaults.getPreferences(NVApplication.getContext());
        cordType = prefs.getInt("cordType", 0);
        isTrueNorth = prefs.getBoolean("isTrueNorth", true);
        dateFormatType = prefs.getInt("dateFormatType", 0);
        timeFormatType = prefs.getInt("timeFormatType", 0);
        isTimeVisible = prefs.getBoolean("isTimeVisible", true);
        isGmtTimeVisible = prefs.getBoolean("isGmtTimeVisible", true);
        isCoordinatesVisible = prefs.getBoolean("isCoordinatesVisible", true);
        isAddressVisible = prefs.getBoolean("isAddressVisible", true);
        isDateVisible = prefs.getBoolean("isDateVisible", true);
        isSunsetSunRiseVisible = prefs.getBoolean("isSunsetSunRiseVisible", true);
        isKeepScreenOn = prefs.getBoolean("isKeepScreenOn", false);
        isAdsRemoved = prefs.getBoolean("isAdsRemoved", false);
        // The stored key differs from the field name; save() uses the same key, and the two must
        // stay in step.
        adsRemovedWithRewardedVideo = prefs.getBoolean("isAdsRemovedWithRewardedVideo", false);
    }

    public void save()
    {
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // each key must match the one in load() or that value falls back to its default at the
        // next start.
        UserDefaults.getPreferences(NVApplication.getContext()).edit()
                .putInt("cordType", cordType)
                .putBoolean("isTrueNorth", isTrueNorth)
                .putInt("dateFormatType", dateFormatType)
                .putInt("timeFormatType", timeFormatType)
                .putBoolean("isTimeVisible", isTimeVisible)
                .putBoolean("isGmtTimeVisible", isGmtTimeVisible)
                .putBoolean("isCoordinatesVisible", isCoordinatesVisible)
                .putBoolean("isAddressVisible", isAddressVisible)
                .putBoolean("isDateVisible", isDateVisible)
                .putBoolean("isSunsetSunRiseVisible", isSunsetSunRiseVisible)
                .putBoolean("isKeepScreenOn", isKeepScreenOn)
                .putBoolean("isAdsRemoved", isAdsRemoved)
                .putBoolean("isAdsRemovedWithRewardedVideo", adsRemovedWithRewardedVideo)
                .apply();
    }
}

/*
 * Application class that sets up process-wide services in onCreate. It installs crash reporting
 * around the existing uncaught-exception handler, loads AppManager, configures the image loader
 * with memory and 50 MB disk caching, initialises the Volley helper and builds FileManager's photo
 * paths. It keeps a static reference to itself for getContext, which the activities use where no
 * Activity context is at hand. Through lifecycle callbacks it tracks whether an activity is
 * currently resumed. It also holds the SHOW_AD broadcast action and the bbb hex decoder.
 */
package com.elnoro.gpscamerafullgpsinfo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elnoro.gpscamerafullgpsinfo.utils.AppManager;
import com.elnoro.gpscamerafullgpsinfo.utils.FileManager;
import com.elnoro.gpscamerafullgpsinfo.weather.VolleyRequestHelper;

public class NVApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks
{
    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static NVApplication instance;
    public static FirebaseCrashlytics firebaseCrashlytics;

    /**
     * Action string for the local broadcasts sent by the gallery and viewer activities.
     */
    public static String SHOW_AD = "showAd";
    /**
     * Set true on each activity resume and false on each pause.
     */
    private static boolean isAnyActivityVisible;

    // Decodes a hex string, two digits per character
    public static String bbb(final String a) {
        final StringBuilder sb = new StringBuilder();
        final StringBuilder sbIntValues = new StringBuilder();
        // Reads one hex pair per step, so with an odd length the last lone digit is ignored; for
        // example, a 5-digit input yields two characters. A non-hex pair makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i < a.length() - 1; i = i + 2) {
            final int k = Integer.parseInt(a.substring(i, i + 2), 16);
            sb.append((char)k);
            sbIntValues.append(k);
        }
        return sb.toString();
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // Has to be assigned before the handler below can use it.
        firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        // Uncaught exceptions are recorded, then handed to the previously installed handler, which
        // ends the process.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                firebaseCrashlytics.recordException(e);
                if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
            }
        });
        // Loaded here so the ad-removal flags are ready before any activity reads them.
        AppManager.getInstance().load();

        // ic_def is shown while an image loads, for empty URIs and on failure. considerExifParams
        // makes the loader apply EXIF orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.ic_def)
                .showImageForEmptyUri(R.drawable.ic_def).showImageOnFail(R.drawable.ic_def).considerExifParams(true).build();
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).diskCacheSize(50 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);

        VolleyRequestHelper.initVolley(getApplicationContext());
        // The path list is built once at startup; later removals go through
        // FileManager.deleteFile.
        FileManager.getInstance().initPhotosPaths();

        registerActivityLifecycleCallbacks(this);
    }

    public static Context getContext()
    {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity)
    {
        isAnyActivityVisible = true;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // When the app switches between its own activities, the old one pauses before the new one
        // resumes, so the flag ends up true.
        isAnyActivityVisible = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    public static boolean isAnyActivityVisible()
    {
        return isAnyActivityVisible;
    }
}

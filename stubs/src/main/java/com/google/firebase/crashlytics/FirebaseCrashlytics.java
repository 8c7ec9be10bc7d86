// Stand-in for Firebase Crashlytics (the crash-report service is absent here): records go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return INSTANCE;
    }

    public void recordException(Throwable throwable)
    {
        Log.e("FirebaseCrashlytics", "Recorded exception", throwable);
    }
}

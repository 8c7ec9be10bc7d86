// Stand-in for Google Play services' Status (Play services is absent here).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/** A status code, with the screen that can resolve it when there is one. */
public class Status implements Result
{
    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode, Intent resolution)
    {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    /** Opens the resolution screen; its answer comes back to the activity under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public Status getStatus()
    {
        return this;
    }
}

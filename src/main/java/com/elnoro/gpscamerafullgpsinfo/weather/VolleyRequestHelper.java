package com.elnoro.gpscamerafullgpsinfo.weather;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue, created by NVApplication at start.
 */
public class VolleyRequestHelper
{
    private static RequestQueue requestQueue;

    public static void initVolley(Context context)
    {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue()
    {
        return requestQueue;
    }
}

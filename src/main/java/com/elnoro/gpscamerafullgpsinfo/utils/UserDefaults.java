/*
 * Reads and writes booleans, floats and ints by key in one private SharedPreferences file named by
 * PREFS_NAME. Each helper fetches the file again through the Context it is given, so any Context
 * of the app reaches the same values, and each write goes through a one-value editor committed
 * with apply.
 */
package com.elnoro.gpscamerafullgpsinfo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over the app's one SharedPreferences file.
 */
public class UserDefaults
{
    /**
     * Every helper opens this same name, so a value put by one method is read back by the matching
     * get under the same key.
     */
    private static final String PREFS_NAME = "user_defaults";

    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue)
    {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        // apply updates the in-memory values at once, so a get right after sees the new value,
        // while the disk write happens later in the background.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue)
    {
        return getPreferences(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value)
    {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue)
    {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value)
    {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}

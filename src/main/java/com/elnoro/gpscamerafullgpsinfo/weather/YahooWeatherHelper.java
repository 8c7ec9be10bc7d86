/*
 * Builds a forecast URL from the saved server base and a location, sends it as one GET on the
 * shared Volley queue, parses today's temperatures from the JSON reply and passes the result or
 * the failure to every registered listener. The singleton holds the listeners, the last parsed
 * WeatherInfo and the queue a request is pending on. updateWeather does nothing while that field
 * equals the current queue, and both reply handlers clear it before notifying.
 */
package com.elnoro.gpscamerafullgpsinfo.weather;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elnoro.gpscamerafullgpsinfo.NVApplication;
import com.elnoro.gpscamerafullgpsinfo.utils.UserDefaults;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the weather (Fahrenheit) for a location from the server named by the "weather_server"
 * setting and passes it to the registered listeners. Only one request is in flight at a time;
 * updates asked for meanwhile are skipped.
 */
public class YahooWeatherHelper
{
    public static final String WEATHER_SERVER_KEY = "weather_server";
    private static final String DEFAULT_WEATHER_SERVER = "https://weather-ydn-yql.media.yahoo.com";

    private static YahooWeatherHelper instance;

    private final List<WeatherCallBack> listeners = new ArrayList<>();
    /**
     * Last successful parse: it stays as it was after a failed parse or a network error, so
     * failures hand listeners the previous weather, or null before the first success.
     */
    private WeatherInfo weatherInfo;
    /** The queue a request is in flight on, or null; a new queue (new app start) is never blocked. */
    private RequestQueue loadingOn;

    public static synchronized YahooWeatherHelper getInstance()
    {
        if(instance == null)
            instance = new YahooWeatherHelper();
        return instance;
    }

    public void addWeatherListener(WeatherCallBack callBack)
    {
        // A listener added twice is kept once, so it is told only once per update.
        if(!listeners.contains(callBack))
            listeners.add(callBack);
    }

    public void removeWeatherListener(WeatherCallBack callBack)
    {
        listeners.remove(callBack);
    }

    public void updateWeather(Location location)
    {
        RequestQueue queue = VolleyRequestHelper.getRequestQueue();
        // Before the shared queue exists, both this field and the queue are null, so the call
        // returns without sending anything.
        if(loadingOn == queue)
            return;
        Context context = NVApplication.getContext();
        // Offline is reported with null rather than the last weather, and no request is sent.
        if(isOffline(context))
        {
            notifyFailed(null, true);
            return;
        }
        String base = UserDefaults.getPreferences(context).getString(WEATHER_SERVER_KEY, DEFAULT_WEATHER_SERVER);
        // Locale.US keeps a decimal point in the coordinates, and %f gives six decimals, for
        // example lat=38.959390&lon=-95.265483.
        String url = String.format(Locale.US, "%s/forecastrss?lat=%f&lon=%f&format=json&u=f",
                base, location.getLatitude(), location.getLongitude());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response ->
        {
            // Cleared before listeners run, so a listener can start the next update from its
            // callback.
            loadingOn = null;
            try
            {
                weatherInfo = parse(response);
            }
            catch(JSONException e)
            {
                // A reply missing any expected field counts as a failure that is not offline, and
                // the previous weather is kept.
                notifyFailed(weatherInfo, false);
                return;
            }
            for(WeatherCallBack listener : listeners)
                listener.weatherUpdated(weatherInfo);
        }, error ->
        {
            loadingOn = null;
            // Connectivity is checked again here, so a lost connection is told apart from a server
            // error.
            notifyFailed(weatherInfo, isOffline(context));
        });
        request.setShouldCache(false);
        loadingOn = queue;
        queue.add(request);
    }

    /**
     * Reads {"current_observation":{"condition":{"temperature":t}},"forecasts":[{"low":l,"high":h},...]},
     * the first forecast being today's.
     */
    private static WeatherInfo parse(JSONObject response) throws JSONException
    {
        // forecasts[0] is taken as today; an empty or missing array throws JSONException, which
        // the caller reports as a failure.
        JSONObject today = response.getJSONArray("forecasts").getJSONObject(0);
        WeatherInfo info = new WeatherInfo();
        info.conditionTemp = (float) response.getJSONObject("current_observation").getJSONObject("condition").getDouble("temperature");
        info.forecastLow = (float) today.getDouble("low");
        info.forecastHigh = (float) today.getDouble("high");
        return info;
    }

    private void notifyFailed(WeatherInfo info, boolean isOffline)
    {
        for(WeatherCallBack listener : listeners)
            listener.updateFailed(info, isOffline);
    }

    private static boolean isOffline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo == null || !netInfo.isConnectedOrConnecting();
    }
}

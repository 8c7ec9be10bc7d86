package com.elnoro.gpscamerafullgpsinfo.weather;

/**
 * Told by YahooWeatherHelper when a weather update arrives or fails.
 */
public interface WeatherCallBack
{
    void weatherUpdated(WeatherInfo weatherInfo);

    /**
     * @param weatherInfo the last weather received, or null if none yet
     * @param isOffline true when the device has no active network
     */
    void updateFailed(WeatherInfo weatherInfo, boolean isOffline);
}

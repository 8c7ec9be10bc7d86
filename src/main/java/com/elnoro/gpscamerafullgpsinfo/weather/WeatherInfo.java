package com.elnoro.gpscamerafullgpsinfo.weather;

/**
 * Weather for one place, in degrees Fahrenheit: the current temperature and the day's low and high.
 */
public class WeatherInfo
{
    public float conditionTemp;
    public float forecastLow;
    public float forecastHigh;
}

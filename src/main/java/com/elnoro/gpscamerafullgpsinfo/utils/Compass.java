package com.elnoro.gpscamerafullgpsinfo.utils;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the compass dial with the phone's heading, from the accelerometer and the magnetic field,
 * and turns the sun and moon icons and their dividers to the bodies' directions. The heading is
 * to true north (magnetic declination at the last location added) when AppManager says so.
 */
public class Compass implements SensorEventListener
{
    private static final String[] SYMBOLS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /** Share of the previous reading kept by the low-pass filter. */
    private static final float FILTER = 0.9f;

    private final SensorManager sensorManager;
    private float[] gravity, geomagnetic;
    private float azimuth, declination, sunAzimuth, moonAzimuth;
    private View arrowView, moonView, divSun, divMoon;
    private ImageView sunView;
    private TextView degreesView, symbolView;

    public Compass(Context context)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** The dial, turned so that its north points north. */
    public void setArrowImageView(View arrowView)
    {
        this.arrowView = arrowView;
    }

    public void setAzimuthTextView(TextView degreesView, TextView symbolView)
    {
        this.degreesView = degreesView;
        this.symbolView = symbolView;
    }

    public void setSunView(ImageView sunView)
    {
        this.sunView = sunView;
    }

    public void setMoonView(View moonView)
    {
        this.moonView = moonView;
    }

    public void setSunMoonDiv(View divSun, View divMoon)
    {
        this.divSun = divSun;
        this.divMoon = divMoon;
    }

    public void start()
    {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop()
    {
        sensorManager.unregisterListener(this);
    }

    /** Takes the declination and the sun's and moon's azimuths for this place and the current time. */
    public void setLocation(Location location)
    {
        long now = System.currentTimeMillis();
        declination = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                (float) location.getAltitude(), now).getDeclination();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now);
        SunMoonCalculator smc = new SunMoonCalculator(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1,
                utc.get(Calendar.DAY_OF_MONTH), utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE),
                utc.get(Calendar.SECOND), Math.toRadians(location.getLongitude()), Math.toRadians(location.getLatitude()));
        smc.calcSunAndMoon();
        sunAzimuth = (float) Math.toDegrees(smc.sun.azimuth);
        moonAzimuth = (float) Math.toDegrees(smc.moon.azimuth);
        updateViews();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            gravity = filter(gravity, event.values);
        else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            geomagnetic = filter(geomagnetic, event.values);
        float[] rotation = new float[9];
        if(gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic))
            return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        azimuth = (float) Math.toDegrees(orientation[0]);
        if(AppManager.getInstance().isTrueNorth)
            azimuth += declination;
        azimuth = (azimuth % 360 + 360) % 360;
        updateViews();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /** The first reading is taken as it is; later ones are smoothed into it. */
    private static float[] filter(float[] previous, float[] values)
    {
        if(previous == null)
            return values.clone();
        for(int i = 0; i < 3; i++)
            previous[i] = FILTER * previous[i] + (1 - FILTER) * values[i];
        return previous;
    }

    private void updateViews()
    {
        int degrees = Math.round(azimuth) % 360;
        arrowView.setRotation(-azimuth);
        degreesView.setText(String.format(Locale.US, "%d°", degrees));
        symbolView.setText(SYMBOLS[Math.round(azimuth / 45) % 8]);
        // The icons sit on the dial, which already turns with the heading
        sunView.setRotation(sunAzimuth);
        divSun.setRotation(sunAzimuth);
        moonView.setRotation(moonAzimuth);
        divMoon.setRotation(moonAzimuth);
    }
}

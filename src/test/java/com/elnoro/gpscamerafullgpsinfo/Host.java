/*
 * Sets up the emulated device for the tests and starts the app's screens. device prepares camera
 * info and parameters, the flash feature, accelerometer and magnetic sensors, the GPS provider,
 * the public storage folder and the weather server address in preferences. grant and setLocation
 * then shape permissions and position, and launch or start build activities. cameraScreen chains
 * these in the order most tests need: device, permissions, location, launch, then idle. idle
 * advances the main looper in 100 ms steps, with short real sleeps between steps for work on other
 * threads.
 */
package com.elnoro.gpscamerafullgpsinfo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.elnoro.gpscamerafullgpsinfo.utils.FileManager;
import com.elnoro.gpscamerafullgpsinfo.utils.UserDefaults;
import com.elnoro.gpscamerafullgpsinfo.weatherserver.WeatherServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The host's side, shared by the tests and the start: cameras, sensors, a location, the Pictures folder and the
 * weather stand-in, then the app started from the manifest's launcher.
 */
public final class Host
{
    /**
     * Camera and both location permissions, granted together by tests that need to get past the
     * permission screen.
     */
    public static final String[] APP_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Kept in this static field once started, so later device calls skip the start and reuse the
     * same url.
     */
    private static WeatherServer weather;

    /** A GPS fix at lat, lon: 100 m up, heading 45 degrees. */
    public static Location place(double lat, double lon)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(100);
        location.setBearing(45);
        // The time is the current wall clock; elapsed realtime keeps its default, and tests that
        // need a later fix set it themselves.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Sets up the device; cameras: how many the device has. */
    public static void device(int cameras)
    {
        Application app = RuntimeEnvironment.getApplication();
        // Points the public storage directory at the emulated external storage, so picturesFolder
        // resolves under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Clears cameras left by earlier tests before adding exactly the requested number; 0
        // leaves the device with none.
        ShadowCamera.clearCameraInfo();
        for(int id = 0; id < cameras; id++)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Id 0 faces back, and every higher id faces front.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            params.set("zoom-supported", "true");
            // Four zoom ratios from 100 to 300, so max-zoom 3 is the last index; exposure runs
            // from -12 to 12 starting at 0, with one focus area in auto focus.
            params.set("zoom-ratios", "100,150,200,300");
            params.set("max-zoom", "3");
            params.set("zoom", "0");
            params.set("min-exposure-compensation", "-12");
            params.set("max-exposure-compensation", "12");
            params.set("exposure-compensation", "0");
            params.set("focus-mode", Camera.Parameters.FOCUS_MODE_AUTO);
            params.set("max-num-focus-areas", "1");
            camera.setParameters(params);
            // Released after the parameters are set, so the camera is not left open.
            camera.release();
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if(weather == null)
        {
            // The IOException is wrapped as unchecked, since device declares none.
            try { weather = WeatherServer.start(); }
            catch(IOException e) { throw new UncheckedIOException(e); }
        }
        // commit writes synchronously, so the address is stored before the app is launched and
        // reads it.
        UserDefaults.getPreferences(app).edit().putString("weather_server", weather.url()).commit();
        // Rebuilds the photo list from the folder; it has to come after the storage directory is
        // set above.
        FileManager.getInstance().initPhotosPaths();
    }

    public static void setLocation(Location location)
    {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(location);
        // One second of looper time lets the location listeners run before the caller reads any
        // views.
        idle(1);
    }

    public static void grant(String... permissions)
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The launcher's activity, started as the home screen starts it. */
    public static ActivityController<MainActivity> launch()
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume until visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The camera screen with every permission granted and a place set: the usual start of a test. */
    public static MainActivity cameraScreen(Location location)
    {
        device(2);
        grant(APP_PERMISSIONS);
        // WRITE_EXTERNAL_STORAGE is granted on top of APP_PERMISSIONS.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With null the provider gets no fix before launch.
        if(location != null)
            setLocation(location);
        MainActivity activity = launch().get();
        idle(1);
        return activity;
    }

    /** Lets the main looper run for that many seconds, waiting for background work too. */
    public static void idle(int seconds)
    {
        // seconds * 10 steps of 100 ms each; idle(11) makes 110 steps, 11 s of looper time.
        for(int i = 0; i < seconds * 10; i++)
        {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // A real 5 ms sleep gives other threads time to post their results; an interruption is
            // ignored.
            try { Thread.sleep(5); } catch(InterruptedException ignored) {}
        }
    }

    public static File picturesFolder()
    {
        // The app's own folder under the public Pictures directory; device must already have set
        // that directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
    }

    public static Intent nextStarted()
    {
        // Removes and returns the next intent passed to startActivity, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent)
    {
        // Runs setup with the given intent, which may be null.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}

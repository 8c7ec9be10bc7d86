package com.elnoro.gpscamerafullgpsinfo;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.os.SystemClock;
import android.widget.TextView;

import com.elnoro.gpscamerafullgpsinfo.utils.UserDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest
{
    /** J13: the nearest place's weather; an unreachable server leaves the labels as they were. */
    @Test
    public void weatherOfNearestPlace() throws IOException
    {
        MainActivity cam = Host.cameraScreen(Host.place(51.3, 0.4));
        await(cam, "57.2°|L 48.2°|H 61.7°");
        move(34.9, 138.8);
        await(cam, "75.2°|L 68.9°|H 80.6°");

        int closed;
        try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closed = socket.getLocalPort();
        }
        UserDefaults.getPreferences(cam).edit().putString("weather_server", "http://localhost:" + closed).commit();
        move(30.1, 31.3);
        Host.idle(3);
        assertEquals("75.2°|L 68.9°|H 80.6°", labels(cam));
    }

    /** A new fix, the app's update interval (10 s) after the last one. */
    private static void move(double lat, double lon)
    {
        Host.idle(10);
        Location fix = Host.place(lat, lon);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Host.setLocation(fix);
    }

    private static String labels(MainActivity cam)
    {
        return text(cam, R.id.txtTemp) + "|" + text(cam, R.id.lowTemp) + "|" + text(cam, R.id.highTemp);
    }

    private static String text(MainActivity cam, int id)
    {
        return ((TextView) cam.findViewById(id)).getText().toString();
    }

    /** Volley answers on its own threads: idle until the labels show them, for at most 20 s. */
    private static void await(MainActivity cam, String expected)
    {
        for(int i = 0; i < 20 && !labels(cam).equals(expected); i++)
            Host.idle(1);
        assertEquals(expected, labels(cam));
    }
}

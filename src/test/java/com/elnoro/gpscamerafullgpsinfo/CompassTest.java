/*
 * Robolectric tests of the camera screen's compass and sun and moon display, each starting the app
 * through Host at a Sydney position and reading views back by id. Sensor readings are pushed
 * through the shadow SensorManager. The clock is pinned with Joda's DateTimeUtils, so sunrise,
 * sunset and icon angles can be compared with a SunMoonCalculator run for the same moment. The
 * AppManager north setting and the fixed clock outlive a test, so reset puts both back afterwards.
 */
package com.elnoro.gpscamerafullgpsinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.elnoro.gpscamerafullgpsinfo.utils.AppManager;
import com.elnoro.gpscamerafullgpsinfo.utils.SunMoonCalculator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class CompassTest
{
    /**
     * 18:00 UTC on the June solstice; polarDayAndNight also uses it for polar day at 69.65 N and,
     * six months on, for polar night.
     */
    private static final DateTime SOLSTICE = new DateTime(2024, 6, 21, 18, 0, DateTimeZone.UTC);
    /**
     * Sydney, with a negative latitude for the southern hemisphere.
     */
    private static final double LAT = -33.8688, LON = 151.2093;

    @After
    public void reset()
    {
        AppManager.getInstance().isTrueNorth = true;
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** J9: sensor events turn the dial, degrees and symbol, to true or magnetic north; the button hides it. */
    @Test
    public void sensorsTurnTheDial()
    {
        MainActivity a = Host.cameraScreen(Host.place(LAT, LON));
        // In true-north mode, the default that reset restores, the text is the magnetic 90 degrees
        // plus the declination computed here for the same place, 100 m altitude and current time.
        turnEast(a);
        GeomagneticField field = new GeomagneticField((float) LAT, (float) LON, 100, System.currentTimeMillis());
        assertEquals(Math.round(90 + field.getDeclination()) + "°", text(a, R.id.txtAzimute));
        // After the switch to magnetic north, the same readings must show exactly 90 and E, and
        // the dial is rotated by the negative heading, -90.
        AppManager.getInstance().isTrueNorth = false;
        turnEast(a);
        View dial = a.findViewById(R.id.imgCompassLay);
        assertEquals(-90, dial.getRotation(), 0.5);
        assertEquals("90° E", text(a, R.id.txtAzimute) + " " + text(a, R.id.txtHeadingSymbol));
        toggles(a, R.id.compassBtn, dial);
    }

    /** J10: sunrise and sunset for the place and day, sun and moon icons placed; the button hides them. */
    @Test
    public void sunAndMoonForThePlace()
    {
        DateTimeUtils.setCurrentMillisFixed(SOLSTICE.getMillis());
        MainActivity a = Host.cameraScreen(Host.place(LAT, LON));
        // Expected values are UTC minutes of the day: 20*60+59 is 20:59 UTC, 06:59 at UTC+10, and
        // 6*60+53 is 06:53 UTC, 16:53 at UTC+10; near allows 3 minutes either way.
        near(20 * 60 + 59, text(a, R.id.txtSunrise));
        near(6 * 60 + 53, text(a, R.id.txtSunset));
        // The reference uses the same fixed instant, so each icon's rotation must match its
        // azimuth within one degree.
        SunMoonCalculator now = sky(new DateTime(System.currentTimeMillis(), DateTimeZone.UTC), LAT, LON);
        View sun = a.findViewById(R.id.icSun), moon = a.findViewById(R.id.icMoon);
        assertEquals(Math.toDegrees(now.sun.azimuth), sun.getRotation(), 1);
        assertEquals(Math.toDegrees(now.moon.azimuth), moon.getRotation(), 1);
        toggles(a, R.id.soonMoonBtn, sun, moon);
    }

    /** J10 rules: no rise or set in polar day or night, and the text stays. */
    @Test
    public void polarDayAndNight()
    {
        // At 69.65 N the solstice gives polar day and six months later polar night; in both the
        // sun has no set, and getDate rejects that value with IllegalArgumentException.
        for(DateTime day : new DateTime[]{SOLSTICE, SOLSTICE.plusMonths(6)})
            assertThrows(IllegalArgumentException.class, () -> SunMoonCalculator.getDate(sky(day, 69.65, 18.96).sun.set));
        DateTimeUtils.setCurrentMillisFixed(SOLSTICE.getMillis());
        MainActivity a = Host.cameraScreen(Host.place(LAT, LON));
        String shown = text(a, R.id.txtSunrise);
        Location tromso = Host.place(69.65, 18.96);
        // An elapsed time of 20 s, later than the first fix, which keeps the Location default of
        // zero.
        tromso.setElapsedRealtimeNanos(20_000_000_000L);
        Host.setLocation(tromso);
        // The latitude moves to Tromsø while the sunrise text keeps the value shown for Sydney.
        assertEquals(shown + "69.650000°", text(a, R.id.txtSunrise) + text(a, R.id.txtLat));
    }

    private static SunMoonCalculator sky(DateTime t, double lat, double lon)
    {
        // The date and time fields of t, then longitude before latitude, both converted to
        // radians.
        SunMoonCalculator smc = new SunMoonCalculator(t.getYear(), t.getMonthOfYear(), t.getDayOfMonth(), t.getHourOfDay(),
                t.getMinuteOfHour(), t.getSecondOfMinute(), Math.toRadians(lon), Math.toRadians(lat));
        smc.calcSunAndMoon();
        return smc;
    }

    private static void turnEast(MainActivity a)
    {
        SensorManager sensors = a.getSystemService(SensorManager.class);
        // Accelerometer: gravity on z only, a device lying flat; magnetic field: its horizontal
        // part along -x, which the asserts read as heading 90, east.
        float[][] values = {{0, 0, 9.81f}, {-20, 0, -40}};
        // Index 0 sends the accelerometer event, index 1 the magnetic one, each to every
        // registered listener.
        for(int i = 0; i < 2; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(i == 0 ? Sensor.TYPE_ACCELEROMETER : Sensor.TYPE_MAGNETIC_FIELD), values[i]).build());
    }

    private static void toggles(MainActivity a, int button, View... views)
    {
        // The loop index is also the expected alpha: 0 after the first click, 1 after the second.
        for(int alpha = 0; alpha < 2; alpha++)
        {
            a.findViewById(button).performClick();
            for(View view : views)
                assertEquals(alpha, view.getAlpha(), 0);
        }
    }

    private static void near(int utcMinutes, String shown)
    {
        // The second word of the text is the time; it is read as a local time on today's date in
        // the default zone, then turned into a UTC minute of the day.
        LocalTime time = LocalTime.parse(shown.split(" ")[1]);
        assertEquals(shown, utcMinutes, time.toDateTimeToday().withZone(DateTimeZone.UTC).getMinuteOfDay(), 3);
    }

    private static String text(MainActivity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

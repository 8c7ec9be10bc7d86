/*
 * Robolectric tests that a GPS fix given to the host reaches the camera screen's stamp:
 * coordinates in every format, altitude, course, the address and both maps. A second test checks
 * that updates continue after a pause and resume with no stop between. The format is picked
 * through the shared AppManager.cordType, which reset sets back to 0. conversionRules calls the
 * CoordinateConverter functions directly for rounding and hemisphere cases.
 */
package com.elnoro.gpscamerafullgpsinfo;

import static com.elnoro.gpscamerafullgpsinfo.utils.CoordinateConverter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.elnoro.gpscamerafullgpsinfo.utils.AppManager;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationStampTest
{
    /**
     * Expected lat|lng text for each cordType from 0 to 6; the last two formats put the whole UTM
     * or MGRS string in the latitude view and leave the longitude empty.
     */
    private static final String[] LAWRENCE = {"38.959390°|-95.265483°", "38.959390N|95.265483W",
            "3857.5634N|09515.92898W", "38°57'33.804\"N|95°15'55.739\"W", "385733.804N|0951555.739W",
            "15S 303704E  4314710N|", "15S UD 03704 14710|"};

    @After
    public void reset()
    {
        AppManager.getInstance().cordType = 0;
    }

    /** J11: the host's location shows in each format, with altitude, course, the Geocoder's address and map markers. */
    @Test
    public void hostLocationReachesTheCameraScreen() throws Exception
    {
        Location place = Host.place(38.959390, -95.265483);
        MainActivity a = Host.cameraScreen(place);
        // The address view stays hidden until the Geocoder has returned something.
        assertEquals(View.GONE, a.findViewById(R.id.txtAddress).getVisibility());
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1200 Oread Ave, Lawrence, KS 66045");
        // Read by reflection from the activity's private field, so its shadow can be given the
        // reply.
        Field geocoder = MainActivity.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(a)).setFromLocation(Collections.singletonList(address));
        for(int i = 0; i < LAWRENCE.length; i++)
        {
            AppManager.getInstance().cordType = i;
            // The elapsed time grows by 20 s per format, starting at 0 s for the first.
            place.setElapsedRealtimeNanos(i * 20_000_000_000L);
            Host.setLocation(place);
            assertEquals(LAWRENCE[i], text(a, R.id.txtLat) + "|" + text(a, R.id.txtLng));
        }
        // The 100 m set by Host.place is 328.08 ft, shown as 328; the course is place's bearing of
        // 45.
        assertEquals("ALT 328 FT", text(a, R.id.txtAltitude));
        assertEquals("COURSE 45°", text(a, R.id.txtBearing));
        assertEquals(address.getAddressLine(0), text(a, R.id.txtAddress));
        for(int id : new int[]{R.id.mapView1, R.id.mapView2})
        {
            Bitmap[] shot = new Bitmap[1];
            ((MapView) a.findViewById(id)).getMapAsync(map -> map.snapshot(b -> shot[0] = b));
            Host.idle(1);
            assertNotEquals(0xFFE8E4D8, shot[0].getPixel(shot[0].getWidth() / 2, shot[0].getHeight() / 2));
        }
    }

    /** J11: a pause without a stop, as under a system dialog, leaves the stamp following the host. */
    @Test
    public void updatesGoOnAfterAPause()
    {
        Host.device(2);
        Host.grant(Host.APP_PERMISSIONS);
        var screen = Host.launch();
        Host.idle(1);
        // The screen was launched without a location, then paused and resumed with no stop
        // between.
        screen.pause().resume();
        Host.setLocation(Host.place(10, 20));
        assertEquals("10.000000°", text(screen.get(), R.id.txtLat));
    }

    /** J11 rules: hemispheres, rounding that carries into minutes and degrees, UTM band and MGRS square in zone 56. */
    @Test
    public void conversionRules()
    {
        assertEquals("-33.868800°", decDegs(-33.8688));
        assertEquals("33.868800S 151.209300E", decDegsMicro(-33.8688, true) + " " + decDegsMicro(151.2093, false));
        // -10.999999999 is 10° 59.99999994', which rounds to 60.0000' and carries to 11°00.0000';
        // -179.99999999 likewise carries to 180° with five decimals.
        assertEquals("1100.0000S 18000.00000W", decMins(-10.999999999, true) + " " + decMins(-179.99999999, false));
        // -0.9999999 is 0°59'59.99964"; the seconds round to 60.000 and carry twice, into minutes
        // and then into degrees, giving 1°00'00.000".
        assertEquals("1°00'00.000\"S", degMinSecs(-0.9999999, true));
        // 12.3499999999 is 12°20'59.99999964", carried to 12°21'00.000" and written as DDDMMSS.sss
        // followed by E.
        assertEquals("0122100.000E", decMinSecs(12.3499999999, false));
        // Sydney lies in zone 56, band H; the MGRS form adds square LH, and 34368 and 50948 are
        // the last five digits of the UTM easting and northing.
        assertEquals("56H 334368E  6250948N", utmFromLatLon(-33.8688, 151.2093));
        assertEquals("56H LH 34368 50948", mgrsFromLatLon(-33.8688, 151.2093));
    }

    private static String text(MainActivity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

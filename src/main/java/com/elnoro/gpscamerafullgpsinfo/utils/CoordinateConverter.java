package com.elnoro.gpscamerafullgpsinfo.utils;

import java.util.Locale;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;

/**
 * Formats a latitude or longitude in the coordinate formats the user can choose from.
 * Values are rounded once, in the smallest unit shown, so rounding carries into minutes and degrees.
 */
public class CoordinateConverter
{
    /** Signed decimal degrees: {@code -95.265483°}. */
    public static String decDegs(double value)
    {
        return String.format(Locale.US, "%.6f°", value);
    }

    /** Decimal degrees with hemisphere: {@code 95.265483W}. */
    public static String decDegsMicro(double value, boolean isLat)
    {
        return String.format(Locale.US, "%.6f%c", Math.abs(value), hemisphere(value, isLat));
    }

    /** Degrees and decimal minutes: {@code 3857.5634N}, {@code 09515.92898W}. */
    public static String decMins(double value, boolean isLat)
    {
        int decimals = isLat ? 4 : 5;
        long scale = (long) Math.pow(10, decimals);
        long total = Math.round(Math.abs(value) * 60 * scale);
        long minutes = total % (60 * scale);
        return String.format(Locale.US, isLat ? "%02d%02d.%0" + decimals + "d%c" : "%03d%02d.%0" + decimals + "d%c",
                total / (60 * scale), minutes / scale, minutes % scale, hemisphere(value, isLat));
    }

    /** Degrees, minutes and seconds: {@code 38°57'33.804"N}. */
    public static String degMinSecs(double value, boolean isLat)
    {
        long ms = Math.round(Math.abs(value) * 3600000);
        return String.format(Locale.US, "%d°%02d'%02d.%03d\"%c", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000,
                hemisphere(value, isLat));
    }

    /** Degrees, minutes and seconds run together: {@code 385733.804N}, {@code 0951555.739W}. */
    public static String decMinSecs(double value, boolean isLat)
    {
        long ms = Math.round(Math.abs(value) * 3600000);
        return String.format(Locale.US, isLat ? "%02d%02d%02d.%03d%c" : "%03d%02d%02d.%03d%c", ms / 3600000,
                ms / 60000 % 60, ms / 1000 % 60, ms % 1000, hemisphere(value, isLat));
    }

    /** UTM with zone and latitude band, metres truncated: {@code 15S 303704E  4314710N}. */
    public static String utmFromLatLon(double lat, double lon)
    {
        Point point = Point.point(lon, lat);
        MGRS mgrs = MGRS.from(point);
        UTM utm = UTM.from(point);
        return String.format(Locale.US, "%d%c %dE  %dN", utm.getZone(), mgrs.getBand(), (long) utm.getEasting(),
                (long) utm.getNorthing());
    }

    /** MGRS (USNG) to the metre: {@code 15S UD 03704 14710}. */
    public static String mgrsFromLatLon(double lat, double lon)
    {
        MGRS mgrs = MGRS.from(Point.point(lon, lat));
        return String.format(Locale.US, "%d%c %s %05d %05d", mgrs.getZone(), mgrs.getBand(), mgrs.getColumnRowId(),
                mgrs.getEasting(), mgrs.getNorthing());
    }

    private static char hemisphere(double value, boolean isLat)
    {
        if(isLat)
            return value < 0 ? 'S' : 'N';
        return value < 0 ? 'W' : 'E';
    }
}

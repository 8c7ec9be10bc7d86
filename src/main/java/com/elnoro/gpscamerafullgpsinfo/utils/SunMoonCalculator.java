package com.elnoro.gpscamerafullgpsinfo.utils;

/**
 * Directions, rises and sets of the sun and the moon for a place and a UTC instant, from the low-precision
 * formulas of the Astronomical Almanac (sun to about 0.01°, moon to about 0.3°). Rise and set are those of
 * the local mean solar day holding the instant, in Julian days (UT); they are {@link Double#NaN} when the
 * body stays above or below the horizon all day.
 */
public class SunMoonCalculator
{
    private static final double DEG = Math.PI / 180;
    private static final double J2000 = 2451545.0;

    /** Where a body is: azimuth from north through east, in radians. */
    public static class Body
    {
        public double rise, set, azimuth;
    }

    public final Body sun = new Body();
    public final Body moon = new Body();

    private final double jd, longitude, latitude;

    /** The instant in UTC; longitude (east positive) and latitude in radians. */
    public SunMoonCalculator(int year, int month, int day, int hour, int minute, int second, double longitudeRad,
                             double latitudeRad)
    {
        jd = toJulianDay(year, month, day) + (hour + minute / 60.0 + second / 3600.0) / 24.0;
        longitude = longitudeRad;
        latitude = latitudeRad;
    }

    public void calcSunAndMoon()
    {
        // Local mean noon of the day holding the instant: rise and set are searched around it.
        double noon = Math.floor(jd + longitude / (2 * Math.PI) + 0.5) - longitude / (2 * Math.PI);
        calc(sun, true, -0.833 * DEG, noon);
        calc(moon, false, 0.125 * DEG, noon);
    }

    private void calc(Body body, boolean isSun, double h0, double noon)
    {
        double[] pos = isSun ? sunPosition(jd) : moonPosition(jd);
        double h = hourAngle(jd, pos[0]);
        body.azimuth = Math.atan2(Math.sin(h), Math.cos(h) * Math.sin(latitude) - Math.tan(pos[1]) * Math.cos(latitude))
                + Math.PI;
        body.rise = event(isSun, h0, noon, -1);
        body.set = event(isSun, h0, noon, 1);
    }

    /** Iterates the time at which the hour angle reaches -H0 (rise, sign -1) or +H0 (set, sign 1). */
    private double event(boolean isSun, double h0, double t, int sign)
    {
        for(int i = 0; i < 6; i++)
        {
            double[] pos = isSun ? sunPosition(t) : moonPosition(t);
            double cosH0 = (Math.sin(h0) - Math.sin(latitude) * Math.sin(pos[1])) / (Math.cos(latitude) * Math.cos(pos[1]));
            if(cosH0 < -1 || cosH0 > 1)
                return Double.NaN;
            double diff = sign * Math.acos(cosH0) - hourAngle(t, pos[0]);
            diff = Math.IEEEremainder(diff, 2 * Math.PI);
            t += diff / (2 * Math.PI * 1.00273790935);
        }
        return t;
    }

    private double hourAngle(double t, double ra)
    {
        double gmst = (280.46061837 + 360.98564736629 * (t - J2000)) * DEG;
        return gmst + longitude - ra;
    }

    /** {right ascension, declination} in radians. */
    private static double[] sunPosition(double t)
    {
        double n = t - J2000;
        double l = (280.460 + 0.9856474 * n) * DEG;
        double g = (357.528 + 0.9856003 * n) * DEG;
        double lambda = l + (1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)) * DEG;
        return equatorial(lambda, 0, n);
    }

    /** {right ascension, declination} in radians. */
    private static double[] moonPosition(double t)
    {
        double c = (t - J2000) / 36525;
        double lambda = 218.32 + 481267.881 * c + 6.29 * sin(135.0 + 477198.87 * c) - 1.27 * sin(259.3 - 413335.36 * c)
                + 0.66 * sin(235.7 + 890534.22 * c) + 0.21 * sin(269.9 + 954397.74 * c) - 0.19 * sin(357.5 + 35999.05 * c)
                - 0.11 * sin(186.5 + 966404.03 * c);
        double beta = 5.13 * sin(93.3 + 483202.02 * c) + 0.28 * sin(228.2 + 960400.89 * c)
                - 0.28 * sin(318.3 + 6003.15 * c) - 0.17 * sin(217.6 - 407332.21 * c);
        return equatorial(lambda * DEG, beta * DEG, t - J2000);
    }

    private static double[] equatorial(double lambda, double beta, double n)
    {
        double eps = (23.439 - 0.0000004 * n) * DEG;
        double ra = Math.atan2(Math.sin(lambda) * Math.cos(eps) - Math.tan(beta) * Math.sin(eps), Math.cos(lambda));
        double dec = Math.asin(Math.sin(beta) * Math.cos(eps) + Math.cos(beta) * Math.sin(eps) * Math.sin(lambda));
        return new double[]{ra, dec};
    }

    private static double sin(double degrees)
    {
        return Math.sin(degrees * DEG);
    }

    /** Julian day at 0h UT of a Gregorian date. */
    private static double toJulianDay(int year, int month, int day)
    {
        if(month <= 2)
        {
            year--;
            month += 12;
        }
        int a = year / 100;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + 2 - a + a / 4 - 1524.5;
    }

    /**
     * {year, month, day, hour, minute, second} (UT, to the nearest second) of a Julian day.
     * Throws IllegalArgumentException for NaN, the value of a rise or set that does not happen.
     */
    public static int[] getDate(double jd)
    {
        if(Double.isNaN(jd))
            throw new IllegalArgumentException("No rise or set on this day");
        long seconds = Math.round((jd + 0.5) * 86400);
        long z = Math.floorDiv(seconds, 86400);
        int secs = (int) Math.floorMod(seconds, 86400);
        long alpha = (long) Math.floor((z - 1867216.25) / 36524.25);
        long a = z + 1 + alpha - alpha / 4;
        long b = a + 1524;
        long c = (long) Math.floor((b - 122.1) / 365.25);
        long d = (long) Math.floor(365.25 * c);
        long e = (long) Math.floor((b - d) / 30.6001);
        int day = (int) (b - d - (long) Math.floor(30.6001 * e));
        int month = (int) (e < 14 ? e - 1 : e - 13);
        int year = (int) (month > 2 ? c - 4716 : c - 4715);
        return new int[]{year, month, day, secs / 3600, secs / 60 % 60, secs % 60};
    }
}

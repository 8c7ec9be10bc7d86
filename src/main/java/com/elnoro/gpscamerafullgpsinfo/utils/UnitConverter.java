/*
 * Converts a length in meters to feet by multiplying by a fixed factor.
 */
package com.elnoro.gpscamerafullgpsinfo.utils;

public class UnitConverter
{
    private static final double FEET_PER_METER = 3.28084;

    public static double meterToFeet(double meters)
    {
        return meters * FEET_PER_METER;
    }
}

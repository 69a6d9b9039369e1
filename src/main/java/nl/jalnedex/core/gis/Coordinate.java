/*
 * Mutable pair of public fields that CoordinateUtil reads and builds directly, without accessors.
 */
package nl.jalnedex.core.gis;

/**
 * A position in degrees.
 */
public class Coordinate {
    public double Latitude;
    public double Longitude;

    public Coordinate(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }
}

/*
 * Holds one recorded sample of a run (position, distance, time, speed and optional heart rate and
 * cadence), sortable by distance and convertible to an Android Location.
 */
package nl.jalnedex.core.activity;

import android.location.Location;

/**
 * Orders points by distance only. compareTo returns 0 for two points with equal distance.
 */
public class DataPoint implements Comparable<DataPoint> {

    /**
     * Marks a sensor value that was never recorded, and is the starting value for heart rate and
     * cadence.
     */
    public static final int NO_DATA = -1;

    public double latitude;
    public double longitude;
    public double altitude;
    public int afstandInMeters;
    public int accuracy;
    public double speed;
    public int hartslag = NO_DATA;
    public int cadence = NO_DATA;
    public float tijdInSecondes;
    public boolean isFake;

    public DataPoint(double latitude, double longitude, double altitude, float accuracy, float tijdInSecondes, float afstandInMeters, double speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.tijdInSecondes = tijdInSecondes;
        // The float casts truncate toward zero, so a distance of 1234.9 m is stored as 1234 and an
        // accuracy of 7.8 as 7.
        this.afstandInMeters = (int) afstandInMeters;
        this.accuracy = (int) accuracy;
        this.speed = speed;
    }

    @Override
    public int compareTo(DataPoint other) {
        // For example, a point at 120 m compared with one at 150 m returns -1, and the reverse
        // comparison returns 1.
        if (other.afstandInMeters > this.afstandInMeters) {
            return -1;
        }

        return other.afstandInMeters == this.afstandInMeters ? 0 : 1;
    }

    public Location toLocation() {
        // The provider string is fixed, so every converted point reports "gps" whatever its real
        // source was.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setSpeed((float) speed);
        location.setTime((long) tijdInSecondes);

        return location;
    }
}

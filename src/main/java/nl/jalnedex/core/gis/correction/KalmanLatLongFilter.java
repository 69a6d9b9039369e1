package nl.jalnedex.core.gis.correction;

import android.location.Location;

/**
 * One-dimensional Kalman filter over latitude and longitude. The state's variance (in square
 * meters) grows with the time since the last fix at the maximum speed, and each fix pulls the
 * state towards it by the share its own accuracy earns.
 */
public class KalmanLatLongFilter {
    private static final float MIN_ACCURACY = 1;

    private final float maxSpeedMetersPerSecond;
    private double latitude;
    private double longitude;
    private long timeInMilliseconds;
    /**
     * Negative while no state is set.
     */
    private float variance = -1;

    public KalmanLatLongFilter(float maxSpeedMetersPerSecond) {
        this.maxSpeedMetersPerSecond = maxSpeedMetersPerSecond;
    }

    public void SetState(double latitude, double longitude, float accuracy, long timeInMilliseconds) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.variance = accuracy * accuracy;
        this.timeInMilliseconds = timeInMilliseconds;
    }

    /**
     * Returns a copy of the fix at the filtered position, with the filter's accuracy. The first
     * fix without a state only sets it.
     */
    public Location Process(Location location) {
        float accuracy = Math.max(location.getAccuracy(), MIN_ACCURACY);
        if (variance < 0) {
            SetState(location.getLatitude(), location.getLongitude(), accuracy, location.getTime());
        } else {
            long elapsed = location.getTime() - timeInMilliseconds;
            if (elapsed > 0) {
                variance += elapsed * maxSpeedMetersPerSecond * maxSpeedMetersPerSecond / 1000;
                timeInMilliseconds = location.getTime();
            }
            float gain = variance / (variance + accuracy * accuracy);
            latitude += gain * (location.getLatitude() - latitude);
            longitude += gain * (location.getLongitude() - longitude);
            variance = (1 - gain) * variance;
        }

        Location filtered = new Location(location);
        filtered.setLatitude(latitude);
        filtered.setLongitude(longitude);
        filtered.setAccuracy((float) Math.sqrt(variance));
        return filtered;
    }
}

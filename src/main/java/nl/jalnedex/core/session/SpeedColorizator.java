package nl.jalnedex.core.session;

import android.graphics.Color;

/**
 * Colours a route by speed: red at or below low, yellow at the average, green at or above high.
 */
public class SpeedColorizator {

    public static int colorFromSpeed(double speed, double high, double low, double avg) {
        if (speed <= avg) {
            float f = avg <= low ? 1f : (float) Math.max(0, (speed - low) / (avg - low));
            return Color.rgb(255, Math.round(255 * f), 0);
        }
        float f = high <= avg ? 1f : (float) Math.min(1, (speed - avg) / (high - avg));
        return Color.rgb(Math.round(255 * (1 - f)), 255, 0);
    }
}

package nl.sybelix.common.converters;

import java.util.Locale;

public class SecondsToDisplay {

    /**
     * 125 gives "02:05", with forceHours "00:02:05"; from one hour on the hours are shown, e.g.
     * 3725 gives "01:02:05", and past 23 hours they are not padded: 90061 gives "25:01:01".
     */
    public static String secondesToDisplay(int seconds, boolean forceHours) {
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        if (hours > 23) {
            return hours + String.format(Locale.US, ":%02d:%02d", minutes, secs);
        }
        if (forceHours || hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}

/*
 * Turns raw run values in meters, km/h and seconds into display strings and unit-converted
 * numbers. Unit labels, the metric or imperial choice and the pace-or-speed style all come from
 * the application stored by init. All members are static and share that one application, so init
 * must run before any method that reads settings or strings. Time strings are built by putting
 * hours, minutes and seconds on a Calendar at a fixed date and formatting it with
 * SimpleDateFormat, so hour counts past 23 need their own handling.
 */
package nl.jalnedex.core.activity;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.sybelix.common.StringFormatter;
import nl.sybelix.common.util.MathUtils;

public class RunDataFormatter {
    /**
     * Null until init is called. The plain conversions and the seconds formatters don't read it;
     * every other method does.
     */
    private static BaseApplication mApp;

    /**
     * Divides by 1609.344 meters per mile, e.g. 5000 m gives about 3.107 mi.
     */
    public static float convertDistanceToImperial(float meters) {
        return meters / 1609.344f;
    }

    /**
     * Multiplies km/h by miles per kilometer, e.g. 10 km/h gives about 6.21 mph. The float
     * overload uses the same factor at float precision.
     */
    public static double convertSpeedToImperial(double speedInKmPerHour) {
        return speedInKmPerHour * 0.6213712096214294;
    }

    public static float convertSpeedToImperial(float speedInKmPerHour) {
        return speedInKmPerHour * 0.6213712f;
    }

    public static String getDistanceInKmFormatted(float meters, boolean addUnit) {
        // Default-locale symbols, so the decimal separator follows the device. "#.##" shows up to
        // two decimals and drops trailing zeros, e.g. 5230 m gives "5.23" and 5000 m gives "5".
        DecimalFormatSymbols formatsSymbols = new DecimalFormatSymbols();
        DecimalFormat twoDecimals = new DecimalFormat("#.##", formatsSymbols);

        String distance = twoDecimals.format(meters / 1000);
        return distance + (addUnit ? " " + mApp.getString(R.string.kilometers_short) : "");
    }

    /**
     * Returns a bare number in the unit from settings, e.g. 1609.344 m gives 1.0 in imperial mode.
     */
    public static float getDistanceInKmOrMile(float meters) {
        if (mApp.getSettings().speedUnitIsMetric())
            return meters / 1000;
        else
            return convertDistanceToImperial(meters);
    }

    public static String getFormattedDistance(float distanceInMeters, boolean includeUnit) {
        DecimalFormatSymbols formatsSymbols = new DecimalFormatSymbols();
        DecimalFormat twoDecimals = new DecimalFormat("#.##", formatsSymbols);

        if (mApp.getSettings().speedUnitIsMetric()) {
            // In metric mode, activity 2 and application variant 201 get kilometers with two
            // decimals. Every other metric case shows whole meters.
            if (mApp.getSettings().getActiviteit() == 2 || mApp.getApplicationVariant() == 201) {
                return (twoDecimals.format(distanceInMeters / 1000)) + (!includeUnit ? "" : " " + mApp.getString(R.string.kilometers_short));
            } else {
                // Groups thousands and shows no decimals, e.g. 12345.6 m gives "12,346" with the
                // locale's grouping separator.
                DecimalFormat oneDecimal = new DecimalFormat("###,###", formatsSymbols);
                return oneDecimal.format(distanceInMeters) + (!includeUnit ? "" : " " + mApp.getString(R.string.meters_short));
            }
        } else {
            return (twoDecimals.format(convertDistanceToImperial(distanceInMeters))) + (!includeUnit ? "" : " " + mApp.getString(R.string.miles_short));
        }
    }

    /**
     * Get formatted distance in kilometer or mile
     */
    public static String getFormattedDistanceInKmOrMile(float distanceInMeters, boolean includeUnit, DecimalFormat twoDecimals) {
        // The caller's formatter decides decimals and separators; only the unit choice is made
        // here.
        if (mApp.getSettings().speedUnitIsMetric()) {
            return (twoDecimals.format(distanceInMeters / 1000)) + (!includeUnit ? "" : " " + mApp.getString(R.string.kilometers_short));
        } else {
            return (twoDecimals.format(convertDistanceToImperial(distanceInMeters))) + (!includeUnit ? "" : " " + mApp.getString(R.string.miles_short));
        }
    }

    public static String getFormattedPace(double speedInKmPerHour, boolean includeUnit) {
        // The pace helper's result is rounded and treated as whole seconds, e.g. 330 is shown as
        // "05:30".
        float pace = RunData.calculatePaceFromSpeed((float) speedInKmPerHour);

        int paceInSeconds = MathUtils.round(pace);
        if (includeUnit) {
            String formattedPace = mApp.getSettings().speedUnitIsMetric() ? (secondesToDisplay(paceInSeconds, false) + " " + mApp.getString(R.string.pace_metric)) : (secondesToDisplay(paceInSeconds, false) + " " + mApp.getString(R.string.pace_imperial));
            return formattedPace;
        } else {
            return secondesToDisplay(paceInSeconds, false);
        }
    }

    public static String getFormattedSpeed(double speedInKmPerHour, boolean includeUnit, boolean twoDecimals) {

        // With the pace setting on, a pace string is returned instead of a speed and twoDecimals
        // has no effect.
        if (mApp.getSettings().showSnelheidInPace()) {
            float pace = RunData.calculatePaceFromSpeed((float) speedInKmPerHour);

            int paceInSeconds = MathUtils.round(pace);
            // Paces of 1800 s (30 minutes) or more, as from very low speeds, are shown as "0:00".
            if (paceInSeconds < (30 * 60)) {
                return secondesToDisplay(paceInSeconds, false) + (includeUnit ? getPaceUnit() : "");
            } else {
                return "0:00 " + (includeUnit ? getPaceUnit() : "");
            }
        } else {
            DecimalFormatSymbols formatsSymbols = new DecimalFormatSymbols();
            // e.g. 12.36 km/h gives "12.36" with twoDecimals and "12.4" without.
            DecimalFormat format = new DecimalFormat(twoDecimals ? "#.##" : "#.#", formatsSymbols);

            if (mApp.getSettings().speedUnitIsMetric()) {
                return format.format(speedInKmPerHour) + (!includeUnit ? "" : " " + mApp.getString(R.string.speed_metric_abbr));
            } else {
                return format.format(convertSpeedToImperial(speedInKmPerHour)) + (!includeUnit ? "" : " " + mApp.getString(R.string.speed_imperial_abbr));
            }
        }
    }

    /**
     * Same as the speed branch of getFormattedSpeed, but the pace setting is not consulted.
     */
    public static String getFormattedSpeedNoPace(double speedInKmPerHour, boolean includeUnit, boolean twoDecimals) {

        DecimalFormatSymbols formatsSymbols = new DecimalFormatSymbols();
        DecimalFormat format = new DecimalFormat(twoDecimals ? "#.##" : "#.#", formatsSymbols);

        if (mApp.getSettings().speedUnitIsMetric()) {
            return format.format(speedInKmPerHour) + (!includeUnit ? "" : " " + mApp.getString(R.string.speed_metric_abbr));
        } else {
            return format.format(convertSpeedToImperial(speedInKmPerHour)) + (!includeUnit ? "" : " " + mApp.getString(R.string.speed_imperial_abbr));
        }
    }

    public static String getPaceUnit() {
        int resId = mApp.getSettings().speedUnitIsMetric() ? R.string.pace_metric : R.string.pace_imperial;
        return " " + mApp.getString(resId);
    }

    public static String getRunningTimeFormatted() {
        return secondesToDisplay((int) mApp.getRunData().getRunningTime(), false);
    }

    public static void init(BaseApplication app) {
        mApp = app;
    }

    public static String secondesToDisplay(long secondValue, boolean forceHours) {
        long secondsLeft;
        long minutes;
        long hours;
        long seconds = secondValue;
        secondsLeft = seconds;
        // Splits into whole hours, minutes within the hour and seconds within the minute, e.g.
        // 3725 s gives 1, 2 and 5.
        minutes = secondsLeft / 60;
        hours = minutes / 60;
        minutes = minutes % 60;
        seconds = secondsLeft % 60;
        // The date is never shown; the Calendar only lets SimpleDateFormat zero-pad the fields.
        Calendar c = Calendar.getInstance();
        c.set(2000, 0, 1, (int) hours, (int) minutes, (int) seconds);
        Date date = c.getTime();
        // HH would wrap past 23, so the hour count is written as a plain number, e.g. 90000 s
        // gives "25:00:00".
        if (hours > 23) {
            return hours + ":" + new SimpleDateFormat("mm:ss").format(date);
        }
        // Under an hour without forceHours the hours are left out, e.g. 125 s gives "02:05", while
        // 3725 s gives "01:02:05".
        if (forceHours || (hours > 0 && hours <= 24)) {
            return new SimpleDateFormat("HH:mm:ss").format(date);
        } else {
            return new SimpleDateFormat("mm:ss").format(date);
        }
    }

    public static String secondesToDisplay(BigDecimal secondValue, boolean forceHours) {
        // Divides with two truncated decimals. Here secondsVal holds the minute field, e.g. 3725 s
        // gives 62.08 minutes, 1.03 hours, minute field 2.08 and 5 seconds, and intValue turns
        // these into "01:02:05".
        BigDecimal secondsLeftVal = secondValue.divide(BigDecimal.valueOf(60), 2, RoundingMode.DOWN);
        BigDecimal minutesVal = secondsLeftVal;
        BigDecimal hoursVal = minutesVal.divide(BigDecimal.valueOf(60), 2, RoundingMode.DOWN);
        BigDecimal secondsVal = minutesVal.remainder(BigDecimal.valueOf(60));
        secondsLeftVal = secondValue.remainder(BigDecimal.valueOf(60));

        BigDecimal tenth = secondValue.subtract(secondValue.setScale(0, RoundingMode.FLOOR)).movePointRight(secondValue.scale());

        Calendar c = Calendar.getInstance();
        c.set(2000, 0, 1, hoursVal.intValue(), secondsVal.intValue(), secondsLeftVal.intValue());
        Date date = c.getTime();
        if (!forceHours && hoursVal.intValue() <= 0) {
            return new SimpleDateFormat("mm:ss").format(date);
        } else {
            return new SimpleDateFormat("HH:mm:ss").format(date);
        }
    }

    public static String secondesToHrMin(long secondValue) {
        long secondsLeft;
        long minutes;
        long hours;
        long seconds = secondValue;
        secondsLeft = seconds;
        minutes = secondsLeft / 60;
        hours = minutes / 60;
        minutes = minutes % 60;
        seconds = secondsLeft % 60;

        Calendar c = Calendar.getInstance();
        c.set(2000, 0, 1, (int) hours, (int) minutes, (int) seconds);
        Date date = c.getTime();

        // Seconds are split off but not printed, e.g. 3725 s gives "01:02".
        return new SimpleDateFormat("HH:mm").format(date);
    }

    public static int secondsToMinutes(int secondsTotal) {
        // Minutes within the current hour, not the total, e.g. 3725 s gives 2.
        int minutes = (secondsTotal % 3600) / 60;

        return minutes;
    }


    /**
     * Formateer in uren, minuten en seconden
     *
     * @param secondsTotal Totaal aantal seconden
     * @param roundUp      Rond de minuten naar boven af; met uren erbij pas vanaf 30 seconden
     * @return resterende tijd in een geformatteerde string
     */
    public static String secondsToTimeLeft(int secondsTotal, boolean roundUp) {
        int hours = secondsTotal / 3600;
        int minutes = (secondsTotal % 3600) / 60;
        int remaining = secondsTotal % 60;

        if (roundUp) {
            // With hours, minutes only go up from 30 leftover seconds, so 3725 s stays 1 h 2 min 5
            // s. Under an hour with minutes, e.g. 125 s, minutes become 3 and the seconds are
            // dropped.
            if (hours != 0 && remaining >= 30) {
                minutes++;
                remaining = 0;
            } else if (hours == 0 && minutes != 0 && remaining >= 0) {
                minutes++;
                remaining = 0;
            }
            // Carries a rounded-up 60 into the hours, e.g. 3599 s becomes 60 minutes, then 1 hour
            // 0 minutes.
            if (minutes == 60) {
                hours++;
                minutes = 0;
            }
        }

        Context context = mApp.getApplicationContext();

        // An empty string leaves that part out of the template. Minutes still show when hours are
        // present, so 3600 s gives hours plus "0" minutes.
        StringFormatter s = StringFormatter.fromResource(context, R.string.core_time_accuracy_template);
        s.with("hours", (hours > 0) ? hours + context.getString(R.string.core_time_hour_short) : "");
        s.with("minutes", (minutes > 0 || hours > 0) ? minutes + context.getString(R.string.core_time_minute_short) : "");
        if (remaining > 0) {
            s.with("seconds", remaining + context.getString(R.string.core_time_second_short));
        } else {
            s.with("seconds", "");
        }

        return s.toString();
    }
}

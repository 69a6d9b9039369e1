/*
 * Maps the numeric sport codes in JSON to sport kinds with an optional icon, and formats distance
 * and speed for display in the unit system chosen in the app settings. formatDistance gives a
 * "progress / total" text, in metres or yards for short totals and in the larger unit otherwise.
 * formatSpeed shows pace per distance for running and swimming, a dash for transitions and plain
 * speed for the rest. Both read the settings on each call, so a unit change shows up on the next
 * call.
 */
package com.dornevik.eventapp.livetracking.models;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.google.gson.annotations.SerializedName;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.scorerun.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.util.MathUtils;

public enum SportType {
    /**
     * Gson reads and writes each constant by the string in its SerializedName, so these JSON codes
     * must stay as they are even if constants are renamed or reordered.
     */
    @SerializedName("1")
    RUNNING(R.drawable.multisport_running),
    @SerializedName("2")
    CYCLING(R.drawable.multisport_cycling),
    @SerializedName("3")
    SWIMMING(R.drawable.multisport_swimming),
    @SerializedName("4")
    MULTISPORT,
    @SerializedName("5")
    WALKING(R.drawable.multisport_walking),
    @SerializedName("6")
    INLINE_SKATING(R.drawable.multisport_inlineskating),
    @SerializedName("7")
    ROWING(R.drawable.multisport_rowing),
    @SerializedName("8")
    ICE_SKATING(R.drawable.multisport_iceskating),
    @SerializedName("103")
    TRANSITION,
    @SerializedName("does not exist")
    UNKNOWN;

    /**
     * Drawable id for the sport's icon, or -1 for the constants built with no argument
     * (MULTISPORT, TRANSITION, UNKNOWN).
     */
    private int iconResId;

    SportType() {
        this(-1);
    }

    SportType(int iconResId) {
        this.iconResId = iconResId;
    }


    /**
     * Clamps distance to distanceMax first, while both are still in metres, so the text never
     * shows more progress than the total. Whether the distance counts as small is decided by the
     * total alone: with metric units, 800 of 1000 m stays in metres and prints 800 and 1000, each
     * followed by the metres label, while 800 of 5000 m prints both numbers with the kilometres
     * label.
     */
    public String formatDistance(int distance, int distanceMax) {
        final EventApp app = EventApp.getApp();
        boolean isMetric = app.getSettings().speedUnitIsMetric();

        if (distance > distanceMax) {
            distance = distanceMax;
        }

        // meters to yards
        if (!isMetric) {
            // Compound assignment casts the product back to int, so yards are truncated to whole
            // numbers.
            distanceMax *= RunData.METERS_TO_YARDS;
        }

        boolean isSmallDistance = distanceMax <= (isMetric ? 1000 : 1760);  // 1000m =1km = 0.62mi, 1760yds == 1mi

        if (!isMetric) {
            distance *= RunData.METERS_TO_YARDS;
        }

        boolean isNoDistance = distance == 0;
        // meters to kilometers, yards to miles
        float distanceMaxTemp = isMetric ? RunData.METERS_TO_KM : RunData.YARDS_TO_MILES;

        if (isSmallDistance) {
            distanceMaxTemp = 1;
        }

        float distanceMaxValue = distanceMax * distanceMaxTemp;

        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The pattern prints at most one decimal and drops a trailing zero, using the default
        // locale's decimal separator.
        final DecimalFormat format = new DecimalFormat("#.#", symbols);

        String distanceMaxText = app.getString(isMetric ? isSmallDistance ? nl.sybelix.common.R.string.meters_short : nl.sybelix.common.R.string.kilometers_short : isSmallDistance ? nl.sybelix.common.R.string.yard_short : nl.sybelix.common.R.string.miles_short);
        String formattedMax = String.format("%s%s", format.format(distanceMaxValue), distanceMaxText);

        // A zero distance shows only the total, without the slash.
        if (isNoDistance) {
            return formattedMax;
        }

        double distanceTemp = isSmallDistance ? distance : distance * distanceMaxTemp;
        String distanceString = format.format(distanceTemp);

        return String.format("%s%s / %s", distanceString, distanceMaxText, formattedMax);
    }

    /**
     * Apart from TRANSITION's plain dash, the unit text after the number is drawn at 60% size in
     * opaque grey by spans that run from the end of the number text to the end of the string.
     */
    public SpannableString formatSpeed(double speed) {
        SpannableString spannableString;
        String speedText;

        final EventApp app = EventApp.getApp();

        boolean isMetric = app.getSettings().speedUnitIsMetric();

        switch (this) {
            case RUNNING:
                // Running shows pace rather than speed: the speed is turned into seconds per
                // distance unit, rounded, and printed as a time.
                double paceInSec = RunData.calculatePaceFromSpeed((float) speed);
                paceInSec = MathUtils.round(paceInSec);

                String unitType = app.getString(isMetric ? nl.sybelix.common.R.string.pace_metric_short : nl.sybelix.common.R.string.pace_imperial_short);
                speedText = RunDataFormatter.secondesToDisplay((long) paceInSec, false);
                spannableString = new SpannableString(String.format("%s %s", speedText, unitType));
                spannableString.setSpan(new RelativeSizeSpan(0.6f), speedText.length(), spannableString.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(0xFF999999), speedText.length(), spannableString.length(), 0);

                break;

            case SWIMMING:

                double pacePer100mInSec = RunData.kmhToSecondsPerKm(speed); // speed is stored in kmh and pace formulas are from sec/km so that's why we convert to that first
                int unitOfMeasureString = isMetric ? nl.sybelix.common.R.string.swimming_pace_metric : nl.sybelix.common.R.string.swimming_pace_imperial;

                // Pace per km is scaled to per 100 m or per 100 yards depending on the unit
                // setting; the cast to long below drops any fraction of a second.
                if (isMetric) {
                    pacePer100mInSec = RunData.secondsPerKmToSecondsPer100M(pacePer100mInSec);
                } else {
                    pacePer100mInSec = RunData.secondsPerKmToSecondsPer100Yd(pacePer100mInSec);
                }

                unitType = app.getString(unitOfMeasureString);

                speedText = RunDataFormatter.secondesToDisplay((long) pacePer100mInSec, false);
                spannableString = new SpannableString(String.format("%s %s", speedText, unitType));
                spannableString.setSpan(new RelativeSizeSpan(0.6f), speedText.length(), spannableString.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(0xFF999999), speedText.length(), spannableString.length(), 0);

                break;

            case TRANSITION:
                spannableString = new SpannableString("-");
                break;

            // Every other sport, including MULTISPORT and UNKNOWN, shows speed with one decimal
            // and the unit appended without a space.
            default:
                final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                final DecimalFormat format = new DecimalFormat("#.#", symbols);
                final String speedUnit = app.getString(isMetric ? nl.sybelix.common.R.string.speed_metric_abbr : nl.sybelix.common.R.string.speed_imperial_abbr);

                final double toDouble = isMetric ? speed : RunDataFormatter.convertSpeedToImperial(speed);
                speedText = format.format(toDouble);
                spannableString = new SpannableString(speedText + speedUnit);
                spannableString.setSpan(new RelativeSizeSpan(0.6f), speedText.length(), spannableString.length(), 0);

                spannableString.setSpan(new ForegroundColorSpan(0xFF999999), speedText.length(), spannableString.length(), 0);
                break;
        }

        return spannableString;
    }

    public int getIconResId() {
        return iconResId;
    }
}

/*
 * Holds the live workout values as observable fields that WorkoutViewModel fills on each update
 * tick, plus two static helpers that put a formatted number or time into a TextView. Integer and
 * long values stay raw here; the text fields carry strings already formatted by the view model.
 */
package nl.jalnedex.core.workout;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.widget.TextView;

import java.text.NumberFormat;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.RunDataFormatter;

public class WorkoutModel {
    public final ObservableField<Integer> State = new ObservableField<>();
    public final ObservableField<Integer> PausedState = new ObservableField<>();
    public final ObservableField<Long> RunningTime = new ObservableField<>();
    public final ObservableField<String> Speed = new ObservableField<>();
    public final ObservableField<String> SpeedUnit = new ObservableField<>();
    public final ObservableField<String> Distance = new ObservableField<>();
    public final ObservableField<String> DistanceUnit = new ObservableField<>();
    public final ObservableInt Calories = new ObservableInt();
    public final ObservableField<String> AvgSpeed = new ObservableField<>();
    public final ObservableInt Heartrate = new ObservableInt();
    public final ObservableField<String> HeartrateZone = new ObservableField<>();

    public static void getFormattedNumber(TextView textView, int value) {
        // The locale comes from the app settings rather than the device default, so digit grouping
        // follows the user's choice.
        NumberFormat format = NumberFormat.getInstance(BaseApplication.getBaseApp().getSettings().getLocale());
        textView.setText(format.format(value));
    }

    public static void getFormattedTime(TextView textview, long value) {
        textview.setText(RunDataFormatter.secondesToDisplay(value, false));
    }

    /**
     * Raw meter count kept next to the formatted Distance text, so code can compare distances
     * without parsing a string.
     */
    public final ObservableInt NonFormattedDistanceInMeters = new ObservableInt();

    public final ObservableField<Boolean> hasHeartrateData = new ObservableField<>();
}

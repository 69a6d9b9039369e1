/*
 * A horizontal row of three NumberPicker wheels built in the constructor: hours 0-23, minutes 0-59
 * and seconds 0-59. A change on any wheel reports all three values to the one watcher. The
 * duration setter and getter convert between a count of seconds and the wheels.
 */
package nl.sybelix.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Hours, minutes and seconds wheels side by side, for a duration of up to 23:59:59.
 */
public class TimeWithSecondsPicker extends LinearLayout {

    public interface TimeWatcher {
        void onTimeChanged(int hours, int minutes, int seconds);
    }

    private final android.widget.NumberPicker mHours;
    private final android.widget.NumberPicker mMinutes;
    private final android.widget.NumberPicker mSeconds;
    private TimeWatcher mTimeWatcher;

    public TimeWithSecondsPicker(Context context) {
        this(context, null);
    }

    public TimeWithSecondsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // This order sets the left-to-right order of the wheels and of the fields. The change
        // listeners read all three fields, but they fire only on later user changes, after the
        // constructor has set them.
        mHours = addWheel(context, 23);
        mMinutes = addWheel(context, 59);
        mSeconds = addWheel(context, 59);
    }

    private android.widget.NumberPicker addWheel(Context context, int max) {
        android.widget.NumberPicker wheel = new android.widget.NumberPicker(context);
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setFormatter(new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 5 shows as 05.
                return String.format("%02d", value);
            }
        });
        wheel.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // Without a watcher, wheel changes are not reported.
                if (mTimeWatcher != null) {
                    mTimeWatcher.onTimeChanged(mHours.getValue(), mMinutes.getValue(), mSeconds.getValue());
                }
            }
        });
        addView(wheel);
        return wheel;
    }

    /**
     * Only changes made on the wheels are reported, not setDuurInSecondes.
     */
    public void setTimeChangedListener(TimeWatcher timeWatcher) {
        mTimeWatcher = timeWatcher;
    }

    /**
     * 3725 shows 01:02:05.
     */
    public void setDuurInSecondes(int seconds) {
        mHours.setValue(seconds / 3600);
        // Minutes wrap within the hour, so 630 seconds gives 10 minutes and 30 seconds.
        mMinutes.setValue((seconds / 60) % 60);
        mSeconds.setValue(seconds % 60);
    }

    public int getDuurInSecondes() {
        // For example, 00:10:30 gives 630.
        return mHours.getValue() * 3600 + mMinutes.getValue() * 60 + mSeconds.getValue();
    }
}

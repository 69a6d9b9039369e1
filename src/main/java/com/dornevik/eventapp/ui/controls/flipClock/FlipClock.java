/*
 * Shows a countdown of days, hours, minutes and seconds as nine flip-animation images. The
 * inherited CountdownHelper calls handleCountdownChanged with nine digits, and
 * getCountdownDrawables maps them to drawable ids. Only the images whose id changed since the last
 * tick get a new drawable and a restarted animation. The constructor's init inflates the layout
 * and finds the views before setDate can start any ticks, and when the countdown ends the
 * countdown_timer view is hidden.
 */
package com.dornevik.eventapp.ui.controls.flipClock;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dornevik.eventapp.scorerun.R;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FlipClock extends BaseLinearLayoutClock {
    /**
     * Maps digit d to flip_(d-1)_d, with 0 wrapping to flip_9_0. A key outside 0–9 returns null,
     * which fails when unboxed to int.
     */
    public static final Map<Integer, Integer> mod10DigitToDrawable = new HashMap<>();
    private ImageView mHour0;

    static {
        mod10DigitToDrawable.put(0, R.drawable.flip_9_0);
        mod10DigitToDrawable.put(1, R.drawable.flip_0_1);
        mod10DigitToDrawable.put(2, R.drawable.flip_1_2);
        mod10DigitToDrawable.put(3, R.drawable.flip_2_3);
        mod10DigitToDrawable.put(4, R.drawable.flip_3_4);
        mod10DigitToDrawable.put(5, R.drawable.flip_4_5);
        mod10DigitToDrawable.put(6, R.drawable.flip_5_6);
        mod10DigitToDrawable.put(7, R.drawable.flip_6_7);
        mod10DigitToDrawable.put(8, R.drawable.flip_7_8);
        mod10DigitToDrawable.put(9, R.drawable.flip_8_9);
    }

    private ImageView mDay1;

    private ImageView mHour1;

    private ImageView mMinute0;

    private ImageView mMinute1;

    private ImageView mSecond0;

    private ImageView mSecond1;

    /**
     * Drawable ids shown on the previous tick, in the same order as the nine image views; it is
     * null until the first tick, so every view is set on that tick.
     */
    private int[] mLastUsedAnimation;

    private ImageView mDay0;

    private ImageView mDay2;

    public FlipClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * digits needs at least nine entries, in the order CountdownHelper fills them: three day, two
     * hour, two minute and two second digits. Hours are always mapped with isLessThan10Days false.
     */
    public static int[] getCountdownDrawables(int[] digits) {
        // create result array
        int[] result = new int[9];

        // get days digits
        result[0] = getDayDrawable(digits[0]);
        result[1] = getDayDrawable(digits[1]);
        result[2] = getDayDrawable(digits[2]);

        result[3] = getHour0Drawable(false, digits[3]);
        result[4] = getHour1Drawable(false, digits[3], digits[4]);

        result[5] = getMinute0Drawable(digits[5]);
        result[6] = mod10DigitToDrawable.get(digits[6]);

        // The tens of seconds reuse the minute rule because both run from 0 to 5, while units
        // digits use the table directly.
        result[7] = getMinute0Drawable(digits[7]);
        result[8] = mod10DigitToDrawable.get(digits[8]);

        return result;
    }

    public static int getDayDrawable(int num) {
        return mod10DigitToDrawable.get(num);
    }

    /**
     * Get Hour0 Drawable
     *
     * @return drawable resource of the flip animation for the given digit
     */
    public static int getHour0Drawable(boolean isLessThan10Days, int hourDigit0) {
        // A zero in the hours tens place gets its own drawable instead of the table's flip_9_0;
        // the flag picks flip_2_0 or flip_1_0.
        if (isLessThan10Days && hourDigit0 == 0) {
            return R.drawable.flip_2_0;
        }

        if (!isLessThan10Days && hourDigit0 == 0) {
            return R.drawable.flip_1_0;
        }

        return mod10DigitToDrawable.get(hourDigit0);
    }

    /**
     * Get Hour1 Drawable
     *
     * @return drawable resource of the flip animation for the given digit
     */
    public static int getHour1Drawable(boolean isLessThan10Days, int hourDigit0, int hourDigit1) {
        if (isLessThan10Days && hourDigit1 == 0) {
            return R.drawable.flip_3_0;
        }

        // Without the flag, only an hour of exactly 01 uses flip_2_1. For 10 hours the units digit
        // 0 falls through to the table, giving flip_9_0.
        if (!isLessThan10Days && hourDigit0 == 0 && hourDigit1 == 1) {

            return R.drawable.flip_2_1;
        }

        return mod10DigitToDrawable.get(hourDigit1);
    }

    /**
     * Get Minute0 Drawable
     *
     * @return drawable resource of the flip animation for the given digit
     */
    public static int getMinute0Drawable(int minuteDigit0) {
        // Tens of minutes wrap from 0 to 5 rather than 9, so 0 uses flip_5_0, while 5 still maps
        // through the table to flip_4_5.
        if (minuteDigit0 == 0) {
            return R.drawable.flip_5_0;
        }

        return mod10DigitToDrawable.get(minuteDigit0);
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as the root attaches the layout's views to the clock, so the
        // ids below are found in its own hierarchy.
        View rootView = inflater.inflate(R.layout.control_flipclock, this);

        mDay0 = (ImageView) rootView.findViewById(R.id.dcDay0);
        mDay1 = (ImageView) rootView.findViewById(R.id.dcDay1);
        mDay2 = (ImageView) rootView.findViewById(R.id.dcDay2);

        mHour0 = (ImageView) rootView.findViewById(R.id.dcHour0);
        mHour1 = (ImageView) rootView.findViewById(R.id.dcHour1);

        mMinute0 = (ImageView) rootView.findViewById(R.id.dcMinute0);
        mMinute1 = (ImageView) rootView.findViewById(R.id.dcMinute1);

        mSecond0 = (ImageView) rootView.findViewById(R.id.dcSecond0);
        mSecond1 = (ImageView) rootView.findViewById(R.id.dcSecond1);

    }

    private void startAnimation(final ImageView imageView) {
        // The start is posted so it runs after the new drawable is set. The drawable must be an
        // AnimationDrawable, or the cast fails when the posted task runs.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
                if (animation != null) {
                    animation.start();
                }

            }
        });
    }

    @Override
    public void handleCountdownChanged(int[] Digits) {

        int[] result = getCountdownDrawables(Digits);

        try {
            // Comparing ids slot by slot means a change from 00:00:41 to 00:00:40 updates and
            // animates only mSecond1, and the other eight views keep their current animation.
            if (mLastUsedAnimation == null || mLastUsedAnimation[0] != result[0]) {
                mDay0.setImageDrawable(getResources().getDrawable(result[0]));
                startAnimation(mDay0);
            }

            if (mLastUsedAnimation == null || mLastUsedAnimation[1] != result[1]) {
                mDay1.setImageDrawable(getResources().getDrawable(result[1]));
                startAnimation(mDay1);
            }

            if (mLastUsedAnimation == null || mLastUsedAnimation[2] != result[2]) {
                mDay2.setImageDrawable(getResources().getDrawable(result[2]));
                startAnimation(mDay2);
            }


            if (mLastUsedAnimation == null || mLastUsedAnimation[3] != result[3]) {
                mHour0.setImageDrawable(getResources().getDrawable(result[3]));
                startAnimation(mHour0);
            }

            if (mLastUsedAnimation == null || mLastUsedAnimation[4] != result[4]) {
                mHour1.setImageDrawable(getResources().getDrawable(result[4]));
                startAnimation(mHour1);
            }

            if (mLastUsedAnimation == null || mLastUsedAnimation[5] != result[5]) {
                mMinute0.setImageDrawable(getResources().getDrawable(result[5]));
                startAnimation(mMinute0);
            }

            if (mLastUsedAnimation == null || mLastUsedAnimation[6] != result[6]) {
                mMinute1.setImageDrawable(getResources().getDrawable(result[6]));
                startAnimation(mMinute1);
            }

            if (mLastUsedAnimation == null || mLastUsedAnimation[7] != result[7]) {
                mSecond0.setImageDrawable(getResources().getDrawable(result[7]));
                startAnimation(mSecond0);
            }

            if (mLastUsedAnimation == null || mLastUsedAnimation[8] != result[8]) {
                mSecond1.setImageDrawable(getResources().getDrawable(result[8]));
                startAnimation(mSecond1);
            }
        } catch (Exception e) {
            // A failure is logged, and the views after it are not updated on this tick.
            Timber.e(e);
        }

        // The ids are stored even after a failure, so the next tick compares against this tick's
        // ids.
        mLastUsedAnimation = result;
    }

    @Override
    public void handleCountdownFinished() {
        findViewById(R.id.countdown_timer).setVisibility(View.GONE);
    }
}

package com.dornevik.eventapp.ui.controls.flipClock;

import android.content.Context;
import android.os.CountDownTimer;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs a CountDownTimer towards targetDate and reports the time left as nine digits every second.
 */
public class CountdownHelper {

    public interface OnCountdownChangedListener {

        /**
         * Call back method to when the counter has changed
         *
         * @param Digits Digits containing the days (3), hours (2), minutes (2) and seconds (2)
         */
        void handleCountdownChanged(int[] Digits);

        /**
         * Call back method to when the counter has finished counting down.
         */
        void handleCountdownFinished();
    }

    // listener that receives the countdown callbacks
    private WeakReference<OnCountdownChangedListener> mWeakListener;

    // used to create a countdown to for the clock
    private CountDownTimer mCountDownTimer;

    private Date targetDate;

    public CountdownHelper(Context context, OnCountdownChangedListener listener) {
        // Held weakly so a running timer does not keep the listener alive.
        mWeakListener = new WeakReference<>(listener);
    }

    /**
     * Convert a integer to a List of its digits (123 -> [1, 2, 3]).
     */
    private List<Integer> digits(int number) {
        // Negative numbers give the digits of their absolute value. Integer.MIN_VALUE stays
        // negative after negation, so it gives an empty list.
        if (number < 0) {
            number = -number;
        }

        List<Integer> digits = new LinkedList<>();

        // For 0 the loop never runs and the list is empty. Callers pad it.
        while (number > 0) {
            digits.add(0, number % 10); // add at front
            number /= 10; // move to next decimal
        }

        return digits;
    }


    /**
     * targetDate must be set first, or the call throws NullPointerException. Any timer still running is
     * replaced.
     */
    public void init() {
        Date systemDate = new Date(System.currentTimeMillis());

        // stop a countdown that is still running for a previous date
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // set countdown to given targetDate minus the systemtDate in millis
        mCountDownTimer = new CountDownTimer((targetDate.getTime() - systemDate.getTime()), 1000) {
            // The same array is filled on every tick, so listeners that keep it see it change.
            private int[] mDigits = new int[9];
            private StringBuilder mDateString = new StringBuilder();

            @Override
            public void onFinish() {
                // trigger the callback method when the countdown is finished
                OnCountdownChangedListener listener = mWeakListener.get();
                if (listener != null) {
                    listener.handleCountdownFinished();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                mDateString.setLength(0);
                // The long division already truncates, so floor changes nothing. For example,
                // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
                int numberDays = (int) Math.floor(millisUntilFinished / (1000 * 86400));
                int numberHours = (int) Math.floor(millisUntilFinished / (1000 * 3600)) % 24;
                int numberMinutes = (int) Math.floor(millisUntilFinished / (60000)) % 60;
                int numberSeconds = (int) Math.floor(millisUntilFinished / (1000)) % 60;

                // convert days to a day-integer list
                List<Integer> days = digits(numberDays);
                // pad 0's in array if smaller than precision
                while (days.size() < 3) {
                    days.add(0, 0);
                }

                // set 3 different days to indexes 0-2
                mDigits[0] = days.get(0);
                mDigits[1] = days.get(1);
                mDigits[2] = days.get(2);

                // set 2 different hours to indexes 3-4
                mDigits[3] = numberHours / 10;
                mDigits[4] = numberHours % 10;

                // set 2 different minuts to indexes 5-6
                mDigits[5] = numberMinutes / 10;
                mDigits[6] = numberMinutes % 10;

                // set 2 different seconds to indexes 7-8
                mDigits[7] = numberSeconds / 10;
                mDigits[8] = numberSeconds % 10;

                // get reference to listener
                OnCountdownChangedListener listener = mWeakListener.get();
                if (listener != null) {
                    // trigger the callback method when the counter has changed
                    listener.handleCountdownChanged(mDigits);
                }
            }
        }.start();
    }

    /**
     * Setting the date restarts the countdown at once.
     */
    public void settDate(Date targetDate) {
        this.targetDate = targetDate;

        init();
    }
}

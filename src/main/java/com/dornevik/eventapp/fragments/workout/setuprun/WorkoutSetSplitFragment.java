/*
 * Lets the user pick the split interval used for interim times and the audio coach: 1, 5 or 10
 * minutes, or three distances that turn into yards and miles when the default language is English.
 * onCreateView takes the IntervalCalculator from the app's run data, gives the six options one
 * touch listener and highlights the stored choice. A tap goes to selectInterval, which updates the
 * calculator's type, value and checkpoint, stores the coach label, and then rebuilds the split
 * table on a background task by replaying the recorded data points. While a rebuild is running, a
 * new choice is held back and applied when the task finishes.
 */
package com.dornevik.eventapp.fragments.workout.setuprun;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.scorerun.R;

import java.util.List;
import java.util.Locale;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.IntervalCalculator;
import nl.sybelix.common.util.AnimationHelper;
import nl.sybelix.common.util.MathUtils;

public class WorkoutSetSplitFragment extends Fragment {
    private Context mContext;
    private EventApp mApp;
    private View oneMin, halfKm;
    private View fiveMin;
    private View tenMin;
    private View oneKm;
    private View fiveKm;
    /**
     * Obtained from the run data; its isRebuilding flag is raised in selectInterval and lowered in
     * onPostExecute.
     */
    private IntervalCalculator intervalCalculator;
    /**
     * True from the start of a rebuild until its onPostExecute; while set, selectInterval only
     * records the request.
     */
    private boolean rebuildRunning;
    /**
     * The pending fields hold only the latest choice made during a rebuild; a non-null
     * pendingAudioCoachInterval marks that one is waiting.
     */
    private int pendingType;
    private int pendingValue;
    private String pendingAudioCoachInterval;

    public WorkoutSetSplitFragment() {
        // Required empty public constructor
    }


    /**
     * doInBackground runs rebuildTable on a worker thread; onPostExecute runs on the main thread,
     * the same thread as the touch handling, so the flags are never changed by both at once.
     */
    private class RebuildTableTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            rebuildTable();
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Both flags must be cleared before the pending choice is applied, or selectInterval
            // would just store it as pending again.
            intervalCalculator.isRebuilding = false;
            rebuildRunning = false;
            if (pendingAudioCoachInterval != null) {
                // The pending marker is cleared before the call so that, if the call starts a new
                // rebuild, the same choice is not applied again after it; with a tap on 1km and
                // then on 5min during a rebuild, only 5min is applied.
                String label = pendingAudioCoachInterval;
                pendingAudioCoachInterval = null;
                selectInterval(pendingType, pendingValue, label);
            }
            super.onPostExecute(o);
        }
    }

    /**
     * Resets the calculator and walks the recorded data points in order; before each point it
     * injects every interim bucket whose start time is earlier than that point's time. With
     * buckets starting at 0 and 120 and points at 60 and 180, bucket 0 is injected before point 60
     * and bucket 120 before point 180; a bucket starting after the last point is never injected.
     */
    private void rebuildTable() {
        intervalCalculator.clear(true);
        List<DataPoint> mDataPoints = DataPointSafe.getCopyOfDataPoints();
        List<IntervalBucket> mTussentijden = DataPointSafe.getCopyOfTussentijden();
        int tussentijdIndex = 0;
        for (DataPoint point : mDataPoints) {
            while (tussentijdIndex < mTussentijden.size() && mTussentijden.get(tussentijdIndex).startTime < point.tijdInSecondes) {
                DataPointSafe.injectTussentijdInIntervalList(mTussentijden.get(tussentijdIndex));
                tussentijdIndex++;
            }

            intervalCalculator.updateTable(point, true);
        }
    }

    private void setSplitsSelectors(View convertView) {
        oneMin = convertView.findViewById(R.id.workout_select_target_split_minute);
        fiveMin = convertView.findViewById(R.id.workout_select_target_split_5_minutes);
        tenMin = convertView.findViewById(R.id.workout_select_target_split_10_minutes);
        halfKm = convertView.findViewById(R.id.workout_select_target_split_500_meters);
        oneKm = convertView.findViewById(R.id.workout_select_target_split_1000_meters);
        fiveKm = convertView.findViewById(R.id.workout_select_target_split_5000_meters);

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same gesture handling as the speed selector: the other actions return true so
                // the ACTION_UP is delivered here.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    oneMin.setBackgroundColor(getResources().getColor(nl.sybelix.common.R.color.white));
                    ((View) oneMin.getParent()).findViewById(R.id.checkmark).setVisibility(View.GONE);

                    fiveMin.setBackgroundColor(getResources().getColor(nl.sybelix.common.R.color.white));
                    ((View) fiveMin.getParent()).findViewById(R.id.checkmark).setVisibility(View.GONE);

                    tenMin.setBackgroundColor(getResources().getColor(nl.sybelix.common.R.color.white));
                    ((View) tenMin.getParent()).findViewById(R.id.checkmark).setVisibility(View.GONE);

                    halfKm.setBackgroundColor(getResources().getColor(nl.sybelix.common.R.color.white));
                    ((View) halfKm.getParent()).findViewById(R.id.checkmark).setVisibility(View.GONE);

                    oneKm.setBackgroundColor(getResources().getColor(nl.sybelix.common.R.color.white));
                    ((View) oneKm.getParent()).findViewById(R.id.checkmark).setVisibility(View.GONE);

                    fiveKm.setBackgroundColor(getResources().getColor(nl.sybelix.common.R.color.white));
                    ((View) fiveKm.getParent()).findViewById(R.id.checkmark).setVisibility(View.GONE);

                    AnimationHelper.animateRevealColorFromCoordinates(v, MathUtils.round(event.getX()), MathUtils.round(event.getY()), R.id.checkmark, getResources().getColor(R.color.colorPrimary));
                    // These labels are what gets stored as the audio coach interval, and
                    // onCreateView matches on them.
                    final String localisedHalfKmText = Locale.getDefault().getLanguage().equals("en") ? "500yd" : "500m";
                    final String oneKmText = Locale.getDefault().getLanguage().equals("en") ? "1mi" : "1km";
                    final String fiveKmText = Locale.getDefault().getLanguage().equals("en") ? "5mi" : "5km";

                    // Imperial distances are given in whole meters: 500 yd is 457.2 m, giving 457;
                    // 1 mi is 1609.344 m, giving 1609; 5 mi is 8046.72 m, giving 8047.
                    final int halfKmDistance = Locale.getDefault().getLanguage().equals("en") ? 457 : 500;
                    final int oneKmDistance = Locale.getDefault().getLanguage().equals("en") ? 1609 : 1000;
                    final int fiveKmDistance = Locale.getDefault().getLanguage().equals("en") ? 8047 : 5000;

                    // interval type 0 is time based, 1 is distance based
                    switch (v.getId()) {

                        case R.id.workout_select_target_split_minute:
                            // Time splits are given in seconds: 60, 300 and 600.
                            selectInterval(0, 60, "1min");
                            break;
                        case R.id.workout_select_target_split_5_minutes:
                            selectInterval(0, 300, "5min");
                            break;
                        case R.id.workout_select_target_split_10_minutes:
                            selectInterval(0, 600, "10min");
                            break;
                        case R.id.workout_select_target_split_500_meters:
                            selectInterval(1, halfKmDistance, localisedHalfKmText);
                            break;
                        case R.id.workout_select_target_split_1000_meters:
                            selectInterval(1, oneKmDistance, oneKmText);
                            break;
                        case R.id.workout_select_target_split_5000_meters:
                            selectInterval(1, fiveKmDistance, fiveKmText);
                            break;
                    }

                    // The "reloadsplits" flag is set in the "asd" preferences after every lift on
                    // an option, even when the interval stayed the same.
                    getActivity().getSharedPreferences("asd", Context.MODE_PRIVATE).edit().putBoolean("reloadsplits", true).apply();

                    return false;
                }
                return true;
            }
        };

        oneMin.setOnTouchListener(onTouchListener);
        fiveMin.setOnTouchListener(onTouchListener);
        tenMin.setOnTouchListener(onTouchListener);
        halfKm.setOnTouchListener(onTouchListener);
        oneKm.setOnTouchListener(onTouchListener);
        fiveKm.setOnTouchListener(onTouchListener);

    }

    /**
     * A tap on the option that is already active, with the same type and value, changes nothing
     * and starts no rebuild.
     */
    private void selectInterval(int type, int value, String audioCoachInterval) {
        if (rebuildRunning) {
            pendingType = type;
            pendingValue = value;
            pendingAudioCoachInterval = audioCoachInterval;
            return;
        }
        // only rebuild table when user changes the distance or time split value
        if (type != intervalCalculator.getIntervalType() || value != intervalCalculator.getIntervalValue()) {

            // flag the calculator as rebuilding until the task has finished
            intervalCalculator.isRebuilding = true;

            switchToIntervalType(type);

            // The checkpoint comes from the current run: elapsed running time for time splits,
            // covered distance otherwise.
            IntervalCalculator.State state;
            if (type == IntervalCalculator.TYPE_TIME) {
                state = intervalCalculator.getState();
                state.prevCheckpoint = mApp.getRunData().getRunningTime();
            } else {
                state = intervalCalculator.getState();
                state.prevCheckpoint = mApp.getRunData().getDistance();
            }

            mApp.getSettings().setAudioCoachInterval(audioCoachInterval);
            intervalCalculator.setIntervalValue(value);

            // The flag is set before execute(), so taps that arrive before the task finishes are
            // queued instead of starting a second rebuild.
            rebuildRunning = true;
            new RebuildTableTask().execute();
        }
    }

    /**
     * When the run has an Inschrijving with Oefeningen, the calculator is first set up with those
     * exercises as intervals, and only then is the type set.
     */
    private void switchToIntervalType(int type) {
        if (mApp.getRunData().hasInschrijving()) {
            if (mApp.getRunData().getInschrijving().hasOefeningen()) {
                intervalCalculator.initOefeningenAlsIntervallen(mApp.getRunData().getInschrijving().Oefeningen, true);
            }
        }
        intervalCalculator.setIntervalType(type);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Activity act = getActivity();
        if (act != null) {
            mApp = (EventApp) act.getApplication();
        }
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.workout_select_target_split_fragment, container, false);
        // Must be assigned here, before the listeners are attached, because selectInterval uses
        // the calculator on every tap.
        intervalCalculator = mApp.getRunData().getIntervalCalculator();

        setSplitsSelectors(convertView);

        if (Locale.getDefault().getLanguage().equals("en")){
            ((TextView)convertView.findViewById(R.id.text_view_distance_small)).setText("500 yd");
            ((TextView)convertView.findViewById(R.id.text_view_distance_meidum)).setText("1 mi");
            ((TextView)convertView.findViewById(R.id.text_view_distance_big)).setText("5 mi");
        }

        // Distance options match both their metric and imperial labels, so a choice saved under
        // the other language is still highlighted; an unknown label leaves every option unmarked.
        final String type = mApp.getSettings().getAudioCoachInterval();

        if (mApp.getSettings().getAudioCoachInterval().equals("1min")) {
            oneMin.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((View) oneMin.getParent()).findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
        } else if (mApp.getSettings().getAudioCoachInterval().equals("5min")) {
            fiveMin.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((View) fiveMin.getParent()).findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
        } else if (mApp.getSettings().getAudioCoachInterval().equals("10min")) {
            tenMin.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((View) tenMin.getParent()).findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
        } else if (type.equals("500m") || type.equals("500yd")) {
            halfKm.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((View) halfKm.getParent()).findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
        } else if (type.equals("1km") || type.equals("1mi")) {
            oneKm.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((View) oneKm.getParent()).findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
        } else if (type.equals("5km") || type.equals("5mi")) {
            fiveKm.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ((View) fiveKm.getParent()).findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}

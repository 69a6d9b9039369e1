/*
 * Shows progress toward a distance, time or calorie target as a circular bar with target,
 * remaining and completed texts. prepareTraining sets the title and caption for the target type,
 * then calls updateTarget. updateTarget computes the current value against the goal from the run
 * data and registration. When the current value reaches the goal, it shows "Done!", notifies the
 * audio coach and clears the target from the registration. clearAndRemoveAllSessionData hides the
 * whole view, and the next update that has not reached the goal shows it again.
 */
package com.dornevik.eventapp.fragments.workout.target;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevik.eventapp.scorerun.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.ui.CircularProgressBar;

public class CountdownSimpleTargetFragment extends TargetBaseFragment {
    protected TextView mActualTarget;

    protected CircularProgressBar mCircularProgressBarTarget;
    private View mParentView;
    private TextView mTargetCompleted;
    protected TextView mTargetRemaining;
    protected TextView mTargetRemainingCaption;
    protected TextView mTargetTitle;

    @Override
    public void clearAndRemoveAllSessionData() {
        mParentView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.workout_target_simple_countdown_fragment, container, false);

        AnalyticsWrapper.reportStartScreen(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_activity_target_display));

        mTargetTitle = (TextView) mParentView.findViewById(R.id.workout_target_simple_title);
        mActualTarget = (TextView) mParentView.findViewById(R.id.workout_target_simple_actual_target);
        mCircularProgressBarTarget = (CircularProgressBar) mParentView.findViewById(R.id.workout_target_circular_progress_bar);

        mTargetRemaining = (TextView) mParentView.findViewById(R.id.workout_target_simple_remaining);
        mTargetRemainingCaption = (TextView) mParentView.findViewById(R.id.workout_target_simple_remaining_togo);
        mTargetCompleted = (TextView) mParentView.findViewById(R.id.workout_target_simple_completed);

        return mParentView;
    }

    public void updatePossibleTrainingPlanWorkout() {
    }

    @Override
    public void prepareTraining() {
        RunData runData = mApp.getRunData();

        // Without a registration that has a target, the bar's visibility and the titles are left
        // as they were, but updateTarget still runs and returns early.
        if (runData.hasInschrijving() && runData.getInschrijving().hasDoel()) {
            mCircularProgressBarTarget.setVisibility(View.VISIBLE);

            Inschrijving inschrijving = runData.getInschrijving();
            int doel = inschrijving.getDoel();

            // 1 = distance, 2 = time, 4 = calories
            switch (doel) {
                // Target types other than the three handled leave the title and caption from the
                // layout.
                default:
                    break;
                case Inschrijving.DOEL_AFSTAND:
                    mTargetTitle.setText(getResources().getString(nl.sybelix.common.R.string.distance) + " " + getResources().getString(R.string.activity_target_target));
                    mTargetRemainingCaption.setText(mApp.getString(R.string.activity_target_remaining_distance));
                    break;
                case Inschrijving.DOEL_TIJD:
                    mTargetTitle.setText(getResources().getString(nl.sybelix.common.R.string.time) + " " + getResources().getString(R.string.activity_target_target));
                    mTargetRemainingCaption.setText(mApp.getString(R.string.activity_target_remaining_distance));
                    break;
                case Inschrijving.DOEL_CALORIEEN:
                    mTargetTitle.setText(mApp.getString(nl.sybelix.common.R.string.calories) + " " + mApp.getString(R.string.activity_target_target));
                    mTargetRemainingCaption.setText(mApp.getString(R.string.activity_target_remaining_kcal));
                    break;
            }
        }
        updateTarget();
    }

    public void updateTarget() {
        RunData runData = mApp.getRunData();
        // Don't update anything when no target is set
        if (!runData.hasInschrijving() || !runData.getInschrijving().hasDoel()) {
            return;
        }

        final Inschrijving sessionRegistered = runData.getInschrijving();
        String actual = "";
        String remaining = "";
        String completed = "";
        int doel = sessionRegistered.getDoel();
        // These defaults apply to target types not in the switch below. They give progress 0 of
        // 100 and empty texts in the else branch.
        int actualWorkout = 0;
        int totalValue = 100;

        switch (doel) {
            case Inschrijving.DOEL_CALORIEEN:
                actualWorkout = runData.getKcal();
                totalValue = sessionRegistered.DoelKcal;
                actual = "" + totalValue;
                // The remaining value is goal minus current and is not clamped. A 300 kcal goal
                // with 320 burned shows "-20" in the done branch.
                remaining = "" + (totalValue - actualWorkout);
                completed =  "" + actualWorkout;
                break;
            case Inschrijving.DOEL_AFSTAND:
                // With a 5000 m goal and 3200 m run, the bar shows 3200 of 5000 and the remaining
                // text is built from 1800 m.
                actualWorkout = runData.getDistance();
                totalValue = sessionRegistered.AfstandInMeters;

                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                DecimalFormat df = new DecimalFormat("#.##", symbols);
                actual = RunDataFormatter.getFormattedDistanceInKmOrMile(totalValue, true, df);
                remaining = RunDataFormatter.getFormattedDistanceInKmOrMile(totalValue - actualWorkout, true, df);
                completed = RunDataFormatter.getFormattedDistanceInKmOrMile(actualWorkout, true, df);
                break;
            case Inschrijving.DOEL_TIJD:
                // The running time is cast to int to compare it with the whole-second target.
                actualWorkout = (int) runData.getRunningTime();
                totalValue = sessionRegistered.StreeftijdInSecondes;
                actual = RunDataFormatter.secondesToDisplay(totalValue, false);
                remaining = RunDataFormatter.secondesToDisplay(totalValue - actualWorkout, false);
                completed = RunDataFormatter.secondesToDisplay(actualWorkout, false);
                break;
        }

        // Reaching exactly the goal counts as done, for example 1800 s run against an 1800 s
        // target.
        if (actualWorkout >= totalValue){
            mActualTarget.setText("Done!");
            mTargetRemaining.setText(remaining);
            mCircularProgressBarTarget.setMax(totalValue);
            mCircularProgressBarTarget.setProgress(actualWorkout);
            mTargetCompleted.setText(completed);

            Log.i("TargetFragment", mApp.getString(R.string.activity_target_target_completed));
            // The audio coach is told once per completion because the target is cleared right
            // after.
            mApp.getAudioCoach().doelGehaald();

            // Remove target when completed
            sessionRegistered.clearDoel();
        } else {
            // Makes the view visible again in case clearAndRemoveAllSessionData hid it earlier.
            mParentView.setVisibility(View.VISIBLE);
            mActualTarget.setText(actual);
            mTargetRemaining.setText(remaining);
            mCircularProgressBarTarget.setMax(totalValue);
            mCircularProgressBarTarget.setProgress(actualWorkout);
            mTargetCompleted.setText(completed);
        }
    }
}

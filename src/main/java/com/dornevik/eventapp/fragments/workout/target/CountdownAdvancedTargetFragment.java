/*
 * Shows a distance target with a time goal as two circular bars and three texts. It reads
 * everything from the current registration and run data on each updateTarget. The outer bar
 * measures running time against the target time. The inner bar measures it against the value
 * returned by getStreefEindTijd for the current run data. prepareTraining does nothing, so the
 * first values appear on the first updateTarget call.
 */
package com.dornevik.eventapp.fragments.workout.target;

import android.os.Bundle;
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

public class CountdownAdvancedTargetFragment extends TargetBaseFragment {
    protected TextView mActualTarget;
    private CircularProgressBar mInnerBar;
    private CircularProgressBar mOuterBar;
    private View mParentView;
    protected TextView mTargetTime;
    private TextView mTargetExpectedTime;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.workout_target_advanced_countdown_fragment, container, false);

        // Opening this view is reported to analytics as a screen start.
        AnalyticsWrapper.reportStartScreen(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_activity_target_display));

        mActualTarget = (TextView) mParentView.findViewById(R.id.workout_target_advanced_actual_target);
        mInnerBar = (CircularProgressBar) mParentView.findViewById(R.id.workout_target_advanced_inner_bar);
        mOuterBar = (CircularProgressBar) mParentView.findViewById(R.id.workout_target_advanced_outer_bar);
        mTargetTime = (TextView) mParentView.findViewById(R.id.workout_target_advanced_target_time);
        mTargetExpectedTime = (TextView) mParentView.findViewById(R.id.workout_target_advanced_expected_time);

        return mParentView;
    }

    public void updatePossibleTrainingPlanWorkout() {
    }

    @Override
    public void prepareTraining() {

    }

    public void updateTarget() {
        // Support for non-international formatting
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The pattern shows at most two decimals and drops trailing zeros, so 5.0 becomes "5" and
        // 5.25 stays "5.25". The separator follows the device's default locale through the plain
        // DecimalFormatSymbols constructor.
        DecimalFormat df = new DecimalFormat("#.##", symbols);

        RunData runData = mApp.getRunData();
        Inschrijving sessionRegistered = runData.getInschrijving();
        // Only a missing registration stops the update. Unlike the other target fragments, hasDoel
        // is not checked.
        if (sessionRegistered == null) {
            return;
        }

        mActualTarget.setText(RunDataFormatter.getFormattedDistanceInKmOrMile(sessionRegistered.AfstandInMeters, true, df));
        mTargetTime.setText(RunDataFormatter.secondesToDisplay(sessionRegistered.StreeftijdInSecondes, false));
        // getStreefEindTijd is computed from the same run data twice per update: once for this
        // text and once for the inner bar's maximum.
        mTargetExpectedTime.setText(RunDataFormatter.secondesToDisplay(sessionRegistered.getStreefEindTijd(runData), false));

        mInnerBar.setProgress(runData.getRunningTime());
        mInnerBar.setMax(sessionRegistered.getStreefEindTijd(runData));

        // Each bar's progress is set before its maximum. With a target time of 1800 s and 600 s
        // run, the outer bar ends at 600 of 1800.
        mOuterBar.setProgress(runData.getRunningTime());
        mOuterBar.setMax(sessionRegistered.StreeftijdInSecondes);
    }
}

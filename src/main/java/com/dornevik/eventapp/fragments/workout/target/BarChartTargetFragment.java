/*
 * Shows a bar chart for speed or heart-rate targets. prepareTraining writes a title and the target
 * value from the current registration. updateTarget redraws the chart through
 * MPAndroidChartWrapper, but only when a registration with a target exists. Chart styling is
 * applied once, when the view is created.
 */
package com.dornevik.eventapp.fragments.workout.target;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.dornevik.eventapp.scorerun.R;

import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.ui.chart.MPAndroidChartWrapper;

public class BarChartTargetFragment extends TargetBaseFragment {
    private BarChart mBarChart;
    private TextView mTitle;
    private TextView mTarget;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.workout_target_bar_chart_fragment, container, false);

        mTitle = (TextView) parentView.findViewById(R.id.workout_target_advanced_title);
        mTarget = (TextView) parentView.findViewById(R.id.workout_target_advanced_target_in_title);

        mBarChart = (BarChart) parentView.findViewById(R.id.workout_target_bar_chart);
        // Chart styling is set up once here, and later updates only feed it data.
        MPAndroidChartWrapper.setupWorkoutDetailChart(mBarChart);

        return parentView;
    }

    @Override
    public void updateTarget() {
        // Returns without touching the chart unless a registration exists and it has a target.
        RunData runData = mApp.getRunData();
        if (!runData.hasInschrijving() || !runData.getInschrijving().hasDoel()) {
            return;
        }

        MPAndroidChartWrapper.updateTargetBarChart(mApp, mBarChart);
    }

    @Override
    public void updatePossibleTrainingPlanWorkout() {
        // Not implemented
    }

    @Override
    public void prepareTraining() {
        // Only a missing registration is checked here. A registration whose target is neither
        // speed nor heart rate leaves both texts unchanged.
        Inschrijving inschrijving = mApp.getRunData().getInschrijving();
        if (inschrijving == null) {
            return;
        }

        // 3 = speed target, 6 = heart rate zone target
        if (inschrijving.getDoel() == Inschrijving.DOEL_SNELHEID) {
            mTitle.setText(getString(nl.sybelix.common.R.string.speed) + " " + getString(R.string.activity_target_target));
            mTarget.setText(RunDataFormatter.getFormattedSpeed(inschrijving.DoelSnelheid, true, false));
        } else if (inschrijving.getDoel() == Inschrijving.DOEL_HARTSLAG) {
            mTitle.setText(getString(nl.sybelix.common.R.string.heart_rate) + " " + getString(R.string.activity_target_target));
            // The zone number is appended as is, so zone 3 reads "Zone 3".
            mTarget.setText("Zone " + inschrijving.DoelHartslagZone);
        }
    }
}

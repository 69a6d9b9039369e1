/*
 * Shows the current exercise of a training plan: its description, its "n / total" position, a
 * circular progress bar and a countdown. prepareTraining sets the first screen. When a run is
 * already running or paused, it hands over to updatePossibleTrainingPlanWorkout. That method finds
 * the active exercise from the run's elapsed time plus a correction offset. On a change of
 * exercise it starts the audio coach once, then refreshes the views. State is shared through the
 * app's RunData: previousOefeningNumber and isTrainingVoltooid live there, so they survive between
 * calls.
 */
package com.dornevik.eventapp.fragments.workout.target;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevik.eventapp.scorerun.R;

import java.util.List;

import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.InschrijvingOefening;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.ui.CircularProgressBar;

public class TrainingPlanTargetFragment extends TargetBaseFragment {
    protected TextView textOefening;
    private TextView textOefeningCounter;
    private CircularProgressBar progressOefening;
    private TextView mTimerText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The four views cached here are used by the methods below, so those methods need
        // onCreateView to have run first.
        View view = inflater.inflate(R.layout.workout_target_training_plan_layout, container, false);
        textOefeningCounter = (TextView) view.findViewById(R.id.lblOefeningCounter);
        progressOefening = (CircularProgressBar) view.findViewById(R.id.barOefening);
        textOefening = (TextView) view.findViewById(R.id.lblOefening);
        mTimerText = (TextView) view.findViewById(R.id.workout_target_training_plan_timer);
        return view;
    }

    @Override
    public void prepareTraining() {
        // The list is only read at index 0 once hasOefeningen() has confirmed the plan has
        // exercises.
        if (mApp.getRunData().hasInschrijving() && mApp.getRunData().getInschrijving().hasOefeningen()) {
            List<InschrijvingOefening> inschrijvingOefeningen = mApp.getRunData().getInschrijving().Oefeningen;
            InschrijvingOefening oefening = inschrijvingOefeningen.get(0);
            textOefening.setText(oefening.Titel);

            // Before a run starts, the first exercise is shown with zero progress; otherwise the
            // position is worked out from the elapsed time.
            if (!mApp.getRunData().isRunning() && !mApp.getRunData().isPaused()) {
                textOefeningCounter.setText("1 / " + inschrijvingOefeningen.size());
                progressOefening.setProgress(0.0F);
            } else {
                updatePossibleTrainingPlanWorkout();
            }
        } else if (mApp.getRunData().hasInschrijving() && mApp.getRunData().isStopped()) {
            textOefening.setText(mApp.getRunData().getInschrijving().Titel);
        }
    }

    @Override
    public void updateTarget() {
        // do nothing
    }

    /**
     * Progress is counted in seconds into the exercise, with the bar's maximum set to its
     * duration. For example, an exercise starting at 60 s lasting 120 s, at time 100, shows 40 of
     * 120.
     */
    public void showOefeningProgress(long currentTime, InschrijvingOefening oefening) {
        Log.d("showOefeningProgress", "current time = " + String.valueOf(currentTime));

        // The null check skips the bar when the view has not been created.
        if (progressOefening != null) {
            progressOefening.setMax(oefening.DuurInSecondes);
            progressOefening.setProgress((int) (currentTime - oefening.StartTijdInSecondes));
        }
    }

    @Override
    public void updatePossibleTrainingPlanWorkout() {
        RunData runData = mApp.getRunData();
        long currentTime = runData.getRunningTime();
        int currentOefeningNumber;

        Log.d(TrainingPlanTargetFragment.class.getSimpleName(), "updatePossibleTrainingPlanWorkout()");

        if ((runData.hasInschrijving() && runData.getInschrijving().hasOefeningen())) {
            List<InschrijvingOefening> inschrijvingOefeningen = runData.getInschrijving().Oefeningen;
            InschrijvingOefening currentOefening = inschrijvingOefeningen.get(0);
            currentOefeningNumber = 1;

            // Loop to find the current oefening.
            for (int i = 0; i < inschrijvingOefeningen.size(); i++) {
                // The scan stops at the first exercise that starts after the corrected time, so it
                // relies on the list being ordered by StartTijdInSecondes. Example: starts 0, 60
                // and 180 at time 100 give exercise number 2, the one starting at 60.
                if ((inschrijvingOefeningen.get(i).StartTijdInSecondes > currentTime + runData.oefeningCorrectieOffsetTime)) {
                    break;
                }

                currentOefeningNumber = i + 1;

                currentOefening = inschrijvingOefeningen.get(i);
            }

            // If time is within a Oefening.
            if ((currentTime + runData.oefeningCorrectieOffsetTime) < (currentOefening.StartTijdInSecondes + currentOefening.DuurInSecondes)) {
                // previousOefeningNumber is kept on RunData, so the coach is started only once per
                // exercise across repeated updates. It is also updated while paused, so a change
                // seen during a pause does not start the coach later.
                if (currentOefeningNumber != runData.previousOefeningNumber ) {
                    // New Oefening.

                    if (runData.isRunning()) {
                        IntervalBucket previous = null;
                        
                        List<IntervalBucket> allIntervals = DataPointSafe.getOefeningen();

                        // This is the 0-based index of the exercise before the current 1-based
                        // one. For exercise 1 it is -1, so previous stays null. The size check
                        // covers fewer recorded intervals than exercises.
                        int index = currentOefeningNumber -2;
                        if( index >= 0 && allIntervals.size() > index) {
                            Log.i("JalneDex", "Getting state for oefening at index "+ index );
                            
                            previous = allIntervals.get(index);
                        }
                        
                        mApp.getAudioCoach().startBezigheid(currentOefening.DuurInSecondes, currentOefening.Intensiteit, currentOefening.Type, currentOefeningNumber, inschrijvingOefeningen.size(), previous);
                    }

                    runData.previousOefeningNumber = currentOefeningNumber;
                }

                showOefeningProgress(currentTime + runData.oefeningCorrectieOffsetTime, currentOefening);

                textOefening.setText(RunDataFormatter.secondesToDisplay(currentOefening.DuurInSecondes, false) + " " + currentOefening.oefeningForDisplay(mApp).toLowerCase());
                textOefeningCounter.setText(currentOefeningNumber + " / " + inschrijvingOefeningen.size());

                // Current time to display.
                String countDownTime = RunDataFormatter.secondesToDisplay(currentOefening.DuurInSecondes - (currentTime + runData.oefeningCorrectieOffsetTime - currentOefening.StartTijdInSecondes), false);
                mTimerText.setText(countDownTime);

            } else if (runData.isRunning() && !runData.isTrainingVoltooid) {
                // Training completed.
                showOefeningProgress(currentTime + runData.oefeningCorrectieOffsetTime, currentOefening);
                // The coach is stopped and isTrainingVoltooid is set together, so this branch runs
                // once per training.
                mApp.getAudioCoach().stopTraining();
                runData.isTrainingVoltooid = true;
                textOefeningCounter.setText(inschrijvingOefeningen.size() + " / " + inschrijvingOefeningen.size());
            } else if (runData.isTrainingVoltooid) {
                Log.wtf("TrainingPlanTargetFragment", "Training voltooid");
            }
        }
    }
}

/*
 * Collects the goal for a training plan: the race distance, start date, race date and target
 * finish time. Each picker or selector writes straight into the shared mTrainingPlanModel.Options,
 * and the matching text view shows the value. validateInput turns those options into an error
 * string, or null when the goal is usable. prefillUserData reads a race distance and date from the
 * application object and writes them into the views built in onCreateView, so it needs
 * onCreateView to have run first. onResume fills in a start date of now when none has been chosen.
 */
package com.sybelix.trainingplans.fragments.trainingplanwizard;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.adapters.WizardPlanSpinnerAdapter;
import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.converters.SecondsToDisplay;
import nl.sybelix.common.ui.TimePickerWithSecondsDialog;
import nl.sybelix.common.ui.TimeWithSecondsPicker;
import nl.sybelix.common.util.DateUtil;

public class WizardSetGoalFragment extends WizardBaseFragment implements RadioGroup.OnCheckedChangeListener {
    private TextView mStartDateText;
    private TextView mGoalDateText;
    private TextView mSecondsText;
    private Spinner mDistanceSpinner;
    /**
     * Filled from the same resource array as the spinner, so radio positions and spinner positions
     * both index these meter values.
     */
    private int[] mDistanceMeters;
    /**
     * Created anew on each onCreateView; its watcher is the only code here that writes
     * GoalRaceTimeInS.
     */
    private TimePickerWithSecondsDialog mDialog;
    private View mSetGoalTimeContainer;


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View radioButton = group.findViewById(checkedId);
        // The index is the button's position among the group's children, not its id, so the child
        // order must line up with mDistanceMeters.
        int index = group.indexOfChild(radioButton);

        mTrainingPlanModel.Options.GoalRaceDistanceInM = mDistanceMeters[index];
        validateInput();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.wizard_set_goal_fragment, container, false);

        final int[] selectedDistances = getResources().getIntArray(R.array.training_plan_wizard_distances_meters);
        mDistanceSpinner = root.findViewById(R.id.training_plan_wizard_distance_spinner);
        // Labels and meters come from parallel arrays, so spinner position i matches
        // selectedDistances[i].
        WizardPlanSpinnerAdapter spinnerAdapter = new WizardPlanSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.training_plan_wizard_distances_text), getResources().getIntArray(R.array.training_plan_wizard_distances_meters));
        mDistanceSpinner.setAdapter(spinnerAdapter);

        mDistanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mTrainingPlanModel.Options.GoalRaceDistanceInM = selectedDistances[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Initial value of spinner.
        if (mTrainingPlanModel.Options.GoalRaceDistanceInM != null) {
            // The loop has no break, so if a distance appears twice the last match is selected; if
            // nothing matches, the spinner keeps its current position.
            for (int i = 0; i < selectedDistances.length; i++) {
                if (selectedDistances[i] == mTrainingPlanModel.Options.GoalRaceDistanceInM) {
                    mDistanceSpinner.setSelection(i);
                }
            }
        } else {
            mDistanceSpinner.setSelection(0);
        }


        mSecondsText = root.findViewById(R.id.training_plan_wizard_time);
        mStartDateText = root.findViewById(R.id.training_plan_start_date);
        mGoalDateText = root.findViewById(R.id.training_plan_goal_date);
        mSetGoalTimeContainer = root.findViewById(R.id.wizard_set_goal_time_container);


        root.findViewById(R.id.wizard_plan_preferences_start_date_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start-date picker always opens on today, even when a start date is already
                // stored.
                final Calendar now = Calendar.getInstance();
                DatePickerDialog pickerStartDate = new DatePickerDialog(mContext, R.style.TrainingPlans_DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                Time chosenDate = new Time();
                                // Time.set with only a day, month and year zeroes the clock
                                // fields, so the stored date is the start of the picked day in
                                // local time.
                                chosenDate.set(day, month, year);
                                mTrainingPlanModel.Options.StartDate = new Date(chosenDate.toMillis(false));
                                mStartDateText.setText(DateUtil.formatSimpleDate(mTrainingPlanModel.Options.StartDate, mAppConfig.getLocale()));
                            }
                        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                pickerStartDate.show();
            }
        });

        root.findViewById(R.id.wizard_set_goal_date_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar now = Calendar.getInstance();
                // Open the picker just past the 12-week (84-day) minimum plan length after the start date.
                long DEFAULT_OFFSET = TimeUnit.DAYS.toMillis(85);
                // Without a start date the offset counts from now, so the picker opens 85 days
                // after today.
                long startDateTime = mTrainingPlanModel.Options.StartDate == null ? now.getTimeInMillis() : mTrainingPlanModel.Options.StartDate.getTime();
                // A start on day 0 opens the picker on day 85.
                now.setTimeInMillis(startDateTime + DEFAULT_OFFSET);
                DatePickerDialog pickerStartDate = new DatePickerDialog(mContext, R.style.TrainingPlans_DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                Time chosenDate = new Time();
                                chosenDate.set(day, month, year);
                                mTrainingPlanModel.Options.GoalRaceDate = new Date(chosenDate.toMillis(false));
                                mGoalDateText.setText(DateUtil.formatSimpleDate(mTrainingPlanModel.Options.GoalRaceDate, mAppConfig.getLocale()));
                            }
                        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                pickerStartDate.show();
            }
        });

        mDistanceMeters = getResources().getIntArray(R.array.training_plan_wizard_distances_meters);
        mDialog = TimePickerWithSecondsDialog.newInstance(new TimeWithSecondsPicker.TimeWatcher() {
            @Override
            public void onTimeChanged(int hours, int minutes, int seconds) {
                // The total is read back from the picker rather than built from the callback's
                // hours, minutes and seconds.
                mTrainingPlanModel.Options.GoalRaceTimeInS = mDialog.getTimePicker().getDuurInSecondes();
                // A zero duration shows the "not selected" text instead of "0:00".
                mSecondsText.setText(mTrainingPlanModel.Options.GoalRaceTimeInS > 0 ? SecondsToDisplay.secondesToDisplay(mTrainingPlanModel.Options.GoalRaceTimeInS, false) : getString(R.string.training_plan_not_selected));
                validateInput();
            }
        }, mTrainingPlanModel.Options.GoalRaceTimeInS == null ? 0 : mTrainingPlanModel.Options.GoalRaceTimeInS);

        String prefilledTime = mTrainingPlanModel.Options.GoalRaceTimeInS == null ? getString(R.string.training_plan_not_selected) : SecondsToDisplay.secondesToDisplay(mTrainingPlanModel.Options.GoalRaceTimeInS, false);
        mSecondsText.setText(prefilledTime);
        root.findViewById(R.id.wizard_set_goal_time_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips show() while the dialog is already on screen, so repeated taps don't add
                // it twice.
                if (mDialog.getDialog() == null || !mDialog.getDialog().isShowing()) {
                    mDialog.show(WizardSetGoalFragment.this.getFragmentManager(), null);
                }
            }
        });
        // Both date labels fall back to the "not selected" text when their option is null.
        mStartDateText.setText(mTrainingPlanModel.Options.StartDate != null ? DateUtil.formatSimpleDate(mTrainingPlanModel.Options.StartDate, mAppConfig.getLocale()) : getString(R.string.training_plan_not_selected));
        mGoalDateText.setText(mTrainingPlanModel.Options.GoalRaceDate != null ? DateUtil.formatSimpleDate(mTrainingPlanModel.Options.GoalRaceDate, mAppConfig.getLocale()) : getString(R.string.training_plan_not_selected));

        AnalyticsWrapper.reportStartScreen(getContext(), getString(R.string.analytics_screen_training_plan_wizard_goal));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default start date keeps the current time of day, but validateInput resets it to
        // midnight, so the hour cannot push the earliest goal back by a day.
        if (mTrainingPlanModel.Options.StartDate == null) {
            mTrainingPlanModel.Options.StartDate = new Date();
            mStartDateText.setText(DateUtil.formatSimpleDate(mTrainingPlanModel.Options.StartDate, mAppConfig.getLocale()));
        }
    }

    @Override
    protected void prefillUserData() {
        // The Application must implement TrainingPlanConfigProvider, or this cast throws
        // ClassCastException.
        TrainingPlanConfigProvider model = (TrainingPlanConfigProvider) getActivity().getApplication();
        int[] distances = getResources().getIntArray(R.array.training_plan_wizard_distances_meters);
        int raceDistanceMeters = model.getRaceDistanceMeters();
        if (raceDistanceMeters > 0) {
            // This finds the nearest listed distance. The strict < keeps the earlier entry on a
            // tie: with entries 5000 and 10000, a race of 7500 has a delta of 2500 to each and
            // picks index 0.
            int lowestDelta = Integer.MAX_VALUE;
            int lowestDeltaIndex = 0;
            for (int i = 0; i < distances.length; i++) {
                int delta = Math.abs(distances[i] - raceDistanceMeters);
                if (delta < lowestDelta) {
                    lowestDelta = delta;
                    lowestDeltaIndex = i;
                }
            }
            // Only the spinner changes here; the model picks up the distance through the spinner's
            // item listener.
            mDistanceSpinner.setSelection(lowestDeltaIndex);
        }

        long raceDate = model.getRaceDateMsUtc();
        // Race dates that are zero or already in the past are ignored.
        if (raceDate > System.currentTimeMillis()) {
            mTrainingPlanModel.Options.GoalRaceDate = new Date(raceDate);
            mGoalDateText.setText(DateUtil.formatSimpleDate(mTrainingPlanModel.Options.GoalRaceDate, mAppConfig.getLocale()));

            // A goal time counts as unset when the label still shows the "not selected" string.
            if (raceDistanceMeters > 0 && mSecondsText.getText().toString().equals(getString(R.string.training_plan_not_selected))) {
                // Masks off the alpha byte and keeps only the RGB of the primary colour, so the
                // animation can supply its own alpha.
                final int colorPrimary = getResources().getColor(R.color.colorPrimary) & 0x00FFFFFF;
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Alpha falls from 255 to 0 over 1500 ms. At interpolatedTime 0.5 it is
                        // (int) 127.5 = 127; the decelerating interpolator reaches that point
                        // before the halfway mark in time.
                        int alpha = (int) (255 * (1 - interpolatedTime));
                        // Shifting the alpha into the top byte builds an ARGB int. An alpha of 255
                        // makes it negative, which is the usual packed form.
                        mSetGoalTimeContainer.setBackgroundColor((alpha << 24) + colorPrimary);
                    }
                };
                animation.setDuration(1500);
                animation.setInterpolator(new DecelerateInterpolator());
                // The Handler binds to the calling thread's looper, and the 200 ms delay comes
                // before the highlight fades on the time container.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSetGoalTimeContainer.startAnimation(animation);
                    }
                }, 200);
            }
        }
    }

    @Override
    protected String validateInput() {
        if (mTrainingPlanModel.Options.StartDate != null && mTrainingPlanModel.Options.GoalRaceDate != null) {

            long timeDifference = mTrainingPlanModel.Options.GoalRaceDate.getTime() - mTrainingPlanModel.Options.StartDate.getTime();
            // Only debug logging; it does not affect the result.
            Log.d("WizardPreferences", "goal, start = " + mTrainingPlanModel.Options.GoalRaceDate.toString() + ", " + mTrainingPlanModel.Options.StartDate.toString());
            Log.d("WizardPreferences", "timeDifference (start and goal): " + timeDifference);


            // The race must be at least 84 calendar days (12 weeks) after the start date.
            Calendar earliestGoal = Calendar.getInstance();
            // The earliest allowed goal is midnight of the start day plus 84 days. A start at
            // 15:30 on day 0 gives 00:00 on day 84, so a goal picked for day 84 passes.
            earliestGoal.setTime(mTrainingPlanModel.Options.StartDate);
            earliestGoal.set(Calendar.HOUR_OF_DAY, 0);
            earliestGoal.set(Calendar.MINUTE, 0);
            earliestGoal.set(Calendar.SECOND, 0);
            earliestGoal.set(Calendar.MILLISECOND, 0);
            // DAY_OF_MONTH addition rolls across months and years and counts calendar days, not
            // fixed 24-hour blocks.
            earliestGoal.add(Calendar.DAY_OF_MONTH, 84);
            // Date order is checked before the other fields, so a date that is too early gets its
            // own message even when the time or distance is missing.
            if (timeDifference < 0 || mTrainingPlanModel.Options.GoalRaceDate.getTime() < earliestGoal.getTimeInMillis()) {
                return getString(R.string.training_plan_your_goal_date_verification);
            }
            // Distance and time must be set and positive; a zero time from the picker fails here.
            if (mTrainingPlanModel.Options.GoalRaceDate == null || mTrainingPlanModel.Options.GoalRaceDistanceInM == null || mTrainingPlanModel.Options.GoalRaceDistanceInM <= 0 || mTrainingPlanModel.Options.GoalRaceTimeInS == null || mTrainingPlanModel.Options.GoalRaceTimeInS <= 0) {
                return getString(R.string.training_plan_your_goal_fields_verification);
            }
        } else {
            // Without both dates, the general "fill in the fields" message is returned.
            return getString(R.string.training_plan_your_goal_fields_verification);
        }
        // Null means every check passed.
        return null;
    }
}

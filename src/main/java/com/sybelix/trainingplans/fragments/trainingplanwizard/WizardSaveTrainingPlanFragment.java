/*
 * Shows a generated training schedule as a colour-coded month calendar and lets the user change it
 * before saving. The first schedule arrives through the callback from getCallback, which stores it
 * in mTrainingPlanModel.Schedule and then builds both the calendar and the workouts-per-week
 * spinner. The shift buttons and the spinner change mTrainingPlanModel.Options and call
 * updateSchedule. That method resubmits the options and, on success, replaces the schedule and
 * rebuilds only the calendar. mIsResumed, set in onResume and cleared in onStop, decides whether
 * those results reach the screen, and mSpinnerListenerEnabled swallows the selection event caused
 * by setting the spinner from code.
 */
package com.sybelix.trainingplans.fragments.trainingplanwizard;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.api.TrainingServiceApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.DialogHelpers;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanModel;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanSchedule;
import nl.sybelix.common.api.models.trainingplans.WorkoutSummary;

import timber.log.Timber;

public class WizardSaveTrainingPlanFragment extends WizardBaseFragment
{
    private LinearLayout mProgressLayout;
    private Spinner spinner;
    /**
     * Workouts keyed by Time.format("%x"), a locale date string with no time of day, so a tapped
     * date matches its workout whatever the hour. If two workouts fall on the same day, the later
     * one in the list wins; the map is cleared and refilled on every loadCalendar.
     */
    private HashMap<String, WorkoutSummary> mReceivedWorkouts = new HashMap<>();
    /**
     * True only between onResume and onStop; updateSchedule's callback checks it before touching
     * the UI or showing dialogs.
     */
    private boolean mIsResumed = false;
    /**
     * While false, the next onItemSelected only sets it back to true and does not resubmit, so a
     * selection made in code does not trigger a server call.
     */
    private boolean mSpinnerListenerEnabled = false;

    private static final TrainingPlanSchedule fakeSchedule = new TrainingPlanSchedule();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_plan_schedule_fragment, container, false);

        spinner = (Spinner) view.findViewById(R.id.plan_summary_workouts_per_week_spinner);
        mProgressLayout = (LinearLayout) view.findViewById(R.id.wizard_plan_schedule_progress_container);
        final Button btnPrevious = (Button) view.findViewById(R.id.summary_button_shift_left);
        final Button btnNext = (Button) view.findViewById(R.id.summary_button_shift_right);

        // Moves the preferred day back one step, wrapping 0 to 6, and moves StartDate back one day
        // so both stay in step; e.g. day 0 with start Monday becomes day 6 with start Sunday. A
        // null day counts as 0, but StartDate must be non-null.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTrainingPlanModel.Options.PreferredTrainingDay == null)
                    mTrainingPlanModel.Options.PreferredTrainingDay = 0;

                int newday = mTrainingPlanModel.Options.PreferredTrainingDay;
                if (newday == 0)
                    newday = 6;
                else
                    newday--;
                Timber.d("newday = " + newday);
                mTrainingPlanModel.Options.PreferredTrainingDay = newday;

                // Subtracts exactly 86,400,000 ms, so the time of day is kept but not adjusted
                // across a daylight-saving change.
                long time = mTrainingPlanModel.Options.StartDate.getTime() - TimeUnit.DAYS.toMillis(1);
                Date dateBeforeTime = new Date();
                dateBeforeTime.setTime(time);
                mTrainingPlanModel.Options.StartDate = dateBeforeTime;
                updateSchedule();
            }
        });

        // Mirror of the previous button: day 6 plus 1 gives 7, which wraps to 0, and StartDate
        // moves forward one day before resubmitting.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTrainingPlanModel.Options.PreferredTrainingDay == null)
                    mTrainingPlanModel.Options.PreferredTrainingDay = 0;
                int newday = mTrainingPlanModel.Options.PreferredTrainingDay + 1;
                if (newday == 7)
                    newday = 0;
                mTrainingPlanModel.Options.PreferredTrainingDay = newday;

                long time = mTrainingPlanModel.Options.StartDate.getTime() + TimeUnit.DAYS.toMillis(1);
                Date dateAfterTime = new Date();
                dateAfterTime.setTime(time);
                mTrainingPlanModel.Options.StartDate = dateAfterTime;
                updateSchedule();
            }
        });

        AnalyticsWrapper.reportStartScreen(this.getContext(), this.getString(R.string.analytics_screen_training_plan_summary));

        return view;
    }

    // Check the minimum and maximum number of workouts per week and create an integer array containing all
    // these workouts
    private int[] getWorkoutsArray(int minWorkouts, int maxWorkouts)
    {
        // Holds every count from min to max inclusive; min 2 and max 5 give length 4 and
        // {2,3,4,5}. Max equal to min minus 1 gives an empty array, and anything lower throws
        // NegativeArraySizeException.
        int[] workouts = new int[maxWorkouts - minWorkouts + 1];
        int workoutIndex = 0;

        for (int i=minWorkouts; i<=maxWorkouts; i++)
        {
            workouts[workoutIndex] = i;
            workoutIndex++;
        }

        return workouts;
    }

    /**
     * Needs a non-null Schedule with a non-null Workouts list. An empty list returns before
     * anything is cleared or replaced, so the calendar already shown stays as it is.
     */
    private void loadCalendar()
    {
        TrainingPlanSchedule schedule = mTrainingPlanModel.Schedule;
        Timber.d("workouts.size(): " + schedule.Workouts.size());
        Timber.d("model message:" + schedule.Message);

        if (schedule.Workouts.size() == 0)
            return; // <---- We don't have a schedule at the moment

        HashMap<Date, Drawable> backgroundForDateMap = new HashMap<>();

        mReceivedWorkouts.clear();

        Time t = new Time();
        for (WorkoutSummary workoutSummary : schedule.Workouts)
        {
            // A null phase is written back into the model as 0, which then falls to the grey
            // default colour like any phase other than 1 to 3.
            if (workoutSummary.Phase == null)
                workoutSummary.Phase = 0;

            int colorId;
            switch (workoutSummary.Phase) {
                case 1:
                    colorId = R.color.training_plan_phase_1;
                    break;
                case 2:
                    colorId = R.color.training_plan_phase_2;
                    break;
                case 3:
                    colorId = R.color.training_plan_phase_3;
                    break;
                default:
                    colorId = R.color.sportHiveGrey;
                    break;
            }
            // Keyed by the exact Date instant; workouts that share the same instant keep only the
            // last colour.
            backgroundForDateMap.put(workoutSummary.Date, new ColorDrawable(getResources().getColor(colorId)));

            // One Time object is reused for every key, and the date listener below captures and
            // reuses it as well.
            t.set(workoutSummary.Date.getTime());
            mReceivedWorkouts.put(t.format("%x"), workoutSummary);
        }


        // The calendar opens on the month of the first workout in list order, which is the
        // earliest month only if the server sends the workouts sorted.
        Time firstDate = new Time();
        firstDate.set(schedule.Workouts.get(0).Date.getTime());

        final CaldroidFragment caldroidFragment = new CaldroidFragment();
        Bundle bundle = new Bundle();
        // A workout in January has Time.month 0, so month 1 is passed here.
        bundle.putInt("month", firstDate.month+1); // Time.month is 0-based
        bundle.putInt("year", firstDate.year);
        bundle.putBoolean("squareTextViewCell", false);
        caldroidFragment.setArguments(bundle);
        caldroidFragment.setBackgroundDrawableForDates(backgroundForDateMap);
        caldroidFragment.setCaldroidListener(new CaldroidListener(){
            @Override
            public void onSelectDate(Date date, View view)
            {
                Timber.d("onSelectDate: " + date);
                t.set(date.getTime());
                // Builds the same "%x" key as above, so a day without a workout finds nothing and
                // the tap is ignored.
                WorkoutSummary workoutSummary = mReceivedWorkouts.get(t.format("%x"));
                if (workoutSummary != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle("Workout " + t.format("%x")).setMessage(workoutSummary.Summary).show();
                }
            }
        });

        // Replace keeps a single calendar in the container on each rebuild. Committing while
        // allowing state loss lets this run from a network callback after state is saved, but then
        // the change may not survive a restore.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.calendar_view_container, caldroidFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns without changes when the model or its Schedule is null; otherwise it rebuilds the
     * spinner from the schedule's allowed range on every call.
     */
    private void loadDataIntoUi()
    {
        final int[] workouts;
        if (mTrainingPlanModel != null)
        {
            if (mTrainingPlanModel.Schedule == null)
                return;

            workouts = getWorkoutsArray(mTrainingPlanModel.Schedule.MinWorkoutsPerWeek, mTrainingPlanModel.Schedule.MaxWorkoutsPerWeek);

            //Create a new ArrayAdapter for the Spinner so the options are filled with the correct option
            ArrayList<String> objects = new ArrayList<>();
            for (int i : workouts)
                objects.add(Integer.toString(i));

            ArrayAdapter<String> arr = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, objects);
            arr.setDropDownViewResource(R.layout.shared_spinner_dropdown_item);

            spinner.setAdapter(arr);

            // Select the matching entry from the spinner list; without a value, select the first one
            if (mTrainingPlanModel.Options.WorkoutsPerWeek != null) {
                // If WorkoutsPerWeek lies outside min to max, no entry is selected here, and the
                // spinner shows its default first entry while Options keeps the old value.
                for (int i = 0; i < workouts.length; i++) {
                    if (workouts[i] == mTrainingPlanModel.Options.WorkoutsPerWeek) {
                        // Cleared before the programmatic selection so the event it causes is
                        // consumed instead of resubmitting the plan.
                        mSpinnerListenerEnabled = false;
                        spinner.setSelection(i, false);
                        break;
                    }
                }
            } else { // In case the model does not have anything set (this should not happen)
                mSpinnerListenerEnabled = false;
                spinner.setSelection(0, false);
            }

            // Set listener so when an option is selected we can query the server for a new schedule
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mSpinnerListenerEnabled) {
                        // Resubmits only when the pick differs from the current value, comparing
                        // the unboxed Integer with the int. A null WorkoutsPerWeek is never filled
                        // from here, so picks are ignored in that case.
                        if (mTrainingPlanModel.Options.WorkoutsPerWeek != null && mTrainingPlanModel.Options.WorkoutsPerWeek != workouts[position]) {
                            mTrainingPlanModel.Options.WorkoutsPerWeek = workouts[position];
                            updateSchedule();
                        }
                    } else {
                        // The first event after each programmatic selection lands here and only
                        // re-arms the listener.
                        mSpinnerListenerEnabled = true; // Will fire the first time the user uses the spinner
                        Timber.w("Tried changing trainingplan from spinner, but trainingplan not loaded yet!");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing
                }
            });

        }
    }

    /**
     * Shows the progress bar and submits the current Options. On success while resumed it swaps in
     * the new Schedule and rebuilds the calendar, but the spinner and its min to max range are
     * left from the last loadDataIntoUi.
     */
    private void updateSchedule()
    {
        showProgress(true);
        TrainingServiceApi.submitTrainingPlan(mTrainingPlanModel.Options, new ApiCallback<TrainingPlanModel>()
        {
            @Override
            public void onFailure(Throwable exception)
            {
                Timber.d("onFailure: " + exception.getMessage());
                showProgress(false);
                // Both checks are needed because getActivity and getString need an attached,
                // visible fragment to show the dialog.
                if (mIsResumed && isAdded()) {
                    DialogHelpers.showFoutMelding(getActivity(), getString(R.string.error), getString(R.string.training_plan_error));
                }
            }

            @Override
            public void onSuccess(TrainingPlanModel model)
            {
                showProgress(false);
                // When the fragment is not resumed the result is dropped, so Options can differ
                // from the Schedule still held in the model.
                if (mIsResumed)
                {
                    if (model.IsOk)
                    {
                        // Now update the calendar panel with the newly fetched schedule.
                        // Once you do so, the user will start seeing which days he has to train and how
                        // hard he has to work.
                        if (model.Schedule.Workouts != null)
                        {
                            // The schedule is replaced only when IsOk and Workouts is non-null;
                            // otherwise the previous schedule and calendar stay.
                            mTrainingPlanModel.Schedule = model.Schedule;
                            loadCalendar();
                        }
                    }
                    else
                    {
                        DialogHelpers.showFoutMelding(getActivity(), getString(R.string.error), model.Message);
                    }
                }
            }
        });
    }

    /**
     * Callback for the first schedule request, gated on isAdded rather than mIsResumed. Unlike
     * updateSchedule, a good result rebuilds both the calendar and the spinner.
     */
    public ApiCallback<TrainingPlanModel> getCallback()
    {
        return new ApiCallback<TrainingPlanModel>()
        {
            @Override
            public void onFailure(Throwable exception)
            {
                Timber.e(exception);
                if (isAdded()) {
                    // The error dialog is skipped when detached, but the progress bar is still
                    // hidden afterwards.
                    DialogHelpers.showFoutMelding(getActivity(), getString(R.string.error), getString(R.string.training_plan_error));
                }

                showProgress(false);
            }

            @Override
            public void onSuccess(TrainingPlanModel model)
            {
                Timber.d("Training plan schedule received");
                // A result that arrives after the fragment is detached is discarded; only the
                // progress bar is hidden.
                if (!isAdded())
                {
                    showProgress(false);
                    return;
                }
                if (model.IsOk)
                {
                    Timber.d("TrainingPlanModel Message: " + model.IsOk);
                    Timber.d("TrainingPlanModel message: " + model.Schedule.Message);

                    if (model.Schedule.Workouts != null)
                    {
                        mTrainingPlanModel.Schedule = model.Schedule;
                        loadCalendar();
                        loadDataIntoUi();
                    }
                    else
                    {
                        Timber.d("Received Schedule workouts is NULL!");
                    }
                }
                else
                {
                    Timber.d("Training plan schedule is not OK");
                    Timber.d("Training plan schedule message: " + model.Message);

                    // Shows the server's own message rather than the generic plan error.
                    DialogHelpers.showFoutMelding(getActivity(), getString(R.string.error), model.Message);
                }

                // Reached on every attached path, including a null workouts list, so the progress
                // bar never stays visible after a response.
                showProgress(false);
            }
        };
    }

    @Override
    protected String validateInput() {
        // No checks are made on this step; null is returned in every case.
        return null;
    }

    /**
     * Does nothing before onCreateView has set the layout, so callbacks may call it at any time.
     */
    public void showProgress(boolean show) {
        if (mProgressLayout !=  null) {
            mProgressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // From here on, updateSchedule results are applied to the screen.
        mIsResumed = true;
    }

    @Override
    public void onStop()
    {
        // Cleared before the superclass stop so any callback arriving afterwards skips UI updates.
        mIsResumed = false;
        super.onStop();
    }
}

/*
 * Collects the runner's previous race distance and time, years of running experience, gender, age
 * and weight for the training plan wizard. Each choice is written straight into the Options of the
 * model that the base class takes from the host activity. onCreateView first seeds every widget
 * from the current Options values and then attaches listeners, so later edits update the model.
 * The race time is picked in a child dialog that calls back into onTimeChanged. validateInput only
 * requires a previous race distance before the step counts as valid.
 */
package com.sybelix.trainingplans.fragments.trainingplanwizard;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.adapters.WizardPlanSpinnerAdapter;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.converters.SecondsToDisplay;
import nl.sybelix.common.ui.TimePickerWithSecondsDialog;
import nl.sybelix.common.ui.TimeWithSecondsPicker;

public class WizardAboutYouFragment extends WizardBaseFragment implements CompoundButton.OnCheckedChangeListener, TimeWithSecondsPicker.TimeWatcher {

    private TimePickerWithSecondsDialog mTimePickerDialog;
    private TextView mTimeText;
    private EditText mAge;
    private EditText mWeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wizard_about_you_fragment, container, false);

        // Indexed by spinner position in the item listener, so this meters array must keep the
        // same order and length as the text array given to the adapter.
        final int[] selectedDistances = getResources().getIntArray(R.array.training_plan_wizard_distances_meters);


        // The distances that can be selected
        Spinner previousDistance = (Spinner) view.findViewById(R.id.training_plan_previous_distance_spinner);

        final WizardPlanSpinnerAdapter spinnerAdapterStartDay = new WizardPlanSpinnerAdapter(getActivity(),
                getResources().getStringArray(R.array.training_plan_wizard_distances_text),
                getResources().getIntArray(R.array.training_plan_wizard_distances_meters));

        previousDistance.setAdapter(spinnerAdapterStartDay);
        // With a stored distance, the loop selects the last index whose meters value equals it; if
        // no entry matches, the spinner keeps its default position. For example, a stored value
        // equal to the third meters entry selects position 2.
        if(mTrainingPlanModel.Options.PreviousRaceDistanceInM != null){
            for (int i = 0; i < selectedDistances.length; i++) {
                if (selectedDistances[i] == mTrainingPlanModel.Options.PreviousRaceDistanceInM) {
                    previousDistance.setSelection(i);
                }
            }
        } else {
            previousDistance.setSelection(0);
        }
        previousDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps back to meters through the same array used for seeding, so the
                // model always holds a value from that array.
                mTrainingPlanModel.Options.PreviousRaceDistanceInM = selectedDistances[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // NO-OP
            }
        });


        // The time container
        mTimeText = (TextView) view.findViewById(R.id.training_plan_wizard_previous_time);
        // A null or zero time counts as not chosen and shows the placeholder text instead of a
        // formatted duration.
        if(mTrainingPlanModel.Options.PreviousRaceTimeInS != null && mTrainingPlanModel.Options.PreviousRaceTimeInS > 0){
            mTimeText.setText(
                    SecondsToDisplay.secondesToDisplay(mTrainingPlanModel.Options.PreviousRaceTimeInS, false)
            );
        } else {
            mTimeText.setText(getString(R.string.training_plan_not_selected));
        }

        view.findViewById(R.id.wizard_about_you_previous_time_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the stored time, or at 0 when none is set, with this
                // fragment as its watcher. The dialog is kept in a field because onTimeChanged
                // reads the chosen duration back from it.
                mTimePickerDialog = TimePickerWithSecondsDialog.newInstance(WizardAboutYouFragment.this,
                        mTrainingPlanModel.Options.PreviousRaceTimeInS == null ? 0 : mTrainingPlanModel.Options.PreviousRaceTimeInS);
                mTimePickerDialog.show(getChildFragmentManager(), null);
            }
        });


        // The years of experience you've been running
        final int[] years = getResources().getIntArray(R.array.years_running_experience_values);
        Spinner yearsToTrain = (Spinner) view.findViewById(R.id.training_plan_how_long_running_spinner);
        final WizardPlanSpinnerAdapter spinnerAdapterWeeksToPlan = new WizardPlanSpinnerAdapter(getActivity(),
                getResources().getStringArray(R.array.years_running_experience),
                getResources().getIntArray(R.array.years_running_experience_values));

        yearsToTrain.setAdapter(spinnerAdapterWeeksToPlan);
        for (int i = 0; i < years.length; i++) {
            // A null experience value is compared as 0, so the entry whose value is 0 is selected
            // when one exists; otherwise the spinner stays at its default.
            if(years[i] == (mTrainingPlanModel.Options.YearsTrainingExperience == null ? 0 : mTrainingPlanModel.Options.YearsTrainingExperience)){
                yearsToTrain.setSelection(i);
            }
        }
        yearsToTrain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mTrainingPlanModel.Options.YearsTrainingExperience = years[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // NO-OP
            }
        });


        // The radio group for male / female
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.training_plan_radio_group_gender);
        RadioButton maleOption = (RadioButton) view.findViewById(R.id.training_plan_radio_male);
        RadioButton femaleOption = (RadioButton) view.findViewById(R.id.training_plan_radio_female);
        // Gender 1 checks male and any other positive value checks female; null or 0 leaves both
        // buttons unchecked.
        if(mTrainingPlanModel.Options.Gender != null && mTrainingPlanModel.Options.Gender > 0){
            maleOption.setChecked(mTrainingPlanModel.Options.Gender == 1 ? true : false);
            femaleOption.setChecked(mTrainingPlanModel.Options.Gender == 1 ? false : true);
        }
        // Listeners are attached after the initial setChecked calls because setChecked notifies
        // listeners at once, and doing it earlier would write Gender back during seeding.
        maleOption.setOnCheckedChangeListener(this);
        femaleOption.setOnCheckedChangeListener(this);

        mAge = (EditText) view.findViewById(R.id.training_plan_age_number_picker);
        mWeight = (EditText) view.findViewById(R.id.training_plan_weight_number_picker);
        // A null or non-positive stored age or weight leaves its field empty, so the hint shows
        // instead of a zero.
        if(mTrainingPlanModel.Options.AgeInYears != null && mTrainingPlanModel.Options.AgeInYears > 0){
            mAge.setText(Integer.toString(mTrainingPlanModel.Options.AgeInYears));
        }
        if(mTrainingPlanModel.Options.WeightInKg != null && mTrainingPlanModel.Options.WeightInKg > 0){
            mWeight.setText(Integer.toString(mTrainingPlanModel.Options.WeightInKg));
        }

        mAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so clearing the field keeps the last parsed age in the
                // model rather than resetting it.
                if(!s.toString().isEmpty()) {
                    mTrainingPlanModel.Options.AgeInYears = Integer.parseInt(mAge.getText().toString());
                }
            }
        });
        mWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // As with age, an emptied weight field leaves the previous model value in place.
                if(!s.toString().isEmpty()) {
                    mTrainingPlanModel.Options.WeightInKg = Integer.parseInt(mWeight.getText().toString());
                }
            }
        });

        AnalyticsWrapper.reportStartScreen(getContext(), getString(R.string.analytics_screen_training_plan_wizard_about));

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both radio buttons share this callback; only the button being checked is acted on, so
        // each switch writes Gender once and the unchecked side is ignored.
        if(isChecked) {
            int id = buttonView.getId();
            if (id == R.id.training_plan_radio_male) {
                mTrainingPlanModel.Options.Gender = 1;
            } else if (id == R.id.training_plan_radio_female) {
                mTrainingPlanModel.Options.Gender = 2;
            }
        }
    }

    @Override
    public void onTimeChanged(int hourOfDay, int minute, int second) {
        // The three arguments are not used; the total is read from the dialog's picker, which
        // relies on mTimePickerDialog having been set by the click handler before the dialog was
        // shown.
        mTrainingPlanModel.Options.PreviousRaceTimeInS = mTimePickerDialog.getTimePicker().getDuurInSecondes();
        // A zero duration falls back to the placeholder text, matching the rule used when the view
        // is first built.
        if(mTrainingPlanModel.Options.PreviousRaceTimeInS > 0) {
            mTimeText.setText(SecondsToDisplay.secondesToDisplay(mTrainingPlanModel.Options.PreviousRaceTimeInS, false));
        } else {
            mTimeText.setText(getString(R.string.training_plan_not_selected));
        }
    }

    @Override
    protected String validateInput() {
        // Null means valid; the base class inputIsValid turns a non-null message into a toast.
        String errorMsg = null;

        if(mTrainingPlanModel.Options.PreviousRaceDistanceInM == null) {
            errorMsg = getString(R.string.training_plan_your_goal_fields_verification);
        }

        return errorMsg;
    }

    /**
     * Kept empty even when prefill is requested, so this step never changes what the user has
     * already entered.
     */
    @Override
    protected void prefillUserData() {
        // Do nothing here in this step
    }
}

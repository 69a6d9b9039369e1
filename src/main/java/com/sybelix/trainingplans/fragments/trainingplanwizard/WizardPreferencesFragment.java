/*
 * Preferences page of the plan wizard, writing each choice straight into
 * mTrainingPlanModel.Options. The page restores its widgets from those options before the user
 * changes them. A spinner sets workouts per week from a parallel int array, and two radio buttons
 * set the workout type to 1 or 2. A radio group stores the preferred day as the checked child's
 * index. validateInput turns a zero workout count into null.
 */
package com.sybelix.trainingplans.fragments.trainingplanwizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.adapters.WizardPlanSpinnerAdapter;

import nl.sybelix.common.AnalyticsWrapper;

public class WizardPreferencesFragment extends WizardBaseFragment implements NumberPicker.OnValueChangeListener,
        RadioGroup.OnCheckedChangeListener {



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizard_plan_preferences_fragment, container, false);
        // Parallel to the string array given to the adapter, so spinner position i shows string i
        // and stores int i. Both arrays need the same length.
        final int[] workoutsPerWeek = getResources().getIntArray(R.array.training_plan_times_per_week_ints);

        Spinner howOftenTrainSpinner = (Spinner) v.findViewById(R.id.training_plan_how_often_train_spinner);
        WizardPlanSpinnerAdapter spinnerAdapter = new WizardPlanSpinnerAdapter(getActivity(),
                getResources().getStringArray(R.array.training_plan_times_per_week),
                workoutsPerWeek);
        howOftenTrainSpinner.setAdapter(spinnerAdapter);
        // Example: a stored value equal to workoutsPerWeek[2] selects position 2. A value with no
        // match leaves the selection unchanged.
        if (mTrainingPlanModel.Options.WorkoutsPerWeek != null) {
            for (int i = 0; i < workoutsPerWeek.length; i++){
                if (workoutsPerWeek[i] == mTrainingPlanModel.Options.WorkoutsPerWeek.intValue()){
                    howOftenTrainSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            howOftenTrainSpinner.setSelection(0);
        }

        howOftenTrainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the int from the parallel array, not the position itself.
                mTrainingPlanModel.Options.WorkoutsPerWeek = workoutsPerWeek[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        RadioButton radioHiit = (RadioButton) v.findViewById(R.id.training_plan_radio_hiit);
        // Each listener acts only on checking, so unchecking a button never clears the stored
        // type.
        radioHiit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mTrainingPlanModel.Options.PreferredWorkoutType = 1;
                }
            }
        });

        RadioButton radioEndurance = (RadioButton) v.findViewById(R.id.training_plan_radio_endurance);
        radioEndurance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mTrainingPlanModel.Options.PreferredWorkoutType = 2;
                }
            }
        });
        // The listeners are attached first, so restoring the checked state writes the same value
        // back. A null or unknown type leaves both buttons unchecked.
        radioHiit.setChecked(mTrainingPlanModel.Options.PreferredWorkoutType != null && mTrainingPlanModel.Options.PreferredWorkoutType.intValue() == 1);
        radioEndurance.setChecked(mTrainingPlanModel.Options.PreferredWorkoutType != null && mTrainingPlanModel.Options.PreferredWorkoutType.intValue() == 2);

        RadioGroup preferredDayRadioGroup = (RadioGroup) v.findViewById(R.id.training_plan_radio_group_preferred_day);
        preferredDayRadioGroup.setOnCheckedChangeListener(this);

        // The day is stored as a child index, so restoring maps it back to the child at that index
        // and checks its id. The index must be within the group's child count. A negative value is
        // skipped.
        if (mTrainingPlanModel.Options.PreferredTrainingDay != null && mTrainingPlanModel.Options.PreferredTrainingDay >= 0) {
            View radioButton = preferredDayRadioGroup.getChildAt(mTrainingPlanModel.Options.PreferredTrainingDay);
            // check() fires onCheckedChanged, which writes the same index back.
            preferredDayRadioGroup.check(radioButton.getId());
        }

        AnalyticsWrapper.reportStartScreen(getContext(), getString(R.string.analytics_screen_training_plan_wizard_prefs));
        return v;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Stores the picked value, and validateInput then turns a 0 into null.
        mTrainingPlanModel.Options.WorkoutsPerWeek = newVal;
        validateInput();
    }

    @Override
    public String validateInput() {
        // Example: a value of 0 becomes null, while 3 stays 3. The method returns null in every
        // case.
        if (mTrainingPlanModel.Options.WorkoutsPerWeek != null && mTrainingPlanModel.Options.WorkoutsPerWeek == 0){
            mTrainingPlanModel.Options.WorkoutsPerWeek = null;
        }

        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View radioButtonView = group.findViewById(checkedId);
        // Stores the checked view's position among the group's children, not its view id.
        mTrainingPlanModel.Options.PreferredTrainingDay = group.indexOfChild(radioButtonView);
        validateInput();
    }
}

/*
 * Edits the finished workout held in the app's RunData and in the shared ActivitySaveViewModel
 * instance. The distance field starts from the run's distance in the user's unit, and the duration
 * button shows the model's formatted time. The time picker writes seconds to RunData and then
 * refreshes the model and the button. Done turns the typed distance back into metres, stores it in
 * RunData and the model, then goes back.
 */
package com.dornevik.eventapp.fragments.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.scorerun.R;

import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.workout.save.ActivitySaveViewModel;
import nl.jalnedex.projectx.events.databinding.ActivitySaveTimeEditFragmentBinding;
import nl.sybelix.common.ui.TimePickerWithSecondsDialog;

/**
 * Corrects the distance (in km or miles, as set) and the duration of the finished workout before
 * it is saved. A chosen time is written at once; the distance when Done is pressed.
 */
public class ActivitySaveTimeEditFragment extends BaseFragment {

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity_save_edit_time_action);
    }

    @Override
    public int getActionBarConfig() {
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ActivitySaveTimeEditFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_save_time_edit_fragment, container, false);
        final ActivitySaveViewModel viewModel = ActivitySaveViewModel.getInstance();
        binding.setActivitySaveViewModel(viewModel);

        final RunData runData = EventApp.getApp().getRunData();
        final boolean metric = EventApp.getApp().getSettings().speedUnitIsMetric();

        binding.txtEditDistance.setAllowDecimalSeparator(true);
        binding.txtEditDistance.setValue(RunDataFormatter.getDistanceInKmOrMile(runData.getDistance()));
        binding.lblEenheid.setText(EventApp.getApp().getSettings().getDistanceUnit());
        binding.btnDuur.setText(viewModel.model.EditTime.get());

        // The picker opens at the current running time, cut to whole seconds.
        binding.btnDuur.setOnClickListener(v -> TimePickerWithSecondsDialog.newInstance((hours, minutes, seconds) -> {
            // Example: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723 seconds.
            runData.setRunningTime(hours * 3600 + minutes * 60 + seconds);
            viewModel.model.EditTime.set(RunDataFormatter.getRunningTimeFormatted());
            binding.btnDuur.setText(viewModel.model.EditTime.get());
        }, (int) runData.getRunningTime()).show(getFragmentManager(), "time"));

        binding.btnEditTimeDone.setOnClickListener(v -> {
            // The value is in the unit shown beside the field, so 10 miles gives 16093.44 m and 10
            // km gives 10000 m.
            float meters = binding.txtEditDistance.getValue() * (metric ? 1000f : 1609.344f);
            runData.setDistance(meters);
            // The model keeps whole metres, so 16093.44 is stored as 16093, while RunData keeps
            // the fraction.
            viewModel.model.EditDistanceInMetersProperty.set((int) meters);
            // A changed time was already written when it was picked, so leaving another way drops
            // only a typed distance.
            getActivity().onBackPressed();
        });
        return binding.getRoot();
    }
}

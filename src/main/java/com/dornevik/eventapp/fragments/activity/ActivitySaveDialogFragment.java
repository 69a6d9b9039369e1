/*
 * Dialog for editing the comments of a saved activity. It binds the same ActivitySaveViewModel
 * singleton that ActivitySaveFragment uses, so both screens share one model instance. The view
 * model closes this dialog through the dismiss callback registered while the view is created.
 */
package com.dornevik.eventapp.fragments.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.eventapp.scorerun.R;

import nl.jalnedex.core.workout.save.ActivitySaveViewModel;
import nl.jalnedex.projectx.events.databinding.ActivitySaveActivityDialogBinding;
import nl.sybelix.common.AnalyticsWrapper;

public class ActivitySaveDialogFragment extends DialogFragment {

    public ActivitySaveDialogFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActivitySaveActivityDialogBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_save_activity_dialog, container, false);

        // Analytics
        String eventName = getString(nl.sybelix.common.R.string.analytics_screen_activity_save_edit_comment);
        AnalyticsWrapper.reportStartScreen(getContext(), eventName);

        // Set the dialog title
        String title = getString(R.string.activity_save_comments);
        // getDialog() is non-null here only when the fragment is shown as a dialog, which
        // ActivitySaveFragment does with show().
        getDialog().setTitle(title);

        // Set listener for close dialog
        ActivitySaveViewModel.getInstance().setEditCommentDialogListener(this::dismiss);

        // Binding
        binding.setActivitySaveViewModel(ActivitySaveViewModel.getInstance());
        return binding.getRoot();
    }

}

/*
 * Post-workout screen. onCreate sets up the shared ActivitySaveViewModel and
 * SocialConnectViewModel singletons, and onCreateView binds both to the layout. The comment button
 * opens ActivitySaveDialogFragment, and the edit-time menu item opens
 * ActivitySaveTimeEditFragment. The save view model is created in onCreate and released in
 * onDestroy, so its lifetime follows this fragment rather than its view.
 */
package com.dornevik.eventapp.fragments.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.scorerun.R;

import nl.jalnedex.core.socialconnect.SocialConnectViewModel;
import nl.jalnedex.core.workout.save.ActivitySaveViewModel;
import nl.jalnedex.projectx.events.databinding.ActivitySaveActivityFragmentBinding;
import nl.sybelix.common.AnalyticsWrapper;

public class ActivitySaveFragment extends BaseFragment {

    private ActivitySaveViewModel mViewModel;
    private ActivitySaveDialogFragment mCommentsDialog;

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity_save_well_done);
    }

    @Override
    public int getActionBarConfig() {
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        // The fragment has no toolbar of its own, so BaseFragment.onResume only sets the title and
        // config.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // init and then create run once per fragment instance, before onCreateView binds the
        // model.
        mViewModel = ActivitySaveViewModel.getInstance();
        mViewModel.init(getActivity());
        mViewModel.create();

        SocialConnectViewModel.getInstance().init(getActivity(), EventApp.getApp().getEventId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with create in onCreate. getActivity() is still set here, because onDestroy comes
        // before onDetach.
        mViewModel.release(getActivity());
    }

    public ActivitySaveViewModel getSaveViewModel() {
        return mViewModel;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActivitySaveActivityFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_save_activity_fragment, container, false);

        // Analytics
        String eventName = getString(nl.sybelix.common.R.string.analytics_screen_activity_save);
        AnalyticsWrapper.reportStartScreen(getContext(), eventName);

        // Binding
        binding.setActivitySaveViewModel(ActivitySaveViewModel.getInstance());
        binding.setSocialConnectViewModel(SocialConnectViewModel.getInstance());

        // Social connect
        SocialConnectViewModel.getInstance().doCheckFacebook();
        SocialConnectViewModel.getInstance().doCheckTwitter();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup dialog
        View btnComment = view.findViewById(R.id.btnCommentaar);
        btnComment.setOnClickListener(v -> {

            // Analytics
            AnalyticsWrapper.sendButtonPressEvent(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_activity_save_edit_comment));

            // A new dialog is built on each tap. The model's comments are first filled from the
            // run data, with null mapped to an empty string so the bound text is empty rather than
            // null.
            mCommentsDialog = new ActivitySaveDialogFragment();
            String comments = EventApp.getApp().getRunData().userComments;
            ActivitySaveViewModel.getInstance().model.comments.set(comments == null ? "" : comments);
            // Shown through the activity's fragment manager with no tag.
            mCommentsDialog.show(getActivity().getSupportFragmentManager(), null);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Through the host's FragmentListener, set in BaseFragment.onAttach, the time editor
        // replaces what is shown in the save container.
        if (item.getItemId() == R.id.action_edit_time) {
            mFragmentListener.replaceFragment(R.id.activity_save_activity_container, new ActivitySaveTimeEditFragment());
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        // Any other item is reported as not handled.
        return false;
    }
}

/*
 * Builds the workout setup screen: a list of target types, two settings switches and a start
 * button, with the split and speed setting fragments nested inside. The switches read their state
 * from the app settings and write every change back. Tapping a list row opens a dialog for that
 * target's id. When the dialog reports a target set or dropped, setTargetList rebuilds the list.
 * When hosted by WorkoutActivity the start button is hidden, and the area under
 * android.R.id.widget_frame is also hidden when that activity comes from a training plan.
 */
package com.dornevik.eventapp.fragments.workout.setuprun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.activities.WorkoutActivity;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.ui.adapters.WorkoutSelectTargetAdapter;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.workout.WorkoutViewModel;
import nl.sybelix.common.AnalyticsWrapper;

public class WorkoutSetupWorkoutFragment extends ListFragment {
    /**
     * One row of the target list: a label, a drawable resource and the target id that is handed to
     * the target dialog.
     */
    public class targetViewProperties {
        public int mImageResourceId;
        public String mName;
        /**
         * The id is not the row position: the list skips 5, so the last row (position 5) carries
         * id 6.
         */
        private int mTargetId;

        public targetViewProperties(String name, int imageResourceId, int targetId) {
            mName = name;
            mImageResourceId = imageResourceId;
            mTargetId = targetId;

        }

        public int getImageResourceId() {
            return mImageResourceId;
        }

        public String getName() {
            return mName;
        }

        public int getTargetId() {
            return mTargetId;
        }
    }

    /**
     * Replaced by each setTargetList call, so a click handler must read rows from the adapter set
     * by the latest rebuild.
     */
    private WorkoutSelectTargetAdapter mAdapter;

    /**
     * Both switches start from the stored settings, and their change listeners are the single
     * place the settings get written. A click on a whole row container sets its switch to the
     * inverse of the stored value, which fires the listener and stores the new value.
     */
    private void setSettingsUi(View parentView){
        LinearLayout audioCoachContainer = (LinearLayout) parentView.findViewById(R.id.workout_select_target_audiocoaching_container);
        LinearLayout autoPauseContainer = (LinearLayout) parentView.findViewById(R.id.workout_select_target_autopause_container);

        SwitchCompat audioCoachSwitch = (SwitchCompat) parentView.findViewById(R.id.workout_select_target_audiocoaching_switch);
        SwitchCompat autoPauseSwitch = (SwitchCompat) parentView.findViewById(R.id.workout_select_target_autopause_switch);


        audioCoachSwitch.setChecked(EventApp.getApp().getSettings().enableAudioCoach());
        autoPauseSwitch.setChecked(EventApp.getApp().getSettings().enableAutoPause());

        audioCoachContainer.setOnClickListener(v -> {
            audioCoachSwitch.setChecked(!EventApp.getApp().getSettings().enableAudioCoach());
        });

        autoPauseContainer.setOnClickListener(v -> {
            autoPauseSwitch.setChecked(!EventApp.getApp().getSettings().enableAutoPause());
        });

        audioCoachSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            EventApp.getApp().getSettings().enableAudioCoach(b);
        });

        autoPauseSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            EventApp.getApp().getSettings().enableAutoPause(b);
            // Turning auto-pause off while PausedState holds 3 calls startTijd on the shared view
            // model. Turning it on, or any other paused state, only updates the setting.
            if(!b && WorkoutViewModel.getInstance().dataModel.PausedState.get() == 3){
                WorkoutViewModel.getInstance().startTijd();
            }
        });
    }

    /**
     * Rebuilds the rows and a new adapter on every call. It runs from onCreateView, from both
     * dialog callbacks and from prepareTraining, so the list reflects the target after each
     * change.
     */
    private void setTargetList() {
        List<targetViewProperties> targets = new ArrayList<targetViewProperties>();
        targets.add(new targetViewProperties("Distance & Time", R.drawable.doel_afstand_tijd, 0));
        targets.add(new targetViewProperties("Distance", R.drawable.doel_afstand, 1));
        targets.add(new targetViewProperties("Time", R.drawable.doel_tijd, 2));
        targets.add(new targetViewProperties("Speed", R.drawable.doel_snelheid, 3));
        targets.add(new targetViewProperties("Calories", R.drawable.doel_calorieen, 4));
        targets.add(new targetViewProperties("HeartRate", R.drawable.doel_hartslag, 6));
        mAdapter = new WorkoutSelectTargetAdapter(EventApp.getApp(), getContext(), targets);
        setListAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // getActivity is cast to BaseActivity, so a host of any other type throws
        // ClassCastException here. The null check only covers a missing activity.
        BaseActivity parentActivity = (BaseActivity) getActivity();
        if (parentActivity != null) {
            parentActivity.setActionBarConfig(0);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View parentView = inflater.inflate(R.layout.workout_setup_workout_fragment, container, false);

        AnalyticsWrapper.reportStartScreen(getContext(), "Activity - select target");

        BaseActivity parentActivity = (BaseActivity) getActivity();
        if (parentActivity != null) {
            // Both nested fragments are placed into containers of this layout and are replaced
            // again on every view creation.
            parentActivity.replaceFragment(R.id.workout_select_target_split_container, new WorkoutSetSplitFragment(), false);
            parentActivity.replaceFragment(R.id.workout_setup_workout_speed, new WorkoutSetSpeedSettingFragment(), false);

            // The start button is hidden inside WorkoutActivity because that button itself
            // launches WorkoutActivity, as wired below.
            if (parentActivity instanceof WorkoutActivity) {
                parentView.findViewById(R.id.workout_setup_workout_start_training).setVisibility(View.GONE);

                if(((WorkoutActivity) parentActivity).fromTrainingPlan) {
                    parentView.findViewById(android.R.id.widget_frame).setVisibility(View.GONE);
                }

            } else {
                parentView.findViewById(R.id.workout_setup_workout_start_training).setVisibility(View.VISIBLE);
            }
        }

        parentView.findViewById(R.id.workout_setup_workout_start_training)
                .setOnClickListener(v -> {
                   startActivity(new Intent(getContext(), WorkoutActivity.class));
                });

        setSettingsUi(parentView);
        setTargetList();

        //scroll to top of startscreen
        new Handler().postDelayed(()-> {
            View parent = getView();
            if(parent!=null)
            parent.scrollTo(0,0);
        }, 500);

        return parentView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The analytics value is the row position, not the target id.
        AnalyticsWrapper.sendButtonPressEvent(getContext(), "activity_setup_select_target", (long) position);

        final FragmentActivity parentActivity = getActivity();
        final boolean isWorkoutActivity = (parentActivity instanceof WorkoutActivity);
        if (parentActivity != null && isWorkoutActivity) {
        }

        // The row's target id, not its position, selects the dialog. For example, tapping
        // "HeartRate" at position 5 passes id 6. newInstance can return null, in which case no
        // dialog opens.
        final WorkoutSetTargetDialogFragment f = WorkoutSetTargetDialogFragment.newInstance(getActivity(), mAdapter.getItem(position).getTargetId());

        if (f != null) {
            f.setTargetListener(new WorkoutSetTargetDialogFragment.TargetDialogListener() {
                @Override
                public void onTargetDropped() {
                    setTargetList();
                }

                @Override
                public void onTargetSet() {
                    setTargetList();
                }
            });

            f.show(getFragmentManager(), "hello");
        }

    }

    /**
     * Public refresh hook that only rebuilds the target list.
     */
    public void prepareTraining(){
        setTargetList();
    }
}

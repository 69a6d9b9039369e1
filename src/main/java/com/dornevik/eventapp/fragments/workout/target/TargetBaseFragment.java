/*
 * Base for the target display fragments. It listens to activity events while the fragment exists:
 * it subscribes to ActivitySubscriptionManager in onCreate and unsubscribes in onDestroy, and
 * ignores most callbacks. onAttach takes the shared EventApp from the host activity. Subclasses
 * rely on it being set before onResume runs prepareTraining. updateDisplay runs updateTarget and
 * then updatePossibleTrainingPlanWorkout.
 */
package com.dornevik.eventapp.fragments.workout.target;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.BaseActivity;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.ActivitySubscriptionManager;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.interfaces.ActivityActivityListener;

public abstract class TargetBaseFragment extends Fragment implements ActivityActivityListener {
    /**
     * Stays null if no activity was available at attach time, and subclasses dereference it
     * without a check.
     */
    protected EventApp mApp;

    @Override
    public void clearAndRemoveAllSessionData() {
        //Not implemented
    }

    @Override
    public void createMapPin(IntervalBucket bucket) {
        //Not implemented
    }

    @Override
    public void locationChanged(Location location) {
        // Not implemented
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a BaseActivity. Any other type throws ClassCastException here.
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null) {
            mApp = (EventApp) activity.getApplication();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is tied to onCreate and onDestroy, not to the view. Callbacks can
        // arrive after onDestroyView while the view fields still refer to the old views.
        ActivitySubscriptionManager.getInstance().subscribe(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivitySubscriptionManager.getInstance().unsubscribe(this);
    }

    public void onResume() {
        super.onResume();

        // Re-applies the target layout each time the fragment returns to the foreground.
        prepareTraining();
    }

    @Override
    public void onSignalReceived(Location location) {
        // Not implemented
    }

    @Override
    public void onStatusMessageChanged(){
        // Not implemented
    }

    @Override
    public void pause() {
        // Not implemented
    }

    @Override
    public abstract void prepareTraining();

    @Override
    public void pushTestData(Activity activity, String testData) {
        // Not implemented
    }

    @Override
    public void resume() {
        // Not implemented
    }
    /**
     * Refreshes the target values first, then the training plan part, in that order.
     */
    public void updateDisplay() {
        updateTarget();
        updatePossibleTrainingPlanWorkout();
    }

    @Override
    public void updateGpsSignal(BaseApplication app) {
        // Not implemented
    }

    @Override
    public void updateLiveTab() {
        // Not implemented
    }

    public abstract void updatePossibleTrainingPlanWorkout();

    public abstract void updateTarget();
}

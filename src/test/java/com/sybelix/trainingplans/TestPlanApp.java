/*
 * Stands in for the host application that the training plan module reads its settings from through
 * TrainingPlanConfigProvider. It returns fixed values, except for four public fields that tests
 * set before they start a screen. canStartTrainingPlan answers straight away through the callback,
 * with IsOk taken from allowStart, so a test flips that field to allow or block a plan start. The
 * setters do nothing, and the getters for activity classes return null.
 */
package com.sybelix.trainingplans;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;

import java.util.Locale;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.GenericModel;

/** Application for the training plan tests: the host app's settings, set per test. */
public class TestPlanApp extends Application implements TrainingPlanConfigProvider {
    /**
     * Tests that call the plan API overwrite this with their own server's host and port before
     * initialising the API client.
     */
    public String apiEndpoint = "localhost:1";
    public boolean allowStart;
    /**
     * raceDistanceMeters and raceDateMsUtc feed the wizard when it is started with fillUserData;
     * both start at 0.
     */
    public int raceDistanceMeters;
    public long raceDateMsUtc;

    @Override public void onCreate() {
        super.onCreate();
        // The plan screens report to analytics, which the host app starts.
        AnalyticsWrapper.init(this, 1, "app");
    }

    @Override public void canStartTrainingPlan(int activityId, AppCompatActivity activity, ApiCallback<GenericModel> callback) {
        GenericModel model = new GenericModel();
        // onSuccess runs on the calling thread before this method returns, so the caller gets the
        // result with no looper or network step.
        model.IsOk = allowStart;
        callback.onSuccess(model);
    }
    @Override public String getApiEndpoint() { return apiEndpoint; }
    @Override public int getRaceDistanceMeters() { return raceDistanceMeters; }
    @Override public long getRaceDateMsUtc() { return raceDateMsUtc; }
    /**
     * A fixed locale keeps number and date formatting the same on every machine that runs the
     * tests.
     */
    @Override public Locale getLocale() { return Locale.US; }
    @Override public boolean enableSocialShares() { return false; }
    @Override public void loginForTrainingPlans(boolean enable) { }
    @Override public boolean isLoginForTrainingPlans() { return false; }
    @Override public void setContinueToTrainingPlans(boolean enable) { }
    @Override public void setContinueToBibClaim(boolean enable) { }
    @Override public boolean shouldContinueToBibClaim() { return false; }
    @Override public void startBibClaimForTrainingPlans(Context parent) { }
    @Override public void setBibClaimedForTrainingPlans(boolean claimed) { }
    @Override public boolean isBibClaimForTrainingPlansMandatory() { return false; }
    @Override public String getDeviceGuid() { return "device"; }
    @Override public boolean isBibClaimedForTrainingPlans() { return false; }
    @Override public String getAppName() { return "app"; }
    @Override public String getLCID() { return "1033"; }
    @Override public Class getLoginActivity() { return null; }
    @Override public Class getWorkoutActivity() { return null; }
    @Override public Class getInAppActivity() { return null; }
    @Override public boolean isBibClaimed() { return false; }
    @Override public String getUserName() { return "user"; }
    @Override public boolean isLoggedIn() { return true; }
    @Override public boolean isEventApp() { return false; }
    @Override public Integer getEventId() { return 1; }
    @Override public String getUserGuid() { return "guid"; }
    @Override public boolean userHasPlus() { return false; }
}

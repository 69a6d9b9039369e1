/*
 * Declares the settings and user state that an implementing application supplies to the training
 * plan code. These include login and bib-claim flags with their setters, identifiers, the locale,
 * the API endpoint, race details and the activity classes to open. Each member is an interface
 * method, so all behaviour comes from the implementor.
 */
package com.sybelix.trainingplans.interfaces;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.GenericModel;

public interface TrainingPlanConfigProvider {

    boolean enableSocialShares();

    void loginForTrainingPlans(boolean enable);

    boolean isLoginForTrainingPlans();

    void setContinueToTrainingPlans(boolean enable);

    void setContinueToBibClaim(boolean enable);

    boolean shouldContinueToBibClaim();

    void startBibClaimForTrainingPlans(Context parent);

    void setBibClaimedForTrainingPlans(boolean claimed);

    boolean isBibClaimForTrainingPlansMandatory();

    String getDeviceGuid();

    boolean isBibClaimedForTrainingPlans();

    String getAppName();

    String getLCID();

    String getApiEndpoint();

    Class getLoginActivity();

    Class getWorkoutActivity();

    Class getInAppActivity();

    boolean isBibClaimed();

    Locale getLocale();

    long getRaceDateMsUtc();

    String getUserName();

    int getRaceDistanceMeters();

    boolean isLoggedIn();

    boolean isEventApp();

    /**
     * The answer arrives through the callback rather than as a return value, so callers must act
     * on it inside the callback.
     */
    void canStartTrainingPlan(int activityId, AppCompatActivity activity, ApiCallback<GenericModel> callback);

    Integer getEventId();

    String getUserGuid();

    boolean userHasPlus();
}

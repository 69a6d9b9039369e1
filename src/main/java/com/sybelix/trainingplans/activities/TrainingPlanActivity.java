/*
 * Hosts the training-plan flow in one fragment container. A sticky summary event on the EventBus
 * picks the first screen; without one, the user's plan fetched through TrainingServiceApi decides
 * it: no named plan shows SelectPlanGoalFragment, otherwise TrainingPlanOverviewFragment. The
 * fetched SchemaDetailsModel is served to fragments through the TrainingPlanHost getters and
 * survives recreation as JSON in the saved state. The application, cast to
 * TrainingPlanConfigProvider, holds the login and bib-claim flags that onResume reads and clears.
 * mIsRunning keeps API callbacks from touching the UI while stopped.
 */
package com.sybelix.trainingplans.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.api.TrainingServiceApi;
import com.sybelix.trainingplans.fragments.TrainingPlanOverviewFragment;
import com.sybelix.trainingplans.fragments.selectplan.SelectPlanGoalFragment;
import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;
import com.sybelix.trainingplans.interfaces.TrainingPlanHost;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.DialogHelpers;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.InschrijvingModel;
import nl.sybelix.common.api.models.SchemaDetailsModel;
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanModel;
import nl.sybelix.common.fragments.SocialShareDialogFragment;
import nl.sybelix.common.interfaces.SocialShareConfigProvider;

import org.greenrobot.eventbus.EventBus;

public class TrainingPlanActivity extends BaseActivity implements TrainingPlanHost, SocialShareConfigProvider {

    /**
     * Replaced by a fresh instance in every onCreate, so no state carries over a recreation.
     */
    private TrainingPlanModel mTrainingPlanModel = new TrainingPlanModel();
    /**
     * Null until loadCorrectFragment finds a named plan or saved state restores one;
     * showShareDialog does nothing while it is null.
     */
    private SchemaDetailsModel mSchemaDetailsModel;

    private TrainingPlanConfigProvider mProvider;
    /**
     * True between onStart and onStop only; callbacks check it before showing dialogs or swapping
     * fragments.
     */
    private boolean mIsRunning;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Read before super.onCreate, which recreates saved fragments, so the model is already
        // present if they ask the host for it then.
        if (savedInstanceState != null) {
            String schemaJson = savedInstanceState.getString("key_schema_details");
            if (schemaJson != null) {
                mSchemaDetailsModel = new Gson().fromJson(schemaJson, SchemaDetailsModel.class);
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.training_plan_activity);
        // The application class must implement TrainingPlanConfigProvider, or this cast throws
        // ClassCastException.
        mProvider = (TrainingPlanConfigProvider) getApplication();
        setupActionBar();

        mTrainingPlanModel = new TrainingPlanModel();

        //Take the sticky summary event, if one was posted, and clear it from the event bus.
        StatistiekenVoorGebruikerModel.InschrijvingSamenvatting samenvatting =
                EventBus.getDefault().removeStickyEvent(StatistiekenVoorGebruikerModel.InschrijvingSamenvatting.class);

        //If a summary was posted, display Training Plan Overview Fragment and set Samenvatting.
        if (samenvatting != null){

            TrainingPlanOverviewFragment fragment = new TrainingPlanOverviewFragment();
            // Added without a back-stack entry, so back from this screen does not return to an
            // empty container.
            replaceFragment(R.id.container, fragment, false);

            fragment.setSamenvatting(this, samenvatting);

            //Otherwise, figure out which fragment to display.
        } else {

            // Only on a fresh start; after recreation the fragment manager restores the previous
            // screen, so no new fetch is made.
            if (savedInstanceState == null) {
                loadCorrectFragment();
            }
        }
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Config 1 shows the bar and maps the home button to back.
        setActionBarConfig(1);
    }

    /** Each screen makes its own toolbar the action bar; the activity's then steps aside, so that one bar shows. */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        View own = findViewById(R.id.toolbar);
        // own is null before setContentView, so this override only works once the layout is set.
        // Passing the activity's toolbar keeps it visible, as setupActionBar does.
        own.setVisibility(toolbar == own ? View.VISIBLE : View.GONE);
        super.setSupportActionBar(toolbar);
    }

    @Override
    public void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping the first entry inclusively empties the whole stack: entries A, B, C are all
        // removed by popping A's id. An empty stack is left alone.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void downloadSchemaModel(final ApiCallback<SchemaDetailsModel> callback) {
        // Unlike loadCorrectFragment, this does not store the result in mSchemaDetailsModel; the
        // caller receives it directly.
        TrainingServiceApi.getMijnSchema(callback);
    }

    @Override
    public String getAppName() {
        return mProvider.getAppName();
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity, so callers cannot use it for
        // activity-bound UI.
        return getApplicationContext();
    }

    @Override
    public Integer getEventId() {
        return mProvider.getEventId();
    }

    @Override
    public SchemaDetailsModel getSchemaDetailsModel() {
        return mSchemaDetailsModel;
    }

    @Override
    public TrainingPlanModel getTrainingPlanModel() {
        return mTrainingPlanModel;
    }

    @Override
    public String getUserName() {
        return mProvider.getUserName();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume because a fragment may have hidden the bar with config 2.
        setActionBarConfig(1);
        TrainingPlanConfigProvider provider = (TrainingPlanConfigProvider) getApplication();
        // Each branch clears the flag it acts on before acting, so a returning flow is handled
        // once: bib claimed, then login finished while logged in, otherwise the login flag is
        // simply reset.
        if (provider.isBibClaimedForTrainingPlans()) {
            provider.setBibClaimedForTrainingPlans(false);

            // Update current fragment (SelectPlanGoalFragment)
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof SelectPlanGoalFragment) {
                // Detaching and reattaching rebuilds the fragment's view, so it redraws with the
                // newly claimed bib.
                getSupportFragmentManager().beginTransaction()
                        .detach(fragment)
                        .attach(fragment)
                        .commit();
            }

            // If claiming the bib is not mandatory, ask the user for more data
            if (!provider.isBibClaimForTrainingPlansMandatory()) {
                Intent intent = new Intent(this, TrainingPlanWizardActivity.class);
                intent.putExtra("fillUserData", true);
                // The result arrives in BaseActivity.onActivityResult and is posted on the
                // EventBus.
                startActivityForResult(intent, 0);
            }
        } else if (provider.isLoginForTrainingPlans() && provider.isLoggedIn()) {
            provider.loginForTrainingPlans(false);
            // The continue flag is cleared whether or not the bib claim starts, so it never
            // carries over to a later login.
            if (provider.shouldContinueToBibClaim()) {
                provider.startBibClaimForTrainingPlans(this);
            }
            provider.setContinueToBibClaim(false);
        } else {
            // Also clears the login flag when login was requested but the user is not logged in,
            // so an abandoned login does not act on a later resume.
            provider.loginForTrainingPlans(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsRunning = false;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // On the goal-selection screen back closes the whole activity instead of removing the
        // fragment and popping the stack.
        if (fragment != null && fragment instanceof SelectPlanGoalFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        if (mSchemaDetailsModel != null) {
            // Stored as JSON under the same key onCreate reads back; with no plan loaded nothing
            // is written, and onCreate leaves the model null.
            savedInstanceState.putString("key_schema_details", new Gson().toJson(mSchemaDetailsModel));
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void redirectToWorkoutActivity(InschrijvingModel model) {
        // The workout activity class comes from the application; the model travels as JSON under
        // key_inschrijving, and finish keeps back from returning here.
        Class cls = ((TrainingPlanConfigProvider) getApplication()).getWorkoutActivity();
        Intent intent = new Intent(this, cls);
        intent.putExtra("key_inschrijving", new Gson().toJson(model));
        intent.putExtra("fromTrainingPlan", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void showShareDialog() {
        // The schema name is needed for the share title.
        if (mSchemaDetailsModel == null) {
            return;
        }

        AnalyticsWrapper.reportStartScreen(this, getString(R.string.analytics_screen_training_plan_share));
        final SocialShareDialogFragment dialog = SocialShareDialogFragment.newTrainingPlanInstance(this, mSchemaDetailsModel.Schema.Naam);
        dialog.show(getSupportFragmentManager(), "SocialShareDialog");
    }

    public void loadCorrectFragment() {
        TrainingServiceApi.getMijnSchema(new ApiCallback<SchemaDetailsModel>() {

            @Override
            public void onFailure(Throwable exception) {
                Log.d("TrainingPlanActivity", "onFailure: " + exception.getMessage());

                // On failure the container is left unchanged and the error is shown.
                if (isFinishing() || ! mIsRunning) {
                    return;
                }
                DialogHelpers.showFoutMelding(TrainingPlanActivity.this, getString(R.string.error), getString(R.string.training_plan_api_error));
            }

            @Override
            public void onSuccess(SchemaDetailsModel schemaDetailsModel) {
                Log.d("TrainingPlanActivity", "onSuccess");

                // The response can arrive after the user left, so neither the error path nor this
                // path touches the UI once the activity is finishing or stopped.
                if (isFinishing() || ! mIsRunning) {
                    return;
                }

                // A null model, schema or name all count as having no plan yet.
                if (schemaDetailsModel == null || schemaDetailsModel.Schema == null || schemaDetailsModel.Schema.Naam == null) {
                    replaceFragment(R.id.container, new SelectPlanGoalFragment(), false);
                } else {
                    setTitle(schemaDetailsModel.Schema.Naam);
                    // Stored only when a named plan exists, so sharing stays unavailable on the
                    // goal-selection path.
                    mSchemaDetailsModel = schemaDetailsModel;
                    replaceFragment(R.id.container, new TrainingPlanOverviewFragment(), false);
                }
            }
        });
    }
}

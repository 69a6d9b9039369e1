package com.sybelix.trainingplans.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.google.gson.Gson;
import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.api.TrainingServiceApi;
import com.sybelix.trainingplans.fragments.trainingplanwizard.WizardContainerFragment;
import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;
import com.sybelix.trainingplans.interfaces.TrainingPlanHost;

import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.InschrijvingModel;
import nl.sybelix.common.api.models.SchemaDetailsModel;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanModel;

/**
 * Hosts the personal training plan wizard (WizardContainerFragment and its steps), whose steps all
 * fill this activity's TrainingPlanModel. The boolean extra "fillUserData" prefills the steps from
 * the user's data. It is started for a result; saving a plan opens TrainingPlanActivity and
 * finishes this one.
 */
public class TrainingPlanWizardActivity extends BaseActivity implements TrainingPlanHost {

    private TrainingPlanModel mTrainingPlanModel = new TrainingPlanModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.training_plan_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Config 1 shows the up button, which goes back like the back key.
        setActionBarConfig(1);

        // On recreation the fragment manager restores the wizard.
        if (savedInstanceState == null) {
            replaceFragment(R.id.container, WizardContainerFragment.newInstance(getIntent().getBooleanExtra("fillUserData", false)), false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the wizard pages first and leaves the wizard from the first page.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(fragment instanceof WizardContainerFragment) || !((WizardContainerFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void downloadSchemaModel(ApiCallback<SchemaDetailsModel> callback) {
        TrainingServiceApi.getMijnSchema(callback);
    }

    /**
     * The wizard makes a new plan, so it holds no schema.
     */
    @Override
    public SchemaDetailsModel getSchemaDetailsModel() {
        return null;
    }

    @Override
    public TrainingPlanModel getTrainingPlanModel() {
        return mTrainingPlanModel;
    }

    @Override
    public void redirectToWorkoutActivity(InschrijvingModel model) {
        Intent intent = new Intent(this, ((TrainingPlanConfigProvider) getApplication()).getWorkoutActivity());
        intent.putExtra("key_inschrijving", new Gson().toJson(model));
        intent.putExtra("fromTrainingPlan", true);
        startActivity(intent);
        finish();
    }

    /**
     * Nothing to share: sharing needs the schema of a saved plan, as in TrainingPlanActivity.
     */
    @Override
    public void showShareDialog() {
    }
}

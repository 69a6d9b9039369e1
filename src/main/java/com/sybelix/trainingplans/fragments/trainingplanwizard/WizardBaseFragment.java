/*
 * Shared base for the wizard steps. onAttach takes the training plan model from the hosting
 * activity and the configuration from the Application, so every step reads and writes the model
 * object the host returns. inputIsValid runs the subclass's validateInput and shows or cancels a
 * single reused toast. The prefillUserData hook runs in onViewCreated only when the flag from
 * setPrefillUserData is true.
 */
package com.sybelix.trainingplans.fragments.trainingplanwizard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;
import com.sybelix.trainingplans.interfaces.TrainingPlanHost;

import nl.sybelix.common.api.models.trainingplans.TrainingPlanModel;

/**
 * Base fragment for all training plan wizard fragments.
 */
public abstract class WizardBaseFragment extends Fragment {

    /** Application configuration provider. */
    protected TrainingPlanConfigProvider mAppConfig;
    protected TrainingPlanModel mTrainingPlanModel;
    protected boolean mShouldPrefillUserData;
    protected Context mContext;
    protected Toast mInputErrorToast;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is read only here, so setPrefillUserData must be called before the view is
        // created to have an effect.
        if(mShouldPrefillUserData){
            prefillUserData();
        }
    }

    /** Check whether input is valid, can be overridden to implement specific validation checks. */
    public boolean inputIsValid() {
        // A detached fragment reports invalid without validating, since validateInput and the
        // toast need resources and an activity.
        if (!isAdded()) {
            return false;
        }

        String errorMsg = validateInput();

        if (errorMsg != null) {
            // One toast is reused so repeated failures replace its text instead of stacking
            // toasts, and a passing check cancels it so no stale error stays visible.
            if (mInputErrorToast == null) {
                mInputErrorToast = Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT);
            } else {
                mInputErrorToast.setText(errorMsg);
            }

            mInputErrorToast.show();
        } else {
            if (mInputErrorToast != null) {
                mInputErrorToast.cancel();
            }
        }

        // No error message means data set is valid.
        return errorMsg == null;
    }

    /** Validate the current input of the Fragment. */
    protected abstract String validateInput();

    protected void prefillUserData(){ /*Do nothing here*/ }

    protected void setPrefillUserData(boolean fillUserData){
        mShouldPrefillUserData = fillUserData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TrainingPlanHost and the Application must implement
        // TrainingPlanConfigProvider; otherwise these casts throw ClassCastException on attach.
        mTrainingPlanModel = ((TrainingPlanHost)getActivity()).getTrainingPlanModel();
        mAppConfig = (TrainingPlanConfigProvider) getActivity().getApplication();
        mContext = context;
    }
}

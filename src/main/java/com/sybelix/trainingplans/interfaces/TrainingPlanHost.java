package com.sybelix.trainingplans.interfaces;

import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.InschrijvingModel;
import nl.sybelix.common.api.models.SchemaDetailsModel;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanModel;

/**
 * Implemented by the activities that host the training plan fragments, which cast their activity to
 * it.
 */
public interface TrainingPlanHost {

    void redirectToWorkoutActivity(InschrijvingModel model);

    /**
     * The one model the wizard steps all read and write.
     */
    TrainingPlanModel getTrainingPlanModel();

    /**
     * The schema the host already holds, or null when it has none yet.
     */
    SchemaDetailsModel getSchemaDetailsModel();

    void downloadSchemaModel(ApiCallback<SchemaDetailsModel> callback);

    void clearBackStack();

    void showShareDialog();
}

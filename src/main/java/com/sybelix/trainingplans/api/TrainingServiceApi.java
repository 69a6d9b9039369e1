/*
 * Wraps each TrainingService call in a static method that starts the request asynchronously and
 * hands the Call back. All of them go through TrainingPlanApiClient.getService, so
 * TrainingPlanApiClient.init must have run first. Results and failures reach the caller only
 * through the given ApiCallback.
 */
package com.sybelix.trainingplans.api;

import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.GenericModel;
import nl.sybelix.common.api.models.InschrijvingModel;
import nl.sybelix.common.api.models.SchemaDetailsModel;
import nl.sybelix.common.api.models.SchemaModel;
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanModel;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanOptions;

import retrofit2.Call;

/**
 * Static class for accessing the API
 */
public class TrainingServiceApi
{
    public static Call save(TrainingPlanOptions trainingplanOptions, ApiCallback<TrainingPlanModel> async)
    {
        // getService is looked up on every call, so a later init takes effect for the next
        // request.
        Call<TrainingPlanModel> call = TrainingPlanApiClient.getService().save(trainingplanOptions);
        // enqueue returns at once; the request runs on OkHttp's threads, and on Android Retrofit
        // delivers the result to the callback on the main thread.
        call.enqueue(async);
        // The same Call is returned so callers can cancel it; it has already been enqueued and
        // cannot be enqueued again.
        return call;
    }
    public static Call submitTrainingPlan(TrainingPlanOptions trainingplanOptions, ApiCallback<TrainingPlanModel> async)
    {
        Call<TrainingPlanModel> call = TrainingPlanApiClient.getService().submitTrainingPlan(trainingplanOptions);
        call.enqueue(async);
        return call;
    }

    // Uitlezen van Trainingein

    /**
     * Retrieve the appropriate training plan for this type/distance
     */
    public static Call getTrainingPlan(int type, Integer distanceM, ApiCallback<SchemaModel> async)
    {
        // A null distanceM is left out of the request.
        Call<SchemaModel> call = TrainingPlanApiClient.getService().getTrainingPlan(type, distanceM);
        call.enqueue(async);
        return call;
    }

    // ========================================================
    // Plain old Schemas !
    // ========================================================

    public static Call getMijnSchema(ApiCallback<SchemaDetailsModel> async)
    {
        Call<SchemaDetailsModel> call = TrainingPlanApiClient.getService().getMijnSchema();
        call.enqueue(async);
        return call;
    }

    public static Call getInschrijvingDetails(Integer id, Integer trainingId, Integer parcoursId, Integer tijdId, ApiCallback<InschrijvingModel> async)
    {
        // Any of the four ids may be null; null ones are left out of the query.
        Call<InschrijvingModel> call = TrainingPlanApiClient.getService().getInschrijvingDetails(id, trainingId, parcoursId, tijdId);
        call.enqueue(async);
        return call;
    }

    public static Call getMijnTrainingen(ApiCallback<StatistiekenVoorGebruikerModel> async)
    {
        Call<StatistiekenVoorGebruikerModel> call = TrainingPlanApiClient.getService().getMijnTrainingen();
        call.enqueue(async);
        return call;
    }

    public static Call delete(String objectJson, int schemaUserId, ApiCallback<GenericModel> async)
    {
        // objectJson travels as the request body and schemaUserId as a query parameter.
        Call<GenericModel> call = TrainingPlanApiClient.getService().delete(objectJson, schemaUserId);
        call.enqueue(async);
        return call;
    }
}

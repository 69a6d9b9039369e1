/*
 * Declares the REST endpoints as a Retrofit interface. TrainingPlanApiClient turns it into a
 * working service, which resolves each relative path against the base URL and converts bodies and
 * replies with Gson.
 */
package com.sybelix.trainingplans.api;

import nl.sybelix.common.api.models.GenericModel;
import nl.sybelix.common.api.models.InschrijvingModel;
import nl.sybelix.common.api.models.SchemaDetailsModel;
import nl.sybelix.common.api.models.SchemaModel;
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanModel;
import nl.sybelix.common.api.models.trainingplans.TrainingPlanOptions;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Rest Service
 */
public interface TrainingService
{
    @POST("api/trainingplans/save")
    Call<TrainingPlanModel> save(@Body TrainingPlanOptions trainingplanOptions);

    @POST("api/trainingplans/generate")
    Call<TrainingPlanModel> submitTrainingPlan(@Body TrainingPlanOptions trainingplanOptions);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null distanceM sends only
     * type.
     */
    @GET("android/trainingplans")
    Call<SchemaModel> getTrainingPlan(@Query("type") int type, @Query("distance") Integer distanceM);

    // ========================================================
    // Plain old Schemas !
    // ========================================================

    @GET("android/getmijnschema")
    Call<SchemaDetailsModel> getMijnSchema();

    /**
     * Each null id is dropped from the query string in the same way.
     */
    @GET("android/getinschrijvingdetails")
    Call<InschrijvingModel> getInschrijvingDetails(@Query("id") Integer dId, @Query("trainingId") Integer dTrainingId, @Query("parcoursId") Integer dParcoursId, @Query("tijdId") Integer dTijdId);

    /**
     * The fixed v=2 query is part of the path literal and is sent on every call.
     */
    @GET("android/getmijntrainingen?v=2")
    Call<StatistiekenVoorGebruikerModel> getMijnTrainingen();

    /**
     * With the Gson converter, a String body is written as a quoted JSON string, not as raw JSON.
     */
    @POST("android/DeleteMijnSchema")
    Call<GenericModel> delete(@Body String objectJson, @Query("SchemaUserId") int schemaUserId);
}

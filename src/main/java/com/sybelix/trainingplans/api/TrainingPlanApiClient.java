/*
 * Builds the one Retrofit TrainingService the app uses and keeps it in a static instance. init
 * must be called before getService. It combines Gson with an ISO date adapter, an OkHttp client
 * with two interceptors, and a base URL made of scheme plus endpoint.
 */
package com.sybelix.trainingplans.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;

import java.util.Date;

import nl.sybelix.common.api.HttpLogging;
import nl.sybelix.common.api.ISODateSerializer;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared Api Client that creates a Retrofit client that can be used by all Apps.
 * The host is built from the api_host_scheme string resource and the endpoint of the config provider.
 */
public class TrainingPlanApiClient
{
    /**
     * Null until init runs; until then getService throws NullPointerException.
     */
    private static TrainingPlanApiClient instance;

    private TrainingService mTrainingService;

    private TrainingPlanApiClient(Context context, TrainingPlanConfigProvider configProvider)
    {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new ISODateSerializer())
                .create();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLogging.level(context));

        // OkHttp calls interceptors in the order they are added, so the logger sees each request
        // before the training plan interceptor changes it.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new TrainingPlanRequestInterceptor((TrainingPlanConfigProvider) context.getApplicationContext()))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_host_scheme) + "://" + configProvider.getApiEndpoint())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        mTrainingService = retrofit.create(TrainingService.class);
    }

    public static TrainingService getService()
    {
        return instance.mTrainingService;
    }

    /**
     * Each call builds a new client and replaces the previous one; services already fetched keep
     * their old setup.
     */
    public synchronized static void init(Context context, TrainingPlanConfigProvider configProvider)
    {
        instance = new TrainingPlanApiClient(context, configProvider);
    }
}

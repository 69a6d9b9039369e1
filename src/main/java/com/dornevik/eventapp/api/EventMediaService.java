package com.dornevik.eventapp.api;

import com.dornevik.eventapp.api.models.selfie.EventMediaModel;

import nl.sybelix.common.api.models.GenericModel;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Selfie overlays of an event and the upload of a finished selfie.
 */
public interface EventMediaService
{
    @GET("event/selfieoverlays/{eventId}")
    Call<EventMediaModel> getSelfieOverlaysForEvent(@Path("eventId") int eventId);

    /**
     * The parts carry their own form names ("captureTime" and "picture").
     */
    @Multipart
    @POST("event/selfie/{eventId}")
    Call<GenericModel> uploadSelfie(@Path("eventId") int eventId, @Part MultipartBody.Part captureTime, @Part MultipartBody.Part picture);
}

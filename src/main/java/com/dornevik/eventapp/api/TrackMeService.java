package com.dornevik.eventapp.api;

import com.dornevik.eventapp.api.models.BibConnectModel;
import com.dornevik.eventapp.api.models.CanConnectBibModel;

import nl.sybelix.common.api.models.GenericModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Bib claims ("track me"): whether bibs can be claimed for an event, claiming one and giving it
 * back.
 */
public interface TrackMeService
{
    @GET("event/canconnectbib/{eventId}")
    Call<CanConnectBibModel> canConnectBib(@Path("eventId") int eventId);

    /**
     * birthDate is yyyy-MM-dd; gps tells whether the participant shares their GPS position.
     */
    @POST("event/connectbib/{eventId}")
    Call<BibConnectModel> connectBib(@Path("eventId") int eventId, @Query("bibTag") String bibTag, @Query("birthDate") String birthDate, @Query("gps") boolean gps, @Query("email") String email);

    @POST("event/unconnectbib/{eventId}/{externalId}")
    Call<GenericModel> unconnectBib(@Path("eventId") int eventId, @Path("externalId") String externalId);
}

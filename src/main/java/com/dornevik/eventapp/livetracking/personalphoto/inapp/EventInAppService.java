package com.dornevik.eventapp.livetracking.personalphoto.inapp;

import io.reactivex.Observable;

import nl.sybelix.common.api.models.GenericModel;

import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * In-app purchases of personal photos, verified by the event API: a purchase is started to get a
 * verification payload for the store, and completed with the store's signed purchase data.
 */
public interface EventInAppService {

    @POST("inapp/startpurchase")
    Observable<StartPurchaseModel> StartInAppPurchase(@Query("productId") String productId);

    /**
     * externalAthleteId is "{eventId}_{externalId}_1".
     */
    @POST("inapp/completepurchase")
    Observable<GenericModel> CompleteInAppPurchase(@Query("verificationPayload") String verificationPayload,
                                                   @Query("productId") String productId,
                                                   @Query("responseData") String responseData,
                                                   @Query("signature") String signature,
                                                   @Query("externalAthleteId") String externalAthleteId);

    class StartPurchaseModel extends GenericModel {
        public String VerificationPayload;
    }
}

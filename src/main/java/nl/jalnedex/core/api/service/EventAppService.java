/*
 * Retrofit declaration for posting one live tracking position for an event to the live host.
 */
package nl.jalnedex.core.api.service;

import io.reactivex.Observable;

import nl.jalnedex.core.api.models.PostPositionRequest;
import nl.sybelix.common.api.models.GenericModel;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The event's live API (live host).
 */
public interface EventAppService {

    /**
     * The path has no leading slash, so Retrofit resolves it relative to the base URL's path, and
     * eventId fills the {eventId} segment.
     */
    @POST("api/v1/position/{eventId}")
    Observable<GenericModel> postLiveTrackingPositionUpdate(@Path("eventId") int eventId, @Body PostPositionRequest position);
}

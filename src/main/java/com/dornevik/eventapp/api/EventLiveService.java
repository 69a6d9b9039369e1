/*
 * Declares the eventlive HTTP endpoints for Retrofit: each method maps to one relative URL, with
 * event ids, external ids and chip codes substituted into the path and search terms, tags and id
 * sets sent as query parameters. Methods that return Call are run by EventLiveServiceApi, which
 * enqueues them with a callback; methods that return an RxJava Observable are subscribed to
 * directly and need an RxJava 2 call adapter on the Retrofit instance. Several endpoints are
 * declared twice, once per return style, so a path change must be copied to its twin.
 */
package com.dornevik.eventapp.api;

import com.dornevik.eventapp.api.models.FollowStatusResponse;
import com.dornevik.eventapp.api.models.leaderboards.GetLeaderboardListResponse;
import com.dornevik.eventapp.api.models.leaderboards.GetLeaderboardResponse;
import com.dornevik.eventapp.api.models.results.GetOverallResultsResponse;
import com.dornevik.eventapp.api.models.results.GetPersonalResultsResponse;
import com.dornevik.eventapp.api.models.results.GetSearchResultsResponse;
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsResponse;
import com.dornevik.eventapp.livetracking.models.FindParticipantsResponse;
import com.dornevik.eventapp.livetracking.models.FollowRequest;
import com.dornevik.eventapp.livetracking.models.GetPositionResponse;
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Set;

import nl.sybelix.common.api.models.GenericModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface to be used by the retrofit library to perform api calls to the eventlive api.
 * Check the retrofit library to view the annotations on how this interface is implemented.
 */
public interface EventLiveService {

    /**
     * The query text goes into q; if it is null, Retrofit leaves q out of the URL.
     * FindParticipantsObservable below hits the same path.
     */
    @GET("api/v1/participants/{eventId}")
    Call<FindParticipantsResponse> FindParticipants(@Path("eventId") int eventId, @Query("q") String query);

    @GET("api/v1/participants/{eventId}")
    Observable<FindParticipantsResponse> FindParticipantsObservable(@Path("eventId") int eventId, @Query("q") String query);

    /**
     * Retrofit repeats id once per list element, so externalIds [a, b] becomes ?id=a&id=b; an
     * empty list adds no id parameter.
     */
    @GET("api/v1/participants/{eventId}/get")
    Call<FindParticipantsResponse> FindParticipantsByExternalId(@Path("eventId") int eventId, @Query("id") List<String> externalIds);

    /**
     * Same endpoint as GetParticipantPositions; each tag becomes a repeated cc parameter and the
     * timestamp is sent as t.
     */
    @GET("api/v1/position/{eventId}")
    Observable<GetPositionResponse> GetParticipantPositionsObservable(@Path("eventId") int eventId, @Query("cc") List<String> tags, @Query("t") String timestamp);

    /**
     * FollowRequest is serialized as the request body; EventLiveServiceApi.Follow sets its
     * PreferredLcid before enqueueing.
     */
    @POST("api/v1/participants/{eventId}/follow/{externalId}")
    Call<GenericModel> Follow(@Path("eventId") int eventId, @Path("externalId") String externalId, @Body FollowRequest request);

    @POST("api/v1/participants/{eventId}/unfollow/{externalId}")
    Call<GenericModel> Unfollow(@Path("eventId") int eventId, @Path("externalId") String externalId);

    @GET("api/v1/position/{eventId}")
    Call<GetPositionResponse> GetParticipantPositions(@Path("eventId") int eventId, @Query("cc") List<String> tags, @Query("t") String timestamp);

    @GET("api/v1/participants/{eventId}/withbio")
    Observable<FindParticipantsResponse> getEliteParticipants(@Path("eventId") int eventId);

    @GET("api/v1/leaderboard/list/{eventId}")
    Call<GetLeaderboardListResponse> getLeaderboardList(@Path("eventId") int eventId);

    @GET("api/v1/leaderboard/merged/{eventId}/definition/{leaderboardId}")
    Call<GetLeaderboardResponse> getLeaderboard(@Path("eventId") int eventId, @Path("leaderboardId") long leaderboardId);

    /**
     * The event status response is decoded into GetPositionResponse, the same type the position
     * endpoints return.
     */
    @GET("api/v1/event/{eventId}/status")
    Observable<GetPositionResponse> getEventStatus(@Path("eventId") int eventId);

    @GET("api/v1/results/{eventId}/overall")
    Call<GetOverallResultsResponse> getResults(@Path("eventId") int eventId);

    @GET("api/v1/results/{eventId}/search")
    Call<GetSearchResultsResponse> getResultsByNameOrBib(@Path("eventId") int eventId, @Query("q") String query);

    /**
     * Bib tags are sent as a repeated bibs parameter; because they arrive as a Set, duplicate bibs
     * are already collapsed.
     */
    @GET("api/v1/results/{eventId}/find/bibs")
    Call<GetPersonalResultsResponse> getResultsByBibTag(@Path("eventId") int eventId,  @Query("bibs") Set<String> bibTags);

    /**
     * This and the Observable variant below share one endpoint, sending each external id as a
     * repeated id parameter.
     */
    @GET("api/v1/results/{eventId}/find/externalIds")
    Call<GetPersonalResultsResponse> getResultsByExternalId(@Path("eventId") int eventId, @Query("id") Set<String> externalIds);

    @GET("api/v1/results/{eventId}/find/externalIds")
    Observable<GetPersonalResultsResponse> getResultsByExternalIdObservable(@Path("eventId") int eventId, @Query("id") Set<String> externalIds);

    @GET("api/v1/event/{eventId}/registration/{externalId}/followstatus")
    Call<FollowStatusResponse> getFollowStatus(@Path("eventId") int eventId, @Path("externalId") String externalId);

    /**
     * The chip code is a path segment, so Retrofit URL-encodes it, and a null chipCode makes
     * Retrofit throw when the request is built.
     */
    @GET("api/v1/position/{eventId}/{chipcode}/liveranking")
    Observable<LiveRankingsResponse> getLiveRankingResponse(@Path("eventId") int eventId, @Path("chipcode") String chipCode);

    @GET("api/v1/event/{eventId}/registration/{externalId}/photos")
    Observable<ParticipantPhotoResponse> getLivePhotos(@Path("eventId") int eventId, @Path("externalId") String externalId);
}

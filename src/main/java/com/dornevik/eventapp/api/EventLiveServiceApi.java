/*
 * Wraps the Call-returning endpoints of EventLiveService in static helpers that build the call
 * through EventApiClient.getLiveService(), start it asynchronously with enqueue and hand back the
 * same Call. The caller's ApiCallback receives the response or failure. The returned Call lets the
 * caller cancel the request; because it is already enqueued, it must not be enqueued or executed
 * again. Follow is the only helper that changes its input, writing the app's LCID onto the request
 * body before the call starts.
 */
package com.dornevik.eventapp.api;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.FollowStatusResponse;
import com.dornevik.eventapp.api.models.leaderboards.GetLeaderboardResponse;
import com.dornevik.eventapp.api.models.results.GetOverallResultsResponse;
import com.dornevik.eventapp.api.models.results.GetPersonalResultsResponse;
import com.dornevik.eventapp.api.models.results.GetSearchResultsResponse;
import com.dornevik.eventapp.livetracking.models.FindParticipantsResponse;
import com.dornevik.eventapp.livetracking.models.FollowRequest;
import com.dornevik.eventapp.livetracking.models.GetPositionResponse;

import java.util.List;
import java.util.Set;

import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.GenericModel;

import retrofit2.Call;

public class EventLiveServiceApi {

    /**
     * Returns at once; the search result arrives later through callback, not through the returned
     * Call.
     */
    public static Call<FindParticipantsResponse> FindParticipants(int eventId, String query, ApiCallback<FindParticipantsResponse> callback) {
        Call<FindParticipantsResponse> call = EventApiClient.getLiveService().FindParticipants(eventId, query);
        call.enqueue(callback);
        return call;
    }

    public static Call<FindParticipantsResponse> FindParticipantsByExternalId(int eventId, List<String> externalIds, ApiCallback<FindParticipantsResponse> callback) {
        Call<FindParticipantsResponse> call = EventApiClient.getLiveService().FindParticipantsByExternalId(eventId, externalIds);
        call.enqueue(callback);
        return call;
    }

    /**
     * tags and timestamp pass straight through to the cc and t query parameters.
     */
    public static Call<GetPositionResponse> GetParticipantPositions(int eventId, List<String> tags, String timestamp, ApiCallback<GetPositionResponse> callback) {
        Call<GetPositionResponse> call = EventApiClient.getLiveService().GetParticipantPositions(eventId, tags, timestamp);
        call.enqueue(callback);
        return call;
    }

    public static Call<GenericModel> Follow(int eventId, String externalId, FollowRequest request, ApiCallback<GenericModel> callback) {
        Call<GenericModel> call = EventApiClient.getLiveService().Follow(eventId, externalId, request);
        // The LCID is written after the Call is created but before enqueue, which is when Retrofit
        // serializes the body, so the sent request carries it; moved after enqueue, it would send
        // the previous value. The caller's FollowRequest object is modified in place.
        request.PreferredLcid = EventApp.getApp().getLCID();
        call.enqueue(callback);
        return call;
    }

    /**
     * Unfollow sends no body, only the event and external ids in the path.
     */
    public static Call<GenericModel> Unfollow(int eventId, String externalId, ApiCallback<GenericModel> callback) {
        Call<GenericModel> call = EventApiClient.getLiveService().Unfollow(eventId, externalId);
        call.enqueue(callback);
        return call;
    }

    public static Call<FollowStatusResponse> getFollowStatus(int eventId, String externalId, ApiCallback<FollowStatusResponse> callback) {
        Call<FollowStatusResponse> followStatus = EventApiClient.getLiveService().getFollowStatus(eventId, externalId);
        followStatus.enqueue(callback);
        return followStatus;
    }

    public static Call<GetLeaderboardResponse> getLeaderboard(int eventId, long leaderboardId, ApiCallback<GetLeaderboardResponse> callback) {
        Call<GetLeaderboardResponse> leaderboard = EventApiClient.getLiveService().getLeaderboard(eventId, leaderboardId);
        leaderboard.enqueue(callback);
        return leaderboard;
    }

    public static Call<GetOverallResultsResponse> getResults(int eventId, ApiCallback<GetOverallResultsResponse> callback) {
        Call<GetOverallResultsResponse> results = EventApiClient.getLiveService().getResults(eventId);
        results.enqueue(callback);
        return results;
    }

    /**
     * bibTag is a set of tags sent as one repeated bibs parameter, so several bibs are looked up
     * in a single request.
     */
    public static Call<GetPersonalResultsResponse> getResultsByBibTag(int eventId, Set<String> bibTag, ApiCallback<GetPersonalResultsResponse> callback) {
        Call<GetPersonalResultsResponse> results = EventApiClient.getLiveService().getResultsByBibTag(eventId, bibTag);
        results.enqueue(callback);
        return results;
    }

    /**
     * EventLiveService also declares an Observable form of this endpoint, which has no helper
     * here.
     */
    public static Call<GetPersonalResultsResponse> getResultsByExternalId(int eventId, Set<String> ids, ApiCallback<GetPersonalResultsResponse> callback) {
        Call<GetPersonalResultsResponse> results = EventApiClient.getLiveService().getResultsByExternalId(eventId, ids);
        results.enqueue(callback);
        return results;
    }

    public static Call<GetSearchResultsResponse> getResultsByNameOrBib(int eventId, String searchQuery, ApiCallback<GetSearchResultsResponse> callback) {
        Call<GetSearchResultsResponse> results = EventApiClient.getLiveService().getResultsByNameOrBib(eventId, searchQuery);
        results.enqueue(callback);
        return results;
    }
}

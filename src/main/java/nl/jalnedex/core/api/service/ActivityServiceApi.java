/*
 * Live tracking start, pause and stop go through these static helpers. Each one takes the
 * ActivityService from RetrofitApiClient on every call and builds a new Call, so no Call object is
 * shared between two requests.
 */
package nl.jalnedex.core.api.service;

import nl.jalnedex.core.api.RetrofitApiClient;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.LiveModel;

import retrofit2.Call;

public class ActivityServiceApi {

    /**
     * Each call is enqueued and returned so the caller can cancel it; results arrive only through
     * callback.
     */
    public static Call LiveStart(int parcoursId, ApiCallback<LiveModel> callback) {
        // parcoursId is sent as the parcoursId query parameter of LiveStart.
        Call<LiveModel> call = RetrofitApiClient.getActivityService().LiveStart(parcoursId);
        call.enqueue(callback);
        return call;
    }

    public static Call LivePause(ApiCallback<LiveModel> callback) {
        Call<LiveModel> call = RetrofitApiClient.getActivityService().LivePause();
        call.enqueue(callback);
        return call;
    }

    /**
     * The Call is returned raw, so a caller can still cancel it without knowing the LiveModel
     * type.
     */
    public static Call LiveStop(ApiCallback<LiveModel> callback) {
        Call<LiveModel> call = RetrofitApiClient.getActivityService().LiveStop();
        call.enqueue(callback);
        return call;
    }
}

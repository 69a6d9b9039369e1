package nl.jalnedex.core.api.service;

import io.reactivex.Observable;

import nl.sybelix.common.api.models.ActivitySaveModel;
import nl.sybelix.common.api.models.LiveModel;
import nl.sybelix.common.api.models.TijdOpslaanModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Saving activities and live tracking of the user's own run, on the backend host.
 */
public interface ActivityService {

    @POST("/android/TijdOpslaan")
    Call<TijdOpslaanModel> TijdOpslaan(@Body ActivitySaveModel body);

    /**
     * liveTrackId is left out of the query while it is null.
     */
    @POST("/android/LiveUpdate")
    Observable<LiveModel> LiveUpdate(
            @Query("runningTime") long runningTime,
            @Query("distance") int distance,
            @Query("speed") double speed,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("altitude") double altitude,
            @Query("accuracy") int accuracy,
            @Query("liveTrackId") Integer liveTrackId,
            @Query("regId") String regId);

    @POST("/android/LiveStart")
    Call<LiveModel> LiveStart(@Query("parcoursId") int parcoursId);

    @POST("/android/LivePause")
    Call<LiveModel> LivePause();

    @POST("/android/LiveStop")
    Call<LiveModel> LiveStop();
}

/*
 * Retrofit declaration for fetching the standings of one tile.
 */
package nl.jalnedex.core.api.service;

import nl.sybelix.common.api.models.HardloopspelTegelModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Standings of the tile game.
 */
public interface HardloopSpelService {

    /**
     * The leading slash makes the path absolute on the base URL's host, and tegelId goes in the
     * query.
     */
    @GET("/android/HardloopspelTegelStand")
    Call<HardloopspelTegelModel> GetHardloopspelTegelStand(@Query("tegelId") int tegelId);
}

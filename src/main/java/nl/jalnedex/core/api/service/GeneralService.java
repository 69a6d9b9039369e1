/*
 * Declares the Retrofit call that fetches weather information for a latitude and longitude.
 */
package nl.jalnedex.core.api.service;

import nl.sybelix.common.api.models.WeatherInformationModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface GeneralService {
    /**
     * The static header is added to every request. Retrofit leaves out any query parameter whose
     * value is null.
     */
    @GET("/android/Weersinformatie")
    @Headers("Cache-Control: 10800")
    Call<WeatherInformationModel> GetWeersinformatie(
            @Query("latitude") Double latitude,
            @Query("longitude") Double longitude);
}

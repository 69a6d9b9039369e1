/*
 * Wraps the weather call. It builds the call from the shared Retrofit client, starts it
 * asynchronously, and returns the Call.
 */
package nl.jalnedex.core.api.service;

import nl.jalnedex.core.api.RetrofitApiClient;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.WeatherInformationModel;

import retrofit2.Call;

public class GeneralServiceApi {

    public static Call GetWeersinformatie(Double latitude, Double longitude,
                                          ApiCallback<WeatherInformationModel> callback) {

        Call<WeatherInformationModel> call = RetrofitApiClient
                .getGeneralService()
                .GetWeersinformatie(latitude, longitude);

        // enqueue returns at once, and the callback runs later with the response or the failure.
        // Because the Call is returned, the caller can cancel it.
        call.enqueue(callback);

        return call;
    }
}

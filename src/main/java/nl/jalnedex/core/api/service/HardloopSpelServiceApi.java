package nl.jalnedex.core.api.service;

import nl.jalnedex.core.api.RetrofitApiClient;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.HardloopspelTegelModel;

import retrofit2.Call;

public class HardloopSpelServiceApi {

    /**
     * Enqueues the request and returns the call so the caller can cancel it.
     */
    public static Call GetHardloopspelTegelStand(int tegelId, ApiCallback<HardloopspelTegelModel> callback) {
        Call<HardloopspelTegelModel> call = RetrofitApiClient.getHardloopSpelService().GetHardloopspelTegelStand(tegelId);
        call.enqueue(callback);
        return call;
    }
}

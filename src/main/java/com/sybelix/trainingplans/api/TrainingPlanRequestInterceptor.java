package com.sybelix.trainingplans.api;

import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the user, device, event and language query parameters and the JSON headers to every
 * training plan request, as the core GeneralRequestInterceptor does for the other APIs.
 */
public class TrainingPlanRequestInterceptor implements Interceptor {

    private final TrainingPlanConfigProvider mProvider;

    public TrainingPlanRequestInterceptor(TrainingPlanConfigProvider provider) {
        mProvider = provider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();

        // userguid is sent only for a logged-in user, eventId only when the app has one.
        if (mProvider.isLoggedIn()) {
            httpUrlBuilder.addQueryParameter("userguid", mProvider.getUserGuid());
        }
        httpUrlBuilder.addQueryParameter("uniqueDeviceId", mProvider.getDeviceGuid());
        if (mProvider.getEventId() != null) {
            httpUrlBuilder.addQueryParameter("eventId", "" + mProvider.getEventId());
        }
        httpUrlBuilder.addQueryParameter("key", "YOUR_API_KEY");
        httpUrlBuilder.addQueryParameter("lcid", mProvider.getLCID());

        return chain.proceed(request.newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-type", "application/json")
                .url(httpUrlBuilder.build())
                .build());
    }
}

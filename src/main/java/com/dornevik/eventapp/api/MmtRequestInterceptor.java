/*
 * Rewrites each request passed to CacheInterceptor's processRequest hook, appending user, device,
 * event, key and language query parameters and JSON Accept and Content-type headers, then logs the
 * URL without its query.
 */
package com.dornevik.eventapp.api;

import android.content.Context;
import android.util.Log;

import com.dornevik.eventapp.EventApp;

import java.io.IOException;

import nl.sybelix.common.api.CacheInterceptor;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class MmtRequestInterceptor extends CacheInterceptor {
    public MmtRequestInterceptor(Context context) {
        super(context);
    }

    @Override
    public Request processRequest(Request originalRequest) throws IOException {
        // Add the common query parameters to every request.
        HttpUrl.Builder builder = originalRequest.url().newBuilder();

        EventApp eventApp = EventApp.getApp();
        // userguid is sent only for a logged-in user; requests without a login still carry the
        // device id.
        if (eventApp != null && eventApp.isLoggedIn()) {
            builder.addQueryParameter("userguid", eventApp.getUserGuid());
        }

        // Send the unique device id.
        builder.addQueryParameter("uniqueDeviceId", eventApp.getDeviceGuid());

        int eventId = eventApp.getEventId();
        // An event id of 0 adds no eventId parameter.
        if (eventId != 0) {
            builder.addQueryParameter("eventId", "" + eventId);
        }

        // Api key
        builder.addQueryParameter("key", "YOUR_API_KEY");

        builder.addQueryParameter("lcid", eventApp.getLCID());

        HttpUrl httpUrl = builder.build();
        // query(null) drops the whole query string, so the log shows only scheme, host and path,
        // not the user guid or key.
        Log.d(MmtRequestInterceptor.class.getSimpleName(), "intercept " + httpUrl.newBuilder().query(null).build());
        return originalRequest.newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-type", "application/json")
                .url(httpUrl)
                .build();
    }
}

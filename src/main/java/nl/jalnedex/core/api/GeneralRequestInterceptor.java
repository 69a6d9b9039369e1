/*
 * Rewrites each outgoing API request so the server gets the same context every time. Query
 * parameters are added for the logged-in user, the device, the configured event, an API key and
 * the language, and JSON Accept and Content-type headers are set. A new request is built and
 * returned, because OkHttp requests are immutable.
 */
package nl.jalnedex.core.api;

import java.io.IOException;
import java.lang.ref.WeakReference;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.sybelix.common.api.CacheInterceptor;

import okhttp3.HttpUrl;
import okhttp3.Request;

import timber.log.Timber;

public class GeneralRequestInterceptor extends CacheInterceptor {

    /**
     * Weak, so the interceptor does not keep the application alive.
     */
    private WeakReference<BaseApplication> weakReference = null;

    public GeneralRequestInterceptor(BaseApplication application) {
        super(application);
        weakReference = new WeakReference<>(application);
    }

    @Override
    public Request processRequest(Request request) throws IOException {

        HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();

        BaseApplication application = weakReference.get();
        // The user parameter is sent only while logged in; a logged-out request still carries the
        // device, key and language parameters.
        if(application != null && application.isLoggedIn()) {
            httpUrlBuilder.addQueryParameter("userguid", application.getUserGuid());
        }

        httpUrlBuilder.addQueryParameter("uniqueDeviceId", application.getDeviceGuid());

        // A configured event id of 0 means no event, and the parameter is left out.
        if (application.getResources().getInteger(R.integer.config_event_id) != 0) {
            httpUrlBuilder.addQueryParameter("eventId", "" + application.getResources().getInteger(R.integer.config_event_id));
        }

        httpUrlBuilder.addQueryParameter("key", "YOUR_API_KEY");
        httpUrlBuilder.addQueryParameter("lcid", application.getLCID());

        Timber.d(httpUrlBuilder.toString());

        Request.Builder builder = request.newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-type", "application/json")
                .url(httpUrlBuilder.build());

        Request newRequest = builder.build();

        return newRequest;
    }

}

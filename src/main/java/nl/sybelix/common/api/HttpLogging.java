package nl.sybelix.common.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The level of the API clients' HTTP loggers. Bodies and headers carry credentials and user data, so they are
 * logged only in debuggable builds.
 */
public final class HttpLogging {

    private HttpLogging() {
    }

    public static HttpLoggingInterceptor.Level level(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
    }
}

/*
 * Builds the app's Retrofit services once and serves them from static getters. The constructor
 * creates a Gson instance that reads and writes dates in ISO form, plus an OkHttp client that adds
 * the common request parameters and then logs. It picks the backend host from string resources,
 * with the debug settings able to switch to the host machine or staging. A second Retrofit
 * instance, with its own client but the same Gson and logging interceptor, points at a separate
 * live host and serves only the event app service. init must run before any getter is called.
 */
package nl.jalnedex.core.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.api.service.AccountService;
import nl.jalnedex.core.api.service.ActivityService;
import nl.jalnedex.core.api.service.EventAppService;
import nl.jalnedex.core.api.service.GeneralService;
import nl.jalnedex.core.api.service.HardloopSpelService;
import nl.jalnedex.core.api.service.InAppService;
import nl.jalnedex.core.util.DebugSettings;
import nl.sybelix.common.api.HttpLogging;
import nl.sybelix.common.api.ISODateSerializer;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiClient {

    /**
     * Null until init runs; a getter called before that throws NullPointerException.
     */
    private static RetrofitApiClient instance;

    /**
     * Each call replaces the instance and all its services; services fetched earlier keep their
     * old clients.
     */
    public static synchronized void init(BaseApplication application){
        instance = new RetrofitApiClient(application);
    }

    private AccountService mAccountService;
    private GeneralService mGeneralService;
    private ActivityService mActivityService;
    private HardloopSpelService mHardloopSpelService;
    private InAppService mInAppService;
    private EventAppService mEventAppService;

    private RetrofitApiClient(BaseApplication application) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new ISODateSerializer())
                .create();

        // Level BODY, used only in debuggable builds, logs full bodies. Interceptors run in the order added, so the log shows the
        // URL after GeneralRequestInterceptor added its parameters.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLogging.level(application));
        // The request interceptor runs before logging, so the log shows the rewritten URL and
        // headers.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new GeneralRequestInterceptor(application))
                .addInterceptor(logging)
                .build();

        // Default backend host, built from the scheme and host resources.
        String eventApiHost = application
                .getString(R.string.api_host_scheme) + "://" + application.getString(R.string.api_host);

        // The host-machine option uses the address under which an Android emulator reaches its
        // host computer.
        if (DebugSettings.getServer(application) == DebugSettings.Server.hostmachine){
            eventApiHost = "http://10.0.2.2:44304";
        } else if (DebugSettings.getServer(application) == DebugSettings.Server.staging){
            eventApiHost = "https://api-staging.example/";
        }

        Retrofit retrofitBackend = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(eventApiHost)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        mAccountService = retrofitBackend.create(AccountService.class);
        mGeneralService = retrofitBackend.create(GeneralService.class);
        mActivityService = retrofitBackend.create(ActivityService.class);
        mHardloopSpelService = retrofitBackend.create(HardloopSpelService.class);
        mInAppService = retrofitBackend.create(InAppService.class);

        // The live host is chosen the same way but from its own resources and debug setting, so
        // the backend and live servers can point at different environments.
        String eventapiLiveHost = String.format("%s://%s",
                application.getString(R.string.api_host_scheme),
                application.getString(R.string.api_host_live_sporthive));

        String eventapiLiveHostFromStrings = application.getString(R.string.api_host_test_live);

        // Staging for the live host comes from a string resource, not a fixed value.
        if (DebugSettings.getLiveServer(application) == DebugSettings.Server.staging){
            eventapiLiveHost = eventapiLiveHostFromStrings;
        } else if (DebugSettings.getLiveServer(application) == DebugSettings.Server.hostmachine){
            eventapiLiveHost = "http://10.0.2.2:8080";
        }

        // A separate client, but it adds the same parameters and logs through the same interceptor
        // instance.
        OkHttpClient liveHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new GeneralRequestInterceptor(application))
                .addInterceptor(logging)
                .build();

        Retrofit retrofitLive = new Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(eventapiLiveHost)
            .client(liveHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

        mEventAppService = retrofitLive.create(EventAppService.class);
    }

    /**
     * Static getters read from the single instance, so callers need no reference to it.
     */
    public static AccountService getAccountService() {
        return instance.mAccountService;
    }

    public static ActivityService getActivityService() {
        return instance.mActivityService;
    }

    public static EventAppService getEventAppService() {
        return instance.mEventAppService;
    }

    public static GeneralService getGeneralService() {
        return instance.mGeneralService;
    }

    public static HardloopSpelService getHardloopSpelService() {
        return instance.mHardloopSpelService;
    }
}

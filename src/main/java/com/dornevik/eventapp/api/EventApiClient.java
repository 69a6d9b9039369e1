/*
 * Builds one process-wide holder of Retrofit service proxies. init creates a single OkHttp client
 * with a request interceptor, a logging interceptor and a 10 MiB disk cache. That client and a
 * Gson instance with an ISO date serializer back two Retrofit builders: one for the main API host,
 * one for the live host. The static getters read the instance that init stored, so init must run
 * first or they throw NullPointerException. Calling init again replaces the instance; proxies
 * fetched earlier stay bound to the old client.
 */
package com.dornevik.eventapp.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.livetracking.personalphoto.inapp.EventInAppService;
import com.dornevik.eventapp.scorerun.R;

import java.io.File;
import java.util.Date;

import nl.sybelix.common.api.HttpLogging;
import nl.sybelix.common.api.ISODateSerializer;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventApiClient
{
    private  EventInfoService eventInfoService;
    private EventMediaService eventMediaService;
    private TrackMeService trackMeService;
    private EventInAppService eventInAppService;

    private static EventApiClient instance;
    private EventLiveService eventLiveService;

    private EventApiClient(EventApp context)
    {
        // Date fields in request and response bodies go through ISODateSerializer.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new ISODateSerializer()).create();

        File httpCacheDirectory = new File(context.getCacheDir(), "httpcache");
        // 10 * 1024 * 1024 = 10,485,760 bytes is the size limit of the "httpcache" directory in
        // the app cache folder.
        Cache cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);

        // Application interceptors run in the order they are added. The logger therefore sees
        // requests after MmtRequestInterceptor has changed them, and in debuggable builds it logs full bodies.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new MmtRequestInterceptor(context))
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLogging.level(context)))
                .cache(cache)
                .build();


        String baseUrl = context.getString(R.string.api_host_scheme) + "://" + context.getString(com.sybelix.trainingplans.R.string.api_host);

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // These four services share the main base URL, client and converter.
        eventInfoService = retrofit.create(EventInfoService.class);
        eventMediaService = retrofit.create(EventMediaService.class);
        trackMeService = retrofit.create(TrackMeService.class);
        eventInAppService = retrofit.create(EventInAppService.class);

        // The live service uses a second base URL but the same client, so the interceptors and
        // cache apply to it too.
        String liveSportHiveApi = context.getString(R.string.api_host_scheme) + "://" + context.getString(com.sybelix.trainingplans.R.string.api_host_live_sporthive);
        context.getString(com.sybelix.trainingplans.R.string.api_host_test_live);


        Retrofit liveTrackingApi = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(liveSportHiveApi)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        eventLiveService = liveTrackingApi.create(EventLiveService.class);
    }

    public static EventInfoService getEventInfoService()
    {
        return instance.eventInfoService;
    }

    public static EventMediaService getEventMediaService()
    {
        return instance.eventMediaService;
    }

    public static EventInAppService getInAppService()
    {
        return instance.eventInAppService;
    }

    public static EventLiveService getLiveService()
    {
        return instance.eventLiveService;
    }

    public static TrackMeService getTrackMeService()
    {
        return instance.trackMeService;
    }

    /**
     * synchronized serializes concurrent init calls; the getters read instance without locking.
     */
    public static synchronized void init(EventApp context)
    {
        instance = new EventApiClient(context);
    }
}

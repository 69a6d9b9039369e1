/*
 * Fetches the event configuration from the server in two ways. forceNewCacheDownload uses its own
 * Retrofit service, built lazily, to get the raw JSON, and if the text is valid JSON it writes it
 * to the cache directory under ConfigHelper's file name, where ConfigManager reads it back.
 * getConfigFromServerToStoreInCache uses EventApiClient's service through RxJava on the io
 * scheduler and hands the parsed model, on the main thread, to the listener, which is
 * ConfigManager in this code. Failures on both paths are only logged and never reach the caller.
 */
package com.dornevik.eventapp.config;

import android.content.Context;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.api.MmtRequestInterceptor;
import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.scorerun.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import nl.sybelix.common.api.CacheManager;
import nl.sybelix.common.api.HttpLogging;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

import timber.log.Timber;

public class ConfigApi {

    private final ConfigApiListener listener;
    /**
     * Null until the first forceNewCacheDownload builds it.
     */
    private EventInfoService service;

    public ConfigApi(ConfigApiListener listener) {
        this.listener = listener;
    }

    /**
     * Built lazily on the first forceNewCacheDownload call. The logging interceptor is added last,
     * so it sees the request after MmtRequestInterceptor has changed it. In debuggable builds it
     * logs full request and response bodies.
     */
    private void createOkHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLogging.level(EventApp.getApp()));
        // The base URL is the scheme and the host taken from string resources.
        String host = EventApp.getApp().getString(R.string.api_host_scheme) + "://" + EventApp.getApp().getString(com.sybelix.trainingplans.R.string.api_host);

        // Connect and read timeouts are 60 seconds each.
        OkHttpClient callHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new MmtRequestInterceptor(EventApp.getApp()))
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        // EventInfoService returns a plain Call, so requests go through enqueue rather than the Rx
        // adapter.
        Retrofit retrofit = new Retrofit.Builder().
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                baseUrl(host).client(callHttpClient).build();
        this.service = retrofit.create(EventInfoService.class);
    }

    public void forceNewCacheDownload(final Context context) {
        if (this.service == null) {
            Timber.d("Creating httpClient for ConfigApi");
            createOkHttpClient();
        }

        // The event id comes from the config_event_id resource, the same id ConfigHelper hashes
        // into the file name, so the file written here is the one ConfigManager looks for.
        this.service.getEventConfig(EventApp.getApp().getContext().getResources().getInteger(R.integer.config_event_id)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP status, and body() is null for
                // unsuccessful ones, so error responses write nothing.
                Timber.d("Forcing new config to cache write.");
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String reponseString = responseBody.string();
                        Timber.d(String.format("cache and execute reponse string = %s", reponseString));
                        // Only valid JSON replaces the file, so a broken response leaves the
                        // previous cache in place.
                        if (CacheManager.isValidJson(reponseString)) {
                            try {
                                CacheManager.writeFile(new File(context.getCacheDir(), ConfigHelper.getCacheFileName()), reponseString);
                                Timber.d("OK, created cache file: " + ConfigHelper.getCacheFileName());
                            } catch (Exception e) {
                                Timber.e("Cannot write to cache file: " + ConfigHelper.getCacheFileName(), e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }

    public void getConfigFromServerToStoreInCache() {
        // This service's getEventConfig emits an already parsed EventConfigurationModel. The model
        // goes to the listener rather than to a file, and ConfigManager keeps it in memory.
        EventApiClient.getEventInfoService().getEventConfig(EventApp.getApp().getContext().getResources().getInteger(R.integer.config_event_id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EventConfigurationModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(EventConfigurationModel eventConfigurationModel) {
                if (eventConfigurationModel != null) {
                    Timber.d("Got new model back from server, handling..");
                    ConfigApi.this.listener.tryPostConfigModelToBus(eventConfigurationModel);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged only; there is no retry.
                Timber.e(e);
            }

            @Override
            public void onComplete() {

            }

        });
    }

    public interface EventInfoService {

        /**
         * Resolved against the host base URL. It returns the raw body so the exact JSON text can
         * be cached.
         */
        @GET("event/configuration/{eventId}")
        Call<ResponseBody> getEventConfig(@Path("eventId") int eventId);
    }

    public interface ConfigApiListener {

        void tryPostConfigModelToBus(EventConfigurationModel eventConfigurationModel);
    }

}

/*
 * Polls the live event-status endpoint for the current event once a minute, starting immediately,
 * and hands each response to one listener on the main thread while caching the latest one. A
 * lazily created singleton holds the subscription, the cached response and the listener, so start,
 * stop and setListener all act on one shared state. Calling start again disposes the earlier poll
 * before building a new one. Ticks are skipped while the SDK is below 15 or the live video flag in
 * the event configuration is off.
 */
package com.dornevik.eventapp.livevideo;

import android.os.Build;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.livetracking.models.GetPositionResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class LiveVideoApiChecker {

    /**
     * Handle for the running poll; stop disposes it but leaves the reference in place, and start
     * disposes it again before replacing it.
     */
    private Disposable subscription;

    /**
     * Latest successful response, or null until the first one arrives; it is kept after stop.
     */
    private GetPositionResponse response;

    private LiveVideoApiCheckerInterface listener;

    private LiveVideoApiChecker() {
    }

    /**
     * Get instance of the class
     *
     * @return instance of the class
     */
    public static LiveVideoApiChecker getInstance() {
        return LazyHolder.INSTANCE;
    }

    public GetPositionResponse getResponse() {
        return response;
    }

    /**
     * Sets the listener that receives the event status responses
     *
     * @param listener - live video status listener
     */
    public void setListener(LiveVideoApiCheckerInterface listener) {
        this.listener = listener;
    }

    /**
     * Begins polling the event status for live video every minute
     */
    public void start() {
        Timber.d("start");

        if (subscription != null) subscription.dispose();

        // The first tick fires at once and then every 60 seconds, and each tick that passes the
        // filter makes one request. A failed request is logged and replaced by an empty stream
        // inside flatMap, so that minute is skipped while the outer interval keeps running.
        subscription = Observable.interval(0, 60, TimeUnit.SECONDS)
                .filter(aLong -> (Build.VERSION.SDK_INT >= 15) && ConfigManager.getInstance().getEventConfigurationModel().Configuration.FeatureLiveVideoEnabled)
                .flatMap(aLong -> {
                    return EventApiClient
                            .getLiveService()
                            .getEventStatus(EventApp
                                    .getApp().getEventId())
                            .subscribeOn(Schedulers.newThread())
                            .onErrorResumeNext(throwable -> {
                                Timber.e(throwable, "Could not get event status for live video.");

                                return Observable.empty();
                            });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(positionsResponse -> {
                    Timber.d("onNext");

                    // Cached before the listener is called, so getResponse returns it even when no
                    // listener is set.
                    this.response = positionsResponse;

                    if (listener != null) {
                        listener.haveVideo(positionsResponse);
                    }
                }, Timber::e);
    }

    /**
     * Stops polling the event status
     */
    public void stop() {
        Timber.d("stop");

        if (subscription != null) subscription.dispose();
    }

    /**
     * INSTANCE is built the first time getInstance touches this holder, and class initialization
     * guarantees that happens once.
     */
    private static class LazyHolder {
        private static final LiveVideoApiChecker INSTANCE = new LiveVideoApiChecker();
    }

    public interface LiveVideoApiCheckerInterface {

        /**
         * Called with each event status response
         *
         * @param positionResponse - positions from the API
         */
        void haveVideo(GetPositionResponse positionResponse);
    }
}

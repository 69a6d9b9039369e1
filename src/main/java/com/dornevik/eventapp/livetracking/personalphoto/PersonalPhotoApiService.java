/*
 * Polls the live service for the current event's photos of one registration, once at start and
 * then every 60 seconds, keeping the latest response and handing each one to a callback on the
 * main thread. A single shared instance holds the poll, so start replaces any earlier poll and
 * stop ends it.
 */
package com.dornevik.eventapp.livetracking.personalphoto;

import android.support.annotation.Nullable;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class PersonalPhotoApiService {

    public interface photoVideoCheckerInterface {
        void photosUpdated(ParticipantPhotoResponse photos);
    }

    private Disposable subscription;

    private Registration registration;

    @Nullable
    public ParticipantPhotoResponse getParticipantPhotos() {
        return mParticipantPhotos;
    }

    /**
     * Last response received; it stays set after stop and is null until the first successful poll.
     */
    private ParticipantPhotoResponse mParticipantPhotos;

    /**
     * The holder class is loaded on the first call, so the instance is created once, lazily.
     */
    public static PersonalPhotoApiService getInstance() {
        return LazyHolder.INSTANCE;
    }

    private PersonalPhotoApiService() {
    }

    public Registration getRegistration() {
        return registration;
    }

    public void start(Registration aRegistration, photoVideoCheckerInterface photoVideoChecker) {
        // One poller at a time: an earlier one would go on handing its runner's photos to the detail.
        stop();
        registration = aRegistration;

        // Each tick's request runs on an io thread and delivers on the main thread; a failed
        // request is logged and swallowed, so one error does not end the polling.
        subscription = Observable
                .interval(0, 60, TimeUnit.SECONDS)
                .flatMap(
                        aLong -> EventApiClient.getLiveService()
                                .getLivePhotos(EventApp.getApp().getEventId(), aRegistration.ExternalId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .onErrorResumeNext(throwable -> {
                                    Timber.e(throwable, "Could not get event status for live video.");
                                    return Observable.empty();
                                }))
                .subscribe(
                        mParticipantPhotos -> {
                            Timber.d("onNext");
                            this.mParticipantPhotos = mParticipantPhotos;
                            photoVideoChecker.photosUpdated(this.mParticipantPhotos);
                        },
                        Timber::e
                );
    }

    /**
     * Disposing leaves the reference in place; calling stop again just disposes an already
     * disposed subscription.
     */
    public void stop() {
        Timber.d("stop");

        if (subscription != null) {
            subscription.dispose();
        }
    }

    private static class LazyHolder {
        static final PersonalPhotoApiService INSTANCE = new PersonalPhotoApiService();
    }
}

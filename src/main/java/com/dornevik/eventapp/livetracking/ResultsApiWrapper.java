/*
 * Fetches results for the participants the user follows and hands them to a listener. The ids
 * saved for the event are merged with those tracked in memory. The request runs on an IO thread
 * and the callbacks arrive on the main thread.
 */
package com.dornevik.eventapp.livetracking;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.api.models.results.GetPersonalResultsResponse;
import com.dornevik.eventapp.api.models.results.ParticipantResult;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;
import com.dornevik.eventapp.livetracking.settings.StringableRegistration;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class ResultsApiWrapper {

    /**
     * Pull results using the api of the current participants on livetracking
     */
    public static void getLiveTrackingParticipantsResults(final ResultsManagerListener listener) {
        // With no saved list for the event the method returns, even when participants are tracked
        // in memory.
        ArrayList<StringableRegistration> following = LiveTrackingSettings.getFollowingRegistrations(EventApp.getApp()
                .getEventId());
        if (following == null) {
            return;
        }

        //fetch list of external ids for the following participants
        Set<String> externalIds = new HashSet<>();
        for (StringableRegistration stringableRegistration : following) {
            externalIds.add(stringableRegistration.externalId);
        }
        //... and the currently followed participants
        for (final Registration registration : EventApp.getApp()
                .getLiveTrackingManager().mCurrentlyTrackingParticipants) {
            externalIds.add(registration.ExternalId);
        }

        // Reached empty only when the saved list is empty and nothing is tracked.
        if (externalIds.isEmpty()) {
            return;//no participants to fetch results for
        }

        EventApiClient.getLiveService()
                .getResultsByExternalIdObservable(EventApp.getApp()
                        .getEventId(), externalIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetPersonalResultsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GetPersonalResultsResponse response) {
                        if (listener != null) {
                            // Each emitted response is passed on; with a null listener the results
                            // are dropped.
                            listener.handleResultsData(response.Results);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        if (listener != null) {
                            // Errors are logged first and then reported; with a null listener only
                            // the log remains.
                            listener.handleError(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Receives results through handleResultsData for each response, or a single handleError call
     * on failure.
     */
    public interface ResultsManagerListener {

        void handleResultsData(final List<ParticipantResult> response);

        void handleError(Throwable e);

    }
}

/*
 * Searches the current event's participants by last name through EventLiveServiceApi, optionally
 * follows each found registration through FollowRequestUtil, and publishes the outcome on the
 * default EventBus. Failures are posted as a LiveErrorEvent with code 1. The overload that takes a
 * callback also reports results to the caller, but only in some cases.
 */
package com.dornevik.eventapp.livetracking.util;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventLiveServiceApi;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.livetracking.events.LiveErrorEvent;
import com.dornevik.eventapp.livetracking.models.FindParticipantsResponse;
import com.dornevik.eventapp.livetracking.models.FollowRequest;

import java.util.Iterator;

import nl.sybelix.common.api.ApiCallback;

import org.greenrobot.eventbus.EventBus;

public class LiveTrackingSearchUtil {
    /**
     * Always asks that the server be notified when found participants are followed.
     */
    public static void findParticipants(String lastName, boolean addToFavoritesOnFind) {
        findParticipants(lastName, addToFavoritesOnFind, true);
    }

    private static void findParticipants(final String lastName, final boolean addToFavoritesOnFind, final boolean notifyServer) {
        ApiCallback<FindParticipantsResponse> responseApiCallback = new ApiCallback<FindParticipantsResponse>() {
            @Override
            public void onFailure(Throwable t) {
                EventBus.getDefault().post(new LiveErrorEvent(1, t));
            }

            @Override
            public void onSuccess(FindParticipantsResponse response) {
                // A null response posts nothing, so subscribers see neither a result nor an error.
                if (response == null) {
                    return;
                }

                // Null entries are skipped. With addToFavoritesOnFind false nothing is followed,
                // and only the response is posted.
                if (response.Registrations != null && !response.Registrations.isEmpty()) {
                    Iterator<Registration> iterator = response.Registrations.iterator();
                    while (iterator.hasNext()) {
                        Registration participantListModel = iterator.next();
                        if (participantListModel != null && addToFavoritesOnFind) {
                            FollowRequestUtil.INSTANCE.followParticipant(
                                    EventApp.getApp().getApplicationContext(),
                                    participantListModel,
                                    new FollowRequest(true),
                                    notifyServer);
                        }
                    }
                }

                // Posted whether or not any registrations were found.
                EventBus.getDefault().post(response);

            }
        };

        EventLiveServiceApi.FindParticipants(EventApp.getApp().getEventId(), lastName, responseApiCallback);
    }

    /**
     * Unlike the private overload, this also calls the caller's callback. onSuccess is called only
     * when at least one registration came back. An empty or null registration list is posted to
     * the bus without calling back, and a null response calls neither. A failure goes to both the
     * bus and the callback.
     */
    public static void findParticipants(final String lastName, final boolean addToFavoritesOnFind, final boolean notifyServer, final ApiCallback<FindParticipantsResponse> callback) {
        // The app is captured once and used as the context for following, while the event id is
        // read again when the request is sent.
        final EventApp app = EventApp.getApp();
        ApiCallback<FindParticipantsResponse> responseApiCallback = new ApiCallback<FindParticipantsResponse>() {
            @Override
            public void onSuccess(FindParticipantsResponse response) {
                if (response == null) {
                    return;
                }

                // Returns early with the response already posted, so the caller's callback is
                // skipped in this case.
                if (response.Registrations == null || response.Registrations.isEmpty()) {
                    EventBus.getDefault().post(response);
                    return;
                }

                Iterator<Registration> iterator = response.Registrations.iterator();
                while (iterator.hasNext()) {
                    Registration participantListModel = iterator.next();
                    if (participantListModel != null && addToFavoritesOnFind) {

                        FollowRequestUtil.INSTANCE.followParticipant(
                                app.getApplicationContext(),
                                participantListModel,
                                new FollowRequest(true),
                                notifyServer);
                    }
                }

                EventBus.getDefault().post(response);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t) {
                EventBus.getDefault().post(new LiveErrorEvent(1, t));
                callback.onFailure(t);
            }
        };

        EventLiveServiceApi.FindParticipants(EventApp.getApp().getEventId(), lastName, responseApiCallback);
    }
}

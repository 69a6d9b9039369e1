/*
 * Keeps the list of followed registrations and polls the live event service for their positions
 * while the screen is resumed. onResume reloads saved participants and starts a handler loop that
 * runs every 15 seconds. Each run calls updateLivePositions when mUpdaterShouldRun is set and more
 * than five seconds have passed since the last call. The flag stays false until the response or an
 * early return sets it back, so requests do not pile up. Responses are stored in
 * mGetPositionResponse and posted on the EventBus, together with status and network messages, and
 * ReplayManager sets the same flags and supplies a playback date that turns live requests into
 * replay requests.
 */
package com.dornevik.eventapp.livetracking;

import android.os.Handler;
import android.text.TextUtils;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventLiveServiceApi;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.livetracking.events.NetworkMessageEvent;
import com.dornevik.eventapp.livetracking.events.StatusMessageEvent;
import com.dornevik.eventapp.livetracking.models.FindParticipantsResponse;
import com.dornevik.eventapp.livetracking.models.FollowRequest;
import com.dornevik.eventapp.livetracking.models.GetPositionResponse;
import com.dornevik.eventapp.livetracking.models.LiveRacePosition;
import com.dornevik.eventapp.livetracking.models.StatusMessageHolder;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;
import com.dornevik.eventapp.livetracking.settings.StringableRegistration;
import com.dornevik.eventapp.livetracking.util.FollowRequestUtil;
import com.dornevik.eventapp.livetracking.util.LiveTrackingSearchUtil;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.util.TimeConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.sybelix.common.StringFormatter;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.CacheManager;
import nl.sybelix.common.util.DateUtil;
import nl.sybelix.common.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import timber.log.Timber;

public class LiveTrackingManager {
    /**
     * Created without a Looper argument, so it runs the updater on the thread that constructs the
     * manager.
     */
    private final Handler mHandler = new Handler();
    /**
     * Gate for the poller: cleared just before a request is sent, and set again by
     * updateLivePositions' callbacks or early returns and by ReplayManager.
     */
    boolean mUpdaterShouldRun = true;
    public List<Registration> mCurrentlyTrackingParticipants = new ArrayList<>();
    public List<StatusMessageHolder> statusMessagesHolder = new ArrayList<>();
    /**
     * Last successful response, reposted on resume so subscribers can redraw without waiting for
     * the next poll; getLivePosition also appends single-participant positions to its list.
     */
    GetPositionResponse mGetPositionResponse;
    /**
     * Static, so the five-second spacing is shared by all instances; it starts at class load, so a
     * run within five seconds of that makes no request.
     */
    private static DateTime lastApiCall = DateTime.now();
    boolean isLoadingDataFromServer;

    private final Runnable mLivePositionUpdater = new Runnable() {
        @Override
        public void run() {
            if (mUpdaterShouldRun) {
                // Example: with the last call at 10:00:00, a run at 10:00:15 compares 10:00:05
                // with 10:00:15 and makes a request, while a run at 10:00:03 skips.
                if (lastApiCall.plusSeconds(5).isBefore(DateTime.now())) {
                    // Cleared first, so later runs skip until the callback or an early return in
                    // updateLivePositions sets it again.
                    mUpdaterShouldRun = false;
                    updateLivePositions(false);
                    lastApiCall = DateTime.now();
                }
                tryShowBadConnectionView();
            }

            Timber.d("Reposting api updater, wait 15 seconds");
            // Reposts itself whether or not a request was made, so the loop continues until onStop
            // removes the callbacks.
            mHandler.postDelayed(mLivePositionUpdater, 15 * 1000);
        }
    };

    /**
     * Handle participants that are followed, but not returned in earlier calls to the event service.
     *
     * @param getPositionResponse
     */
    private void handleNotFoundParticipants(GetPositionResponse getPositionResponse) {

        if (getPositionResponse == null || getPositionResponse.LiveRacePositions == null || getPositionResponse.LiveRacePositions.isEmpty()) {
            return;
        }
        for (final LiveRacePosition position : getPositionResponse.LiveRacePositions) {
            // Only positions the service flagged as not found are handled; each is matched to a
            // followed registration by chip code, and the last match in the list wins.
            if (!position.isParticipantFound) {
                Timber.d(String.format("Position with chipcode %s not found.", position.chipCode));
                Registration followedParticipant = null;
                for (Registration registration : mCurrentlyTrackingParticipants) {
                    if (registration.Chipcode.equals(position.chipCode))
                        followedParticipant = registration;
                }
                if (followedParticipant == null) {
                    Timber.d(String.format("Could not find registration for position with chipcode %s", position.chipCode));
                    // Skips only this position, so later unmatched positions in the same
                    // response are still looked up.
                    continue;
                }

                // Searches by the registration's external id and, on success, requests all
                // positions again with the interface update; failures are ignored, and each
                // unmatched position starts its own search.
                LiveTrackingSearchUtil.findParticipants("id:" + followedParticipant.ExternalId, true, false, new ApiCallback<FindParticipantsResponse>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(FindParticipantsResponse findParticipantsResponse) {
                        updateLivePositions(true);
                    }
                });

            }
        }
    }

    /* Post status message to be shown in the TrackingMapFragment. */
    private void postStatusMessageToDisplay(String message) {
        EventBus.getDefault().post(new StatusMessageEvent(message));
    }

    private void tryShowBadConnectionView() {
        if (mCurrentlyTrackingParticipants == null) return;
        if (mCurrentlyTrackingParticipants.isEmpty()) return;
        // While native app results are shown and no replay is running, the method returns without
        // posting any message.
        if (ConfigManager.getInstance().showNativeAppResults() && !ReplayManager.shouldShowReplayData())
            return;//event not finished, so don't show network problems

        // A missing network takes precedence over the stale-data message.
        if (!CacheManager.isNetworkAvailable(EventApp.getApp().getBaseContext())) {
            EventBus.getDefault().post(new NetworkMessageEvent(EventApp.getApp().getString(R.string.event_timing_live_tracking_no_network)));
            return;
        }

        // Nothing is posted until at least one successful response has arrived.
        if (mLastUpdateReceivedFromApi == null) return;

        //bad connection here...
        long diff = DateUtil.getDateDiffInMinutes(mLastUpdateReceivedFromApi, new Date());
        // Under three minutes since the last success posts an event with a null message instead of
        // text; a gap of 4 minutes fills the minutes placeholder with 4.
        if (diff < 3) {
            EventBus.getDefault().post(new NetworkMessageEvent(null));
        } else {
            String message = StringFormatter.from(EventApp.getApp().getString(R.string.event_timing_live_tracking_slow_network)).with("minutes", diff).toString();
            EventBus.getDefault().post(new NetworkMessageEvent(message));
        }
    }

    /**
     * Chip codes in tracking order, sent as the participant list in every position request.
     */
    List<String> getChipCodes() {
        List<String> codes = new ArrayList<>();
        for (Registration registration : mCurrentlyTrackingParticipants) {
            codes.add(registration.Chipcode);
        }
        return codes;
    }

    /**
     * Get live position for one participant
     *
     * @param participant
     * @param cancelableCallback
     */
    public void getLivePosition(final Registration participant, final ApiCallback<GetPositionResponse> cancelableCallback) {
        final int eventId;
        // Single-element list, so only this participant's position is requested.
        ArrayList<String> chipcodes = new ArrayList<String>() {{
            add(participant.Chipcode);
        }};

        ApiCallback<GetPositionResponse> callback = new ApiCallback<GetPositionResponse>() {
            @Override
            public void onFailure(Throwable throwable) {
                cancelableCallback.onFailure(throwable);
            }

            @Override
            public void onSuccess(GetPositionResponse getPositionResponse) {
                // Returned positions are also appended to the stored response when it exists, so
                // the shared list grows; duplicates are not checked.
                if (getPositionResponse.LiveRacePositions != null) {
                    for (final LiveRacePosition position : getPositionResponse.LiveRacePositions) {
                        if (mGetPositionResponse != null && mGetPositionResponse.LiveRacePositions != null) {
                            mGetPositionResponse.LiveRacePositions.add(position);
                        }
                    }
                }
                cancelableCallback.onSuccess(getPositionResponse);
            }
        };
        // With a playback date set, positions are requested at that moment as UTC text; otherwise
        // null asks for live positions.
        if (ReplayManager.getInstance().mCurrentPlaybackDate != null) {
            eventId = EventApp.getApp().getEventId();
            EventLiveServiceApi.GetParticipantPositions(eventId, chipcodes, TimeConverter.TimeInUtcText(ReplayManager.getInstance().mCurrentPlaybackDate), callback);
        } else {
            eventId = EventApp.getApp().getEventId();
            EventLiveServiceApi.GetParticipantPositions(eventId, chipcodes, null, callback);
        }
    }

    /**
     * Returns the first registration with the given bib tag among those with a non-empty chip
     * code, or null.
     */
    public Registration getRegistrationByBibTag(String bibtag) {
        for (Registration registration : mCurrentlyTrackingParticipants) {
            if (!TextUtils.isEmpty(registration.Chipcode)) {
                if (registration.Bibtag.equals(bibtag)) return registration;
            }
        }
        return null;
    }

    /**
     * Linear search; entries with an empty chip code are skipped, so a null or empty argument
     * returns null.
     */
    public Registration getRegistrationByChipcode(String chipcode) {
        for (Registration registration : mCurrentlyTrackingParticipants) {
            if (StringUtil.isNotNullOrEmpty(registration.Chipcode)) {
                if (registration.Chipcode.equals(chipcode)) return registration;
            }
        }
        return null;
    }

    /**
     * Same search by external id; the first match is returned, or null when none matches.
     */
    public Registration getRegistrationByExternalId(String externalId) {
        for (Registration registration : mCurrentlyTrackingParticipants) {
            if (StringUtil.isNotNullOrEmpty(registration.ExternalId)) {
                if (registration.ExternalId.equals(externalId)) return registration;
            }
        }
        return null;
    }

    /**
     * See if a certain participant is being tracked or not.
     *
     * @param externalId
     */
    public boolean isBeingTracked(String externalId) {
        boolean found = false;
        // Equals is called on the argument, so registrations with a null ExternalId do not throw.
        if (externalId == null) return false;

        for (final Registration registration : mCurrentlyTrackingParticipants) {
            if (externalId.equals(registration.ExternalId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public boolean isBeingTrackedByBibTag(String bibTag) {
        boolean found = false;
        if (bibTag == null) return false;
        for (final Registration registration : mCurrentlyTrackingParticipants) {

            if (bibTag.equals(registration.Bibtag)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Return true if now is between start and end-date of live tracking.
     */
    public boolean isLiveTrackingAvailableNow() {
        // Both bounds are exclusive, so tracking counts as unavailable at the exact from and till
        // instants.
        return new Date().after(ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableFromUtc) &&
                new Date().before(ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc);
    }

    /**
     * See if LiveTracking is expired or not.
     */
    public boolean isLiveTrackingExpired() {
        return ConfigManager.getInstance().isLiveTrackingOver();
    }

    /**
     * Load saved participants
     */
    public void loadSavedParticipants() {
        //pull saved participants from shared prefs
        final EventApp app = EventApp.getApp();
        // Null when nothing is saved for this event; an empty list ends at the isEmpty check
        // below.
        ArrayList<StringableRegistration> following = LiveTrackingSettings.getFollowingRegistrations(app.getEventId());
        if (following == null) {
            return;
        }

        //fetch list of external ids for the following participants
        List<String> externalIds = new ArrayList<>();
        for (StringableRegistration stringableRegistration : following) {
            boolean alreadyIsFollowed = false;
            //see if participant to be followed is already being followed
            for (final Registration registration : mCurrentlyTrackingParticipants) {
                // Comparing by external id keeps participants already in memory from being
                // requested again.
                if (registration.ExternalId != null && registration.ExternalId.equals(stringableRegistration.externalId)) {
                    alreadyIsFollowed = true;
                }
            }
            if (alreadyIsFollowed) {
                continue;
            }
            externalIds.add(stringableRegistration.externalId);
        }

        if (externalIds.isEmpty()) {
            return;//participants already followed by user
        }

        // One request for all missing ids; failures are ignored, so those participants stay
        // unloaded until the next call.
        EventLiveServiceApi.FindParticipantsByExternalId(EventApp.getApp().getEventId(), externalIds, new ApiCallback<FindParticipantsResponse>() {
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(FindParticipantsResponse response) {
                if (response == null || response.Registrations == null) return;
                for (Registration result : response.Registrations) {
                    if (result != null)
                        FollowRequestUtil.INSTANCE.followParticipant(app.getApplicationContext(), result, new FollowRequest(true), false);
                }

                EventBus.getDefault().post(response); //so that we can immediately update the ui
                // Refreshes positions with the interface flag so the newly followed participants
                // appear at once.
                updateLivePositions(true);
            }
        });
    }

    /**
     * Persists the current list for this event so loadSavedParticipants can restore it.
     */
    public void onPause() {
        if (mCurrentlyTrackingParticipants != null) {
            LiveTrackingSettings.saveFollowingRegistrations(EventApp.getApp().getContext(), mCurrentlyTrackingParticipants, EventApp.getApp().getEventId());
        }
    }

    public void onResume() {

        // Saved participants are requested first, then polling restarts and the last stored
        // response is reposted for immediate display.
        loadSavedParticipants();

        mUpdaterShouldRun = true;

        LiveInterpolator.getInstance().start(this);
        // Removing before posting ensures only one repost chain runs after repeated resumes.
        mHandler.removeCallbacks(mLivePositionUpdater);
        mHandler.post(mLivePositionUpdater);

        if (mGetPositionResponse != null) {
            EventBus.getDefault().post(mGetPositionResponse);
        }
    }

    public void onStop() {
        // The flag blocks requests and removing all callbacks ends the repost chain; a response
        // still in flight sets the flag back to true, but no runnable is left to act on it.
        mUpdaterShouldRun = false;
        mHandler.removeCallbacksAndMessages(null);
        LiveInterpolator.getInstance().stop();
    }

    /**
     * Replaces the list with a new empty one; the saved copy only changes on the next onPause.
     */
    public void resetFollowingRegistrations() {
        mCurrentlyTrackingParticipants = new ArrayList<>();
    }

    private Date mLastUpdateReceivedFromApi; // used to inform the user how many minutes API is behind in reporting a connection problem

    public void updateLivePositions(final boolean updateInterface) {
        EventApp app = EventApp.getApp();

        // Only the end bound is checked, so before the window opens requests are still sent as
        // live.
        boolean isLiveLiveAvailable = new Date().before(ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc);

        // Early returns set the flag again, since the poller cleared it before calling.
        if (mCurrentlyTrackingParticipants == null || mCurrentlyTrackingParticipants.isEmpty()) {//nothing to pull from api
            mUpdaterShouldRun = true;
            return;
        } else if (!isLiveLiveAvailable && ReplayManager.getInstance().playbackIsPaused && !updateInterface) {
            mUpdaterShouldRun = true;
            return;
        }

        ApiCallback<GetPositionResponse> callback = new ApiCallback<GetPositionResponse>() {

            @Override
            public void onFailure(Throwable throwable) {
                Timber.e(throwable);
                isLoadingDataFromServer = false;
                mUpdaterShouldRun = true;
            }

            @Override
            public void onSuccess(GetPositionResponse getPositionResponse) {
                isLoadingDataFromServer = false;
                mLastUpdateReceivedFromApi = new Date();
                LiveInterpolator.getInstance().mLastDataUpdate = new Date();

                mUpdaterShouldRun = true;
                mGetPositionResponse = getPositionResponse;

                // Poller calls store the response silently; only calls with updateInterface true
                // post it.
                if (updateInterface) {
                    EventBus.getDefault().post(mGetPositionResponse);
                }

                if (getPositionResponse.status != null) {
                    postStatusMessageToDisplay(getPositionResponse.status);
                }


                handleNotFoundParticipants(getPositionResponse);
            }
        };

        // A live request with a null time while the live window is open or no playback date
        // exists; otherwise positions at the playback date.
        if (isLiveLiveAvailable || ReplayManager.getInstance().mCurrentPlaybackDate == null) {
            EventLiveServiceApi.GetParticipantPositions(app.getEventId(), getChipCodes(), null, callback);
        } else {
            isLoadingDataFromServer = true;
            EventLiveServiceApi.GetParticipantPositions(app.getEventId(), getChipCodes(), TimeConverter.TimeInUtcText(ReplayManager.getInstance().mCurrentPlaybackDate), callback);
        }

    }

}

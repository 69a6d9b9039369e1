/*
 * Prepares replay of followed participants' positions after the live window, working through the
 * shared LiveTrackingManager. prepareReplay fetches current positions for all chip codes on an IO
 * thread and scans their passed splits on the main thread for the earliest passing time and the
 * longest time from start. signalReadyToLiveTrackingManager then sets the playback date one minute
 * after that passing and triggers a position update. After the live window, updateLivePositions
 * sends mCurrentPlaybackDate as the request time, so this date controls what the replay shows, and
 * a single instance is shared through getInstance.
 */
package com.dornevik.eventapp.livetracking;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.livetracking.events.ReplayInterfaceUpdateEvent;
import com.dornevik.eventapp.livetracking.models.GetPositionResponse;
import com.dornevik.eventapp.livetracking.models.LiveRacePosition;
import com.dornevik.eventapp.livetracking.models.SplitSummary;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import timber.log.Timber;

public class ReplayManager {

    private LiveTrackingManager liveManager;
    private static ReplayManager instance;
    private replayListener listener;

    /**
     * Lazy singleton with double-checked locking; the first call creates the instance.
     */
    public static ReplayManager getInstance() {
        if (instance == null) {
            synchronized (ReplayManager.class) {
                if (instance == null) {
                    instance = new ReplayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private so LiveTrackingManager can read it; while null, position requests stay live.
     */
    Date mCurrentPlaybackDate;
    /**
     * Seconds into the playback, reset to 0 on setup; prepareReplay keeps the current setup while
     * this lies between 0 and mLastFinishTimeInSeconds.
     */
    int mPlaybackTimeInSeconds = 0;
    /**
     * Largest TimeFromStartInS among passed splits; it only grows, since nothing here resets it.
     */
    double mLastFinishTimeInSeconds = 0.0;

    //user determined parameters
    public int mPlaybackIntervalInSeconds = 60;

    //State management
    public boolean playbackIsPaused = true;

    public interface replayListener {
        void onStopped();

        void onStarted();
    }

    private Observable<LiveRacePosition> getListOfPositions(GetPositionResponse getPositionResponse) {
        Timber.d("getListOfPositions");
        // An empty observable for a missing or empty list, so the subscriber goes straight to
        // onComplete.
        if (getPositionResponse == null || getPositionResponse.LiveRacePositions == null || getPositionResponse.LiveRacePositions.isEmpty()) {//nothing to pull from api,
            return Observable.empty();
        } else {
            return Observable.fromIterable(getPositionResponse.LiveRacePositions);
        }
    }

    private DateTime calendarWithIrrelevantFutureDate; //far-future marker; if the playback date still equals it after processing, no split time was found

    /**
     * Process the latest split
     **/
    private void preparePlaybackDates(LiveRacePosition position) {
        Timber.d("preparePlaybackDates for " + position.chipCode);
        // Example: passed splits at 09:02 and 09:10 leave 09:02 as the playback date, and
        // TimeFromStartInS values of 600 and 3600 raise the finish time to 3600.
        if (position.hasSplits()) {
            for (SplitSummary split : position.splits) {
                if (split.Passed && split.TimeOfPassingInUtc != null && split.TimeOfPassingInUtc.before(mCurrentPlaybackDate)) {
                    mCurrentPlaybackDate = split.TimeOfPassingInUtc;
                }
                // Only passed splits count here; a passing time is not required.
                if (split.Passed && split.TimeFromStartInS > mLastFinishTimeInSeconds) {
                    mLastFinishTimeInSeconds = split.TimeFromStartInS;
                }
            }
        }
    }

    /**
     * See if we need to show replay data: live tracking has expired and the playback is not paused.
     */
    public static boolean shouldShowReplayData() {
        return EventApp.getApp().getLiveTrackingManager().isLiveTrackingExpired() && !getInstance().playbackIsPaused;
    }

    private void signalReadyToLiveTrackingManager(boolean playOnlyOnce) {

        // No passed split earlier than the far-future marker was found, so the configured event
        // date is used instead.
        if (mCurrentPlaybackDate.equals(calendarWithIrrelevantFutureDate.toDate())) {
            Timber.e("We looped through participants for playback but we did not find a good startActivity time! Using EventDateUtc instead.");
            mCurrentPlaybackDate = ConfigManager.getInstance().getEventConfigurationModel().Configuration.EventDateUtc;
        }

        // Moves one minute later so the earliest passing falls before the requested moment; 09:02
        // becomes 09:03.
        mCurrentPlaybackDate = new DateTime(mCurrentPlaybackDate).plusMinutes(1).toDate();

        liveManager.isLoadingDataFromServer = false;

        mPlaybackTimeInSeconds = 0;

        EventBus.getDefault().post(new ReplayInterfaceUpdateEvent(mPlaybackIntervalInSeconds, mLastFinishTimeInSeconds));
        // Single-shot: the updater flag is cleared before the one update, and a second event with
        // (0, 0) follows the first.
        if (playOnlyOnce) {
            liveManager.mUpdaterShouldRun = false;
            liveManager.updateLivePositions(true);

            EventBus.getDefault().post(new ReplayInterfaceUpdateEvent(0, 0));
        } else {
            // Continuous: after the update the poller is re-enabled so it keeps requesting at the
            // playback date, and the listener is told playback started.
            liveManager.updateLivePositions(true);
            liveManager.mUpdaterShouldRun = true;
            if (listener != null) listener.onStarted();
        }
    }

    /**
     * Prepare the replay
     *
     * @param listener
     * @param playOnlyOnce - play replay one time without automatic replay data updates.
     */
    public void prepareReplay(final replayListener listener, final boolean playOnlyOnce) {
        this.listener = listener;
        Timber.d("prepareReplay");

        liveManager = EventApp.getApp().getLiveTrackingManager();

        // No participants only re-enables the poller; a non-single-shot playback already in
        // progress resumes as is; otherwise a fresh setup starts.
        if (liveManager.mCurrentlyTrackingParticipants == null || liveManager.mCurrentlyTrackingParticipants.isEmpty())
            liveManager.mUpdaterShouldRun = true;
        else if (!playOnlyOnce && mPlaybackTimeInSeconds != 0 && mPlaybackTimeInSeconds < mLastFinishTimeInSeconds) {
            liveManager.mUpdaterShouldRun = true;
        } else {//setup replay for all saved positions
            liveManager.isLoadingDataFromServer = true;
            // Sentinel two hundred years ahead so any real passing time is earlier;
            // signalReadyToLiveTrackingManager compares against it.
            calendarWithIrrelevantFutureDate = DateTime.now().plusYears(200);
            mCurrentPlaybackDate = calendarWithIrrelevantFutureDate.toDate();//far in the future in case we don't find a good replay time
            // Requests live positions with a null time for all chip codes; doOnError only logs,
            // and the error still reaches onError.
            EventApiClient.getLiveService()
                    .GetParticipantPositionsObservable(EventApp.getApp().getEventId(), liveManager.getChipCodes(), null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> Timber.e(new Throwable("Could not prepare replay.")))
                    .flatMap(this::getListOfPositions)
                    .subscribe(new Observer<LiveRacePosition>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LiveRacePosition value) {
                            preparePlaybackDates(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            // Without positions the replay starts as when none were found: at the event date.
                            signalReadyToLiveTrackingManager(playOnlyOnce);
                        }

                        @Override
                        public void onComplete() {
                            signalReadyToLiveTrackingManager(playOnlyOnce);
                        }
                    });
        }

    }

    /**
     * Marks playback paused, which makes shouldShowReplayData false, and notifies the listener if
     * one is set.
     */
    void stopPlayback() {
        playbackIsPaused = true;
        if (listener != null) listener.onStopped();
    }
}

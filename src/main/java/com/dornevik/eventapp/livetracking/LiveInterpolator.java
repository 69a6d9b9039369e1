package com.dornevik.eventapp.livetracking;

import android.os.Handler;
import android.os.Looper;

import com.dornevik.eventapp.livetracking.events.ReplayInterfaceUpdateEvent;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.livetracking.models.GetPositionResponse;
import com.dornevik.eventapp.livetracking.models.LiveRacePosition;
import com.dornevik.eventapp.livetracking.models.ParticipantSummary;
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import nl.jalnedex.core.gis.Coordinate;
import nl.jalnedex.core.gis.CoordinateUtil;
import nl.jalnedex.core.gis.PolylineUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Lazily created single instance. Between two position updates of the live API it moves every
 * started participant on, once a second: the clock (interpolatedTimeFromStartInS) and, at the
 * participant's speed, the distance and the point on the course. It then posts the cached
 * response, so the screens follow. In a replay it also plays the replay forward.
 */
public class LiveInterpolator {

    private static final long TICK_MILLIS = 1000;

    private static LiveInterpolator instance;

    /**
     * When the last positions arrived. LiveTrackingManager sets it with every response.
     */
    public Date mLastDataUpdate;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LiveTrackingManager mLiveManager;

    /**
     * Race seconds replayed since the positions of mReplayCountedFrom arrived.
     */
    private Date mReplayCountedFrom;
    private double mReplaySecondsSinceUpdate;

    /**
     * The distance each position had when it arrived, so every tick moves on from there and not
     * from the previous tick. Keyed by the summary object, which the next response replaces.
     */
    private final Map<ParticipantSummary, Integer> mReceivedDistances = new WeakHashMap<>();

    /**
     * Decoded course per race.
     */
    private final Map<EventRacesModel.EventRaceSummary, List<Coordinate>> mCourses = new WeakHashMap<>();

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            tick();
            mHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    public static LiveInterpolator getInstance() {
        if (instance == null) {
            synchronized (LiveInterpolator.class) {
                if (instance == null) {
                    instance = new LiveInterpolator();
                }
            }
        }
        return instance;
    }

    /**
     * Starts ticking for the manager's positions. Starting again keeps a single tick loop.
     */
    public void start(LiveTrackingManager liveManager) {
        mLiveManager = liveManager;
        mHandler.removeCallbacks(mTicker);
        mHandler.postDelayed(mTicker, TICK_MILLIS);
    }

    public void stop() {
        mHandler.removeCallbacks(mTicker);
    }

    /**
     * Live, the time since the last response counts. After the live window, only a playing replay
     * moves, by the playback speed per tick; a paused or loading replay leaves everything where it
     * is.
     */
    private void tick() {
        double secondsSinceUpdate;
        if (!mLiveManager.isLiveTrackingExpired()) {
            if (mLastDataUpdate == null) {
                return;
            }
            secondsSinceUpdate = (System.currentTimeMillis() - mLastDataUpdate.getTime()) / 1000.0;
        } else {
            ReplayManager replay = ReplayManager.getInstance();
            if (!ReplayManager.shouldShowReplayData() || mLiveManager.isLoadingDataFromServer || replay.mCurrentPlaybackDate == null) {
                return;
            }
            advanceReplay(replay);

            if (mReplayCountedFrom != mLastDataUpdate) {
                mReplayCountedFrom = mLastDataUpdate;
                mReplaySecondsSinceUpdate = 0;
            }
            mReplaySecondsSinceUpdate += replay.mPlaybackIntervalInSeconds;
            secondsSinceUpdate = mReplaySecondsSinceUpdate;
        }

        GetPositionResponse response = mLiveManager.mGetPositionResponse;
        if (response == null || response.LiveRacePositions == null) {
            return;
        }

        boolean moved = false;
        for (LiveRacePosition position : response.LiveRacePositions) {
            moved |= interpolate(position, EventRacesModelHelper.INSTANCE.getRaceSummary(position.raceId), secondsSinceUpdate);
        }
        // Nothing to redraw while nobody is racing.
        if (moved) {
            EventBus.getDefault().post(response);
        }
    }

    /**
     * Plays the replay one tick forward: the playback moment moves by the playback speed (negative
     * speeds rewind). Reaching the last finish, or rewinding to the start, stops the playback.
     */
    void advanceReplay(ReplayManager replay) {
        int step = replay.mPlaybackIntervalInSeconds;
        replay.mPlaybackTimeInSeconds += step;
        replay.mCurrentPlaybackDate = new Date(replay.mCurrentPlaybackDate.getTime() + step * 1000L);

        if (replay.mPlaybackTimeInSeconds >= replay.mLastFinishTimeInSeconds || replay.mPlaybackTimeInSeconds <= 0) {
            replay.stopPlayback();
        }

        EventBus.getDefault().post(new ReplayInterfaceUpdateEvent(replay.mPlaybackTimeInSeconds, 0));
    }

    /**
     * Moves one started participant to where they are expected secondsSinceUpdate after their
     * position arrived, at their current speed: e.g. 12 km/h for 30 s adds 100 m and 30 s. The
     * distance stays between the start and the race's finish, and the point on the map follows the
     * course when the race's course is known. Returns false, changing nothing, for a participant
     * who is not racing.
     */
    boolean interpolate(LiveRacePosition position, EventRacesModel.EventRaceSummary race, double secondsSinceUpdate) {
        ParticipantSummary summary = position.position;
        if (summary == null || summary.getState() != ParticipantSummary.State.STARTED) {
            return false;
        }

        summary.interpolatedTimeFromStartInS = Math.max(0, summary.timeFromStartInS + (int) secondsSinceUpdate);

        Integer receivedDistance = mReceivedDistances.get(summary);
        if (receivedDistance == null) {
            receivedDistance = summary.distanceFromStartInM;
            mReceivedDistances.put(summary, receivedDistance);
        }

        int distance = Math.max(0, receivedDistance + (int) Math.round(summary.speedInKmH / 3.6 * secondsSinceUpdate));
        if (race != null) {
            distance = Math.min(distance, race.DistanceInM);
        }
        summary.distanceFromStartInM = distance;

        List<Coordinate> course = race == null ? null : getCourse(race);
        if (course != null && distance != receivedDistance) {
            Coordinate coordinate = CoordinateUtil.coordinateAtDistance(course, distance);
            summary.latitude = coordinate.Latitude;
            summary.longitude = coordinate.Longitude;
        }
        return true;
    }

    /**
     * Null while the course is secret or has no path.
     */
    private List<Coordinate> getCourse(EventRacesModel.EventRaceSummary race) {
        List<Coordinate> course = mCourses.get(race);
        if (course == null) {
            String path = race.tryGetPathEncoded();
            if (path == null || path.isEmpty()) {
                return null;
            }
            course = CoordinateUtil.convertLatLngToCoordinate(PolylineUtil.decodePoly(path));
            mCourses.put(race, course);
        }
        return course;
    }
}

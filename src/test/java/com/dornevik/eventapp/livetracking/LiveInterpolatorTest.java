/*
 * Checks how live-tracking positions are moved between API updates and how replay time runs. A
 * received position is pushed along the course at its reported speed for the elapsed seconds, is
 * capped at the race distance, and is moved only while the participant has started. Replay time
 * grows by the playback interval on each tick and pauses once it passes the last finish. The
 * position and race helpers fix every input at the course's southern end, so each expected
 * latitude follows from the metres moved.
 */
package com.dornevik.eventapp.livetracking;

import android.app.Application;

import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.livetracking.models.LiveRacePosition;
import com.dornevik.eventapp.livetracking.models.ParticipantSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveInterpolatorTest {

    /**
     * A straight course due north from (52.0, 5.0) to (52.01, 5.0), about 1112 m long.
     */
    private static final String COURSE_NORTH = "_gk|H_qo]o}@?";
    /**
     * Metres per degree of latitude on a sphere of mean Earth radius: 6371 km × π / 180 ≈ 111195.
     * The asserts use it to turn metres along the northward course into a latitude offset.
     */
    private static final double METRES_PER_DEGREE_LATITUDE = 111195;

    /**
     * Places the received position at the course start (52.0, 5.0) and sets no interpolated time,
     * so the not-racing test can check that the field was left untouched.
     */
    private static LiveRacePosition position(ParticipantSummary.State state, int timeFromStartInS, int distanceFromStartInM, double speedInKmH) {
        ParticipantSummary summary = new ParticipantSummary(state);
        summary.timeFromStartInS = timeFromStartInS;
        summary.distanceFromStartInM = distanceFromStartInM;
        summary.speedInKmH = speedInKmH;
        summary.latitude = 52.0;
        summary.longitude = 5.0;
        LiveRacePosition position = new LiveRacePosition();
        position.position = summary;
        return position;
    }

    private static EventRacesModel.EventRaceSummary race(int distanceInM) {
        // EventRaceSummary is an inner, non-static class, so an EventRacesModel instance is needed
        // to create one.
        EventRacesModel.EventRaceSummary race = new EventRacesModel().new EventRaceSummary();
        race.DistanceInM = distanceInM;
        race.PathEncoded = COURSE_NORTH;
        return race;
    }

    @Test
    public void startedParticipantMovesAlongTheCourseFromTheReceivedPositionUpToTheFinish() {
        LiveInterpolator interpolator = new LiveInterpolator();
        EventRacesModel.EventRaceSummary race = race(1112);
        // 12 km/h is 100 m every 30 s
        LiveRacePosition position = position(ParticipantSummary.State.STARTED, 600, 100, 12);

        // 30 s at 12 km/h is 12000 / 3600 × 30 = 100 m, giving 100 + 100 = 200 m and 600 + 30 =
        // 630 s. A true result means the position was moved.
        assertTrue(interpolator.interpolate(position, race, 30));
        assertEquals(630, position.position.interpolatedTimeFromStartInS);
        assertEquals(200, position.position.distanceFromStartInM);
        assertEquals(52.0 + 200 / METRES_PER_DEGREE_LATITUDE, position.position.latitude, 1e-5);
        assertEquals(5.0, position.position.longitude, 1e-6);

        // every tick counts from the position as received, not from the previous tick
        interpolator.interpolate(position, race, 60);
        // The first tick overwrote distanceFromStartInM with 200, yet 60 s gives 300 (100 received
        // + 200), not 200 + 200. The received time of 600 s stays as the base.
        assertEquals(660, position.position.interpolatedTimeFromStartInS);
        assertEquals(300, position.position.distanceFromStartInM);
        assertEquals(600, position.position.timeFromStartInS);

        // never past the finish
        interpolator.interpolate(position, race, 600);
        // 600 s would add 2000 m and reach 2100 m, so distance is capped at the race's 1112 m and
        // latitude at the course end.
        assertEquals(1112, position.position.distanceFromStartInM);
        assertEquals(52.01, position.position.latitude, 1e-5);
    }

    @Test
    public void participantNotRacingStaysWhereTheApiPutIt() {
        LiveRacePosition position = position(ParticipantSummary.State.FINISHED, 3600, 1112, 10);

        // A FINISHED participant is not moved: the call returns false and distance and time stay
        // as received.
        assertFalse(new LiveInterpolator().interpolate(position, race(1112), 30));
        assertEquals(0, position.position.interpolatedTimeFromStartInS);
        assertEquals(1112, position.position.distanceFromStartInM);
    }

    @Test
    public void replayPlaysForwardAtThePlaybackSpeedAndStopsAtTheLastFinish() {
        ReplayManager replay = new ReplayManager();
        Date start = new Date(1_500_000_000_000L);
        replay.mCurrentPlaybackDate = start;
        replay.mPlaybackIntervalInSeconds = 60;
        replay.mLastFinishTimeInSeconds = 150;
        replay.playbackIsPaused = false;
        LiveInterpolator interpolator = new LiveInterpolator();

        // While playback is not paused, each tick adds mPlaybackIntervalInSeconds (60) to the
        // playback time and 60000 ms to the playback date.
        interpolator.advanceReplay(replay);
        assertEquals(60, replay.mPlaybackTimeInSeconds);
        assertEquals(start.getTime() + 60_000, replay.mCurrentPlaybackDate.getTime());
        assertFalse(replay.playbackIsPaused);

        interpolator.advanceReplay(replay);
        interpolator.advanceReplay(replay);
        // Three ticks reach 180 s, past mLastFinishTimeInSeconds of 150, so playback pauses; the
        // time is not cut back to 150.
        assertEquals(180, replay.mPlaybackTimeInSeconds);
        assertTrue(replay.playbackIsPaused);
    }
}

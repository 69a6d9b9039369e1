/*
 * Drives the live-tracking service over HTTP against a local event API server, started once for
 * the class, and checks participant search, per-user follows, race positions at a chosen clock
 * time and overall result ranking. Every call gets the service through live() and blocks on
 * execute(), so each assertion sees the parsed response body. The follow test sets the app's
 * signed-in user guid itself before each call, because that guid decides whose follows the server
 * answers for.
 */
package com.dornevik.eventapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.results.GetOverallResultsResponse;
import com.dornevik.eventapp.api.models.results.ParticipantResult;
import com.dornevik.eventapp.api.models.results.RaceResults;
import com.dornevik.eventapp.livetracking.models.FindParticipantsResponse;
import com.dornevik.eventapp.livetracking.models.FollowRequest;
import com.dornevik.eventapp.livetracking.models.LiveRacePosition;
import com.dornevik.eventapp.livetracking.models.ParticipantSummary.State;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The live host through the app's own client (EventApiClient, its interceptor and Gson) against
 * the event API stand-in and its made-up event 4242 (stubs/eventapi/data/event_4242.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EventApp.class)
public class EventLiveServiceTest {
    /**
     * Event id that every request goes to; the server's data for it fixes the counts and names
     * asserted below.
     */
    private static final int EVENT = 4242;

    @BeforeClass
    public static void startApi() throws Exception {
        // Started in @BeforeClass, so one server, and whatever follows it keeps, serves all tests
        // of the class.
        eventapi.EventApiServer.start();
    }

    private static EventLiveService live() {
        return EventApiClient.getLiveService();
    }

    @Test
    public void searchMatchesNamesAndChipCodes() throws Exception {
        // A plain text query searches names, and two registrations carry this one.
        FindParticipantsResponse byName = live().FindParticipants(EVENT, "bakker").execute().body();
        assertEquals(2, byName.Registrations.size());

        // The chip: prefix searches chip codes instead, matching exactly one runner.
        FindParticipantsResponse byChip = live().FindParticipants(EVENT, "chip:LH1102").execute().body();
        assertEquals(1, byChip.Registrations.size());
        assertEquals("Pieter", byChip.Registrations.get(0).GivenName);

        // A query that matches nobody must give an empty list, not a null one, or isEmpty() would
        // throw.
        assertTrue(live().FindParticipants(EVENT, "nobody of that name").execute().body().Registrations.isEmpty());
    }

    @Test
    public void followsAreKeptPerSignedInUser() throws Exception {
        // The share flag is set on the request so the status check below can read it back.
        FollowRequest request = new FollowRequest(true);
        request.ShareFacebookPost = true;

        // With no signed-in user the follow is refused.
        EventApp.getApp().setUserGuid(null);
        assertFalse(live().Follow(EVENT, "HM-0001", request).execute().body().IsOk);

        // nanoTime gives a fresh guid each run, so a follow stored by an earlier test cannot make
        // this one pass.
        EventApp.getApp().setUserGuid("follower-" + System.nanoTime());
        assertTrue(live().Follow(EVENT, "HM-0001", request).execute().body().IsOk);
        // The stored follow remembers the share flag from the request.
        assertTrue(live().getFollowStatus(EVENT, "HM-0001").execute().body().FacebookEnabled);

        // A different user sees no share flag and has no follow to undo, so follows are kept per
        // user guid.
        EventApp.getApp().setUserGuid("someone-else-" + System.nanoTime());
        assertFalse(live().getFollowStatus(EVENT, "HM-0001").execute().body().FacebookEnabled);
        assertFalse(live().Unfollow(EVENT, "HM-0001").execute().body().IsOk);
    }

    /**
     * Asks for the single chip code at the given UTC instant and returns the only position in the
     * answer.
     */
    private static LiveRacePosition position(String utc) throws Exception {
        return live().GetParticipantPositions(EVENT, Collections.singletonList("LH1102"), utc).execute().body().LiveRacePositions.get(0);
    }

    /** LH1102 starts the half marathon at 09:00:50 UTC and runs 4:08 then 4:22 a kilometre. */
    @Test
    public void positionFollowsTheRaceClockAtTheRequestedTime() throws Exception {
        // 08:59:00 is before the 09:00:50 start, so the runner still waits for the gun.
        assertEquals(State.WAITING_GUNSHOT, position("2026-12-13T08:59:00Z").position.getState());

        // 59 min 10 s (3550 s) after the start: at 4:08 a km that is about 14.3 km, at 4:22 a km
        // about 13.5 km, so any mix of the two paces lands inside 10 to 15 km.
        LiveRacePosition running = position("2026-12-13T10:00:00Z");
        assertEquals(State.STARTED, running.position.getState());
        assertTrue(running.position.distanceFromStartInM > 10000 && running.position.distanceFromStartInM < 15000);
        // The split at index 1 is behind the runner and the one at index 2 still ahead.
        assertTrue(running.splits.get(1).Passed);
        assertFalse(running.splits.get(2).Passed);

        // Three hours after the start is well past the 5380 s (1 h 29 min 40 s) finish, so the
        // position stays at the full 21097 m.
        LiveRacePosition finished = position("2026-12-13T12:00:00Z");
        assertEquals(State.FINISHED, finished.position.getState());
        assertEquals(21097, finished.position.distanceFromStartInM);
        assertEquals(5380, finished.position.timeFromStartInS);
    }

    @Test
    public void resultsRankFinishersByChipTimeWithInvalidResultsLast() throws Exception {
        // The first race of the overall results is the half marathon with 9 results.
        GetOverallResultsResponse overall = live().getResults(EVENT).execute().body();
        RaceResults half = overall.RaceResults.get(0);
        assertEquals("Half Marathon", half.Name);
        assertEquals(9, half.TotalResults);

        // Walks the results in order: valid ones must come first, ranked 1, 2, 3 and so on with
        // chip times never falling; once an invalid result is seen, any later valid one fails, and
        // invalid ones carry overall position 0.
        int rank = 0;
        int lastTime = 0;
        boolean invalidSeen = false;
        for (ParticipantResult result : half.Results) {
            if (result.Validity == ParticipantResult.ValidityStatus.Ok) {
                assertFalse(invalidSeen);
                assertEquals(++rank, result.OverallPosition);
                assertTrue(result.ChipTimeInS >= lastTime);
                lastTime = result.ChipTimeInS;
            } else {
                invalidSeen = true;
                assertEquals(0, result.OverallPosition);
            }
        }
        // Seven ranked finishers and at least one invalid result among the nine.
        assertEquals(7, rank);
        assertTrue(invalidSeen);
        // The fastest woman is third overall and first of her gender.
        ParticipantResult third = half.Results.get(2);
        assertEquals("Vos", third.Registration.FamilyName);
        // GenderPosition is an Integer, so the expected value is boxed to compare as objects.
        assertEquals(Integer.valueOf(1), third.GenderPosition);
    }
}

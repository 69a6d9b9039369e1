/*
 * Robolectric tests of replay after the race, the participant detail, the race goal and starting a
 * run, against a local event API server that starts once per class. Many steps reuse static
 * helpers from other job tests: LiveTrackingJobsTest, HomeJobsTest, ResultsJobsTest,
 * TrainingPlanJobsTest and BibClaimJobsTest. Replay is reached by closing the live-tracking window
 * in memory: liveTrackingAfterTheRace saves LiveTrackingAvailableTillUtc in liveTill and moves it
 * a minute into the past. restore() then writes the saved value back, stops LiveInterpolator and
 * clears ReplayManager's static instance. Time is moved forward with the main looper's idleFor
 * rather than by waiting.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment;
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.activities.WorkoutActivity;
import com.dornevik.eventapp.bibclaim.BibClaimManager;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.livetracking.LiveInterpolator;
import com.dornevik.eventapp.livetracking.ReplayManager;
import com.dornevik.eventapp.livetracking.map.LiveTrackingMapFragment;
import com.dornevik.eventapp.livetracking.models.BibClaim;
import com.dornevik.eventapp.notifications.NotificationSettingHelper;
import com.dornevik.eventapp.scorerun.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Replay after the race, the participant detail (cards, push, share, show on map), the race goal and start-run cards. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantDetailJobsTest {

    /**
     * The original end of the live window, set only by liveTrackingAfterTheRace. It stays null in
     * other tests, so restore() leaves their configuration alone.
     */
    private Date liveTill;

    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    @After
    public void restore() throws Exception {
        // Writes back into whichever model is current at teardown, which is the refreshed model
        // that was changed.
        if (liveTill != null) ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc = liveTill;
        LiveInterpolator.getInstance().stop();
        // Clears ReplayManager's static "instance" field by reflection so a replay from one test
        // does not carry into the next.
        Field replay = ReplayManager.class.getDeclaredField("instance");
        replay.setAccessible(true);
        replay.set(null, null);
    }

    /**
     * Live tracking with the live window closed a minute ago. The home screen refreshes the
     * configuration 5 s after it shows; that refresh lands first, so it does not open the window again.
     */
    private Activity liveTrackingAfterTheRace() throws Exception {
        Activity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Keeps the current model object so the refresh can be detected by identity.
        Object loaded = ConfigManager.getInstance().getEventConfigurationModel();
        // Moves the clock 6 s, past the 5 s delay of the home screen's refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits until the refresh has replaced the model. Changing it earlier would be lost when
        // the new model arrives.
        until(() -> ConfigManager.getInstance().getEventConfigurationModel() != loaded);
        liveTill = ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc;
        // One minute in the past (60,000 ms), so the live window has closed.
        ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc = new Date(System.currentTimeMillis() - 60000);
        AppDriver.tap(main, "Navigate up");
        return AppDriver.tap(main, "Live tracking");
    }

    private static Activity follow(Activity main, String query, String name) throws Exception {
        // Opens the leaderboard search, searches for query, then taps the named runner. It returns
        // the same activity so calls can be chained.
        AppDriver.tap(main, "liveTrackingOverviewSearchButton");
        LiveTrackingJobsTest.search(main, query);
        AppDriver.tap(main, name);
        return main;
    }

    /** Settles until the condition holds (the stand-in answers slower on a busy machine). */
    private static void until(BooleanSupplier condition) throws Exception {
        TrainingPlanJobsTest.until(condition);
        // After polling, a condition that still does not hold fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    private static Marker marker(GoogleMap map, String title) {
        // Returns the first marker with that title, or null. Calling equals on title copes with
        // markers that have no title.
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        return null;
    }

    @Test
    public void replayMovesTheRunnerOnTheMapAndHerDetailShowsHerOnTheMap() throws Exception {
        LiveTrackingJobsTest.login();
        Activity main = follow(liveTrackingAfterTheRace(), "vos", "Mirjam Vos");
        AppDriver.tap(main, "Play");
        GoogleMap map = LiveTrackingJobsTest.map(main);
        until(() -> marker(map, "Mirjam Vos") != null);
        // The latitude is recorded before the clock moves so that the runner's movement can be
        // measured.
        double before = marker(map, "Mirjam Vos").getPosition().latitude;

        // Five seconds of main-looper time let the replay advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("Replay playing"));
        // Passes only if the latitude changed by more than 1e-9 degrees.
        assertNotEquals(before, marker(map, "Mirjam Vos").getPosition().latitude, 1e-9);

        // Calls the map's info-window listener directly, as tapping the marker's bubble would.
        map.onInfoWindowClickListener.onInfoWindowClick(marker(map, "Mirjam Vos"));
        AppDriver.settle();
        assertTrue(AppDriver.texts(main).contains("Bib 2 NL"));
        AppDriver.tap(main, "Show on map");
        // Show on map returns to the map fragment.
        assertTrue(HomeJobsTest.shown(main) instanceof LiveTrackingMapFragment);
    }

    @Test
    public void fastForwardStopsAtTheTopSpeed() throws Exception {
        LiveTrackingJobsTest.login();
        Activity main = follow(liveTrackingAfterTheRace(), "vos", "Mirjam Vos");
        // Four taps on FF bring the replay speed to 240x, with a playback interval of 240 seconds.
        for (int i = 0; i < 4; i++) AppDriver.tap(main, "FF");
        assertTrue(AppDriver.texts(main).contains("240x"));
        assertEquals(240, ReplayManager.getInstance().mPlaybackIntervalInSeconds);
    }

    @Test
    public void detailShowsTheFinishAndSplitsSwitchesPushOffAndShares() throws Exception {
        LiveTrackingJobsTest.login();
        // Plain live tracking, so the live window is still open here.
        Activity main = follow(LiveTrackingJobsTest.liveTracking(), "vos", "Mirjam Vos");
        AppDriver.tap(main, "Bib 2");
        List<String> texts = AppDriver.texts(main);
        assertTrue(texts.contains("Finished Half Marathon"));
        assertTrue(texts.contains("01:10:19"));
        assertTrue(texts.contains("15 km"));
        // This detail has no Show on map action.
        assertFalse(texts.contains("Show on map"));

        assertTrue(NotificationSettingHelper.notificationsEnabled(main, "HM-0002"));
        tapPush(main);
        assertFalse(NotificationSettingHelper.notificationsEnabled(main, "HM-0002"));
        // Switching push off shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, and the actual share intent sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://events.example/4242/livetracking/LH1002", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Follow Mirjam Vos live at Lindenhaven City Run #LindenhavenRun", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pushSwitchedOffByMistakeComesBackOnWithAToast() throws Exception {
        LiveTrackingJobsTest.login();
        Activity main = follow(LiveTrackingJobsTest.liveTracking(), "vos", "Mirjam Vos");
        AppDriver.tap(main, "Bib 2");
        tapPush(main);
        tapPush(main);
        assertTrue(NotificationSettingHelper.notificationsEnabled(main, "HM-0002"));
        assertEquals("You will get notifications about Mirjam Vos", ShadowToast.getTextOfLatestToast());
    }

    private static void tapPush(Activity main) throws Exception {
        ((View) AppDriver.find(main.getWindow().getDecorView(), "Notifications", main).getParent()).performClick();
        AppDriver.settle();
    }

    /** A runner of a race still to come: her detail counts down to the race start. */
    @Test
    public void aRunnerOfARaceToComeSeesTheCountdownToItsStart() throws Exception {
        Activity main = LiveTrackingJobsTest.detailOf("schouten", "Lieke Schouten", "Bib 502");
        until(() -> AppDriver.texts(main).contains("Running Kids Run"));
        // ChronoUnit.DAYS.between counts whole 24-hour periods, dropping any remainder, and the
        // countdown must show that same number.
        long days = ChronoUnit.DAYS.between(Instant.now(), Instant.parse("2027-12-12T10:00:00Z"));
        assertEquals(String.valueOf(days), ((TextView) main.findViewById(R.id.countdownDaysText)).getText().toString());
    }

    /** A duathlete: the multisport cards show her run, bike and run legs and the splits of each. */
    @Test
    public void aDuathleteSeesHerLegsAndTheirSplits() throws Exception {
        Activity main = LiveTrackingJobsTest.detailOf("hoekstra", "Esther Hoekstra", "Bib 402");
        until(() -> AppDriver.texts(main).contains("Finished Duathlon"));
        List<String> texts = AppDriver.texts(main);
        // indexOfSubList requires these texts to appear one after another in this order: the
        // overall result, then each leg's distance and time.
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList("Finished Duathlon", "01:07:45",
                "5km", "20:50", "20km", "36:00", "2.5km", "10:55")) >= 0);
        // The splits card times each split from the start of its leg: the bike's 10 km after 18 minutes on the bike.
        assertTrue(texts.containsAll(Arrays.asList("Run 5 km", "00:20:50", "Bike 10 km", "00:18:00", "Finish", "00:10:55")));
    }

    /** A runner on the course, a quarter of an hour into the half marathon: his detail from the leaderboard settles. */
    @Test(timeout = 180_000)
    public void whileTheRaceIsOnARunnersDetailSettles() throws Exception {
        // Moves race 1's start to a quarter of an hour ago and keeps the previous start, which the
        // finally block puts back.
        long start = eventapi.Races.start(1, System.currentTimeMillis() - 15 * 60_000);
        LiveTrackingJobsTest.login();
        // Built through buildActivity so the finally block can close it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = screen.get();
        try {
            AppDriver.settle();
            HomeJobsTest.click(main, "Leaderboard");
            ResultsJobsTest.tapRow(main, "Daniel Okoro");
            assertTrue(HomeJobsTest.shown(main) instanceof ParticipantDetailFragment);
            // the live clock moves on once a second; between its ticks the screen comes to rest
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            List<String> texts = AppDriver.texts(main);
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Running Half Marathon", "Live ranking", "Overall", "5 km")));
        } finally {
            // closed, as a phone closes it: its detail (whose view model every detail shares) stops drawing
            screen.pause().stop().destroy();
            eventapi.Races.start(1, start);
            // The races cached with the moved start are dropped so later tests load them again.
            EventRacesModelHelper.INSTANCE.reset();
        }
    }

    private static Activity myRaceDetail() throws Exception {
        // Saves a bib claim for event 4242 before logging in, so the live-tracking screen offers
        // Track me for this runner.
        BibClaimManager.saveBibClaim(RuntimeEnvironment.getApplication(), new BibClaim(4242, new LocalDate(1985, 5, 14), "HM-0101", 1, "A", "101", "runner@example.com"));
        LiveTrackingJobsTest.login();
        Activity main = LiveTrackingJobsTest.liveTracking();
        AppDriver.tap(main, "Track me");
        return main;
    }

    @Test
    public void aRaceGoalSetOnTheCardIsTheTargetOfTheRunStartedFromIt() throws Exception {
        Activity main = myRaceDetail();
        // Sixteen seconds of main-looper time let the screen's timed work run before the finished
        // card is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        until(() -> AppDriver.texts(main).contains("Finished Half Marathon"));
        AppDriver.tap(main, "Set goal");
        // The goal dialog is found by its fragment tag "timeAndSpeed".
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("timeAndSpeed");
        View goal = dialog.getView();
        assertEquals("Set a goal to get the best result for the Half Marathon", String.valueOf(((android.widget.TextView) goal.findViewById(R.id.workout_set_target_fragment_title)).getText()));
        BibClaimJobsTest.turn(dialog.getDialog(), R.id.workout_set_time_hours, 1);
        // Hours are set to 1 and minutes to 45 on the dialog's pickers.
        BibClaimJobsTest.turn(dialog.getDialog(), R.id.workout_set_time_minutes, 45);
        assertEquals("Done", String.valueOf(((android.widget.TextView) goal.findViewById(R.id.workout_set_target_dialog_buttons_go)).getText()));
        goal.findViewById(R.id.workout_set_target_dialog_buttons_go).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("01:45:00"));

        Activity run = AppDriver.tap(main, "Start race");
        assertTrue(run instanceof WorkoutActivity);
        // The goal is carried into the run as 1 h 45 min = 3,600 + 2,700 = 6,300 seconds.
        assertEquals(6300, EventApp.getApp().getRunData().getInschrijving().StreeftijdInSecondes);
    }

    @Test
    public void startingTheRunWithoutAGoalRunsWithoutATarget() throws Exception {
        Activity main = myRaceDetail();
        assertTrue(AppDriver.texts(main).contains("No goal set"));
        Activity run = AppDriver.tap(main, "Start race");
        assertTrue(run instanceof WorkoutActivity);
        // Without a goal, the run starts with getInschrijving() returning null.
        assertNull(EventApp.getApp().getRunData().getInschrijving());
    }
}

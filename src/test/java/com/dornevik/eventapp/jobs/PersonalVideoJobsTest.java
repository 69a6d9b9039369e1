/*
 * Drives the app under Robolectric against a local event API server to check the personal video
 * screen on a result and the finish photo link on the live detail. resultOf pushes the
 * live-tracking end date into the past, logs in, opens Results, searches and taps the row, and
 * restore puts the saved date back after each test. The player tests start the video screen from
 * the result card, keep its ActivityController, read its private ExoPlayer fields by reflection
 * and always end with pause, stop and destroy so the players are released.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.fragments.BrowserFragment;
import com.dornevik.eventapp.livetracking.personalvideo.PersonalVideoActivity;
import com.dornevik.eventapp.livetracking.personalvideo.util.PersonalVideoSettings;
import com.dornevik.eventapp.scorerun.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A runner's personal video (the card on the result detail) and the link to the runner's finish photo (live detail). */
@RunWith(RobolectricTestRunner.class)
public class PersonalVideoJobsTest {

    /**
     * Original end of the live window, saved by resultOf; it stays null in tests that never call
     * resultOf, and then restore leaves the configuration alone.
     */
    private Date liveTill;

    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    @After
    public void restore() {
        // Without this the past date written by resultOf would carry into whatever test runs next
        // in this process.
        if (liveTill != null) ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc = liveTill;
    }

    /** After the live window: live tracking, Results, search the runner and tap the result row. */
    private Activity resultOf(String query, String name) throws Exception {
        // Saved before the overwrite below; reversing the two lines would make restore write back
        // the past date.
        liveTill = ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc;
        // Sixty seconds (60000 ms) before now, so the live window counts as closed and the
        // overview offers Results.
        ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc = new Date(System.currentTimeMillis() - 60000);
        // Search asks for a login first, so logging in here lets the search below run instead of
        // opening onboarding.
        LiveTrackingJobsTest.login();
        Activity main = LiveTrackingJobsTest.liveTracking();
        AppDriver.tap(main, "liveTrackingOverviewResultsButton");
        AppDriver.tap(main, "search_results");
        LiveTrackingJobsTest.search(main, query);
        ResultsJobsTest.tapRow(main, name);
        return main;
    }

    @Test
    public void theVideoCardPlaysTheRunnersClipsTheListJumpsToOneAndTheAudioMutes() throws Exception {
        Activity main = resultOf("ingrid", "Ingrid Bakker");
        // AppDriver.tap returns the activity the tap started, which is why its type can be
        // checked.
        Activity video = AppDriver.tap(main, "Ingrid's personal video");
        assertTrue(video instanceof PersonalVideoActivity);
        assertEquals("Ingrid Bakker", WorkoutJobsTest.text(video, R.id.personalVideoOverlayName));
        assertTrue(WorkoutJobsTest.text(video, R.id.personalVideoOverlayParticipantResult).startsWith("2.5 km"));

        AppDriver.tap(video, "videoControlPlayList");
        // Picking a clip from the play list replaces the distance line of the overlay with that
        // clip's label.
        AppDriver.tap(video, "Finish 29:40");
        assertEquals("Finish 29:40", WorkoutJobsTest.text(video, R.id.personalVideoOverlayParticipantResult));

        // Compared with the value before the tap, not a fixed one, so the check holds whichever
        // way the stored setting starts.
        boolean muted = PersonalVideoSettings.INSTANCE.getMuteAudio(video);
        AppDriver.tap(video, "personalVideoMuteButton");
        assertNotEquals(muted, PersonalVideoSettings.INSTANCE.getMuteAudio(video));
    }

    @Test
    public void aRunnerWhoDidNotStartHasNoVideoCard() throws Exception {
        Activity main = resultOf("julia", "Julia Dekker");
        assertTrue(AppDriver.texts(main).contains("Julia Dekker"));
        assertFalse(AppDriver.texts(main).contains("Julia's personal video"));
    }

    @Test
    public void theFinishPhotoLinkOpensInTheBrowserPage() throws Exception {
        Activity main = LiveTrackingJobsTest.detailOf("ingrid", "Ingrid Bakker", "Bib 303");
        AppDriver.tap(main, "View Ingrid's Photos");
        assertTrue(HomeJobsTest.shown(main) instanceof BrowserFragment);
        String url = shadowOf((WebView) main.findViewById(R.id.shared_browser_webview)).getLastLoadedUrl();
        // The url doubles as the failure message; only its prefix, up to the bib part, is pinned.
        assertTrue(url, url.startsWith("http://localhost:8765/media/photo-FR-0303-"));
    }

    @Test
    public void aRunnerWhoDidNotFinishHasNoPhotoLink() throws Exception {
        Activity main = LiveTrackingJobsTest.detailOf("smit", "Jeroen Smit", "Bib 104");
        assertTrue(AppDriver.texts(main).contains("Jeroen Smit"));
        assertFalse(AppDriver.texts(main).contains("View Jeroen's Photos"));
    }

    /** Taps Ingrid's video card on her result and opens the video screen it starts. */
    private ActivityController<PersonalVideoActivity> ingridsVideo() throws Exception {
        Activity main = resultOf("ingrid", "Ingrid Bakker");
        // A direct click rather than AppDriver.tap, so the started intent stays queued and can be
        // built into a controller whose lifecycle the test drives.
        AppDriver.find(main.getWindow().getDecorView(), "Ingrid's personal video", main).performClick();
        // setup() runs create, start and resume, so the players exist before the fields are read.
        ActivityController<PersonalVideoActivity> video = Robolectric.buildActivity(PersonalVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppDriver.settle();
        return video;
    }

    /** A private field of the screen (its players, its companion's clips): nothing else shows them. */
    private static Field field(String name) throws Exception {
        // getDeclaredField finds only fields declared on PersonalVideoActivity itself, not
        // inherited ones; setAccessible lifts the private access.
        Field field = PersonalVideoActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static SimpleExoPlayer player(PersonalVideoActivity video, String name) throws Exception {
        // Returns null if the screen has not assigned the player yet.
        return (SimpleExoPlayer) field(name).get(video);
    }

    /** Pausing the video with the playback controls pauses its sound too. */
    @Test
    public void pausingTheVideoPausesTheAudio() throws Exception {
        ActivityController<PersonalVideoActivity> video = ingridsVideo();
        SimpleExoPlayer audio = player(video.get(), "audioPlayer");
        assertTrue(audio.getPlayWhenReady());
        // Only the video player is paused; the next assertion checks that the audio player follows
        // it.
        player(video.get(), "videoPlayer").setPlayWhenReady(false);
        assertFalse(audio.getPlayWhenReady());
        video.pause().stop().destroy();
    }

    /** The video buffers 12 s into the clip and plays on: the sound picks up at 12 s, not at the clip's start. */
    @Test
    public void afterBufferingTheAudioResumesAtTheVideosPosition() throws Exception {
        ActivityController<PersonalVideoActivity> video = ingridsVideo();
        player(video.get(), "videoPlayer").seekTo(12000);
        // The listener is called by hand in the order the player would report, buffering then
        // ready, so the check does not wait on real buffering.
        video.get().onPlayerStateChanged(true, Player.STATE_BUFFERING);
        video.get().onPlayerStateChanged(true, Player.STATE_READY);
        // The audio position must equal the 12000 ms the video was moved to above.
        assertEquals(12000, player(video.get(), "audioPlayer").getCurrentPosition());
        video.pause().stop().destroy();
    }

    /** Leaving the video screen releases its player. */
    @Test
    public void leavingTheVideoReleasesThePlayer() throws Exception {
        ActivityController<PersonalVideoActivity> video = ingridsVideo();
        SimpleExoPlayer player = player(video.get(), "videoPlayer");
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        video.pause().stop().destroy();
        // Releasing the ExoPlayer returns it to STATE_IDLE, so this state shows destroy released
        // it.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    /** The system restores the video screen in a new process, without its clips: it closes instead of crashing. */
    @Test
    public void aRestoredVideoScreenWithoutItsClipsCloses() throws Exception {
        // A null target works only for static fields; clearing them matches a fresh process in
        // which the clips were never handed over.
        field("participantVideoResponse").set(null, null);
        field("registration").set(null, null);
        // A non-null Bundle makes create behave as a restore from saved state.
        ActivityController<PersonalVideoActivity> video = Robolectric.buildActivity(PersonalVideoActivity.class).create(new Bundle());
        assertTrue(video.get().isFinishing());
        video.destroy();
    }
}

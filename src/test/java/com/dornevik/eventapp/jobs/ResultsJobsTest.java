/*
 * Checks Results after the race and the elite field by driving the app under Robolectric against a
 * local event API server. resultsAfterTheRace saves the live-window end and ResultsUrl, moves the
 * window into the past, sets the url and taps Results; restore writes both saved values back after
 * each test. tapRow finds a ListView by a row's text and fires the list's item click for that row,
 * and PersonalVideoJobsTest uses it too.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.fragments.BrowserFragment;
import com.dornevik.eventapp.livetracking.elite.view.EliteOverviewActivity;
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment;
import com.dornevik.eventapp.onboarding.OnboardingActivity;
import com.dornevik.eventapp.scorerun.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.dornevik.eventapp.jobs.HomeJobsTest.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Results after the race (list, search, no match, the login gate, a runner's result) and the elite field. */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobsTest {

    /**
     * liveTill, not resultsUrl, marks whether values were saved, because ResultsUrl can
     * legitimately be null.
     */
    private Date liveTill;
    private String resultsUrl;

    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    @After
    public void restore() {
        // Tests that never called resultsAfterTheRace have nothing to restore.
        if (liveTill == null) return;
        ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc = liveTill;
        ConfigManager.getInstance().getEventConfigurationModel().Configuration.ResultsUrl = resultsUrl;
    }

    /** Results show once the live window has closed: the live-tracking Results button opens them (the url as ResultsUrl). */
    private Activity resultsAfterTheRace(String url) throws Exception {
        // Both values are saved before either is overwritten, so restore can undo the two changes
        // together.
        resultsUrl = ConfigManager.getInstance().getEventConfigurationModel().Configuration.ResultsUrl;
        liveTill = ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc;
        ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingAvailableTillUtc = new Date(System.currentTimeMillis() - 60000);
        // A null url leaves the app's own results list; a url opens the in-app browser instead.
        ConfigManager.getInstance().getEventConfigurationModel().Configuration.ResultsUrl = url;
        Activity main = LiveTrackingJobsTest.liveTracking();
        AppDriver.tap(main, "liveTrackingOverviewResultsButton");
        return main;
    }

    /** Taps the list row that shows this text (list rows answer through the list's item click). */
    static void tapRow(Activity activity, String text) throws Exception {
        View found = AppDriver.find(activity.getWindow().getDecorView(), text, activity);
        // The text is expected to be found in a ListView; on failure the message lists every text
        // on screen.
        assertTrue(text + " on " + AppDriver.texts(activity), found instanceof ListView);
        ListView list = (ListView) found;
        // Only rows currently laid out are scanned; if none holds the text, the method returns
        // without clicking.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.find(row, text, activity) != null) {
                // A child index is not an adapter position once the list scrolls: child 0 may be
                // position 12, so the position comes from the list.
                int position = list.getPositionForView(row);
                // performItemClick reaches the list's OnItemClickListener, which a click on the
                // row view itself does not.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppDriver.settle();
                return;
            }
        }
    }

    @Test
    public void resultsListTheFinishersAndASearchOpensTheRunnersResult() throws Exception {
        LiveTrackingJobsTest.login();
        Activity main = resultsAfterTheRace(null);
        List<String> texts = AppDriver.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Half Marathon", "Daniel Okoro", "1:03:07")));

        AppDriver.tap(main, "search_results");
        LiveTrackingJobsTest.search(main, "vos");
        tapRow(main, "Mirjam Vos");
        assertTrue(shown(main) instanceof ParticipantDetailFragment);
        assertTrue(AppDriver.texts(main).containsAll(Arrays.asList("Mirjam Vos", "Finished Half Marathon", "1:10:19")));
    }

    @Test
    public void searchAsksForALoginAndSaysWhenNothingMatches() throws Exception {
        Activity main = resultsAfterTheRace(null);
        // Not logged in yet, so tapping search starts onboarding instead of searching.
        assertTrue(AppDriver.tap(main, "search_results") instanceof OnboardingActivity);

        LiveTrackingJobsTest.login();
        AppDriver.tap(main, "search_results");
        LiveTrackingJobsTest.search(main, "nobody here");
        // The empty-result message is compared with the app's own string resource, not a literal.
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains(main.getString(R.string.event_timing_live_tracking_no_search_results)));
    }

    @Test
    public void aResultsUrlOpensInTheInAppBrowser() throws Exception {
        assertTrue(shown(resultsAfterTheRace("http://localhost:8765/web/event/4242/results")) instanceof BrowserFragment);
    }

    @Test
    public void theEliteTileListsTheRunnersWithABio() throws Exception {
        Activity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Activity elite = AppDriver.tap(main, "Elite field");
        assertTrue(elite instanceof EliteOverviewActivity);
        assertTrue(AppDriver.texts(elite).containsAll(Arrays.asList("Daniel Okoro", "Mirjam Vos", "Tomasz Kowalczyk")));
        // A runner who appears in results but not among the elite field must be missing here.
        assertFalse(AppDriver.texts(elite).contains("Sanne de Wit"));
    }
}

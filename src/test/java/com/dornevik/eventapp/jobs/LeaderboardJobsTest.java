/*
 * Robolectric tests open the leaderboard from the home tile and check the live board, switching
 * boards with the spinner, a runner's detail, and the login gate that blocks the board until the
 * user logs in. The event API server starts once for the class. Login, row tapping and the gate
 * login are borrowed from LiveTrackingJobsTest, ResultsJobsTest and AccountJobsTest, and fragment
 * checks use HomeJobsTest.shown.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment;
import com.dornevik.eventapp.scorerun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Leaderboards from the home tile: the live board, another board from the spinner, a runner's detail, the login gate. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest {

    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    /**
     * The board is a fragment inside main, so main is what the tests keep using.
     */
    private static Activity leaderboard() throws Exception {
        Activity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        HomeJobsTest.click(main, "Leaderboard");
        return main;
    }

    @Test
    public void theLiveBoardShowsThenAnotherBoardAndARunnersDetail() throws Exception {
        // Logging in first lets the board load at once instead of showing the gate.
        LiveTrackingJobsTest.login();
        Activity main = leaderboard();
        List<String> texts = AppDriver.texts(main);
        // The first board is the men's half marathon: its runner is listed and the women's runner
        // is not.
        assertTrue(texts.toString(), texts.contains("Half Marathon - men") && texts.contains("Daniel Okoro"));
        assertFalse(texts.contains("Mirjam Vos"));

        // The two-argument form: Robolectric's setSelection(int) hands the listener a null view.
        ((Spinner) main.findViewById(R.id.leaderboardRacesSpinner)).setSelection(1, false);
        // Lets the selection listener load the second board before the texts are read.
        AppDriver.settle();
        texts = AppDriver.texts(main);
        // The women's board shows its title, the finish split, and the runner with her time.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Half Marathon - women", "Finish", "Mirjam Vos", "01:10:19")));
        assertFalse(texts.contains("Daniel Okoro"));

        // Tapping the row replaces the board with the participant detail fragment.
        ResultsJobsTest.tapRow(main, "Mirjam Vos");
        assertTrue(HomeJobsTest.shown(main) instanceof ParticipantDetailFragment);
        assertTrue(AppDriver.texts(main).contains("Finished Half Marathon"));
    }

    @Test
    public void withoutALoginTheBoardAsksForOneAndLoadsAfterIt() throws Exception {
        Activity main = leaderboard();
        // Without a login the board shows no runners.
        assertFalse(AppDriver.texts(main).contains("Daniel Okoro"));

        // The board's login button leads to the account gate. After logging in there, the same
        // activity's board loads its runners.
        HomeJobsTest.click(main, "leaderboardLoginButton");
        AccountJobsTest.logInAtTheGate(main);
        assertTrue(EventApp.getApp().isLoggedIn());
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("Daniel Okoro"));
    }
}

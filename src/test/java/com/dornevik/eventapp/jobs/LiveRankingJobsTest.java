package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Intent;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.livetracking.liveranking.LiveRankingFragment;
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsSummary;
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment;
import com.dornevik.eventapp.livetracking.participant.view.cards.LiveRankingCard;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;
import com.dornevik.eventapp.scorerun.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import static com.dornevik.eventapp.jobs.HomeJobsTest.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Live ranking: from a runner's detail card to the ranking per category and the runners around. */
@RunWith(RobolectricTestRunner.class)
public class LiveRankingJobsTest {

    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    /** The ranking keeps its summary as a sticky event when it stops. */
    @After
    public void forgetSummary() {
        EventBus.getDefault().removeStickyEvent(LiveRankingsSummary.class);
    }

    /** Follows the runner from the live tracking search, opens the runner's detail and taps its live ranking card. */
    static Activity liveRanking(String query, String name, String bib) throws Exception {
        Activity main = LiveTrackingJobsTest.detailOf(query, name, bib);
        LiveTrackingJobsTest.find(main.getWindow().getDecorView(), LiveRankingCard.class).performClick();
        AppDriver.settle();
        assertTrue(shown(main) instanceof LiveRankingFragment);
        return main;
    }

    @Test
    public void theRankingShowsEveryCategoryAndOpensARunnerAround() throws Exception {
        Activity main = liveRanking("de wit", "Sanne de Wit", "Bib 101");
        List<String> texts = AppDriver.texts(main);
        assertTrue(texts.toString(), texts.contains("Live ranking of Sanne") && texts.contains("Team Canal Runners") && texts.contains("Mirjam Vos"));

        AppDriver.tap(main, "Mirjam Vos");
        assertTrue(shown(main) instanceof ParticipantDetailFragment);
        assertTrue(AppDriver.texts(main).contains("Bib 2 NL"));
    }

    /** A runner without a custom ranking (HM-0103) gets no custom tab; tapping oneself in the list stays on the ranking. */
    @Test
    public void withoutACustomRankingTheTabIsLeftOutAndTappingOneselfStays() throws Exception {
        Activity main = liveRanking("jansen", "Lotte Jansen", "Bib 103");
        assertFalse(AppDriver.texts(main).contains("Team Canal Runners"));

        AppDriver.tap(main, "FSEN");
        AppDriver.tap(main, "Lotte Jansen");
        assertTrue(shown(main) instanceof LiveRankingFragment);
    }

    /** A ranking recreated for a runner who is no longer followed (HM-9999) stays empty instead of crashing. */
    @Test
    public void aRecreatedRankingOfAnUnfollowedRunnerStaysEmpty() throws Exception {
        MainActivity main = (MainActivity) AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        LiveTrackingSettings.setCurrentLiveRankingExternalId(main, "HM-9999");
        main.replaceFragment(R.id.main_activity_container, new LiveRankingFragment());
        AppDriver.settle();
        assertTrue(shown(main) instanceof LiveRankingFragment);
        assertTrue(AppDriver.texts(main).contains("Live ranking"));
    }
}

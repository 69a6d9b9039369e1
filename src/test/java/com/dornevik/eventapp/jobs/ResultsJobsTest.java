package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Intent;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.livetracking.elite.view.EliteOverviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The elite field (results, leaderboards, live ranking and the course map: not yet covered). */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobsTest {

    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    @Test
    public void theEliteTileListsTheRunnersWithABio() throws Exception {
        Activity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Activity elite = AppDriver.tap(main, "Elite field");
        assertTrue(elite instanceof EliteOverviewActivity);
        assertTrue(AppDriver.texts(elite).containsAll(Arrays.asList("Daniel Okoro", "Mirjam Vos", "Tomasz Kowalczyk")));
        assertFalse(AppDriver.texts(elite).contains("Sanne de Wit"));
    }
}

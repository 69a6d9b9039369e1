/*
 * Starts the home screen with an older copy of the event configuration and checks that the home
 * screen's refresh brings in the server's newer copy, with its extra tile, only while a network is
 * available. Setup keeps the configuration held before each test and posts it back afterwards, so
 * later tests see it again.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.models.EventConfigurationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event configuration refreshed from the API stand-in while the home screen shows: the app holds an older one
 * without the sponsor tile (as an earlier server answer leaves it), and the home screen's refresh 5 s after it shows
 * brings the stand-in's newer one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {
    private static final String SPONSOR = "Our sponsor";
    /**
     * Configuration held before each test, put back in shipped().
     */
    private EventConfigurationModel shipped;

    @Before
    public void older() throws Exception {
        eventapi.EventApiServer.start();
        shipped = ConfigManager.getInstance().getParentModel();
        EventConfigurationModel older = SignInJobsTest.shippedConfiguration();
        // The older copy lacks the sponsor tile, so that tile's text shows whether the newer copy
        // arrived.
        older.Tiles.removeIf(tile -> SPONSOR.equals(tile.Title));
        // One day (86,400,000 ms) older than the held copy, so the server's copy is the newer one.
        older.Configuration.LastModifiedUtc = new Date(shipped.Configuration.LastModifiedUtc.getTime() - 24L * 3600 * 1000);
        ConfigManager.getInstance().tryPostConfigModelToBus(older);
    }

    @After
    public void shipped() throws Exception {
        // Pending work is run out before the held configuration is posted back.
        AppDriver.settle();
        ConfigManager.getInstance().tryPostConfigModelToBus(shipped);
    }

    private static List<String> refreshed(Activity home) throws Exception {
        // Advances the main looper clock by 5 s so the delayed refresh runs, then settle lets its
        // request and reload finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppDriver.settle();
        return AppDriver.texts(home);
    }

    @Test
    public void newerConfigurationReloadsTheHomeTiles() throws Exception {
        Activity home = HomeJobsTest.home();
        // Before the refresh the older copy's tiles show, without the sponsor.
        assertFalse(AppDriver.texts(home).toString(), AppDriver.texts(home).contains(SPONSOR));
        List<String> texts = refreshed(home);
        assertTrue(texts.toString(), texts.contains(SPONSOR));
    }

    @Test
    public void withoutNetworkTheHeldConfigurationStays() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: after the same 5 s the older copy is still shown.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity home = HomeJobsTest.home();
        List<String> texts = refreshed(home);
        assertFalse(texts.toString(), texts.contains(SPONSOR));
    }
}

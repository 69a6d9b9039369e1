/*
 * Posts event configurations to the ConfigManager singleton and checks the switches it derives
 * from the live-tracking window and the feature flags. Each hold call replaces the configuration
 * the manager holds, and the test then sets flags on the returned object before asking the
 * manager, so every check runs against the latest posted configuration.
 */
package com.dornevik.eventapp.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dornevik.eventapp.config.models.AppConfigModel;
import com.dornevik.eventapp.config.models.EventConfigurationModel;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The feature switches ConfigManager derives from the configuration (single-event app).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    /**
     * One hour in milliseconds (3,600,000).
     */
    private static final long HOUR = 3600_000L;

    /** Holds a configuration whose live-tracking window runs from now+fromH to now+tillH hours. */
    private static AppConfigModel hold(int id, long fromH, long tillH) {
        EventConfigurationModel model = new EventConfigurationModel();
        model.Tiles = new ArrayList<>();
        model.Configuration = new AppConfigModel();
        model.Configuration.Id = id;
        model.Configuration.LastModifiedUtc = new Date();
        // Offsets are whole hours from the current clock, so hold(42, -1, 1) opens an hour ago and
        // closes in an hour.
        model.Configuration.LiveTrackingAvailableFromUtc = new Date(System.currentTimeMillis() + fromH * HOUR);
        model.Configuration.LiveTrackingAvailableTillUtc = new Date(System.currentTimeMillis() + tillH * HOUR);
        ConfigManager.getInstance().tryPostConfigModelToBus(model);
        return model.Configuration;
    }

    @Test
    public void resultsReplaceLeaderboardsOnceTheWindowHasEnded() {
        ConfigManager manager = ConfigManager.getInstance();
        // Inside the window: live tracking is on, results are hidden and leaderboards shown.
        AppConfigModel config = hold(42, -1, 1);
        config.FeatureEventResultsEnabled = true;
        config.FeatureLeaderboardEnabled = true;
        assertTrue(manager.isLiveTrackingCurrentlyAvailable());
        assertFalse(manager.showResults());
        assertTrue(manager.showLeaderboards());

        // A window that closed two hours ago turns results on and leaderboards off while both
        // features are enabled.
        config = hold(42, -3, -2);
        config.FeatureEventResultsEnabled = true;
        config.FeatureLeaderboardEnabled = true;
        assertFalse(manager.isLiveTrackingCurrentlyAvailable());
        assertTrue(manager.showResults());
        assertFalse(manager.showLeaderboards());
        // Native results also need the results id of the event.
        assertFalse(manager.showNativeAppResults());
        config.EventResultsId = "r42";
        // With a results id set, native results show.
        assertTrue(manager.showNativeAppResults());

        // With the results feature off, leaderboards stay shown after the window.
        config.FeatureEventResultsEnabled = false;
        assertFalse(manager.showResults());
        assertTrue(manager.showLeaderboards());
    }

    @Test
    public void event1147AlwaysShowsResultsAndLeaderboards() {
        // Its window opens one to two hours ahead, yet id 1147 shows both results and
        // leaderboards.
        hold(1147, 1, 2);
        assertTrue(ConfigManager.getInstance().showResults());
        assertTrue(ConfigManager.getInstance().showLeaderboards());
    }
}

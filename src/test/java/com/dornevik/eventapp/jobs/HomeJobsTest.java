/*
 * Robolectric tests start the app from its own launch intent, skip the onboarding with "Skip for
 * now", and check the home screen through AppDriver: role switching, weather units, the CTA
 * button, drawer links, share, rating, the notification badge and a live-stream tile. The static
 * helpers home, click, drawer and shown are shared, and the other test classes reuse click and
 * shown. Tests that change the shared configuration (coordinates, CTA buttons) restore it in
 * finally blocks, so a failed assertion does not leave later tests with altered values.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.models.AppConfigModel;
import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.config.models.EventCtaButtonSummary;
import com.dornevik.eventapp.config.models.EventTileSummary;
import com.dornevik.eventapp.config.models.EventTileType;
import com.dornevik.eventapp.fragments.BrowserFragment;
import com.dornevik.eventapp.homescreen.TileUtil;
import com.dornevik.eventapp.homescreen.content.EventUpdatesFragment;
import com.dornevik.eventapp.livetracking.elite.view.EliteOverviewActivity;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.standalonevideo.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen after "Skip for now": role, tiles, CTA, weather, drawer, share, rating and the sponsor link. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs before every test here, not once per class as in the sibling classes.
     */
    @Before
    public void api() throws Exception {
        eventapi.EventApiServer.start();
    }

    /**
     * Asks the package manager for the app's own launcher intent, so the start goes through the
     * real launch activity. Returns the activity that "Skip for now" leads to, which is the home.
     */
    static Activity home() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity start = AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return AppDriver.tap(start, "Skip for now");
    }

    /** Clicks the view with this id name or text and returns the intent it started, if any. */
    static Intent click(Activity activity, String name) throws Exception {
        // AppDriver.find searches the whole window from the decor view, matching an id name or
        // visible text.
        View view = AppDriver.find(activity.getWindow().getDecorView(), name, activity);
        // The failure message lists the activity's texts, so a missing target shows what was on
        // screen.
        assertNotNull(name + " on " + AppDriver.texts(activity), view);
        view.performClick();
        AppDriver.settle();
        // Robolectric's getNextStartedActivity removes and returns the oldest recorded started
        // intent, or null when none is left. An intent left unread by an earlier action would
        // therefore be returned here instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer without its slide (Robolectric draws no animation frames). */
    static void drawer(Activity activity, boolean open) throws Exception {
        // animate false applies the drawer change at once; settle then runs whatever the change
        // posted.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        if (open) drawer.openDrawer(GravityCompat.START, false);
        else drawer.closeDrawer(GravityCompat.START, false);
        AppDriver.settle();
    }

    static Fragment shown(Activity activity) {
        // The fragment now in the main container. The cast assumes a FragmentActivity, and any
        // other activity throws ClassCastException.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_activity_container);
    }

    @Test
    public void tilesLoadAndRoleChoiceSwitchesTilesCtaAndDrawerMenu() throws Exception {
        // The default role is spectator, whose home shows the tracking tile and the elite field
        // tile together with the news post.
        Activity main = home();
        List<String> spectator = AppDriver.texts(main);
        assertTrue(spectator.contains("Follow the runners"));
        assertTrue(spectator.contains("Elite field"));
        assertTrue(spectator.contains("4,000 runners, one great day. Photos are online now."));

        drawer(main, true);
        // The drawer's app-view button opens a role chooser. Choosing volunteer yields an activity
        // whose tiles swap in the volunteer briefing and drop the elite field.
        Activity choose = AppDriver.tap(main, "mainNavigationAppViewButton");
        Activity volunteer = AppDriver.tap(choose, "I am a volunteer");
        List<String> texts = AppDriver.texts(volunteer);
        assertTrue(texts.contains("Volunteer briefing"));
        assertTrue(texts.contains("Runner's guide"));
        assertFalse(texts.contains("Elite field"));

        drawer(volunteer, true);
        // The volunteer guide entry replaces the main container with the in-app browser fragment;
        // the drawer is closed before the check.
        click(volunteer, "Volunteer guide");
        drawer(volunteer, false);
        assertTrue(shown(volunteer) instanceof BrowserFragment);
    }

    @Test
    public void weatherUnitSwitchIsSavedAndRedrawn() throws Exception {
        Activity main = home();
        // Celsius is the starting unit. Item 1 of the overflow dialog switches to Fahrenheit: 6 °C
        // × 9/5 + 32 = 42.8, shown as 43 °F.
        assertTrue(AppDriver.texts(main).contains("6 °C"));
        click(main, "tile_weather_overflow_icon");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.settle();
        // The choice is saved in the app settings, not only redrawn.
        assertFalse(EventApp.getApp().getSettings().tempUnitIsCelsius());
        assertTrue(AppDriver.texts(main).contains("43 °F"));
        assertFalse(AppDriver.texts(main).contains("6 °C"));

        // Another place's coordinates (Oudekerk, 8 °C) get that place's forecast, not the first place's cached one.
        AppConfigModel event = ConfigManager.getInstance().getEventConfigurationModel().Configuration;
        // With the new coordinates, home() must fetch a fresh forecast: 8 °C × 9/5 + 32 = 46.4,
        // shown as 46 °F, while the first place would give 43.
        event.Latitude = 51.9244;
        event.Longitude = 4.4777;
        try {
            List<String> there = AppDriver.texts(home());
            assertTrue(there.toString(), there.contains("46 °F"));
        } finally {
            // Sets the coordinates back to fixed values rather than saved ones, so they must match
            // the configuration's own coordinates.
            event.Latitude = 52.0907;
            event.Longitude = 5.1214;
        }
    }

    /** A custom CTA button whose window has ended gives way to the default live tracking button. */
    @Test
    public void anEndedCustomCtaButtonGivesWayToTheDefault() throws Exception {
        // The first home() makes sure ConfigManager has loaded the event configuration that is
        // then edited.
        home();
        EventConfigurationModel config = ConfigManager.getInstance().getEventConfigurationModel();
        List<EventCtaButtonSummary> configured = config.CtaButtons;
        EventCtaButtonSummary ended = new EventCtaButtonSummary();
        ended.Caption = "Pick up your bib";
        // The window ran from two days ago until one day ago (86400000 ms is one day), so the
        // custom button has ended.
        ended.VisibleFrom = new Date(System.currentTimeMillis() - 2 * 86400000L);
        ended.VisibleTill = new Date(System.currentTimeMillis() - 86400000L);
        config.CtaButtons = Collections.singletonList(ended);
        try {
            // A second home() builds a new screen from the replaced button list.
            TextView cta = home().findViewById(R.id.eventHomeCtaButton);
            assertEquals("Live tracking", cta.getText().toString());
        } finally {
            // Puts the original list back even when the assertion fails.
            config.CtaButtons = configured;
        }
    }

    @Test
    public void tilesShareRatingAndSponsorLinkOpenTheirTargets() throws Exception {
        Activity main = home();
        // Rating opens the store details for the app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), click(main, "Rate this app").getDataString());
        assertTrue(click(main, "Are you an event manager? Get your own event app").getDataString().startsWith("https://www.timing-vendor.example/"));
        assertEquals(EliteOverviewActivity.class.getName(), click(main, "Elite field").getComponent().getClassName());

        // The share menu item starts a chooser whose wrapped intent sits in EXTRA_INTENT. Its text
        // carries 4242, the id that also appears in the event's URLs.
        shadowOf(main).clickMenuItem(R.id.action_home_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("4242"));

        // The sponsor link stays in the app and shows the browser fragment.
        click(main, "Our sponsor");
        assertTrue(shown(main) instanceof BrowserFragment);
    }

    @Test
    public void backFromTheNewsKeepsTheUnreadNotificationBadge() throws Exception {
        Activity main = home();
        TextView badge = main.findViewById(R.id.notifs_counter);
        // Records the count shown on arrival; it is compared after the round trip through the
        // news.
        String unread = badge.getText().toString();
        // The stand-in's notifications dated up to now (3 of its 4 until the last one's date), none opened yet.
        assertTrue(unread, unread.equals("3") || unread.equals("4"));

        // Opening the news and going back must neither hide the badge nor change its count.
        click(main, "Latest updates");
        assertTrue(shown(main) instanceof EventUpdatesFragment);
        main.onBackPressed();
        AppDriver.settle();

        // The badge is looked up again rather than through the old reference, so the check reads
        // the view the home shows now.
        badge = main.findViewById(R.id.notifs_counter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(unread, badge.getText().toString());
    }

    @Test
    public void fixedLiveStreamTileOpensThePlayer() throws Exception {
        Activity main = home();
        // A hand-built web-content tile with a live-stream URL. TileUtil routes it to the video
        // player with an HLS playlist address ending in index.m3u8 rather than to the browser.
        EventTileSummary tile = new EventTileSummary();
        tile.Type = EventTileType.WebContent;
        tile.Url = "https://live.sporthive.com/go/tile/17054?view=";
        new TileUtil().onTileClick(main, tile, null, null);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getDataString().endsWith("index.m3u8"));
    }
}

/*
 * Robolectric tests of live tracking: the follow list and map, search and follow, unfollowing, the
 * follow cap, "Track me", chip-code links and participant detail. The static helpers are shared
 * with other classes. login calls the account service directly and stores the user guid.
 * liveTracking reaches the screen through the drawer, and detailOf chains login, search, follow
 * and row tap. find does a depth-first view search, while map and titles expose the Google map and
 * its markers.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Intent;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.bibclaim.BibClaimManager;
import com.dornevik.eventapp.livetracking.models.BibClaim;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;
import com.google.android.gms.maps.model.Marker;
import com.dornevik.eventapp.scorerun.R;

import org.joda.time.LocalDate;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import nl.jalnedex.core.api.RetrofitApiClient;

/** Live tracking: the follow list and map, search and follow, the follow cap, track me, the chip-code link, participant detail. */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingJobsTest {

    /**
     * Runs once before all tests of the class.
     */
    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    static void login() throws IOException {
        // execute() runs the login synchronously on the test thread. The UserGuid from the
        // response body is stored as the app's logged-in user.
        EventApp.getApp().setUserGuid(RetrofitApiClient.getAccountService().Login("runner@example.com", "letmerun").execute().body().UserGuid);
    }

    static Activity liveTracking() throws Exception {
        Activity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.tap(main, "Navigate up");
        // Returns the activity the drawer tap leads to.
        return AppDriver.tap(main, "Live tracking");
    }

    /** Types the query into the expanded search view and submits it. */
    static void search(Activity activity, String query) throws Exception {
        ((SearchView) find(activity.getWindow().getDecorView(), SearchView.class)).setQuery(query, true);
        // setQuery with submit true fires the search as if confirmed from the keyboard; settle
        // then lets the results show.
        AppDriver.settle();
    }

    /** Logged in: live tracking, search, follow the runner, then tap the runner's row for the detail. */
    static Activity detailOf(String query, String name, String bib) throws Exception {
        // The search button expands the search view. Tapping the runner's name follows them, and
        // tapping the bib row then opens their detail.
        login();
        Activity main = liveTracking();
        AppDriver.tap(main, "liveTrackingOverviewSearchButton");
        search(main, query);
        AppDriver.tap(main, name);
        AppDriver.tap(main, bib);
        return main;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order: the first matching view wins. A view counts only if its own
        // visibility is VISIBLE, but the search still descends into a hidden group's children.
        // Returns null when nothing matches.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static GoogleMap map(Activity activity) {
        // A one-element array lets the lambda store the map, since captured locals must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        // Throws NullPointerException if no visible MapView is on screen.
        find(activity.getWindow().getDecorView(), MapView.class).getMapAsync(m -> map[0] = m);
        // Idling the main looper runs the posted getMapAsync callback; if the map is not ready by
        // then, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // One title per marker, in the order getMarkers returns them.
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void searchAndFollowShowsTheRunnerInTheListAndOnTheMapThenDetailUnfollows() throws Exception {
        login();
        Activity main = liveTracking();
        AppDriver.tap(main, "liveTrackingOverviewSearchButton");
        search(main, "okoro");
        AppDriver.tap(main, "Daniel Okoro");

        // Following adds HM-0001 to the tracked runners, puts its bib in the list and puts the
        // finish marker on the map.
        assertTrue(EventApp.getApp().getLiveTrackingManager().isBeingTracked("HM-0001"));
        assertTrue(AppDriver.texts(main).contains("Bib 1"));
        assertTrue(titles(map(main)).contains("Finish"));

        AppDriver.tap(main, "Bib 1");
        assertTrue(AppDriver.texts(main).contains("Following"));
        // Saves a follow for event 4243, so the unfollow below can show that only this event's
        // follows are removed.
        Registration elsewhere = new Registration();
        elsewhere.EventId = 4243;
        elsewhere.ExternalId = "OT-0007";
        LiveTrackingSettings.saveFollowingRegistrations(main, Collections.singletonList(elsewhere), 4243);
        AppDriver.tap(main, "Following");
        assertFalse(EventApp.getApp().getLiveTrackingManager().isBeingTracked("HM-0001"));
        assertEquals("unfollowing here keeps another event's follows", 1, LiveTrackingSettings.getFollowingRegistrations(4243).size());
    }

    @Test
    public void trackMeOpensMyOwnDetailAndLogoutForgetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A claimed bib for runner HM-0101 under the login's e-mail, saved before login so "Track
        // me" can find its own registration.
        BibClaimManager.saveBibClaim(app, new BibClaim(4242, new LocalDate(1990, 1, 1), "HM-0101", 1, "w1", "101", "runner@example.com"));
        login();
        Activity main = liveTracking();
        AppDriver.tap(main, "Track me");
        assertTrue(EventApp.getApp().getLiveTrackingManager().isBeingTracked("HM-0101"));
        assertNotNull(main.findViewById(R.id.participantContent));
        // No GPS permission given yet: the GPS button says so.
        assertEquals("GPS tracking off", ((TextView) main.findViewById(R.id.participant_gps_tracking_button_text)).getText().toString());

        // Logging out drops the runner tracked through "Track me".
        EventApp.getApp().logout();
        assertFalse(EventApp.getApp().getLiveTrackingManager().isBeingTracked("HM-0101"));
    }

    @Test
    public void theChipCodeLinkFollowsTheRunner() throws Exception {
        // Opening MainActivity with a chip-code view link follows the runner the code belongs to,
        // here HM-0002.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://events.example/?chipcode=LH1002"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        AppDriver.open(link);
        assertTrue(EventApp.getApp().getLiveTrackingManager().isBeingTracked("HM-0002"));
    }

    @Test
    public void noMatchAndTheFollowCapAreSaid() throws Exception {
        login();
        Activity main = liveTracking();
        AppDriver.tap(main, "liveTrackingOverviewSearchButton");
        search(main, "nobody here");
        // The no-results text comes from the app's own string resource, so the check holds in any
        // language.
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.event_timing_live_tracking_no_search_results)));

        // Puts 25 registrations straight into the manager's tracked list to reach the follow cap.
        // Following one more runner is then refused and a dialog explains why.
        for (int i = 0; i < 25; i++) {
            Registration other = new Registration();
            other.ExternalId = "X-" + i;
            EventApp.getApp().getLiveTrackingManager().mCurrentlyTrackingParticipants.add(other);
        }
        search(main, "vos");
        AppDriver.tap(main, "Mirjam Vos");
        assertFalse(EventApp.getApp().getLiveTrackingManager().isBeingTracked("HM-0002"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

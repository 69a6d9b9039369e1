/*
 * Robolectric tests drive MainActivity to the course map through AppDriver taps and check the
 * Google map's polylines, markers and my-location state, the race spinner, the point-type filter
 * dialog, the point pager with its detail, and the home card's counts. The local event API server
 * starts once for the class. Around each test, reflection snapshots the static races cache and
 * writes it back afterwards, together with any tile image URLs a test blanked, and the
 * permission-asking state is reset. courseMap and drawnCourseMap are the shared entry helpers; the
 * map and title lookups come from LiveTrackingJobsTest, and the fragment lookup comes from
 * HomeJobsTest.
 */
package com.dornevik.eventapp.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.models.EventTileSummary;
import com.dornevik.eventapp.config.models.EventTileType;
import com.dornevik.eventapp.courseview.CourseViewDetailFragment;
import com.dornevik.eventapp.courseview.CourseViewFragment;
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper;
import com.dornevik.eventapp.scorerun.R;
import com.google.android.gms.maps.GoogleMap;

import nl.sybelix.common.util.PermissionsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course map (route, points, my location, another race, a point's detail, the filter) and the home's course map card. */
@RunWith(RobolectricTestRunner.class)
public class CourseMapJobsTest {

    /**
     * Original ImageUrl of each course-map tile a test cleared, keyed by the tile object, so
     * restore can put it back. It stays empty for tests that touch no tiles, and the restore loop
     * then does nothing.
     */
    private final Map<EventTileSummary, String> tileImages = new HashMap<>();
    /**
     * Value of the static races cache as found before the test. It may be null if nothing was
     * loaded yet, and it is then written back as null.
     */
    private Object races;

    /**
     * Runs once before all tests of the class, so every test talks to the same local event API
     * server.
     */
    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    /** EventRacesModelHelper caches the races for the process: it is left as it was found (and the one GPS ask reset). */
    private static Field racesCache() throws NoSuchFieldException {
        // Looks the field up by its name. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException and every test fails in setup.
        Field field = EventRacesModelHelper.class.getDeclaredField("eventRacesModel");
        // Lets get and set reach the field whatever its access modifier.
        field.setAccessible(true);
        return field;
    }

    @Before
    public void keepRaces() throws Exception {
        // The instance argument is null because the field is static.
        races = racesCache().get(null);
    }

    @After
    public void restore() throws Exception {
        // Writes the snapshot back so a race model loaded or switched in this test does not carry
        // over to the next test in the same process.
        racesCache().set(null, races);
        // The tiles belong to the shared configuration held by ConfigManager, so without this the
        // blanked picture would persist into later tests.
        for (Map.Entry<EventTileSummary, String> tile : tileImages.entrySet()) tile.getKey().ImageUrl = tile.getValue();
        // Lets the next test's screens ask for location permission afresh.
        PermissionsManager.resetAskingForPermissions();
    }

    /**
     * Opens the drawer through the "Navigate up" button and picks the course map entry, then
     * checks that the main container shows the course view fragment. Returns the main activity,
     * which hosts that fragment.
     */
    static Activity courseMap() throws Exception {
        Activity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.tap(main, "Navigate up");
        AppDriver.tap(main, "Course map");
        assertTrue(HomeJobsTest.shown(main) instanceof CourseViewFragment);
        return main;
    }

    /** The course map, with my location shown as the permission is granted or not, draws both courses. */
    private static Activity drawnCourseMap(boolean located) throws Exception {
        // Fine and coarse location are granted or denied together, so the map's my-location state
        // depends only on the located flag.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (located) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        // The permission state is set before the screen opens, so the map is built with it.
        Activity main = courseMap();
        GoogleMap map = LiveTrackingJobsTest.map(main);
        // True when granted and false when denied; a mismatch either way fails here.
        assertEquals(located, map.isMyLocationEnabled());
        // Expects one polyline per course: two in the server's data.
        assertEquals(2, map.getPolylines().size());
        return main;
    }

    @Test
    public void theMapDrawsTheRouteItsPointsAndMyLocationAndSwitchesRace() throws Exception {
        // The first race is selected by default, so its water station appears in the point list
        // and its first-aid point appears among the marker titles.
        Activity main = drawnCourseMap(true);
        assertTrue(LiveTrackingJobsTest.titles(LiveTrackingJobsTest.map(main)).contains("First aid"));
        assertTrue(AppDriver.texts(main).contains("Water station Canal Bridge"));

        ((Spinner) main.findViewById(R.id.course_view_spinner)).setSelection(1);
        // Runs the selection listener and any loading it posts before the texts are read.
        AppDriver.settle();
        List<String> texts = AppDriver.texts(main);
        // Passes the list's texts as the failure message, so a mismatch shows what was on screen.
        assertTrue(texts.toString(), texts.contains("10 km") && texts.contains("Water station Market Square"));
        assertFalse(texts.contains("Water station Canal Bridge"));
    }

    @Test
    public void aPointOpensItsDetailFromThePagerAndTheFilterHidesItsType() throws Exception {
        Activity main = courseMap();
        // Opens the filter through its options menu item; the dialog it builds is then the latest
        // one Robolectric recorded.
        shadowOf(main).clickMenuItem(R.id.action_filter);
        AppDriver.settle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView types = filter.getListView();
        int water = 1; // the types in course order: Start, Water station Canal Bridge, ...
        assertEquals("Water station Canal Bridge", types.getAdapter().getItem(water));
        // Toggles that type's entry; the positive button then applies the filter to the map's
        // points.
        types.performItemClick(types.getChildAt(water), water, water);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // After the filter is applied, the filtered type's point has left the on-screen list.
        assertFalse(AppDriver.texts(main).contains("Water station Canal Bridge"));

        // Going back and reopening through the drawer gives a new course map. Its second page is
        // again the Canal Bridge water station, whose description the detail shows below.
        main.onBackPressed();
        AppDriver.settle();
        AppDriver.tap(main, "Navigate up");
        AppDriver.tap(main, "Course map");
        ((ViewPager) main.findViewById(R.id.course_view_viewpager)).setCurrentItem(1);
        AppDriver.settle();
        AppDriver.tap(main, "More");
        assertTrue(HomeJobsTest.shown(main) instanceof CourseViewDetailFragment);
        assertTrue(AppDriver.texts(main).contains("Water and sponges on both sides of the bridge."));
    }

    /** No location permission: the course still shows, without my location; a point with nothing more to tell opens nothing. */
    @Test
    public void withoutLocationPermissionTheCourseShowsAndAPointWithoutDetailStays() throws Exception {
        Activity main = drawnCourseMap(false);

        AppDriver.tap(main, "More"); // the Start has no picture or description
        // The course view is still the shown fragment, so the tap opened no detail.
        assertTrue(HomeJobsTest.shown(main) instanceof CourseViewFragment);
    }

    /** The home's course map card, when its tile has no picture of its own, counts the courses and their points. */
    @Test
    public void theHomeCardCountsTheCoursesAndOpensTheMap() throws Exception {
        // Blanks the image of every CourseMap tile in the shared configuration after remembering
        // it, so the card falls back to counts. Main opens only afterwards, so the card is built
        // from the changed tiles.
        for (EventTileSummary tile : ConfigManager.getInstance().getEventConfigurationModel().Tiles) {
            if (tile.Type == EventTileType.CourseMap) {
                tileImages.put(tile, tile.ImageUrl);
                tile.ImageUrl = null;
            }
        }
        Activity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Five courses and thirteen points, as the server's event data defines them.
        assertEquals("5", ((TextView) main.findViewById(R.id.tileMapCountTracks)).getText().toString());
        assertEquals("13", ((TextView) main.findViewById(R.id.tileMapCountPois)).getText().toString());
        AppDriver.tap(main, "Course map");
        assertTrue(HomeJobsTest.shown(main) instanceof CourseViewFragment);
    }
}

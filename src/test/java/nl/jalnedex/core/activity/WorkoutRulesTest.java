/*
 * Tests the workout logic of the core module inside a CoreTestApp. Each test works on the
 * application's single RunData, which is reset before every test, and some results are read from
 * the static DataPointSafe store. Setting changes go through the default SharedPreferences and
 * need invalidateSettings before formatting picks them up.
 */
package nl.jalnedex.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.CoreTestApp;
import nl.jalnedex.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules a running workout rests on: split intervals, the target end time, auto-pause, the
 * ghost runner and the pace display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class WorkoutRulesTest {
    private BaseApplication app;
    private RunData runData;

    @Before
    public void setUp() {
        app = BaseApplication.getBaseApp();
        runData = app.getRunData();
        // Reset so that time, distance and state from an earlier test do not carry over.
        runData.reset();
    }

    private static DataPoint point(float seconds, float meters) {
        // Every point has the same position; only the elapsed seconds and metres vary between
        // points.
        return new DataPoint(52.0, 5.0, 0, 5, seconds, meters, 0);
    }

    @Test
    public void distanceIntervalsCloseARowAtEachKilometer() {
        IntervalCalculator calculator = runData.getIntervalCalculator();
        calculator.setIntervalType(IntervalCalculator.TYPE_DISTANCE);
        calculator.setIntervalValue(1000);

        // The point at 1010 m passes 1000 m and closes the first interval. At 600 s and 1900 m,
        // the open one holds 600 − 310 = 290 s and 1900 − 1010 = 890 m.
        for (DataPoint p : Arrays.asList(point(0, 0), point(150, 500), point(310, 1010), point(600, 1900))) {
            calculator.updateIntervals(p);
        }

        assertEquals(2, DataPointSafe.getIntervalSize());
        IntervalBucket first = DataPointSafe.getIntervals().getFirst();
        assertTrue(first.voltooid);
        // The closed row keeps the full 1010 m, but its speed is 1000 m over 310 s, about 11.61
        // km/h.
        assertEquals(RunData.calculateSpeed(1000, 310), first.speed, 1e-4);
        assertEquals(1010, first.distanceInBucket);
        IntervalBucket open = DataPointSafe.getIntervals().getLast();
        assertFalse(open.voltooid);
        assertEquals(290, open.timeInBucket);
        assertEquals(890, open.distanceInBucket);
    }

    @Test
    public void targetEndTimeFollowsTheAverageSpeedSoFar() {
        Inschrijving target = new Inschrijving();
        target.AfstandInMeters = 5000;
        target.StreeftijdInSecondes = 1800;

        runData.setRunningTime(5);
        // With 5 s run and no distance, the end time equals the 1800 s target.
        assertEquals(1800, target.getStreefEindTijd(runData));

        // 2 km in 10 min is 12 km/h, so the last 3 km take 15 min.
        runData.setRunningTime(600);
        runData.setDistance(2000);
        assertEquals(1500, target.getStreefEindTijd(runData));
        // The 1800 s target minus the 1500 s estimate is 300 s.
        assertEquals(300, target.getStreefVerschil(runData));
    }

    @Test
    public void autoPausePausesAfterSlowAccurateFixesAndResumesWhenFast() {
        app.getSettings().enableAutoPause(true);
        runData.start();
        AutoPauseListener listener = new AutoPauseListener();
        // Running (activity 1): 4 slow fixes are counted, then an accurate slow fix more than 4 s
        // after the first one pauses.
        for (long time : new long[]{0, 500, 1000, 1500, 3000}) {
            listener.handleLocationChanged(fix(5, time), 1);
        }
        // A fix with 50 m accuracy does not pause, even though 4.2 s have passed since the first
        // fix.
        listener.handleLocationChanged(fix(50, 4200), 1);
        assertFalse(runData.isAutoPause);
        // The next accurate fix, 4.5 s after the first, sets the pause and stops running.
        listener.handleLocationChanged(fix(5, 4500), 1);
        assertTrue(runData.isAutoPause);
        assertFalse(runData.isRunning());

        // The same accurate fix, handled with 10 instead of 1 as the second argument, ends the
        // pause and running resumes.
        listener.handleLocationChanged(fix(5, 6000L), 10);
        assertFalse(runData.isAutoPause);
        assertTrue(runData.isRunning());
    }

    private static Location fix(float accuracy, long time) {
        Location location = new Location("gps");
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    @Test
    public void ghostRunnerIsWhereTheTargetPaceWouldBe() {
        Inschrijving ghostRun = new Inschrijving();
        ghostRun.setDoel(Inschrijving.DOEL_GHOST_RUNNING);
        ghostRun.AfstandInMeters = 1000;
        ghostRun.StreeftijdInSecondes = 360;   // 10 km/h
        ghostRun.RoutePathEncoded = "_p~iF~ps|U_ulLnnqC";
        runData.setInschrijving(ghostRun);

        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a posted callback, so the looper is idled before map[0] is used.
        new MapView(app).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();

        GhostRunCalculator ghost = new GhostRunCalculator(app, map[0], R.drawable.marker_ghost);
        ghost.prepareGhostRun();
        // 0, 100 and 200 m north: reached after 0, 36 and 72 s.
        double metersPerDegree = 6371009 * Math.PI / 180;
        ghost.prepareGhostTrack(Arrays.asList(new LatLng(52, 5), new LatLng(52 + 100 / metersPerDegree, 5), new LatLng(52 + 200 / metersPerDegree, 5)));

        DataPointSafe.addDataPoint(point(54, 140));
        ghost.updatePosition();
        // At 54 s the target pace has covered 54 / 360 × 1000 = 150 m, halfway between the second
        // and third points. The marker goes there, whatever the 140 m actually run.
        assertEquals(52 + 150 / metersPerDegree, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void speedIsShownAsPaceInTheChosenUnit() {
        // commit() writes at once, and invalidateSettings makes the settings object read the new
        // unit.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("generalSpeedUnit", "pace").commit();
        app.getSettings().invalidateSettings();
        // 12 km/h is 300 s per km, shown as 05:00.
        assertEquals("05:00 min/km", RunDataFormatter.getFormattedSpeed(12, true, false));
        // Walking pace beyond 30 min/km is shown as standing still.
        assertEquals("0:00 ", RunDataFormatter.getFormattedSpeed(1.5, false, false));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("speedUnit", "imperial").commit();
        app.getSettings().invalidateSettings();
        // 12 km/h is about 7.456 mi/h, so one mile takes 3600 / 7.456 ≈ 482.8 s, shown as 08:03.
        assertEquals("08:03 min/mi", RunDataFormatter.getFormattedSpeed(12, true, false));
    }
}

/*
 * Decides from each location update when the runner has just passed the next waypoint of the
 * current registration, and then plays that waypoint's audio fragment. A waypoint becomes a
 * candidate once the distance run along the route is within its radius of the waypoint's distance
 * from start and, except on an emulator, the straight-line distance is within four times that
 * radius. The closest approach is then tracked across updates in two fields, and the first reading
 * that is farther than the one before counts as the pass. The passed distance is stored in the run
 * data so that waypoint is skipped from then on.
 */
package nl.jalnedex.core.activity;

import android.util.Log;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.gis.PolylineUtil;

public class WaypointManager  {

    public static final boolean IsEnabled = true;
    /**
     * The straight-line check allows this many radii, so it is looser than the along-route window;
     * with radius 20 m the window is 40 m wide but the straight-line limit is 80 m.
     */
    public static final int CoordinaatRadiusMultiplier = 4;

    protected final BaseApplication app;

    public WaypointManager(BaseApplication application) {
        app = application;
    }

    /**
     * Distance from start of the waypoint whose approach is being tracked; a change here resets
     * the tracking.
     */
    private int currentWaypointAfstandVanafStartInMeters = 0;
    /**
     * Straight-line distance to the tracked waypoint from the previous update; a later reading
     * above it marks the pass.
     */
    private float previousAfstandTotWaypoint = 1000.0f;

    public void handleLocationUpdate(DataPoint coordinate) {

        RunData runData = app.getRunData();
        if (!runData.hasInschrijving()) {
            return;
        }
        Inschrijving inschrijving = runData.getInschrijving();

        if (!inschrijving.hasWaypoints()) {
            return;
        }

        for (InschrijvingWaypoint waypoint : inschrijving.Waypoints) {

            // waypoint bereikt?
            if (waypoint.AfstandVanafStartInMeters <= runData.previousWaypointAfstand) {
                // Any waypoint at or before the last passed distance is done, including one at the
                // same distance as the waypoint just passed.
                continue;
            }

            float waypointAfstandVerschil = Math.abs(coordinate.afstandInMeters - waypoint.AfstandVanafStartInMeters);

            // Check cumulative afstand (radius)
            boolean inRange = coordinate.afstandInMeters >= waypoint.AfstandVanafStartInMeters - waypoint.RadiusInMeters
                && coordinate.afstandInMeters <= waypoint.AfstandVanafStartInMeters + waypoint.RadiusInMeters;

            // Check XY radius
            float afstandTotWaypoint = PolylineUtil.distance(
                coordinate.latitude,
                coordinate.longitude,
                waypoint.Latitude,
                waypoint.Longitude);

            boolean inRangeXY = afstandTotWaypoint <= waypoint.RadiusInMeters * CoordinaatRadiusMultiplier;

            // Both checks are computed first, because the straight-line distance is needed below
            // for the approach tracking.
            if (!inRange) {
                continue;
            }
            if (!app.isEmulator() && !inRangeXY) {
                continue;
            }

            // On a new waypoint the previous reading is set very high, so the first reading inside
            // its range always counts as better.
            if (waypoint.AfstandVanafStartInMeters != currentWaypointAfstandVanafStartInMeters) {
                Log.i("WaypointManager", "In range van nieuw waypoint: " + waypoint.AfstandVanafStartInMeters);
                currentWaypointAfstandVanafStartInMeters = waypoint.AfstandVanafStartInMeters;
                previousAfstandTotWaypoint = 100000.0f;
            }

            // Example with a waypoint at radius 20 m: straight-line readings of 60, 30 and 35 m
            // give better, better, then worse, so the audio plays on the third update.
            boolean isBeter = afstandTotWaypoint <= previousAfstandTotWaypoint;
            Log.i("WaypointManager", "Afstand: " + waypointAfstandVerschil + ", vorige meting: " + previousAfstandTotWaypoint + (isBeter ? " (beter)" : " (slechter)"));

            // Distance grows again: the waypoint has just been passed
            if (!isBeter) {
                app.getAudioCoach().waypoint(waypoint.AudioFragmentKey);
                // Stored in the run data, so later updates skip this waypoint at the check at the
                // top of the loop.
                runData.previousWaypointAfstand = waypoint.AfstandVanafStartInMeters;
            }

            previousAfstandTotWaypoint = afstandTotWaypoint;
            // Only the first waypoint that is in range is handled on each update.
            break;
        }
    }
}

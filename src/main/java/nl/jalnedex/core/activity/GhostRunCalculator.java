/*
 * Moves a ghost marker along a planned route on a Google map, at the enrolment's average speed.
 * prepareGhostRun decides whether the current enrolment has a ghost-running goal and a route.
 * prepareGhostTrack then places the marker on the first point and records the cumulative distance
 * and expected time for each route point. updatePosition is then called repeatedly: it takes the
 * latest recorded time and interpolates the marker between the two route points that bracket that
 * time. The methods must be called in that order, because the tracking steps return early until
 * enabledForTraining has been set.
 */
package nl.jalnedex.core.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;
import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.gis.LatLngWithTimeAndDistance;
import nl.jalnedex.core.gis.PolylineUtil;
import nl.sybelix.common.util.MathUtils;

import timber.log.Timber;

public class GhostRunCalculator {
    private final List<LatLngWithTimeAndDistance> locationData;
    private final BaseApplication _app;
    private final int markerResourceId;
    private GoogleMap googleMap;
    private Marker marker;
    private boolean enabledForTraining;
    private boolean enabled;

    /**
     * enabled starts true and acts as an independent switch, while enabledForTraining stays false
     * until prepareGhostRun confirms a ghost-run goal.
     */
    public GhostRunCalculator(BaseApplication app, GoogleMap googleMap, int markerResourceId) {
        enabledForTraining = false;
        enabled = true;

        locationData = new LinkedList<>();

        _app = app;
        this.googleMap = googleMap;
        this.markerResourceId = markerResourceId;
    }

    /**
     * Only blocks further tracking; the marker and the prepared point list are left as they are.
     */
    public void clear() {
        enabledForTraining = false;
    }

    public void prepareGhostRun() {
        // The conditions short-circuit left to right, so with no map the run data is never
        // queried.
        enabledForTraining = googleMap != null &&
                _app.getRunData().hasInschrijving() &&
                _app.getRunData().getInschrijving().hasDoel() &&
                _app.getRunData().getInschrijving().getDoel() == Inschrijving.DOEL_GHOST_RUNNING &&
                _app.getRunData().getInschrijving().hasRoute();

        Timber.i("enabledForTraining: " + enabledForTraining);
    }

    /**
     * Requires a non-empty list, because get(0) throws otherwise; each call adds another marker
     * and appends to locationData without clearing it.
     */
    public void prepareGhostTrack(List<LatLng> locations) {
        if (!enabled) {
            return;
        }

        if (!enabledForTraining) {
            return;
        }

        Timber.i("Preparing ghost run...");

        LatLng previousLocation;
        Integer afstandsBijdrage = 0;

        MarkerOptions options = new MarkerOptions();
        options.position(locations.get(0));
        options.icon(BitmapDescriptorFactory.fromResource(markerResourceId));
        previousLocation = locations.get(0);
        marker = googleMap.addMarker(options);

        float averageSpeed = _app.getRunData().getInschrijving().getAverageSpeed();

        // The loop starts at index 0, so the first entry measures the first point against itself
        // and gets distance 0.
        for (int i = 0; i < locations.size(); i++) {
            LatLng location = locations.get(i);

            double sectorAfstand = PolylineUtil.distance(previousLocation, location);
            // Each sector is rounded before it is summed, so two sectors of 12.4 m give a total of
            // 24 m, not 25.
            afstandsBijdrage += MathUtils.round(sectorAfstand);

            float secondsForSectorDistance = RunData.calculateTimeFromDistanceAndSpeed(afstandsBijdrage, averageSpeed);

            Timber.i("Preparing ghost run: " + i + " = " + afstandsBijdrage + " @ " + secondsForSectorDistance);

            locationData.add(new LatLngWithTimeAndDistance(location, afstandsBijdrage, secondsForSectorDistance));

            previousLocation = location;
        }

        Timber.i("Prepared.");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        Timber.i("enabled: " + enabled);
    }

    public void updatePosition() {
        if (!enabledForTraining) {
            return;
        }

        if (!enabled) {
            return;
        }

        // Nothing has been prepared yet, so there is no track to follow.
        if (locationData.size() <= 0) {
            return;
        }

        DataPoint latestDataPoint = DataPointSafe.getLatestDataPoint();
        if (latestDataPoint == null) {
            return;
        }

        // If the first entry's time already reaches the recorded time, the time span is 0, f falls
        // back to 1, and the marker sits on the first point.
        LatLngWithTimeAndDistance previousData = locationData.get(0);

        for (LatLngWithTimeAndDistance currentData : locationData) {
            // The first entry at or past the recorded time closes the segment; with entries at 0,
            // 60 and 120 s and a recorded time of 90 s, the previous entry is 60 s, f = 30/60 =
            // 0.5, and the marker goes midway between the 60 s and 120 s points.
            if (currentData.getTime() >= latestDataPoint.tijdInSecondes) {
                float fullTimeSpan = currentData.getTime() - previousData.getTime();
                float myTimeSpan = latestDataPoint.tijdInSecondes - previousData.getTime();
                float f = fullTimeSpan > 0 ? myTimeSpan / fullTimeSpan : 1f;

                LatLng newLatLng = PolylineUtil.interpolate(previousData.getLatLng(), currentData.getLatLng(), f);

                marker.setPosition(newLatLng);
                // When the recorded time passes every entry, the loop ends without moving the
                // marker, so it stays where it was last placed.
                return;
            }

            previousData = currentData;
        }
    }
}

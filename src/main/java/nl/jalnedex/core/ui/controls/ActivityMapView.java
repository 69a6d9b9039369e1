/*
 * A map control that wraps a Google MapView to show a live activity: the track so far, interval
 * pins, a planned route, a ghost runner and the current hexagon tile. init registers the view as a
 * location listener and loads the map asynchronously, and every drawing method returns early until
 * that map exists. On each location update it extends the drawn track from the previous data point
 * and recenters the camera; in speed-overlay mode it also redraws everything at intervals. A full
 * redraw clears the map and rebuilds it from DataPointSafe, then sets the run data's
 * shouldRefreshInschrijving flag so tryShowGeplandeRoute draws the planned route once more and
 * clears the flag. The host must forward create, resume, pause, lowMemory, onSaveInstanceState and
 * destroy to this view.
 */
package nl.jalnedex.core.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.GhostRunCalculator;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.IntervalCalculator;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.api.models.HexagonTile;
import nl.jalnedex.core.gis.Coordinate;
import nl.jalnedex.core.gis.PolylineUtil;
import nl.jalnedex.core.interfaces.LocationUpdateListener;
import nl.jalnedex.core.maps.MarkerUtil;
import nl.jalnedex.core.session.SpeedColorizator;
import nl.sybelix.common.converters.DpConverter;

import timber.log.Timber;

@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
public class ActivityMapView extends FrameLayout implements LocationUpdateListener {
    // Fills the whole frame; MapView only works when the host forwards its lifecycle calls through
    // the methods below.
    private MapView mMapView;
    // Stays null until onMapReady runs, which is why the public drawing entry points check it
    // before touching the map.
    private GoogleMap mMap;

    // Built in onMapReady, so it is null before the map is ready; callers outside that path check
    // for null.
    private GhostRunCalculator ghostRunner;
    // Together with fromDataPoint, this is the end of the last drawn segment. A full redraw sets
    // both to null and then to the track's last point, and each location update moves them
    // forward.
    protected Location fromLocation = null;
    protected DataPoint fromDataPoint = null;
    private BaseApplication mApp;

    // Snapshot of the average speed taken at each full redraw, so all segments colored until the
    // next redraw share one reference speed; -1 means no snapshot yet.
    private double speedOverlayAvg = -1.0;

    // Interval pins currently on the map; a full redraw removes them and starts a new list.
    private List<Marker> mMarkerList = new ArrayList<>();

    public ActivityMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mMapView == null) {
            mMapView = new MapView(getContext());
        }
        mMapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mMapView);
    }

    // Needs a non-null app and must run before prepareTraining, resume and the location callbacks,
    // which all use mApp. The listener added here is removed again in destroy.
    public void init(BaseApplication app, final LatLng currentLoc) {
        mApp = app;

        if(app.getLocationManager() != null) {
            app.getLocationManager().addListener(this);
        }

        mMapView.getMapAsync(new OnMapReadyCallback() {
            /*
             * this callback gets called when the map is ready to display
             */
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap == null) {
                    // Check if we were successful in obtaining the map.
                    return;
                }

                mMap = googleMap;
                styleMap();

                /*
                 * Now enable users current location.
                 */
                try {
                    mMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    Timber.e("No permissions to enable location in ActivityMapView!!!", e);
                }

                // center map on the given location
                CameraPosition cameraPosition;
                // With a known location the camera opens on it at zoom 6; otherwise it opens on a
                // fixed point at zoom 9.
                if (currentLoc != null) {
                    cameraPosition = new CameraPosition.Builder()
                            .target(currentLoc)      // Sets the center of the map to current location
                            .zoom(6)                   // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder
                } else {
                    // niet de nederlandse always-visible-rare-wereld-kaart tonen, maar center NL, zoom 9
                    cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(51.877256, 5.167700))      // Sets the center of the map to center NL
                            .zoom(9)                   // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder
                }

                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);
                mMap.animateCamera(cu, 750, null);

                // One-shot listener: the first my-location fix snaps the camera there at zoom 14,
                // then unregisters itself so later fixes do not re-center; following the runner is
                // left to onLocationChanged.
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location loc) {
                        CameraPosition cp = new CameraPosition.Builder()
                                .target(new LatLng(loc.getLatitude(), loc.getLongitude()))
                                .zoom(14)
                                .build();

                        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
                        mMap.moveCamera(cu);
                        mMap.setOnMyLocationChangeListener(null);
                    }
                });

                ghostRunner = new GhostRunCalculator(app, mMap, R.drawable.marker_ghost);

                // Draws any track and pins already recorded, which matters when the map becomes
                // ready after the activity has started.
                refreshMapAndShowRoute();
            }
        });
    }

    // Must be called from the host's onCreate, before the MapView is used.
    public void create(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
    }

    public MapView getMapView() {
        return mMapView;
    }

     // Does nothing unless the refresh flag is set; tryShowGeplandeRoute itself returns while the
     // map is not ready.
     public void prepareTraining(){
        if(mApp.getRunData().shouldRefreshInschrijving){
            if (ghostRunner != null) {
                ghostRunner.prepareGhostRun();
            }

            tryShowGeplandeRoute();
        }
    }

    // Translucent fill (alpha 50) with an opaque stroke 3 dp wide in the same orange.
    private void addHexagonToMap(HexagonTile hex){
        PolygonOptions options = new PolygonOptions()
                .fillColor(Color.argb(50, 255, 145, 3))
                .strokeColor(Color.argb(255, 255, 145, 3))
                .strokeWidth(DpConverter.dpToPx(3));

        for (Coordinate c : hex.getVertices()) {
            options.add(new LatLng(c.Latitude, c.Longitude));
        }

        mMap.addPolygon(options);
    }

    // Draws the planned route and the current hexagon at most once per setting of the refresh
    // flag, because the flag is cleared at the end. A null map returns before that, so the flag
    // stays set and a later call can still draw.
    public void tryShowGeplandeRoute(){
        if (mMap == null) {
            return;
        }

        if (!mApp.getRunData().shouldRefreshInschrijving) {
            return;
        }

        if (mApp.getRunData().hasInschrijving() && mApp.getRunData().getInschrijving().hasRoute()) {
            List<LatLng> routePoint = PolylineUtil.decodePoly(mApp.getRunData().getInschrijving().RoutePathEncoded);
            // A decoded route needs more than two points before it becomes a ghost track and is
            // drawn.
            if (routePoint.size() > 2) {
                // ok, do conversion to ghost track
                ghostRunner.prepareGhostTrack(routePoint);

                // draw the "planned route"
                mMap.addPolyline(new PolylineOptions()
                        .addAll(routePoint)
                        .color(Color.argb(200, 255, 255, 255))
                        .width(10));
                // Drawn over the 10 px white line, so the 7 px blue line appears with a white
                // outline.
                mMap.addPolyline(new PolylineOptions()
                        .addAll(routePoint)
                        .color(Color.argb(200, 15, 126, 204))
                        .width(7));
            }
        }

        // The hexagon is drawn whether or not a planned route exists.
        if(mApp.getHardloopspelManager().getCurrentHexagonState() != null){
            addHexagonToMap(mApp.getHardloopspelManager().getCurrentHexagonState().getHexagon());
        }

        mApp.getRunData().shouldRefreshInschrijving = false;
    }

    /*
     * Clear all session related data and overlays (ghost calculator, tracking list)
     */
    public void clearAndRemoveAllSessionData() {
        // clear ghostrunner
        if (ghostRunner != null) {
            ghostRunner.clear();
            ghostRunner.prepareGhostRun();
        }

        refreshMapAndShowRoute();
    }

    public void lowMemory() {
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    public void resume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Runs after MapView.onResume so the redraw starts from an empty map; it also sets the
        // refresh flag that the last step checks.
        clearAndRemoveAllSessionData();

        if (mMap != null) {
            try {
                mMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                Timber.e(e);
            }
        }

        if (ghostRunner != null) {
            ghostRunner.prepareGhostRun();
        }

        // The flag is normally cleared by the redraw above, so this only draws when that redraw
        // returned early.
        if (mApp.getRunData().shouldRefreshInschrijving) {
            tryShowGeplandeRoute();
        }
    }

    public void pause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    // The empty callbacks exist only to satisfy LocationUpdateListener; position handling happens
    // in onLocationChanged.
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void onSignalReceived(Location location) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    // The segment runs between stored and latest DataPointSafe points, not the Location passed in;
    // that location only moves the camera.
    @Override
    public void onLocationChanged(Location loc) {
        if (mMap == null) {
            return;
        }

        final DataPoint toDataPoint = DataPointSafe.getLatestDataPoint();

        // Right after a full redraw with fewer than two stored points, or before any point exists,
        // there is no start point, so only the camera moves.
        if (fromDataPoint == null || toDataPoint == null) {
            // just got started!
        } else {
            addRouteLineSegment(fromDataPoint, toDataPoint);
        }

        final CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(loc.getLatitude(), loc.getLongitude()))
                .zoom(17)
                .build();

        // Moves without animation at zoom 17 so frequent updates do not queue camera animations.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        fromLocation = loc;

        fromDataPoint = toDataPoint;

        // Only in speed-overlay mode can a full redraw happen here, rebuilding the track and
        // recoloring it with the new average.
        if (shouldRefreshRoute()) {
            refreshMapAndShowRoute();
        }
    }

    // with the speed overlay, redraw the route now and then while it is being built.
    private boolean shouldRefreshRoute() {
        boolean refresh = false;

        boolean useRouteOverlay = mApp.getSettings().getRouteDisplay() == 1; // speed overlay
        if (useRouteOverlay) {
            int totalTrackPoints = DataPointSafe.getListSize();

            if (totalTrackPoints < 50 && totalTrackPoints % 5 == 0) {
                refresh = true;
            } else if (totalTrackPoints < 100 && totalTrackPoints % 10 == 0) {
                refresh = true;
            } else if (totalTrackPoints < 250 && totalTrackPoints % 15 == 0) {
                refresh = true;
            } else if (totalTrackPoints < 500 && totalTrackPoints % 30 == 0) {
                refresh = true;
            }
        }


        return refresh;
    }

    // map.clear removes every overlay, including the planned route and hexagon, which is why the
    // refresh flag is set again before they are redrawn at the end.
    public void refreshMapAndShowRoute() {
        if (mMap == null) {
            return;
        }

        Timber.d("Refresh route completely.");

        fromLocation = null;
        fromDataPoint = null;

        clearAllOverlays();
        // The removed polyline must be forgotten, or addRouteLineSegment would keep extending a
        // line that is no longer on the map.
        _routePolyline = null;

        // marker voor geplande route
        mApp.getRunData().shouldRefreshInschrijving = true;

        // herzetten tussentijd pins
        // clear all current interval pins...
        for (Marker m : mMarkerList) {
            m.remove();
        }

        mMarkerList = new ArrayList<>();

        // Get Interval markers from DataPointSafe class...
        List<IntervalBucket> intervals = DataPointSafe.getCopyOfIntervals();
        for (IntervalBucket ib : intervals) {
            // Only buckets marked isTussentijd or voltooid get a pin.
            if (ib.isTussentijd || ib.voltooid) {
                createMapPin(ib);
            }
        }

        // track route
        addRouteOverlay();
        tryShowGeplandeRoute();
    }

    // Needs at least two points; with 0 or 1 nothing is drawn and the start point stays null.
    // Speed-overlay mode takes the first point off the list so the loop pairs each point with the
    // one before it, e.g. A,B,C gives segments A-B and B-C. Plain mode keeps the first point in
    // the list, so A,B,C becomes one polyline through all three.
    private void addRouteOverlay() {
        speedOverlayAvg = mApp.getRunData().getAverageSpeed();
        boolean useRouteOverlay = mApp.getSettings().getRouteDisplay() == 1; // speed overlay

        List<DataPoint> points = DataPointSafe.getCopyOfDataPoints();
        List<LatLng> routePoints = new ArrayList<>();

        if (points.size() > 1) {
            DataPoint fromDataPoint;
            if (useRouteOverlay) {
                fromDataPoint = points.remove(0);
            } else {
                fromDataPoint = points.get(0);
            }

            DataPoint toDataPoint;
            for (DataPoint mapPoint : points) {
                toDataPoint = mapPoint;

                // snelheid pas toevoegen van zodra we een echt toDataPoint hebben
                if (useRouteOverlay) {
                    addRouteLineSegment(fromDataPoint, toDataPoint);
                } else {
                    routePoints.add(new LatLng(toDataPoint.latitude, toDataPoint.longitude));
                }

                fromDataPoint = toDataPoint;
            }

            // The track's last point becomes the start of the next live segment, so
            // onLocationChanged continues the line without a gap.
            this.fromLocation = fromDataPoint.toLocation();
            this.fromDataPoint = fromDataPoint;

            // In plain mode _routePolyline stays null here, so the next live update starts a new
            // two-point line from the last point and extends that one.
            if (!useRouteOverlay) {
                mMap.addPolyline(createLineOptions(
                        routePoints,
                        getContext().getResources().getColor(R.color.colorPrimaryDark)));
            }
        }
    }

    // Speed-overlay mode adds a separate polyline per segment so each can have its own color.
    // Plain mode creates one polyline on the first call and afterwards appends only toPoint;
    // setPoints is needed for the added point to show on the map.
    private void addRouteLineSegment(DataPoint fromPoint, DataPoint toPoint) {
        boolean useRouteOverlay = mApp.getSettings().getRouteDisplay() == 1; // speed overlay

        // add full line
        if (useRouteOverlay) {
            mMap.addPolyline(getSpeedOverlay(fromPoint, toPoint));
            return;
        }

        // default color route
        if (_routePolyline == null) {
            _routePolyline = mMap.addPolyline(getSpeedOverlay(fromPoint, toPoint));
            return;
        }

        List<LatLng> points = _routePolyline.getPoints();
        points.add(new LatLng(toPoint.latitude, toPoint.longitude));
        _routePolyline.setPoints(points);
    }

    private void clearAllOverlays() {
        if (mMap == null) {
            return;
        }
        mMap.clear();
    }

    private Polyline _routePolyline;

    // The color bounds lie 50% above and below the reference speed; for a reference of 3.0, high
    // is 4.5 and low is 1.5. The returned color comes from the destination point's speed. Outside
    // speed-overlay mode the line uses the primary dark color.
    private PolylineOptions getSpeedOverlay(DataPoint from, DataPoint to) {
        boolean useRouteOverlay = mApp.getSettings().getRouteDisplay() == 1; // speed overlay

        int targetColor = getContext().getResources().getColor(R.color.colorPrimaryDark);

        if (useRouteOverlay) {
            RunData runData = mApp.getRunData();
            // Uses the stored snapshot when there is one, otherwise the run's current average.
            double speedOverlayStart = (speedOverlayAvg <= 0.0) ? runData.getAverageSpeed() : speedOverlayAvg;
            double overlayFactor = speedOverlayStart / 2;
            // TODO: magic numbers weg
            double high = speedOverlayStart + overlayFactor;
            double low = speedOverlayStart - overlayFactor;

            SpeedColorizator.colorFromSpeed(from.speed, high, low, speedOverlayStart);
            targetColor = SpeedColorizator.colorFromSpeed(to.speed, high, low, speedOverlayStart);
        }

        return createLineOptions(from, to, targetColor);
    }

    // Same 11 px width as the two-point variant, so live segments and redrawn lines match.
    private PolylineOptions createLineOptions(List<LatLng> lineString, int color) {
        // finally, building actual polyline
        return new PolylineOptions()
                .addAll(lineString)
                .width(11)
                .color(color);
    }

    private PolylineOptions createLineOptions(DataPoint fromPoint, DataPoint toPoint, int color) {
        LatLng firstPoint = new LatLng(fromPoint.latitude, fromPoint.longitude);
        LatLng secondPoint = new LatLng(toPoint.latitude, toPoint.longitude);

        // finally, building actual polyline
        return new PolylineOptions()
                .add(firstPoint, secondPoint)
                .width(11)
                .color(color);
    }

    // A style that fails to parse or a missing resource is only logged, and the map keeps its
    // default look.
    private void styleMap() {
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = mMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            getContext(), R.raw.mapstyle_silver_empty));

            if (!success) {
                Timber.e("Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Timber.e(e);
        }
    }

    // Returns while the map is not ready. A bucket with latitude or longitude exactly 0 gets no
    // pin. The icon is a bitmap with the value and unit written onto the template drawable.
    public void createMapPin(IntervalBucket ib) {

        if (mMap == null) {
            return;
        }

        if (ib.latitude != 0 && ib.longitude != 0) {
            // haal gemarkeerde afstand op
            String infoWindowDisplayString = getIntervalValueForDisplay(ib);
            String infoWindowUnit = getIntervalUnitForDisplay();

            Timber.d("Adding new pin " + infoWindowDisplayString + " " + infoWindowUnit + " @ lat: " + ib.latitude + ", lon: " + ib.longitude);

            BitmapDescriptor bmpDesc =
                    BitmapDescriptorFactory.fromBitmap(
                            MarkerUtil.writeOnDrawable(getContext(),
                                    getResources().getDrawable(R.drawable.ic_action_ic_marker_interval_template),
                                    infoWindowDisplayString, infoWindowUnit));

            Marker m = mMap.addMarker(
                    new MarkerOptions()
                            .position(new LatLng(ib.latitude, ib.longitude))
                            .icon(bmpDesc));

            mMarkerList.add(m);
        }
    }

    // Time intervals show (startTime + timeInBucket) divided by 60, next to the minutes label.
    // Distance intervals round the covered distance down to a whole multiple of the interval
    // value, e.g. interval 500 and distance 1730 give 3 multiples, so 1500 is formatted.
    public String getIntervalValueForDisplay(IntervalBucket ib) {
        String intervalDisplay;
        if(mApp.getRunData().getIntervalCalculator().getIntervalType() == IntervalCalculator.TYPE_TIME) // TIJD
        {
            // display time instead
            intervalDisplay = "" + (ib.startTime + ib.timeInBucket) / 60;
        } else {
            // Uses the default locale's symbols, so the decimal separator follows the device
            // locale.
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            DecimalFormat df;
            // Only the 500 interval allows one decimal, since its multiples fall on half units,
            // while other values show no decimals.
            if (mApp.getRunData().getIntervalCalculator().getIntervalValue() == 500) {
                df = new DecimalFormat("#.#", otherSymbols);
            } else {
                df = new DecimalFormat("#", otherSymbols);
            }

            // make sure there is only 1 "floored" section
            int floored = (int)Math.floor(((ib.startDistance + ib.distanceInBucket) / mApp.getRunData().getIntervalCalculator().getIntervalValue()));
            intervalDisplay = RunDataFormatter.getFormattedDistanceInKmOrMile(floored * mApp.getRunData().getIntervalCalculator().getIntervalValue(), false, df);
        }
        return intervalDisplay;
    }

    // Time intervals use the short minutes label; distance intervals use kilometres or miles
    // according to the metric setting.
    public String getIntervalUnitForDisplay() {
        String intervalUnit;
        if (mApp.getRunData().getIntervalCalculator().getIntervalType() == IntervalCalculator.TYPE_TIME) { // TIJD
            intervalUnit = mApp.getString(R.string.minutes_short);
        } else {
            intervalUnit = mApp.getSettings().speedUnitIsMetric() ? mApp.getString(R.string.kilometers_short) : mApp.getString(R.string.miles_short);
        }

        return intervalUnit;
    }

    // Safe to call even if init never ran, since mApp is checked before the listener is removed.
    public void destroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // init added this view to the application-wide location manager.
        if (mApp != null && mApp.getLocationManager() != null) {
            mApp.getLocationManager().removeListener(this);
        }
    }
}

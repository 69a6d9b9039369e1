/*
 * Draws an event's race courses on a Google map and keeps the markers, polylines and POI filters
 * for each race in step with what the user selects. The public getRaceCourse(Integer, boolean)
 * stores the POI display mode and then loads the EventRacesModel through EventRacesModelHelper.
 * That load fills mRacesForDisplay with one RaceDisplayModel per race and hands off to
 * displaySingleRace, which draws the route, start and finish, POIs and timeline markers.
 * filterPoisForDisplay rebuilds a race's visible POI list from a type-to-boolean dictionary.
 * setMapListeners, reached from tryEnableLocation once location permission is held, refreshes
 * distance markers and POIs on camera moves and routes marker, info-window and map clicks. The
 * helpers share mRacesForDisplay, mVisibleRaces, mCurrentlyDisplayedTrack and mPoiGeneration, so
 * most calls remove what is drawn before drawing again.
 */
package com.dornevik.eventapp.maphelpers;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.RaceDisplayModel;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.models.AppConfigModel;
import com.dornevik.eventapp.config.models.AppEditionEnum;
import com.dornevik.eventapp.interfaces.MapHelperListener;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.util.MapPoiUtil;
import com.dornevik.eventapp.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import nl.jalnedex.core.gis.Coordinate;
import nl.jalnedex.core.gis.CoordinateUtil;
import nl.jalnedex.core.gis.PolylineUtil;
import nl.sybelix.common.converters.DpConverter;
import nl.sybelix.common.util.PermissionsManager;
import nl.sybelix.common.util.StringUtil;

import timber.log.Timber;

/**
 * Also acts as the permission callback, so a location request started in tryEnableLocation can
 * finish here and rerun it.
 */
public class MapCourseHelper implements ActivityCompat.OnRequestPermissionsResultCallback {

    private final MapView mMapView;
    private final GoogleMap mMap;
    private final FragmentActivity mActivity;
    /**
     * Keyed by race id. Insertion order is the race order of the loaded model, and it sets both
     * the iteration order and the order in which setColors hands out palette colors.
     */
    public final HashMap<Integer, RaceDisplayModel> mRacesForDisplay;
    /**
     * Remembers the last flag given to tryEnableLocation so the permission callback can apply the
     * same choice after the user grants access.
     */
    private boolean mEnableLocation = false;
    private MapHelperListener mListener;

    /**
     * POI type to enabled flag, set only by filterPoisForDisplay. Until then it is null, and
     * tryAddStartAndFinishPois adds no start or finish POI.
     */
    private HashMap<Integer, Boolean> mMarkersEnabledByFilterDictionary;

    /**
     * Filled asynchronously by the constructor's load and by getRaceCourse, and stays null until
     * one of them succeeds.
     */
    @Nullable
    private EventRacesModel mEventRacesModel;
    /**
     * Display mode read by addPoisToMap: -1 shows no POIs, -2 and -3 select fixed groups, and any
     * other value is treated as a POI type. It is compared with int literals, so the boxed value
     * is unboxed on each check.
     */
    private Integer mPoiTypesToDisplay;

    /**
     * Measured from the visible map bounds on camera idle after a zoom change, and passed to
     * MapPoiUtil.showPoiByDistance to thin out POIs in the -2 and -3 modes.
     */
    private float mDisplayedDistance;

    private boolean mShowDistanceIndicators = false;
    /**
     * Ids of races that drawRoute has handled since the last clear. addPoisToMap draws POIs only
     * for ids in this list.
     */
    private List<Integer> mVisibleRaces = new ArrayList<>();

    /**
     * Id of the race last matched in displaySingleRace. Filtering, camera-idle refreshes and
     * marker clicks act on this race only.
     */
    private int mCurrentlyDisplayedTrack;

    // Advanced on every POI removal so icon loads started before it are not added afterwards.
    private int mPoiGeneration = 0;

    /**
     * Starts loading the races model at construction and ignores errors, so mEventRacesModel may
     * still be null when the first display call arrives.
     */
    public MapCourseHelper(MapView mapView, GoogleMap map, FragmentActivity activity) {
        mMapView = mapView;
        mMap = map;
        mActivity = activity;

        // LinkedHashMap rather than HashMap so race iteration follows the order in which races are
        // put.
        mRacesForDisplay = new LinkedHashMap<>();

        EventRacesModelHelper.INSTANCE.getEventRacesModel(new EventRacesModelHelper.listener() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(EventRacesModel mEventRacesModel) {
                MapCourseHelper.this.mEventRacesModel = mEventRacesModel;
            }
        });
    }

    /**
     * Increments the generation first, so pending custom-icon loads see a different value and drop
     * their result. It then removes each POI marker, start-zone line and start-zone marker of
     * every race and nulls the fields, so later null checks treat them as not drawn. Route lines,
     * distance markers and timeline markers are left untouched.
     */
    private void RemovePois() {
        mPoiGeneration++;
        for (RaceDisplayModel race : mRacesForDisplay.values()) {
            if (race.filteredPois == null || race.filteredPois.size() == 0) {
                continue;
            }

            for (EventRacesModel.PointOfInterestSummary pois : race.filteredPois) {
                if ((pois.Marker != null)) {
                    pois.Marker.remove();
                    pois.Marker = null;
                }

                if ((pois.mStartZone != null)) {
                    pois.mStartZone.remove();
                    pois.mStartZone = null;
                }

                if ((pois.mStartZoneMarker != null)) {
                    pois.mStartZoneMarker.remove();
                    pois.mStartZoneMarker = null;
                }
            }
        }
    }

    /**
     * Loads the POI's icon URL through Glide as a bitmap scaled with fitCenter into a 36 dp
     * square, then centers the icon on the coordinate with anchor 0.5, 0.5.
     */
    private void addCustomIconMarkerToMap(final EventRacesModel.PointOfInterestSummary poiSummary) {
        final int sizeInPx = DpConverter.dpToPx(36);
        // Captured at request time and compared in the callback with the current mPoiGeneration.
        final int generation = mPoiGeneration;

        RequestOptions options = new RequestOptions()
                .fitCenter()
                .override(sizeInPx, sizeInPx);

        Glide.with(mActivity)
                .asBitmap()
                .load(poiSummary.MarkerIconUrl)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Added only when the bitmap is ready, so poiSummary.Marker stays null
                        // until then and is never set if loading fails or the POIs were removed
                        // meanwhile.
                        if (generation != mPoiGeneration) {
                            return;
                        }
                        poiSummary.Marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(poiSummary.Latitude, poiSummary.Longitude))
                                .anchor(0.5f, 0.5f)
                                .title(poiSummary.Name)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    }
                });
    }

    /**
     * Chooses how a POI is drawn. A non-empty icon URL goes through the asynchronous Glide path.
     * Otherwise a marker with the POI type's bundled icon is added at once. A timeline POI without
     * a URL is skipped unless the event configuration is the Gold edition.
     */
    private void addPoiMarkerToMap(EventRacesModel.PointOfInterestSummary poiSummary) {
        if (mMap == null) {
            return;
        }

        if (StringUtil.isNotNullOrEmpty(poiSummary.MarkerIconUrl)) {
            addCustomIconMarkerToMap(poiSummary);
            return;
        }

        // This checks the event configuration, while addTimeLineMarkersToMap checks the parent
        // configuration with the opposite condition.
        if (poiSummary.Type == EventRacesModel.TIMELINE && ConfigManager.getInstance().getEventConfigurationModel().Configuration.AppEdition != AppEditionEnum.AppEditionGold) {
            return;
        }

        poiSummary.Marker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(poiSummary.Latitude, poiSummary.Longitude))
                .title(poiSummary.Name)
                .icon(BitmapDescriptorFactory.fromResource(poiSummary.getIconId())));
    }

    /**
     * Shows the POIs of one race. It removes the POIs of every race first, so at most one race's
     * POIs stay on the map after each call. It then applies the display mode; only the -2 and -3
     * modes also filter by displayed distance.
     */
    private void addPoisToMap(int raceId, boolean resetDisplay) {

        RemovePois();

        RaceDisplayModel raceModel = mRacesForDisplay.get(raceId);

        if (raceModel == null) {
            return;
        }

        // pois for race aren't saved yet
        if ((raceModel.filteredPois == null || raceModel.filteredPois.size() == 0) && (raceModel.allPoisForTrack == null || raceModel.allPoisForTrack.size() == 0)) {
            // Loads the race's POI list from the loaded model on first use. It is only reached
            // when both lists are empty or null.
            for (EventRacesModel.EventRaceSummary Race : mEventRacesModel.Races) {
                if (Race.Id == raceId) {
                    raceModel.allPoisForTrack = Race.getPointsOfInterest();
                }
            }
        }

        // A race that drawRoute has not handled since the last clear keeps its loaded list but
        // gets no POIs drawn.
        if (!isRaceVisible(raceId)) {
            return;
        }

        if (resetDisplay) {
            // Assigns the same list object, not a copy, so the start and finish POIs added next
            // also land in allPoisForTrack.
            raceModel.filteredPois = raceModel.allPoisForTrack;
        }

        // Runs before the mode checks, so start and finish entries join the list even in mode -1,
        // which then draws nothing.
        tryAddStartAndFinishPois(raceModel);

        // no POIS
        if (mPoiTypesToDisplay == -1) {
            return;
        }

        // all POIs except types 101 and 202
        if (mPoiTypesToDisplay == -2) {
            for (EventRacesModel.PointOfInterestSummary poi : raceModel.filteredPois) {

                if (poi.Type == EventRacesModel.TIMELINE || poi.Type == EventRacesModel.ARROW) {
                    continue;
                }

                // Line POIs are drawn as colored polylines through drawStartZone, not as markers.
                if (poi.Type == EventRacesModel.LINE) {
                    if (MapPoiUtil.showPoiByDistance(mDisplayedDistance, poi)) {
                        drawStartZone(poi);
                    }
                    continue;
                }

                if (MapPoiUtil.showPoiByDistance(mDisplayedDistance, poi)) {
                    addPoiMarkerToMap(poi);
                }
            }
            return;
        }

        // POIs
        if (mPoiTypesToDisplay == -3) {
            for (EventRacesModel.PointOfInterestSummary poi : raceModel.filteredPois) {

                // Keeps only drinks, drinks-and-food, line, timeline and first-aid POIs.
                // Everything else is skipped.
                if (poi.Type != EventRacesModel.DRINKS && poi.Type != EventRacesModel.DRINKSANDFOOD && poi.Type != EventRacesModel.LINE && poi.Type != EventRacesModel.TIMELINE && poi.Type != EventRacesModel.FIRSTAID) {
                    continue;
                }

                if (poi.Type == EventRacesModel.LINE) {
                    if (MapPoiUtil.showPoiByDistance(mDisplayedDistance, poi)) {
                        drawStartZone(poi);
                    }
                    continue;
                }

                if (MapPoiUtil.showPoiByDistance(mDisplayedDistance, poi)) {
                    addPoiMarkerToMap(poi);
                }
            }
            return;
        }

        // Single-type mode. A POI passes when its icon matches the icon of the selected type or
        // the start or finish icon, so types that share an icon are shown together. No distance
        // filter applies here.
        for (EventRacesModel.PointOfInterestSummary poi : raceModel.filteredPois) {

            // only display the selected POI type
            // exception for start and finish, these always get displayed.
            if (poi.getIconId() != poi.getIconId(mPoiTypesToDisplay) && poi.getIconId() != poi.getIconId(EventRacesModel.START) && poi.getIconId() != poi.getIconId(EventRacesModel.FINISH))
                continue;

            addPoiMarkerToMap(poi);
        }
    }

    /**
     * Adds a fixed timeline icon for each timeline of the race, but only when the parent
     * configuration is not Gold. The returned markers are not stored, so RemovePois does not
     * remove them; the mMap.clear in displaySingleRace does.
     */
    private void addTimeLineMarkersToMap(int raceId) {

        RaceDisplayModel displayedRaceModel = mRacesForDisplay.get(raceId);

        if (displayedRaceModel == null) {
            return;
        }

        if (displayedRaceModel.timelines == null) {
            return;
        }

        if (displayedRaceModel.timelines.isEmpty()) {
            return;
        }

        if (ConfigManager.getInstance().getParentModel().Configuration.AppEdition == AppEditionEnum.AppEditionGold) {
            return;
        }

        for (EventRacesModel.PointOfInterestSummary timeLine : displayedRaceModel.timelines) {
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(timeLine.Latitude, timeLine.Longitude))
                    .title(timeLine.Name)
                    .icon(BitmapDescriptorFactory.fromResource(nl.sybelix.common.R.drawable.poi_marker_101)));
        }
    }

    /**
     * Draws a race route as two stacked polylines and refits the camera. A 7 dp outline at z-index
     * 1 sits under the 5 dp race-colored line at z-index 2, so the route gets a light halo.
     */
    private void drawRoute(final EventRacesModel.EventRaceSummary currentRace) {

        RaceDisplayModel raceModel = mRacesForDisplay.get(currentRace.Id);

        if (raceModel == null) {
            return;
        }

        if (raceModel.routeLine != null && raceModel.routeOutline != null) {
            // if polylines already exists, remove it to avoid drawing multiple racelines.
            raceModel.routeLine.remove();
            raceModel.routeOutline.remove();
        }

        // Added before the path check, so a race without a route still counts as visible for
        // addPoisToMap.
        mVisibleRaces.add(currentRace.Id);

        if (currentRace.tryGetPathEncoded() == null) {
            // Races marked as secret fail silently. Other races show a short toast that no route
            // was found.
            if (!currentRace.shouldKeepSecret()) {
                //No route found
                Toast.makeText(mActivity, EventApp.getApp().getContext().getString(com.dornevik.eventapp.scorerun.R.string.event_course_map_no_route_found), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Create Polyline with colours from configuration
        List<LatLng> points = PolylineUtil.decodePoly(currentRace.tryGetPathEncoded());

        PolylineOptions polyline = new PolylineOptions();
        for (LatLng location : points) {
            polyline.add(location);
        }

        // Runs before drawing so raceModel.raceColor is no longer 0 when the route line takes its
        // color.
        setColors();

        int outlineWidth = DpConverter.dpToPx(7);
        int lineWidth = DpConverter.dpToPx(5);

        raceModel.routeOutline = mMap.addPolyline(polyline.width(outlineWidth).color(EventApp.getApp().getResources().getColor(nl.sybelix.common.R.color.app_transparant_white)).zIndex(1f));
        raceModel.routeLine = mMap.addPolyline(polyline.width(lineWidth).color(raceModel.raceColor).zIndex(2f));
        // Set only when both lines were added. Early returns above leave it unchanged.
        raceModel.hasBeenDrawn = true;

        setCameraToDrawnRoutes();
    }

    /**
     * Draws a line POI's encoded polyline at 7 dp in its hex color. It skips POIs without a line
     * or a color. The result is stored in poi.mStartZone so RemovePois can remove it and
     * showStartZoneMarker can search it.
     */
    private void drawStartZone(EventRacesModel.PointOfInterestSummary poi) {

        if (poi == null || poi.PolylineEncoded == null || poi.ColorHex == null) {
            return;
        }

        List<LatLng> points = PolylineUtil.decodePoly(poi.PolylineEncoded);

        PolylineOptions polyline = new PolylineOptions();

        polyline.color(Color.parseColor(poi.ColorHex));

        for (LatLng location : points) {
            polyline.add(location);
        }

        poi.mStartZone = mMap.addPolyline(polyline.width(DpConverter.dpToPx(7)));
    }

    /**
     * Loads the races model and builds the per-race display state. put replaces any earlier entry
     * for the same id with a new RaceDisplayModel, so earlier drawn state and colors are dropped
     * from the map. An empty race list is reported as an error; otherwise the listener gets the
     * tracks and one race is displayed without clearing the map.
     */
    private void getRaceCourse(final int trackToDisplayId) {
        EventRacesModelHelper.INSTANCE.getEventRacesModel(new EventRacesModelHelper.listener() {

            @Override
            public void onError() {
                if (mActivity == null) {
                    return;
                }

                if (mListener != null) {
                    mListener.displayError(nl.jalnedex.core.R.string.dialog_shared_network_error_message);
                }
            }

            @Override
            public void onSuccess(EventRacesModel mEventRacesModel) {
                if (mActivity == null) {
                    return;
                }

                MapCourseHelper.this.mEventRacesModel = mEventRacesModel;

                for (EventRacesModel.EventRaceSummary Race : MapCourseHelper.this.mEventRacesModel.Races) {
                    mRacesForDisplay.put(Race.Id, new RaceDisplayModel(Race.Id, Race.getTimelines()));

                }

                if (MapCourseHelper.this.mEventRacesModel.Races.isEmpty()) {
                    if (mListener != null) {
                        mListener.displayError(com.dornevik.eventapp.scorerun.R.string.event_course_map_no_route_found);
                    }
                } else {

                    if (mListener != null) {
                        mListener.setTracks(mEventRacesModel);
                    }

                    // An id of 0 means the first race. With races [12, 15] and trackToDisplayId 0,
                    // race 12 is displayed; with 15 passed, race 15 is displayed.
                    int trackId = trackToDisplayId == 0 ? mEventRacesModel.Races.get(0).Id : trackToDisplayId;

                    displaySingleRace(trackId, false);
                }
            }
        });
    }

    /**
     * Fits the camera to the points of every drawn route line. With a laid-out map view it fits
     * those bounds with 30 px padding when there are more than 5 points, and otherwise centers on
     * the configured event location at zoom 15. Before layout, when width or height is 0, it uses
     * the screen size. LatLngBounds.Builder.build throws when no point was included; the catch
     * logs it and leaves the camera in place.
     */
    private void setCameraToDrawnRoutes() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int pointsCount = 0;
        for (RaceDisplayModel race : mRacesForDisplay.values()) {
            if (race.routeLine == null || !race.hasBeenDrawn) {
                continue;
            }

            pointsCount += race.routeLine.getPoints().size();
            for (LatLng latlng : race.routeLine.getPoints()) {
                builder.include(latlng);
            }
        }

        int width = mMapView != null ? mMapView.getWidth() : 0;
        int height = mMapView != null ? mMapView.getHeight() : 0;

        try {
            if (mMap != null) {
                if (height != 0 && width != 0) {
                    if (pointsCount > 5)
                        MapUtil.tryMoveCameraToBounds(mMap, builder.build(), width, height, 30);
                    else {
                        AppConfigModel config = ConfigManager.getInstance().getEventConfigurationModel().Configuration;
                        MapUtil.tryMoveCamera(mMapView, new LatLng(config.Latitude, config.Longitude), 15, false);
                    }
                } else {
                    MapUtil.tryMoveCameraToBounds(mMap, builder.build(), EventApp.getApp().getResources().getDisplayMetrics().widthPixels, EventApp.getApp().getResources().getDisplayMetrics().heightPixels, 30);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Gives each race whose color is still 0 the next palette color, in map order, wrapping at the
     * end of the palette. For example, with 3 colors and 4 uncolored races the races get colors 0,
     * 1, 2, 0. The index counts only races colored in this call, so a race colored in a later call
     * starts again from the first palette color.
     */
    private void setColors() {
        int colorIndex = 0;

        for (RaceDisplayModel race : mRacesForDisplay.values()) {
            if (race.raceColor == 0) {

                if (colorIndex > (RaceDisplayModel.colors.size() - 1)) // we have more races than colors, reset index to reuse colors
                {
                    colorIndex = 0;
                }

                race.raceColor = RaceDisplayModel.colors.get(colorIndex);
                colorIndex++;
            }
        }
    }

    /**
     * On a map click, finds the drawn start-zone line with the point nearest to the click, over
     * all races. A marker is placed at the middle of that line. With an even point count the
     * middle is halfway along the segment between the two central points; for example, 4 points
     * use indices 1 and 2. With an odd count the middle is the central point; for example, 5
     * points use index 2.
     */
    private void showStartZoneMarker(LatLng latLng) {

        // Starting value for the nearest distance. A point counts only when it is closer than
        // this.
        float shortestDistance = 50000f;
        LatLng position = null;
        EventRacesModel.PointOfInterestSummary poi = null;

        for (RaceDisplayModel raceDisplayModel : mRacesForDisplay.values()) {
            for (EventRacesModel.PointOfInterestSummary pointOfInterest : raceDisplayModel.filteredPois) {
                if (pointOfInterest.Type != EventRacesModel.LINE || pointOfInterest.mStartZone == null) {
                    continue;
                }

                for (LatLng points : pointOfInterest.mStartZone.getPoints()) {
                    // find the start zone point closest to the clicked location
                    float pointDistance = PolylineUtil.distance(latLng, points);

                    if (pointDistance < shortestDistance) {
                        shortestDistance = pointDistance;
                        poi = pointOfInterest;

                        if (pointOfInterest.mStartZone.getPoints().size() % 2 == 0) {
                            LatLng pointBefore = pointOfInterest.mStartZone.getPoints().get((pointOfInterest.mStartZone.getPoints().size() / 2) - 1);
                            LatLng pointAfter = pointOfInterest.mStartZone.getPoints().get(pointOfInterest.mStartZone.getPoints().size() / 2);
                            float distBefore = PolylineUtil.distance(pointBefore, pointAfter);

                            List<Coordinate> middleCoords = new ArrayList<>();
                            middleCoords.add(new Coordinate(pointBefore.latitude, pointBefore.longitude));
                            middleCoords.add(new Coordinate(pointAfter.latitude, pointAfter.longitude));
                            Coordinate measuredMiddlePoint = CoordinateUtil.coordinateAtDistance(middleCoords, distBefore / 2);

                            position = new LatLng(measuredMiddlePoint.Latitude, measuredMiddlePoint.Longitude);
                        } else {
                            position = pointOfInterest.mStartZone.getPoints().get((int) Math.floor(pointOfInterest.mStartZone.getPoints().size() / 2));
                        }
                    }
                }
            }
        }

        // Acts only if the nearest point is closer than 65. It then adds the marker, opens its
        // info window and pans to it.
        if (poi != null && position != null && shortestDistance < 65) {
            poi.mStartZoneMarker = mMap.addMarker(new MarkerOptions()
                    .position(position)
                    .title(poi.Name)
                    .icon(BitmapDescriptorFactory.fromResource(nl.sybelix.common.R.drawable.poi_marker_27)));

            poi.mStartZoneMarker.showInfoWindow();
            mMap.animateCamera(CameraUpdateFactory.newLatLng(position));
        }
    }

    /**
     * Makes sure the race's visible list begins with a start POI and ends with a finish POI. Each
     * is added only when the filter dictionary maps its type to true. A null list is left alone.
     * Because it checks the first and last types, a repeat call adds nothing: [DRINKS, FIRSTAID]
     * with both enabled becomes [START, DRINKS, FIRSTAID, FINISH], and a second call sees START
     * first and FINISH last.
     */
    private void tryAddStartAndFinishPois(RaceDisplayModel race) {
        if (race.filteredPois == null) {
            return;
        }

        // Empty list: start is appended, then finish, each when enabled.
        if (race.filteredPois.size() == 0) {

            EventRacesModel.PointOfInterestSummary start = MapPoiUtil.createStartPoi(EventApp.getApp(), mEventRacesModel, race);
            EventRacesModel.PointOfInterestSummary finish = MapPoiUtil.createFinishPoi(EventApp.getApp(), mEventRacesModel, race);

            if (start != null) {
                if (mMarkersEnabledByFilterDictionary != null && mMarkersEnabledByFilterDictionary.get(EventRacesModel.START) != null && mMarkersEnabledByFilterDictionary.get(EventRacesModel.START)) {
                    race.filteredPois.add(start);
                }

            }
            if (finish != null) {
                if (mMarkersEnabledByFilterDictionary != null && mMarkersEnabledByFilterDictionary.get(EventRacesModel.FINISH) != null && mMarkersEnabledByFilterDictionary.get(EventRacesModel.FINISH)) {
                    race.filteredPois.add(MapPoiUtil.createFinishPoi(EventApp.getApp(), mEventRacesModel, race));
                }
            }
            return;
        }

        EventRacesModel.PointOfInterestSummary firstPOI = race.filteredPois.get(0);
        // Read before the start POI is inserted at index 0, so this is the original last entry.
        EventRacesModel.PointOfInterestSummary lastPOI = race.filteredPois.get(race.filteredPois.size() - 1);


        if (firstPOI != null && firstPOI.Type != EventRacesModel.START) {
            EventRacesModel.PointOfInterestSummary newStartPOI = MapPoiUtil.createStartPoi(EventApp.getApp(), mEventRacesModel, race);

            if (newStartPOI != null) {
                if (mMarkersEnabledByFilterDictionary != null && mMarkersEnabledByFilterDictionary.get(EventRacesModel.START) != null && mMarkersEnabledByFilterDictionary.get(EventRacesModel.START)) {
                    race.filteredPois.add(0, newStartPOI);
                }
            }
        }
        if (lastPOI != null && lastPOI.Type != EventRacesModel.FINISH) {
            EventRacesModel.PointOfInterestSummary newFinishPOI = MapPoiUtil.createFinishPoi(EventApp.getApp(), mEventRacesModel, race);

            if (newFinishPOI != null) {
                if (mMarkersEnabledByFilterDictionary != null && mMarkersEnabledByFilterDictionary.get(EventRacesModel.FINISH) != null && mMarkersEnabledByFilterDictionary.get(EventRacesModel.FINISH)) {
                    race.filteredPois.add(newFinishPOI);
                }
            }
        }
    }

    /**
     * Takes one race off the map. It removes its route lines, distance markers and POI markers,
     * and resets hasBeenDrawn so the next displaySingleRace draws the route again. The race stays
     * in mVisibleRaces, and its start-zone lines are not removed.
     */
    public void clearDrawnRoute(int raceId) {

        for (RaceDisplayModel race : mRacesForDisplay.values()) {
            if (race.raceId == raceId) {
                race.hasBeenDrawn = false;

                if (race.routeLine != null && race.routeOutline != null) {
                    race.routeLine.remove();
                    race.routeOutline.remove();
                }

                for (Marker distanceMarker : race.mDistanceMarkers) {

                    distanceMarker.remove();
                }

                for (EventRacesModel.PointOfInterestSummary poi : race.filteredPois) {
                    if (poi != null && poi.Marker != null) {
                        poi.Marker.remove();
                    }
                }
            }
        }
    }

    /**
     * Shows one race. With clear set, it wipes the whole map and resets the drawn flags and the
     * visible list first, so only this race gets drawn again. Otherwise the race is added to what
     * is already shown. Distance markers are added first, when enabled and zoomed past 14. Nothing
     * else happens while the races model is not loaded.
     */
    public void displaySingleRace(int raceId, boolean clear) {
        if (clear) {
            RemovePois();
            mVisibleRaces.clear();

            // reset hasBeenDrawn boolean to force drawing all racelines, since we wiped the map
            for (RaceDisplayModel race : mRacesForDisplay.values()) {
                race.hasBeenDrawn = false;
            }
            mMap.clear();
        }

        if (mShowDistanceIndicators && mMap.getCameraPosition().zoom > 14) {
            DistanceMarkersUtil.addDistanceMarkers(mMap, raceId, mRacesForDisplay.get(raceId));
        }

        if (mEventRacesModel == null) {
            return;
        }

        for (EventRacesModel.EventRaceSummary Race : mEventRacesModel.Races) {
            if (Race.Id == raceId) {

                mCurrentlyDisplayedTrack = raceId;

                // Creates the display entry for a race shown before getRaceCourse filled the map.
                if (!mRacesForDisplay.containsKey(raceId)) {
                    mRacesForDisplay.put(Race.Id, new RaceDisplayModel(Race.Id, Race.getTimelines()));
                }

                if (!mRacesForDisplay.get(raceId).hasBeenDrawn) {
                    drawRoute(Race);
                    // Set even when drawRoute returned early, so a race without a route is not
                    // retried, and its toast not repeated, until a clear or clearDrawnRoute.
                    mRacesForDisplay.get(raceId).hasBeenDrawn = true;
                }

                if (mListener != null) {
                    mListener.setPois(Race.getPointsOfInterest());
                }

                // resetDisplay is true, so the visible list goes back to the full POI list of the
                // race.
                addPoisToMap(Race.Id, true);
                addTimeLineMarkersToMap(Race.Id);
            }
        }
    }

    /**
     * Rebuilds the current race's visible POIs from a type-to-flag dictionary. A null dictionary
     * leaves everything as it is. Timeline, line and arrow POIs are always excluded, and a type
     * missing from the dictionary is hidden. For example, {DRINKS: true, FIRSTAID: false} keeps
     * only drinks POIs. The dictionary is also kept so that start and finish are added when
     * enabled.
     */
    public void filterPoisForDisplay(HashMap<Integer, Boolean> markersEnabledByFilterDictionary) {
        if (markersEnabledByFilterDictionary == null) {
            return;
        }

        // clear pois
        RemovePois();

        // set to currently active map.
        mMarkersEnabledByFilterDictionary = markersEnabledByFilterDictionary;

        RaceDisplayModel race = null;
        if (mRacesForDisplay.containsKey(mCurrentlyDisplayedTrack)) {
            race = mRacesForDisplay.get(mCurrentlyDisplayedTrack);
        }

        if (race == null) {
            return;
        }

        // A new list, so filtering never changes allPoisForTrack.
        race.filteredPois = new ArrayList<>();

        for (EventRacesModel.PointOfInterestSummary pois : race.allPoisForTrack) {
            if (pois.Type == EventRacesModel.TIMELINE || pois.Type == EventRacesModel.LINE || pois.Type == EventRacesModel.ARROW) {
                continue;
            }

            Boolean showPoi = markersEnabledByFilterDictionary.get(pois.Type);

            if (showPoi != null && showPoi) {
                race.filteredPois.add(pois);
            }
        }

        if (mListener != null) {
            mListener.setPois(race.filteredPois);
        }
        // resetDisplay is false, so the filtered list just built is what gets drawn.
        addPoisToMap(race.raceId, false);
    }

    /**
     * Returns the live list of the current race. Changes made by the caller affect the helper.
     * When no race is current, an empty new list is returned.
     */
    public ArrayList<EventRacesModel.PointOfInterestSummary> getAllPoisForCurrentTrack() {
        RaceDisplayModel race = mRacesForDisplay.get(mCurrentlyDisplayedTrack);
        if (race != null) {
            return race.allPoisForTrack;
        }
        return new ArrayList<>();
    }

    /**
     * Main entry point. It stores the POI mode and the distance-indicator flag, then loads and
     * shows the first race.
     */
    public void getRaceCourse(Integer poiTypesToDisplay, boolean showDistanceIndicators) {
        mPoiTypesToDisplay = poiTypesToDisplay;
        mShowDistanceIndicators = showDistanceIndicators;
        getRaceCourse(0);
    }

    /**
     * Decodes a race's encoded path into coordinates. full selects the raw PathEncoded; otherwise
     * tryGetPathEncoded is used. The result is null when the model is not loaded, the id is not
     * found or the chosen path is null. If ids repeat, the last match wins.
     */
    @Nullable
    public List<Coordinate> getTrackCourse(int mTrackId, boolean full) {

        String encoded = null;

        if (mEventRacesModel != null) {
            for (EventRacesModel.EventRaceSummary race : mEventRacesModel.Races) {
                if (race.Id == mTrackId) {

                    if (!full) {
                        encoded = race.tryGetPathEncoded();
                    } else {
                        encoded = race.PathEncoded;
                    }
                }
            }
        }

        if (encoded != null) {
            return CoordinateUtil.convertLatLngToCoordinate(PolylineUtil.decodePoly(encoded));
        }

        return null;
    }

    public boolean isLocationEnabled() {
        return mMap.isMyLocationEnabled();
    }

    public boolean isRaceVisible(int raceId) {
        return mVisibleRaces.contains(raceId);
    }

    /**
     * getMyLocation is null before the location layer has a fix, and then the camera does not
     * move.
     */
    public void moveMapToCurrentLocation() {
        Location currentLocation = mMap.getMyLocation();
        if (currentLocation != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
        }
    }

    /**
     * Turns the location layer off. tryEnableLocation turns it back on.
     */
    public void onPause() {
        mMap.setMyLocationEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only this request code is handled. On a grant it reruns tryEnableLocation with the
            // flag saved before the request.
            case 202:

                // If request is cancelled, the result arrays are empty
                // Permission was granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryEnableLocation(mEnableLocation);
                } else {
                    Timber.d("Permission for accessing the location denied");
                }
                break;

            default:
                break;
        }
    }

    public void setListener(MapHelperListener listener) {
        mListener = listener;
    }

    /**
     * Installs the camera-idle, marker-click, info-window and map-click listeners, replacing any
     * set earlier. Each call creates a new camera listener, so its distance-marker flag and last
     * zoom start over.
     */
    public void setMapListeners() {

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

            private boolean distanceMarkersDisplayed = false;
            public float mLastZoomlevel;

            @Override
            public void onCameraIdle() {

                // Past zoom 14, distance markers are added once for every race. At zoom 14 or
                // below, they are removed from drawn races and the flag is reset, so zooming in
                // again adds them anew.
                if (mMap.getCameraPosition().zoom > 14) {
                    if (!distanceMarkersDisplayed) {
                        for (RaceDisplayModel race : mRacesForDisplay.values()) {
                            DistanceMarkersUtil.addDistanceMarkers(mMap, race.raceId, mRacesForDisplay.get(race.raceId));
                        }
                        distanceMarkersDisplayed = true;
                    }
                } else {
                    for (RaceDisplayModel race : mRacesForDisplay.values()) {
                        if (race.mDistanceMarkers != null && race.hasBeenDrawn) {
                            for (Marker marker : race.mDistanceMarkers) {
                                marker.remove();
                            }
                            race.mDistanceMarkers = new ArrayList<>();
                            distanceMarkersDisplayed = false;
                        }
                    }
                }

                // POIs are refreshed only when the zoom changed. mLastZoomlevel starts at 0, so
                // the first idle at any other zoom refreshes them.
                if (mLastZoomlevel == mMap.getCameraPosition().zoom) {
                    return;
                }

                mLastZoomlevel = mMap.getCameraPosition().zoom;

                LatLngBounds mapBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                mDisplayedDistance = MapUtil.getMeasuredDistance(mapBounds);

                addPoisToMap(mCurrentlyDisplayedTrack, false);
            }
        });

        // Only markers of the current race's POIs are matched. Returning true consumes the click,
        // which skips the map's default centering and info window; returning false keeps that
        // default.
        mMap.setOnMarkerClickListener(marker -> {

            for (RaceDisplayModel displayModel : mRacesForDisplay.values()) {
                if (displayModel.raceId == mCurrentlyDisplayedTrack) {
                    for (EventRacesModel.PointOfInterestSummary pointOfInterest : displayModel.filteredPois) {
                        if (pointOfInterest != null && pointOfInterest.Marker != null) {

                            if (pointOfInterest.Marker.equals(marker)) {
                                // notify activity through listener
                                if (mListener != null) {
                                    mListener.onMarkerClicked(pointOfInterest);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        });

        // Searches the POIs of every race and does not stop at the first match.
        mMap.setOnInfoWindowClickListener(marker -> {

            for (RaceDisplayModel displayModel : mRacesForDisplay.values()) {

                for (EventRacesModel.PointOfInterestSummary pointOfInterest : displayModel.filteredPois) {
                    if (marker.equals(pointOfInterest.Marker) && mListener != null) {
                        mListener.onInfoWindowClicked(pointOfInterest);
                    }
                }
            }
        });


        mMap.setOnMapClickListener(latLng -> {
            showStartZoneMarker(latLng);
        });
    }

    /**
     * Finds the first POI with the id in map order, opens its info window if its marker exists,
     * and pans to its coordinate even when the marker is still null, for example while a custom
     * icon loads. The labeled break leaves both loops after the first match.
     */
    public void showMapPin(int poiId) {
        racesLoop:
        for (RaceDisplayModel race : mRacesForDisplay.values()) {
            for (EventRacesModel.PointOfInterestSummary pois : race.filteredPois) {
                if (pois.Id != poiId) {
                    continue;
                }

                if (pois.Marker != null) {
                    pois.Marker.showInfoWindow();
                }
                mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pois.Latitude, pois.Longitude)));
                break racesLoop;
            }
        }
    }

    /**
     * Without location permission it only starts the request, and onRequestPermissionsResult calls
     * back here once access is granted. With permission it sets the location layer, logging any
     * exception, and installs the map listeners, so the listeners are only set on that path.
     */
    public void tryEnableLocation(boolean showLocation) {
        mEnableLocation = showLocation; // saving this for use in onRequestPermissionsResult

        if (mMap != null) {
            //try enabling
            if (!PermissionsManager.hasGPSPermissions(EventApp.getApp().getContext())) {

                PermissionsManager.requestGPSPermissions(mActivity);
            } else {
                try {
                    mMap.setMyLocationEnabled(showLocation);
                } catch (Exception ex) {
                    Timber.e(ex);
                }
                setMapListeners();
            }
        }
    }
}

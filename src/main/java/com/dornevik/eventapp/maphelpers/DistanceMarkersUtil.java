/*
 * Places numbered distance markers along the drawn route of a race on a Google map.
 * addDistanceMarkers checks for a race summary and a drawn route line, then clears the old markers
 * of the race. It picks a marker interval in metres from the race length and spaces coordinates
 * along the route at that interval. addDistanceMarkersToMap turns those coordinates into centred
 * dot markers, labelled with the running distance in kilometres or miles, and stores them on the
 * RaceDisplayModel, which keeps the marker list between calls.
 */
package com.dornevik.eventapp.maphelpers;

import android.graphics.drawable.GradientDrawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.RaceDisplayModel;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.util.MarkerUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.gis.Coordinate;
import nl.jalnedex.core.gis.CoordinateUtil;

import timber.log.Timber;

/**
 * Util class for putting distance markers on the map
 */

public class DistanceMarkersUtil {

    public static void addDistanceMarkers(GoogleMap googleMap, int raceId, RaceDisplayModel raceDisplayModel) {
        if (EventRacesModelHelper.INSTANCE.getRaceSummary(raceId) == null){
            return;
        }

        if (raceDisplayModel == null || raceDisplayModel.routeLine == null) {
            return;
        }

        if (!raceDisplayModel.hasBeenDrawn) {
            return;
        }

        // Old markers are removed at once, before the asynchronous work below, and again when the
        // new ones are added.
        if (!raceDisplayModel.mDistanceMarkers.isEmpty()) {
            for (Marker marker : raceDisplayModel.mDistanceMarkers) {
                marker.remove();
            }
        }

        // A single-element array so the lambdas can overwrite the interval; the value is metres
        // per kilometre or per mile, and the doOnNext step replaces it.
        final double[] distanceInBetweenKm = new double[]{EventApp.getApp().getSettings().speedUnitIsMetric() ? 1000 : 1609.344f};

        // Only the emission runs on the new thread; observeOn moves the interval lookup, the
        // coordinate spacing and the marker creation onto the main thread, where the map is
        // touched. Errors are logged with Timber.
        Observable.just(raceDisplayModel.routeLine.getPoints()).subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(latLngs -> distanceInBetweenKm[0] = getDistanceBetweenPoints(raceDisplayModel.raceId))
        .flatMap(latLngs -> {
            List<Coordinate> coordinates = CoordinateUtil.convertLatLngToCoordinate(latLngs);
            return Observable.just(CoordinateUtil.coordinatesWithDistanceInBetween(coordinates, distanceInBetweenKm[0]));
        })
        .subscribe(distanceMarkers -> addDistanceMarkersToMap(googleMap, distanceInBetweenKm[0], raceDisplayModel, distanceMarkers), Timber::e);
    }

    private static void addDistanceMarkersToMap(GoogleMap googleMap, double distanceInBetweenKm, RaceDisplayModel raceDisplayModel, List<Coordinate> distanceMarkers) {
        for (Marker oldMarker : raceDisplayModel.mDistanceMarkers) {
            oldMarker.remove();
        }
        raceDisplayModel.mDistanceMarkers = new ArrayList<>();

        // The dot shape is tinted with the race colour before it is drawn into each marker bitmap.
        GradientDrawable dot = (GradientDrawable) EventApp.getApp().getContext().getResources().getDrawable(R.drawable.marker_dot);
        dot.setColor(raceDisplayModel.raceColor);

        // One options object is reused, and each addMarker call reads its current position, title
        // and icon.
        MarkerOptions options = new MarkerOptions();

        for (int i = 0; i < distanceMarkers.size(); i++) {
            Coordinate marker = distanceMarkers.get(i);

            // The label is the running distance in display units. With a 5000 m interval, metric
            // gives 5, 10 and 15, while imperial gives 5000 / 1609.344 ≈ 3.1, shown as "3.1" by
            // the 0.# format.
            double distance = (i + 1) * distanceInBetweenKm / (EventApp.getApp().getSettings().speedUnitIsMetric() ? 1000 : 1609.344f);
            DecimalFormat df = new DecimalFormat("0.#");

            raceDisplayModel.mDistanceMarkers.add(googleMap.addMarker(
                    options.position(new LatLng(marker.Latitude, marker.Longitude))
                            .anchor(0.5f, 0.5f)
                            .title(String.format("%s %s", df.format(distance),
                                    EventApp.getApp().getSettings().speedUnitIsMetric() ? EventApp.getApp().getContext().getString(nl.sybelix.common.R.string.kilometers) : EventApp.getApp().getContext().getString(nl.sybelix.common.R.string.miles)))
                            .icon(BitmapDescriptorFactory.fromBitmap(MarkerUtil.createDistanceBitmap(EventApp.getApp().getContext(), dot, df.format(distance) + "", raceDisplayModel.raceColor)))
            ));
        }
    }

    /**
     * Routes under 45000 m get one marker per kilometre or mile, routes between 45000 and 75000 m
     * get one every 5000 m, and longer routes one every 10000 m. A route of exactly 45000 or 75000
     * m, or a missing summary, falls back to one unit.
     */
    private static double getDistanceBetweenPoints(int raceId) {
        final double distanceInBetweenKm = EventApp.getApp().getSettings().speedUnitIsMetric() ? 1000 : 1609.344f;

        EventRacesModel.EventRaceSummary summary = EventRacesModelHelper.INSTANCE.getRaceSummary(raceId);

        if (summary == null) {
            return distanceInBetweenKm;
        }

        if (summary.DistanceInM < 45000) {
            return distanceInBetweenKm;
        }

        if (summary.DistanceInM > 45000 && summary.DistanceInM < 75000) {
            return 5000;
        }

        if (summary.DistanceInM > 75000) {
            return 10000;
        }

        return distanceInBetweenKm;
    }
}

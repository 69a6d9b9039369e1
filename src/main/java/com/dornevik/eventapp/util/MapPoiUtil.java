package com.dornevik.eventapp.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dornevik.eventapp.api.models.RaceDisplayModel;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.scorerun.R;

import java.util.List;

import nl.jalnedex.core.gis.PolylineUtil;

public class MapPoiUtil {

    /**
     * The widest view (diagonal in metres, see MapUtil.getMeasuredDistance) in which a point of
     * interest is still shown, by importance from IMPORTANCE_VERY_LOW to IMPORTANCE_IMPORTANT.
     * Critical points are always shown.
     */
    private static final float[] MAX_DISPLAYED_DISTANCE_BY_IMPORTANCE = {2000, 5000, 10000, 25000};

    /**
     * Zoomed out, only the more important points are shown. A displayed distance of 0 means the
     * view has not been measured yet, and every point is shown.
     */
    public static boolean showPoiByDistance(float displayedDistance, EventRacesModel.PointOfInterestSummary poi) {
        if (displayedDistance == 0 || poi.Importance >= EventRacesModel.IMPORTANCE_CRITICAL) {
            return true;
        }
        return displayedDistance <= MAX_DISPLAYED_DISTANCE_BY_IMPORTANCE[poi.Importance];
    }

    /**
     * A start point at the first point of the race's course, or null when the course is not
     * known (or still secret).
     */
    public static EventRacesModel.PointOfInterestSummary createStartPoi(Context context, EventRacesModel model, RaceDisplayModel race) {
        List<LatLng> course = getCourse(model, race);
        if (course == null) {
            return null;
        }
        return createPoi(model, EventRacesModel.START, context.getString(R.string.map_poi_start), course.get(0), 0);
    }

    /**
     * A finish point at the last point of the race's course, or null when the course is not
     * known (or still secret).
     */
    public static EventRacesModel.PointOfInterestSummary createFinishPoi(Context context, EventRacesModel model, RaceDisplayModel race) {
        List<LatLng> course = getCourse(model, race);
        if (course == null) {
            return null;
        }
        int distance = model.getRaceById(race.raceId).DistanceInM;
        return createPoi(model, EventRacesModel.FINISH, context.getString(R.string.map_poi_finish), course.get(course.size() - 1), distance);
    }

    private static List<LatLng> getCourse(EventRacesModel model, RaceDisplayModel race) {
        if (model == null || model.Races == null || race == null) {
            return null;
        }
        EventRacesModel.EventRaceSummary summary = model.getRaceById(race.raceId);
        String path = summary == null ? null : summary.tryGetPathEncoded();
        if (path == null || path.isEmpty()) {
            return null;
        }
        List<LatLng> course = PolylineUtil.decodePoly(path);
        return course.isEmpty() ? null : course;
    }

    private static EventRacesModel.PointOfInterestSummary createPoi(EventRacesModel model, int type, String name, LatLng position, int distanceFromStartInM) {
        EventRacesModel.PointOfInterestSummary poi = model.new PointOfInterestSummary();
        poi.Type = type;
        poi.Importance = EventRacesModel.IMPORTANCE_CRITICAL;
        poi.Name = name;
        poi.Latitude = position.latitude;
        poi.Longitude = position.longitude;
        poi.DistanceFromStartInM = distanceFromStartInM;
        return poi;
    }
}

package nl.jalnedex.core.gis;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Distances (meters) and positions on a sphere with the earth's mean radius.
 */
public class CoordinateUtil {
    private static final double EARTH_RADIUS_M = 6371000.0;

    /**
     * Great-circle (haversine) distance in meters. HexagonTile relies on meters: it multiplies the
     * meters per 0.001 degree by 1000 to get meters per degree.
     */
    public static double distance(Coordinate from, Coordinate to) {
        double dLat = Math.toRadians(to.Latitude - from.Latitude);
        double dLng = Math.toRadians(to.Longitude - from.Longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.Latitude)) * Math.cos(Math.toRadians(to.Latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS_M * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The point distanceInMeters away from start in the given bearing (degrees clockwise from
     * north).
     */
    public static Coordinate Offset(Coordinate start, double bearingInDegrees, double distanceInMeters) {
        double angular = distanceInMeters / EARTH_RADIUS_M;
        double bearing = Math.toRadians(bearingInDegrees);
        double lat1 = Math.toRadians(start.Latitude);
        double lng1 = Math.toRadians(start.Longitude);

        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing));
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        return new Coordinate(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    public static List<Coordinate> convertLatLngToCoordinate(List<LatLng> latLngs) {
        List<Coordinate> coordinates = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            coordinates.add(new Coordinate(latLng.latitude, latLng.longitude));
        }
        return coordinates;
    }

    /**
     * A null list gives an empty list.
     */
    public static List<LatLng> convertCoordinateToLatLng(List<Coordinate> coordinates) {
        List<LatLng> latLngs = new ArrayList<>();
        if (coordinates != null) {
            for (Coordinate coordinate : coordinates) {
                latLngs.add(new LatLng(coordinate.Latitude, coordinate.Longitude));
            }
        }
        return latLngs;
    }

    /**
     * The point at distanceInMeters along the path, interpolated within its segment. Past the end
     * of the path this is the last point.
     */
    public static Coordinate coordinateAtDistance(List<Coordinate> path, float distanceInMeters) {
        double walked = 0;
        for (int i = 1; i < path.size(); i++) {
            Coordinate from = path.get(i - 1);
            Coordinate to = path.get(i);
            double segment = distance(from, to);
            if (walked + segment >= distanceInMeters) {
                double f = segment == 0 ? 0 : (distanceInMeters - walked) / segment;
                return new Coordinate(from.Latitude + (to.Latitude - from.Latitude) * f,
                        from.Longitude + (to.Longitude - from.Longitude) * f);
            }
            walked += segment;
        }
        return path.get(path.size() - 1);
    }

    /**
     * The stretch of the path from fromInMeters to toInMeters: the interpolated start and end and
     * every vertex in between. Null when the path is null.
     */
    public static List<Coordinate> pathBetweenDistances(List<Coordinate> path, int fromInMeters, int toInMeters) {
        if (path == null) {
            return null;
        }
        List<Coordinate> result = new ArrayList<>();
        if (path.isEmpty()) {
            return result;
        }
        result.add(coordinateAtDistance(path, fromInMeters));
        double walked = 0;
        for (int i = 1; i < path.size(); i++) {
            walked += distance(path.get(i - 1), path.get(i));
            if (walked > fromInMeters && walked < toInMeters) {
                result.add(path.get(i));
            }
        }
        result.add(coordinateAtDistance(path, toInMeters));
        return result;
    }

    /**
     * The points at every whole multiple of intervalInMeters along the path (interval, 2 x
     * interval, ...), up to the path's length.
     */
    public static List<Coordinate> coordinatesWithDistanceInBetween(List<Coordinate> path, double intervalInMeters) {
        List<Coordinate> result = new ArrayList<>();
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += distance(path.get(i - 1), path.get(i));
        }
        for (double d = intervalInMeters; d <= length; d += intervalInMeters) {
            result.add(coordinateAtDistance(path, (float) d));
        }
        return result;
    }
}

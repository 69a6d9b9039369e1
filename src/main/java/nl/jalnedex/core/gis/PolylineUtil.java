package nl.jalnedex.core.gis;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.jalnedex.core.activity.DataPoint;

/**
 * Encoded polylines and distances in meters, on top of the maps utility library.
 */
public class PolylineUtil {

    /**
     * Decodes a Google encoded polyline string.
     */
    public static List<LatLng> decodePoly(String encoded) {
        return PolyUtil.decode(encoded);
    }

    public static float distance(LatLng from, LatLng to) {
        return (float) SphericalUtil.computeDistanceBetween(from, to);
    }

    public static float distance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        return distance(new LatLng(fromLatitude, fromLongitude), new LatLng(toLatitude, toLongitude));
    }

    /**
     * Length of the track through the points in list order.
     */
    public static float distance(List<DataPoint> points) {
        float total = 0;
        DataPoint previous = null;
        for (DataPoint point : points) {
            if (previous != null) {
                total += distance(previous.latitude, previous.longitude, point.latitude, point.longitude);
            }
            previous = point;
        }
        return total;
    }

    /**
     * A copy ordered by distance from the start. The sort is stable, so points with the same
     * distance keep their order.
     */
    public static List<DataPoint> sort(List<DataPoint> points) {
        List<DataPoint> sorted = new ArrayList<>(points);
        Collections.sort(sorted, new Comparator<DataPoint>() {
            @Override
            public int compare(DataPoint a, DataPoint b) {
                return Integer.compare(a.afstandInMeters, b.afstandInMeters);
            }
        });
        return sorted;
    }

    /**
     * The point at fraction (0 = from, 1 = to) along the great circle between the two.
     */
    public static LatLng interpolate(LatLng from, LatLng to, float fraction) {
        return SphericalUtil.interpolate(from, to, fraction);
    }
}

package nl.jalnedex.core.gis.correction;

import java.util.List;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.gis.PolylineSimplifier;

/**
 * Douglas-Peucker reduction in which each point's tolerance is its own GPS accuracy (at least
 * PolylineSimplifier.TOLERANCE_IN_METERS).
 */
public class DouglasPeuckerHybrid {
    public static List<DataPoint> DouglasPeuckerReduction(List<DataPoint> points) {
        return PolylineSimplifier.reduce(points, true);
    }
}

package nl.jalnedex.core.gis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import nl.jalnedex.core.activity.DataPoint;

/**
 * Douglas-Peucker reduction of a track: the first and last points stay, and between two kept
 * points the one farthest from the line joining them is kept when it lies more than the tolerance
 * away, recursively.
 */
public class PolylineSimplifier {
    public static final double TOLERANCE_IN_METERS = 5.0;
    private static final double METERS_PER_DEGREE = 6371000.0 * Math.PI / 180.0;

    public static List<DataPoint> DouglasPeuckerReduction(List<DataPoint> points) {
        return reduce(points, false);
    }

    /**
     * With useAccuracy a point's tolerance is its own GPS accuracy when that is larger than
     * TOLERANCE_IN_METERS, so a point is only kept for a deviation its accuracy cannot explain.
     */
    public static List<DataPoint> reduce(List<DataPoint> input, boolean useAccuracy) {
        List<DataPoint> points = new ArrayList<>(input);
        if (points.size() < 3) {
            return points;
        }
        boolean[] keep = new boolean[points.size()];
        keep[0] = true;
        keep[points.size() - 1] = true;

        Deque<int[]> ranges = new ArrayDeque<>();
        ranges.push(new int[]{0, points.size() - 1});
        while (!ranges.isEmpty()) {
            int[] range = ranges.pop();
            double maxExcess = 0;
            int farthest = -1;
            for (int i = range[0] + 1; i < range[1]; i++) {
                double tolerance = useAccuracy ? Math.max(TOLERANCE_IN_METERS, points.get(i).accuracy) : TOLERANCE_IN_METERS;
                double excess = distanceToSegment(points.get(i), points.get(range[0]), points.get(range[1])) - tolerance;
                if (excess > maxExcess) {
                    maxExcess = excess;
                    farthest = i;
                }
            }
            if (farthest != -1) {
                keep[farthest] = true;
                ranges.push(new int[]{range[0], farthest});
                ranges.push(new int[]{farthest, range[1]});
            }
        }

        List<DataPoint> result = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            if (keep[i]) {
                result.add(points.get(i));
            }
        }
        return result;
    }

    /**
     * In meters, on a flat projection around start (fine over the length of a track segment).
     */
    private static double distanceToSegment(DataPoint p, DataPoint start, DataPoint end) {
        double metersPerDegreeEast = METERS_PER_DEGREE * Math.cos(Math.toRadians(start.latitude));
        double px = (p.longitude - start.longitude) * metersPerDegreeEast;
        double py = (p.latitude - start.latitude) * METERS_PER_DEGREE;
        double ex = (end.longitude - start.longitude) * metersPerDegreeEast;
        double ey = (end.latitude - start.latitude) * METERS_PER_DEGREE;
        double lengthSquared = ex * ex + ey * ey;
        double f = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (px * ex + py * ey) / lengthSquared));
        return Math.hypot(px - f * ex, py - f * ey);
    }
}

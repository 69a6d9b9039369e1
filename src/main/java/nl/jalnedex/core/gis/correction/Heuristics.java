package nl.jalnedex.core.gis.correction;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.gis.PolylineUtil;

/**
 * Removes GPS spikes from a track: a point the track runs out to and straight back from, at a
 * speed the runner was not going.
 */
public class Heuristics {
    /**
     * Out to the point and back must be this many times longer than the direct hop.
     */
    static final float REVERSAL_RATIO = 3f;
    /**
     * The detour must need this many times the speed recorded at the point after it.
     */
    static final float SPEED_FACTOR = 2f;

    public static List<DataPoint> applyHeuristics(List<DataPoint> input) {
        List<DataPoint> points = new ArrayList<>(input);
        List<DataPoint> result = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            DataPoint point = points.get(i);
            if (!result.isEmpty() && i + 1 < points.size() && isSpike(result.get(result.size() - 1), point, points.get(i + 1))) {
                continue;
            }
            result.add(point);
        }
        return result;
    }

    /**
     * Speeds are in km/h, like DataPoint.speed.
     */
    private static boolean isSpike(DataPoint before, DataPoint point, DataPoint after) {
        float detour = distance(before, point) + distance(point, after);
        float seconds = after.tijdInSecondes - before.tijdInSecondes;
        return detour > REVERSAL_RATIO * distance(before, after)
                && seconds > 0
                && detour / seconds * 3.6f > SPEED_FACTOR * after.speed;
    }

    private static float distance(DataPoint from, DataPoint to) {
        return PolylineUtil.distance(from.latitude, from.longitude, to.latitude, to.longitude);
    }
}

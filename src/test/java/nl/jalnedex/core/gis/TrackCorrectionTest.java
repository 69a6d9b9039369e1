package nl.jalnedex.core.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.location.Location;

import java.util.Arrays;
import java.util.List;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.gis.correction.DouglasPeuckerHybrid;
import nl.jalnedex.core.gis.correction.Heuristics;
import nl.jalnedex.core.gis.correction.KalmanLatLongFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * GPS filtering and track simplification. At latitude 52, 0.00001 degree is 1.11 m north or
 * 0.68 m east.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackCorrectionTest {

    private static Location fix(double lat, double lng, float accuracy, long time) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private static DataPoint point(double lat, double lng, int accuracy, float seconds, double speedKmh) {
        return new DataPoint(lat, lng, 0, accuracy, seconds, 0, speedKmh);
    }

    @Test
    public void kalmanWeighsEachFixByItsAccuracyAndTheTimeSinceTheLast() {
        KalmanLatLongFilter unset = new KalmanLatLongFilter(10f);
        assertEquals(52.001, unset.Process(fix(52.001, 5.0, 10, 0)).getLatitude(), 1e-12);

        KalmanLatLongFilter filter = new KalmanLatLongFilter(10f);
        filter.SetState(52.0, 5.0, 10, 0);
        // Same moment, same accuracy: halfway, and more certain than either.
        Location halfway = filter.Process(fix(52.001, 5.0, 10, 0));
        assertEquals(52.0005, halfway.getLatitude(), 1e-9);
        assertEquals(Math.sqrt(50), halfway.getAccuracy(), 1e-4);
        // A minute at up to 10 m/s makes the state uncertain, so the new fix nearly wins.
        Location later = filter.Process(fix(52.002, 5.0, 10, 60000));
        assertEquals(52.0019756, later.getLatitude(), 1e-7);
        assertEquals(60000, later.getTime());
    }

    @Test
    public void douglasPeuckerDropsPointsWithinTheTolerance() {
        DataPoint wobble = point(52.0005, 5.00004, 5, 1, 0);   // 2.7 m off the line
        DataPoint corner = point(52.0010, 5.0, 5, 2, 0);
        List<DataPoint> track = Arrays.asList(point(52.0, 5.0, 5, 0, 0), wobble, corner, point(52.0010, 5.0010, 5, 3, 0));
        List<DataPoint> simplified = PolylineSimplifier.DouglasPeuckerReduction(track);
        assertEquals(Arrays.asList(track.get(0), corner, track.get(3)), simplified);

        // 20 m off the line with 30 m accuracy: a real deviation for the plain reduction, noise
        // for the hybrid one.
        DataPoint offLine = point(52.0005, 5.000292, 30, 1, 0);
        List<DataPoint> line = Arrays.asList(point(52.0, 5.0, 5, 0, 0), offLine, point(52.0010, 5.0, 5, 2, 0));
        assertEquals(3, PolylineSimplifier.DouglasPeuckerReduction(line).size());
        assertEquals(2, DouglasPeuckerHybrid.DouglasPeuckerReduction(line).size());
    }

    @Test
    public void heuristicsDropSpikesButKeepATurnaround() {
        // Out 222 m and back in 10 s, while the runner did 10 km/h.
        List<DataPoint> spike = Arrays.asList(point(52.0, 5.0, 5, 0, 10), point(52.002, 5.0, 5, 5, 10), point(52.0001, 5.0, 5, 10, 10));
        List<DataPoint> fixed = Heuristics.applyHeuristics(spike);
        assertEquals(2, fixed.size());
        assertSame(spike.get(2), fixed.get(1));

        // Out 100 m and back at 10 km/h.
        List<DataPoint> turnaround = Arrays.asList(point(52.0, 5.0, 5, 0, 10), point(52.0009, 5.0, 5, 36, 10), point(52.00005, 5.0, 5, 72, 10));
        assertEquals(3, Heuristics.applyHeuristics(turnaround).size());
    }
}

package nl.jalnedex.core.activity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Process-wide static store for the current activity. Each list and field has its own lock, so no
 * two of them change together atomically.
 */
public class DataPointSafe {
    private static final ArrayList<DataPoint> _dataPoints;
    private static final Object _lockForList;
    private static final Object _lockForSize;
    private static final Object _lockForLatest;
    private static final LinkedList<IntervalBucket> _intervalList;
    private static final Object _lockForIntervalList;
    private static final LinkedList<IntervalBucket> _tussentijdenList;
    private static final Object _lockForTussentijdList;
    private static final LinkedList<IntervalBucket> _oefeningList;
    private static final Object _lockForOefeningList;
    private static final Object _lockForCurrent;

    private static DataPoint _current;
    private static DataPoint _latest;
    private static int _size;
    private static int _intervalSize;
    /**
     * Updated only under _lockForIntervalList and kept equal to _intervalList.size();
     * clearIntervallen resets both.
     */
    private static int _tussentijdSize;

    static {
        // Variables for locks
        _lockForList = new Object();
        _lockForSize = new Object();
        _lockForCurrent = new Object();
        _lockForLatest = new Object();

        // raw data
        _dataPoints = new ArrayList<>();

        // intervaldata
        _intervalList = new LinkedList<>();
        _lockForIntervalList = new Object();

        // tussentijddata
        _tussentijdenList = new LinkedList<>();
        _lockForTussentijdList = new Object();

        // oefeningdata
        _oefeningList = new LinkedList<>();
        _lockForOefeningList = new Object();
    }

    /**
     * Three separate locks are taken one after another. A reader may see the new point in the list
     * before _latest or _size reflect it.
     */
    public static void addDataPoint(DataPoint dataPoint) {
        synchronized (_lockForList) {
            _dataPoints.add(dataPoint);
        }

        synchronized (_lockForLatest) {
            _latest = dataPoint;
        }

        synchronized (_lockForSize) {
            _size++;
        }
    }

    /**
     * Appends a bucket to the list of intervals.
     *
     * @param interval IntervalBucket to add
     */
    public static void addInterval(IntervalBucket interval) {
        synchronized (_lockForIntervalList) {
            _intervalList.add(interval);
            _intervalSize++;
        }
    }

    /**
     * Appends an exercise to the oefeningen list.
     *
     * @param oefening Oefening to add
     */
    public static void addOefening(IntervalBucket oefening) {
        synchronized (_lockForOefeningList) {
            _oefeningList.add(oefening);
        }
    }

    /**
     * Appends a bucket to the list of tussentijden.
     *
     * @param tussentijd IntervalBucket to add.
     */
    public static void addTussentijd(IntervalBucket tussentijd) {
        // Add this data to the direct list of tussentijden.
        synchronized (_lockForTussentijdList) {
            _tussentijdenList.add(tussentijd);
        }

        // Make sure this data is also inserted in the list of intervals.
        injectTussentijdInIntervalList(tussentijd);
    }

    /**
     * Removes all intervals from the intervallen list.
     */
    public static void clearIntervallen() {
        synchronized (_lockForIntervalList) {
            _intervalList.clear();
            _intervalSize = 0;
        }
    }

    /**
     * Removes all oefeningen from the oefeningen list.
     */
    public static void clearOefeningen() {
        synchronized (_lockForOefeningList) {
            _oefeningList.clear();
        }
    }

    /**
     * Shallow snapshot: the list is new, but the DataPoint objects are shared with the store.
     */
    public static LinkedList<DataPoint> getCopyOfDataPoints() {
        LinkedList<DataPoint> output;

        synchronized (_lockForList) {
            output = new LinkedList<>();
            output.addAll(_dataPoints);
        }

        return output;
    }

    public static LinkedList<IntervalBucket> getCopyOfIntervals() {
        LinkedList<IntervalBucket> output;

        synchronized (_lockForIntervalList) {
            output = new LinkedList<>();
            output.addAll(_intervalList);
        }

        return output;
    }

    public static LinkedList<IntervalBucket> getCopyOfTussentijden() {
        LinkedList<IntervalBucket> output;

        synchronized (_lockForTussentijdList) {
            output = new LinkedList<>();
            output.addAll(_tussentijdenList);
        }

        return output;
    }

    /**
     * Get a reference to the list.
     *
     * @return Reference to the list.
     */
    public static ArrayList<DataPoint> getDataPoints() {
        // The lock only covers returning the reference. Iterating the result is not protected; use
        // getCopyOfDataPoints for a stable view.
        synchronized (_lockForList) {
            return _dataPoints;
        }
    }

    public static int getIntervalSize() {
        synchronized (_lockForIntervalList) {
            return _intervalSize;
        }
    }

    /**
     * Get a reference to the intervals list. The list is only locked when adding to it (so we won't lose data).
     *
     * @return Reference to the intervals list.
     */
    public static LinkedList<IntervalBucket> getIntervals() {
        // As with getDataPoints, callers iterating this list hold no lock.
        synchronized (_lockForIntervalList) {
            return _intervalList;
        }
    }

    public static DataPoint getLatestDataPoint() {
        synchronized (_lockForLatest) {
            return _latest;
        }
    }

    public static int getListSize() {
        synchronized (_lockForSize) {
            return _size;
        }
    }

    public static LinkedList<IntervalBucket> getOefeningen() {
        synchronized (_lockForOefeningList) {
            return _oefeningList;
        }
    }

    public static void injectTussentijdInIntervalList(IntervalBucket tussentijd) {
        synchronized (_lockForIntervalList) {
            // An empty list simply receives the bucket as its first element.
            if (_intervalList.size() == 0) {
                _intervalList.add(tussentijd);
                _intervalSize++;
            } else {
                // Add it before the last position so we force some order.
                _intervalList.add(_intervalList.size() - 1, tussentijd);
                _intervalSize++;
            }
        }
    }

    /**
     * Oefeningen survive reset; clear them with clearOefeningen.
     */
    public static void reset() {
        synchronized (_lockForCurrent) {
            _current = null;
        }

        synchronized (_lockForList) {
            _dataPoints.clear();
        }

        synchronized (_lockForSize) {
            _size = 0;
        }

        synchronized (_lockForLatest) {
            _latest = null;
        }

        synchronized (_lockForTussentijdList) {
            _tussentijdenList.clear();
            _tussentijdSize = 0;
        }

        // Takes the interval lock on its own, after the other locks are released.
        clearIntervallen();
    }

    /**
     * _current is separate from _latest. It is set only by storeInSafe and cleared by reset.
     */
    public static DataPoint retreiveFromSafe() {
        synchronized (_lockForCurrent) {
            return _current;
        }
    }

    public static void storeInSafe(DataPoint dataPoint) {
        synchronized (_lockForCurrent) {
            _current = dataPoint;
        }
    }

}

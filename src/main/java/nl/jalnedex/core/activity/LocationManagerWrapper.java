/*
 * Receives raw GPS fixes from Android's LocationManager, filters out implausible ones, and feeds
 * the rest into the running activity. Each fix passes through a chain of checks in
 * onLocationChanged: accuracy, zero or repeated coordinates, optional Kalman smoothing, jump size
 * against accuracy, time spacing and speed plausibility. Two five-slot ring buffers smooth the
 * provider's raw speed and the speed derived from distance. The raw average feeds the jump and
 * speed checks; the derived average becomes the run speed. Accepted fixes while running update
 * RunData, the live-track, waypoint and game managers, and registered listeners. tryStartListening
 * must run before any fixes arrive, and stopListening clears the last fix so the next session
 * reseeds the filter.
 */
package nl.jalnedex.core.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.gis.correction.KalmanLatLongFilter;
import nl.jalnedex.core.interfaces.LocationUpdateListener;
import nl.sybelix.common.util.PermissionsManager;

import timber.log.Timber;

/**
 * Listeners are held through weak references so the wrapper does not keep an Activity or Service
 * alive; cleared references are skipped rather than removed.
 */
public class LocationManagerWrapper implements LocationListener {

    /**
     * The GPS levels are ordered 0 to 5 so that isGpsStrengthOk can compare with >= GPS_OK.
     */
    public static final int GPS_BAD = 2;
    public static final int GPS_GOOD = 4;
    public static final int GPS_NONE = 0;
    public static final int GPS_OK = 3;
    public static final int GPS_VERYBAD = 1;
    public static final int GPS_VERYGOOD = 5;
    public static final int WARM_UP_TIME_S = 20;
    final Random random = new Random();
    BaseApplication app;
    LocationManager locationManager = null;
    /**
     * Last fix seen, accepted or rejected; it is used for the repeat and jump checks.
     * lastUsedLocation is the last fix that passed every check and is the base for distance and
     * speed.
     */
    Location lastLocation;
    Location lastUsedLocation;
    double lastUsedSpeed = 0;
    double _speedAvg = 0;
    List<WeakReference<LocationUpdateListener>> listeners = new ArrayList<>();
    boolean _hasSignal = false;
    boolean _hasAcceptedMeasurement = false;
    KalmanLatLongFilter _kalmanFilter;
    private WaypointManager _waypointManager;
    private LiveTrackManager _liveTrackManager;
    double[] speedList = new double[5];
    int speedListIterator = 0;
    boolean isStarted = false;
    double[] rawSpeedList = new double[5];
    int rawSpeedListIterator = 0;
    /**
     * Last valid raw moving average in km/h. Out-of-range averages leave it unchanged.
     */
    double rawSpeedCurrent = 0.0;
    private AutoPauseListener autoPauseListener = new AutoPauseListener();

    private double getMovingAverageSpeed() {
        return _speedAvg;
    }

    /**
     * Gaps of 10 seconds or more bypass the time and speed checks, so a fix after a long outage is
     * still accepted.
     */
    private boolean isLongTimeNoData(float dt) {
        return dt >= 10;
    }

    /**
     * Rejects any fix within half a degree of latitude 0, longitude 0.
     */
    private boolean isPositionAcceptable(Location location) {
        if (location.getLatitude() <= 0.5 && location.getLatitude() >= -0.5 &&
            location.getLongitude() <= 0.5 && location.getLongitude() >= -0.5) {
            return false;
        }

        return true;
    }

    /**
     * Accepts while no speed has been recorded yet. Otherwise it needs only one of these: the
     * speed is within the configured maximum, it is under half the raw average, it is under 1.5
     * times the last accepted speed, or the gap is at least 10 s. The ms argument is not read.
     */
    private boolean isSpeedOk(double speed, long ms, float dt) {
        if (lastUsedSpeed == 0) {
            return true;
        }

        if (speed <= app.getSettings().getMaxReasonableSpeed() ||
            Math.abs(speed / rawSpeedCurrent) < 0.5 || speed < (lastUsedSpeed * 1.5) ||
            isLongTimeNoData(dt)) {
            return true;
        }

        return false;
    }

    /**
     * Requires at least 900 ms between the fix and the last accepted one.
     */
    private boolean isTimeAcceptable(Location location) {
        return (lastUsedLocation == null || (location.getTime() - lastUsedLocation.getTime() >= 900));
    }

    private void logGpsEvent(String event) {
        app.getRunData().appendDebugLogToComments(event);
    }

    /**
     * Posts to the main looper, so listeners get the fix on the UI thread after onLocationChanged
     * has returned.
     */
    private void postLocationToListeners(final Location location) {
        if (listeners != null) {
            for (WeakReference<LocationUpdateListener> w : listeners) {
                final LocationUpdateListener impl = w.get();
                if (impl != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            impl.onLocationChanged(location);
                        }
                    });
                }
            }
        }
    }

    /**
     * Asks for GPS updates with no minimum time or distance. isStarted becomes true even when a
     * missing permission throws SecurityException.
     */
    private void startListening() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
                                                   0.0f,
                                                   this);
        } catch (SecurityException e) {
            Timber.e(e);
        }
        isStarted = true;
    }

    /**
     * Stores the speed in a ring buffer and returns the moving average over it.
     *
     * @param speedKmPerH the speed reported by the location provider.
     */
    private double updateMovingAverageRawSpeed(double speedKmPerH) {
        // Example with 5 slots: calls 0 to 4 average the first 1 to 5 entries as they fill. From
        // then on the index cycles through 5 to 9, which maps to slots 0 to 4, and each average
        // covers all five slots.
        rawSpeedList[rawSpeedListIterator % rawSpeedList.length] = speedKmPerH;

        double kmPerH = 0.0;

        if (rawSpeedListIterator < rawSpeedList.length) {
            for (int i = 0; i <= rawSpeedListIterator; i++) {
                kmPerH += rawSpeedList[i];
            }
            kmPerH /= (rawSpeedListIterator + 1);
            rawSpeedListIterator++;
        } else {
            for (double aSpeedList : rawSpeedList) {
                kmPerH += aSpeedList;
            }
            kmPerH /= rawSpeedList.length;
            rawSpeedListIterator = rawSpeedList.length + (rawSpeedListIterator + 1) % rawSpeedList.length;
        }

        // An average that is negative, above 150 km/h or NaN is returned as 0, and rawSpeedCurrent
        // keeps its previous value.
        if (kmPerH < 0.0 || kmPerH > 150.0 || Double.isNaN(kmPerH)) {
            //something seriously wrong with the speed
            kmPerH = 0.0;
        } else if (Double.isInfinite(kmPerH)) {
            kmPerH = 0.0;
        } else {
            rawSpeedCurrent = kmPerH;
        }

        return kmPerH;
    }

    /**
     * Stores the speed in a ring buffer and returns the moving average over it.
     *
     * @param speedKmPerH the current speed measurement derived from the distance.
     */
    private double updateMovingAverageSpeed(double speedKmPerH) {
        // Same ring-buffer scheme as the raw average, with a 1000 km/h ceiling. Valid results are
        // stored in _speedAvg.
        speedList[speedListIterator % speedList.length] = speedKmPerH;

        double kmPerH = 0.0;

        if (speedListIterator < speedList.length) {
            for (int i = 0; i <= speedListIterator; i++) {
                kmPerH += speedList[i];
            }
            kmPerH /= (speedListIterator + 1);
            speedListIterator++;
        } else {
            for (double aSpeedList : speedList) {
                kmPerH += aSpeedList;
            }
            kmPerH /= speedList.length;
            speedListIterator = speedList.length + (speedListIterator + 1) % speedList.length;
        }

        if (kmPerH < 0.0 || kmPerH > 1000.0 || Double.isNaN(kmPerH)) {
            //something seriously wrong with the speed
            kmPerH = 0.0;
        } else if (Double.isInfinite(kmPerH)) {
            kmPerH = 0.0;
        } else {
            _speedAvg = kmPerH;
        }

        return kmPerH;
    }

    // constructor
    public LocationManagerWrapper(ContextWrapper context) {
        // The context must be an Activity or a Service; anything else fails the Service cast.
        app = (BaseApplication) (
            (context instanceof Activity)
                ? ((Activity) context).getApplication()
                : ((Service) context).getApplication()
        );

        _waypointManager = new WaypointManager(app);

        _liveTrackManager = app.getRunData().getLiveTrackManager();

        // The filter is given the maximum acceptable speed converted from km/h to m/s.
        _kalmanFilter = new KalmanLatLongFilter(app.getMaxAcceptableSpeed() / 3.6f);

        if (context instanceof LocationUpdateListener) {
            listeners.add(new WeakReference<>((LocationUpdateListener) context));
        }

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        Timber.d("Initializing");
    }

    public void addListener(LocationUpdateListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * On an emulator it returns a random level from 0 to 4. Otherwise the local named speed holds
     * the age of the last fix in seconds. Example: a fix 15 s old with 8 m accuracy fails the
     * first test (15 >= 10) and passes the second, giving GPS_GOOD.
     */
    public int getGpsStrength() {
        if (app.isEmulator()) {
            Random random = new Random();
            return random.nextInt(5);
        }

        if (lastLocation != null) {
            Date date = new Date();
            long milliseconds = date.getTime();
            float speed = (milliseconds - lastLocation.getTime()) / 1000.0f;
            double accuracy = lastLocation.getAccuracy();

            if (Math.abs(speed) < 10 && accuracy < 10) {
                return GPS_VERYGOOD;
            } else if (Math.abs(speed) < 20 && accuracy < 25) {
                return GPS_GOOD;
            } else if (Math.abs(speed) < 30 && accuracy < 50) {
                return GPS_OK;
            } else if (Math.abs(speed) < 60 && accuracy < 100) {
                return GPS_BAD;
            } else {
                return GPS_VERYBAD;
            }
        } else {
            return GPS_NONE;
        }
    }

    public boolean hasSignal() {
        return _hasSignal;
    }

    public boolean isGpsStrengthOk() {
        return getGpsStrength() >= GPS_OK;
    }

    public boolean isServiceEnabled() {
        if (locationManager == null) {
            return false;
        }

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The raw provider speed in m/s is converted to km/h and averaged before any check, so
     * rejected fixes still affect rawSpeedCurrent. The very first fix only seeds the Kalman
     * filter.
     */
    @Override
    public void onLocationChanged(Location l) {
        Location corrLocation = l;
        double raw = l.getSpeed() * 3.6;
        updateMovingAverageRawSpeed(raw);

        if (lastLocation != null) {
            // Distance and elapsed time are measured from the last accepted fix, or from the last
            // seen fix before any has been accepted.
            Location previousLocation = (lastUsedLocation == null) ? lastLocation : lastUsedLocation;

            // Each early rejection still stores the fix as lastLocation, so the next repeat and
            // jump checks compare against it.
            if (l.getAccuracy() < 0) {
                logGpsEvent("acc<0 | ");
                lastLocation = l;
                return;
            }

            //change in location / distance & speed
            if (l.getLatitude() == 0 && l.getLongitude() == 0) {
                logGpsEvent("lat==lng==0 | ");
                lastLocation = l;
                return;
            }

            //heck, if lat/lng have not changed, no sense accepting the location as well
            if (l.getLatitude() == lastLocation.getLatitude() &&
                l.getLongitude() == lastLocation.getLongitude()) {
                logGpsEvent("identical latlng | ");
                lastLocation = l;
                return;
            }

            // Smoothing applies only at error-correction level 2 or above; otherwise the raw fix
            // is used.
            if (app.getSettings().getPreferenceErrorCorrectionLevel() >= 2) {
                corrLocation = _kalmanFilter.Process(l);
            }

            float kbDistance = corrLocation.distanceTo(previousLocation);
            // Until the first fix is accepted, a jump of more than 100 m is treated as warm-up
            // noise.
            if (!_hasAcceptedMeasurement && kbDistance > 100) {
                logGpsEvent("too jumpie |");
                lastLocation = corrLocation;
                return;
            }

            float timeDiffSeconds = Math.abs((corrLocation.getTime() - previousLocation.getTime()) / 1000f);

            // Distance in metres per second times 3.6 gives km/h. A zero-distance, zero-time pair
            // yields NaN, which is reset to 0.
            double kbSpeed =
                Math.max(kbDistance / timeDiffSeconds * 3.6, 0);
            if (Double.isNaN(kbSpeed)) {
                kbSpeed = 0.0;
            }

            float kmPerHourSafelyRead = app.getMaxReasonableSpeed();
            float mpsMaxSpeed = Math.max(1, kmPerHourSafelyRead / 3.6f);
            float distLastToCurrent = corrLocation.distanceTo(lastLocation);
            // Divides the jump from the last seen fix by the maximum speed in m/s (at least 1) and
            // compares that with the fix accuracy. Example: a 36 km/h maximum gives 10 m/s, so a
            // 300 m jump gives 30, which exceeds an accuracy of 20 and counts as off track.
            boolean isCompletelyOffTrack = (distLastToCurrent / mpsMaxSpeed > corrLocation.getAccuracy());

            //reject jumps that are too far compared to the accuracy
            if (isCompletelyOffTrack && (timeDiffSeconds < 60 ||
                                         Math.abs(kbSpeed / rawSpeedCurrent) > 1.25)) {
                logGpsEvent("dist>acc (" + kbSpeed + ") | ");
                lastLocation = corrLocation;
                return;
            }

            //the signal counts as lost after 60 seconds without a fix
            _hasSignal = timeDiffSeconds < 60;
            _hasAcceptedMeasurement = true;

            // Unlike postLocationToListeners, this calls listeners directly on the thread that
            // delivered the fix.
            if (_hasSignal && listeners != null) {
                for (WeakReference<LocationUpdateListener> w : listeners) {
                    LocationUpdateListener impl = w.get();
                    if (impl != null) {
                        impl.onSignalReceived(corrLocation);
                    }
                }
            }

            // Auto-pause sees every fix that gets this far, including ones the time or speed
            // checks reject below.
            autoPauseListener.handleLocationChanged(corrLocation, kbSpeed);

            RunData runData = app.getRunData();

            // A fix is accepted when it is away from 0,0 and either follows a gap of 10 s or more,
            // or is both spaced far enough in time and plausible in speed.
            if (!isPositionAcceptable(corrLocation) || !(isLongTimeNoData(timeDiffSeconds) || (isTimeAcceptable(
                corrLocation) && isSpeedOk(kbSpeed, runData.getRunningTime(), timeDiffSeconds)))) {

                if (!isTimeAcceptable(corrLocation)) {
                    logGpsEvent("time not ok |");
                    Timber.v("Location rejected due to time (" + corrLocation.getTime() + " vs. " +
                             previousLocation.getTime() + ").");
                } else if (!isSpeedOk(kbSpeed, runData.getRunningTime(), timeDiffSeconds)) {
                    logGpsEvent("speed not ok |");
                    Timber.v("Location rejected due to speed (" + kbSpeed + ").");
                }

                lastLocation = corrLocation;
                return;
            }

            // Run data changes only while running, but lastUsedLocation still advances below, so
            // distance does not build up during a pause.
            if (runData.isRunning()) {
                double avgSpeed = updateMovingAverageSpeed(kbSpeed);

                // The point's distance is the stored total plus this step, computed before the
                // step is added.
                float distance = runData.getDistance() + kbDistance;

                runData.increaseDistance(kbDistance);
                runData.setSpeed(avgSpeed);

                DataPoint point = new DataPoint(corrLocation.getLatitude(),
                                                corrLocation.getLongitude(),
                                                corrLocation.getAltitude(),
                                                corrLocation.getAccuracy(),
                                                runData.getRunningTime(),
                                                distance,
                                                runData.getSpeed());

                runData.addDataPoint(point);

                app.getHardloopspelManager().handleNewDataPoint(point, kbDistance);

                // Order matters: the point is stored in RunData before the live-track, listener
                // and waypoint steps read it.
                _liveTrackManager.handleLocationUpdate(corrLocation, point);

                postLocationToListeners(corrLocation);

                _waypointManager.handleLocationUpdate(point);
            }

            lastUsedLocation = corrLocation;
            lastUsedSpeed = kbSpeed;
        } else {
            //initialize kalman filter
            _kalmanFilter
                .SetState(l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getTime());
        }

        lastLocation = corrLocation;

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Builds a synthetic fix near the last one with a random offset and accuracy, and a speed from
     * the distance covered since then. Activity type 2 uses a smaller step. It then goes through
     * the normal filter chain.
     */
    public void pushTestLocation() {
        Location l = new Location("gps");
        l.setLatitude(52.08545);
        l.setLongitude(5.16851);
        l.setLatitude(52.101014);
        l.setLongitude(5.185547);
        l.setAltitude(100.0);

        if (lastLocation != null) {
            l = new Location(lastLocation);
        }

        float speed = 20.85f;
        if (app.getSettings().getActiviteit() == 2) {
            speed = 1.5f;
        }
        l.setLongitude(l.getLongitude() + 0.0002f * speed * (random.nextDouble() - 0.3f));
        l.setLatitude(l.getLatitude() + 0.00008f * speed * (random.nextDouble() - 0.2f));
        l.setAltitude(l.getAltitude() + speed * 1.0f * (random.nextDouble() - 0.45f));
        l.setTime(new Date().getTime());
        l.setAccuracy((float) (random.nextDouble() * 20.0));
        if (lastLocation != null) {
            l.setSpeed((float) (l.distanceTo(lastLocation) / (0.001 * (l.getTime() -
                                                                       lastLocation.getTime())) *
                       3.6));
        }

        onLocationChanged(l);
    }

    /**
     * Compares by reference, so only the same listener object is removed.
     */
    public <T> void removeListener(T listener) {
        Iterator<WeakReference<LocationUpdateListener>> itr = listeners.iterator();
        while (itr.hasNext()) {
            WeakReference<LocationUpdateListener> w = itr.next();
            Object o = w.get();
            if (o == listener) {
                itr.remove();
            }
        }
    }

    public void removeListener(LocationUpdateListener listener) {
        Iterator<WeakReference<LocationUpdateListener>> itr = listeners.iterator();
        while (itr.hasNext()) {
            if (itr.next().get() == listener) {
                itr.remove();
            }
        }
    }

    /**
     * Clears the acceptance history and the raw average so isSpeedOk accepts the next fix again.
     */
    public void reset() {
        lastUsedLocation = null;
        lastUsedSpeed = 0;
        _speedAvg = 0;
        rawSpeedListIterator = 0;
        rawSpeedCurrent = 0.0;
    }

    /**
     * Nulls locationManager and lastLocation, so the next start fetches the service again and the
     * next fix reseeds the Kalman filter.
     */
    public void stopListening() {
        if (isStarted) {
            Timber.d("STOP");
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Timber.e(e);
            }
            PermissionsManager.resetAskingForPermissions();
            locationManager = null;
            lastLocation = null;
            isStarted = false;
        }
    }

    /**
     * Without GPS permission, a permission request is made only when the context is an Activity; a
     * Service simply does not start. When listening has already started, updates are requested
     * again.
     */
    public void tryStartListening(ContextWrapper context) {
        if (!isStarted) {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }

            Timber.d("START");
            if (PermissionsManager.hasGPSPermissions(app)) {
                startListening();
            } else if (context instanceof Activity) {
                PermissionsManager.requestGPSPermissions((Activity) context);
            }
        } else {
            startListening();
        }
    }

}

/*
 * Callbacks a workout screen implements to follow the running activity: location fixes, pause and
 * resume, display and live-tab refreshes, and map pins for interval buckets.
 */
package nl.jalnedex.core.interfaces;

import android.app.Activity;
import android.location.Location;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.IntervalBucket;

/**
 * A screen that follows the running activity; ActivitySubscriptionManager calls it.
 */
public interface ActivityActivityListener {
    void createMapPin(IntervalBucket bucket);

    void locationChanged(Location location);

    void pause();

    void prepareTraining();

    void pushTestData(Activity activity, String data);

    void clearAndRemoveAllSessionData();

    void resume();

    void onStatusMessageChanged();

    void updateDisplay();

    void updateGpsSignal(BaseApplication app);

    void updateLiveTab();

    /**
     * Has the same signature as LocationUpdateListener.onSignalReceived, which is told when an
     * accepted fix shows a GPS signal.
     */
    void onSignalReceived(Location location);
}

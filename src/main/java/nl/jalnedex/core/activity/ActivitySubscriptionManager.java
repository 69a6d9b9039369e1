/*
 * Fans out activity events to listeners through one instance that is created eagerly when the
 * class loads. Callers register listeners with subscribe, and each notify method then calls the
 * matching callback on every subscriber, in the order they subscribed. The constructor also hooks
 * into ActivityNotificationHub so that goal changes and new interval buckets reach the subscribers
 * through the same notify methods. A map keyed by listener class keeps the most recent listener of
 * each class. A shared measure string is stored here for readers.
 */
package nl.jalnedex.core.activity;

import android.app.Activity;
import android.location.Location;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.LinkedList;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.interfaces.ActivityActivityListener;

public class ActivitySubscriptionManager {

    /**
     * Built once at class load and returned by getInstance, so every caller shares the same
     * subscriber list.
     */
    private static final ActivitySubscriptionManager instance = new ActivitySubscriptionManager();

    private String measure;

    /**
     * Kept in subscription order, and each notify loop walks it in that order; listeners must not
     * subscribe or unsubscribe from inside a callback, because changing the list mid-loop makes
     * the for-each iterator throw ConcurrentModificationException.
     */
    private LinkedList<ActivityActivityListener> subscribers;
    /**
     * Holds one listener per concrete class: subscribing a second listener of the same class
     * replaces the entry, while both stay in subscribers.
     */
    private HashMap<Class, ActivityActivityListener> subscriptionMap;

    private ActivitySubscriptionManager() {
        subscribers = new LinkedList<>();
        subscriptionMap = new HashMap<>();
        measure = "";

        // Only goal changes and interval-bucket creation are forwarded; live-status and
        // activity-state callbacks are accepted and ignored.
        ActivityNotificationHub.getInstance().subscribe(new ActivityNotificationHub.ActivityNotificationListener() {
            @Override
            public void onGoalChanged() {
                // Goes through getInstance rather than this; it reaches the same object because
                // the callback runs after construction has finished.
                ActivitySubscriptionManager.getInstance().notifyPrepareTraining();
            }

            @Override
            public void onIntervalBucketCreated(IntervalBucket data) {
                ActivitySubscriptionManager.getInstance().notifyCreateMapPin(data);
            }

            @Override
            public void onLiveStatusUpdated() {

            }

            @Override
            public void onActivityStateChanged() {

            }
        });
    }

    public static ActivitySubscriptionManager getInstance() {
        return instance;
    }

    public String getMeasure() {
        return measure;
    }

    public void notifyCreateMapPin(IntervalBucket bucket) {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.createMapPin(bucket);
        }
    }

    public void notifyLocationChanged(Location location) {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.locationChanged(location);
        }
    }

    public void notifyPause() {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.pause();
        }
    }

    public void notifyPrepareTraining() {
        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.prepareTraining();
        }
    }

    /**
     * A null activity drops the event for all listeners; a null data string is passed through
     * unchanged.
     */
    public void notifyPushTestData(Activity activity, String data) {
        if (activity == null) {
            return;
        }

        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.pushTestData(activity, data);
        }
    }

    /**
     * Listeners are expected to clear every piece of session state, not only the drawn route.
     */
    public void notifyRemoveRoute() {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.clearAndRemoveAllSessionData();
        }
    }

    public void notifyResume() {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.resume();
        }
    }

    public void notifyStatusMessageChanged() {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.onStatusMessageChanged();
        }
    }

    public void notifyUpdateDisplay() {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.updateDisplay();
        }
    }

    public void notifyUpdateGpsSignal(BaseApplication baseApp) {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.updateGpsSignal(baseApp);
        }
    }

    public void notifyUpdateLiveTab() {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.updateLiveTab();
        }
    }

    public void onSignalReceived(Location location) {
        // foreach active listener

        for (ActivityActivityListener currentListener : subscribers) {
            currentListener.onSignalReceived(location);
        }
    }

    /**
     * Stored without validation; any caller can overwrite it, and readers see the last value set.
     */
    public void setMeasure(String measure) {
        this.measure = measure;
    }

    /**
     * Duplicates are detected with contains, so the listener's equals decides; a listener that is
     * already subscribed leaves both collections untouched.
     */
    public void subscribe(ActivityActivityListener listener) {
        if (!subscribers.contains(listener)) {
            subscribers.add(listener);

            if (subscriptionMap.containsKey(listener.getClass())) {
                subscriptionMap.remove(listener.getClass());
            }

            subscriptionMap.put(listener.getClass(), listener);
        }
    }

    /**
     * Removes the map entry by class, which drops it even when the fragment passed in is a
     * different instance of that class than the one stored.
     */
    public void unsubscribe(Fragment fragment) {
        subscriptionMap.remove(fragment.getClass());
        subscribers.remove(fragment);
    }

}

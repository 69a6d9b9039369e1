/*
 * Events about the running activity go from whatever code calls a notify method to the listeners.
 * getInstance gives the one shared hub, subscribe appends to its single list, and each notify
 * method loops over that list and calls the one matching callback on each listener.
 */
package nl.jalnedex.core.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide hub for changes in the running activity. Listeners stay subscribed for the life of
 * the process and are called in subscription order, on the thread that notifies.
 */
public class ActivityNotificationHub {

    /**
     * An implementer has to provide all four callbacks, even when only one event matters to it.
     */
    public interface ActivityNotificationListener {
        void onGoalChanged();

        /**
         * Every listener receives the same IntervalBucket reference, so a change one listener
         * makes to it is seen by the listeners called after it.
         */
        void onIntervalBucketCreated(IntervalBucket data);

        void onLiveStatusUpdated();

        void onActivityStateChanged();
    }

    /**
     * The hub is created eagerly when the class loads, so getInstance never returns null and needs
     * no lazy initialisation.
     */
    private static final ActivityNotificationHub instance = new ActivityNotificationHub();

    private final List<ActivityNotificationListener> listeners = new ArrayList<>();

    public static ActivityNotificationHub getInstance() {
        return instance;
    }

    /**
     * Nothing checks for duplicates, so adding the same listener twice makes each notify call it
     * twice.
     */
    public void subscribe(ActivityNotificationListener listener) {
        listeners.add(listener);
    }

    /**
     * A listener that throws ends the loop, so the listeners after it miss that event.
     */
    public void notifyGoalChanged() {
        for (ActivityNotificationListener listener : listeners) {
            listener.onGoalChanged();
        }
    }

    public void notifyIntervalBucketCreated(IntervalBucket data) {
        for (ActivityNotificationListener listener : listeners) {
            listener.onIntervalBucketCreated(data);
        }
    }

    public void notifyLiveStatusUpdate() {
        for (ActivityNotificationListener listener : listeners) {
            listener.onLiveStatusUpdated();
        }
    }

    public void notifyActivityStateChanged() {
        for (ActivityNotificationListener listener : listeners) {
            listener.onActivityStateChanged();
        }
    }
}

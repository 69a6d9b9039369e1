package nl.jalnedex.core.interfaces.events;

/**
 * A heart rate measured by the wearable; -1 means none.
 */
public class WearActivityHeartrateEvent {
    public float heartRate;

    public WearActivityHeartrateEvent(float heartRate) {
        this.heartRate = heartRate;
    }
}

package nl.jalnedex.core.interfaces.events;

/**
 * Posted when the wear service starts (true) and stops (false).
 */
public class WearEnabledEvent {
    public boolean Enabled;

    public WearEnabledEvent(boolean enabled) {
        Enabled = enabled;
    }
}

package nl.jalnedex.core.interfaces;

/**
 * Implemented by the event app's application class.
 */
public interface EventAppListener {
    /**
     * The registration sent along with live tracking positions.
     */
    String getRegistrationId();
}

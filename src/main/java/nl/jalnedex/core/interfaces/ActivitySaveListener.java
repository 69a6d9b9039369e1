package nl.jalnedex.core.interfaces;

/**
 * Result of saving an activity online.
 */
public interface ActivitySaveListener {
    void activitySavedFailed();

    void activitySavedSucces();
}

package nl.jalnedex.core.interfaces;

import android.location.Location;
import android.location.LocationListener;

/**
 * A location listener that is also told when an accepted fix shows there is a GPS signal.
 */
public interface LocationUpdateListener extends LocationListener {
    void onSignalReceived(Location location);
}

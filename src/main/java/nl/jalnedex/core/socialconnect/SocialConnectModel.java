package nl.jalnedex.core.socialconnect;

import android.databinding.ObservableField;

/**
 * Connection state per service: 0 unknown (check button), 1 not connected (connect button),
 * 2 busy (progress), 3 connected (share switch).
 */
public class SocialConnectModel {
    public final ObservableField<Integer> FacebookState = new ObservableField<>(0);
    public final ObservableField<Integer> TwitterState = new ObservableField<>(0);
}

package com.dornevik.eventapp.livetracking.events;

import com.dornevik.eventapp.api.models.Registration;

/**
 * Sticky event that remembers what the user was doing when the login dialog was shown, so
 * LiveTrackingOverviewFragment can carry on after the login returns.
 */
public class HandleLoginEvent {
    public final boolean isSearching;
    public final boolean clickedListItem;
    public final boolean showTrackMe;
    public final int listPositionClicked;
    public final Registration registration;

    public HandleLoginEvent(boolean isSearching, boolean clickedListItem, boolean showTrackMe) {
        this(isSearching, clickedListItem, showTrackMe, 0, null);
    }

    public HandleLoginEvent(boolean isSearching, boolean clickedListItem, boolean showTrackMe, int listPositionClicked, Registration registration) {
        this.isSearching = isSearching;
        this.clickedListItem = clickedListItem;
        this.showTrackMe = showTrackMe;
        this.listPositionClicked = listPositionClicked;
        this.registration = registration;
    }
}

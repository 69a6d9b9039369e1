package com.dornevik.eventapp.homescreen;

/**
 * Default CTA buttons on the Homescreen, depending on different states
 */

public enum DefaultCtaState {
    /**
     * Reordering these constants changes their ordinal values.
     */
    Register, LiveTrackingBeforeEvent, LiveNow, Results, Hidden, StartRun
}

package com.dornevik.eventapp.livetracking.models.photovideo;

/**
 * Whether a participant's personal photos or videos can be viewed, or must be bought first.
 */
public enum PhotoVideoAvailability {
    Available,
    Locked
}

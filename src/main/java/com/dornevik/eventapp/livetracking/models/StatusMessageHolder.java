package com.dornevik.eventapp.livetracking.models;

/**
 * A status message received during this session, and whether the user has dismissed it.
 */
public class StatusMessageHolder {
    public String statusMessage;
    public boolean hasBeenDismissed;

    public StatusMessageHolder(String message) {
        this.statusMessage = message;
    }
}

package com.dornevik.eventapp.livetracking.events;

/**
 * Status text sent by the live API with a position response, shown on the live tracking overview.
 */
public class StatusMessageEvent {
    private final String message;

    public StatusMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

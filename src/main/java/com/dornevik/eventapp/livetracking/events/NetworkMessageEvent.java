package com.dornevik.eventapp.livetracking.events;

/**
 * Connection problem to show on the live tracking overview. A null message clears the panel.
 */
public class NetworkMessageEvent {
    private final String message;

    public NetworkMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

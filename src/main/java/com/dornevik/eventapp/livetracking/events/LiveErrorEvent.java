package com.dornevik.eventapp.livetracking.events;

/**
 * A failed live tracking request (code 1: participant search).
 */
public class LiveErrorEvent {
    public final int code;
    public final Throwable throwable;

    public LiveErrorEvent(int code, Throwable throwable) {
        this.code = code;
        this.throwable = throwable;
    }
}

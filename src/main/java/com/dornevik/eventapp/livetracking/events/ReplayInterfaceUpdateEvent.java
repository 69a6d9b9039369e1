package com.dornevik.eventapp.livetracking.events;

/**
 * Replay progress for the playback header, in seconds from the start of the replay. A
 * maxProgress of 0 leaves the previous maximum in place.
 */
public class ReplayInterfaceUpdateEvent {
    public final double currentProgress;
    public final double maxProgress;

    public ReplayInterfaceUpdateEvent(double currentProgress, double maxProgress) {
        this.currentProgress = currentProgress;
        this.maxProgress = maxProgress;
    }
}

// Stand-in for com.google.android.exoplayer2.trackselection.TrackSelection (ExoPlayer 2): a
// choice of tracks, and the Factory a track selector makes them with.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}

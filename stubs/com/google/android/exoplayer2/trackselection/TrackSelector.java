// Stand-in for com.google.android.exoplayer2.trackselection.TrackSelector (ExoPlayer 2): what a
// player is built with to pick its tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}

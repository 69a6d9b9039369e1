// Stand-in for com.google.android.exoplayer2.trackselection.TrackSelectionArray (ExoPlayer 2):
// the selected tracks; the stand-in player selects none.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

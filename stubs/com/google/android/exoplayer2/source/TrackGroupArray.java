// Stand-in for com.google.android.exoplayer2.source.TrackGroupArray (ExoPlayer 2): the tracks of
// the prepared media; the stand-in player finds none.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

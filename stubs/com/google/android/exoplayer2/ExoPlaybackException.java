// Stand-in for com.google.android.exoplayer2.ExoPlaybackException (ExoPlayer 2): the error type
// handed to Player.EventListener.onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}

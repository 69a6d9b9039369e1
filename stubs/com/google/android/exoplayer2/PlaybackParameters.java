// Stand-in for com.google.android.exoplayer2.PlaybackParameters (ExoPlayer 2): only passed to
// Player.EventListener.onPlaybackParametersChanged.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}

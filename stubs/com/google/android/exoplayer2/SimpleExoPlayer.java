// Stand-in for com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer 2): plays nothing. It
// keeps the prepared source, play/pause, window, position and volume, and calls its listeners:
// state changes at once, and after prepare (posted, so listeners added right after prepare hear
// them) the new timeline and tracks, then READY.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private final DefaultRenderersFactory renderersFactory;
    private final TrackSelector trackSelector;
    private final Handler handler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private MediaSource mediaSource;
    private Timeline timeline = new Timeline(0);
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;
    private float volume = 1f;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, TrackSelector trackSelector) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource source) {
        prepare(source, true, true);
    }

    public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
        mediaSource = source;
        timeline = new Timeline(source.getWindowCount());
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        setPlaybackState(Player.STATE_BUFFERING);
        handler.post(() -> {
            // Skipped when the player was stopped, released or prepared again meanwhile.
            if (mediaSource != source) {
                return;
            }
            for (Player.EventListener listener : listeners) {
                listener.onTimelineChanged(timeline, null);
                listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
            }
            setPlaybackState(Player.STATE_READY);
        });
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        boolean windowChanged = windowIndex != this.windowIndex;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
            if (windowChanged) {
                listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
            }
        }
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /**
     * Stays at the last seek position in this stub, unlike ExoPlayer, whose position advances
     * while it plays.
     */
    public long getCurrentPosition() {
        return positionMs;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Only stored in this stub; ExoPlayer also passes the volume to its audio renderers.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void stop() {
        mediaSource = null;
        setPlaybackState(Player.STATE_IDLE);
    }

    public void release() {
        mediaSource = null;
        listeners.clear();
        playbackState = Player.STATE_IDLE;
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}

// Stand-in for com.google.android.exoplayer2.source.LoopingMediaSource (ExoPlayer 2): repeats the
// source it wraps; its timeline is that source's.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public int getWindowCount() {
        return childSource.getWindowCount();
    }
}

// Stand-in for com.google.android.exoplayer2.source.ConcatenatingMediaSource (ExoPlayer 2): plays
// its sources one after another, so its timeline holds the windows of all of them.
package com.google.android.exoplayer2.source;

public final class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public int getWindowCount() {
        int count = 0;
        for (MediaSource source : mediaSources) {
            count += source.getWindowCount();
        }
        return count;
    }
}

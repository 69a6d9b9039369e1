// Stand-in for com.google.android.exoplayer2.source.MediaSource (ExoPlayer 2): a source the
// stand-in player can be prepared with. getWindowCount (stand-in only) gives the number of
// timeline windows it makes: one per media item.
package com.google.android.exoplayer2.source;

public interface MediaSource {
    default int getWindowCount() {
        return 1;
    }
}

// Stand-in for com.google.android.exoplayer2.upstream.DataSource (ExoPlayer 2): where media data
// is read from, and the Factory media sources are given to make them.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}

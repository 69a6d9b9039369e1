// Stand-in for com.google.android.exoplayer2.upstream.DataSpec (ExoPlayer 2): describes one load;
// only passed to the app's load listeners.
package com.google.android.exoplayer2.upstream;

public final class DataSpec {
}

// Stand-in for com.google.android.exoplayer2.Format (ExoPlayer 2): a media format, only passed
// to the app's load listeners.
package com.google.android.exoplayer2;

public final class Format {
}

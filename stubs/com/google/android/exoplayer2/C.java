// Stand-in for com.google.android.exoplayer2.C (ExoPlayer 2, not served at the app's version):
// the "unknown time" marker and the microsecond to millisecond conversion.
package com.google.android.exoplayer2;

public final class C {
    /** Marks a time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }

    public static long usToMs(long timeUs) {
        return timeUs == TIME_UNSET ? TIME_UNSET : timeUs / 1000;
    }
}

// Stand-in for com.google.android.exoplayer2.Timeline (ExoPlayer 2): one window per media item
// of the prepared source. Nothing is loaded, so window durations stay unknown (C.TIME_UNSET).
package com.google.android.exoplayer2;

public class Timeline {
    private final int windowCount;

    Timeline(int windowCount) {
        this.windowCount = windowCount;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public Window getWindow(int windowIndex, Window window) {
        if (windowIndex < 0 || windowIndex >= windowCount) {
            throw new IndexOutOfBoundsException("window " + windowIndex + " of " + windowCount);
        }
        window.durationUs = C.TIME_UNSET;
        window.defaultPositionUs = 0;
        return window;
    }

    public static final class Window {
        public long durationUs;
        public long defaultPositionUs;

        public long getDurationMs() {
            return C.usToMs(durationUs);
        }

        public long getDefaultPositionMs() {
            return C.usToMs(defaultPositionUs);
        }
    }
}

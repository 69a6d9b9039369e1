// Stand-in for com.google.android.exoplayer2.ui.PlaybackControlView (ExoPlayer 2): a plain
// FrameLayout; the app uses its VisibilityListener, set on SimpleExoPlayerView.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlaybackControlView extends FrameLayout {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

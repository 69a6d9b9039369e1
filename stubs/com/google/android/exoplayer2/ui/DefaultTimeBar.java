// Stand-in for com.google.android.exoplayer2.ui.DefaultTimeBar (ExoPlayer 2): a plain View, the
// base of the app's IntervalTimeBar (the player controls' exo_progress bar). It keeps the marker
// times it is given (the real bar draws them) and draws nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {
    private long[] adGroupTimesMs;
    private boolean[] playedAdGroups;
    private int adGroupCount;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount) {
        this.adGroupTimesMs = adGroupTimesMs;
        this.playedAdGroups = playedAdGroups;
        this.adGroupCount = adGroupCount;
    }
}

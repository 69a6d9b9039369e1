package com.dornevik.eventapp.livetracking.personalvideo.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * The personal video's time bar: marks where each clip starts. The markers go to the bar's own
 * marker drawing (the ad-group markers), with none counted as played.
 */
public class IntervalTimeBar extends DefaultTimeBar {

    public IntervalTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimelineMarkerPositionsInMs(long[] positionsInMs) {
        setAdGroupTimesMs(positionsInMs, new boolean[positionsInMs.length], positionsInMs.length);
    }
}

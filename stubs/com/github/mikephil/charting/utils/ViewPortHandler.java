// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler (MPAndroidChart): the area of
// the chart the data is drawn in; handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}

// Stand-in for com.github.mikephil.charting.data.Entry (MPAndroidChart, not served): one point of
// a chart, x and y.
package com.github.mikephil.charting.data;

public class Entry {
    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}

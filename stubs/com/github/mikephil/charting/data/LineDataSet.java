// Stand-in for com.github.mikephil.charting.data.LineDataSet (MPAndroidChart): entries joined by
// straight lines, with optional circles (and holes) at the entries.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float mLineWidth = 1f;
    /**
     * The mode is stored but LineChart never reads it; the library's modes also include stepped
     * and cubic curves.
     */
    private Mode mMode = Mode.LINEAR;
    private int mFillColor = Color.GRAY;
    private boolean mDrawCircles = true;
    private int mCircleColor = Color.GRAY;
    /**
     * Radii are kept in dp here, with defaults of 4 and 2, while the library's defaults are 8 and
     * 4.
     */
    private float mCircleRadius = 4f;
    private float mCircleHoleRadius = 2f;
    private boolean mDrawCircleHole = true;
    private boolean mDrawHorizontalHighlightIndicator = true;
    private boolean mDrawVerticalHighlightIndicator = true;

    public enum Mode {
        LINEAR
    }

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    /**
     * Stores any radius, while the library ignores a radius below 1 and logs an error.
     */
    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleHoleRadius(float holeRadius) {
        mCircleHoleRadius = holeRadius;
    }

    @Override
    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        mDrawVerticalHighlightIndicator = enabled;
    }
}

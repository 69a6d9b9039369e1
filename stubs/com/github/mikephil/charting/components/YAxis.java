// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart): a vertical axis,
// left or right, optionally inverted (minimum at the top).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean mInverted;

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public void setInverted(boolean enabled) {
        mInverted = enabled;
    }

    public boolean isInverted() {
        return mInverted;
    }
}

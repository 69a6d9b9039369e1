package com.dornevik.eventapp.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {
    public SlidingLinearLayout(Context context) {
        super(context);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * X as a fraction of the width. For example, x 540 on a 1080-wide view gives 0.5.
     */
    public float getXFraction() {
        final int width = getWidth();

        // Prevent a divide-by-zero if getXFraction is called before we've
        // been laid out.
        return width == 0 ? 0 : getX() / getWidth();
    }

    public float getYFraction() {
        final int height = getHeight();

        // Prevent a divide-by-zero if getYFraction is called before we've
        // been laid out.
        return height == 0 ? 0 : getY() / getHeight();
    }

    /**
     * Sets the X coordinate of the View according to a fraction of its
     * own width.
     *
     * @param xFraction The X coordinate expressed as a fraction of the
     *            view's width.
     */
    public void setXFraction(float xFraction) {
        final int width = getWidth();

        // rotationX takes degrees, so the raw fraction is used as the angle. For example, 0.5
        // tilts by half a degree.
        setRotationX(xFraction);

        // Before layout the width is 0, so the view is placed at -9999 instead of at 0.
        setX(width > 0 ? xFraction * width : -9999);
    }

    public void setYFraction(float yFraction) {
        final int height = getHeight();

        // Same rule as setXFraction: with no height yet, the view is placed at -9999.
        setY(height > 0 ? yFraction * height : -9999);
    }

}

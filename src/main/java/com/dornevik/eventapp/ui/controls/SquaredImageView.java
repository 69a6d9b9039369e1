/*
 * An ImageView that, after normal measuring, sets its height to its measured width, so a 120 px
 * wide image becomes 120 px tall.
 */
package com.dornevik.eventapp.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

final class SquaredImageView extends ImageView {
    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}

/*
 * A LinearLayout that measures its height under the same constraint as its width.
 */
package com.dornevik.eventapp.ui.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec in the height slot makes the height follow the width's limit. An
        // exact width of 300 px gives a 300 by 300 layout, while wrap or at-most widths only cap
        // the height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

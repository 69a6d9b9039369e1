/*
 * A ViewPager that, on page index 2, lets drags starting near its left edge move the pager itself.
 */
package com.dornevik.eventapp.ui.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import nl.sybelix.common.converters.DpConverter;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {

        super(context);

    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning false reports that no child can scroll, so the pager takes the drag. On page
        // 2, only touches within 100 dp of the left edge take this path.
        if (getCurrentItem() == 2) {
            if (x < DpConverter.dpToPx(100)) {
                return false;
            }
        }

        return super.canScroll(v, checkV, dx, x, y);
    }
}

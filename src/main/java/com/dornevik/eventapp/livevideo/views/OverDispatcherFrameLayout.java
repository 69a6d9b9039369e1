/*
 * Hands each touch event to every child in index order, not only the child under the finger, so
 * overlapping children all receive the same gesture.
 */
package com.dornevik.eventapp.livevideo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * OverDispatcherFrameLayout
 * <p/>
 * Dispatches every touch event to all of its children.
 *
 */
public class OverDispatcherFrameLayout extends FrameLayout {
    public OverDispatcherFrameLayout(Context context) {
        super(context);
    }

    public OverDispatcherFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverDispatcherFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++){
            Log.d("OverDispatcherFrameLay", String.format("dispatch touch event to %s", this.getChildAt(i).getClass().getSimpleName()));
            // The same event object is passed unchanged, without shifting its coordinates to each
            // child's position.
            this.getChildAt(i).dispatchTouchEvent(event);
        }
        // Always reports the event handled, whatever the children return, so this layout keeps
        // receiving the rest of the gesture.
        return true;
    }
}

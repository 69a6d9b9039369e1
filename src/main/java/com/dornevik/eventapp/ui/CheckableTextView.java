/*
 * Keeps a checked flag and adds state_checked to the drawable state while it is set, so selectors
 * in the text colour or background can react; setChecked and toggle refresh the state on change.
 */
package com.dornevik.eventapp.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * TextView that supports Checkable, so a checked text can be styled through the state_checked
 * drawable state (a finished leg's distance).
 */
public class CheckableTextView extends AppCompatTextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked = false;

    /**
     * The only constructor takes attributes, so the view is made by inflating a layout.
     */
    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for, so mergeDrawableStates has room to add the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked())
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);

        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again does not refresh the drawable state.
        if (checked != mChecked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}

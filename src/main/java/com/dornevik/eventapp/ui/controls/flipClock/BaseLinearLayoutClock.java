/*
 * Base class for countdown LinearLayouts. It owns a CountdownHelper that reports to this view, and
 * setDate starts a countdown whose per-second digit and finish callbacks subclasses implement.
 */
package com.dornevik.eventapp.ui.controls.flipClock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Date;

public abstract class BaseLinearLayoutClock extends LinearLayout implements CountdownHelper.OnCountdownChangedListener {
    private final CountdownHelper countdownHelper;

    public BaseLinearLayoutClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        // create digital countdown functionality
        countdownHelper = new CountdownHelper(context, this);
    }

    public void setDate(Date date) {
        // Each call cancels any countdown still running and starts one toward the new date.
        countdownHelper.settDate(date);
    }

}

/*
 * A card view that inflates its own layout and exposes one control: showing or hiding its progress
 * indicator. It has no other state, so callers toggle the indicator around whatever work the card
 * stands for.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.dornevik.eventapp.scorerun.R

import nl.jalnedex.projectx.events.R as EventsR

class UnconnectBibCard : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * Shared by the two inflating constructors; the shorter constructors chain to the
     * three-argument one, so each path inflates once.
     */
    private fun init() {
        View.inflate(context, R.layout.timing_card_unconnectbib, this)
    }

    fun showProgress(show: Boolean) {
        val progress = findViewById(EventsR.id.unconnectBibProgress) as ProgressBar
        // GONE rather than INVISIBLE, so the hidden indicator takes no space in the layout.
        progress.visibility = if (show) View.VISIBLE else View.GONE
    }
}

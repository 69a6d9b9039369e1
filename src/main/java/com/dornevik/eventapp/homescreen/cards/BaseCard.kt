/*
 * Gives every home-screen card a shared way to inflate its layout and then flatten the look of its
 * cards when the event config selects the gapless tile design. Subclasses call inflateView from
 * their constructors, and it runs setCardMargin right after inflation, so the CardView children it
 * reshapes already exist.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.widget.FrameLayout

import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.AppTilesDesignMode

open class BaseCard : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    // In the gapless tile design the card children lose their elevation, padding and rounded corners
    private fun setCardMargin() {
        val configManager = ConfigManager.getInstance()

        if(configManager.eventConfigurationModel.Configuration.TilesDesignMode == AppTilesDesignMode.Gapless) {

            (0..childCount)
                    .map { getChildAt(it) }
                    .filterIsInstance<CardView>()
                    .forEach {
                        it.maxCardElevation = 0f;
                        it.cardElevation = 0f;
                        it.useCompatPadding = false
                        it.radius = 0f
                    }
        }
    }

    /**
     * Passing this as the root attaches the layout's views as children of the card, which
     * setCardMargin then scans, so the two calls must stay in this order.
     */
    internal fun inflateView(layout:Int) {
        inflate(context, layout, this)
        setCardMargin()
    }

}

/*
 * Shows a countdown tile whose title and clock both come from the event configuration. setup
 * inflates the layout and sets the title once during construction, and onLoad later hands the
 * configured UTC event date to the FlipClock. The tile summary passed to onLoad is not read.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.scorerun.R
import com.dornevik.eventapp.ui.controls.flipClock.FlipClock

import nl.sybelix.common.StringFormatter

class OverviewCountdownCard : BaseCard, LoadTile {


    constructor(context : Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setup()
    }

    /**
     * The title is built here, not in onLoad, so it reflects the config as it stood when the card
     * was constructed.
     */
    private fun setup() {
        this.inflateView(R.layout.tile_countdown)

        val tileTitle = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.tileCountdownTitle)
        tileTitle?.text = StringFormatter
                .fromResource(context, R.string.event_home_tile_countdown_prefix)
                .with("event", ConfigManager.getInstance().eventConfigurationModel.Configuration.Name)
                .toString()

    }

    override fun onLoad(context :Context?, tileSummary: EventTileSummary) {
        // A null context skips the clock update entirely; inside run, this is the Context, so the
        // view lookup is qualified with the card.
        context?.run {

            val flipClock = this@OverviewCountdownCard.findViewById<FlipClock>(nl.jalnedex.projectx.events.R.id.tileCountdownFlipClock);
            // If the layout has no FlipClock with this id, nothing happens.
            flipClock?.let {
                it.setDate(ConfigManager.getInstance().eventConfigurationModel.Configuration.EventDateUtc);
            }
        }
    }
}

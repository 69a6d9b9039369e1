/*
 * Fills a home-screen tile about the event, using text from the tile summary or a config-based
 * message in its place. Each constructor inflates the same layout, so the title and content views
 * exist by the time onLoad looks them up. The title always shows the configured event name,
 * whatever the summary holds.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.scorerun.R

import nl.sybelix.common.StringFormatter

class OverviewAboutEventCard : BaseCard, LoadTile {

    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_overview_about)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_overview_about)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(R.layout.tile_overview_about)
    }


    /**
     * A non-null Description is shown as is, even when empty; only null falls back to the
     * formatted resource message.
     */
    override fun onLoad(context:Context?, tileSummary: EventTileSummary) {
        if (tileSummary.Description != null) {
            findViewById<TextView>(nl.jalnedex.projectx.events.R.id.tileOverviewContent)?.text = tileSummary.Description
        }
        else {
            val textFormat = StringFormatter
                    .fromResource(this.context, R.string.event_home_tile_info_message)
            val configManager = ConfigManager.getInstance()

            // The resource string is treated as a template, and its placeholder named "eventname"
            // is filled with the configured event name.
            val text = textFormat.with("eventname" , configManager.eventConfigurationModel.Configuration.Name).toString()

            findViewById<TextView>(nl.jalnedex.projectx.events.R.id.tileOverviewContent)?.text = text
        }

        // Runs in both branches, so the title ignores the summary and comes from config.
        findViewById<TextView>(nl.jalnedex.projectx.events.R.id.tileOverviewTitle)?.text =
                ConfigManager.getInstance().eventConfigurationModel.Configuration.Name
    }
}

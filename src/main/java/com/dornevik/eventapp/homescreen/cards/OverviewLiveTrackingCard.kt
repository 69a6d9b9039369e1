/*
 * Fills the live-tracking home tile in one of two modes, chosen by whether the summary has an
 * ImageUrl. Without an image, it reads the event configuration from ConfigManager and picks the
 * title, the description and the visibility of the "now" marker by comparing the current time with
 * the live-tracking window. A non-null Title or Description from the summary then replaces those
 * defaults. With an image, it shows the image overlay and a separate title view instead, and
 * applies BostonHomeScreenChanges to that view. Each constructor inflates tile_live_tracking,
 * whose views onLoad looks up.
 */
package com.dornevik.eventapp.homescreen.cards

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.customizations.boston.BostonHomeScreenChanges
import com.dornevik.eventapp.scorerun.R

import java.util.Date

import nl.sybelix.common.StringFormatter

class OverviewLiveTrackingCard : BaseCard, LoadTile {
    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_live_tracking)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_live_tracking)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateView(R.layout.tile_live_tracking)
    }

    @SuppressLint("SetTextI18n")
    override fun onLoad(context: Context?, tileSummary: EventTileSummary) {
        if (tileSummary.ImageUrl.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.tileLiveImageOverlay).visibility = View.GONE

            // Load live tracking availability from config
            val appConfig = ConfigManager.getInstance()
            // If the event configuration is null, the no-image branch only hides the overlay, and
            // the layout's own texts remain.
            val eventConfig = appConfig.eventConfigurationModel.Configuration
            if (eventConfig != null) {
                // Date holds an absolute instant, so comparing it with the UTC window fields does
                // not depend on the device time zone.
                val now = Date()
                // Three windows apply: before the from time gives "soon", strictly between from
                // and till gives "during", and everything else gives "replay". For example, a now
                // exactly equal to the from time is neither before nor after it and lands in
                // replay.
                if (now.before(eventConfig.LiveTrackingAvailableFromUtc)) {
                    // Live readings are not available yet
                    if (findViewById<TextView>(R.id.tileLiveTitle) != null) {
                        findViewById<TextView>(R.id.tileLiveTitle).text = this.resources.getString(R.string.live_tracking)
                    }

                    if (findViewById<TextView>(R.id.tileLiveContent) != null) {
                        // StringFormatter fills the "event" placeholder of the resource string
                        // with the configured event Name, which it reads through ConfigManager
                        // again.
                        findViewById<TextView>(R.id.tileLiveContent).text = StringFormatter.fromResource(this.context, R.string.event_home_tile_livetracking_description_soon)
                                .with("event", ConfigManager.getInstance().eventConfigurationModel.Configuration.Name).toString()
                    }

                    if (findViewById<TextView>(R.id.tileLiveNowView) != null) {
                        // The "now" marker is made visible only in the "during" window.
                        findViewById<TextView>(R.id.tileLiveNowView).visibility = View.GONE
                    }

                } else if (now.after(eventConfig.LiveTrackingAvailableFromUtc) && now.before(eventConfig.LiveTrackingAvailableTillUtc)) {
                    // Live readings are available
                    if (findViewById<TextView>(R.id.tileLiveTitle) != null) {
                        findViewById<TextView>(R.id.tileLiveTitle).text = this.resources.getString(R.string.live_tracking)
                    }

                    if (findViewById<TextView>(R.id.tileLiveContent) != null) {
                        findViewById<TextView>(R.id.tileLiveContent).text = StringFormatter.fromResource(this.context, R.string.event_home_tile_livetracking_description_during)
                                .with("event", ConfigManager.getInstance().eventConfigurationModel.Configuration.Name).toString()
                    }

                    if (findViewById<TextView>(R.id.tileLiveNowView) != null) {
                        findViewById<TextView>(R.id.tileLiveNowView).visibility = View.VISIBLE
                    }

                } else {
                    // Live readings are not available anymore
                    if (findViewById<TextView>(R.id.tileLiveTitle) != null) {
                        findViewById<TextView>(R.id.tileLiveTitle).text = this.resources.getString(R.string.live_tracking_expired)
                    }

                    if (findViewById<TextView>(R.id.tileLiveContent) != null) {
                        findViewById<TextView>(R.id.tileLiveContent).text = StringFormatter.fromResource(this.context, R.string.event_home_tile_livetracking_description_replay)
                                .with("event", ConfigManager.getInstance().eventConfigurationModel.Configuration.Name).toString()
                    }

                    if (findViewById<TextView>(R.id.tileLiveNowView) != null) {
                        findViewById<TextView>(R.id.tileLiveNowView).visibility = View.GONE
                    }
                }

                // Override defaults with event config settings if set
                if (tileSummary.Title != null) {
                    if (findViewById<TextView>(R.id.tileLiveTitle) != null) {
                        findViewById<TextView>(R.id.tileLiveTitle).text = tileSummary.Title
                    }
                }
                if (tileSummary.Description != null) {
                    if (findViewById<TextView>(R.id.tileLiveContent) != null) {
                        findViewById<TextView>(R.id.tileLiveContent).text = tileSummary.Description
                    }
                }
            }

        } else {
            // Image mode skips the configuration lookup and the time window entirely, and
            // tileLiveTitle and tileLiveContent are left untouched.
            findViewById<ImageView>(R.id.tileLiveImageOverlay).visibility = View.VISIBLE
            // ImageSizeMode 1 selects FIT_CENTER; any other value selects CENTER_CROP.
            findViewById<ImageView>(R.id.tileLiveImageOverlay).scaleType = if (tileSummary.ImageSizeMode == 1) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
            Glide.with(context).load(tileSummary.ImageUrl).into(findViewById<ImageView>(R.id.tileLiveImageOverlay))

            findViewById<TextView>(R.id.tileLiveTitleWithBgImage).visibility = View.VISIBLE
            // Title is not null-checked in this branch, so a null Title shows an empty text.
            findViewById<TextView>(R.id.tileLiveTitleWithBgImage).text = tileSummary.Title

            val bostonChanges = BostonHomeScreenChanges()
            bostonChanges.changeTextViews(findViewById<TextView>(R.id.tileLiveTitleWithBgImage))
        }
    }
}

/*
 * Home-screen card that offers "rate the app" and "share the app" actions, built on the rate/share
 * layout that every constructor inflates before `onLoad` can look up its views. `onLoad` wires the
 * rate button to log an analytics event and open the market link for the app's package name. It
 * wires the share button to log an event and share the app's event id. When the tile summary
 * carries an image URL, the card shows its background view, turns both titles white and loads the
 * image with Glide.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.scorerun.R
import com.dornevik.eventapp.ui.AppRater
import com.dornevik.eventapp.util.SimpleShareWrapper

import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.util.StringUtil

class OverviewRatingSharingCard : BaseCard, LoadTile {
    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_rate_share)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_rate_share)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(R.layout.tile_rate_share)
    }

    override fun onLoad(applicationContext: Context?, tileSummary: EventTileSummary) {
        // A missing button view yields null, so its listener is skipped and the rest of the card
        // still loads.
        val rateLayout = findViewById(R.id.tileRateButton) as LinearLayout?
        if (rateLayout != null) {
            rateLayout.setOnClickListener {
                AnalyticsWrapper.sendButtonPressEvent(context, "tile_rating")
                AppRater.showMarketLink(context, EventApp.getApp().packageName)
            }
        }

        val shareLayout = findViewById(R.id.tileShareButton) as LinearLayout?
        if (shareLayout != null) {
            shareLayout.setOnClickListener {
                AnalyticsWrapper.sendButtonPressEvent(context, "tile_sharing")
                // The card's context must be a `BaseActivity` for this cast to succeed when the
                // share button is tapped.
                SimpleShareWrapper.share(context as BaseActivity, EventApp.getApp().eventId, "Share app")
            }
        }

        val url = tileSummary.ImageUrl
        // A null or empty URL leaves the layout's default look: no background change, original
        // title colours and no image request.
        if (StringUtil.isNotNullOrEmpty(url)) {
            val bg = findViewById<View>(R.id.tileRateBackground)
            bg?.visibility = View.VISIBLE

            // Unlike the button lookups, these casts are non-null, so the layout must contain both
            // title views whenever an image URL is present.
            val rateTitle = findViewById(R.id.tileRateTitle) as TextView
            rateTitle.setTextColor(resources.getColor(R.color.white))
            val shareTitle = findViewById(R.id.tileShareTitle) as TextView
            shareTitle.setTextColor(resources.getColor(R.color.white))

            // Glide binds the load to the card's context and puts the image into the tile's image
            // view.
            Glide.with(context)
                    .load(url)
                    .into(findViewById(R.id.tileRateImageView) as ImageView)
        }
    }
}

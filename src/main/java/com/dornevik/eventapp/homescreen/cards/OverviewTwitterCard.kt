package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventInfoServiceApi
import com.dornevik.eventapp.api.models.EventNewsModel
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.scorerun.R

import nl.sybelix.common.api.ApiCallback

import retrofit2.Call

/**
 * Twitter tile: the tile's title (or "Twitter") over the latest tweet and its author's picture.
 */
class OverviewTwitterCard : BaseCard, LoadTile {
    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_social)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_social)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateView(R.layout.tile_social)
    }

    private var getEventTwitterUpdatesCall: Call<EventNewsModel>? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getEventTwitterUpdatesCall?.cancel()
    }

    override fun onLoad(context: Context?, tileSummary: EventTileSummary) {
        findViewById<TextView>(R.id.tileSocialTitle).text = if (tileSummary.Title.isNullOrEmpty()) resources.getString(R.string.twitter) else tileSummary.Title

        getEventTwitterUpdatesCall = EventInfoServiceApi.GetEventTwitterUpdates(EventApp.getApp().eventId, object : ApiCallback<EventNewsModel>() {
            override fun onSuccess(model: EventNewsModel?) {
                findViewById<ProgressBar>(R.id.tileSocialProgressBar)?.visibility = View.GONE
                // The newest tweet comes first; without one the tile says there is none yet.
                val item = model?.Items?.firstOrNull()
                if (item == null) {
                    findViewById<TextView>(R.id.tileSocialText).setText(R.string.event_news_twitter_no_updates)
                    return
                }
                findViewById<TextView>(R.id.tileSocialText).text = if (item.Summary.isNullOrEmpty()) item.Title else item.Summary
                Glide.with(this@OverviewTwitterCard.context).load(item.AuthorProfileImageUrl).into(findViewById<ImageView>(R.id.tileSocialImage))
            }

            override fun onFailure(error: Throwable) {
                findViewById<ProgressBar>(R.id.tileSocialProgressBar)?.visibility = View.GONE
            }
        })
    }
}

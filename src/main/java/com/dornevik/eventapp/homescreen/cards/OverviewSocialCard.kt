/*
 * Base tile for one social feed. Each constructor inflates the shared social layout. onLoad sets
 * the title and starts the subclass's fetch for the app's current event, and the callback fills in
 * the text and picture, or shows the subclass's no-updates message. Subclasses supply only the two
 * strings, the fetch call and which URL is the picture.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.models.EventNewsModel
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.scorerun.R

import nl.sybelix.common.api.ApiCallback

import retrofit2.Call

/**
 * Social feed tile: the tile's title (or the feed's name) over the feed's latest item and its picture.
 */
abstract class OverviewSocialCard : BaseCard, LoadTile {
    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_social)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_social)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateView(R.layout.tile_social)
    }

    protected abstract val nameRes: Int
    protected abstract val noUpdatesRes: Int
    protected abstract fun getUpdates(eventId: Int, callback: ApiCallback<EventNewsModel>): Call<EventNewsModel>
    protected abstract fun imageUrl(item: EventNewsModel.EventNewsItem): String?

    private var getUpdatesCall: Call<EventNewsModel>? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getUpdatesCall?.cancel()
    }

    override fun onLoad(context: Context?, tileSummary: EventTileSummary) {
        // A null or empty tile title falls back to the feed's own name.
        findViewById<TextView>(R.id.tileSocialTitle).text = if (tileSummary.Title.isNullOrEmpty()) resources.getString(nameRes) else tileSummary.Title

        // The call is kept so onDetachedFromWindow can cancel it; a second onLoad replaces it
        // without cancelling the first.
        getUpdatesCall = getUpdates(EventApp.getApp().eventId, object : ApiCallback<EventNewsModel>() {
            override fun onSuccess(model: EventNewsModel?) {
                // The progress bar is looked up with ?., so the callback goes on when the bar is
                // missing; the text view below is not looked up that way.
                findViewById<ProgressBar>(R.id.tileSocialProgressBar)?.visibility = View.GONE
                // The newest item comes first; without one the tile says there is none yet.
                val item = model?.Items?.firstOrNull()
                if (item == null) {
                    findViewById<TextView>(R.id.tileSocialText).setText(noUpdatesRes)
                    return
                }
                // An empty summary falls back to the item's title.
                findViewById<TextView>(R.id.tileSocialText).text = if (item.Summary.isNullOrEmpty()) item.Title else item.Summary
                Glide.with(this@OverviewSocialCard.context).load(imageUrl(item)).into(findViewById<ImageView>(R.id.tileSocialImage))
            }

            override fun onFailure(error: Throwable) {
                // On failure only the spinner is hidden; the text keeps what the layout shows.
                findViewById<ProgressBar>(R.id.tileSocialProgressBar)?.visibility = View.GONE
            }
        })
    }
}

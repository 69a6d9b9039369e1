/*
 * Shows a photo of the current event on the photos home tile. onLoad requests the event's photos
 * through EventInfoServiceApi.GetEventPhotos and keeps the returned Call so that
 * onDetachedFromWindow can cancel it. On success, it loads one item's PreviewUrl into
 * tilePhotosImage with Glide. The tile summary passed to onLoad is not used.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventInfoServiceApi
import com.dornevik.eventapp.api.models.EventMediaModel
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.scorerun.R

import nl.sybelix.common.api.ApiCallback

import retrofit2.Call

class OverviewPhotosCard : BaseCard, LoadTile {
    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_photos)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_photos)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateView(R.layout.tile_photos)
    }

    /**
     * The call is star-projected because only cancel is invoked on it.
     */
    private var getEventPhotosCall: Call<*>? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getEventPhotosCall?.cancel()
    }

    override fun onLoad(context: Context?, tileSummary: EventTileSummary) {
        val eventId = EventApp.getApp().eventId

        getEventPhotosCall = EventInfoServiceApi.GetEventPhotos(eventId, object : ApiCallback<EventMediaModel>() {
            override fun onFailure(error: Throwable) {
                if (context == null) return
                findViewById<ProgressBar>(R.id.tilePhotosProgressBar)?.visibility = View.GONE
            }

            override fun onSuccess(_response: EventMediaModel?) {
                // Here context is onLoad's parameter. A null context, a null response or a null
                // Items list returns early and leaves the progress bar visible.
                if (context == null || _response == null || _response.Items == null) return
                findViewById<ProgressBar>(R.id.tilePhotosProgressBar)?.visibility = View.GONE
                // An empty list hides the spinner but loads nothing.
                if (_response.Items.size != 0) {

                    // Get first image and show it
                    for (item in _response.Items) {
                        // Null items are skipped, and the break stops at the first match, so at
                        // most one image is loaded.
                        if (item?.LinkUrl != null && item.LinkUrl.isNotEmpty()) {
                            Glide.with(context).load(Uri.parse(item.PreviewUrl)).into(findViewById<ImageView>(R.id.tilePhotosImage))
                            break
                        }
                    }
                }
            }
        })
    }
}

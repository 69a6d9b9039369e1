/*
 * Home-screen card that shows a preview image for the event's videos. Each constructor inflates
 * the video layout. `onLoad` requests the videos for the configured event id and keeps the call so
 * `onDetachedFromWindow` can cancel it. On success, it hides the progress bar and loads the
 * preview of the first item with a non-empty link. On failure, it only hides the progress bar.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.dornevik.eventapp.api.EventInfoServiceApi
import com.dornevik.eventapp.api.models.EventMediaModel
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.scorerun.R

import nl.sybelix.common.api.ApiCallback

import retrofit2.Call

class OverviewVideosCard : BaseCard, LoadTile {
    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_videos)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_videos)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(R.layout.tile_videos)
    }

    /**
     * The pending video request; it is null until `onLoad` runs.
     */
    private var getEventVideoCall: Call<*>? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (getEventVideoCall != null) {
            getEventVideoCall!!.cancel()
        }
    }

    override fun onLoad(applicationContext: Context?, tileSummary: EventTileSummary) {
        var config = ConfigManager.getInstance()
        // The event id comes from the configuration held by `ConfigManager`.
        val id = config.getEventConfigurationModel().Configuration.Id
        getEventVideoCall = EventInfoServiceApi.GetEventVideos(id, object : ApiCallback<EventMediaModel>() {
            override fun onSuccess(model: EventMediaModel?) {
                // Each early return leaves the progress bar visible and no image loaded.
                if (context == null) return
                if (model == null) return
                if (model.Items == null) return

                val progressBar = findViewById(R.id.tileVideosProgressBar) as ProgressBar?
                if (progressBar != null) {
                    progressBar.visibility = View.GONE
                }
                // Only the link is checked, but the preview URL is what gets loaded. For items
                // [null, link "", link "x"], the third item's preview is used, and `break` stops
                // after that one image. If no item qualifies, the background stays as the layout
                // defines it.
                for (videoItem in model.Items) {
                    if (videoItem != null && videoItem.LinkUrl != null && videoItem.LinkUrl.isNotEmpty()) {
                        Glide.with(context)
                                .load(Uri.parse(videoItem.PreviewUrl))
                                .into(findViewById(R.id.tileVideosBackgroundImage) as ImageView)

                        break
                    }
                }
            }

            // Failure hides the progress bar and leaves the background without an image.
            override fun onFailure(error: Throwable) {
                if (context == null) return

                val progressBar = findViewById(R.id.tileVideosProgressBar) as ProgressBar?
                if (progressBar != null) {
                    progressBar.visibility = View.GONE
                }
            }
        })
    }
}

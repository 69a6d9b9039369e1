/*
 * Fills the news home tile in one of two ways, depending on Boston.isBoston(). When it is true,
 * the tile shows the summary image and a title overlay, falling back to the latest_updates string.
 * Otherwise, it hides the overlays and asynchronously fetches the event's news feed, then shows
 * the image of the first item that has one. The pending request is kept in getEventNewsUpdatesCall
 * so that onDetachedFromWindow can cancel it when the view leaves the window.
 */
package com.dornevik.eventapp.homescreen.cards

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventApiClient
import com.dornevik.eventapp.api.EventInfoService
import com.dornevik.eventapp.api.models.EventNewsModel
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.customizations.boston.Boston
import com.dornevik.eventapp.customizations.boston.BostonHomeScreenChanges
import com.dornevik.eventapp.scorerun.R

import nl.sybelix.common.api.ApiCallback

import retrofit2.Call

class OverviewNewsCard : BaseCard, LoadTile {
    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_news)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_news)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateView(R.layout.tile_news)
    }

    /**
     * This field stays null in the isBoston path, where nothing is fetched.
     */
    private var getEventNewsUpdatesCall: Call<EventNewsModel>? = null;

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This cancels any news request still in flight; the ?. call covers the isBoston path,
        // where no request was made.
        getEventNewsUpdatesCall?.cancel()
    }

    @SuppressLint("ResourceAsColor")
    override fun onLoad(context: Context?, tileSummary: EventTileSummary) {
        if (Boston.isBoston()) {
            findViewById<ImageView>(R.id.tileNewsImageOverlay).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tileNewsTextviewOverlay).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tileNewsImageOverlay).scaleType = if (tileSummary.ImageSizeMode == 1) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
            Glide.with(context).load(tileSummary.ImageUrl).into(findViewById<ImageView>(R.id.tileNewsImageOverlay))

            val bostonChanges = BostonHomeScreenChanges()
            bostonChanges.changeTextViews(findViewById<TextView>(R.id.tileNewsTextviewOverlay))

            // Because the check is isNullOrEmpty, an empty Title also falls back to
            // latest_updates.
            if (tileSummary.Title.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tileNewsTextviewOverlay).text = resources.getString(R.string.latest_updates)
            } else {
                findViewById<TextView>(R.id.tileNewsTextviewOverlay).text = tileSummary.Title
            }
        } else {
            findViewById<ImageView>(R.id.tileNewsImageOverlay).visibility = View.GONE
            findViewById<TextView>(R.id.tileNewsTextviewOverlay).visibility = View.GONE

            val eventInfo: EventInfoService = EventApiClient.getEventInfoService();
            val eventId = EventApp.getApp().eventId;

            // Each onLoad starts a new request and overwrites the field, so only the latest
            // request is cancelled on detach.
            getEventNewsUpdatesCall = eventInfo.GetEventNewsUpdates(eventId)
            getEventNewsUpdatesCall!!.enqueue(object : ApiCallback<EventNewsModel>() {
                override fun onSuccess(_response: EventNewsModel?) {
                    // Here context is the parameter passed to onLoad, not the view's own. A null
                    // context, a null response or a null item list returns before the progress bar
                    // is hidden.
                    if (context == null || _response == null || _response.Items == null)
                        return

                    findViewById<ProgressBar>(R.id.tileNewsCardProgressbar)?.visibility = View.GONE

                    // The ?. check skips null items. If no item has a non-empty ImageUrl,
                    // tileNewsImage keeps its layout default.
                    for (item in _response.Items) { // Get first item which has an image
                        if (item?.ImageUrl != null && item.ImageUrl.isNotEmpty()) {
                            // Glide is bound here to the view's own context, not to the nullable
                            // onLoad parameter.
                            Glide.with(this@OverviewNewsCard.context).load(item.ImageUrl).into(findViewById<ImageView>(R.id.tileNewsImage))
                            break
                        }
                    }
                }

                override fun onFailure(error: Throwable) {
                    if (context == null) return
                    // On failure, only the spinner is hidden and the image is left as it is.
                    findViewById<ProgressBar>(R.id.tileNewsCardProgressbar)?.visibility = View.GONE
                }
            })
        }
    }
}

/*
 * Shows a course-map tile that either loads a custom image from the tile summary or shows a config
 * preview image with race and point-of-interest counts. setup inflates the layout and tints both
 * count icons. onLoad picks the branch, and in the counts branch setRacesInfo fetches the races
 * model through a callback. While attached to a window, the card is registered on the default
 * EventBus, so every EventRacesModel posted there triggers another fetch of the counts.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.customizations.boston.BostonHomeScreenChanges
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper
import com.dornevik.eventapp.util.DrawableThemer

import nl.jalnedex.projectx.events.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class OverviewCourseMapCard : BaseCard, LoadTile {

    constructor(context: Context) : super(context) { setup() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { setup() }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { setup()}


    /**
     * The listener switches the progress bar off in both outcomes; on error the counts and their
     * icons are hidden too, and on success they are filled and made visible.
     */
    private fun setRacesInfo() {
        EventRacesModelHelper.getEventRacesModel(object : EventRacesModelHelper.listener {
            override fun onError() {
                findViewById<ProgressBar>(R.id.tileMapProgressBar)?.visibility = View.GONE
                findViewById<TextView>(R.id.tileMapCountTracks)?.visibility = View.GONE
                findViewById<TextView>(R.id.tileMapCountPois)?.visibility = View.GONE
                findViewById<ImageView>(R.id.tileCountTracksImg)?.visibility = View.GONE
                findViewById<ImageView>(R.id.tileMapCountPoisImg)?.visibility = View.GONE

                Timber.e("Error loading coursemaptile.")
            }

            override fun onSuccess(model: EventRacesModel) {
                findViewById<ProgressBar>(R.id.tileMapProgressBar)?.visibility = View.GONE
                // Races with null pointsOfInterest are skipped and the rest are summed; for
                // example, races with 3, null and 2 points give 5, while the track count is the
                // size of the races list, 3.
                val numberOfPois = model.Races.filter { it.pointsOfInterest != null }.fold(0, { total, it -> total + it.pointsOfInterest.size })

                findViewById<TextView>(R.id.tileMapCountPois)?.text = numberOfPois.toString()
                findViewById<TextView>(R.id.tileMapCountPois)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tileMapCountTracks)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tileMapCountTracks)?.text = model.Races.size.toString()
                findViewById<ImageView>(R.id.tileCountTracksImg)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.tileMapCountPoisImg)?.visibility = View.VISIBLE

            }
        })
    }

    private fun setup() {
        inflateView(com.dornevik.eventapp.scorerun.R.layout.tile_course_map)

        // Both count icons are drawn in white through DrawableThemer so they share a tint.
        this.findViewById<ImageView>(R.id.tileCountTracksImg)?.setImageDrawable(DrawableThemer.ThemedDrawable(resources.getDrawable(com.dornevik.eventapp.scorerun.R.drawable.tile_map_tracks), resources.getColor(nl.sybelix.common.R.color.white)))
        this.findViewById<ImageView>(R.id.tileMapCountPoisImg)?.setImageDrawable(DrawableThemer.ThemedDrawable(resources.getDrawable(com.dornevik.eventapp.scorerun.R.drawable.tile_map_pois), resources.getColor(nl.sybelix.common.R.color.white)))


    }

    /**
     * The posted model itself is not used; it only triggers a new fetch through
     * EventRacesModelHelper.
     */
    @Subscribe
    fun handleEventRacesUpdate(model: EventRacesModel) {
        setRacesInfo()
    }

    /**
     * Registering on attach and unregistering on detach keep the subscription tied to the view
     * being on screen, so a detached card receives no events.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this);
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this);

    }

    override fun onLoad(context: Context?, tileSummary: EventTileSummary) {

        // A null or empty ImageUrl selects the counts view; any other value hides the counts path
        // and shows the overlay image instead.
        if (tileSummary.ImageUrl.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.tileCourseMapImageOverlay).visibility = View.GONE
            findViewById<TextView>(R.id.tileCourseMapTextviewOverlay).visibility = View.GONE

            val config = ConfigManager.getInstance()
            // Without a configured preview URL, tileMapImage keeps whatever the layout gives it.
            if (config.eventConfigurationModel.Configuration.CourseMapsPreviewUrl != null) {
                Glide
                        .with(this.context)
                        .load(Uri.parse(ConfigManager.getInstance().eventConfigurationModel.Configuration.CourseMapsPreviewUrl))
                        .into(findViewById<ImageView>(R.id.tileMapImage))
            }

            setRacesInfo()
        }
        else {
            findViewById<ImageView>(R.id.tileCourseMapImageOverlay).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tileCourseMapTextviewOverlay).visibility = View.VISIBLE
            // An ImageSizeMode of 1 fits the whole image inside the view; any other value, for
            // example 0, crops it to fill.
            findViewById<ImageView>(R.id.tileCourseMapImageOverlay).scaleType = when (tileSummary.ImageSizeMode) { 1 -> ImageView.ScaleType.FIT_CENTER; else -> ImageView.ScaleType.CENTER_CROP }
            Glide.with(context)
                    .load(tileSummary.ImageUrl)
                    .into(findViewById<ImageView>(R.id.tileCourseMapImageOverlay))
            // The overlay text view is handed to BostonHomeScreenChanges for changes that are not
            // made in this file.
            val bostonChanger = BostonHomeScreenChanges()
            bostonChanger.changeTextViews(findViewById<TextView>(R.id.tileCourseMapTextviewOverlay))


        }

    }

}

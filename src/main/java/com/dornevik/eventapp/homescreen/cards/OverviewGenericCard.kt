/*
 * Fills a generic home-screen tile from an EventTileSummary. Each constructor inflates
 * tile_home_generic, and onLoad, called afterwards, hides the progress bar, then either loads the
 * summary image with Glide or tints the overlay, and finally sets the title. The overlay's final
 * visibility depends on the title step, which runs after the image step and can override it.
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
import com.bumptech.glide.request.RequestOptions
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.config.models.EventTileType
import com.dornevik.eventapp.customizations.boston.Boston
import com.dornevik.eventapp.customizations.boston.BostonHomeScreenChanges
import com.dornevik.eventapp.scorerun.R

class OverviewGenericCard : BaseCard, LoadTile {
    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_home_generic)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_home_generic)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateView(R.layout.tile_home_generic)
    }

    @SuppressLint("ResourceAsColor")
    override fun onLoad(context: Context?, tileSummary: EventTileSummary) {
        findViewById<ProgressBar>(R.id.tileWebContentProgressBar)?.visibility = View.GONE

        // Only a null ImageUrl paints the overlay with colorPrimary; an empty string still goes to
        // Glide.
        if (tileSummary.ImageUrl != null) {
            findViewById<View>(R.id.tileWebContentBackgroundOverlay)?.visibility = View.GONE

            // ImageSizeMode 1 fits the whole image inside the view; any other value, including 0,
            // crops it to fill the view.
            if (tileSummary.ImageSizeMode == 1)
                Glide.with(context).load(tileSummary.ImageUrl).apply(RequestOptions.fitCenterTransform()).into(findViewById<ImageView>(R.id.tileWebContentBackground))
            else
                Glide.with(context).load(tileSummary.ImageUrl).apply(RequestOptions.centerCropTransform()).into(findViewById<ImageView>(R.id.tileWebContentBackground))

        } else {
            findViewById<View>(R.id.tileWebContentBackgroundOverlay)?.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        }

        if (tileSummary.Title != null) {
            findViewById<TextView>(R.id.tileWebContentTitle)?.text = tileSummary.Title

            // This overrides the GONE set in the image branch, so a tile with both an image and a
            // title shows the overlay again unless isBoston is true.
            findViewById<View>(R.id.tileWebContentBackgroundOverlay)?.visibility = if(Boston.isBoston()) View.GONE else View.VISIBLE

            val bostonChanges = BostonHomeScreenChanges()
            bostonChanges.changeTextViews(findViewById<TextView>(R.id.tileWebContentTitle))

        } else {
            // Without a title, only a BibClaimWizard tile gets fallback text; tiles of any other
            // type keep whatever text the layout holds.
            if (tileSummary.Type == EventTileType.BibClaimWizard) {
                findViewById<TextView>(R.id.tileWebContentTitle).text = this.resources.getString(R.string.register_your_bib_number)
            }
        }
    }
}

/*
 * Home-screen card that opens the selfie screen when tapped and styles itself from the tile
 * summary. Setup inflates the selfie layout and makes the whole card clickable. `onLoad` applies
 * the title, then the background image with its overlay, then Boston-specific changes. Because the
 * Boston step runs last, it hides the overlay even after an image URL has made it visible.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.customizations.boston.Boston
import com.dornevik.eventapp.customizations.boston.BostonHomeScreenChanges
import com.dornevik.eventapp.scorerun.R
import com.dornevik.eventapp.selfies.SelfieActivity

import nl.sybelix.common.util.StringUtil

class OverviewTakeSelfieCard : BaseCard, LoadTile {
    /**
     * The result for this request code is delivered to the hosting activity's `onActivityResult`,
     * not to this card.
     */
    private val REQUEST_CAMERA = 144

    /**
     * Shared by all three constructors, so every way of creating the card gets the same layout and
     * click behaviour.
     */
    private fun setup() {
        inflateView(R.layout.tile_selfie)

        // Tapping requires the context to be a `BaseActivity`.
        setOnClickListener {
            (context as BaseActivity).startActivityForResult(Intent(context, SelfieActivity::class.java), REQUEST_CAMERA)
        }
    }

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup()
    }

    override fun onLoad(applicationContext: Context?, tileSummary: EventTileSummary) {
        val url = tileSummary.ImageUrl
        val title = tileSummary.Title

        // A null or empty title keeps whatever text the layout defines.
        if(StringUtil.isNotNullOrEmpty(title)){
            val titleView = findViewById<TextView>(R.id.tileSelfieTitle)
            titleView?.let {
                it.text = title
            }
        }

        // With no image URL, the overlay stays in its layout state and no image is loaded.
        if (StringUtil.isNotNullOrEmpty(url)) {
            val bg = findViewById<View>(R.id.tileSelfieBgOverlay)
            bg?.let {
                bg.visibility = View.VISIBLE
            }

            Glide.with(context)
                    .load(url)
                    .into(findViewById<ImageView>(R.id.tileSelfieBg))
        }

        // These lookups are used without null checks, so in the Boston case the layout must
        // contain the title, the overlay and `selfie_icon`.
        if (Boston.isBoston()) {
            val changes = BostonHomeScreenChanges()
            var tx = findViewById<TextView>(R.id.tileSelfieTitle)
            changes.changeTextViews(tx)

            var view = findViewById<View>(R.id.tileSelfieBgOverlay)
            view.visibility = View.GONE

            var img = findViewById<ImageView>(R.id.selfie_icon)
            img.visibility = View.GONE
        }

    }
}

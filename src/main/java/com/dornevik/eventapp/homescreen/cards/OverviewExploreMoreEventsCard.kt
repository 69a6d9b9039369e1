/*
 * Shows a tile that invites the user to explore more events, with its title and background image
 * taken from the tile summary. The constructors only inflate the layout, and onLoad fills in
 * whatever the summary provides.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.scorerun.R

class OverviewExploreMoreEventsCard : BaseCard, LoadTile {

    constructor(context: Context) : super(context) {
        inflateView(R.layout.tile_explore_more_events)

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateView(R.layout.tile_explore_more_events)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateView(R.layout.tile_explore_more_events)
    }


    /**
     * A null Title leaves the layout's own text in place. A non-null ImageUrl turns on the dark
     * overlay, makes the title white and loads the image behind it. With a null URL the background
     * and title colour are left as they are.
     */
    override fun onLoad(context: Context?, tileSummary: EventTileSummary) {
        val url = tileSummary.ImageUrl
        val title = tileSummary.Title
        title?.let { findViewById<TextView>(R.id.text_view_title).text = it }
        url?.let { findViewById<View>(R.id.bg_overlay).visibility = View.VISIBLE; findViewById<TextView>(R.id.text_view_title).setTextColor(resources.getColor(nl.sybelix.common.R.color.white))
            Glide.with(this.context).load(it).into(findViewById<ImageView>(R.id.image_view_bg)) }
    }
}

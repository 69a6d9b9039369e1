/*
 * Twitter version of OverviewSocialCard. It supplies the feed's name and its no-updates text,
 * fetches the event's Twitter updates through EventInfoServiceApi, and shows the author's profile
 * image.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.util.AttributeSet

import com.dornevik.eventapp.api.EventInfoServiceApi
import com.dornevik.eventapp.api.models.EventNewsModel
import com.dornevik.eventapp.scorerun.R

import nl.sybelix.common.api.ApiCallback

/**
 * Twitter tile: the tile's title (or "Twitter") over the latest tweet and its author's picture.
 */
class OverviewTwitterCard : OverviewSocialCard {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override val nameRes = R.string.twitter
    override val noUpdatesRes = R.string.event_news_twitter_no_updates

    override fun getUpdates(eventId: Int, callback: ApiCallback<EventNewsModel>) = EventInfoServiceApi.GetEventTwitterUpdates(eventId, callback)

    /**
     * Shows the author's profile picture, where the Facebook card shows the item's image.
     */
    override fun imageUrl(item: EventNewsModel.EventNewsItem): String? = item.AuthorProfileImageUrl
}

/*
 * Turns configured home-screen tile summaries into views placed in a GridLayout, and routes taps
 * on them. calculateTile looks up a card class by the summary's type value and builds it through
 * its Context constructor. It then sizes the card from the summary's grid data, tags it with the
 * summary and forwards clicks to the caller. setTileToUi adds the view to the grid and, for
 * LoadTile cards, defers onLoad to a layout pass that reads that tag, so calculateTile must run
 * first. onTileClick restarts MainActivity for another event, opens a URL outside the app or in a
 * BrowserFragment, or reports analytics and selects a menu item.
 */
package com.dornevik.eventapp.homescreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.GridLayout

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.MainActivity
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.AppTilesDesignMode
import com.dornevik.eventapp.config.models.EventTileSize
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.config.models.EventTileType
import com.dornevik.eventapp.customizations.boston.BostonHomeScreenChanges
import com.dornevik.eventapp.fragments.BrowserFragment
import com.dornevik.eventapp.homescreen.cards.LoadTile
import com.dornevik.eventapp.homescreen.cards.OverviewAboutEventCard
import com.dornevik.eventapp.homescreen.cards.OverviewCountdownCard
import com.dornevik.eventapp.homescreen.cards.OverviewCourseMapCard
import com.dornevik.eventapp.homescreen.cards.OverviewExploreMoreEventsCard
import com.dornevik.eventapp.homescreen.cards.OverviewFacebookCard
import com.dornevik.eventapp.homescreen.cards.OverviewGenericCard
import com.dornevik.eventapp.homescreen.cards.OverviewLiveTrackingCard
import com.dornevik.eventapp.homescreen.cards.OverviewNewsCard
import com.dornevik.eventapp.homescreen.cards.OverviewPhotosCard
import com.dornevik.eventapp.homescreen.cards.OverviewRatingSharingCard
import com.dornevik.eventapp.homescreen.cards.OverviewTakeSelfieCard
import com.dornevik.eventapp.homescreen.cards.OverviewTrainingCard
import com.dornevik.eventapp.homescreen.cards.OverviewTwitterCard
import com.dornevik.eventapp.homescreen.cards.OverviewVideosCard
import com.dornevik.eventapp.homescreen.cards.OverviewWeatherCard
import com.dornevik.eventapp.interfaces.MenuListener
import com.dornevik.eventapp.multi.MultiEventManager
import com.dornevik.eventapp.scorerun.R
import com.dornevik.eventapp.standalonevideo.VideoPlayerActivity

import nl.jalnedex.core.ui.Navigation
import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.converters.DpConverter
import nl.sybelix.common.interfaces.FragmentListener
import nl.sybelix.common.util.ScreenUtil

import timber.log.Timber

class TileUtil {
    /**
     * Base margin applied to every side of a tile unless the design mode is Gapless; four times
     * this value is also taken off each tile's width.
     */
    private val TILE_MARGIN_IN_DP = 2F //Margin in DP
    /**
     * Maps a tile type value to its card class; a type absent here makes calculateTile return
     * null. Several types share OverviewGenericCard, and LiveTracking and TrackActivity share
     * OverviewLiveTrackingCard.
     */
    private val MAP_LAYOUTS = SparseArray<Class<*>>()
    /**
     * Maps a tile type value to its menu item. Some types are stored with null, so a lookup gives
     * null both for those and for types never put in.
     */
    val MAP_MENU_ITEMS = SparseArray<Navigation.MenuItems>()

    init {
        MAP_LAYOUTS.put(EventTileType.EventInfo.value, OverviewAboutEventCard::class.java)
        MAP_LAYOUTS.put(EventTileType.CourseMap.value, OverviewCourseMapCard::class.java)
        MAP_LAYOUTS.put(EventTileType.News.value, OverviewNewsCard::class.java)
        MAP_LAYOUTS.put(EventTileType.Sponsor.value, OverviewGenericCard::class.java)
        MAP_LAYOUTS.put(EventTileType.Photos.value, OverviewPhotosCard::class.java)
        MAP_LAYOUTS.put(EventTileType.Videos.value, OverviewVideosCard::class.java)
        MAP_LAYOUTS.put(EventTileType.Facebook.value, OverviewFacebookCard::class.java)
        MAP_LAYOUTS.put(EventTileType.Twitter.value, OverviewTwitterCard::class.java)
        MAP_LAYOUTS.put(EventTileType.Weather.value, OverviewWeatherCard::class.java)
        MAP_LAYOUTS.put(EventTileType.WebContent.value, OverviewGenericCard::class.java)
        MAP_LAYOUTS.put(EventTileType.TrainingPlans.value, OverviewTrainingCard::class.java)
        MAP_LAYOUTS.put(EventTileType.LiveTracking.value, OverviewLiveTrackingCard::class.java)
        MAP_LAYOUTS.put(EventTileType.TrackActivity.value, OverviewLiveTrackingCard::class.java)
        MAP_LAYOUTS.put(EventTileType.CountDown.value, OverviewCountdownCard::class.java)
        MAP_LAYOUTS.put(EventTileType.Selfie.value, OverviewTakeSelfieCard::class.java)
        MAP_LAYOUTS.put(EventTileType.AppRating.value, OverviewRatingSharingCard::class.java)
        MAP_LAYOUTS.put(EventTileType.ExploreMoreEvents.value, OverviewExploreMoreEventsCard::class.java)

        MAP_LAYOUTS.put(EventTileType.EliteBios.value, OverviewGenericCard::class.java)
        MAP_LAYOUTS.put(EventTileType.BibClaimWizard.value, OverviewGenericCard::class.java)
        MAP_LAYOUTS.put(EventTileType.LeaderBoard.value, OverviewGenericCard::class.java)

        MAP_MENU_ITEMS.put(EventTileType.EventInfo.value, Navigation.MenuItems.EventAbout)
        MAP_MENU_ITEMS.put(EventTileType.CourseMap.value, Navigation.MenuItems.EventCourseMap)
        MAP_MENU_ITEMS.put(EventTileType.News.value, Navigation.MenuItems.EventLatestUpdates)
        MAP_MENU_ITEMS.put(EventTileType.Sponsor.value, null)
        MAP_MENU_ITEMS.put(EventTileType.Photos.value, Navigation.MenuItems.EventPhotos)
        MAP_MENU_ITEMS.put(EventTileType.Videos.value, Navigation.MenuItems.EventVideos)
        MAP_MENU_ITEMS.put(EventTileType.Facebook.value, Navigation.MenuItems.Facebook)
        MAP_MENU_ITEMS.put(EventTileType.Twitter.value, Navigation.MenuItems.Twitter)
        MAP_MENU_ITEMS.put(EventTileType.LiveTracking.value, Navigation.MenuItems.LiveTracking)
        MAP_MENU_ITEMS.put(EventTileType.TrackActivity.value, Navigation.MenuItems.Workout)
        MAP_MENU_ITEMS.put(EventTileType.Weather.value, null)
        MAP_MENU_ITEMS.put(EventTileType.WebContent.value, Navigation.MenuItems.WebContent)
        MAP_MENU_ITEMS.put(EventTileType.TrainingPlans.value, null)
        MAP_MENU_ITEMS.put(EventTileType.CountDown.value, null)
        MAP_MENU_ITEMS.put(EventTileType.Selfie.value, Navigation.MenuItems.TakeSelfie)
        MAP_MENU_ITEMS.put(EventTileType.AppRating.value, null)
        MAP_MENU_ITEMS.put(EventTileType.ExploreMoreEvents.value, Navigation.MenuItems.ExploreMoreEvents)
        MAP_MENU_ITEMS.put(EventTileType.EliteBios.value, Navigation.MenuItems.EliteBios)
        MAP_MENU_ITEMS.put(EventTileType.BibClaimWizard.value, Navigation.MenuItems.BibClaimWizard)
        MAP_MENU_ITEMS.put(EventTileType.LeaderBoard.value, Navigation.MenuItems.Leaderboards)
    }

    /**
     * Returns null, after a log line, when the tile is a course map in a Chinese app, when its
     * type has no card class, or when the card can't be built as a FrameLayout; otherwise returns
     * the view with its grid params.
     */
    fun calculateTile(context: Context, summary: EventTileSummary, listener: (View) -> Unit): TileViewModel? {
        if (summary.Type.equals(EventTileType.CourseMap)) {
            if (EventApp.getApp().isChineseApp) {
                Timber.w("Trying to show coursemap in chinese app!")
                return null
            }
        }
        // SparseArray.get yields null for an unknown key, which is handled just below.
        val tileViewClass: Class<Any>? = MAP_LAYOUTS[summary.Type.value] as Class<Any>?

        if (tileViewClass == null) {
            Timber.w("tileViewClass not found for current EventTileSummary.Type!")
            return null
        }
        Timber.d("Creating tile for %s", summary.Title)

        var frameLayoutCard: FrameLayout? = null
        try {
            // Needs a public constructor taking only a Context. A missing constructor, an
            // exception inside it, or a class that is not a FrameLayout is caught here and leaves
            // frameLayoutCard null.
            val tileView = tileViewClass.getConstructor(Context::class.java).newInstance(context)
            frameLayoutCard = tileView as FrameLayout
        } catch (e: Exception) {
            Timber.e(e)
        }

        if (frameLayoutCard == null) {
            Timber.w("Could not create tileView,  is null! Type %s", summary.Type)
            return null
        }

        //Calculate View params using summary.ColumnStart, summary.ColumnSpan , summary.Size , summary.RowStart and  summary.RowSpan
        val screen_size = ScreenUtil.getScreenSize(context)
        // Grid position and span come straight from the summary; FILL stretches the tile across
        // all the cells it spans.
        val rowSpec = GridLayout.spec(summary.RowStart, summary.RowSpan, GridLayout.FILL)
        val columnSpec = GridLayout.spec(summary.ColumnStart, summary.ColumnSpan, GridLayout.FILL)

        var margin = 0
        if (ConfigManager.getInstance().eventConfigurationModel.Configuration.TilesDesignMode != AppTilesDesignMode.Gapless) {
            margin = DpConverter.dpToPx(TILE_MARGIN_IN_DP)
        }
        val params: GridLayout.LayoutParams = GridLayout.LayoutParams(rowSpec, columnSpec).also {
            // Screen width is split into 12 columns with integer division before multiplying. On a
            // 1080 px screen a ColumnSpan of 6 gives 1080/12*6 = 540, minus dpToPx(8F); on a 1000
            // px screen one column is 83, not 83.3.
            it.width = screen_size.x / 12 * summary.ColumnSpan - DpConverter.dpToPx(TILE_MARGIN_IN_DP * 4)
            // Half-width tiles become square when the Boston customization asks for it; every
            // other tile takes its height from resources.
            it.height = if (summary.ColumnSpan == 6 && BostonHomeScreenChanges().hasSquareTiles()) {
                it.width
            } else {
                // Resource integers are treated as dp. Branch order decides the result: RowSpan 1
                // wins over any Size, and RowSpan 2 uses the mini height even when Size is Large.
                // Only other spans look at Size, and any unmatched size falls to the xlarge
                // height.
                DpConverter.dpToPx(
                        when {
                            summary.RowSpan == 1 -> {
                                context.resources.getInteger(R.integer.tile_sizemode_one_row_span_height)
                            }
                            summary.RowSpan == 2 || summary.Size == EventTileSize.Mini.value -> {
                                context.resources.getInteger(R.integer.tile_sizemode_mini_height)
                            }
                            summary.Size == EventTileSize.Normal.value -> {
                                context.resources.getInteger(R.integer.tile_sizemode_normal_height)
                            }
                            summary.Size == EventTileSize.Large.value -> {
                                context.resources.getInteger(R.integer.tile_sizemode_large_height)
                            }
                            else -> {
                                context.resources.getInteger(R.integer.tile_sizemode_xlarge_height)
                            }
                        }
                )
            }
            it.setMargins(margin, margin, margin, margin)
        }

        // setTileToUi's layout listener reads this tag to call onLoad, and the click listener
        // receives this view, so the summary travels with it.
        frameLayoutCard.setTag(summary)
        frameLayoutCard.setOnClickListener {
            listener(it)
        }

        return TileViewModel(frameLayoutCard, params)
    }

    /* Handles a click on a home screen tile. */
    fun onTileClick(context: Context?, eventTileItem: EventTileSummary, listener: MenuListener?, fragmentListener: FragmentListener?) {
        // Looked up before the branches but used only in the final menu step.
        val menuSelectedItem = EventTileSummary.getMenuItemForTile(eventTileItem.Type)

        // A tile linking to another event switches the active event id and restarts MainActivity
        // as the root of a new task, so the home screen rebuilds for that event. A null
        // LinkToEventId falls through to the menu step.
        if (eventTileItem.Type == EventTileType.ExploreMoreEvents && eventTileItem.LinkToEventId != null) {
            val eventId = eventTileItem.LinkToEventId
            MultiEventManager.changeEventId(context, eventId!!)
            val intent = Intent(context, MainActivity::class.java)
            val cn = intent.component
            // With a null context the event id is still changed, but nothing is started.
            context?.startActivity(Intent.makeRestartActivityTask(cn))
            return
        }

        if (eventTileItem.Type == EventTileType.WebContent || eventTileItem.Type == EventTileType.Sponsor) {
            if (!eventTileItem.Url.isNullOrEmpty()) {
                // A Url containing "external" anywhere, or ending in "pdf" such as
                // ".../guide.pdf", is handed to whatever app handles ACTION_VIEW.
                if (eventTileItem.Url!!.contains("external") || eventTileItem.Url!!.endsWith("pdf")) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(eventTileItem.Url)
                    context?.startActivity(i)
                    return
                } else if (eventTileItem.Url == "https://live.sporthive.com/go/tile/17054?view=") {
                    // This tile plays a fixed live stream in the built-in video player
                    val intent = Intent(context, VideoPlayerActivity::class.java)
                    intent.action = "com.google.android.exoplayer.demo.action.VIEW"
                    intent.data = Uri.parse("https://manifest.googlevideo.com/api/manifest/hls_playlist/id/26F-_9X0-7w.1/itag/95/source/yt_live_broadcast/requiressl/yes/ratebypass/yes/live/1/cmbypass/yes/goi/160/sgoap/gir%3Dyes%3Bitag%3D140/sgovp/gir%3Dyes%3Bitag%3D136/hls_chunk_host/r4---sn-n02xgoxufvg3-2gbs.googlevideo.com/ei/bu0KWumWDYfb1gLDp63wCg/playlist_type/DVR/gcr/nl/mm/32/mn/sn-n02xgoxufvg3-2gbs/ms/lv/mv/u/pl/22/dover/6/mt/1510665191/ip/203.0.113.91/ipbits/0/expire/1510687182/sparams/ip,ipbits,expire,id,itag,source,requiressl,ratebypass,live,cmbypass,goi,sgoap,sgovp,hls_chunk_host,ei,playlist_type,gcr,mm,mn,ms,mv,pl/signature/839F60BA790AB48A54C4AC675389AF3AA9788D12.86918CAD0B20154BA431B560EFB1E0A3E7A5FC06/key/dg_yt0/playlist/index.m3u8")
                    context?.startActivity(intent)
                    return
                } else {
                    // This branch does not return, so after the fragment is replaced control goes
                    // on to the menu step; with no fragmentListener, only that step runs.
                    if (fragmentListener != null) {
                        fragmentListener!!.replaceFragment(R.id.main_activity_container, BrowserFragment.newInstance(eventTileItem.Title, eventTileItem.Url, true))
                    }
                }
            }
        }

        // Two analytics events are sent, one keyed by the menu item's string form and one by the
        // tile Id, before the menu listener is told.
        if (menuSelectedItem != null) {
            AnalyticsWrapper.sendButtonPressEvent(context, context?.getString(nl.sybelix.common.R.string.analytics_event_home_tile_prefix) + menuSelectedItem.toString())

            val idPrefix = context?.getString(nl.sybelix.common.R.string.analytics_event_home_tile_id_prefix)
            AnalyticsWrapper.sendButtonPressEvent(context, idPrefix + eventTileItem.Id)

            listener?.MenuItemSelected(menuSelectedItem)
        } else {
            Timber.e("Tile does not have menuItem attached.")
        }
    }

    fun setTileToUi(context: Context, viewModel: TileViewModel?, container: GridLayout?) {
        // Adds the tile only if it has no parent yet, so a repeated call leaves the grid as it is;
        // the params are the ones calculateTile computed.
        if (viewModel?.tile?.parent == null && viewModel?.tile != null && container != null) {
            container.addView(viewModel?.tile, viewModel?.params)
        }

        val tile = viewModel?.tile

        // Runs whether or not the tile was added in this call; other card types need no deferred
        // load.
        if (tile is LoadTile) {
            val observer = tile.viewTreeObserver
            // Loading waits for a global layout pass. It retries on later passes until the tag is
            // set, and the loaded flag then keeps onLoad to a single call for this listener, which
            // removes itself once the load has run.
            observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                private var loaded = false
                override fun onGlobalLayout() {
                    if (!loaded) {
                        // The tag is set by calculateTile; the nullable cast lets a tile without a
                        // summary wait for a later pass.
                        val tileSummary = tile.getTag() as EventTileSummary?
                        if (tileSummary != null) {
                            tile.onLoad(context, tileSummary)
                            loaded = true
                            tile.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    }
                }
            })
        }
    }
}

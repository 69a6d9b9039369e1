/*
 * Shows a series of events as promoted, upcoming and past lists, or as a grid of home tiles when
 * the series configuration has any, and lets the user search, sort and pick an event.
 * addEventsToRecyclerViews splits the parent configuration's sub-events into the list fields and
 * builds one adapter per list, plus a search adapter over the promoted and upcoming events.
 * showSearch then sets every section's visibility for the current mode. The mode is held in
 * mShowingUpcoming: the switch button, back and home change it, it is saved across recreation, and
 * an open search view adds a search mode on top of it. Text filters and sorts act only on the
 * search and past adapters, and picking an event stores its id and restarts the app at
 * MainActivity unless an app view choice must be asked first.
 */
package com.dornevik.eventapp.multi

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.activities.BrowserActivity
import com.dornevik.eventapp.activities.MainActivity
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.appviewselector.AppViewTypeSettings
import com.dornevik.eventapp.config.appviewselector.view.AppViewSelectionActivity
import com.dornevik.eventapp.config.models.AppViewSelectionMode
import com.dornevik.eventapp.config.models.EventConfigurationModel
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.homescreen.TileUtil
import com.dornevik.eventapp.multi.adapter.BaseMultiEventAdapter
import com.dornevik.eventapp.multi.adapter.BottomMultiEventAdapter
import com.dornevik.eventapp.multi.adapter.PromotedEventAdapter
import com.dornevik.eventapp.scorerun.R
import com.patloew.rxlocation.RxLocation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import nl.jalnedex.core.gis.Coordinate
import nl.jalnedex.core.gis.CoordinateUtil

import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.converters.DpConverter
import nl.sybelix.common.interfaces.FragmentListener
import nl.sybelix.common.util.PermissionsManager
import nl.sybelix.common.util.StringUtil

import org.greenrobot.eventbus.Subscribe
import org.joda.time.DateTime

import timber.log.Timber
import java.util.Collections
import java.util.Date

/**
 * Passes itself as the listener to every adapter built in addEventsToRecyclerViews;
 * onEventSelected is the callback it answers.
 */
class MultiEventActivity : BaseActivity(), BaseMultiEventAdapter.MultiEventAdapterListener {

    /**
     * Filled only by addEventsToRecyclerViews: the featured event first, then events taken from
     * the front of upcomingEvents.
     */
    private val promotedEvents = ArrayList<EventConfigurationModel>()
    /**
     * Sorted ascending by date, with dateless and year-2099 events appended at the end. When no
     * event is upcoming, it instead starts with the past events, newest first.
     */
    private val upcomingEvents = ArrayList<EventConfigurationModel>()
    /**
     * Ordered oldest first once addEventsToRecyclerViews has finished.
     */
    private val eventsInThePast = ArrayList<EventConfigurationModel>()
    /**
     * Scratch list of events that have no date, or a date in 2099 unless they are the featured
     * event.
     */
    private val eventsWithoutDateList = ArrayList<EventConfigurationModel>()
    private var mSearchView: SearchView? = null
    /**
     * False means the previous-events mode, which hides the upcoming section; back and home set it
     * to true again before leaving the screen.
     */
    private var mShowingUpcoming = true // Is the upcoming events list shown?
    /**
     * Shown in the upcoming RecyclerView only while searching. It holds a copy of the promoted
     * plus upcoming events, so the promoted row is hidden then to avoid showing them twice.
     */
    private var searchAdapter: BaseMultiEventAdapter? = null
    internal var upcomingAdapter: BaseMultiEventAdapter? = null
    internal var pastAdapter: BaseMultiEventAdapter? = null
    /**
     * Only ever replaced by a non-null value in setLastKnownLatLng; the near-me distance
     * comparators read it.
     */
    internal var mLastKnownLatLng: LatLng? = null

    /**
     * The clicked view's tag must hold an EventTileSummary; a null view or any other tag makes the
     * cast throw.
     */
    private val onTileClickListener = { view: View? ->
        val tileSummary = view?.tag as EventTileSummary
        TileUtil().onTileClick(this, tileSummary, null, this as FragmentListener)
    }

    /**
     * Adds event to correct recyclerview.
     */
    private fun addEventsToRecyclerViews() {
        // The configuration is read again on each call, so a configuration update rebuilds every
        // list from scratch.
        val parentModel = ConfigManager.getInstance().parentModel
        val id = parentModel.Configuration.SeriesFeaturedEventId
        // Events up to 5 days old still count as upcoming
        val nowMinusACoupleOfDays = DateTime.now().minusDays(5)
        // Clearing first keeps repeated calls, such as the one from onEventConfigModelUpdate, from
        // duplicating entries.
        eventsWithoutDateList.clear()
        eventsInThePast.clear()
        upcomingEvents.clear()
        promotedEvents.clear()
        val subEvents = parentModel.SubEvents
        // Null when no sub-event has the series' featured id; nothing is then promoted by id.
        val featuredEvent: EventConfigurationModel? = subEvents.firstOrNull { it.Configuration.Id == id }
        eventsWithoutDateList.addAll(subEvents
                .filter {
                    // Keeps events with no date, and events dated in year 2099 unless they are the
                    // featured event; these are later put at the end of the upcoming list.
                    !(it.Configuration.EventDateUtc != null && (DateTime(it.Configuration.EventDateUtc).year != 2099 || it == featuredEvent))
                })
        // Joda-Time treats a null date as now, so a dateless event never counts as past. Example:
        // with now on the 10th the cutoff is the 5th at the same time, so an event on the 4th goes
        // here and one on the 6th does not.
        eventsInThePast.addAll(subEvents
                .filter { nowMinusACoupleOfDays.isAfter(DateTime(it.Configuration.EventDateUtc)) && it != featuredEvent })
        // The featured and no-date exclusions keep those events out of the date sort, so they
        // appear only in the promoted slot or at the end.
        upcomingEvents.addAll(subEvents
                .filter { !nowMinusACoupleOfDays.isAfter(DateTime(it.Configuration.EventDateUtc)) && it != featuredEvent && it !in eventsWithoutDateList })
        // Must run before the copying below, so copied past events arrive in date order.
        sortListsByDate()
        // Falls back to showing past events in the upcoming list. They are copied while still
        // newest first: dates May, March, January land here in that order, and the reverse below
        // then leaves eventsInThePast as January, March, May. The past events stay in
        // eventsInThePast as well.
        if (upcomingEvents.isEmpty()) {
            upcomingEvents.addAll(eventsInThePast)
        }
        upcomingEvents.addAll(eventsWithoutDateList)
        Collections.reverse(eventsInThePast) // Put the oldest events first
        // Default mode only; setPreviousEventsButton and the saved state in onCreate may still
        // change it.
        mShowingUpcoming = !upcomingEvents.isEmpty()
        // The count includes the slot taken by the featured event.
        val promotionCount = amountOfEventsToPromote(featuredEvent != null)
        if (featuredEvent != null) {
            promotedEvents.add(featuredEvent)
        }
        // The loop runs promotionCount + 1 times, but the size check stops adding once
        // promotedEvents reaches promotionCount. Example: three wanted, a featured event and five
        // upcoming give a count of 3; the featured event fills one slot and two are moved from the
        // front of upcomingEvents, leaving three there. The count never exceeds the upcoming
        // events plus the featured one, so removeAt(0) never runs on an empty list.
        if (promotionCount >= 0) {
            for (i in 0..promotionCount) {
                if (promotedEvents.size < promotionCount) {
                    val eventToPromote = upcomingEvents.removeAt(0)
                    promotedEvents.add(eventToPromote)
                }
            }
        }
        val multiEventAdapterListener = this
        // Adapters are rebuilt on each call and attached directly, so afterward the upcoming
        // RecyclerView shows upcomingAdapter whatever mode was active.
        val promotedAdapter = PromotedEventAdapter(promotedEvents, multiEventAdapterListener)
        upcomingAdapter = BottomMultiEventAdapter(upcomingEvents, multiEventAdapterListener)
        pastAdapter = BottomMultiEventAdapter(eventsInThePast, multiEventAdapterListener)
        val recyclerViewPromoted: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewPromoted)
        recyclerViewPromoted?.adapter = promotedAdapter
        val recyclerViewUpcomingEvents: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewUpcomingEvents)
        recyclerViewUpcomingEvents?.adapter = upcomingAdapter

        val recyclerViewPastEvents: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewPastEvents)
        recyclerViewPastEvents?.adapter = pastAdapter

        // Also add the two other lists together, for the search
        val allEvents = ArrayList(promotedEvents)
        // A new list, so filtering it leaves upcomingEvents untouched; past events are searched
        // through pastAdapter instead. When upcoming fell back to past events, those appear here
        // too.
        allEvents.addAll(upcomingEvents)
        searchAdapter = BottomMultiEventAdapter(allEvents, multiEventAdapterListener)
    }

    /**
     * Caps the configured promotion count, three when unset, at the number of events that can fill
     * it: the upcoming events plus one for a featured event. Example: five wanted, a featured
     * event and two upcoming give 3.
     */
    private fun amountOfEventsToPromote(thereIsAFeaturedEvent: Boolean): Int {
        val parentModel = ConfigManager.getInstance().parentModel
        val desiredAmount = parentModel.Configuration.SeriesNumberPromotedEvents ?: 3
        return Math.min(desiredAmount, if (thereIsAFeaturedEvent) upcomingEvents.size + 1 else upcomingEvents.size)
    }

    /**
     * Called on every query change. It switches to search mode so the filtered adapters become
     * visible and the empty view reflects their new counts.
     */
    private fun filter(query: String) {
        searchAdapter?.filter(query)
        pastAdapter?.filter(query)
        showSearch(true)
    }

    /**
     * With updateAdapter false, only the stored location is refreshed; with true, the past and
     * search adapters are also sorted by distance once the location arrives.
     */
    private fun getLastKnownLocation(updateAdapter: Boolean) {
        val context = this
        val locationProvider = RxLocation(context)
        // Without either location permission, a request is started and nothing else happens, so a
        // near-me sort has to be tapped again after granting.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionsManager.requestGPSPermissions(this)
            return
        }
        // The lookup runs on an IO thread and the result is handled on the main thread, because it
        // updates adapters.
        locationProvider.location().lastLocation().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { location ->
            setLastKnownLatLng(LatLng(location.latitude, location.longitude))
            if (!updateAdapter) {
                return@Consumer
            }
            if (mLastKnownLatLng != null) {
                // Orders events by distance from the last known location to each event's
                // configured coordinates, nearest first; the location field is read on every
                // comparison.
                pastAdapter?.fixedSort(Comparator<EventConfigurationModel> { o1, o2 ->
                    val latitude = mLastKnownLatLng!!.latitude
                    val longitude = mLastKnownLatLng!!.longitude
                    val distance1 = CoordinateUtil.distance(Coordinate(latitude, longitude), Coordinate(o1.Configuration.Latitude, o1.Configuration.Longitude))
                    val distance2 = CoordinateUtil.distance(Coordinate(latitude, longitude), Coordinate(o2.Configuration.Latitude, o2.Configuration.Longitude))
                    distance1.compareTo(distance2)
                })
                // The same comparator for the search list, which is what the upcoming RecyclerView
                // shows while searching.
                searchAdapter?.fixedSort(Comparator<EventConfigurationModel> { o1, o2 ->
                    val latitude = mLastKnownLatLng!!.latitude
                    val longitude = mLastKnownLatLng!!.longitude
                    val distance1 = CoordinateUtil.distance(Coordinate(latitude, longitude), Coordinate(o1.Configuration.Latitude, o1.Configuration.Longitude))
                    val distance2 = CoordinateUtil.distance(Coordinate(latitude, longitude), Coordinate(o2.Configuration.Latitude, o2.Configuration.Longitude))
                    distance1.compareTo(distance2)
                })
            }
        }, Consumer<Throwable> { e -> Timber.e(e) })
    }

    /**
     * Runs after onCreate has attached the adapters; a RecyclerView lays out no rows until it has
     * a layout manager.
     */
    private fun prepareRecyclerViews() {
        val recyclerViewPromoted: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewPromoted)
        recyclerViewPromoted?.layoutManager = PromotedEventAdapter.LayoutManager(this)
        val recyclerViewUpcomingEvents: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewUpcomingEvents)
        recyclerViewUpcomingEvents?.layoutManager = LinearLayoutManager(this)
        val linearLayoutManager = LinearLayoutManager(this)
        val recyclerViewPastEvents: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewPastEvents)
        recyclerViewPastEvents?.layoutManager = linearLayoutManager
        // One decoration instance serves both lists.
        val divider = DividerItemDecoration(this, LinearLayout.VERTICAL)
        recyclerViewUpcomingEvents?.addItemDecoration(divider)
        recyclerViewPastEvents?.addItemDecoration(divider)
        // None of the three lists take part in nested scrolling with a parent.
        recyclerViewPromoted?.isNestedScrollingEnabled = false
        recyclerViewUpcomingEvents?.isNestedScrollingEnabled = false
        recyclerViewPastEvents?.isNestedScrollingEnabled = false
    }

    /**
     * Four dp of elevation in the normal mode and none in search mode.
     */
    private fun setActionbarShadow(isShadowVisible: Boolean) {
        val elevation = supportActionBar
        elevation?.elevation = (if (isShadowVisible) DpConverter.dpToPx(4).toFloat() else 0.toFloat())
    }

    /**
     * Gives all four sort chips the unselected background, so each sort click can then highlight
     * only itself.
     */
    private fun setAllSortingButtonsToDefault() {
        val sortDate: TextView? = findViewById(nl.jalnedex.projectx.events.R.id.sortDate)
        sortDate?.setBackgroundDrawable(resources.getDrawable(R.drawable.expandable_badge_circle_white_transparant))
        val sortName: TextView? = findViewById(nl.jalnedex.projectx.events.R.id.sortName)
        sortName?.setBackgroundDrawable(resources.getDrawable(R.drawable.expandable_badge_circle_white_transparant))
        val sortLocation: TextView? = findViewById(nl.jalnedex.projectx.events.R.id.sortLocation)
        sortLocation?.setBackgroundDrawable(resources.getDrawable(R.drawable.expandable_badge_circle_white_transparant))
        val sortNearMe: TextView? = findViewById(nl.jalnedex.projectx.events.R.id.sortNearMe)
        sortNearMe?.setBackgroundDrawable(resources.getDrawable(R.drawable.expandable_badge_circle_white_transparant))
    }

    /**
     * A null location is ignored and the previous one kept; a non-null one is also saved through
     * the app, and onCreate reads it back on the next start.
     */
    internal fun setLastKnownLatLng(latLng: LatLng?) {
        if (latLng != null) {
            mLastKnownLatLng = latLng
            EventApp.getApp().saveLatLngToSettings(latLng)
        }
    }

    /**
     * With no past events the switch button is hidden and upcoming mode is forced, since the past
     * mode would be empty.
     */
    private fun setPreviousEventsButton() {
        if (eventsInThePast.isEmpty()) {
            val buttonSwitchViews: Button? = findViewById(nl.jalnedex.projectx.events.R.id.buttonSwitchViews)
            buttonSwitchViews?.visibility = View.GONE
            mShowingUpcoming = true
        }
        val buttonSwitchViews: Button? = findViewById(nl.jalnedex.projectx.events.R.id.buttonSwitchViews)
        // The listener is attached even when the button is hidden; each tap flips the mode and
        // redraws the normal layout.
        buttonSwitchViews?.setOnClickListener {
            mShowingUpcoming = !mShowingUpcoming
            showSearch(false)
        }
    }

    /**
     * Each tile is computed on a computation thread and added to the grid on the main thread in
     * list order. A null tile throws, which ends the stream with a logged error, so tiles after it
     * are not added.
     */
    private fun setTiles(homeTiles: List<EventTileSummary>) {
        Observable.fromIterable(homeTiles)
                .subscribeOn(Schedulers.computation())
                .map { summary -> TileUtil().calculateTile(this, summary, onTileClickListener) ?: throw NullPointerException() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tileViewModel -> TileUtil().setTileToUi(this, tileViewModel, findViewById(nl.jalnedex.projectx.events.R.id.seriesTilesGridLayout)) }, { e -> Timber.e(e) })
    }

    /**
     * Wires the find-more button and the four sort chips. Sorts apply only to the search and past
     * adapters, and the sort bar is shown only in search mode, where the upcoming RecyclerView
     * holds searchAdapter.
     */
    private fun setViews() {
        val buttonFindMoreEvents: Button? = findViewById(nl.jalnedex.projectx.events.R.id.buttonFindMoreEvents)
        buttonFindMoreEvents?.setOnClickListener {
            val url = ConfigManager.getInstance().parentModel.Configuration.EventInfoUrl
            // A null or empty URL makes the tap do nothing; showSearch also hides the button in
            // that case.
            if (StringUtil.isNotNullOrEmpty(url)) {
                // URLs containing "external" go to an outside app through ACTION_VIEW; all others
                // open in BrowserActivity.
                if (url.contains("external")) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(browserIntent)
                } else {
                    BrowserActivity.start(this, "", url, false)
                }
            }
        }

        val sortDate = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.sortDate)

        sortDate.setOnClickListener { view ->
            setAllSortingButtonsToDefault()
            view.setBackgroundDrawable(resources.getDrawable(R.drawable.expandable_badge_circle_white))
            // Ascending by event date; events without a date go last.
            searchAdapter?.fixedSort(Comparator<EventConfigurationModel> { o1, o2 -> nullsLast<Date>().compare(o1.Configuration.EventDateUtc, o2.Configuration.EventDateUtc) })
            pastAdapter?.fixedSort(Comparator<EventConfigurationModel> { o1, o2 -> nullsLast<Date>().compare(o1.Configuration.EventDateUtc, o2.Configuration.EventDateUtc) })
        }
        val sortName = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.sortName)
        sortName.setOnClickListener { view ->
            setAllSortingButtonsToDefault()
            view.setBackgroundDrawable(resources.getDrawable(R.drawable.expandable_badge_circle_white))
            // Case-insensitive by event name.
            searchAdapter?.fixedSort(Comparator<EventConfigurationModel> { o1, o2 -> o1.Configuration.Name.compareTo(o2.Configuration.Name, true) })
            pastAdapter?.fixedSort(Comparator<EventConfigurationModel> { o1, o2 -> o1.Configuration.Name.compareTo(o2.Configuration.Name, true) })
        }
        val sortLocation = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.sortLocation)
        sortLocation.setOnClickListener { view ->
            setAllSortingButtonsToDefault()
            view.setBackgroundDrawable(resources.getDrawable(R.drawable.expandable_badge_circle_white))
            // By city and case-sensitive, so capitalized names sort before lowercase ones.
            searchAdapter?.fixedSort(Comparator<EventConfigurationModel> { o1, o2 -> o1.Configuration.City.compareTo(o2.Configuration.City) })
            pastAdapter?.fixedSort(Comparator<EventConfigurationModel> { o1, o2 -> o1.Configuration.City.compareTo(o2.Configuration.City) })
        }
        val sortNearMe = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.sortNearMe)
        // This sort is asynchronous; see sortNearMe.
        sortNearMe.setOnClickListener { sortNearMe() }
    }

    /**
     * Show the search results.
     * @param show true if we want to show the search results
     */
    private fun showSearch(show: Boolean) {
        // Search mode: the tiles grid is hidden and the list layout shown even when home tiles
        // exist, and the upcoming RecyclerView swaps to searchAdapter.
        if (show) {
            val seriesTilesGridLayout: GridLayout? = findViewById(nl.jalnedex.projectx.events.R.id.seriesTilesGridLayout)
            seriesTilesGridLayout?.visibility = View.GONE
            val multiEventStandardLayout: LinearLayout = findViewById(nl.jalnedex.projectx.events.R.id.multiEventStandardLayout)
            multiEventStandardLayout.visibility = View.VISIBLE
            val recyclerViewUpcomingEvents: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewUpcomingEvents)
            recyclerViewUpcomingEvents?.adapter = searchAdapter
            val recyclerViewPromoted: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewPromoted)
            recyclerViewPromoted?.visibility = View.GONE
            val upcomingEventsLayout: CardView? = findViewById(nl.jalnedex.projectx.events.R.id.upcomingEventsLayout)
            upcomingEventsLayout?.visibility = if (searchAdapter?.itemCount == 0) View.GONE else View.VISIBLE // If search query returns no results, disable upcoming heading
            val previousEvents = findViewById<View>(R.id.prevous_events)
            previousEvents.visibility = if (pastAdapter?.itemCount == 0) View.GONE else View.VISIBLE // If search query returns no results declare previous events section invisible

            // Switching views and finding more events are not offered while searching.
            val buttonSwitchViews: Button? = findViewById(nl.jalnedex.projectx.events.R.id.buttonSwitchViews)
            buttonSwitchViews?.visibility = View.GONE
            val buttonFindMoreEvents: Button? = findViewById(nl.jalnedex.projectx.events.R.id.buttonFindMoreEvents)
            buttonFindMoreEvents?.visibility = View.GONE
            val multiEventSortLayout = findViewById<View>(R.id.multi_event_sort_layout)
            multiEventSortLayout.visibility = View.VISIBLE
            val multiEventEmptyView: TextView? = findViewById(nl.jalnedex.projectx.events.R.id.multiEventEmptyView)
            multiEventEmptyView?.visibility = if (pastAdapter?.itemCount == 0 && searchAdapter?.itemCount == 0) View.VISIBLE else View.GONE // Only show empty view if both searchAdapter and pastAdapter.itemCount is 0
            setActionbarShadow(false)
        } else {
            // Normal mode: the tiles grid replaces the list layout whenever the configuration has
            // home tiles.
            val homeTiles = ConfigManager.getInstance().parentModel.TilesSeriesHome
            val seriesTilesGridLayout: GridLayout? = findViewById(nl.jalnedex.projectx.events.R.id.seriesTilesGridLayout)
            seriesTilesGridLayout?.visibility = if (homeTiles == null || homeTiles.isEmpty()) View.GONE else View.VISIBLE
            val multiEventStandardLayout: LinearLayout = findViewById(nl.jalnedex.projectx.events.R.id.multiEventStandardLayout)
            multiEventStandardLayout.visibility = if (homeTiles == null || homeTiles.isEmpty()) View.VISIBLE else View.GONE

            val recyclerViewUpcomingEvents: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewUpcomingEvents)
            // Restores the adapter that search mode swapped out.
            recyclerViewUpcomingEvents?.adapter = upcomingAdapter
            val recyclerViewPromoted: RecyclerView? = findViewById(nl.jalnedex.projectx.events.R.id.recyclerViewPromoted)
            // In past mode with zero past events, the promoted row stays visible.
            recyclerViewPromoted?.visibility = if (!mShowingUpcoming && findViewById<RecyclerView>(nl.jalnedex.projectx.events.R.id.recyclerViewPastEvents)
                            .adapter.itemCount != 0) View.GONE else View.VISIBLE // Hide the promoted events while previous events are shown
            val upcomingEventsLayout: CardView? = findViewById(nl.jalnedex.projectx.events.R.id.upcomingEventsLayout)
            upcomingEventsLayout?.visibility = if (!mShowingUpcoming || upcomingAdapter?.itemCount == 0) View.GONE else View.VISIBLE // If there are no upcoming events disable the section

            val previousEvents = findViewById<View>(R.id.prevous_events)
            previousEvents.visibility = if (mShowingUpcoming) View.GONE else View.VISIBLE // Previous events are only shown when upcoming events are not
            val buttonSwitchViews: Button? = findViewById(nl.jalnedex.projectx.events.R.id.buttonSwitchViews)
            buttonSwitchViews?.text = getString(if (mShowingUpcoming) R.string.show_previous_events else R.string.show_upcoming_events) // If button swaps views, also change text
            // Shown only in upcoming mode and only when there are past events; in past mode the
            // way back is the back key or the home arrow.
            buttonSwitchViews?.visibility = if (mShowingUpcoming && findViewById<RecyclerView>(nl.jalnedex.projectx.events.R.id.recyclerViewPastEvents)?.adapter?.itemCount != 0) View.VISIBLE else View.GONE
            val multiEventSortLayout = findViewById<View>(R.id.multi_event_sort_layout)
            multiEventSortLayout.visibility = View.GONE
            setActionbarShadow(true)
            val multiEventEmptyView: TextView? = findViewById(nl.jalnedex.projectx.events.R.id.multiEventEmptyView)
            multiEventEmptyView?.visibility = View.GONE
            val showMoreEventsButton = StringUtil.isNotNullOrEmpty(ConfigManager.getInstance().parentModel.Configuration.EventInfoUrl)
            val buttonFindMoreEvents: Button? = findViewById(nl.jalnedex.projectx.events.R.id.buttonFindMoreEvents)
            buttonFindMoreEvents?.visibility = if (showMoreEventsButton) View.VISIBLE else View.GONE
        }
        // The arrow shows in search mode and in past mode, the two states that back and home leave
        // first.
        updateBackArrowVisibility(show || !mShowingUpcoming)
    }

    /**
     * Upcoming events go ascending by date and past events descending, newest first;
     * addEventsToRecyclerViews reverses the past list afterward. An entry without a date compares
     * equal to any other.
     */
    private fun sortListsByDate() {
        Collections.sort(upcomingEvents, Comparator<EventConfigurationModel> { o1, o2 ->
            var timeDiff = 0
            if (o1.Configuration.EventDateUtc != null && o2.Configuration.EventDateUtc != null) {
                val d1 = o1.Configuration.EventDateUtc.time
                val d2 = o2.Configuration.EventDateUtc.time
                when {
                    d1 < d2 -> timeDiff = -1
                    d2 < d1 -> timeDiff = 1
                }
            }
            timeDiff
        })
        Collections.sort(eventsInThePast, Comparator<EventConfigurationModel> { o1, o2 ->
            var timeDiff = 0
            if (o1.Configuration.EventDateUtc != null && o2.Configuration.EventDateUtc != null) {
                val d1 = o1.Configuration.EventDateUtc.time
                val d2 = o2.Configuration.EventDateUtc.time
                when {
                    d1 < d2 -> timeDiff = 1
                    d2 < d1 -> timeDiff = -1
                }
            }
            timeDiff
        })
    }

    /**
     * The chip is highlighted at once, but the list is reordered only when the location arrives,
     * and not at all if permission is missing.
     */
    private fun sortNearMe() {
        setAllSortingButtonsToDefault()
        getLastKnownLocation(true)
        val sortNearMe: TextView? = findViewById(nl.jalnedex.projectx.events.R.id.sortNearMe)
        sortNearMe?.setBackgroundDrawable(resources.getDrawable(R.drawable.expandable_badge_circle_white))
    }

    /**
     * Update the visibility of the back arrow.
     */
    private fun updateBackArrowVisibility(visible: Boolean) {
        val supportActionBar = supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(visible)
    }

    /**
     * In past mode, back returns to the upcoming mode instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (!mShowingUpcoming) {
            mShowingUpcoming = true
            showSearch(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multi_event_activity)
        AnalyticsWrapper.reportStartScreen(this, getString(nl.sybelix.common.R.string.analytics_screen_multi_event_landing))
        val parentModel = ConfigManager.getInstance().parentModel
        // A configuration that is not marked as multi-event is logged and the activity is
        // finished.
        if (!parentModel.Configuration.IsMultiEventApp) {
            Timber.e("We got to MultiEventActivitiy without IsMultiEventApp!")
            finish()
        }
        val homeTiles = ConfigManager.getInstance().parentModel.TilesSeriesHome
        // Sets the initial layout; showSearch(false) later makes the same choice again.
        if (homeTiles == null || homeTiles.isEmpty()) {
            val multiEventStandardLayout: LinearLayout = findViewById(nl.jalnedex.projectx.events.R.id.multiEventStandardLayout)
            multiEventStandardLayout.visibility = View.VISIBLE
            val seriesTilesGridLayout: GridLayout = findViewById(nl.jalnedex.projectx.events.R.id.seriesTilesGridLayout)
            seriesTilesGridLayout.visibility = View.GONE
        } else {
            val multiEventStandardLayout: LinearLayout = findViewById(nl.jalnedex.projectx.events.R.id.multiEventStandardLayout)
            multiEventStandardLayout.visibility = View.GONE
            val seriesTilesGridLayout: GridLayout = findViewById(nl.jalnedex.projectx.events.R.id.seriesTilesGridLayout)
            seriesTilesGridLayout.visibility = View.VISIBLE
            setTiles(homeTiles)
        }

        // The lists are built on every creation; on recreation the view mode is then read back.
        addEventsToRecyclerViews()
        setPreviousEventsButton()
        // Read after setPreviousEventsButton, so a saved mode overrides the defaults chosen from
        // the lists.
        if (savedInstanceState != null) {
            mShowingUpcoming = savedInstanceState.getBoolean(SHOWING_UPCOMING, true)
        }

        setViews()
        // Must follow the mode restore so the first draw matches it.
        showSearch(false)
        title = ConfigManager.getInstance().parentModel.Configuration.Name
        // Restores the location saved in an earlier session before any fresh fix arrives.
        setLastKnownLatLng(EventApp.getApp().latLngFromSettings)
        prepareRecyclerViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.multi_event_actions, menu)
        val searchItem = menu.findItem(R.id.multi_event_action_search)
        mSearchView = MenuItemCompat.getActionView(searchItem) as SearchView
        // Opening the search view enters search mode before any text is typed.
        mSearchView?.setOnSearchClickListener {
            showSearch(true)
        }
        mSearchView?.setOnCloseListener {
            showSearch(false)
            // Returning false keeps the SearchView's default close handling, which clears the text
            // and collapses the view.
            return@setOnCloseListener false
        }
        mSearchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filters on every keystroke; returning false leaves the default handling to the
            // SearchView.
            override fun onQueryTextChange(newText: String): Boolean {
                filter(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                filter(query)
                return false
            }
        })
        return true
    }

    /**
     * Runs when an EventConfigurationModel is posted on the event bus. The posted model is not
     * read, because the lists come from ConfigManager, and showSearch is not called, so section
     * visibility stays as it was.
     */
    @Subscribe
    fun onEventConfigModelUpdate(updatedParentConfig: EventConfigurationModel) {
        Timber.d("Updating multi event views after configuration update.")
        addEventsToRecyclerViews()
        setPreviousEventsButton()
    }

    override fun onEventSelected(event: EventConfigurationModel) {
        val context = this
        val newEventId = event.Configuration.Id
        // The stored event id changes before either screen below is started.
        MultiEventManager.changeEventId(context, newEventId)
        val parentModel = ConfigManager.getInstance().parentModel
        if (parentModel.Configuration.FeatureAppViewSelectionMode != null && parentModel.Configuration.FeatureAppViewSelectionMode != AppViewSelectionMode.Disabled) { // Offer app view selection if feature is not disabled
            // Asked only once. Until then, the selection screen opens on top of this activity,
            // which stays open.
            if (!AppViewTypeSettings.getHasAskedForTileViewType(context)) { // Ask the first time selecting event
                val appViewSelectionIntent = Intent(context, AppViewSelectionActivity::class.java)
                startActivity(appViewSelectionIntent)
                return
            }
        }
        val startupIntent = Intent(context, MainActivity::class.java)
        // makeRestartActivityTask clears the task and starts MainActivity as its new root.
        startActivity(Intent.makeRestartActivityTask(startupIntent.component))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home first closes an open search, then leaves past mode, and only then acts as back.
            if (mSearchView != null && !mSearchView!!.isIconified) { // If search is active first handle that
                mSearchView!!.isIconified = true
            } else if (!mShowingUpcoming) { // If showing all events previously, swap back to upcoming events only
                mShowingUpcoming = true
                showSearch(false)
            } else {
                onBackPressed()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        val showArrowBack : Boolean
        if (mShowingUpcoming) {
            // In upcoming mode the arrow is needed only while the search view is expanded;
            // mSearchView stays null until the menu is created.
            showArrowBack = mSearchView != null && !mSearchView!!.isIconified
        } else {
            showArrowBack = true
        }
        updateBackArrowVisibility(showArrowBack)

        // Refreshes the stored location on every resume without reordering the lists.
        getLastKnownLocation(false)
        // Asks for fresh configuration each time the screen resumes.
        ConfigManager.getInstance().forceApiCallToRefreshConfigCache()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The mode is the only state saved; the lists are rebuilt from configuration in onCreate.
        outState.putBoolean(SHOWING_UPCOMING, mShowingUpcoming)
    }

    companion object {
        /**
         * Bundle key for mShowingUpcoming.
         */
        private val SHOWING_UPCOMING = "showingUpcoming"
    }
}

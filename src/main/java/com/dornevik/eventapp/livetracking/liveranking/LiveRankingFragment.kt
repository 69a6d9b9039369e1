/*
 * Shows one participant's live ranking: a loading card, one tab per ranking category with rank and
 * total, a graph card over the race timelines and a list card of ranked entries. The registration
 * and summary come from getInstance, or, on a recreated fragment, from the external id stored in
 * LiveTrackingSettings and the sticky EventBus summary that onStop saves. onViewCreated either
 * redraws a response kept from an earlier view or calls getLiveRanking, which fetches off the main
 * thread and then calls updateCards and setTabs on the main thread. Tab selections reach
 * updateCards through setupTablayout, and the category chosen there becomes currentCategory, which
 * getDataForX reads when the graph asks for marker text. onStop disposes the request, and onStart
 * restarts it only if no response had arrived.
 */
package com.dornevik.eventapp.livetracking.liveranking

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.jakewharton.rxbinding2.support.design.widget.RxTabLayout

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventApiClient
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.fragments.BaseFragment
import com.dornevik.eventapp.livetracking.liveranking.adapters.LiveRankingRecyclerViewAdapter
import com.dornevik.eventapp.livetracking.liveranking.cards.LiveRankingGraphCard
import com.dornevik.eventapp.livetracking.liveranking.cards.LiveRankingListCard
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankSummary
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingCategory
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsResponse
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsSummary
import com.dornevik.eventapp.livetracking.liveranking.ui.GraphMarkerView
import com.dornevik.eventapp.livetracking.liveranking.viewmodels.MarkerViewViewModel
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import nl.jalnedex.core.activity.RunDataFormatter
import nl.jalnedex.projectx.events.R
import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.StringFormatter
import nl.sybelix.common.util.AnimationHelper
import nl.sybelix.common.util.StringUtil

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class LiveRankingFragment : BaseFragment(), GraphMarkerView.MarkerDataListener {

    /**
     * Both cards are created lazily in updateCards and reused across tab switches; they are
     * replaced only when updateCards is called with newTimeline true.
     */
    private var graphCard: LiveRankingGraphCard? = null
    private var listCard: LiveRankingListCard? = null
    private var registration: Registration? = null
    /**
     * The last fetched ranking, kept by the fragment instance so a rebuilt view can redraw without
     * a new request; while it is null getLiveRanking shows the loading card and updateCards does
     * nothing.
     */
    private var response: LiveRankingsResponse? = null
    /**
     * The pending ranking request; onStop disposes it, and onStart reads its disposed state to
     * decide whether to fetch again.
     */
    private var subscription: Disposable? = null
    private var summary: LiveRankingsSummary? = null
    /**
     * Set by every updateCards call, so it always matches the category whose data the graph card
     * was last given; getDataForX uses it to choose which rank to show.
     */
    private var currentCategory: LiveRankingCategory = LiveRankingCategory.Overall

    override fun getActionBarConfig(): Int {
        return 0
    }

    /**
     * The given name is preferred and the display name is the fallback when the given name is null
     * or empty; without a registration a generic title is used.
     */
    override fun getActionBarTitle(): String {
        return if (registration != null) {
            if (StringUtil.isNotNullOrEmpty(registration?.GivenName))
                StringFormatter.fromResource(context, com.dornevik.eventapp.scorerun.R.string.live_ranking_title_template).with("athlete", registration!!.GivenName)
                        .format()
            else
                StringFormatter.fromResource(context, com.dornevik.eventapp.scorerun.R.string.live_ranking_title_template).with("athlete", registration!!.DisplayName)
                        .format()

        } else {
            getString(com.dornevik.eventapp.scorerun.R.string.live_ranking)
        }

    }

    /**
     * Runs each time the view is built, so the analytics screen start is reported again after
     * every view recreation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(com.dornevik.eventapp.scorerun.R.layout.live_ranking_fragment, container, false)

        setTranslucentStatusBar(false)

        AnalyticsWrapper.reportStartScreen(context, getString(nl.sybelix.common.R.string.analytics_screen_event_live_ranking))

        return view
    }

    /**
     * The toolbar is looked up in the current view, so this throws if called while the fragment
     * has no view.
     */
    override fun getToolbar(): Toolbar? = view!!.findViewById<Toolbar>(R.id.liveRankingToolbar)

    /**
     * Reports the graph card's right edge once a card exists, and 0 before the first updateCards
     * call.
     */
    override fun getRight(): Int {
        return if (graphCard == null) 0 else graphCard!!.right
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
                // A fragment created by getInstance already has its registration; otherwise it
                // restores the participant from the external id that onStop saved and the summary
                // that onStop posted as a sticky event.
                if (registration == null) {
                    val externalId = LiveTrackingSettings.getCurrentLiveRankingExternalId(context)
                    registration = EventApp.getApp().liveTrackingManager.getRegistrationByExternalId(externalId)

                    summary = EventBus.getDefault().getStickyEvent(LiveRankingsSummary::class.java)
                }

        // The spinner's default drawable is multiplied by the registration's style color so the
        // loading card matches the participant's theme.
        val card = this.view!!.findViewById<CardView>(R.id.liveRankingLoadingCard)
        val progressBar = card!!.findViewById<ProgressBar>(com.dornevik.eventapp.scorerun.R.id.live_ranking_loading_card_progress_bar)
        if (progressBar != null && registration != null) {
            progressBar.indeterminateDrawable.setColorFilter(registration!!.styleColor, PorterDuff.Mode.MULTIPLY)
        }

        // Without a registration there is no ranking to load, so the screen stays empty.
        if (registration == null) {
            showProgress(false)
            return
        }

        // A summary handed in by getInstance or restored from the sticky event fills the tabs
        // right away, before any network response.
        if (summary != null) {
            setTabs(summary!!)
        }

        // This runs after the first setTabs, so any tabs already present exist before selection
        // events are subscribed.
        setupTablayout()

        // A response kept from an earlier view means no reload is needed. New cards are forced
        // because the old card views were added to the previous view hierarchy. The tabs are
        // rebuilt from the last PerTimeline entry when the list has one.
        if (response != null) {
            showProgress(false)
            updateCards(true, LiveRankingCategory.Overall)

            if (response!!.PerTimeline.isNotEmpty()) {
                val latestSummary = response!!.PerTimeline[response!!.PerTimeline.size - 1]
                setTabs(latestSummary)
            }

        } else {
            getLiveRanking()
        }
    }

    override fun onStart() {
        super.onStart()

        // Restarts a ranking request that onStop stopped before it delivered a response.
        if (response == null && view != null && subscription?.isDisposed == true) {
            getLiveRanking()
        }
    }

    override fun onStop() {
        super.onStop()

        // If the request had not delivered yet, response stays null, which lets onStart issue it
        // again.
        subscription?.dispose()

        // The external id and summary are saved only when ExternalId is non-empty, so a recreated
        // fragment restores only a participant it can look up again.
        if (registration != null && registration?.ExternalId != null && registration?.ExternalId?.isNotEmpty()!!) {
            LiveTrackingSettings.setCurrentLiveRankingExternalId(context, registration!!.ExternalId)

            if (summary != null) {
                EventBus.getDefault().postSticky(summary!!)
            }
        }
    }

    /**
     * The category is stored in the tab's tag because tab positions shift when some categories are
     * missing; a null summary adds no tab and is only logged.
     */
    private fun addTab(text: String, summary: LiveRankSummary?, category: LiveRankingCategory) {
        if (summary == null) {
            Timber.e("We got wrong data from server!")
            return
        }

        val tabLayout = view!!.findViewById<TabLayout>(R.id.liveRankingTablayout)

        val tab = tabLayout!!.newTab()
        tab.setCustomView(com.dornevik.eventapp.scorerun.R.layout.live_ranking_tab_layout)
        tab.tag = category

        val tabView = tab.customView!!
        setTabText(tabView, text, summary.Rank, summary.Total)

        tabLayout.addTab(tab)
    }

    /**
     * Requires a registration and an event id, both unwrapped with !!, so this throws if either is
     * null. The call runs on a new thread and its result is handled on the main thread because it
     * touches views. On error the progress card is hidden and response stays null, so the next
     * onStart tries again.
     */
    private fun getLiveRanking() {
        if (response == null) {
            showProgress(true)
        }

        subscription = EventApiClient.getLiveService().getLiveRankingResponse(EventApp.getApp().eventId!!, registration!!.Chipcode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<LiveRankingsResponse> { it ->
                    showProgress(false)
                    response = it

                    // Fetched data redraws the cards and rebuilds the tabs from the last
                    // PerTimeline entry. The cards are reused (newTimeline false) because no view
                    // was rebuilt.
                    if (response != null) {
                        updateCards(false, LiveRankingCategory.Overall)

                        if (response!!.PerTimeline.isNotEmpty()) {
                            setTabs(response!!.PerTimeline[response!!.PerTimeline.size - 1])
                        }
                    }
                }, Consumer<Throwable> {
                    Timber.e(it)
                    showProgress(false)
                })
    }

    /**
     * Fills the three text views of a tab: the label, the bare rank, and the total filled into a
     * template; for example rank 12 of 340 shows "12" and the template with total 340.
     */
    private fun setTabText(view: View, text: String, rank: Long, total: Long) {
        val tabText1 = view.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText1)
        val tabText2 = view.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText2)
        val tabText3 = view.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText3)

        tabText1.text = text
        tabText2.text = rank.toString()
        tabText3.text = StringFormatter.fromResource(context, com.dornevik.eventapp.scorerun.R.string.live_ranking_of_total_template).with("total", total)
                .format()
    }

    /**
     * The selected tab's three texts take the registration's style color, and every other tab's
     * texts use text_primary_dark.
     */
    private fun setTabTextColor(view: View, selected: Boolean) {
        val tabText1 = view.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText1)
        tabText1.setTextColor(if (selected) registration!!.styleColor else resources.getColor(nl.sybelix.common.R.color.text_primary_dark))

        val tabText2 = view.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText2)
        tabText2.setTextColor(if (selected) registration!!.styleColor else resources.getColor(nl.sybelix.common.R.color.text_primary_dark))

        val tabText3 = view.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText3)
        tabText3.setTextColor(if (selected) registration!!.styleColor else resources.getColor(nl.sybelix.common.R.color.text_primary_dark))
    }

    /**
     * Clears all tabs and rebuilds them in a fixed order: Overall, Gender, Category (tagged Age)
     * and Custom. Each part that is null gets no tab, so with only Overall and Custom present,
     * Custom sits at position 1.
     */
    private fun setTabs(summary: LiveRankingsSummary) {
        val tabLayout = view!!.findViewById<TabLayout>(R.id.liveRankingTablayout)
        tabLayout?.removeAllTabs()

        if (summary.Overall != null) {
            val tabText = getString(com.dornevik.eventapp.scorerun.R.string.event_timing_results_overall)
            addTab(tabText, summary.Overall, LiveRankingCategory.Overall)
        }

        if (summary.Gender != null) {
            // IsMale is nullable; null falls through to the neutral gender label.
            val genderText = when (registration!!.IsMale) {
                true -> nl.sybelix.common.R.string.male
                false -> nl.sybelix.common.R.string.female
                else -> nl.sybelix.common.R.string.gender
            }

            val tabText = getString(genderText)
            addTab(tabText, summary.Gender, LiveRankingCategory.Gender)
        }

        if (summary.Category != null) {
            // The category and custom tabs are labelled with the registration's own category and
            // custom ranking names, not with a fixed string.
            val tabText = registration!!.CategoryInRace
            addTab(tabText, summary.Category, LiveRankingCategory.Age)
        }

        if (summary.Custom != null) {
            val tabText = registration!!.CustomRanking
            addTab(tabText, summary.Custom, LiveRankingCategory.Custom)
        }
    }

    /**
     * Every selection event recolors its tab's text, whether the tab was selected or unselected,
     * but only events for a tab that is now selected send analytics and switch the cards to that
     * tab's category. The isAdded and activity check skips the card update while the fragment is
     * detached.
     */
    private fun setupTablayout() {
        val tabLayout = view!!.findViewById<TabLayout>(R.id.liveRankingTablayout)
        if (tabLayout != null) {
            tabLayout.setSelectedTabIndicatorColor(registration!!.styleColor)
        }

        RxTabLayout.selectionEvents(view!!.findViewById<TabLayout>(R.id.liveRankingTablayout)!!)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext { event -> setTabTextColor(event.tab().customView!!, event.tab().isSelected) }
                .doOnError { Timber.e(it) }
                .filter { event -> event.tab().isSelected }
                .doOnNext {
                    if (isAdded && activity != null) {
                        AnalyticsWrapper.sendButtonPressEvent(context, getString(nl.sybelix.common.R.string.live_ranking_tab_selected), it.tab().position.toLong())

                        updateCards(false, it.tab().tag as LiveRankingCategory)
                    }
                }.subscribe()
    }

    /**
     * A card is added only if it has no parent, so repeated updateCards calls with the same card
     * do not add it twice. It starts GONE so the slide-down animation reveals it.
     */
    private fun addCard(card: View, containerId: Int) {
        val view = view

        if (view != null && card.parent == null) {
            card.visibility = View.GONE

            val containerView = view.findViewById<FrameLayout>(containerId)
            val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            containerView.addView(card, layoutParams)

            AnimationHelper.animateSlideDown(card, true)
        }
    }

    /**
     * Every show and hide goes through the loading card in the current view, so this also throws
     * when the fragment has no view.
     */
    private fun showProgress(visible: Boolean) {
        AnimationHelper.fadeView(view!!.findViewById<CardView>(R.id.liveRankingLoadingCard), if (visible) View.VISIBLE else View.GONE, 300)
    }

    /**
     * newTimeline true forces new card objects, needed after the view is rebuilt because the old
     * cards still belong to the previous hierarchy. The graph always receives the whole
     * PerTimeline list and draws the chosen category. The list card shows the entry list for that
     * category, or is hidden when the list is null or empty.
     */
    private fun updateCards(newTimeline: Boolean, category: LiveRankingCategory) {
        if (response == null) {
            return
        }

        currentCategory = category

        if (newTimeline || graphCard == null) {
            graphCard = LiveRankingGraphCard(context, registration)
        }

        if (newTimeline || listCard == null) {
            // The click listener compares the clicked entry with this fragment's registration by
            // ExternalId.
            listCard = LiveRankingListCard(context, registration, object : LiveRankingRecyclerViewAdapter.LiveRankingRecyclerViewClickListener {
                override fun onClick(clickedRegistration: Registration) {
                    // only open the details of another participant
                    if (clickedRegistration.ExternalId != registration!!.ExternalId) {
                        // Opens the clicked participant's details in the main container with a
                        // forced update.
                        mFragmentListener.replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container, ParticipantDetailFragment.newForceUpdateInstance(clickedRegistration, null))
                    }
                }

            })
        }

        // Passing this as the marker listener is what routes marker requests from the graph to
        // getDataForX.
        addCard(graphCard!!, com.dornevik.eventapp.scorerun.R.id.live_ranking_graph_card_container)
        graphCard!!.setData(category, response!!.PerTimeline, this)

        // All four branches follow the same pattern: Overall uses EntriesOverall, Gender uses
        // EntriesGender, Custom uses EntriesCustom, and Age uses EntriesCategory.
        when (category) {
            LiveRankingCategory.Overall -> {
                if (response!!.EntriesOverall != null && !response!!.EntriesOverall.isEmpty()) {
                    addCard(listCard!!, com.dornevik.eventapp.scorerun.R.id.live_ranking_list_card_container)
                    listCard!!.setVisibility(View.VISIBLE)
                    listCard!!.setData(response!!.EntriesOverall)
                } else {
                    listCard!!.setVisibility(View.GONE)
                }
            }
            LiveRankingCategory.Gender -> {
                if (response!!.EntriesGender != null && !response!!.EntriesGender.isEmpty()) {
                    addCard(listCard!!, com.dornevik.eventapp.scorerun.R.id.live_ranking_list_card_container)
                    listCard!!.setVisibility(View.VISIBLE)
                    listCard!!.setData(response!!.EntriesGender)
                } else {
                    listCard!!.setVisibility(View.GONE)
                }
            }
            LiveRankingCategory.Custom -> {
                if (response!!.EntriesCustom != null && !response!!.EntriesCustom.isEmpty()) {
                    addCard(listCard!!, com.dornevik.eventapp.scorerun.R.id.live_ranking_list_card_container)
                    listCard!!.setVisibility(View.VISIBLE)
                    listCard!!.setData(response!!.EntriesCustom)
                } else {
                    listCard!!.setVisibility(View.GONE)
                }
            }

            LiveRankingCategory.Age -> {
                if (response!!.EntriesCategory != null && !response!!.EntriesCategory.isEmpty()) {
                    addCard(listCard!!, com.dornevik.eventapp.scorerun.R.id.live_ranking_list_card_container)
                    listCard!!.setVisibility(View.VISIBLE)
                    listCard!!.setData(response!!.EntriesCategory)
                } else {
                    listCard!!.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Must be called before the view is created, because onViewCreated falls back to stored state
     * only when registration is still null.
     */
    fun setRegistration(registration: Registration) {
        this.registration = registration
    }

    /**
     * Like setRegistration, this has to run before onViewCreated for the tabs to show before the
     * first response.
     */
    fun setSummary(summary: LiveRankingsSummary) {
        this.summary = summary
    }

    /**
     * x is a 1-based timeline index: x = 1 reads timelines[0] and PerTimeline[0]. Returns null
     * when the race summary cannot be found. It returns a model with only the color and split
     * filled in when PerTimeline has no entry for that index, because the failed lookup is caught
     * and leaves rankingSummary null.
     */
    override fun getDataForX(x: Int): MarkerViewViewModel? {
        AnalyticsWrapper.sendButtonPressEvent(context, getString(nl.sybelix.common.R.string.live_ranking_markerview_clicked))

        val model = MarkerViewViewModel()
        model.registrationStyleColor = registration!!.styleColor

        val eventRacesModel = EventRacesModelHelper.getRaceSummary(registration!!.RaceId)

        if (eventRacesModel != null) {
            val timeline = eventRacesModel.timelines[x - 1]

            if (timeline != null) {
                model.splitName = timeline.Name
                // The split distance is converted from meters to km or miles with at most one
                // decimal, for example 2550 m to 2.6 km.
                model.splitDistance = RunDataFormatter.getFormattedDistanceInKmOrMile(timeline.DistanceFromStartInM.toFloat(), true, DecimalFormat("#.#"))
            }

            var rankingSummary: LiveRankingsSummary? = null

            try {
                rankingSummary = response!!.PerTimeline[x - 1]
            } catch (e: Exception) {
                Timber.e("Participant did not have passings for every timeline. Fix this pls.")
            }

            if (rankingSummary == null) {
                return model
            }

            var value: String? = null

            // The position text is the localized position label followed by the rank for the
            // current category, for example the label and then "5" for overall rank 5.
            when (currentCategory) {
                LiveRankingCategory.Overall -> value = String.format("%s %s", getString(com.dornevik.eventapp.scorerun.R.string.live_ranking_position), rankingSummary.Overall.Rank)
                LiveRankingCategory.Gender -> value = String.format("%s %s", getString(com.dornevik.eventapp.scorerun.R.string.live_ranking_position), rankingSummary.Gender.Rank)
                LiveRankingCategory.Custom -> value = String.format("%s %s", getString(com.dornevik.eventapp.scorerun.R.string.live_ranking_position), rankingSummary.Custom.Rank)
                LiveRankingCategory.Age -> value = String.format("%s %s", getString(com.dornevik.eventapp.scorerun.R.string.live_ranking_position), rankingSummary.Category.Rank)
                else -> return model
            }

            model.position = value
        } else {
            return null
        }

        return model
    }

    companion object {
        /**
         * The summary is optional; without one, the tabs appear only after getLiveRanking returns.
         */
        fun getInstance(registration: Registration,
                        summary: LiveRankingsSummary?): LiveRankingFragment {

            val fragment = LiveRankingFragment()
            fragment.setRegistration(registration)

            if (summary != null) {
                fragment.setSummary(summary)
            }

            return fragment
        }
    }
}

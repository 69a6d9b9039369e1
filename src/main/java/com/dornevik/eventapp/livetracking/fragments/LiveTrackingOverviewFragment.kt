/*
 * Shows the live-tracking screen: a map child fragment under a bottom sheet that lists the
 * followed participants, a search overlay opened from the toolbar's search action, and status and
 * no-connection banners. Input arrives through EventBus subscriptions, which are active only
 * between onStart and onStop, and through the search stream built in onPrepareOptionsMenu, which
 * queries the live service and fills the search adapter. The participant adapter and its observer
 * are created once per fragment instance and reattached whenever the view is rebuilt; the observer
 * keeps the list's visibility and the map's bottom padding in step with the rows. Actions that
 * need a login post a sticky HandleLoginEvent and open the onboarding dialog, and onActivityResult
 * removes that event to resume the action. The app-wide liveTrackingManager holds the followed
 * registrations and status messages and receives this fragment's resume, pause and destroy calls.
 */
package com.dornevik.eventapp.livetracking.fragments

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ParseException
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.api.EventApiClient
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.api.models.results.ParticipantResult
import com.dornevik.eventapp.bibclaim.BibClaimActivity
import com.dornevik.eventapp.bibclaim.BibClaimManager
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.AppBibConnectMode
import com.dornevik.eventapp.fragments.BaseFragment
import com.dornevik.eventapp.livetracking.NetworkChangeReceiver
import com.dornevik.eventapp.livetracking.ReplayManager
import com.dornevik.eventapp.livetracking.ResultsApiWrapper
import com.dornevik.eventapp.livetracking.adapters.ParticipantOverviewAdapter
import com.dornevik.eventapp.livetracking.adapters.ParticipantSearchListAdapter
import com.dornevik.eventapp.livetracking.events.HandleLoginEvent
import com.dornevik.eventapp.livetracking.events.LiveErrorEvent
import com.dornevik.eventapp.livetracking.events.NetworkMessageEvent
import com.dornevik.eventapp.livetracking.events.ParticipantToDisplayEvent
import com.dornevik.eventapp.livetracking.events.StatusMessageEvent
import com.dornevik.eventapp.livetracking.map.LiveTrackingMapFragment
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.models.FindParticipantsResponse
import com.dornevik.eventapp.livetracking.models.FollowRequest
import com.dornevik.eventapp.livetracking.models.GetPositionResponse
import com.dornevik.eventapp.livetracking.models.OverviewItemViewModel
import com.dornevik.eventapp.livetracking.models.StatusMessageHolder
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment
import com.dornevik.eventapp.livetracking.util.FollowRequestUtil
import com.dornevik.eventapp.livetracking.util.SearchViewColorUtil
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper
import com.dornevik.eventapp.onboarding.fragments.StartOnboardingFragment
import com.dornevik.eventapp.util.SimpleShareWrapper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import nl.jalnedex.core.ui.Navigation
import nl.jalnedex.projectx.events.R
import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.api.CacheManager
import nl.sybelix.common.interfaces.FragmentListener
import nl.sybelix.common.interfaces.SocialShareConfigProvider
import nl.sybelix.common.ui.MaxHeightScrollView
import nl.sybelix.common.util.AnimationHelper
import nl.sybelix.common.util.ScreenUtil
import nl.sybelix.common.util.StringUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * The fragment is its own row-click listener for the overview adapter and its own detail listener,
 * so a detail screen opened from here reports unfollows back through stoppedFollowing.
 */
class LiveTrackingOverviewFragment : BaseFragment(),
    ParticipantOverviewAdapter.OnParticipantClickListener,
    ParticipantDetailFragment.ParticipantDetailListener,
    SocialShareConfigProvider {

    /**
     * Bundle key written in onSaveInstanceState and read in onActivityCreated to reopen the search
     * overlay after recreation.
     */
    private val IS_SEARCHING_STATE = "isSearching"
    /**
     * Created lazily in addMap and kept across view rebuilds, so the same map instance is put back
     * into the new container. It stays null when isChineseApp is true, and every map call below
     * goes through ?. or a null check.
     */
    private var mMapFragment: LiveTrackingMapFragment? = null
    /**
     * Set in onPrepareOptionsMenu and null before that, so showSearchInputField cannot expand the
     * search until the menu has been prepared.
     */
    private var searchMenuItem: MenuItem? = null
    private var mSearchView: SearchView? = null
    /**
     * Built once in initParticipantList and kept when the view is destroyed, so rows and positions
     * survive a detail screen being pushed on top.
     */
    private var mParticipantListAdapter: ParticipantOverviewAdapter? = null
    /**
     * Registered only while null, so a rebuilt view does not add a second observer to the
     * long-lived adapter.
     */
    private var mAdapterObserver: RecyclerView.AdapterDataObserver? = null
    /**
     * Replaced by initSearchViews on every view creation; the expand listener and search handlers
     * always use the newest instance.
     */
    private var mSearchListAdapter: ParticipantSearchListAdapter? = null
    /**
     * True while a network message is shown; status messages stay hidden during that time, so the
     * two banners never appear together.
     */
    private var mShowingNetworkMessage: Boolean = false
    /**
     * Non-null only while registered with the activity; start and stop check it, so the receiver
     * is registered at most once.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    /**
     * Subscription of the search stream. It is disposed before a new stream is built and again in
     * onDestroyView, so only one stream ever reacts to queries.
     */
    private var mSearchDisposable: Disposable? = null

    override fun getActionBarConfig(): Int {
        return 2
    }

    override fun getActionBarTitle(): String? {
        return getString(R.string.live_tracking)
    }

    /**
     * These getters read the shared application object on every call, so they reflect the current
     * event and login state rather than values captured earlier.
     */
    override fun getAppName(): String? {
        return EventApp.getApp().appNaam
    }

    override fun getEventId(): Int? {
        return EventApp.getApp().eventId
    }

    override fun getToolbar(): Toolbar? {
        // requireView throws if this runs while the fragment has no view.
        return requireView().findViewById(R.id.liveTrackingOverviewToolbar)
    }

    override fun getUserName(): String? {
        return EventApp.getApp().userName
    }

    /**
     * Used for the search overlay: the add-all button is hidden and the message depends on
     * connectivity. When the device is offline, the connectivity receiver is armed so recovery can
     * be noticed.
     */
    @Subscribe
    fun handleError(liveErrorEvent: LiveErrorEvent) {
        requireView().findViewById<Button>(R.id.liveTrackingSearchAddAllButton)?.visibility = View.GONE
        val reason = if (CacheManager.isNetworkAvailable(context)) {
            getString(R.string.event_timing_live_tracking_no_search_results)
        } else {
            startListenConnectivityChange()
            getString(R.string.dialog_no_internet_connection)
        }
        showNoResults(reason)
    }

    /**
     * In native results mode without replay data the rows show results from tryGetResultsData, so
     * position updates are dropped. Otherwise positions are applied when present, a null response
     * or missing list only redraws the rows, and the markers are then refreshed from the full item
     * list.
     */
    @Subscribe
    fun handlePositionUpdate(response: GetPositionResponse?) {
        if (ConfigManager.getInstance().showNativeAppResults() && !ReplayManager.shouldShowReplayData()) {
            Timber.d("showing results data")
            return
        }
        if (response?.LiveRacePositions != null) {
            // notifyDataSetChanged also reaches the adapter observer, which reruns
            // handleRecylerviewListChange.
            mParticipantListAdapter?.updatePositions(response?.LiveRacePositions)
        } else {
            mParticipantListAdapter?.notifyDataSetChanged()
        }

        if (mParticipantListAdapter != null) {
            mMapFragment?.updateMarkers(mParticipantListAdapter!!.items)
        }
    }

    /**
     * Reopens the search overlay when it was open before recreation.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            val isSearching =
                savedInstanceState.getBoolean(IS_SEARCHING_STATE, false)
            if (isSearching) {
                // showSearchInputField only expands once searchMenuItem exists, and that field is
                // set in onPrepareOptionsMenu. The 500 ms delay on the main thread runs the
                // restore after the current lifecycle callbacks have returned.
                Observable.just(isSearching)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        showSearchListAndMessages()
                        showSearchInputField()
                    }
            }
        }
    }

    /**
     * Removing the sticky HandleLoginEvent both reads it and clears it, so each login prompt is
     * resumed at most once. The request code and result code are not checked, so any result
     * delivered here consumes the pending event.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        val handleLoginEvent =
            EventBus.getDefault().removeStickyEvent(HandleLoginEvent::class.java)
        if (handleLoginEvent != null) {
            // The flags are checked in a fixed order: search, then track-me, then list click. For
            // search and track-me, an analytics event records completed or cancelled according to
            // the login state, and the action is resumed either way. showSearchInputField and
            // showTrackMe ask for a login again if the user is still logged out.
            if (handleLoginEvent.isSearching) {
                if (context != null) AnalyticsWrapper.sendOnboardingEvent(
                    context,
                    if (EventApp.getApp().isLoggedIn) "live_tracking_search_login_completed" else "live_tracking_search_login_cancelled"
                )
                showSearchListAndMessages()
                showSearchInputField()
            } else if (handleLoginEvent.showTrackMe) {
                if (context != null) AnalyticsWrapper.sendOnboardingEvent(
                    context,
                    if (EventApp.getApp().isLoggedIn) "live_tracking_participate_login_completed" else "live_tracking_participate_login_cancelled"
                )
                showTrackMe()
            } else if (handleLoginEvent.clickedListItem) {
                // Rebuilds a display request from the stored registration and position, and routes
                // it through onEvent(ParticipantToDisplayEvent) without checking login again.
                onEvent(
                    ParticipantToDisplayEvent(
                        handleLoginEvent.registration.Chipcode,
                        handleLoginEvent.registration.ExternalId,
                        handleLoginEvent.listPositionClicked
                    )
                )
            }
        }
    }

    /**
     * Returns true when it closed the open search overlay, which consumes the back press; returns
     * false so the caller applies normal back handling.
     */
    fun onBackPressed(): Boolean {
        if (requireView().findViewById<View>(R.id.liveTrackingOverviewSearchContainer) != null) {
            if (requireView().findViewById<FrameLayout>(R.id.liveTrackingOverviewSearchContainer).visibility == View.VISIBLE) {
                // Collapsing the action view also fires onMenuItemActionCollapse, which calls
                // hideSearch; the explicit call below covers the case where the item was not
                // expanded.
                searchMenuItem?.collapseActionView()
                hideSearch()
                return true
            }
        }
        return false
    }

    /**
     * A row that has a result opens the result detail, unless replay data is being shown.
     * Otherwise a row with a registration opens the live detail, after a login if needed. A row
     * with neither does nothing.
     */
    override fun onClickOnParticipant(overviewViewModel: OverviewItemViewModel?) {
        val trackMeResult = overviewViewModel?.result
        if (trackMeResult != null && !ReplayManager.shouldShowReplayData()) {
            (activity as FragmentListener?)!!.replaceFragment(
                R.id.main_activity_container, ParticipantDetailFragment.newResultInstance(
                    trackMeResult.Registration, trackMeResult, this
                )
            )
        } else if (overviewViewModel != null && overviewViewModel.registration != null) {
            if (!EventApp.getApp().isLoggedIn) {
                // The event is posted as sticky so it is still there when showAccountDialog reads
                // it for analytics and when onActivityResult consumes it.
                EventBus.getDefault().postSticky(
                    HandleLoginEvent(
                        false,
                        true,
                        false,
                        overviewViewModel.position,
                        overviewViewModel.registration
                    )
                )
                showAccountDialog()
            } else {
                onEvent(
                    ParticipantToDisplayEvent(
                        overviewViewModel.registration!!.Chipcode,
                        overviewViewModel.registration!!.ExternalId,
                        overviewViewModel.registration!!.Bibtag,
                        overviewViewModel.position
                    )
                )
            }
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu?,
        inflater: MenuInflater?
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first keeps repeated menu creation from stacking duplicate items; items are
        // inflated only while attached.
        menu?.clear()
        if (isAdded && inflater != null) {
            inflater.inflate(R.menu.live_tracking_overview_menu, menu)
        }
    }

    /**
     * Runs on every view creation, including a return from the back stack, so the screen analytics
     * event is sent each time.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.setTranslucentStatusBar(false)
        AnalyticsWrapper.reportStartScreen(
            context,
            getString(R.string.analytics_screen_event_live_tracking_overview)
        )
        return inflater.inflate(R.layout.live_tracking_overview_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager is stopped only when the fragment itself is destroyed, not when its view is
        // torn down while another fragment covers it.
        EventApp.getApp().liveTrackingManager.onStop()
    }

    override fun onDestroyView() {
        // A fragment on the back stack loses its view but not itself; its menu is prepared again
        // with the next view.
        mSearchDisposable?.dispose()
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(networkMessageEvent: NetworkMessageEvent) {
        // The flag is updated before any view lookup, so onEvent(StatusMessageEvent) respects it
        // even if the panel views are absent.
        val message = networkMessageEvent.getMessage()
        mShowingNetworkMessage = message != null

        if (requireView().findViewById<LinearLayout>(R.id.liveTrackingNoConnectionPanel) != null
            && requireView().findViewById<TextView>(R.id.liveTrackingNoConnectionTextView) != null
        ) {
            // A non-null message shows the panel and hides the status text; a null message only
            // hides the panel.
            val visibility = if (message != null) {
                requireView().findViewById<TextView>(R.id.liveTrackingStatusTextView)?.visibility =
                    View.GONE
                View.VISIBLE
            } else {
                View.GONE
            }

            requireView().findViewById<LinearLayout>(R.id.liveTrackingNoConnectionPanel)?.visibility =
                visibility
            requireView().findViewById<TextView>(R.id.liveTrackingNoConnectionTextView)
                ?.setText(message)
        }
    }

    /**
     * Exactly one key is tried: the chip code if the event has one, otherwise the external id,
     * otherwise a non-empty bib tag. For example, an event with chip code X and an external id,
     * where no followed registration has chip X, skips the external-id match and goes straight to
     * the activity's followParticipantFromExternalId.
     */
    @Subscribe
    fun onEvent(participantToDisplayEvent: ParticipantToDisplayEvent) {
        var registration: Registration? = null
        if (participantToDisplayEvent.chipCode != null) {
            registration = EventApp.getApp().liveTrackingManager.mCurrentlyTrackingParticipants
                .firstOrNull { it.Chipcode != null && it.Chipcode.equals(participantToDisplayEvent.chipCode) }
        } else if (participantToDisplayEvent.externalId != null) {
            registration = EventApp.getApp().liveTrackingManager.mCurrentlyTrackingParticipants
                .firstOrNull { it.ExternalId == participantToDisplayEvent.externalId }
        } else if (StringUtil.isNotNullOrEmpty(participantToDisplayEvent.bibTag)) {
            registration = EventApp.getApp().liveTrackingManager.mCurrentlyTrackingParticipants
                .firstOrNull { it.Bibtag == participantToDisplayEvent.bibTag }
        }
        // A match opens the detail for the already-followed registration; with no match, the
        // activity receives the external id, which can be null.
        if (registration != null) {
            (activity as FragmentListener).replaceFragment(
                R.id.main_activity_container,
                ParticipantDetailFragment.newInstance(registration, this)
            )
        } else {
            (activity as BaseActivity).followParticipantFromExternalId(
                participantToDisplayEvent.externalId
            )
        }
    }

    /**
     * Status messages are deduplicated by text in the manager's shared holder list, which outlives
     * this view.
     */
    @Subscribe
    fun onEvent(statusMessageEvent: StatusMessageEvent) {
        val message = statusMessageEvent.getMessage()

        if(StringUtil.isNullOrEmpty(message)) return

        // If a matching holder is dismissed, the method returns before anything is shown. For
        // example, a message is shown, the user taps it away, and the same text arrives again: it
        // stays hidden. A matching holder that is not dismissed is shown again, and new text is
        // added as a new holder.
        var exists = false
        for(holder in EventApp.getApp().liveTrackingManager.statusMessagesHolder){
            if(holder.statusMessage == message) {
                exists = true

                if(holder.hasBeenDismissed) {
                    return
                }
            }
        }

        if (!exists) {
            EventApp.getApp().liveTrackingManager.statusMessagesHolder.add(StatusMessageHolder(message))
        }

        // While a network message is shown, the status layout stays GONE, even though the text is
        // still updated.
        if (requireView().findViewById<LinearLayout>(R.id.liveTrackingStatusLayout) != null) {
            if (mShowingNetworkMessage) {
                requireView().findViewById<LinearLayout>(R.id.liveTrackingStatusLayout)?.visibility =
                    View.GONE
            }
            val visibility = if (message != null && !mShowingNetworkMessage) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.liveTrackingStatusLayout)?.visibility =
                visibility
            requireView().findViewById<TextView>(R.id.liveTrackingStatusTextView)?.setText(message)
        }
    }

    /**
     * Only the share branch returns true directly; the track-me branch still passes the item on to
     * super and returns its answer.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id != null && id == R.id.action_track_me) {
            showTrackMe()
        } else if (id != null && id == R.id.action_share) {
            SimpleShareWrapper.share(
                activity,
                EventApp.getApp().eventId!!.toInt(),
                ConfigManager.getInstance().eventConfigurationModel.Configuration.Name
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        EventApp.getApp().liveTrackingManager.onPause()
    }

    /**
     * Runs every time the menu is prepared, not once. Each run looks up the search item again,
     * restyles it, and rebuilds the query stream and listeners.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        if (!isAdded) return
        requireNotNull(menu)
        searchMenuItem = menu.findItem(R.id.search_participants)
        mSearchView = MenuItemCompat.getActionView(searchMenuItem!!) as SearchView
        SearchViewColorUtil.changeColor(SearchViewColorUtil.findAutoCompleteTextView(mSearchView!!))

        mSearchView?.queryHint = getString(R.string.search)

        // The previous stream is disposed first; otherwise each preparation would leave another
        // subscriber running its own search for the same query.
        mSearchDisposable?.dispose()
        // Only submitted queries longer than one character pass: submitting "a" does nothing,
        // while "ab" shows the progress on the main thread and then searches. The debounce keeps
        // only the last submit within 500 ms. concatMap runs the requests one after another, in
        // order.
        mSearchDisposable = RxSearchView.queryTextChangeEvents(mSearchView!!)
            .filter { searchViewQueryTextEvent ->
                searchViewQueryTextEvent.queryText().length > 1 && searchViewQueryTextEvent.isSubmitted
            }
            .doOnNext { searchViewQueryTextEvent -> showSearchProgress(true) }
            .observeOn(Schedulers.io())
            .debounce(500, TimeUnit.MILLISECONDS)
            .doOnNext { Timber.d("Searching participants") }
            .concatMap { searchViewQueryTextEvent ->
                searchParticipantsObservable(
                    searchViewQueryTextEvent.queryText()
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { findParticipantsResponse: FindParticipantsResponse ->
                tryDisplaySearchResults(
                    findParticipantsResponse
                )
            }, Consumer { throwable: Throwable -> tryDisplaySearchError(throwable) })
        searchMenuItem!!.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Returning false vetoes the expansion, so a logged-out user never sees the search
            // field. Instead, a sticky search login event is posted and the onboarding dialog
            // opens.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                if (EventApp.getApp().isLoggedIn) {
                    // Clears the previous results so the overlay opens empty.
                    mSearchListAdapter!!.clear()
                    showSearchListAndMessages()
                    return true
                }
                EventBus.getDefault().postSticky(HandleLoginEvent(true, false, false))
                showAccountDialog()
                return false
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                hideSearch()
                return true
            }
        })
        mSearchView?.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                hideSearch()
                return true
            }
        })

        // Checked on each preparation, so the track-me action disappears once live tracking has
        // expired.
        val trackMeMenuItem = menu.findItem(R.id.action_track_me)
        if(trackMeMenuItem != null) {
            trackMeMenuItem.isVisible = !EventApp.getApp().liveTrackingManager.isLiveTrackingExpired()
        }
    }

    override fun onResume() {
        super.onResume()
        // setHasOptionsMenu is called on every resume, and the menu is then prepared again.
        if (mMenuListener != null) mMenuListener?.highlightNavigationItemForEnum(Navigation.MenuItems.LiveTracking)
        setHasOptionsMenu(true)
        EventApp.getApp().liveTrackingManager.onResume()
        // The receiver is unregistered in onStop, so it is armed again here only when the device
        // is still offline.
        if (!CacheManager.isNetworkAvailable(activity)) {
            startListenConnectivityChange()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Records whether the search action view is expanded; false when the menu was never
        // prepared.
        outState.putBoolean(IS_SEARCHING_STATE, searchMenuItem?.isActionViewExpanded ?: false)
    }

    override fun onStart() {
        super.onStart()
        // Bus delivery is limited to the started lifetime, so the @Subscribe handlers can call
        // requireView.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        stopListenConnectivityChange()
    }

    /**
     * Order matters: the map fragment is created before the bottom sheet and list use
     * mMapFragment. initSearchViews creates mSearchListAdapter, which the search expand listener
     * dereferences.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventApp.getApp().isChineseApp) {
            addMap()
        } else {
            Timber.d("Hiding map.")
            requireView().findViewById<FrameLayout>(R.id.liveTrackingOverviewMapContainer).visibility =
                View.GONE
        }
        setupBottomSheet()
        initParticipantList()
        getRaceInfo()
        setupButtons()
        initSearchViews()
        setupStatusAndConnectionMessageViews()
    }

    /**
     * Reuses the kept map instance and adds it only when this fragment is attached, the activity
     * is not finishing and the map is not already added. The transaction is not put on the back
     * stack, so back never pops the map.
     */
    private fun addMap() {
        if (mMapFragment == null) mMapFragment = LiveTrackingMapFragment()
        if (isAdded && !requireActivity().isFinishing && mMapFragment != null && !mMapFragment!!.isAdded) {
            Timber.d("Adding map to OverviewFragment")
            childFragmentManager.beginTransaction()
                .disallowAddToBackStack()
                .replace(R.id.liveTrackingOverviewMapContainer, mMapFragment!!)
                .commit()
        }
    }

    /**
     * Loaded asynchronously; the adapter already exists because initParticipantList runs first. On
     * failure the race info stays unset.
     */
    private fun getRaceInfo() {
        EventRacesModelHelper.getEventRacesModel(object : EventRacesModelHelper.listener {
            override fun onSuccess(eventRacesModel: EventRacesModel) {
                mParticipantListAdapter?.setRaceInfo(eventRacesModel)
            }

            override fun onError() {
                // race info stays unset
            }
        })
    }

    /**
     * Null until the options menu has been prepared.
     */
    fun getMSearchView(): SearchView? {
        return mSearchView
    }

    /**
     * Hides both the footer disclaimer and the list when there are no rows.
     */
    private fun handleRecylerviewListChange() {
        // The adapter outlives the view (a replay ending while a detail is shown notifies it).
        if (view == null) return
        requireView().findViewById<TextView>(R.id.liveTrackingFooterDisclaimer)
            ?.setVisibility(if (mParticipantListAdapter!!.items.isEmpty()) View.GONE else View.VISIBLE)
        requireView().findViewById<RecyclerView>(R.id.liveTrackingOverviewRecyclerView)
            ?.setVisibility(if (mParticipantListAdapter!!.items.isEmpty()) View.GONE else View.VISIBLE)
        // The view is read again after the 600 ms delay instead of being captured, so a view
        // destroyed in the meantime is skipped. For example, a root 1920 px tall with the sheet
        // top at 1200 px gives 720 px of map padding.
        Handler(Looper.getMainLooper()).postDelayed({
            val root = view
            val sheet = root?.findViewById<View>(R.id.liveTrackingOverviewScrollView)
            // The map runs to the bottom of this view, so the sheet covers its last
            // (height - sheet top) pixels.
            if (root != null && sheet != null && mMapFragment != null) {
                mMapFragment?.setMapPaddingBottom(root.height - sheet.top)
            }
        }, 600)
    }

    /**
     * The keyboard is hidden at once; the overlay fades out over 200 ms after a 50 ms delay.
     */
    private fun hideSearch() {
        // hide keyboard
        (requireContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(mSearchView?.windowToken, 0)
        requireView().findViewById<FrameLayout>(R.id.liveTrackingOverviewSearchContainer)
            ?.postDelayed({
                AnimationHelper.fadeView(
                    view?.findViewById<FrameLayout>(R.id.liveTrackingOverviewSearchContainer) ?: return@postDelayed,
                    View.GONE,
                    200
                )
            }, 50)
    }

    private fun initParticipantList() {
        // Nested scrolling is off and change animations are disabled, so frequent position updates
        // redraw rows in place without a crossfade.
        requireView().findViewById<RecyclerView>(R.id.liveTrackingOverviewRecyclerView)
            ?.setNestedScrollingEnabled(false)
        (requireView().findViewById<RecyclerView>(R.id.liveTrackingOverviewRecyclerView)
            ?.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(
            false
        )
        // Row height in pixels, truncated to an int; used to size the list manually.
        val childHeight = context?.resources?.getDimension(R.dimen.live_tracking_overview_participant_item_height)?.toInt()
        // The list never scrolls on its own and always measures its height as row count times row
        // height. For example, 5 rows of 72 px give 360 px, so every row is laid out inside the
        // bottom sheet's scroll view.
        val layoutManager: LinearLayoutManager =
            object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }

                override fun setMeasuredDimension(
                    widthSize: Int,
                    heightSize: Int
                ) {
                    super.setMeasuredDimension(
                        widthSize,
                        mParticipantListAdapter!!.itemCount * childHeight!!
                    )
                }
            }
        requireView().findViewById<RecyclerView>(R.id.liveTrackingOverviewRecyclerView)?.layoutManager =  layoutManager
        // Built only the first time, from the manager's followed registrations, with one row each.
        if (mParticipantListAdapter == null) {
            val currentlyTrackingParticipants: List<Registration> =
                EventApp.getApp().liveTrackingManager.mCurrentlyTrackingParticipants
            val items: MutableList<OverviewItemViewModel> =
                ArrayList(currentlyTrackingParticipants.size)

            for (currentlyTrackingParticipant in currentlyTrackingParticipants) {
                items.add(OverviewItemViewModel(currentlyTrackingParticipant))
            }
            mParticipantListAdapter = ParticipantOverviewAdapter(
                context, items,
                EventApp.getApp().liveTrackingManager.isLiveTrackingExpired, this
            )
        }
        tryGetResultsData()
        // Syncs the visibility and map padding for the current rows before any change notification
        // arrives.
        handleRecylerviewListChange()
        if (mAdapterObserver == null) {
            mAdapterObserver = object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    handleRecylerviewListChange()
                }

                override fun onItemRangeInserted(
                    positionStart: Int,
                    itemCount: Int
                ) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    handleRecylerviewListChange()
                }

                override fun onItemRangeRemoved(
                    positionStart: Int,
                    itemCount: Int
                ) {
                    super.onItemRangeRemoved(positionStart, itemCount)
                    handleRecylerviewListChange()
                }
            }
            mParticipantListAdapter?.registerAdapterDataObserver(mAdapterObserver!!)
        }
        // The kept adapter is attached to the new RecyclerView that each view creation inflates.
        requireView().findViewById<RecyclerView>(R.id.liveTrackingOverviewRecyclerView)
            ?.setAdapter(mParticipantListAdapter)
    }

    private fun initSearchViews() {
        requireView().findViewById<RecyclerView>(R.id.liveTrackingSearchRecyclerView)
            ?.setLayoutManager(
                LinearLayoutManager(
                    context
                )
            )
        requireView().findViewById<TextView>(R.id.liveTrackingSearchHeaderText)
            ?.setVisibility(
                View.VISIBLE
            )
        requireView().findViewById<LinearLayout>(R.id.liveTrackingSearchProgressLayout)
            ?.setVisibility(
                View.INVISIBLE
            )
        // A fresh, empty search adapter is created each time the view is built; clicks are
        // forwarded by position.
        mSearchListAdapter = ParticipantSearchListAdapter(
            ArrayList<Registration>(),
            object : ParticipantSearchListAdapter.SearchListClickListener {
                override fun onItemClick(position: Int) {
                    onSearchListItemClicked(position)
                }
            })
        requireView().findViewById<RecyclerView>(R.id.liveTrackingSearchRecyclerView)
            ?.setAdapter(mSearchListAdapter)
        mSearchListAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // An empty adapter hides the result list and shows the empty view; any item shows the
            // list. The search adapter observer reacts to full changes, range changes and inserts.
            private fun updateViews() {
                requireView().findViewById<LinearLayout>(R.id.liveTrackingSearchListHolderLayout)
                    ?.setVisibility(
                        if (mSearchListAdapter != null && mSearchListAdapter!!.itemCount == 0) View.GONE else View.VISIBLE
                    )
                requireView().findViewById<FrameLayout>(R.id.liveTrackingSearchEmptyView)
                    ?.setVisibility(
                        if (mSearchListAdapter != null && mSearchListAdapter!!.itemCount == 0) View.VISIBLE else View.GONE
                    )
            }

            override fun onChanged() {
                super.onChanged()
                updateViews()
            }

            override fun onItemRangeChanged(
                positionStart: Int,
                itemCount: Int
            ) {
                super.onItemRangeChanged(positionStart, itemCount)
                updateViews()
            }

            override fun onItemRangeInserted(
                positionStart: Int,
                itemCount: Int
            ) {
                super.onItemRangeInserted(positionStart, itemCount)
                updateViews()
            }
        })
        // Follows every search result not already in the manager's followed list, adds a row for
        // each and requests a position update, then closes the search and redraws all rows.
        // Collapsing the action view also runs hideSearch through the collapse listener.
        requireView().findViewById<Button>(R.id.liveTrackingSearchAddAllButton)?.setOnClickListener { v ->
            for (participant in mSearchListAdapter!!.participants) {
                if (!EventApp.getApp().liveTrackingManager.mCurrentlyTrackingParticipants.contains(
                        participant
                    )
                ) {
                    FollowRequestUtil.followParticipant(requireContext(),
                        participant,
                        FollowRequest(true),
                        true
                    )
                    mParticipantListAdapter?.insertRegistration(participant)
                    EventApp.getApp().liveTrackingManager.updateLivePositions(false)
                }
            }
            mSearchView?.clearFocus()
            searchMenuItem?.collapseActionView()
            mParticipantListAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Hides the overlay first, then follows the clicked registration, adds its row, closes the
     * search, requests live positions and refreshes results data.
     */
    private fun onSearchListItemClicked(position: Int) {
        hideSearch()
        val clickedParticipant =
            mSearchListAdapter!!.getItem(position)
        FollowRequestUtil.followParticipant(
            requireContext(),
            clickedParticipant,
            FollowRequest(true),
            true
        )

        if (mParticipantListAdapter != null) {
            mParticipantListAdapter!!.insertRegistration(clickedParticipant)
        }
        mSearchView?.clearFocus()
        searchMenuItem?.collapseActionView()
        EventApp.getApp().liveTrackingManager.updateLivePositions(true)
        tryGetResultsData()
    }

    /**
     * Failures become an empty stream, so the outer concatMap finishes this request and keeps
     * listening. The error is shown on the main thread only if the fragment is still attached and
     * has a view.
     */
    private fun searchParticipantsObservable(query: CharSequence): Observable<FindParticipantsResponse> {
        return EventApiClient.getLiveService()
            .FindParticipantsObservable(EventApp.getApp().eventId!!, query.toString())
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(
                Function<Throwable, Observable<FindParticipantsResponse>> { throwable ->
                    // show the error and return an empty observable to resume stream
                    Handler(Looper.getMainLooper()).post { if (isAdded && view != null) tryDisplaySearchError(throwable) }
                    Observable.empty<FindParticipantsResponse>()
                }
            )
    }

    /**
     * Shows the sponsor banner only when a logo URL is configured; otherwise the view is GONE.
     */
    private fun setupBannerView(bannerView: ImageView) {
        val sponsorLogoUrl =
            ConfigManager.getInstance().eventConfigurationModel.Configuration.LiveTrackingSponsorLogoUrl
        if (StringUtil.isNotNullOrEmpty(sponsorLogoUrl)) {
            bannerView.visibility = View.VISIBLE
            val params = bannerView.layoutParams
            // Banner height is 3/20 of the screen width in integer math: for example, 1080 px wide
            // gives 3240 / 20 = 162 px.
            params.height = ScreenUtil.getScreenWidth(activity) * 3 / 20
            bannerView.layoutParams = params
            Glide.with(context)
                .load(sponsorLogoUrl)
                .into(bannerView)
            val navigateUrl =
                ConfigManager.getInstance().eventConfigurationModel.Configuration.LiveTrackingSponsorNavigateUrl
            // Every tap is reported to analytics. The URL is opened only if it parses and at least
            // one installed activity can handle the view intent; otherwise the tap is only logged.
            bannerView.setOnClickListener {
                AnalyticsWrapper.sendButtonPressEvent(
                    context,
                    "live_tracking_banner_click"
                )
                if (StringUtil.isNotNullOrEmpty(navigateUrl)) {
                    var uri: Uri? = null
                    try {
                        uri = Uri.parse(navigateUrl)
                    } catch (e: ParseException) {
                        Timber.e(e)
                    }
                    if (uri != null) {
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        if (requireActivity().packageManager.queryIntentActivities(intent, 0).size > 0) {
                            this.startActivity(intent)
                        } else {
                            Timber.d("No activity for intent, likely an invalid url: $navigateUrl")
                        }
                    }
                }
            }
        } else {
            bannerView.visibility = View.GONE
        }
    }

    /**
     * The map shadow is anchored to the sheet so it moves with it. While the sheet slides, the
     * map's bottom padding is set to the view height minus the sheet top: for example, 1920 − 1000
     * = 920 px.
     */
    private fun setupBottomSheet() {
        val mapOverlayLayoutParams =
            requireView().findViewById<View>(R.id.liveTrackingOverviewMapShadow)?.layoutParams as CoordinatorLayout.LayoutParams?
        mapOverlayLayoutParams?.setAnchorId(R.id.liveTrackingOverviewScrollView)
        requireView().findViewById<View>(R.id.liveTrackingOverviewMapShadow)?.setLayoutParams(
            mapOverlayLayoutParams
        )

        val bottomSheetBehavior =
            BottomSheetBehavior.from<MaxHeightScrollView>(requireView().findViewById(R.id.liveTrackingOverviewScrollView))
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(
                bottomSheet: View,
                newState: Int
            ) {
            }

            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float
            ) {
                val scrollView =
                    requireView().findViewById<MaxHeightScrollView>(R.id.liveTrackingOverviewScrollView)
                if (scrollView != null && mMapFragment != null) {
                    mMapFragment?.setMapPaddingBottom(
                        requireView().height - scrollView.top
                    )
                }
            }
        })
    }

    /**
     * The search button opens the search field, which may ask for a login first.
     */
    private fun setupButtons() {
        requireView().findViewById<FrameLayout>(R.id.liveTrackingOverviewSearchButton)?.setOnClickListener { v ->
            showSearchInputField()
        }
        // Track-me is hidden once live tracking has expired or when the bib connect mode is
        // Disabled.
        if (requireView().findViewById<Button>(R.id.liveTrackingOverviewTrackMeButton) != null) {
            requireView().findViewById<Button>(R.id.liveTrackingOverviewTrackMeButton)?.visibility =
                if (EventApp.getApp().liveTrackingManager.isLiveTrackingExpired() ||
                    ConfigManager.getInstance().eventConfigurationModel.Configuration.FeatureBibConnectMode == AppBibConnectMode.Disabled
                ) View.GONE else View.VISIBLE

            requireView().findViewById<Button>(R.id.liveTrackingOverviewTrackMeButton)?.setOnClickListener { v ->
                showTrackMe()
            }
        }

        if (requireView().findViewById<Button>(R.id.liveTrackingOverviewLeaderboardButton) != null) {
            requireView().findViewById<Button>(R.id.liveTrackingOverviewLeaderboardButton)?.visibility =
                if (ConfigManager.getInstance().showLeaderboards()) View.VISIBLE else View.GONE
        }
        if (ConfigManager.getInstance().showLeaderboards()) {
            requireView().findViewById<Button>(R.id.liveTrackingOverviewLeaderboardButton)
                ?.setOnClickListener { mMenuListener?.MenuItemSelected(Navigation.MenuItems.Leaderboards) }
        }
        // The results button appears only when results are enabled and live tracking has expired.
        if (ConfigManager.getInstance().eventConfigurationModel.Configuration.FeatureEventResultsEnabled) {
            requireView().findViewById<Button>(R.id.liveTrackingOverviewResultsButton)
                ?.setVisibility(
                    if (EventApp.getApp().liveTrackingManager.isLiveTrackingExpired()) View.VISIBLE else View.GONE
                )
            requireView().findViewById<Button>(R.id.liveTrackingOverviewResultsButton)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        showResults()
                    }
                })
        } else {
            requireView().findViewById<Button>(R.id.liveTrackingOverviewResultsButton)
                ?.setVisibility(View.GONE)
        }

        val bannerView = requireView().findViewById<ImageView>(R.id.liveTrackingOverviewBannerView)
        setupBannerView(bannerView)
    }

    /**
     * Tapping the status banner hides it and marks every holder with the same text as dismissed.
     * From then on, onEvent(StatusMessageEvent) returns early for that text.
     */
    private fun setupStatusAndConnectionMessageViews() {
        requireView().findViewById<LinearLayout>(R.id.liveTrackingStatusLayout)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // hide the layout
                    requireView().findViewById<LinearLayout>(R.id.liveTrackingStatusLayout)?.visibility =
                        View.GONE

                    // mark the shown status message as dismissed
                    for (holder in EventApp.getApp().liveTrackingManager.statusMessagesHolder
                        .filter { x -> x.statusMessage == requireView().findViewById<TextView>(R.id.liveTrackingStatusTextView)?.text }) {
                        holder.hasBeenDismissed = true
                    }
                }
            }
        )
    }

    /**
     * Analytics depend on which sticky login event is pending: search takes priority over
     * track-me.
     */
    private fun showAccountDialog() {
        val handleLoginEvent =
            EventBus.getDefault().getStickyEvent(HandleLoginEvent::class.java)
        if (handleLoginEvent != null && handleLoginEvent.isSearching) {
            AnalyticsWrapper.sendOnboardingEvent(
                context,
                "live_tracking_search_login_shown"
            )
        } else if (handleLoginEvent.showTrackMe) {
            AnalyticsWrapper.sendOnboardingEvent(
                context,
                "live_tracking_participate_login_shown"
            )
        }
        // A new onboarding instance is created on each call, with this fragment set as its target,
        // and the dialog is shown only while logged out. Failures are caught and logged.
        if (!EventApp.getApp().isLoggedIn) {
            try {
                val fm = if (activity != null) activity!!.supportFragmentManager else null
                val fragment = StartOnboardingFragment.newInstance(true)
                if (!fragment.isAdded) {
                    fragment.setTargetFragment(this, 58314)
                    fragment.show(fm, "")
                }
            } catch (t: Exception) {
                Timber.e("Could not show account dialog!", t)
            }
        }
    }

    private fun showResults() {
        if (mMenuListener != null) {
            mMenuListener?.MenuItemSelected(Navigation.MenuItems.EventResults)
        }
    }

    /**
     * Resets the overlay messages, reveals the search container with a circular animation and
     * focuses the search field when the animation ends. Analytics are sent only while attached.
     */
    private fun showSearchListAndMessages() {
        requireView().findViewById<TextView>(R.id.liveTrackingSearchNoResultsFoundTextView)
            ?.setVisibility(
                View.GONE
            )
        requireView().findViewById<TextView>(R.id.liveTrackingSearchHeaderText)
            ?.setVisibility(
                View.VISIBLE
            )
        if (activity != null && isAdded) {
            AnimationHelper.cirularReviewFromCoordinates(
                requireView().findViewById(R.id.liveTrackingOverviewSearchContainer),
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        mSearchView?.requestFocusFromTouch()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
        }
        if (isAdded) {
            AnalyticsWrapper.reportStartScreen(
                context,
                getString(R.string.analytics_screen_live_tracking_search)
            )
            AnalyticsWrapper.sendButtonPressEvent(
                context,
                getString(R.string.analytics_button_press_live_tracking_search)
            )
        }
    }

    /**
     * The flag switches between two states: true shows only the progress, and false hides the
     * progress and shows the header, the no-results text and the add-all button.
     * tryDisplaySearchResults then sets add-all again from the result count.
     */
    private fun showSearchProgress(show: Boolean) {
        if (requireView().findViewById<TextView>(R.id.liveTrackingSearchNoResultsFoundTextView) != null) {
            requireView().findViewById<TextView>(R.id.liveTrackingSearchNoResultsFoundTextView)
                ?.setVisibility(
                    if (show) View.GONE else View.VISIBLE
                )
        }
        requireView().findViewById<LinearLayout>(R.id.liveTrackingSearchProgressLayout)
            ?.setVisibility(
                if (show) View.VISIBLE else View.GONE
            )
        requireView().findViewById<TextView>(R.id.liveTrackingSearchHeaderText)
            ?.setVisibility(
                if (show) View.GONE else View.VISIBLE
            )
        requireView().findViewById<Button>(R.id.liveTrackingSearchAddAllButton)?.visibility =
            if (show) View.GONE else View.VISIBLE
    }

    /**
     * A logged-in user with a bib claim that has an external id has that runner followed if not
     * yet tracked, and the detail is then shown by external id. Without such a claim,
     * BibClaimActivity opens. Logged-out users get the login prompt.
     */
    private fun showTrackMe() {
        if (EventApp.getApp().isLoggedIn) {
            val bibClaim =
                BibClaimManager.getBibClaim(
                    EventApp.getApp(),
                    EventApp.getApp().eventId!!
                )
            if (bibClaim != null && StringUtil.isNotNullOrEmpty(bibClaim.externalId)) {
                if (!EventApp.getApp().liveTrackingManager
                        .isBeingTracked(bibClaim.externalId)
                ) {
                    val registration = Registration()
                    registration.ExternalId = bibClaim.externalId
                    registration.Bibtag = bibClaim.bibTag
                    // Not found as a chip, the runner is then looked up by external id (handleNotFoundParticipants).
                    registration.Chipcode = bibClaim.bibTag

                    FollowRequestUtil.followParticipant(
                        requireContext(),
                        registration,
                        FollowRequest(true),
                        true
                    )
                }
                // Only the external id is set, so onEvent searches the followed list by external
                // id. If there is no match there, it falls back to the activity's
                // followParticipantFromExternalId.
                onEvent(ParticipantToDisplayEvent(null, bibClaim.externalId, null))
            } else {
                if (activity != null) {
                    Timber.d("showTrackMe() chipcode is not good parentActivity is.")
                    activity?.startActivity(Intent(context, BibClaimActivity::class.java))
                }
            }
        } else {
            Timber.d("showTrackMe() not logged in.")
            EventBus.getDefault().postSticky(HandleLoginEvent(false, false, true))
            showAccountDialog()
        }
    }

    private fun tryDisplaySearchError(throwable: Throwable) {
        Timber.e(throwable)
        val errorMessage: String =
            getString(R.string.event_timing_live_tracking_registrations_not_available)
        showNoResults(errorMessage)
    }

    /**
     * Skipped when detached from the activity. Empty results show "not available" when the server
     * reports registrations unavailable, and "no results" otherwise. Even in the second case the
     * adapter is updated, either set or cleared.
     */
    private fun tryDisplaySearchResults(response: FindParticipantsResponse) {
        if (activity == null) {
            return
        }

        showSearchProgress(false)

        if (!response.RegistrationsAvailable && (response.Registrations == null || response.Registrations.isEmpty())) {
            val errorMessage: String =
                getString(R.string.event_timing_live_tracking_registrations_not_available)
            showNoResults(errorMessage)
        } else {
            if (response.Registrations == null || response.Registrations.isEmpty()) {
                val errorMessage: String =
                    getString(R.string.event_timing_live_tracking_no_search_results)
                showNoResults(errorMessage)
            }
            // Add-all appears only for more than one result: 1 result keeps it hidden, 2 results
            // show it.
            requireView().findViewById<Button>(R.id.liveTrackingSearchAddAllButton)?.visibility = if ((response.Registrations?.size ?: 0) > 1) View.VISIBLE else View.GONE
            if (mSearchListAdapter != null) {
                if (response.Registrations != null) mSearchListAdapter!!.setParticipants(response.Registrations) else mSearchListAdapter!!.clear()
            }
        }
    }

    /**
     * The condition matches handlePositionUpdate, so in native results mode the rows show results.
     * A null or empty result list leaves the rows unchanged, and errors are ignored.
     */
    private fun tryGetResultsData() {
        if (ConfigManager.getInstance().showNativeAppResults() && !ReplayManager.shouldShowReplayData()) {
            ResultsApiWrapper.getLiveTrackingParticipantsResults(object : ResultsApiWrapper.ResultsManagerListener {
                override fun handleResultsData(participantResults: List<ParticipantResult>?) {
                    if (participantResults != null && participantResults.isNotEmpty()) {
                        mParticipantListAdapter?.setResults(participantResults)
                    }
                }

                override fun handleError(e: Throwable) {
                    //catch error and do nothing.
                }
            })
        }
    }

    /**
     * Called by a detail screen opened from here; the row is removed on the main thread after 200
     * ms.
     */
    override fun stoppedFollowing(registration: Registration?) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(object : Runnable {
            override fun run() {
                mParticipantListAdapter?.removeRegistration(registration)
            }
        }, 200)
    }

    /**
     * Shows the reason and hides the progress, the header and the add-all button, leaving only the
     * message visible in the overlay.
     */
    fun showNoResults(reason: String) {
        requireView().findViewById<TextView>(R.id.liveTrackingSearchNoResultsFoundTextView)
            ?.setText(
                reason
            )
        requireView().findViewById<TextView>(R.id.liveTrackingSearchNoResultsFoundTextView)?.visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(
            R.id.liveTrackingSearchProgressLayout
        )?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.liveTrackingSearchHeaderText)?.visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.liveTrackingSearchAddAllButton)?.visibility = View.GONE
    }

    /**
     * Expanding the item fires the expand listener, which checks the login again before showing
     * the overlay.
     */
    fun showSearchInputField() {
        if (EventApp.getApp().isLoggedIn) {
            if (searchMenuItem != null) {
                searchMenuItem?.expandActionView()
            }
        } else {
            EventBus.getDefault().postSticky(HandleLoginEvent(true, false, false))
            showAccountDialog()
        }
    }

    /**
     * Registered on the activity and only when no receiver is active, so repeated offline events
     * do not stack receivers. onStop undoes this through stopListenConnectivityChange.
     */
    fun startListenConnectivityChange() {
        if (activity != null && networkChangeReceiver == null) {
            val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            networkChangeReceiver = NetworkChangeReceiver(this)
            if (activity != null) {
                activity!!.registerReceiver(networkChangeReceiver, intentFilter)
            }
        }
    }

    /**
     * Unregisters from the same activity and clears the field, so the next start can register
     * again.
     */
    fun stopListenConnectivityChange() {
        if (activity != null && networkChangeReceiver != null) {
            if (activity != null) {
                activity!!.unregisterReceiver(networkChangeReceiver)
            }
            networkChangeReceiver = null
        }
    }
}

/*
 * Shows one of four event feeds (news, Facebook, Twitter or notifications) as a list, chosen by
 * the integer held in mNewsSource. The source comes from saved state in onCreate and is then
 * replaced by the fragment arguments in onCreateView. onResume starts the first load,
 * swipe-to-refresh and EventBus notification events start reloads, and all of them answer into the
 * one shared newsRequestCallback. That callback turns off the spinners and either builds a new
 * adapter or shows the empty-feed text. onStart and onStop pair the EventBus registration, and
 * onStop also cancels every stored request.
 */
package com.dornevik.eventapp.homescreen.content

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.api.EventInfoServiceApi
import com.dornevik.eventapp.api.models.EventNewsModel
import com.dornevik.eventapp.fragments.BaseFragment
import com.dornevik.eventapp.notifications.events.NotificationEvent

import nl.jalnedex.projectx.events.R
import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.util.SharedPreferencesHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call

class EventUpdatesFragment : BaseFragment() {


    /**
     * One callback serves every loader and never checks which request answered, so each answer
     * replaces mEventNotifs and the list.
     */
    private val newsRequestCallback = object : ApiCallback<EventNewsModel>() {
        override fun onSuccess(eventNewsModel: EventNewsModel) {
            // A call cancelled in onStop still answers, after the view may be gone.
            if (view == null) return
            setProgressIndicator(false)
            // Kept so onBackPressed can store the item count of the last loaded notifications.
            mEventNotifs = eventNewsModel
            showNewsCards(eventNewsModel.Items)
        }

        override fun onFailure(error: Throwable) {
            if (view == null) return
            // A failed load shows the same "no updates" text as an empty feed, so no error message
            // is shown.
            setProgressIndicator(false)
            setPlaceHolderText()
        }
    }


    /**
     * Expected to be FACEBOOK (1), TWITTER (2), NEWS (3) or NOTIFICATIONS (4). Any other value
     * gets an empty title, a visible placeholder with no text set, and loads and refreshes the
     * general news feed.
     */
    protected var mNewsSource: Int = NEWS
        private set
    /**
     * Each handle holds only the most recent request of its kind; onStop cancels the request each
     * handle refers to.
     */
    private var getEventFacebookUpdatesCall: Call<*>? = null
    private var getEventTwitterUpdatesCall: Call<*>? = null
    private var getNewsUpdateCall: Call<*>? = null
    private var mEventNotifs: EventNewsModel? = null
    private var getEventNotificationsCall: Call<*>? = null
    /**
     * Read from the arguments (0 when absent) and handed unchanged to every EventUpdatesAdapter.
     */
    private var mNotifsCounter: Int = 0

    override fun getActionBarConfig(): Int {
        // Notifications get config 0; every other value, unknown ones included, gets 2.
        if (mNewsSource == NOTIFICATIONS) return 0
        return 2
    }

    override fun getActionBarTitle(): String {
        return when (mNewsSource) {
            NEWS -> getString(nl.sybelix.common.R.string.latest_updates)
            FACEBOOK -> getString(nl.sybelix.common.R.string.facebook)
            TWITTER -> getString(nl.sybelix.common.R.string.twitter)
            NOTIFICATIONS -> getString(com.dornevik.eventapp.scorerun.R.string.notifs_title)
            else -> ""
        }
    }

    override fun getToolbar(): Toolbar? {
        // The view!! throws if this is called before the view exists or after it is destroyed.
        return view!!.findViewById<View>(R.id.shared_toolbar) as Toolbar?
    }

    /**
     * On the notifications screen, the stored notifications count is the size of the last loaded
     * list. This throws if the fragment is detached, and it always returns true so the back press
     * counts as handled.
     */
    fun onBackPressed(): Boolean {
        // The local copy lets the null checks on it hold for the size read below.
        val notifications = mEventNotifs
        if (mNewsSource == NOTIFICATIONS && notifications != null && notifications.Items != null) {
            val context = context
            SharedPreferencesHelper.setNotificationsCount(context, notifications.Items.size)
        }
        // popBackStack removes this fragment's entry from the activity's back stack.
        val activity = this.activity ?: throw NullPointerException()
        activity.supportFragmentManager.popBackStack()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the source after recreation; onCreateView overwrites it again whenever
        // arguments are set.
        if (savedInstanceState != null) mNewsSource = savedInstanceState.getInt(NEWSSOURCEKEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(com.dornevik.eventapp.scorerun.R.layout.event_updates_fragment, container, false)
        setTranslucentStatusBar(false)

        val bundle = arguments
        if (bundle != null) {
            // Arguments win over saved state and over an earlier setNewsSource call. A bundle
            // missing the key gives 0 here, which matches no source.
            mNewsSource = bundle.getInt(EXTRA_VIEW_TYPE)
            mNotifsCounter = bundle.getInt(EXTRA_NOTIFS_COUNTER, 0)
        }
        return rootView
    }

    /**
     * Changing the source after the view exists loads nothing until the next onResume or swipe.
     */
    fun setNewsSource(newsSource: Int) {
        mNewsSource = newsSource
    }

    private fun refreshNewsUpdates() {
        // The refresh loaders call the Refresh variants of the API, while onResume uses the Get
        // variants. Each stores its call so that onStop can cancel it.
        val eventId = EventApp.getApp().eventId ?: throw NullPointerException()
        getNewsUpdateCall = EventInfoServiceApi.RefreshEventNewsUpdates(eventId, newsRequestCallback)
    }

    private fun refreshNewsUpdatesFacebook() {
        val eventId = EventApp.getApp().eventId ?: throw NullPointerException()
        getEventFacebookUpdatesCall = EventInfoServiceApi.RefreshEventFacebookUpdates(eventId, newsRequestCallback)
    }

    private fun refreshNewsUpdatesTwitter() {
        val eventId = EventApp.getApp().eventId ?: throw NullPointerException()
        getEventTwitterUpdatesCall = EventInfoServiceApi.RefreshEventTwitterUpdates(eventId, newsRequestCallback)
    }

    private fun refreshNotifications() {
        val eventId = EventApp.getApp().eventId ?: throw NullPointerException()
        // Notifications use the same API call for both the first load and each refresh.
        getEventNotificationsCall = EventInfoServiceApi.getEventNotifications(eventId, newsRequestCallback)
    }

    private fun setPlaceHolderText() {
        if (activity == null) return
        // The placeholder is made visible for every source. The when below sets text only for the
        // four known ones.
        val placeHolder = view!!.findViewById<View>(R.id.eventUpdatesPlaceHolderView) as TextView?
        if (placeHolder != null) {
            placeHolder.visibility = View.VISIBLE
        }
        when (mNewsSource) {
            FACEBOOK -> (view!!.findViewById<View>(R.id.eventUpdatesPlaceHolderView) as TextView?)?.text = getString(com.dornevik.eventapp.scorerun.R.string.event_news_facebook_no_updates)
            TWITTER -> (view!!.findViewById<View>(R.id.eventUpdatesPlaceHolderView) as TextView?)?.text = getString(com.dornevik.eventapp.scorerun.R.string.event_news_twitter_no_updates)
            NEWS -> (view!!.findViewById<View>(R.id.eventUpdatesPlaceHolderView) as TextView?)?.text = getString(com.dornevik.eventapp.scorerun.R.string.event_news_news_no_updates)
            NOTIFICATIONS -> (view!!.findViewById<View>(R.id.eventUpdatesPlaceHolderView) as TextView?)?.text = getString(com.dornevik.eventapp.scorerun.R.string.no_notifications)
        }
    }

    private fun setProgressIndicator(active: Boolean) {

        // The progress bar and the swipe spinner are switched together. onResume turns them on,
        // and either callback path turns them off.
        val progressBar = view!!.findViewById<View>(R.id.eventUpdatesProgressBar) as ProgressBar?
        progressBar?.visibility = if (active) View.VISIBLE else View.GONE
        (view!!.findViewById<View>(R.id.eventUpdatesProgressBar) as ProgressBar?)?.isIndeterminate = active

        val swipeRefreshLayout = view!!.findViewById<View>(R.id.eventUpdatesSwipeRefresh) as SwipeRefreshLayout?
        swipeRefreshLayout?.setRefreshing(active)
    }

    private fun showNewsCards(newsItems: List<EventNewsModel.EventNewsItem>?) {
        setProgressIndicator(false)
        // A null list and an empty list both count as nothing to show.
        if (newsItems == null || newsItems.isEmpty()) {
            setPlaceHolderText()
        } else {
            val placeHolder = view!!.findViewById<View>(R.id.eventUpdatesPlaceHolderView) as TextView?
            placeHolder?.visibility = View.GONE

            // A fresh adapter replaces the previous one on every answer, so results are never
            // appended.
            val updatesRecyclerView = view!!.findViewById<View>(R.id.eventUpdatesRecyclerView) as RecyclerView?
            updatesRecyclerView?.adapter = EventUpdatesAdapter(activity as BaseActivity?, newsItems, mNewsSource, mNotifsCounter)
        }

    }

    /**
     * Delivered only between onStart and onStop. This reloads notifications only while they are
     * the source on screen.
     */
    @Subscribe
    fun onEvent(event: NotificationEvent) {
        // Other sources ignore notification events, so a Facebook screen does not reload when one
        // arrives.
        if (mNewsSource == NOTIFICATIONS) this.refreshNotifications()
    }

    override fun onResume() {
        super.onResume()
        // The spinners stay on until newsRequestCallback answers.
        setProgressIndicator(true)
        if (mNewsSource == FACEBOOK) {
            val eventId = EventApp.getApp().eventId ?: throw NullPointerException()
            getEventFacebookUpdatesCall = EventInfoServiceApi.GetEventFacebookUpdates(eventId, newsRequestCallback)
            return
        } else if (mNewsSource == TWITTER) {
            val eventId = EventApp.getApp().eventId ?: throw NullPointerException()
            getEventTwitterUpdatesCall = EventInfoServiceApi.GetEventTwitterUpdates(eventId, newsRequestCallback)
            return
        } else {
            // NEWS and any unknown source fall through to GetEventNewsUpdates. For example, source
            // 4 requests notifications and returns before reaching it, and source 7 takes the
            // inner else branch and loads news.
            val eventId = if (mNewsSource == NEWS) {
                EventApp.getApp().eventId ?: throw NullPointerException()
            } else {
                if (mNewsSource == NOTIFICATIONS) {
                    val notifsEventId = EventApp.getApp().eventId ?: throw NullPointerException()
                    getEventNotificationsCall = EventInfoServiceApi.getEventNotifications(notifsEventId, newsRequestCallback)
                    return
                } else {
                    EventApp.getApp().eventId ?: throw NullPointerException()
                }
            }

            getNewsUpdateCall = EventInfoServiceApi.GetEventNewsUpdates(eventId, newsRequestCallback)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate under the same key.
        outState.putInt(NEWSSOURCEKEY, mNewsSource)
    }

    override fun onStart() {
        super.onStart()

        // Registering here and unregistering in onStop limits onEvent delivery to the started
        // state.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)

        // A handle is null when its kind of request was never started, because only the current
        // source's loaders run.
        if (getEventFacebookUpdatesCall != null) {
            getEventFacebookUpdatesCall!!.cancel()
        }
        if (getEventTwitterUpdatesCall != null) {
            getEventTwitterUpdatesCall!!.cancel()
        }
        if (getNewsUpdateCall != null) {
            getNewsUpdateCall!!.cancel()
        }
        if (getEventNotificationsCall != null) {
            getEventNotificationsCall!!.cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each of the three lookups below finds the same RecyclerView and sets one option on it.
        val updatesRecyclerView = this.view!!.findViewById<View>(R.id.eventUpdatesRecyclerView) as RecyclerView?
        updatesRecyclerView?.layoutManager = LinearLayoutManager(activity)

        val updatesRecyclerViewCardRecyclerView = this.view!!.findViewById<View>(R.id.eventUpdatesRecyclerView) as RecyclerView?
        updatesRecyclerViewCardRecyclerView?.isNestedScrollingEnabled = false


        val recyclerView = this.view!!.findViewById<View>(R.id.eventUpdatesRecyclerView) as RecyclerView?
        recyclerView?.setHasFixedSize(true)

        // A user swipe makes SwipeRefreshLayout show its own spinner. The refresh loaders do not
        // call setProgressIndicator, so the callback's setProgressIndicator(false) is what hides
        // it.
        val result = this.view!!.findViewById<View>(R.id.eventUpdatesSwipeRefresh) as SwipeRefreshLayout?
        if (result != null) {
            result.setColorSchemeResources(com.dornevik.eventapp.scorerun.R.color.brand_background_dark, nl.sybelix.common.R.color.brand_contrast_main, com.dornevik.eventapp.scorerun.R.color.brand_background_dark)
            result.setOnRefreshListener( object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Each known source reports its analytics screen before starting its refresh.
                    // NEWS reports and then falls through to the shared refreshNewsUpdates call.
                    if (mNewsSource == FACEBOOK) {
                        AnalyticsWrapper.reportStartScreen(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_event_facebook))
                        this@EventUpdatesFragment.refreshNewsUpdatesFacebook()
                        return
                    } else if (mNewsSource == TWITTER) {
                        AnalyticsWrapper.reportStartScreen(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_event_twitter))
                        this@EventUpdatesFragment.refreshNewsUpdatesTwitter()
                        return
                    } else if (mNewsSource == NEWS) {
                        AnalyticsWrapper.reportStartScreen(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_event_updates))
                    } else if (mNewsSource == NOTIFICATIONS) {
                        AnalyticsWrapper.reportStartScreen(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_event_notifs))
                        this@EventUpdatesFragment.refreshNotifications()
                        return
                    }
                    // News and any unknown source refresh the general news updates
                    this@EventUpdatesFragment.refreshNewsUpdates()
                }
            })
        }
    }

    companion object {
        /**
         * Key for the saved-state bundle. The two EXTRA keys are for the arguments bundle written
         * by newInstance.
         */
        private val NEWSSOURCEKEY = "newsSourceKey"
        private val EXTRA_VIEW_TYPE = "type"
        private val EXTRA_NOTIFS_COUNTER = "counter"
        /**
         * Source ids compared against mNewsSource throughout, and passed on to
         * EventUpdatesAdapter.
         */
        val FACEBOOK = 1
        val TWITTER = 2
        val NEWS = 3
        val NOTIFICATIONS = 4

        /**
         * Puts both values in the arguments, so onCreateView always finds the view type and
         * counter here, even after recreation.
         */
        fun newInstance(viewType: Int, notificationsCounter: Int): EventUpdatesFragment {
            val fragment = EventUpdatesFragment()
            val args = Bundle()
            args.putInt(EXTRA_VIEW_TYPE, viewType)
            args.putInt(EXTRA_NOTIFS_COUNTER, notificationsCounter)
            fragment.arguments = args
            return fragment
        }
    }
}

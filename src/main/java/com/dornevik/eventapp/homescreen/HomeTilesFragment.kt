/*
 * Builds the event home screen from the event configuration: a tile grid, a backdrop and logo, a
 * call-to-action button, a sponsor banner and an unread-notifications badge in the options menu.
 * The fragment listens on the default EventBus from onStart to onStop. A posted
 * EventConfigurationModel rebuilds the tiles and CTA handling, and a NotificationEvent re-fetches
 * notifications. Notifications arrive asynchronously: the callback stores the model and
 * invalidates the options menu, and onCreateOptionsMenu then derives the badge count from it.
 * onResume reloads tiles when the view type changed or the grid is empty, then refreshes
 * notifications and the config cache.
 */
package com.dornevik.eventapp.homescreen

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.api.EventInfoServiceApi
import com.dornevik.eventapp.api.models.EventNewsModel
import com.dornevik.eventapp.bibclaim.BibClaimManager
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.appviewselector.AppViewTypeSettings
import com.dornevik.eventapp.config.models.AppEditionEnum
import com.dornevik.eventapp.config.models.AppTilesDesignMode
import com.dornevik.eventapp.config.models.AppViewSelectionMode
import com.dornevik.eventapp.config.models.EventConfigurationModel
import com.dornevik.eventapp.config.models.EventTileSummary
import com.dornevik.eventapp.config.models.EventTileViewType
import com.dornevik.eventapp.customizations.boston.BostonHomeScreenChanges
import com.dornevik.eventapp.fragments.BaseFragment
import com.dornevik.eventapp.fragments.BrowserFragment
import com.dornevik.eventapp.homescreen.content.EventUpdatesFragment
import com.dornevik.eventapp.notifications.events.NotificationEvent
import com.dornevik.eventapp.scorerun.R
import com.dornevik.eventapp.ui.customfont.ActionbarFontHelper
import com.dornevik.eventapp.util.SimpleShareWrapper

import kotlinx.android.synthetic.main.event_home_fragment.view.*

import nl.jalnedex.core.ui.Navigation.MenuItems
import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.util.SharedPreferencesHelper
import nl.sybelix.common.util.StringUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call

import timber.log.Timber

/**
 * Tile clicks, most CTA actions and the badge click navigate through mMenuListener and
 * mFragmentListener inherited from BaseFragment.
 */
class HomeTilesFragment : BaseFragment() {
    /**
     * Kept so onStop can cancel an in-flight notifications request. Each loadNotifications call
     * overwrites it, so only the newest call is tracked.
     */
    private var getEventNotificationCall: Call<*>? = null

    /**
     * Latest notifications response. It stays null until the first successful fetch, and while
     * null the badge count is 0.
     */
    private var eventNotificationModel: EventNewsModel? = null
    /**
     * Unread badge count, recomputed in onCreateOptionsMenu and passed to EventUpdatesFragment
     * when the badge is tapped.
     */
    private var notifsCounter: Int = 0


    /**
     * Shared by every tile built in loadTilesFromConfig. The clicked view must carry its
     * EventTileSummary as its tag, because the value is cast straight to that non-null type.
     */
    private val onTileClickListener = { view: View? ->
        val summary = view?.tag as EventTileSummary
        TileUtil().onTileClick(context, summary, mMenuListener, mFragmentListener)
    }

    override fun getActionBarConfig(): Int {
        return 2
    }

    override fun getActionBarTitle(): String {
        return ConfigManager.getInstance().eventConfigurationModel.Configuration.Name
    }

    /**
     * Reads the synthetic view accessor, so it only works once onCreateView has returned a view.
     */
    override fun getToolbar(): Toolbar {
        return view.eventHomeToolbar
    }

    /**
     * Runs when a configuration model is posted while the fragment is registered. The posted model
     * itself is not read; the tiles and CTA listener are rebuilt from ConfigManager's current
     * model.
     */
    @Subscribe
    fun handleConfigUpdate(eventConfigurationModel: EventConfigurationModel) {
        Timber.d("handleConfigUpdate")
        loadTilesFromConfig()
        setCtaButtonClickEvents()
    }

    /**
     * Any notification event triggers a fresh fetch; the badge changes only after the response
     * invalidates the menu.
     */
    @Subscribe
    fun handleNotificationEvent(event: NotificationEvent) {
        loadNotifications()
    }

    /**
     * Unread count is the item count minus the count from
     * SharedPreferencesHelper.getAppOpenedCount, floored at 0. For example, 7 items with a stored
     * 4 give 3, and 3 items with a stored 5 give 0. Without an activity the stored count is taken
     * as 0, so every item counts.
     */
    private fun calculateNotifsCounter() {
        var notificationAlreadyOpenedCount = 0
        if (activity != null) {
            notificationAlreadyOpenedCount =
                SharedPreferencesHelper.getAppOpenedCount(activity)
        }
        if (eventNotificationModel?.Items != null) {
            notifsCounter =
                if (eventNotificationModel!!.Items.size > notificationAlreadyOpenedCount)
                    eventNotificationModel!!.Items.size - notificationAlreadyOpenedCount
                else
                    0
        } else {
            notifsCounter = 0
        }
    }

    /**
     * Only the Gapless design mode changes the grid, giving it full width, wrap-content height and
     * zero margins. Other modes keep the layout's own params.
     */
    private fun configureGridMargins() {
        val config = ConfigManager.getInstance()
        if (config.eventConfigurationModel.Configuration.TilesDesignMode == AppTilesDesignMode.Gapless) {
            val linearParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            linearParams.leftMargin = 0
            linearParams.rightMargin = 0
            linearParams.topMargin = 0
            linearParams.bottomMargin = 0

            val grid = view.eventHomeGridLayout
            grid.layoutParams = linearParams
        }
    }

    /**
     * The locale code picks a path: "1041" and "1043" each map to their own path, and any other
     * value maps to the default path. The path is appended to a fixed base URL.
     */
    private fun getEventManagerWebsite(locale: String): String {
        val language = when (locale) {
            "1041" -> "jp/eventmanager/?noredirect=ja_JP"
            "1043" -> "nl/eventmanager/?noredirect=nl_NL"
            else -> "eventmanager/"
        }

        return "https://www.timing-vendor.example/$language"
    }

    private fun loadBackdrop() {
        val configurationModel = ConfigManager.getInstance().eventConfigurationModel

        val configuration = configurationModel.Configuration
        // Glide needs a context for both images. The backdrop is also skipped when the layout has
        // no backdrop view, while the logo view is used without that check.
        if (context != null) {
            if (view.findViewById<View>(R.id.eventHomeBackdropImageView) != null
                && configuration.TopPhotoUrl != null
            ) {
                Glide.with(context)
                    .load(configuration.TopPhotoUrl)
                    .into(view.eventHomeBackdropImageView)
            }

            if (configuration.MenuPhotoUrl != null) {
                Glide.with(context)
                    .load(configuration.MenuPhotoUrl)
                    .into(view.eventHomeEventLogoImageView)
            }
        }
    }

    private fun loadNotifications() {
        // The event id must be set, or the !! throws. A failed request is only logged and leaves
        // the previous model and badge as they were.
        val eventId = EventApp.getApp().eventId
        getEventNotificationCall = EventInfoServiceApi.getEventNotifications(eventId!!, object :
            ApiCallback<EventNewsModel>() {
            override fun onSuccess(model: EventNewsModel) {
                this@HomeTilesFragment.eventNotificationModel = model
                //refresh the notification count part of the menu bar
                activity?.invalidateOptionsMenu()
            }

            override fun onFailure(error: Throwable) {
                Timber.e(error)
            }
        })
    }

    private fun loadTilesFromConfig() {
        // The grid is emptied before tiles are added, so repeated calls from config updates or
        // onResume do not duplicate tiles.
        configureGridMargins()
        if (view.findViewById<View>(R.id.eventHomeGridLayout) != null
            && view.eventHomeGridLayout.childCount > 0
        ) {
            val grid = view.findViewById<GridLayout>(R.id.eventHomeGridLayout)
            grid?.removeAllViews()
        }

        // Participant tiles are used when the view type is Participant and that list is non-empty,
        // and Volunteer tiles likewise. Otherwise the general Tiles list is used, so an empty
        // role-specific list falls back to it.
        val viewType = AppViewTypeSettings.getEventTileViewType(context!!)
        val tiles: List<EventTileSummary> =
                if (viewType === EventTileViewType.Participant
                        && ConfigManager.getInstance().eventConfigurationModel.TilesParticipant != null
                        && !ConfigManager.getInstance().eventConfigurationModel.TilesParticipant.isEmpty())
                    ConfigManager.getInstance().eventConfigurationModel.TilesParticipant
                else if (viewType === EventTileViewType.Volunteer
                        && ConfigManager.getInstance().eventConfigurationModel.TilesVolunteer != null
                        && !ConfigManager.getInstance().eventConfigurationModel.TilesVolunteer.isEmpty())
                    ConfigManager.getInstance().eventConfigurationModel.TilesVolunteer
                else
                    ConfigManager.getInstance().eventConfigurationModel.Tiles

        for (tile in tiles) {
            val model = TileUtil()
                    .calculateTile(context!!, tile, onTileClickListener)

            // calculateTile may return null, and such tiles are left out of the grid.
            if (model != null) {
                TileUtil().setTileToUi(context!!, model, view.eventHomeGridLayout)
            }
        }
    }

    private fun setCollapsingBarTitle() {
        // Skipped when the layout has no collapsing toolbar.
        if (view.eventHomeCollapsingToolbarLayout != null) {
            ActionbarFontHelper.setCollapsibleBarTitle(
                    context,
                    view.eventHomeCollapsingToolbarLayout,
                    ConfigManager.getInstance().eventConfigurationModel.Configuration.Name
            )
        }
    }

    private fun setCtaButtonClickEvents() {
        if (view.eventHomeCtaButton != null) {
            // The button's custom and default states are read on each click, not when the listener
            // is attached, so later state changes apply without reattaching.
            view.eventHomeCtaButton.setOnClickListener { v ->
                val customCtaState = view.eventHomeCtaButton.customCtaState
                val defaultCtaState = view.eventHomeCtaButton.defaultCtaState
                // A custom state wins only when it maps to a menu item. If getMenuItemForTile
                // returns null, the click falls through to the default-state handling below.
                if (customCtaState != null) {
                    val menuItem =
                            EventTileSummary.getMenuItemForTile(customCtaState.TileTypeClickBehaviour)

                    if (menuItem === MenuItems.WebContent) {
                        // URLs containing "external" or ending in "pdf" open in an outside app
                        // through ACTION_VIEW. Other web content opens in the in-app
                        // BrowserFragment with its navigation item highlighted.
                        if (customCtaState.CustomUrl.contains("external") ||
                                customCtaState.CustomUrl.endsWith("pdf")) {
                            val openBrowserIntent = Intent(Intent.ACTION_VIEW)
                            openBrowserIntent.data = Uri.parse(customCtaState.CustomUrl)
                            startActivity(openBrowserIntent)
                        } else {
                            mMenuListener.highlightNavigationItemForEnum(menuItem)
                            mFragmentListener.replaceFragment(
                                R.id.main_activity_container,
                                BrowserFragment.newInstance(customCtaState.Caption, customCtaState.CustomUrl, true)
                            )
                        }
                        return@setOnClickListener
                    } else if (menuItem != null) {
                        mMenuListener.MenuItemSelected(menuItem)
                        return@setOnClickListener
                    }
                }
                // No custom action handled: fall back to the default CTA behaviour
                when (defaultCtaState) {
                    DefaultCtaState.Results -> mMenuListener.MenuItemSelected(MenuItems.EventResults)
                    DefaultCtaState.LiveNow, DefaultCtaState.LiveTrackingBeforeEvent ->
                        mMenuListener.MenuItemSelected(MenuItems.LiveTracking)
                    DefaultCtaState.Register -> {
                        val registrationUrl = ConfigManager.getInstance().eventConfigurationModel.Configuration.RegistrationUrl
                        // Without a registration URL the tap only logs an error and shows nothing
                        // to the user.
                        if (StringUtil.isNotNullOrEmpty(registrationUrl)) {
                            mFragmentListener.replaceFragment(
                                R.id.main_activity_container,
                                BrowserFragment.newInstance(getString(R.string.register), registrationUrl, true)
                            )
                        } else {
                            Timber.e("No registration URL has been set!")
                        }
                    }
                    DefaultCtaState.StartRun -> {
                        // Follows the participant whose external id BibClaimManager holds for the
                        // current event. This needs the host activity to be a BaseActivity;
                        // otherwise the safe call does nothing.
                        val myExternalBibNumber = BibClaimManager
                                .getParticipantExternalId(context, EventApp.getApp().eventId!!)
                        val activity = activity as BaseActivity?
                        activity?.followParticipantFromExternalId(myExternalBibNumber)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // No menu is built without an inflater, a menu and an attached activity.
        if (inflater == null || menu == null) {
            return
        }

        if (activity == null) {
            return
        }

        inflater.inflate(R.menu.home_actions, menu)
        val menuItem = menu.findItem(R.id.action_home_notifications)
        if (menuItem != null) {
            // The badge uses a custom action view, so taps reach the view's own listener rather
            // than onOptionsItemSelected.
            menuItem.setActionView(R.layout.action_bar_notification_icon)

            val view = menuItem.actionView

            // Recomputed on every menu build, so each invalidation, such as after a notifications
            // fetch, shows the current count.
            calculateNotifsCounter()

            if (view != null) {
                val notifsCount = view.findViewById<TextView>(R.id.notifs_counter)
                val notifsIcon = view.findViewById<ImageView>(R.id.notifs_icon)
                view.setOnClickListener {
                    mFragmentListener.replaceFragment(
                        R.id.main_activity_container,
                        EventUpdatesFragment.newInstance(EventUpdatesFragment.NOTIFICATIONS, notifsCounter),
                        true
                    )
                }


                // A count above 0 shows the number and the filled icon. A count of 0 hides the
                // number as INVISIBLE, which keeps its space, and shows the empty icon.
                var iconResource = 0
                if (notifsCounter > 0) {
                    notifsCount?.visibility = View.VISIBLE
                    notifsCount?.text = notifsCounter.toString()
                    iconResource = R.drawable.ic_notifications
                } else if (notifsCounter == 0) {
                    notifsCount?.visibility = View.INVISIBLE
                    iconResource = R.drawable.ic_notifications_none
                }
                notifsIcon.setImageResource(iconResource)
                // mutate gives this drawable its own state, so the white tint does not spread to
                // other drawables loaded from the same resource.
                notifsIcon.drawable.mutate().setColorFilter(resources.getColor(android.R.color.white), PorterDuff.Mode.SRC_IN)
            }
            super.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setTranslucentStatusBar(true)
        AnalyticsWrapper.reportStartScreen(
                context,
                getString(R.string.analytics_screen_event_home)
        )

        // Inflated without a parent, so the root's layout_* attributes are not resolved against
        // the container.
        return inflater.inflate(R.layout.event_home_fragment, null)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Share sends the current event id and name; any other item goes to the superclass.
        if (item!!.itemId == R.id.action_home_share) {
            val eventId = EventApp.getApp().eventId!!
            val eventName = ConfigManager.getInstance().eventConfigurationModel.Configuration.Name
            SimpleShareWrapper.share(activity, eventId, eventName)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        mMenuListener.highlightNavigationItemForEnum(MenuItems.EventInformation)

        //refresh ui on switch to and from run or volunteer
        if (ConfigManager.getInstance().eventConfigurationModel.Configuration.FeatureAppViewSelectionMode != AppViewSelectionMode.Disabled
            && AppViewTypeSettings.getShouldRefreshHomeScreen(context)) {
            // The CTA text and tiles are refreshed only when view selection is enabled and
            // AppViewTypeSettings reports a switch that needs a refresh.
            view.eventHomeCtaButton.setTextAndVisibility()
            loadTilesFromConfig()
        }

        if (view.findViewById<View>(R.id.eventHomeGridLayout) != null) {
            val grid =
                view.findViewById(R.id.eventHomeGridLayout) as GridLayout
            // reload the tiles if the grid has been emptied
            if (grid != null && grid.childCount == 0) {
                loadTilesFromConfig()
            }
        }

        // Every resume re-fetches notifications, calls onStop on the live tracking manager and
        // asks ConfigManager to refresh its config cache through the API.
        loadNotifications()
        EventApp.getApp().liveTrackingManager.onStop()
        ConfigManager.getInstance().forceApiCallToRefreshConfigCache()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so events posted while the fragment is stopped are
        // not received.
        EventBus.getDefault().register(this)
        setHasOptionsMenu(true)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)

        // Cancels the latest pending notifications request when the fragment stops.
        if (getEventNotificationCall != null) {
            getEventNotificationCall!!.cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        BostonHomeScreenChanges().changeAppBar(this.view.appbar, this.view.eventHomeEventLogoImageView)

        // The sponsor banner shows for the Silver edition or for either of two configured event
        // ids, and is hidden otherwise.
        this.view.eventHomeSponsorLayout.visibility =
                if (ConfigManager.getInstance().eventConfigurationModel.Configuration.AppEdition != AppEditionEnum.AppEditionSilver
                        && resources.getInteger(R.integer.config_event_id) != 1147
                        && resources.getInteger(R.integer.config_event_id) != 1164)
                    View.GONE
                else View.VISIBLE

        // Opens the event manager site chosen from the app's lcid in an outside browser.
        this.view.eventHomeSponsorLayout.setOnClickListener {
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(getEventManagerWebsite(EventApp.getApp().lcid))
                )

            startActivity(browserIntent)
        }

        // These run here because each of them reads the fragment's view, which only exists after
        // onCreateView.
        loadBackdrop()
        setCtaButtonClickEvents()
        setCollapsingBarTitle()
    }
}

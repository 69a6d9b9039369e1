/*
 * Shows the live-tracking or result detail screen for one participant, binding the layout to a
 * single ParticipantViewModel held in the companion object. The factory methods reset that shared
 * view model and load the registration before the fragment exists, so every instance reads the
 * same state. Positions arrive two ways: forceUpdate asks for one position directly, and EventBus
 * delivers GetPositionResponse and FindParticipantsResponse events between onStart and onStop.
 * onResume restores the registration and restarts tracking, while onPause unfollows a participant
 * that was followed only for this screen and stops the tracking manager and the photo service.
 */
package com.dornevik.eventapp.livetracking.participant.view

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.activities.BrowserActivity
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.api.models.results.ParticipantResult
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.fragments.BaseFragment
import com.dornevik.eventapp.livetracking.ReplayManager
import com.dornevik.eventapp.livetracking.liveranking.LiveRankingFragment
import com.dornevik.eventapp.livetracking.models.FindParticipantsResponse
import com.dornevik.eventapp.livetracking.models.FollowRequest
import com.dornevik.eventapp.livetracking.models.GetPositionResponse
import com.dornevik.eventapp.livetracking.models.LiveRacePosition
import com.dornevik.eventapp.livetracking.participant.viewmodel.ParticipantViewModel
import com.dornevik.eventapp.livetracking.personalphoto.PersonalPhotoApiService
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings
import com.dornevik.eventapp.livetracking.util.FollowRequestUtil
import com.dornevik.eventapp.ui.customfont.ActionbarFontHelper

import nl.jalnedex.projectx.events.R
import nl.jalnedex.projectx.events.databinding.ParticipantDetailFragmentBinding
import nl.sybelix.common.StringFormatter
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.ui.AspectRatioImageView
import nl.sybelix.common.util.StringUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

/**
 * Implements the view model's listener so the shared view model can call back into this fragment
 * for the elite page, for stopping a follow and for the host activity; it is registered in
 * onCreate.
 */
class ParticipantDetailFragment : BaseFragment(), ParticipantViewModel.participantDetailFragmentListener {
    /**
     * Told when the user stops following; stays null when a factory was given no listener.
     */
    private var listener: ParticipantDetailListener? = null

    interface ParticipantDetailListener {
        fun stoppedFollowing(registration: Registration?)
    }

    /**
     * Fetches one position for the current registration, and only when it has a chip code; the
     * first entry of LiveRacePositions wins, while a failure or an empty list leaves the previous
     * position unchanged.
     */
    private fun forceUpdate() {
        participantViewModel.registration?.let {
            val chipCode = it.Chipcode
            if (chipCode != null) {
                EventApp.getApp().liveTrackingManager.getLivePosition(participantViewModel.registration, object : ApiCallback<GetPositionResponse>() {
                    override fun onFailure(error: Throwable) {
                    }

                    override fun onSuccess(response: GetPositionResponse?) {
                        val livePositions = response?.LiveRacePositions
                        if (livePositions != null && livePositions.isNotEmpty()) {
                            participantViewModel.liveRacePosition = livePositions[0]
                        }
                    }
                })
            }
        }
    }

    /**
     * The wizard flag is cleared before forceUpdate, so only the first resume after the flag is
     * set forces a fetch. The registration fallback reads the external id that onStop saved, for
     * when the shared view model has lost its registration.
     */
    private fun resume() {
        val sharedPreferences = activity?.getSharedPreferences("comingFromWizard", Context.MODE_PRIVATE)
        if (sharedPreferences != null && sharedPreferences.getBoolean("comingFromWizard", false)) {
            activity?.getSharedPreferences("comingFromWizard", Context.MODE_PRIVATE)?.edit()?.putBoolean("comingFromWizard", false)?.apply()
            forceUpdate()
        }
        if (participantViewModel.registration == null) {
            val currentParticipantExternalId = LiveTrackingSettings.getCurrentParticipantDetailExternalId(context)
            participantViewModel.registration = EventApp.getApp().liveTrackingManager.getRegistrationByExternalId(currentParticipantExternalId)
        }
        if (participantViewModel.currentDisplayState == DISPLAY_STATE_LIVE_TRACKING) {
            EventApp.getApp().liveTrackingManager.onResume()
            // onPause stops the photo poller, also when a detail replaces it: polling starts again here.
            participantViewModel.setPhotos()
        }
    }

    /**
     * Needs the view to exist, since each lookup uses view!!, which is why it runs from
     * onViewCreated. The banner shows only for a non-empty logo URL; a tap opens the navigate URL
     * with ACTION_VIEW, and any exception from parsing or starting it is logged, not thrown.
     */
    private fun setupBannerView() {
        val footerUrl = ConfigManager.getInstance().eventConfigurationModel.Configuration.LiveTrackingSponsorLogoUrl
        if (footerUrl.isNullOrEmpty()) {
            view!!.findViewById<AspectRatioImageView>(R.id.participantFooterBanner)?.visibility = View.GONE
        } else {
            view!!.findViewById<AspectRatioImageView>(R.id.participantFooterBanner)?.visibility = View.VISIBLE
        }

        if (!footerUrl.isNullOrEmpty()) {
            Glide.with(activity).load(footerUrl).into(view!!.findViewById<AspectRatioImageView>(R.id.participantFooterBanner))
            view!!.findViewById<AspectRatioImageView>(R.id.participantFooterBanner)?.setOnClickListener {
                val navigateUrl = ConfigManager.getInstance().eventConfigurationModel.Configuration.LiveTrackingSponsorNavigateUrl
                if (!navigateUrl.isNullOrEmpty()) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getInstance().getEventConfigurationModel().Configuration.LiveTrackingSponsorNavigateUrl))
                        startActivity(intent)
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
        }
    }

    /**
     * For each back stack entry named after the ranking or detail fragment, it asks to pop
     * everything above that entry while keeping the entry itself. popBackStack is asynchronous, so
     * the count and indices read in the loop do not shift while it runs. The result still comes
     * from the base class.
     */
    override fun backPressHandled(): Boolean {
        val fragmentManager = activity!!.supportFragmentManager
        val size = fragmentManager.backStackEntryCount
        for (i in 0 until size) {
            val entry = fragmentManager.getBackStackEntryAt(i)
            when(val name = entry.name) {
                LiveRankingFragment::class.java.simpleName,
                ParticipantDetailFragment::class.java.simpleName ->
                {
                    fragmentManager.popBackStack(name, 0)
                }
            }
        }
        return super.backPressHandled()
    }

    /**
     * reset runs before the new registration is set so no position or result from the previous
     * participant remains; the toolbar title needs the view, and resume then repeats the restore
     * and restart steps.
     */
    fun changeRegistration(registration: Registration) {
        participantViewModel.reset()
        participantViewModel.registration = registration
        ActionbarFontHelper.setCollapsibleBarTitle(context, view!!.findViewById(R.id.participantCollapsingToolbar), registration.DisplayName ?: "")
        resume()
    }

    override fun getActionBarConfig(): Int {
        return 0
    }

    /**
     * Also writes the title into the collapsing toolbar as a side effect; both fall back to an
     * empty string when there is no registration.
     */
    override fun getActionBarTitle(): String {
        ActionbarFontHelper.setCollapsibleBarTitle(context, view!!.findViewById(R.id.participantCollapsingToolbar), participantViewModel.registration?.DisplayName ?: "")
        return participantViewModel.registration?.DisplayName ?: ""
    }

    /**
     * Null while detached; an activity that is not a BaseActivity throws ClassCastException here.
     */
    override val participantActivity: BaseActivity? get() {
        return activity as BaseActivity?
    }

    /**
     * Requires the view, so it must not be called before onCreateView returns.
     */
    override fun getToolbar(): Toolbar {
        return view!!.findViewById(R.id.participantToolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is shared, so its callbacks go to the most recently created fragment.
        participantViewModel.setListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(com.dornevik.eventapp.scorerun.R.menu.shared_share_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTranslucentStatusBar(true)
        // Not attached to the container, because the fragment manager attaches the returned root
        // itself.
        val binding = DataBindingUtil.inflate<ParticipantDetailFragmentBinding>(inflater, com.dornevik.eventapp.scorerun.R.layout.participant_detail_fragment, container, false)
        binding.setParticipantViewModel(participantViewModel)
        return binding.root
    }

    /**
     * Ignored in the results state unless replay data should be shown. Otherwise the first
     * position whose chip code equals the registration's replaces the current one; for example,
     * positions for chips A and B with the registration on B select B, and with no match the old
     * position stays.
     */
    @Subscribe
    fun onEvent(response: GetPositionResponse) {
        if (participantViewModel.currentDisplayState == DISPLAY_STATE_RESULTS && !ReplayManager.shouldShowReplayData()) {
            return
        }

        var livePosition: LiveRacePosition? = null
        // Without a registration there is no chip code to match, so the event is dropped.
        val registration = participantViewModel.registration ?: return
        for (position in response.LiveRacePositions) {
            if (position.chipCode == registration.Chipcode) {
                livePosition = position
                break
            }
        }
        livePosition?.let {
            participantViewModel.liveRacePosition = it
        }
    }

    /**
     * Home is consumed without action. Share is skipped without a registration; otherwise the URL
     * is filled from the event id and chip code and the description from the participant and event
     * names.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            return true
        } else if (item?.itemId == com.dornevik.eventapp.scorerun.R.id.action_share) {
            if (participantViewModel.registration == null) {
                return super.onOptionsItemSelected(item)
            }

            var sharedUrl = StringFormatter.fromResource(context, nl.sybelix.common.R.string.social_share_url_live_tracking).with("eventId", EventApp.getApp().eventId!!.toString()).with("chipcode", participantViewModel.registration!!.Chipcode).toString()
            var sharedString = StringFormatter.fromResource(context, nl.sybelix.common.R.string.social_share_description_live_tracking)
                    .with("name", participantViewModel.registration?.DisplayName)
                    .with("eventName", ConfigManager.getInstance().eventConfigurationModel.Configuration.Name)
                    .toString()

            var hashtag = ConfigManager.getInstance()?.eventConfigurationModel?.Configuration?.SocialHashtag
            if (StringUtil.isNotNullOrEmpty(hashtag)) {
                // A hashtag such as "marathon" becomes "#marathon" before it is appended to the
                // description after a space.
                if (!hashtag!!.startsWith("#")) {
                    hashtag = String.format("%s%s", "#", hashtag)
                }
                sharedString += " $hashtag"
            }


            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            // The description goes in as the subject and the URL as the text.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, sharedString)
            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedUrl)
            startActivity(Intent.createChooser(sendIntent, "Share"))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // removeParticipantOnPause is set only by the force-update path in onViewCreated, so a
        // follow that existed before this screen is kept.
        if (participantViewModel.registration != null && participantViewModel.removeParticipantOnPause) {
            FollowRequestUtil.unFollowParticipant(participantViewModel.registration!!)
        }
        // Runs on every pause; resume restarts live tracking only in the live-tracking state.
        EventApp.getApp().liveTrackingManager.onPause()
        PersonalPhotoApiService.getInstance().stop()
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume so the share item is added to the menu.
        setHasOptionsMenu(true)
        resume()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so bus events reach this fragment only while it is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // An empty id is not saved, so the last saved id stays for resume's fallback.
        if (!participantViewModel.registration?.ExternalId.isNullOrEmpty()) {
            LiveTrackingSettings.setCurrentParticipantDetailExternalId(context, participantViewModel.registration?.ExternalId)
        }
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the expanded title invisible through a text style.
        this.view!!.findViewById<CollapsingToolbarLayout>(R.id.participantCollapsingToolbar)?.setExpandedTitleTextAppearance(com.sybelix.trainingplans.R.style.InvisibleHeaderText)

        // When opened from the force-update factory and the participant is not already tracked, it
        // follows with FollowRequest(false), fetches a position at once and marks the follow to be
        // removed on pause. If the participant is already tracked nothing changes.
        if (arguments != null && arguments!!.getBoolean(FORCE_UPDATE_KEY)) {
            if (!EventApp.getApp().liveTrackingManager.isBeingTracked(participantViewModel.registration?.ExternalId)) {
                FollowRequestUtil.followParticipant(context!!, participantViewModel.registration, FollowRequest(false))
                forceUpdate()
                participantViewModel.removeParticipantOnPause = true
            }
        }
        setupBannerView()
    }

    fun setListener(listener: ParticipantDetailListener) {
        this.listener = listener
    }

    /**
     * Opens the elite page only when both the host activity and the registration are non-null.
     */
    override fun startEliteDetailActivity(registration: Registration?) {
        participantActivity?.let { baseActivity ->
            registration?.let {
                BrowserActivity.startEliteParticipant(baseActivity, it)
            }
        }
    }

    /**
     * The listener is told before the back press leaves the screen.
     */
    override fun stopFollowing() {
        listener?.stoppedFollowing(participantViewModel.registration)
        activity?.onBackPressed()
    }

    /**
     * Replaces the registration with the matching entry by ExternalId from a fresh search result;
     * a registration with an empty id is never matched, and resume runs only while the fragment
     * has a view.
     */
    @Subscribe
    fun updateRegistration(response: FindParticipantsResponse?) {
        response?.let { r ->
            if (participantViewModel.registration?.ExternalId.isNullOrEmpty()) {
                return@let
            }
            r.Registrations?.firstOrNull {
                it.ExternalId == participantViewModel.registration?.ExternalId
            }?.let {
                participantViewModel.registration = it
                view?.let {
                    resume()
                }
            }
        }
    }

    companion object {
        /**
         * Argument key read in onViewCreated to choose the force-update path.
         */
        private val FORCE_UPDATE_KEY = "forceUpdateComingFromLeaderboard"

        /**
         * One view model for the whole process, shared by all instances; each factory resets it,
         * so opening another detail screen replaces the state of the one before.
         */
        private val participantViewModel = ParticipantViewModel()
        /**
         * Plain detail screen: reset, load the registration, attach the listener.
         */
        fun newInstance(registration: Registration, listener: ParticipantDetailListener): ParticipantDetailFragment {
            participantViewModel.reset()
            participantViewModel.registration = registration
            return ParticipantDetailFragment().apply {
                setListener(listener)
            }
        }

        /**
         * Same as newInstance, but the argument makes onViewCreated follow and fetch at once; the
         * listener may be null.
         */
        fun newForceUpdateInstance(registration: Registration, listener: ParticipantDetailListener?): ParticipantDetailFragment {
            participantViewModel.reset()
            participantViewModel.registration = registration
            val bundle = Bundle()
            bundle.putBoolean(FORCE_UPDATE_KEY, true)
            return ParticipantDetailFragment().apply {
                arguments = bundle
                listener?.let {
                    setListener(it)
                }
            }
        }

        /**
         * Result screen: also stores the participant result in the shared view model.
         */
        fun newResultInstance(registration: Registration, participantResult: ParticipantResult, listener: ParticipantDetailListener?): ParticipantDetailFragment {
            participantViewModel.reset()
            participantViewModel.registration = registration
            participantViewModel.participantResult = participantResult
            return ParticipantDetailFragment().apply {
                listener?.let {
                    setListener(it)
                }
            }
        }

        /**
         * Values compared with the view model's currentDisplayState to tell live tracking from
         * results.
         */
        val DISPLAY_STATE_LIVE_TRACKING = 1
        val DISPLAY_STATE_RESULTS = 2
    }
}

/*
 * Holds the state of one participant's detail screen and exposes it to data binding. A
 * registration, the race looked up from it, an optional personal result and a live race position
 * feed the bindable getters that decide which cards show. currentDisplayState chooses between live
 * tracking and results mode, and setting a non-null result switches to results mode. Photo and
 * video loading follow whichever mode is active when setPhotos and setPersonalVideos run. Setters
 * and click handlers call notifyPropertyChanged or notifyChange so the binding re-reads the
 * derived values. setListener must run before any handler that uses the listener, and reset
 * returns the model to live tracking with no participant.
 */
package com.dornevik.eventapp.livetracking.participant.viewmodel

import android.databinding.BaseObservable
import android.databinding.Bindable
import android.databinding.ObservableField
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.api.EventApiClient
import com.dornevik.eventapp.api.EventLiveServiceApi
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.api.models.results.GetPersonalResultsResponse
import com.dornevik.eventapp.api.models.results.ParticipantResult
import com.dornevik.eventapp.api.models.results.SplitResult
import com.dornevik.eventapp.bibclaim.BibClaimActivity
import com.dornevik.eventapp.bibclaim.BibClaimManager
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.livetracking.ReplayManager
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsSummary
import com.dornevik.eventapp.livetracking.map.LiveTrackingMapFragment
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.models.FollowRequest
import com.dornevik.eventapp.livetracking.models.LiveRacePosition
import com.dornevik.eventapp.livetracking.models.ParticipantSummary
import com.dornevik.eventapp.livetracking.models.ParticipantSummary.State
import com.dornevik.eventapp.livetracking.models.SportType
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantVideoResponse
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment.Companion.DISPLAY_STATE_LIVE_TRACKING
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment.Companion.DISPLAY_STATE_RESULTS
import com.dornevik.eventapp.livetracking.participant.view.cards.UnconnectBibCard
import com.dornevik.eventapp.livetracking.personalphoto.PersonalPhotoApiService
import com.dornevik.eventapp.livetracking.personalvideo.PersonalVideoActivity
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings
import com.dornevik.eventapp.livetracking.util.FollowRequestUtil
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper
import com.dornevik.eventapp.notifications.NotificationSettingHelper
import com.dornevik.eventapp.notifications.NotificationWrapper
import com.dornevik.eventapp.scorerun.R

import java.util.Date

import nl.jalnedex.core.util.DebugSettings
import nl.sybelix.common.StringFormatter
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.api.models.GenericModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

// Numbers passed to notifyPropertyChanged are the generated data binding property ids.
class ParticipantViewModel : BaseObservable() {

    private val registrationField: ObservableField<Registration> = ObservableField()
    private val currentRaceField: ObservableField<EventRacesModel.EventRaceSummary> = ObservableField()
    private val participantResultField: ObservableField<ParticipantResult> = ObservableField()
    /**
     * The setter notifies two property ids so that bound getters reading the live position, such
     * as participantSummary and the card flags, are evaluated again.
     */
    var liveRacePosition: LiveRacePosition? = null
        set(value) {
            field = value
            notifyPropertyChanged(23)
            notifyPropertyChanged(28)
        }

    /**
     * Never null. With no live position, or a position with no summary, it returns a new
     * WAITING_GUNSHOT summary. For example, before any live data arrives, showCountdownCard is
     * true as long as no result is held, and the stats and map cards stay hidden.
     */
    val participantSummary: ParticipantSummary
        get() {
            val liveRacePosition = liveRacePosition
            if (liveRacePosition != null) {
                val summary = liveRacePosition.position
                if (summary != null)
                    return summary
            }

            return ParticipantSummary(ParticipantSummary.State.WAITING_GUNSHOT)
        }

    private val photoModelField: ObservableField<ParticipantPhotoResponse?> = ObservableField()
    /**
     * lateinit, so any call that reaches the listener before setListener throws
     * UninitializedPropertyAccessException. eliteParticipantButtonClick, onFollowButtonClick when
     * unfollowing, startBibClaimActivity and onShowOnMapClick all depend on it.
     */
    private lateinit var listener: participantDetailFragmentListener
    private val videoModelField: ObservableField<ParticipantVideoResponse?> = ObservableField()
    /**
     * Becomes true when a result request fails or returns no results. Nothing in this class sets
     * it back to false, and reset leaves it as it is.
     */
    var mApiHasFailedResults = false
    /** Set once setPhotos has forced one result request for the current participant. */
    private var mPhotosResultRequested = false
    /**
     * Set true on unfollow and false on follow or on a notification toggle. While true,
     * followingDisplayedParticipant reports false even if the tracking manager still lists the
     * participant.
     */
    var removeParticipantOnPause = false
    var currentDisplayState: Int = DISPLAY_STATE_LIVE_TRACKING

    val resultSplits: List<SplitResult>?
        get() = participantResult?.Splits

    /**
     * The setter stores the value, notifies, refreshes photos for the current mode, and then asks
     * for the race model. The race is looked up asynchronously, so setPhotos runs before
     * currentRace reflects the new registration. On error, currentRace keeps its previous value.
     */
    var registration: Registration?
        get() = registrationField.get()
        @Bindable set(value) {
            registrationField.set(value)
            notifyPropertyChanged(38)
            setPhotos()
            if (value != null)  {
                 EventRacesModelHelper.getEventRacesModel(object: EventRacesModelHelper.listener {
                     override fun onSuccess(eventRacesModel: EventRacesModel) {
                         currentRace = eventRacesModel.getRaceById(value.RaceId)
                         // The binding re-reads currentRace only on a change of all properties.
                         notifyChange()
                     }

                     override fun onError() {
                     }
                 })
            }

        }

    var currentRace: EventRacesModel.EventRaceSummary?
        get() = currentRaceField.get()
        set(race) = currentRaceField.set(race)

    /**
     * A null value is ignored entirely: the stored result, the registration and the mode stay as
     * they were. A non-null value switches to results mode before anything else, so the setPhotos
     * and setPersonalVideos calls below take their results branches.
     */
    var participantResult: ParticipantResult?
        get() = participantResultField.get()
        @Bindable set(res) {
            if (res != null) {
                currentDisplayState = DISPLAY_STATE_RESULTS
                participantResultField.set(res)

                // When the result carries a bib, the registration is replaced only if a currently
                // tracked participant has that bib; otherwise the existing registration is kept.
                // Writing the field directly skips the registration setter, so no notification,
                // photo refresh or race lookup happens here.
                if (!res.Registration?.Bibtag.isNullOrEmpty()) {
                    // Use the tracked participant's registration with the same bib, if there is one.
                    var trackedRegistration: Registration? = EventApp.getApp().liveTrackingManager.mCurrentlyTrackingParticipants.find{ it.Bibtag == res.Registration.Bibtag }

                    if (trackedRegistration != null) {
                        registrationField.set(trackedRegistration)
                    }

                } else {
                    // Without a bib, the result's own registration is stored as is, even when it
                    // is null.
                    registrationField.set(res.Registration)
                }

                setPhotos()
                setPersonalVideos()
            }
        }


    val hasGpsPermission: Boolean
        @Bindable
        get() = LiveTrackingSettings.getGpsTrackingPermission(EventApp.getApp().context)

    val notificationsEnabledForParticipant: Boolean
        @Bindable get() {

            // Needs a registration; the per-participant setting is then looked up by its
            // ExternalId.
            if (registration != null && NotificationSettingHelper.notificationsEnabled(EventApp.getApp().context, registration?.ExternalId)) {
                return true
            }

            return false
        }

    /**
     * Results mode checks tracking by bib, and live tracking mode checks it by external id. In
     * both modes the answer is false when there is no registration or when
     * removeParticipantOnPause is set.
     */
    val followingDisplayedParticipant: Boolean
        @Bindable get() {
            if (currentDisplayState == DISPLAY_STATE_RESULTS) {
                if (registration == null) return false
                else {
                    if (!EventApp.getApp().liveTrackingManager.isBeingTrackedByBibTag(registration!!.Bibtag) || removeParticipantOnPause) {
                        return false
                    }
                }
            } else {
                if (registration == null) return false
                else {
                    if (!EventApp.getApp().liveTrackingManager.isBeingTracked(registration!!.ExternalId) || removeParticipantOnPause) {
                        return false
                    }
                }
            }

            return true
        }


    val profilePictureUrl: String?
        @Bindable
        get() = registration?.ProfilePictureUrl

    /**
     * Only true when a race is known. Until the asynchronous race lookup finishes, every card flag
     * treats the participant as single-sport.
     */
    private val isMultiSport: Boolean
        get() = currentRace != null && currentRace!!.sportType == SportType.MULTISPORT

    @get:Bindable
    val displayName: String?
        get() = registration?.DisplayName

    /**
     * Falls back to DisplayName when GivenName is null.
     */
    val firstName: String?
        get() = registration?.GivenName ?: registration?.DisplayName

    val raceName: String?
        get() = currentRace?.Name

    @get:Bindable
    val personalPhotoLinkUrl: String?
        get() = liveRacePosition?.photourl


    val liveRankingSummary: LiveRankingsSummary?
        get() {
            if (liveRacePosition != null)
                return liveRacePosition!!.LiveRanking
            return null
        }

    val raceDate: Date?
        @Bindable
        get() = if (currentRace != null && currentRace!!.StartTimeUtc != null) currentRace!!.StartTimeUtc else null

    @get:Bindable
    val description: String
        get() =

            if (!registration?.CountryCode.isNullOrEmpty()){
            // The country code is checked first. For example, bib "123" with country "NL" gives
            // the bib_short text followed by "123 NL", and bib "123" with no country gives the
            // bib_short text followed by "123". With neither, the description is empty.
            String.format("%s %s %s",
                    EventApp.getApp().context.getString(nl.sybelix.common.R.string.bib_short),
                    registration?.Bibtag,
                    registration?.CountryCode)
        } else if (!registration?.Bibtag.isNullOrEmpty()) {
            String.format("%s %s",
                    EventApp.getApp().context.getString(nl.sybelix.common.R.string.bib_short),
                    registration?.Bibtag)
        } else {
            ""
        }

    /**
     * Uses the registration's style color, or the app's primary color when there is no
     * registration.
     */
    val color: Int
        @Bindable
        get() = if (registration != null) registration!!.getStyleColor() else EventApp.getApp().context.resources.getColor(R.color.colorPrimary)

    val initials: String?
        @Bindable
        get() = registration?.Initials

    val showProfilePicture: Boolean
        @Bindable
        get() = registration?.ProfilePictureUrl != null

    /**
     * False when there is no registration or when the bio URL is null or empty.
     */
    val eliteParticipantButtonVisibility: Boolean?
        @Bindable get() = registration?.AthleteBioUrl?.isNotEmpty() ?: false

    val eliteParticipantButtonText: String
        @Bindable get() = String.format("About %s", registration?.DisplayName)

    fun eliteParticipantButtonClick() {
        listener.startEliteDetailActivity(registration)
    }

    val roundedDrawable: GradientDrawable
        get() {
            // The cast throws ClassCastException if the circle resource is not a GradientDrawable.
            // The color filter then tints it with the same color rule as color.
            val drawable = EventApp.getApp().context?.resources?.getDrawable(com.sybelix.trainingplans.R.drawable.circle) as GradientDrawable

            drawable.setColorFilter(
                    registration?.getStyleColor() ?:
                    EventApp.getApp().context?.resources?.getColor(R.color.colorPrimary)!!,
                    PorterDuff.Mode.SRC_IN)
            return drawable
        }

    /**
     * Defaults to RUNNING when there is no race or the race has no sport type.
     */
    val sportType: SportType
        get() {
            if (currentRace != null && currentRace!!.sportType != null) return currentRace!!.sportType
            else return SportType.RUNNING
        }

    /**
     * The current value of followingDisplayedParticipant decides the direction of the toggle.
     * Unfollowing also flags the participant for removal on pause and tells the listener to stop
     * following.
     */
    fun onFollowButtonClick(v: View) {
        val context = v.context
        if (followingDisplayedParticipant) {
            FollowRequestUtil.unFollowParticipant(registration!!)

            removeParticipantOnPause = true
            listener.stopFollowing()
        } else {
            FollowRequestUtil.followParticipant(context, registration, FollowRequest(true))

            removeParticipantOnPause = false
        }

        // Notifies the same two property ids as onNotificationButtonClick, so the bound follow and
        // notification state is read again after either toggle.
        notifyPropertyChanged(19)
        notifyPropertyChanged(26)

    }

    fun onNotificationButtonClick(v: View) {
        if (registration == null) {
            return
        }

        val context = v.context

        // Reads the current setting and sends a follow request with the opposite value. The toast
        // is shown only when notifications are being turned on.
        val enableNotifications = NotificationSettingHelper.notificationsEnabled(context, registration?.ExternalId)
        val followRequest = FollowRequest(!enableNotifications)

        FollowRequestUtil.followParticipant(v.context, registration, followRequest)

        if (!enableNotifications) {
            Toast.makeText(v.context, StringFormatter.from(v.context.getString(R.string.event_timing_live_tracking_notifications_enabled)).with("name", registration!!.DisplayName).toString(), Toast.LENGTH_LONG).show()
        }

        // Changing notifications also cancels a pending removal, so the participant counts as
        // followed again.
        removeParticipantOnPause = false

        notifyPropertyChanged(19)
        notifyPropertyChanged(26)
    }

    /**
     * Implemented by the hosting screen. It supplies the activity used for navigation and bib
     * claiming, and it reacts to elite-detail and unfollow requests.
     */
    interface participantDetailFragmentListener {
        val participantActivity: BaseActivity?

        fun startEliteDetailActivity(registration: Registration?)
        fun stopFollowing()
    }

    val showMultiSportStatsCard: Boolean
        @Bindable
        get() {
            // Shown only in live tracking for a multisport race, and hidden before the start,
            // after a DNF and on disqualification.
            return (isMultiSport && (currentDisplayState == DISPLAY_STATE_LIVE_TRACKING)
                    && participantSummary.state !== State.DID_NOT_FINISH &&
                    participantSummary.state !== State.WAITING_GUNSHOT &&
                    participantSummary.state !== State.DISQUALIFIED)

        }

    val showMultiSportSplitsCard: Boolean
        @Bindable
        get() {

            // Same conditions as the multisport stats card, and the live position must also carry
            // at least one split.
            return (currentDisplayState == DISPLAY_STATE_LIVE_TRACKING
                    && isMultiSport && liveRacePosition?.splits != null
                    && !liveRacePosition!!.splits!!.isEmpty()
                    && participantSummary.state !== State.DID_NOT_FINISH &&
                    participantSummary.state !== State.WAITING_GUNSHOT &&
                    participantSummary.state !== State.DISQUALIFIED)
        }

    val showSingleSportStatsCard: Boolean
        @Bindable
        get() {

            // Unlike the multisport card, this one also shows in replay regardless of mode, and it
            // hides for FINISHED rather than DID_NOT_FINISH.
            return (!isMultiSport &&
                    (currentDisplayState == DISPLAY_STATE_LIVE_TRACKING
                            || ReplayManager.shouldShowReplayData())
                    && participantSummary.state !== State.WAITING_GUNSHOT &&
                    participantSummary.state !== State.FINISHED &&
                    participantSummary.state !== State.DISQUALIFIED)
        }

    val showSingleSportSplitsCard: Boolean
        @Bindable
        get() {

            // Live tracking reads the live splits, while results mode reads the result splits.
            if (currentDisplayState == DISPLAY_STATE_LIVE_TRACKING) {
                if (isMultiSport) return false

                return liveRacePosition?.splits != null &&
                        !liveRacePosition!!.splits!!.isEmpty() &&
                        participantSummary.state !== State.WAITING_GUNSHOT
                        && participantSummary.state !== State.DISQUALIFIED

            } else if (!isMultiSport) {
                // A result whose only split has TimeInS 0 counts as having no splits. For example,
                // Splits = [one split of 0 s] gives false, and two splits give true.
                return if (participantResult != null &&
                        participantResult!!.Splits != null &&
                        !participantResult!!.Splits.isEmpty() &&
                        !(participantResult!!.Splits.size == 1 && participantResult!!.Splits[0].TimeInS == 0)){
                    true
                } else {
                    false
                }
            }
            return false

        }

    val showLiveRankingCard: Boolean
        @Bindable
        get() {
            // Requires overall ranking data, and then either the debug override or live tracking
            // being available in the config.
            if (liveRacePosition?.LiveRanking?.Overall != null) {
                return DebugSettings.getForceLiveRanking(EventApp.getApp())
                        || ConfigManager.getInstance().isLiveTrackingCurrentlyAvailable()
            }
            return false
        }


    val showOnMapVisibility: Boolean
        @Bindable
        get() {
            // Hidden in the Chinese app variant and in results mode. In live tracking it shows
            // only while the participant is actually racing.
            if (!EventApp.getApp().isChineseApp &&
                currentDisplayState == DISPLAY_STATE_LIVE_TRACKING) {
                    return (participantSummary.state !== State.DID_NOT_FINISH &&
                            participantSummary.state !== State.WAITING_GUNSHOT) &&
                            participantSummary.state !== State.FINISHED &&
                            participantSummary.state !== State.DISQUALIFIED
            }
            return false
        }

    val showMultiSportResultSplitsCard: Boolean
        @Bindable
        get() {
            // A null Validity is treated the same as Ok, and both splits and legs must be present.
            return (currentDisplayState == DISPLAY_STATE_RESULTS &&
                    isMultiSport &&
                    (participantResult?.Validity == null || participantResult?.Validity == ParticipantResult.ValidityStatus.Ok) &&
                    participantResult?.Splits != null &&
                    participantResult?.Legs != null)
        }

    val showResultsCard: Boolean
        @Bindable
        get() {
            // Results mode shows the card unless replay data is being shown.
            return (currentDisplayState == DISPLAY_STATE_RESULTS)
                    && !(ReplayManager.shouldShowReplayData())
            }

    val showFinishTimeCard: Boolean
        @Bindable
        get() {
            // In live tracking, a single-sport participant outside replay sees the card for
            // FINISHED, MIGHT_NOT_FINISH, DID_NOT_START or DISQUALIFIED. In results mode the card
            // shows unless replay is active.
            if (currentDisplayState == DISPLAY_STATE_LIVE_TRACKING) {
                if (isMultiSport
                        || participantSummary == null
                        || ReplayManager.shouldShowReplayData() ) {
                    return false
                }

                return (participantSummary.state === State.FINISHED ||
                        participantSummary.state === State.MIGHT_NOT_FINISH ||
                        participantSummary.state === State.DID_NOT_START ||
                        participantSummary.state === State.DISQUALIFIED)
            } else if (currentDisplayState == DISPLAY_STATE_RESULTS) {
                return !(ReplayManager.shouldShowReplayData())
            }



            return false
        }

    val backdropImageUrl: String?
        @Bindable
        get() = ConfigManager.getInstance().eventConfigurationModel.Configuration.TopPhotoUrl

    val showCountdownCard: Boolean
        /**
         * Shown only before the start and only while no result is held.
         */
        @Bindable
        get() = participantResult == null && participantSummary.state === State.WAITING_GUNSHOT


    val photoModel: ParticipantPhotoResponse?
        @Bindable
        get() = photoModelField.get()

    val shouldShowPhotoCard: Boolean
        /**
         * Requires a photo response with a non-empty Photos list.
         */
        @Bindable
        get() = photoModelField.get() != null && photoModelField.get()?.Photos != null && !photoModel!!.Photos.isEmpty()

    val socialSharingEnabled: Boolean
        @Bindable
        get() = ConfigManager.getInstance().eventConfigurationModel.Configuration.FeatureSocialSharingEnabled


    @get:Bindable
    val showPersonalPhotosButton: Boolean
        get() = (liveRacePosition?.position?.state === State.FINISHED) && liveRacePosition?.photourl != null

    @get:Bindable
    val videoModel: ParticipantVideoResponse?
        get() = videoModelField.get()

    fun onPersonalVideoCardClick(v: View) {
        // Throws if no video model has been set; the bound card is expected to be visible only
        // when one exists.
        PersonalVideoActivity.startNewInstance(v.context, videoModel!!, registration)
    }

    /**
     * Acts only in results mode, and only sets the video. A result without a video leaves any
     * earlier video in place.
     */
    private fun setPersonalVideos() {
        if (currentDisplayState == DISPLAY_STATE_RESULTS) {
            if (participantResult != null && participantResult!!.Video != null) {
                videoModelField.set(participantResult!!.Video)
            }
        }
    }

    val userHasClaimedBib: Boolean
        @Bindable get() {
            // True only when the registration's non-empty ExternalId equals the claim stored for
            // the current event id.
            if (!registration?.ExternalId.isNullOrEmpty()) {
                val externalId = registration?.ExternalId
                if (externalId == BibClaimManager.getParticipantExternalId(EventApp.getApp().context, EventApp.getApp().eventId.toInt()))
                    return true
            }
            return false
        }

    /**
     * Live tracking with a registration starts the photo service, whose callback stores the photos
     * and notifies later. Results mode uses the held result's photos, or asks once for a full
     * result. The final notification fires in every case, so the binding re-reads the photo state
     * even when nothing changed.
     */
    fun setPhotos() {
        if (currentDisplayState == DISPLAY_STATE_LIVE_TRACKING && registration != null) {
            PersonalPhotoApiService.getInstance().start(registration, object : PersonalPhotoApiService.photoVideoCheckerInterface {
                override fun photosUpdated(photoModels: ParticipantPhotoResponse?) {
                    photoModelField.set(photoModels)
                    notifyPropertyChanged(32)
                }


            })
        } else if (currentDisplayState == DISPLAY_STATE_RESULTS) {
            if (participantResult != null && participantResult!!.Photos != null) {
                photoModelField.set(participantResultField.get()?.Photos)
                notifyPropertyChanged(32)
            } else if (!mPhotosResultRequested) {
                // A held result without photos (a list row) is fetched in full once, forced with
                // true. The reply comes back through the participantResult setter, which calls
                // setPhotos again; the flag stops a reply without photos from asking again.
                mPhotosResultRequested = true
                getParticipantResultFromApi(true)
            }
        }
        notifyPropertyChanged(32)
    }

    private fun getParticipantResultFromApi(apiHasFailed: Boolean) {
        // Sends a request only when no result is held or when it is forced. The reply reaches the
        // UI through the participantResult setter.
        if (participantResult == null || apiHasFailed) {
            val callback = object : ApiCallback<GetPersonalResultsResponse>() {
                override fun onFailure(error: Throwable) {
                    mApiHasFailedResults = true
                    Timber.e(error)
                }

                override fun onSuccess(response: GetPersonalResultsResponse?) {
                    // An empty or missing reply marks the request as failed and drops back to live
                    // tracking mode.
                    if (response == null || response.Results.isEmpty()) {
                        mApiHasFailedResults = true
                        currentDisplayState = DISPLAY_STATE_LIVE_TRACKING
                        return
                    }
                    if (response.Results.size > 1) {
                        // With several results, only the one for the current race is used. For
                        // example, results for races 5 and 7 with currentRace id 7 give the
                        // second. If none match, firstOrNull yields null, which the setter
                        // ignores.
                        participantResult = response.Results.firstOrNull{it.RaceId == currentRace?.Id}
                    } else if (response.Results.size == 1) {
                        participantResult = response.Results[0]
                    }
                }
            }

            // Lookup by external id takes precedence over lookup by bib. When the registration has
            // neither, no request is made and the callback never runs.
            if (!registration?.ExternalId.isNullOrEmpty()) {
                val externalIds = HashSet<String>()
                externalIds.add(registration!!.ExternalId)
                EventLiveServiceApi.getResultsByExternalId(EventApp.getApp().eventId!!, externalIds, callback)
            } else if (!registration?.Bibtag.isNullOrEmpty()) {
                    val bibTags = HashSet<String>()
                    bibTags.add(registration!!.Bibtag)
                    EventLiveServiceApi.getResultsByBibTag(EventApp.getApp().eventId!!, bibTags, callback)
            }
        }
    }

    fun startBibClaimActivity(gunshotTime: Int) {
        // Passes the listener's activity, which may be null, along with the gunshot time to the
        // bib claim screen.
        BibClaimActivity.startActivity(listener.participantActivity, gunshotTime)
    }

    fun unconnectBibCardClick(view: View?) {
        // Returns silently when there is no view or no stored claim for the current event.
        val context = view?.context ?: return

        val claim = BibClaimManager.getBibClaim(context, EventApp.getApp().eventId) ?: return

        // Progress is shown only on an UnconnectBibCard, and it is hidden again in both callbacks.
        if (view is UnconnectBibCard) view.showProgress(true)

        val call = EventApiClient.getTrackMeService().unconnectBib(claim.eventId, claim.externalId)
        call.enqueue(object : Callback<GenericModel> {
            // Retrofit calls onResponse for any HTTP reply, so the local claim is removed only
            // when the server returns a success status. Otherwise the claim is kept.
            override fun onResponse(call: Call<GenericModel>, response: Response<GenericModel>) {
                if (view is UnconnectBibCard) view.showProgress(false)
                if (!response.isSuccessful) return
                // After the claim is removed locally, notifications are set up again and a
                // property id is notified so the bound claim state is refreshed.
                BibClaimManager.removeBibClaim(context, claim.eventId, claim.externalId)
                NotificationWrapper.getInstance().setupNotifications()
                notifyPropertyChanged(64)
            }

            override fun onFailure(call: Call<GenericModel>, t: Throwable) {
                if (view is UnconnectBibCard) view.showProgress(false)
                Timber.e(t)
            }
        })
    }

    fun onShowOnMapClick(v: View) {
        // Needs a registration. The camera moves only after the map reports that it is
        // initialized, using the live position held at that moment; with no position, the map
        // keeps its default view.
        val mapFragment = LiveTrackingMapFragment.newInstance(registration!!)
        mapFragment.setMapStatusListener(object : LiveTrackingMapFragment.MapStatusListener {
            override fun onMapInitialized() {
                if (liveRacePosition?.position != null) mapFragment.moveCameraTo(LatLng(liveRacePosition!!.position!!.latitude, liveRacePosition!!.position!!.longitude))
            }
        })

        // Nothing is shown if the listener has no activity.
        listener.participantActivity?.replaceFragment(R.id.main_activity_container, mapFragment)
    }

    fun reset() {
        // Assigning null runs the registration setter, which notifies and calls setPhotos while
        // the old display mode is still set.
        registration = null
        participantResult = null
        liveRacePosition = null
        // The participantResult setter ignores null, so the line above does nothing and the field
        // has to be cleared directly here.
        participantResultField.set(null)
        currentRace = null
        photoModelField.set(null)
        videoModelField.set(null)
        removeParticipantOnPause = false
        currentDisplayState = DISPLAY_STATE_LIVE_TRACKING
        // Cleared so that the next participant's result can again be fetched once by setPhotos.
        mPhotosResultRequested = false
    }

    fun setListener(listener: participantDetailFragmentListener) {
        this.listener = listener
    }

}

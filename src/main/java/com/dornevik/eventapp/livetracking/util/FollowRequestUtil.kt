/*
 * Keeps the live-tracking manager's list of followed participants in step with the server.
 * followParticipant finds a usable registration and replaces any entry with the same ExternalId.
 * It then enforces a limit of 25, stores the notification choice and, when the user asked to
 * follow, sends Follow. unFollowParticipant reverses these steps for a tracked participant that
 * has an ExternalId. Both log an analytics button press first, even when they return early, and
 * both change local state before the server call.
 */
package com.dornevik.eventapp.livetracking.util

import android.content.Context

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventLiveServiceApi
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.livetracking.models.FollowRequest
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings
import com.dornevik.eventapp.notifications.NotificationSettingHelper
import com.dornevik.eventapp.ui.MmtDialogHelpers

import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.R
import nl.sybelix.common.StringFormatter
import nl.sybelix.common.api.EmptyCallback
import nl.sybelix.common.util.StringUtil

import timber.log.Timber

object FollowRequestUtil {
    fun followParticipant(context: Context, registration: Registration?, followRequest: FollowRequest, userRequestedFollow: Boolean = true) {

        AnalyticsWrapper.sendButtonPressEvent(context, EventApp.getApp().getString(R.string.analytics_button_press_live_tracking_search_add_athlete))
        val app = EventApp.getApp()

        //if registration or its externalId is missing, then get it from the participants list based on bibTag
        val registrationToAdd = if (registration == null || StringUtil.isNullOrEmpty(registration.ExternalId)) {
            Timber.w("Registration or Registration.ExternalId is null in method followParticipant!")
            if (registration?.Bibtag.isNullOrEmpty()) {
                return
            }
            app.liveTrackingManager.mCurrentlyTrackingParticipants.find { p -> p.Bibtag == registration!!.Bibtag }
                ?: return
        } else registration


        //remove current if it exists so this one can be the new one
        for (trackedParticipant in app.liveTrackingManager.mCurrentlyTrackingParticipants) {
            if (trackedParticipant.ExternalId.equals(registrationToAdd.ExternalId)) {
                app.liveTrackingManager.mCurrentlyTrackingParticipants.remove(trackedParticipant)
                break
            }
        }
        //check if too many already following
        if (app.liveTrackingManager.mCurrentlyTrackingParticipants.size >= 25) {

            val maxParticipantsMsg = StringFormatter.from(EventApp.getApp().getString(com.dornevik.eventapp.scorerun.R.string.event_timing_live_tracking_max_25_participants_message))
                .with("maximum", "25").format()

            MmtDialogHelpers.showFoutMelding(context, null, maxParticipantsMsg)

            return
        }

        //add the follow request
        app.liveTrackingManager.mCurrentlyTrackingParticipants.add(registrationToAdd)
        NotificationSettingHelper.saveNotificationState(context, registrationToAdd.ExternalId, followRequest.SharePushNotification)

        // When this is false, only local state changes and no Follow is sent.
        if (userRequestedFollow) {
            EventLiveServiceApi.Follow(app.eventId!!, registrationToAdd.ExternalId, followRequest, EmptyCallback())
        }
    }


    fun unFollowParticipant(registration: Registration) {

        val app = EventApp.getApp()
        AnalyticsWrapper.sendButtonPressEvent(app.getContext(), EventApp.getApp().getString(R.string.analytics_button_press_live_tracking_unfollow))
        val liveTrackingManager = app.liveTrackingManager

        // Either kind of match passes this check, but the removal below searches by ExternalId
        // only.
        if (liveTrackingManager.isBeingTracked(registration.ExternalId) || liveTrackingManager.isBeingTrackedByBibTag(registration.Bibtag)) {

            //if externalId is null, everything fails, so do nothing
            registration.ExternalId?.let {
                LiveTrackingSettings.stopFollowing(app.eventId, registration.ExternalId)
                val liveTrackingRegistration = liveTrackingManager.mCurrentlyTrackingParticipants.find { p -> p.ExternalId == registration.ExternalId }
                liveTrackingManager.mCurrentlyTrackingParticipants.remove(liveTrackingRegistration)
                NotificationSettingHelper.saveNotificationState(app.getContext(), registration.ExternalId, false)
                EventLiveServiceApi.Unfollow(app.eventId!!, registration.ExternalId, EmptyCallback())
            }
        }
    }
}

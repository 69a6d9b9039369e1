/*
 * Backs the data-bound role selection layout: its getters read colors and images from the current
 * event configuration, and onItemClick handles a pick. A pick is reported to analytics and flags
 * the home screen for refresh. It then saves the chosen EventTileViewType for the current event
 * through AppViewTypeSettings and asks the listener, the hosting activity, to close. The listener
 * must be set before any click, or the screen stays open after a choice.
 */
package com.dornevik.eventapp.config.appviewselector.viewmodel

import android.databinding.BaseObservable
import android.support.v4.content.res.ResourcesCompat
import android.view.View

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.appviewselector.AppViewTypeSettings
import com.dornevik.eventapp.config.models.AppViewSelectionMode
import com.dornevik.eventapp.config.models.EventTileViewType
import com.dornevik.eventapp.customizations.boston.Boston
import com.dornevik.eventapp.scorerun.R

import nl.sybelix.common.AnalyticsSettings
import nl.sybelix.common.AnalyticsWrapper

class AppSelectionViewModel : BaseObservable() {

    private var listener: activityListener? = null

    /**
     * Uses the primary color when Boston.isBoston() is true, otherwise the library's light primary
     * text color.
     */
    val textColor: Int
        get() = ResourcesCompat.getColor(EventApp.getApp().context.resources, if (Boston.isBoston()) R.color.colorPrimary else nl.sybelix.common.R.color.text_primary_light, null)


    val showVolunteer : Boolean
        get() {

            val configuration = ConfigManager.getInstance().eventConfigurationModel
            // The volunteer option is hidden for this event id
            return configuration.Configuration.Id != 1249
        }

    val backgroundImage: String?
        get() {
            val configuration = ConfigManager.getInstance().eventConfigurationModel
            return configuration.Configuration.TopPhotoUrl
        }

    val eventLogo: String?
        get() {
            val configuration = ConfigManager.getInstance().eventConfigurationModel
            return configuration.Configuration.MenuPhotoUrl
        }

    /**
     * The refresh flag and the choice are both persisted before the listener is called, so they
     * are stored by the time the screen closes and MainActivity starts.
     */
    fun onItemClick(view: View?, type: EventTileViewType) {
        sendAnalyticsEvents(view, type)
        AppViewTypeSettings.setShouldRefreshHomeScreen(true)

        AppViewTypeSettings.saveEventTileViewType(view?.context!!, type)
        listener?.finishActivity()
    }

    /**
     * Does nothing when there is no view or context, or when the configuration has no selection
     * mode or it is Disabled; in those cases no user role is set either.
     */
    fun sendAnalyticsEvents(view: View?, type: EventTileViewType) {
        if (view == null || view.context == null) return

        val configuration = ConfigManager.getInstance().eventConfigurationModel
        val selectMode = configuration.Configuration.FeatureAppViewSelectionMode
        if (selectMode == null || selectMode == AppViewSelectionMode.Disabled) return

        when (type) {
            EventTileViewType.Participant -> {
                AnalyticsSettings.setUserRole(view.context, "Participant")
                AnalyticsWrapper.sendButtonPressEvent(view.context, "role_select_participant")
            }
            EventTileViewType.Spectator -> {
                // The skip button and the spectator button both map to Spectator; the clicked view
                // id tells them apart in the event name.
                AnalyticsWrapper.sendButtonPressEvent(view.context, if (view.id == R.id.appViewSelectionSkipButton) "role_select_skip" else "role_select_spectator")
                AnalyticsSettings.setUserRole(view.context, "Spectator")
            }
            EventTileViewType.Volunteer -> {

                AnalyticsSettings.setUserRole(view.context, "Volunteer")
                AnalyticsWrapper.sendButtonPressEvent(view.context, "role_select_volunteer")
            }
        }
    }

    fun setActivityListener(listener: activityListener) {
        this.listener = listener
    }

    /**
     * Implemented by AppViewSelectionActivity so that it can close the screen once a choice is
     * saved.
     */
    interface activityListener {
        fun finishActivity()
    }
}

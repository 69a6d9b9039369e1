/*
 * Stores, per event id, which tile view type the user picked and whether they were asked. These
 * entries are one JSON array of AppViewSettingsModel under a single key in the default shared
 * preferences. A separate boolean flag asks the home screen to refresh. Every reader parses the
 * whole array with Gson and searches it by event id. Most readers use EventApp's current event id,
 * while getEventTileViewTypeForEvent takes one as a parameter. saveEventTileViewType reads,
 * changes and rewrites the whole array.
 */
package com.dornevik.eventapp.config.appviewselector

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.config.models.EventTileViewType

object AppViewTypeSettings {
    private const val APP_VIEW_SETTING = "app_view_setting"
    private const val SHOULD_REFRESH_HOMESCREEN = "should_home_screen"
    /**
     * Captures the generic list type so Gson builds AppViewSettingsModel elements rather than
     * untyped maps.
     */
    private val viewModeListType = object : TypeToken<MutableList<AppViewSettingsModel>?>() {}.type


    /**
     * Falls back to Spectator when nothing is stored or the current event has no entry; e.g. a
     * list holding only event 5, read while the app is on event 7, yields Spectator.
     */
    fun getEventTileViewType(context: Context): EventTileViewType {
        var appViewSettings: EventTileViewType? = EventTileViewType.Spectator

        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // The empty-string default makes Gson return null on first run, so viewList stays null and
        // the Spectator fallback applies.
        val viewSettingsString = sharedPreferences.getString(APP_VIEW_SETTING, "")

        val viewList = Gson().fromJson<MutableList<AppViewSettingsModel>?>(viewSettingsString,
                viewModeListType)

        if (viewList != null) {
            appViewSettings = viewList.find { it.eventId == EventApp.getApp().eventId }?.eventTileViewType
        }

        return appViewSettings ?: EventTileViewType.Spectator
    }

    /**
     * Unlike getEventTileViewType, this returns null when the given event has no saved choice, so
     * callers can tell "never chosen" apart from Spectator.
     */
    fun getEventTileViewTypeForEvent(context: Context, eventId: Int) : EventTileViewType? {

        var appViewSettings: EventTileViewType? = null

        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        val viewSettingsString = sharedPreferences.getString(APP_VIEW_SETTING, "")

        val viewList = Gson().fromJson<MutableList<AppViewSettingsModel>?>(viewSettingsString,
                viewModeListType)

        if (viewList != null) {
            appViewSettings = viewList.find { it.eventId == eventId }?.eventTileViewType
        }

        return appViewSettings
    }

    /**
     * False both when nothing is stored and when the current event has no entry; only
     * saveEventTileViewType writes an entry, and it always sets this to true.
     */
    fun getHasAskedForTileViewType(context: Context): Boolean {
        var hasAskedForTileViewType = false

        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        val viewSettingsString = sharedPreferences.getString(APP_VIEW_SETTING, "")

        val viewList = Gson().fromJson<MutableList<AppViewSettingsModel>?>(viewSettingsString,
                viewModeListType)

        if (viewList != null) {
            hasAskedForTileViewType = viewList.find { it.eventId == EventApp.getApp().eventId }?.haveAskedForViewType
                    ?: false
        }

        return hasAskedForTileViewType
    }

    fun getShouldRefreshHomeScreen(context: Context?): Boolean {
        return context?.let {
            val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(it)
            // This return exits the whole function from inside let; the elvis default below only
            // applies when context is null.
            return sharedPreferences.getBoolean(SHOULD_REFRESH_HOMESCREEN, false)
        } ?: false
    }

    /**
     * Keeps every other event's entry and replaces the current event's entry, so that event ends
     * up with one entry marked as asked.
     */
    fun saveEventTileViewType(context: Context, viewMode: EventTileViewType) {
        val list = arrayListOf<AppViewSettingsModel>()
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val viewSettingsString = sharedPreferences.getString(APP_VIEW_SETTING, "")

        val viewList = Gson().fromJson<MutableList<AppViewSettingsModel>?>(viewSettingsString,
                viewModeListType)

        if (viewList != null) {
            list.addAll(viewList)
            // Removal has to happen before the add below, otherwise the fresh entry for this event
            // would be removed as well.
            list.removeAll { it.eventId == EventApp.getApp().eventId }
        }

        list.add(AppViewSettingsModel(eventId = EventApp.getApp().eventId,
                eventTileViewType = viewMode,
                haveAskedForViewType = true))

        val listString = Gson().toJson(list)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putString(APP_VIEW_SETTING, listString).apply()
    }

    fun setShouldRefreshHomeScreen(shouldRefreshHomeScreen: Boolean) {
        // Uses EventApp's context, so callers need no View or Activity to set the flag.
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(EventApp.getApp().context)
        sharedPreferences.edit().putBoolean(SHOULD_REFRESH_HOMESCREEN, shouldRefreshHomeScreen).apply()
    }

    data class AppViewSettingsModel(val eventId: Int, val eventTileViewType: EventTileViewType, val haveAskedForViewType: Boolean)
}

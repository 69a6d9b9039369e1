/*
 * Stores whether personal video audio is muted as one boolean in the private GeneralSettings
 * shared preferences.
 */
package com.dornevik.eventapp.livetracking.personalvideo.util

import android.content.Context
import android.content.SharedPreferences

object PersonalVideoSettings {
    private val SETTINGS = "GeneralSettings"
    private val MUTE_PERSONAL_VIDEO_AUDIO = "MutePersonalVideoAudio"


    private fun getSettings(context: Context): SharedPreferences {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
    }

    fun getMuteAudio(context: Context): Boolean {
        // Returns false, meaning sound on, when nothing has been saved yet.
        return getSettings(context).getBoolean(MUTE_PERSONAL_VIDEO_AUDIO, false)
    }

    fun setMuteAudio(context: Context, mute: Boolean) {
        // apply() saves in the background, but the new value can be read straight away.
        getSettings(context).edit().putBoolean(MUTE_PERSONAL_VIDEO_AUDIO, mute).apply()
    }


}

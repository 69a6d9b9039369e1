/*
 * Wraps one optional Registration for a list row, exposing its bib label and display name to data
 * binding.
 */
package com.dornevik.eventapp.livetracking.elite.viewmodel

import android.databinding.BaseObservable

import com.dornevik.eventapp.api.models.Registration

class EliteItemViewModel(val registration: Registration? = null) : BaseObservable() {

    fun getBibTag() : String {
        return "Bib " + registration?.Bibtag
    }

    fun getDisplayName() : String? {
        return registration?.DisplayName
    }
}

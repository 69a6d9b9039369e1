package com.dornevik.eventapp.customizations.boston

import android.support.v4.content.ContextCompat
import android.widget.TextView

class BostonMultiEventChanges {

    /**
     * Puts the promoted event's date and location on an accent-coloured background.
     */
    fun setMultiAdapterTextBackgroundColor(textView: TextView) {
        if (Boston.isBoston()) {
            textView.setBackgroundColor(ContextCompat.getColor(textView.context, nl.jalnedex.core.R.color.colorAccent))
        }
    }
}

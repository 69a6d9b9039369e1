/*
 * Applies Boston-only changes to the home screen: each method acts only when Boston.isBoston() is
 * true, so callers can call them for any event.
 */
package com.dornevik.eventapp.customizations.boston

import android.support.design.widget.AppBarLayout
import android.widget.ImageView
import android.widget.TextView

import nl.sybelix.common.converters.DpConverter

class BostonHomeScreenChanges {
    fun changeAppBar(layout: AppBarLayout?, eventHomeEventLogoImageView: ImageView) {
        if (Boston.isBoston()) {
            // Heights are given in dp and converted to pixels; if the layout or its layout params
            // are null, the resize is skipped.
            layout?.layoutParams?.height = DpConverter.dpToPx(230)
            eventHomeEventLogoImageView.layoutParams?.height = DpConverter.dpToPx(80)
        }
    }

    fun changeTextViews(view: TextView) {
        if (Boston.isBoston()) {
            view.textSize = 20f
            view.isAllCaps = true
        }
    }

    fun hasSquareTiles() = Boston.isBoston()

}

/*
 * Recolors the navigation drawer's background, header and footer with the accent color and sets a
 * bold font on its menu item titles, but only when Boston.isBoston() is true. Each public method
 * is independent and leaves the views unchanged for other configurations, so callers can run them
 * for any event. trySetCustomMenuFont walks the menu by index and passes each item to
 * setFontToMenuItem, which rebuilds that item's title as a styled string.
 */
package com.dornevik.eventapp.customizations.boston

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.text.SpannableString
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dornevik.eventapp.scorerun.R
import com.dornevik.eventapp.ui.customfont.CustomTypefaceSpan

class BostonMenuChanges {

    fun setBackground(context: Context, navigationView: NavigationView) {
        if (Boston.isBoston())
        {
            navigationView.setBackgroundColor(context.resources.getColor(nl.jalnedex.core.R.color.colorAccent))
        }
    }

    fun setHeaderColors(context: Context, view: View) {
        if (Boston.isBoston())
        {
            // The header view must contain all four ids, because each lookup is chained straight
            // into a setter.
            view.findViewById<LinearLayout>(R.id.drawerHeader)
                    .setBackgroundColor(context.resources.getColor(nl.jalnedex.core.R.color.colorAccent))
            // MULTIPLY tints the icon by multiplying its pixels with the accent color, so white
            // areas take the accent and dark areas stay dark.
            view.findViewById<ImageView>(R.id.drawerHeaderIcon)
                    .setColorFilter(ContextCompat.getColor(context, nl.jalnedex.core.R.color.colorAccent),
                            PorterDuff.Mode.MULTIPLY)
            view.findViewById<TextView>(R.id.drawerHeaderText)
                    .setTextColor(ContextCompat.getColor(context, nl.jalnedex.core.R.color.colorAccent))
            // The separator uses the primary color, while the other header parts use the accent.
            view.findViewById<View>(R.id.drawerHeaderSeperator)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }
    }

    fun setFooterColors(context: Context, textView: TextView, imageView: ImageView) {
        if (Boston.isBoston())
        {
            textView.setTextColor(ContextCompat.getColor(context, nl.jalnedex.core.R.color.colorAccent))
            imageView.setColorFilter(ContextCompat.getColor(context, nl.jalnedex.core.R.color.colorAccent),
                    PorterDuff.Mode.MULTIPLY)
        }
    }

    fun trySetCustomMenuFont(context: Context, menu: Menu) {
        // Walks indexes 0 to size-1, so an empty menu does nothing; only top-level items are
        // reached, not items inside submenus.
        if (Boston.isBoston()) {
            (0 until menu.size())
                    .map { menu.getItem(it) }
                    .forEach { setFontToMenuItem(context, it) }
        }
    }

    private fun setFontToMenuItem(context: Context, menuItem: MenuItem) {
        if (Boston.isBoston()) {
            // The span covers the whole title, from 0 to its length; INCLUSIVE_INCLUSIVE also
            // extends it to text inserted at either end.
            val font = ResourcesCompat.getFont(context, R.font.montserrat_bold)
            val spannableString = SpannableString(menuItem.title)
            spannableString.setSpan(CustomTypefaceSpan("", font), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            // Assigning the styled string back to the item is what makes the menu show the new
            // font.
            menuItem.title = spannableString
        }
    }
}

/*
 * Pairs a built tile view with the grid layout params computed for it.
 */
package com.dornevik.eventapp.homescreen

import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout

class TileViewModel(tileView: FrameLayout, val params: GridLayout.LayoutParams) {
    val tile: View = tileView
}

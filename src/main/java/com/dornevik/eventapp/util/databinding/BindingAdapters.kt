/*
 * Gives layouts static companion functions that load a circle-cropped image into an ImageView and
 * switch a View's visibility.
 */
package com.dornevik.eventapp.util.databinding

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import nl.sybelix.common.glide.CircleTransform

@Suppress("UNUSED")
class BindingAdapters {
    companion object Factory {
        @JvmStatic
        fun loadCircleImage(view: ImageView, imageUrl: String?) {
            // A null or empty URL skips the load, so the view keeps whatever image it already had.
            if (!imageUrl.isNullOrEmpty()) {
                Glide.with(view.context)
                    .load(imageUrl)
                    .apply(
                        RequestOptions.bitmapTransform(
                            CircleTransform(
                                view.context
                            )
                        )
                    )
                    .into(view)
            }
        }

        @JvmStatic
        fun setIsVisible(view: View, isVisible: Boolean) {
            // GONE takes the view out of the layout, while setVisibility below uses INVISIBLE,
            // which keeps its space.
            view.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun setVisibility(view: View?, isVisible: Boolean) {
            // A null view is ignored.
            view?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }
}

/*
 * Shows a tappable card that labels a person's photos and opens their photo page in an in-app
 * browser fragment. setName rewrites the label, and setUrl only stores the address. The click
 * listener reads the stored url when the card is tapped, so both setters can be called after
 * construction and in any order.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dornevik.eventapp.fragments.BrowserFragment
import com.dornevik.eventapp.scorerun.R
import nl.sybelix.common.interfaces.FragmentListener

class ExternalPhotosCard : FrameLayout {
    private var name: String? = null
    private var url: String? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * Every constructor runs this before any setter, so name is still null at this point; setName
     * writes the real label later.
     */
    private fun init() {
        View.inflate(context, R.layout.timing_card_external_photos, this)

        val nameTextView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.externalPhotoNameText)
        if (nameTextView != null) {
            nameTextView.text = String.format("View %s's Photos", name)
        }

        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With a null or empty url a tap does nothing. Otherwise the hosting context must
                // implement FragmentListener, because it is cast to that type to swap the browser
                // fragment into the main container.
                if (url == null || url!!.isEmpty()) return

                (context as FragmentListener).replaceFragment(R.id.main_activity_container, BrowserFragment.newInstance(context.getString(nl.sybelix.common.R.string.personal_photos), url, false)) }
        })
    }

    /**
     * Stores the name and updates the label in place, so calling it again replaces the text.
     */
    fun setName(name: String?) {
        this.name = name

        val nameTextView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.externalPhotoNameText)
        if (nameTextView != null) {
            nameTextView.text = String.format("View %s's Photos", name)
        }
    }



    /**
     * Only stored here; it takes effect on the next tap.
     */
    fun setUrl(url: String?) {
        this.url = url
    }


}

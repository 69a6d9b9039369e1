/*
 * Card that loads a background image with Glide and shows a title naming whose personal video it
 * is.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.dornevik.eventapp.scorerun.R
import kotlinx.android.synthetic.main.timing_card_personal_video.view.*

class PersonalVideoCard : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.timing_card_personal_video, this)
    }

    fun setBackgroundImageUrl(url: String?) {
        // A null or empty URL loads the bundled bg drawable instead, so the view always gets an
        // image request.
        val request = if (url.isNullOrEmpty()) {
            Glide.with(context).load(R.drawable.bg)
        } else {
            Glide.with(context).load(url)
        }
        request.into(personalVideoCardBackground)
    }

    fun setParticipantName(name: String?) {
        if (name.isNullOrEmpty()) {
            personalVideoCardTitle.text = ""
            return
        }
        // The suffix is a fixed English literal, so a name N becomes "N's personal video". A null
        // or empty name clears the title instead.
        personalVideoCardTitle.text = String.format("%s%s", name, "'s personal video")
    }
}

/*
 * Shows a row of up to five photo thumbnails for a participant under a title line, and opens a
 * photo detail screen when one is tapped. The caller passes the photo response to setPhotoModel,
 * which stores it, clears the thumbnail row and builds one 60dp image per shown photo, loading
 * each thumbnail URL with Glide. When more than five photos exist, the fifth slot gets an overlay
 * layout with a "+N" count of the photos not shown. Each thumbnail's click listener sends an
 * analytics event and hands its list index plus the full stored response to the detail screen.
 * setText and setExternalId fill or hide the title.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse
import com.dornevik.eventapp.livetracking.personalphoto.PhotoDetailActivity
import com.dornevik.eventapp.scorerun.R

import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.StringFormatter
import nl.sybelix.common.converters.DpConverter
import nl.sybelix.common.util.StringUtil

class LivePhotoCard : FrameLayout {
    /**
     * Assigned in setPhotoModel before any thumbnail or click listener is created, so a tap always
     * finds it initialised; it holds the whole photo list, not only the five shown.
     */
    private lateinit var photoModel: ParticipantPhotoResponse

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        // Inflates the card layout into this frame itself, which is why later findViewById calls
        // on the card reach the container and title views.
        View.inflate(context, R.layout.timing_card_photo_video, this)
    }

    @TargetApi(21)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attributeSet, defStyleAttr, defStyleRes) {
        View.inflate(context, R.layout.timing_card_photo_video, this)
    }

    /**
     * Appends a plain thumbnail at the end of the container, so on-screen order follows the Photos
     * order; the Glide size override matches the 60dp view so the bitmap is decoded at display
     * size.
     */
    private fun addImageView(index: Int, container: LinearLayout, url: String) {
        // Inflated without a parent, so any layout params from the XML root are dropped; the
        // params below are set explicitly for that reason.
        val imageView = LayoutInflater.from(context).inflate(R.layout.timing_card_photo_video_image_view, null) as ImageView
        val params = LinearLayout.LayoutParams(DpConverter.dpToPx(60f), DpConverter.dpToPx(60f))
        params.gravity = Gravity.CENTER
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.margin_small)
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.margin_small)
        imageView.layoutParams = params
        container.addView(imageView)

        Glide.with(context).load(url).apply(RequestOptions.overrideOf(DpConverter.dpToPx(60f), DpConverter.dpToPx(60f))).into(imageView)

        setClickListener(index, imageView)
    }

    /**
     * Same sizing and margins as addImageView, but the image sits inside a frame with a text view
     * overlaid, and the whole frame, not just the image, receives the click.
     */
    private fun addImageViewWithCounter(index: Int, container: LinearLayout, url: String, counter: Int) {
        val outerLayout = LayoutInflater.from(context).inflate(R.layout.timing_card_photo_video_image_view_with_overlay, null) as FrameLayout
        val textView = outerLayout.findViewById<TextView>(R.id.timing_card_photo_textview)
        val imageView = outerLayout.findViewById<ImageView>(R.id.timing_card_photo_imageview)
        val params = LinearLayout.LayoutParams(DpConverter.dpToPx(60f), DpConverter.dpToPx(60f))
        params.gravity = Gravity.CENTER
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.margin_small)
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.margin_small)
        outerLayout.layoutParams = params
        container.addView(outerLayout)

        Glide.with(context).load(url).apply(RequestOptions.overrideOf(DpConverter.dpToPx(60f), DpConverter.dpToPx(60f))).into(imageView)
        textView.text = "+%s".format(counter)

        setClickListener(index, outerLayout)
    }

    /**
     * index is the photo's position in photoModel.Photos, letting the detail screen open on the
     * tapped photo while still receiving the full list.
     */
    private fun setClickListener(index: Int, view: View) {
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AnalyticsWrapper.sendButtonPressEvent(context, "photo_video_thumbnail_tapped")
                PhotoDetailActivity.startNewInstance(context, index, photoModel)
            }
        })
    }

    /**
     * A null value leaves the title untouched, whereas setText(null) hides it.
     */
    fun setExternalId(text: String?) {
        text?.let { setText(text) }
    }

    fun setPhotoModel(photoResponse: ParticipantPhotoResponse?) {
        // A null response or null list returns early, keeping the previous thumbnails and stored
        // model.
        if (photoResponse?.Photos == null) return

        this.photoModel = photoResponse

        val photoContainer = findViewById<LinearLayout>(R.id.photoCardPhotoContainer)

        // Clean container and add ImageViews
        photoContainer.removeAllViews()

        // Example: with 8 photos count is 5, slots 0 to 3 get plain thumbnails and slot 4 gets the
        // overlay with 8 - 5 = 3, shown as "+3"; with exactly 5 photos all five are plain.
        val count = if (photoModel.Photos.size > 5) 5 else photoModel.Photos.size
        for(i in 0 until count) {
            val photo = photoModel.Photos[i]
            if (i == 4 && photoModel.Photos.size > 5) {
                addImageViewWithCounter(i, photoContainer, photo.ThumbnailUrl, if (photoModel.Photos.size - count < 0) 0 else photoModel.Photos.size - count)
            } else {
                addImageView(i, photoContainer, photo.ThumbnailUrl)
            }
        }
    }

    fun setText(text: String?) {
        if (text != null) {
            val textView = findViewById<TextView>(R.id.photoCardTitle)
            // An empty string puts the literal "Athlete" into the template's athlete placeholder;
            // any other text is used as given.
            textView.text = StringFormatter.fromResource(context, R.string.photo_video_athlete_tagged_photo).with("athlete", if (!StringUtil.isNotNullOrEmpty(text)) "Athlete" else text).format()
        } else {
            // No text, hide the text view
            val textView = findViewById<TextView>(R.id.photoCardTitle)
            textView.visibility = View.GONE
        }
    }

    companion object
}

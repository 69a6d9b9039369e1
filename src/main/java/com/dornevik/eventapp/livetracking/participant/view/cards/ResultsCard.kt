/*
 * Shows a participant's finishing positions in a card: overall, gender and category position
 * texts, plus a gender label and a category label made of gender and age. setParticipantResult
 * fills the three position texts first. It then hides both the gender and category rows when the
 * registration has no gender, and hides only the category row when it has no age. setColor
 * recolours the three position texts and does not depend on a result having been set.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dornevik.eventapp.api.models.results.ParticipantResult
import com.dornevik.eventapp.scorerun.R

class ResultsCard : FrameLayout {

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The one- and two-argument constructors chain here, so each of those paths inflates the
     * layout once; the four-argument constructor calls a different super constructor and so
     * inflates it itself.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.timing_card_results, this)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.timing_card_results, this)
    }

    fun setColor(color: Int) {
        findViewById<TextView>(R.id.resultCardOverallPosition)?.setTextColor(color)

        findViewById<TextView>(R.id.resultCardGenderPositionText)?.setTextColor(color)

        findViewById<TextView>(R.id.resultCategoryPosition)?.setTextColor(color)
    }

    @SuppressLint("SetTextI18n")
    fun setParticipantResult(result: ParticipantResult?) {

        // A null result changes nothing, so the card keeps the texts and row visibility from the
        // previous call.
        result?.let {
            // The position texts are written before either early return below, whatever the
            // registration holds; a null gender or category position sets a null text.
            findViewById<TextView>(R.id.resultCardOverallPosition)?.text = result.OverallPosition.toString()

            findViewById<TextView>(R.id.resultCardGenderPositionText)?.text = result.GenderPosition?.toString()

            findViewById<TextView>(R.id.resultCategoryPosition)?.text = result.CategoryPosition?.toString()

            val isMale = result.Registration.IsMale

            // Without a gender the category label cannot be built either, since it starts with the
            // gender word, so both rows are hidden.
            if (isMale == null) {
                findViewById<LinearLayout>(R.id.resultCardGenderLayout)?.visibility = View.GONE

                findViewById<LinearLayout>(R.id.resultCardCategoryLayout)?.visibility = View.GONE

                return
            }

            // The row is made visible again explicitly because an earlier result may have hidden
            // it.
            findViewById<LinearLayout>(R.id.resultCardGenderLayout)?.visibility = View.VISIBLE

            findViewById<TextView>(R.id.resultCardGenderDescriptionText)?.text = if (isMale) resources.getString(nl.sybelix.common.R.string.male) else resources.getString(nl.sybelix.common.R.string.female)

            val age = result.Registration.Age
            if (age == null) {
                findViewById<LinearLayout>(R.id.resultCardCategoryLayout)?.visibility = View.GONE

                return
            }

            findViewById<LinearLayout>(R.id.resultCardCategoryLayout)?.visibility = View.VISIBLE

            // For example, a male registration aged 42 gives the male string, a space, then 42.
            findViewById<TextView>(R.id.resultCardCategoryDescription)?.text = (if (isMale) resources.getString(nl.sybelix.common.R.string.male) else resources.getString(nl.sybelix.common.R.string.female)) + " " + age
        }
    }

}

/*
 * Shows a participant's live ranking positions as a row of side-by-side tabs and opens the full
 * live ranking screen when tapped. Two setters store the registration and the rankings summary,
 * and each calls trySetupView, which rebuilds the row only once both are present, so they can
 * arrive in either order and the row is rebuilt whenever either changes. The row holds tabs for
 * overall, gender, category and custom rankings, each only where the summary has that entry,
 * separated by divider lines and ended by an arrow icon. Each tab shows a label, the rank in the
 * registration's style color and an "of total" line. The click handler set in init passes the same
 * two stored values to the ranking fragment.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.livetracking.liveranking.LiveRankingFragment
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankSummary
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsSummary

import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.R
import nl.sybelix.common.StringFormatter
import nl.sybelix.common.converters.DpConverter

import timber.log.Timber

class LiveRankingCard : FrameLayout {
    /**
     * Null until setRegistration is called; trySetupView, setTabText and the click handler all
     * read it.
     */
    private var mRegistration: Registration? = null
    /**
     * Null until setLiverankingSummary is called; decides which ranking tabs are built.
     */
    private var mLiveRankingSummary: LiveRankingsSummary? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        // Both shorter constructors chain into this one, so the layout is inflated and the click
        // listener set exactly once per instance.
        init()
    }

    @TargetApi(21)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attributeSet, defStyleAttr, defStyleRes) {
        init()
    }

    fun setLiverankingSummary(summary: LiveRankingsSummary) {
        mLiveRankingSummary = summary
        trySetupView()
    }

    fun setRegistration(registration: Registration?) {
        mRegistration = registration
        trySetupView()
    }

    private fun addDividerLine() {
        val view = View(context)
        view.setBackgroundColor(resources.getColor(R.color.sportHiveGreyLight))
        val params = LinearLayout.LayoutParams(DpConverter.dpToPx(1f), ViewGroup.LayoutParams.MATCH_PARENT)
        params.topMargin = DpConverter.dpToPx(12f)
        params.bottomMargin = DpConverter.dpToPx(12f)
        findViewById<LinearLayout>(nl.jalnedex.projectx.events.R.id.liveRankingCardContainer).addView(view, params)
    }

    /**
     * A null summary logs an error and adds nothing, so that ranking is left out of the row.
     */
    private fun addTab(name: String?, summary: LiveRankSummary?) {
        if (summary == null) {
            Timber.e("We got wrong data from server!")
            return
        }

        // Zero width with weight 1 makes every tab take an equal share of the width left after
        // dividers and the icon.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        val tab = LayoutInflater.from(context).inflate(com.dornevik.eventapp.scorerun.R.layout.live_ranking_tab_layout, null) as LinearLayout

        setTabText(tab, name, summary.Rank, summary.Total)

        findViewById<LinearLayout>(nl.jalnedex.projectx.events.R.id.liveRankingCardContainer).addView(tab, params)
    }

    private fun init() {
        View.inflate(context, com.dornevik.eventapp.scorerun.R.layout.timing_card_provisional_position, this)
        // The listener covers the whole card; a tap needs the context to be a BaseActivity and
        // setRegistration to have supplied a non-null registration, because both are forced here.
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AnalyticsWrapper.sendButtonPressEvent(context, context.getString(R.string.live_ranking_card_click))
                (context as BaseActivity).replaceFragment(com.dornevik.eventapp.scorerun.R.id.main_activity_container,
                        LiveRankingFragment.getInstance(mRegistration!!, mLiveRankingSummary))
            }
        })
    }

    /**
     * The rank is colored with the registration's styleColor, so mRegistration must be set;
     * trySetupView, the only caller chain, checks this first.
     */
    private fun setTabText(tab: LinearLayout, category: String?, rank: Long, total: Long) {
        val textPositionCategory = tab.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText1)
        textPositionCategory.text = category

        val textPosition = tab.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText2)
        textPosition.text = rank.toString()
        val textPositionStyleColor = tab.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText2)
        textPositionStyleColor.setTextColor(mRegistration!!.styleColor)

        val textPositionTotal = tab.findViewById<TextView>(com.dornevik.eventapp.scorerun.R.id.liveRankingTabText3)
        // Example: a total of 1200 fills the template's "total" placeholder, giving the line under
        // the rank.
        textPositionTotal.text = StringFormatter.fromResource(context, com.dornevik.eventapp.scorerun.R.string.live_ranking_of_total_template)
                .with("total", total)
                .format()
    }

    private fun trySetupView() {
        // Until both values are known the row is left as inflated, untouched.
        if (mRegistration == null || mLiveRankingSummary == null) return
        // Clearing first keeps repeated setter calls from stacking duplicate tabs.
        findViewById<LinearLayout>(nl.jalnedex.projectx.events.R.id.liveRankingCardContainer).removeAllViews()

        if (mLiveRankingSummary!!.Overall != null) {
            val textCategory = resources.getString(com.dornevik.eventapp.scorerun.R.string.event_timing_results_overall)
            addTab(textCategory, mLiveRankingSummary!!.Overall)
        }

        if (mLiveRankingSummary!!.Gender != null) {
            // A divider is added before every section except Overall, separating it from whatever
            // was added before.
            addDividerLine()
            // IsMale true gives the male label, false the female label, and null a generic gender
            // label.
            val textGender = if (mRegistration!!.IsMale != null) {
                if (mRegistration!!.IsMale)
                    resources.getString(R.string.male)
                else
                    resources.getString(R.string.female)
            } else
                resources.getString(R.string.gender)
            addTab(textGender, mLiveRankingSummary!!.Gender)
        }

        if (mLiveRankingSummary!!.Category != null) {
            addDividerLine()
            // The category label comes from the registration's CategoryInRace, while the rank and
            // total come from the summary.
            addTab(mRegistration!!.CategoryInRace, mLiveRankingSummary!!.Category)
        }

        if (mLiveRankingSummary?.Custom != null) {
            addDividerLine()
            addTab(mRegistration!!.CustomRanking, mLiveRankingSummary!!.Custom)
        }

        // Arrow indicating that the user can click here
        val icon = ImageView(context)
        // Added after all tabs, so the arrow is always the last child of the row.
        val iconParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        iconParams.gravity = Gravity.CENTER
        iconParams.rightMargin = resources.getDimension(R.dimen.margin_small).toInt()
        icon.setImageResource(R.drawable.arrow_right)
        // maxHeight caps the arrow's height at the small icon size.
        icon.maxHeight = resources.getDimension(com.sybelix.trainingplans.R.dimen.icon_size_small).toInt()
        findViewById<LinearLayout>(nl.jalnedex.projectx.events.R.id.liveRankingCardContainer).addView(icon, iconParams)

    }
}

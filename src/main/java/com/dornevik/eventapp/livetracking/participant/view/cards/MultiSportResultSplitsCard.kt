/*
 * Builds a vertical list of rows from a finished participant result, with one text row for each
 * transition leg and one block for each other leg. A leg's block holds its sport icon and one row
 * for each of its splits. `setParticipantResult` walks `Legs` in order and clears any rows from an
 * earlier call. It then hands each leg to `addTransitionRow` or `addLegRow`, and `addLegRow` scans
 * the flat `Splits` list for that leg's splits. `eventRaceSummary` must be assigned before the
 * result, because only it can tell whether a split belongs to a transition leg.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.text.SpannableString
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dornevik.eventapp.api.models.results.ParticipantResult
import com.dornevik.eventapp.api.models.results.ResultLeg
import com.dornevik.eventapp.api.models.results.SplitResult
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.models.SportType
import com.dornevik.eventapp.scorerun.R

import nl.jalnedex.core.activity.RunDataFormatter
import nl.sybelix.common.StringFormatter

class MultiSportResultSplitsCard : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initialize()
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        initialize()
    }

    private fun initialize() {
        // Vertical orientation stacks the transition rows and leg blocks in the order of the
        // result's legs.
        this.orientation = VERTICAL
    }

    /**
     * Read only inside `setParticipantResult`, so assigning it later does not redraw. While it is
     * null, every non-transition leg is skipped and only transition rows appear.
     */
    var eventRaceSummary: EventRacesModel.EventRaceSummary? = null

    fun setParticipantResult(participantResult: ParticipantResult?) {
        // A null result, null splits or null legs return before `removeAllViews`, so rows from an
        // earlier call stay on screen.
        if(participantResult?.Splits == null) return
        if(participantResult.Legs == null) return

        val inflater = LayoutInflater.from(context)

        removeAllViews()
        // Counts only transition legs, starting at 1. With legs swim, T, bike, T, run, the two
        // transition rows are numbered 1 and 2.
        var transitionCount = 1
        for(leg in participantResult.Legs) {
            if(leg == null) continue
            if(leg.SportType == SportType.TRANSITION) {
                addTransitionRow(leg, transitionCount, inflater)
                transitionCount++
                continue
            }
            else {
                val raceSummary = eventRaceSummary
                if (raceSummary != null) {
                    addLegRow(leg, raceSummary, participantResult.Splits, inflater)
                }
            }
        }
    }

    private fun addTransitionRow(transitionLeg: ResultLeg, number: Int, inflater: LayoutInflater) {
        val layout = inflater.inflate(R.layout.timing_card_multi_sport_splits_transition_row, this, false)
        // A duration of zero is shown as the "no time" text, which fills in only the number. Any
        // other duration is formatted and added as the time.
        val text: CharSequence = if (transitionLeg.DurationInS == 0)
            StringFormatter.fromResource(context, R.string.event_timing_card_multisport_splits_transition_no_time)
                    .with("number", number)
                    .format()
        else
            StringFormatter.fromResource(context, R.string.event_timing_card_multisport_splits_transition_with_time)
                    .with("number", number)
                    .with("time", RunDataFormatter.secondesToDisplay(transitionLeg.DurationInS.toLong(), false))
                    .format()
        (layout.findViewById(R.id.text_view) as TextView).text = text
        // The same zero test picks the secondary colour, so a transition without a time looks
        // dimmer than a timed one.
        val textColor = if(transitionLeg.DurationInS == 0)
            resources.getColor(nl.sybelix.common.R.color.text_secondary_dark)
        else
            resources.getColor(nl.sybelix.common.R.color.text_primary_dark)
        (layout.findViewById(R.id.text_view) as TextView).setTextColor(textColor)
        addView(layout)
    }

    private fun addLegRow(leg: ResultLeg, raceSummary: EventRacesModel.EventRaceSummary, splits: List<SplitResult>?, inflater: LayoutInflater) {
        // Returns before anything is inflated, so a leg with no splits gets no block or icon at
        // all.
        if(splits == null || splits.isEmpty()) return
        // boilerplate
        val layout = inflater.inflate(R.layout.event_timing_card_multisport_splits_leg_container, this, false) as ViewGroup
        // In 12-hour mode the icon gets the same wider dimension that `makeLegSplitRow` gives the
        // passing-time text, so the block header and its rows widen together.
        if(!DateFormat.is24HourFormat(context)) {
            val imageView = layout.findViewById<View>(R.id.sport_image_view)
            val layoutParams = imageView.layoutParams
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.multisport_splits_card_passing_time_text_view_width_big)
            imageView.layoutParams = layoutParams
        }
        addView(layout)
        val container = layout.findViewById(nl.sybelix.common.R.id.container) as ViewGroup
        val imageView = layout.findViewById(R.id.sport_image_view) as ImageView

        val sportType = leg.SportType
        imageView.setImageResource(sportType.iconResId)
        // Start adding splits once we hit a split that belongs to our leg
        var legFound = false
        // Splits are scanned in list order. Take splits [S1(swim), S2(swim), T1(transition),
        // B1(bike)] with the swim leg: rows S1 and S2 are added, then T1 is added and the loop
        // ends.
        for(i in splits.indices) {
            val currentSplit = splits[i]
            if(currentSplit.LegId == leg.Id) {
                // We're on our leg, add it to the layout
                val createdRow = makeLegSplitRow(inflater, currentSplit, leg.SportType)
                container.addView(createdRow)
                legFound = true
                continue
            }
            else if(legFound) {
                // Add the split if it is a transition; either way we're done
                val currentLeg = raceSummary.getLegById(currentSplit.LegId)
                // Only the first split after this leg's run of splits is examined, and both
                // branches break. Any later split of this leg that comes after a gap is never
                // shown.
                if(currentLeg != null && currentLeg.sportType == SportType.TRANSITION) {
                    // The transition leg's sport type is passed on, so this row's speed uses the
                    // transition formatting.
                    val createdRow = makeLegSplitRow(inflater, currentSplit, currentLeg.sportType)
                    container.addView(createdRow)
                    break
                }
                else {
                    break
                }
            }
        }


    }

    /**
     * Inflates a row without a parent, and the caller adds it to the leg container. A nonzero
     * `TimeInS` is formatted. A zero time with zero distance shows "00:00:00", as for a start
     * split. A zero time at a nonzero distance shows blank.
     */
    private fun makeLegSplitRow(inflater: LayoutInflater, split: SplitResult, sportType: SportType) : ViewGroup {
        val row = inflater.inflate(R.layout.event_timing_card_multisport_splits_leg_row, null, false) as ViewGroup
        // boilerplate (again)
        val displayTime = when {
            (split.TimeInS != 0) -> RunDataFormatter.secondesToDisplay(split.TimeInS.toLong(), true)
            (split.DistanceInM == 0) -> "00:00:00"
            else -> ""
        }
        // A speed of exactly 0.0 is treated as missing and shown as empty text, not as a formatted
        // zero.
        val displaySpeed = when {
            (split.SpeedInKmH != 0.0) -> sportType.formatSpeed(split.SpeedInKmH)
            else -> SpannableString("")
        }

        val legTimeText = row.findViewById(R.id.leg_time_text_view) as TextView
        val passingTimeText = row.findViewById(R.id.passing_time_text_view) as TextView
        val speedText = row.findViewById(R.id.speed_text_view) as TextView
        val statusText = row.findViewById(R.id.status_text_view) as TextView
        val nameText = row.findViewById(R.id.name_text_view) as TextView
        if(!DateFormat.is24HourFormat(context)) {
            val layoutParams = passingTimeText.layoutParams
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.multisport_splits_card_passing_time_text_view_width_big)
            passingTimeText.layoutParams = layoutParams
        }
        // The result data carries no status text, so the status view is always hidden here.
        statusText.visibility = View.GONE
        // INVISIBLE keeps the passing-time view's layout space, widened above in 12-hour mode,
        // while it shows nothing.
        passingTimeText.visibility = View.INVISIBLE
        legTimeText.text = displayTime
        speedText.text = displaySpeed
        nameText.text = split.Name
        return row
    }
}

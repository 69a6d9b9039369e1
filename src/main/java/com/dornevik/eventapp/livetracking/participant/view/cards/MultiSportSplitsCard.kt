/*
 * Builds a live multisport splits card from two inputs: the race's planned legs and a
 * participant's live position with its splits. Assigning either property triggers `tryLoadView`,
 * which rebuilds everything once both are present. The rebuild walks the race summary's legs in
 * order. Transition legs become one numbered text row, using the live leg's duration. Other legs
 * become a block with a sport icon, filled by `addLegRow` from the live splits list. Each split
 * row shows a leg time, a passing clock time, speed or a status text, and is dimmed until the
 * split is passed.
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

import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.models.LegSummary
import com.dornevik.eventapp.livetracking.models.LiveLegSummary
import com.dornevik.eventapp.livetracking.models.LiveRacePosition
import com.dornevik.eventapp.livetracking.models.SplitSummary
import com.dornevik.eventapp.livetracking.models.SportType
import com.dornevik.eventapp.livetracking.util.MultiSportUtil
import com.dornevik.eventapp.scorerun.R

import nl.jalnedex.core.activity.RunDataFormatter
import nl.sybelix.common.StringFormatter
import nl.sybelix.common.util.DateUtil
import nl.sybelix.common.util.StringUtil

class MultiSportSplitsCard : LinearLayout {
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
        this.orientation = VERTICAL
    }

    /**
     * Each setter calls `tryLoadView`, so the two properties can be assigned in either order. The
     * card builds when the second one arrives and rebuilds fully on every later assignment.
     */
    var raceSummary: EventRacesModel.EventRaceSummary? = null
        set(value) {
            field = value
            tryLoadView()
        }

    var liveRacePosition: LiveRacePosition? = null
        set(value) {
            field = value
            tryLoadView()
        }

    /**
     * Does nothing, and keeps any existing rows, until there is a race summary and a live position
     * whose `position` is non-null.
     */
    fun tryLoadView() {
        val raceSummary = raceSummary
        if (raceSummary != null && liveRacePosition?.position != null) {
            val inflater = LayoutInflater.from(context)

            removeAllViews()
            var transitionCount = 1
            // Layout follows the race summary's leg order. Live data is matched to each leg by its
            // Id.
            for (leg in raceSummary.legs) {
                if (leg == null)
                    continue

                // The result is null when the live position has no entry for this leg, and
                // `addTransitionRow` then shows the "no time" text.
                val liveLegSummary = MultiSportUtil.getLegById(liveRacePosition!!.legs, leg.Id)
                if (leg.sportType == SportType.TRANSITION) {
                    addTransitionRow(liveLegSummary, transitionCount, inflater)
                    transitionCount++
                    continue
                }
                // The `!!` relies on the null check at the top of `tryLoadView`, which reads the
                // same property.
                addLegRow(leg, raceSummary, liveRacePosition!!, inflater)
            }
        }
    }

    private fun addTransitionRow(transitionLeg: LiveLegSummary?, number: Int, inflater: LayoutInflater) {
        val layout = inflater.inflate(R.layout.timing_card_multi_sport_splits_transition_row, this, false)
        // A missing live leg and a zero duration both give the "no time" text and the secondary
        // colour below.
        val text: CharSequence = if (transitionLeg == null || transitionLeg.durationInS == 0)
            StringFormatter.fromResource(context, R.string.event_timing_card_multisport_splits_transition_no_time)
                    .with("number", number)
                    .format()
        else
            StringFormatter.fromResource(context, R.string.event_timing_card_multisport_splits_transition_with_time)
                    .with("number", number)
                    .with("time", RunDataFormatter.secondesToDisplay(transitionLeg.durationInS.toLong(), false))
                    .format()
        (layout.findViewById(R.id.text_view) as TextView).text = text
        val textColor = if(transitionLeg == null || transitionLeg.durationInS == 0)
            resources.getColor(nl.sybelix.common.R.color.text_secondary_dark)
        else
            resources.getColor(nl.sybelix.common.R.color.text_primary_dark)
        (layout.findViewById(R.id.text_view) as TextView).setTextColor(textColor)
        addView(layout)
    }

    private fun addLegRow(leg: LegSummary, raceSummary: EventRacesModel.EventRaceSummary, liveRacePosition: LiveRacePosition, inflater: LayoutInflater) {
        // boilerplate
        if (!liveRacePosition.hasSplits()) {
            return
        }
        val layout = inflater.inflate(R.layout.event_timing_card_multisport_splits_leg_container, this, false) as ViewGroup
        if(!DateFormat.is24HourFormat(context)) {
            val imageView = layout.findViewById<View>(R.id.sport_image_view)
            val layoutParams = imageView.layoutParams
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.multisport_splits_card_passing_time_text_view_width_big)
            imageView.layoutParams = layoutParams
        }
        addView(layout)
        val container = layout.findViewById(nl.sybelix.common.R.id.container) as ViewGroup

        val sportType = leg.sportType
        val sportTypeIcon = sportType.iconResId
        val imageView = layout.findViewById(R.id.sport_image_view) as ImageView
        // -1 means the sport has no icon. INVISIBLE rather than GONE keeps the icon's width, so
        // the rows stay aligned with blocks that do have an icon.
        if (sportTypeIcon != -1) {
            imageView.setImageResource(sportTypeIcon)
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.INVISIBLE
        }
        // Start adding splits once we hit a split that belongs to our leg
        var legFound = false
        // Holds the split just before the current one in list order. It supplies the sport type
        // used to format the current split's speed.
        var previousSplit: SplitSummary? = null
        for (split in liveRacePosition.splits) {
            // With splits [S1(swim), T1(transition), B1(bike), B2(bike), T2(transition)] and the
            // bike leg: B1 is formatted as TRANSITION, B2 as bike, and T2 is added as bike before
            // the loop ends. An unknown leg or no previous split both fall back to TRANSITION.
            val previousSportType = if (previousSplit != null) {
                raceSummary.getLegById(previousSplit.LegId)?.sportType ?: SportType.TRANSITION
            } else {
                SportType.TRANSITION
            }

            // A split with a null `LegId` never matches any leg.
            if (split.LegId?.equals(leg.Id) == true) {
                // We're on our leg
                val createdRow = makeLegSplitRow(inflater, split, previousSportType)
                container.addView(createdRow)
                legFound = true
                previousSplit = split
                continue
            }
            else if(legFound) {
                // Add the split if it is a transition; either way we're done
                val currentLeg = raceSummary.getLegById(split.LegId)
                if(currentLeg != null && currentLeg.sportType == SportType.TRANSITION) {
                    val createdRow = makeLegSplitRow(inflater, split, previousSportType)
                    container.addView(createdRow)
                    break
                }
                else {
                    break
                }
            }

            // Also updated for splits before this leg, so the leg's first split is formatted with
            // the sport of the split that comes before it.
            previousSplit = split
        }
    }

    /**
     * The leg time uses the first nonzero value among the leg time, the time from start and the
     * estimated time. If all three are zero, a zero distance gives "00:00:00" and anything else
     * gives blank.
     */
    private fun makeLegSplitRow(inflater: LayoutInflater, split: SplitSummary, sportType: SportType) : ViewGroup {
        val row = inflater.inflate(R.layout.event_timing_card_multisport_splits_leg_row, null, false) as ViewGroup
        // boilerplate (again)
        val displayTime = when {
            (split.legTimeFromStartInS != 0) -> RunDataFormatter.secondesToDisplay(split.legTimeFromStartInS.toLong(), true)
            (split.TimeFromStartInS != 0) -> RunDataFormatter.secondesToDisplay(split.TimeFromStartInS.toLong(), true)
            (split.EstimatedTimeInS != 0) -> RunDataFormatter.secondesToDisplay(split.EstimatedTimeInS.toLong(), true)
            (split.DistanceFromStartInM == 0) -> "00:00:00"
            else -> ""
        }
        // An actual passing time wins over an estimated one. Both are formatted with the device's
        // hour-minute format.
        val displayPassingTime = when {
            (split.TimeOfPassingInUtc != null) -> DateUtil.getDeviceTimeFormatHoursMinutes(context).format(split.TimeOfPassingInUtc)
            (split.EstimatedTimeOfPassingUtc != null) -> DateUtil.getDeviceTimeFormatHoursMinutes(context).format(split.EstimatedTimeOfPassingUtc)
            else -> ""
        }
        // A speed of exactly 0.0 is shown as empty text. Any other value is formatted with the
        // previous split's sport type, not with this leg's sport.
        val displaySpeed = when {
            (split.Speed != 0.0) -> sportType.formatSpeed(split.Speed)
            else -> SpannableString("")
        }

        val legTimeText = row.findViewById(R.id.leg_time_text_view) as TextView
        val passingTimeText = row.findViewById(R.id.passing_time_text_view) as TextView
        val speedText = row.findViewById(R.id.speed_text_view) as TextView
        val statusText = row.findViewById(R.id.status_text_view) as TextView
        val nameText = row.findViewById(R.id.name_text_view) as TextView

        // In 12-hour mode the passing-time column is widened, matching the icon width set in
        // `addLegRow`.
        if(!DateFormat.is24HourFormat(context)) {
            val layoutParams = passingTimeText.layoutParams
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.multisport_splits_card_passing_time_text_view_width_big)
            passingTimeText.layoutParams = layoutParams
        }

        // The status replaces the time and speed only when neither real time is set. An estimated
        // time alone does not stop the status from showing.
        if(StringUtil.isNotNullOrEmpty(split.Status) && split.legTimeFromStartInS == 0 && split.TimeFromStartInS == 0) {
            legTimeText.visibility = View.GONE
            speedText.visibility = View.GONE
            statusText.visibility = View.VISIBLE
            statusText.text = split.Status
        } else {
            statusText.visibility = View.GONE
            legTimeText.text = displayTime
            passingTimeText.text = displayPassingTime
            speedText.text = displaySpeed
        }

        // Splits not yet passed show time, speed and passing time at half opacity. The name and
        // the status keep full opacity.
        val fade = if(split.Passed) 1f else 0.5f
        legTimeText.alpha = fade
        speedText.alpha = fade
        passingTimeText.alpha = fade

        // Assigned again whatever the branch above, so rows that show a status still show the
        // passing time.
        passingTimeText.text = displayPassingTime

        nameText.text = split.Name
        return row
    }
}

/*
 * Shows a multi-sport participant's status: a header with state and race name, the elapsed time,
 * an optional expected-finish line, a leg-divided progress bar and a per-leg list. setRaceSummary
 * only stores the summary. It is read later, so it must be set before live positions or results
 * arrive if the name and legs are to appear. Live positions redraw the card until
 * setParticipantResult is called. After that the stored result makes the card ignore further live
 * positions.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.dornevik.eventapp.api.models.results.ParticipantResult
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.models.LiveRacePosition
import com.dornevik.eventapp.livetracking.models.ParticipantSummary
import com.dornevik.eventapp.livetracking.util.MultiSportUtil
import com.dornevik.eventapp.scorerun.R
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.timing_card_stats_multi_sport.view.*
import nl.jalnedex.core.activity.RunDataFormatter
import nl.sybelix.common.StringFormatter
import nl.sybelix.common.util.DateUtil

class MultiSportStatsCard : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.timing_card_stats_multi_sport, this)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.timing_card_stats_multi_sport, this)
    }

    /**
     * Formats the estimated finish as hours and minutes in the device's default time zone.
     */
    val sdfTime = SimpleDateFormat("HH:mm")

    private var raceSummary: EventRacesModel.EventRaceSummary? = null
    /**
     * Once non-null, this marks the card as showing a final result, and setLiveRacePosition then
     * returns at once.
     */
    private var result: ParticipantResult? = null

    fun setColor(color: Int) {
        multiSportStatsCardProgress.setColor(color)
        multiSportStatsCardTimeText.setTextColor(color)
    }

    /**
     * A started participant shows the interpolated time since start and, if an estimate exists,
     * the expected finish. Any other state shows the recorded time since start and hides the
     * finish line.
     */
    fun setLiveRacePosition(position: LiveRacePosition?) {
        if (result != null) return
        if (position == null) return
        if (position.position == null) return

        val summary = position.position!!

        val state = summary.state

        val raceSummary = this.raceSummary

        multiSportStatsCardHeaderText.text = "${context.getString(if (state == ParticipantSummary.State.STARTED) nl.sybelix.common.R.string.attending else R.string.event_timing_finished)} ${raceSummary?.Name}"

        val timeText = RunDataFormatter.secondesToDisplay((if (state == ParticipantSummary.State.STARTED) summary.interpolatedTimeFromStartInS else summary.timeFromStartInS).toLong(), false)
        multiSportStatsCardTimeText.text = timeText

        if (summary.estimatedFinishTimeUtc != null && state == ParticipantSummary.State.STARTED) {
            val timeText = sdfTime.format(summary.estimatedFinishTimeUtc)
            var finishText = StringFormatter.fromResource(context, R.string.event_timing_live_tracking_expected_finish_at).with("time", timeText).format()

            // A zero accuracy omits the margin. Otherwise a time such as 14:30 gets a plus-minus
            // sign and the remaining-time text for the accuracy seconds appended.
            if (summary.accuracyInS != 0) {
                finishText += " \u00b1 ${DateUtil.remainingTimeString(context, summary.accuracyInS.toLong())}"
            }
            multiSportStatsCardFinishText.text = finishText

            multiSportStatsCardFinishText.visibility = View.VISIBLE
        } else {
            multiSportStatsCardFinishText.visibility = View.GONE
        }

        // Legs are drawn only when both the position and the stored race summary carry legs. The
        // header, time and finish text above are already set either way.
        if (position.legs == null) return
        if (raceSummary?.legs == null) return


        multiSportStatsCardProgress.setDivision(raceSummary, position.legs!!)

        raceSummary?.let { multiSportStatsCardLegs.setLegs(it, position.legs!!) }
    }

    /**
     * A null result leaves both the card and the stored result unchanged. Validity Ok shows the
     * finished header; anything else shows the attending one.
     */
    fun setParticipantResult(result: ParticipantResult?) {
        if (result == null) return
        this.result = result

        val status = result.Validity

        multiSportStatsCardHeaderText.text = "${context.getString(if (status == ParticipantResult.ValidityStatus.Ok) R.string.event_timing_finished else nl.sybelix.common.R.string.attending)} ${raceSummary?.Name}"
        multiSportStatsCardTimeText.text = result.DisplayTime
        multiSportStatsCardFinishText.visibility = View.GONE

        // The progress bar is hidden here, and no method in this class makes it visible again.
        multiSportStatsCardProgress.visibility = View.GONE

        // Result legs are converted to the live-leg shape so the same legs view renders both
        // sources.
        if (raceSummary != null) multiSportStatsCardLegs.setLegs(raceSummary!!, MultiSportUtil.resultToLiveLegs(result.Legs))
    }

    fun setRaceSummary(raceSummary: EventRacesModel.EventRaceSummary?) {
        this.raceSummary = raceSummary
    }

}

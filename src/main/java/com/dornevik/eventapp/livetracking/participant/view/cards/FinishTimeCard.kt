/*
 * Shows a participant's finish card: a headline time or status, a header that names the race, and
 * a line with the average pace or speed. Two sources feed it: a ParticipantResult through
 * setParticipantResult, and a live ParticipantSummary through setParticipantSummary. Once a result
 * is stored it takes priority, so later summaries no longer change the views. setCurrentRace
 * should run first, because it sets the pace-or-speed choice and the race name that both data
 * paths read. Formatting the speed line briefly replaces a global app setting and then puts the
 * old value back.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.models.results.ParticipantResult
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.models.ParticipantSummary
import com.dornevik.eventapp.livetracking.models.SportType
import com.dornevik.eventapp.scorerun.R
import nl.jalnedex.core.activity.RunDataFormatter

class FinishTimeCard : FrameLayout {

    /**
     * Once this is non-null, setParticipantSummary stores its argument but returns before touching
     * the views.
     */
    private var participantResult: ParticipantResult? = null

    private var participantSummary: ParticipantSummary? = null

    /**
     * Read by loadDNFView to add the race name to the header.
     */
    private var raceSummary: EventRacesModel.EventRaceSummary? = null

    /**
     * Set by setCurrentRace; until then the card shows pace.
     */
    private var showSpeedInPace = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.timing_card_finish, this)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        View.inflate(context, R.layout.timing_card_finish, this)
    }

    /**
     * Runs after setFinishTime. For a did-not-start, disqualified, did-not-finish or
     * might-not-finish result, it overwrites the time with a status string and hides the
     * description. A null or other Validity keeps the time, sets the header and shows the
     * description.
     */
    private fun loadDNFView(result: ParticipantResult) {
        if (result.Validity != null && result.Validity == ParticipantResult.ValidityStatus.DidNotStart) {
            val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
            timeView?.setText(R.string.event_timing_live_tracking_participant_state_did_not_start)
            findViewById<View>(nl.jalnedex.projectx.events.R.id.participantFinishDescriptionText)?.visibility = View.INVISIBLE
        } else if (result.Validity != null && result.Validity == ParticipantResult.ValidityStatus.Disqualified) {
            val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
            timeView?.setText(R.string.event_timing_live_tracking_participant_state_disqualified)
            findViewById<View>(nl.jalnedex.projectx.events.R.id.participantFinishDescriptionText)?.visibility = View.INVISIBLE
        } else if (result.Validity != null && result.Validity == ParticipantResult.ValidityStatus.DidNotFinish) {
            val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
            timeView?.setText(R.string.event_timing_live_tracking_participant_state_did_not_finish)
            findViewById<View>(nl.jalnedex.projectx.events.R.id.participantFinishDescriptionText)?.visibility = View.INVISIBLE
        } else if (result.Validity != null && result.Validity == ParticipantResult.ValidityStatus.MightNotFinish) {
            val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
            timeView?.setText(R.string.event_timing_live_tracking_participant_state_might_not_finish)
            findViewById<View>(nl.jalnedex.projectx.events.R.id.participantFinishDescriptionText)?.visibility = View.INVISIBLE
        } else {
            val headerView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishHeaderText)
            headerView?.text = if (raceSummary == null) resources.getString(R.string.event_timing_finished) else String.format("%s %s", resources.getString(R.string.event_timing_finished), raceSummary?.Name)
            findViewById<View>(nl.jalnedex.projectx.events.R.id.participantFinishDescriptionText)?.visibility = View.VISIBLE
        }
    }

    /**
     * The time view is required here; the !! throws if the inflated layout has no such view.
     */
    private fun setFinishTime(finishTime: String?, speedInKmH: Double) {
        val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
        timeView!!.text = finishTime

        // The user's own setting is saved so it can be restored after formatting.
        val showSnelheidInPace = EventApp.getApp().settings.showSnelheidInPace()

        // Temporarily apply this card's pace/speed choice so the formatter uses it
        EventApp.getApp().settings.snelheidInPace(showSpeedInPace)

        val descriptionView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishDescriptionText)
        if (descriptionView != null) {
            // The label comes from the same flag that was just applied globally, so the label and
            // the formatted value describe the same unit.
            descriptionView!!.text = (if (showSpeedInPace) context.getString(nl.sybelix.common.R.string.averagepace) else context.getString(nl.sybelix.common.R.string.averagespeed)) + " " + RunDataFormatter.getFormattedSpeed(speedInKmH, true, false)
        }

        // Restores the user's setting, so this card's cycling override does not leak into the rest
        // of the app.
        EventApp.getApp().settings.snelheidInPace(showSnelheidInPace)
    }

    /**
     * Only the headline time takes the color.
     */
    fun setColor(color: Int) {
        val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
        if(timeView != null)
            timeView.setTextColor(color)
    }

    fun setCurrentRace(raceSummary: EventRacesModel.EventRaceSummary?) {
        val headerText = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishHeaderText)
        if (headerText != null) {
            // A null race or a race with a blank name gives just the finished string; otherwise
            // the race name is appended.
            headerText.text = if (raceSummary?.Name.isNullOrEmpty()) resources.getString(R.string.event_timing_finished) else String.format("%s %s", resources.getString(R.string.event_timing_finished), raceSummary?.Name)
        }

        // Cycling always shows speed; other sports, or no race at all, follow the user setting.
        // For example, a cycling race with pace turned on gives false, so the card shows average
        // speed.
        showSpeedInPace = if (raceSummary == null)
            EventApp.getApp().settings.showSnelheidInPace()
        else
            raceSummary.sportType != SportType.CYCLING && EventApp.getApp().settings.showSnelheidInPace()

        this.raceSummary = raceSummary
    }

    /**
     * A null argument is ignored and leaves any earlier result and its views in place.
     */
    fun setParticipantResult(participantResult: ParticipantResult?) {
        if (participantResult != null) {
            this.participantResult = participantResult

            // The time and speed are written first so that loadDNFView can then replace the time
            // with a status when the result is not valid.
            setFinishTime(participantResult!!.DisplayTime, participantResult!!.SpeedInKmH.toDouble())

            loadDNFView(participantResult)
        }
    }

    fun setParticipantSummary(participantSummary: ParticipantSummary?) {
        this.participantSummary = participantSummary

        // If we have a participant result we are showing data based on that.
        if (participantResult != null)
            return

        // With no summary or no state there is nothing to show, so the views keep their current
        // content.
        if (this.participantSummary?.state == null)
            return

        when (this.participantSummary!!.state) {
            ParticipantSummary.State.FINISHED -> {
                // A finished summary must carry timeFromStartInS, because the !! throws when it is
                // null.
                val finishTime = RunDataFormatter.secondesToDisplay(this.participantSummary?.timeFromStartInS?.toLong()!!, true)
                setFinishTime(finishTime, this.participantSummary!!.speedInKmH)
            }
            ParticipantSummary.State.DID_NOT_FINISH -> {
                // The status branches replace only the time text and leave the description's
                // visibility unchanged.
                val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
                if (timeView != null) {
                    timeView.text = context.getString(R.string.event_timing_live_tracking_participant_state_did_not_finish)
                }
            }
            ParticipantSummary.State.MIGHT_NOT_FINISH -> {
                val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
                if (timeView != null) {
                    timeView.text = context.getString(R.string.event_timing_live_tracking_participant_state_might_not_finish)
                }
            }
            ParticipantSummary.State.DID_NOT_START -> {
                val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
                if (timeView != null) {
                    timeView.text = context.getString(R.string.event_timing_live_tracking_participant_state_did_not_start)
                }
            }
            ParticipantSummary.State.DISQUALIFIED -> {
                val timeView = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.participantFinishTimeText)
                if (timeView != null) {
                    timeView.text = context.getString(R.string.event_timing_live_tracking_participant_state_disqualified)
                }
            }
            else -> {}
        }
    }

}

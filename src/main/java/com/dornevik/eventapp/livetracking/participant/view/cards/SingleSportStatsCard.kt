/*
 * A card view for one participant in a single race. It shows a progress bar of distance covered
 * against the race distance, the elapsed time, the average pace or speed, the distance with its
 * accuracy, and an optional expected finish time. The two setters store the participant and race
 * summaries and then call tryLoadView, which does nothing until both have been set. setRaceSummary
 * also sets the header and the bar's maximum, and setColor tints the time, distance and finish
 * texts and the bar.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.models.ParticipantSummary
import com.dornevik.eventapp.livetracking.models.SportType
import com.dornevik.eventapp.scorerun.R

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

import nl.jalnedex.core.activity.RunDataFormatter
import nl.jalnedex.projectx.events.R as EventsR
import nl.sybelix.common.R as CommonR
import nl.sybelix.common.StringFormatter
import nl.sybelix.common.ui.animations.ProgressBarAnimation
import nl.sybelix.common.util.DateUtil

class SingleSportStatsCard : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout is inflated into this view itself, so every findViewById below looks up a child
     * of this card; the shorter constructors chain here so each path inflates exactly once.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.timing_card_stats_single_sport, this)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        View.inflate(context, R.layout.timing_card_stats_single_sport, this)
    }

    /**
     * Formats with at most one decimal place and no trailing zero, e.g. 12.34 gives "12.3" and 5.0
     * gives "5", using the default locale's separators.
     */
    private val mDecimalFormat = DecimalFormat("#.#", DecimalFormatSymbols())

    private var participantSummary: ParticipantSummary? = null

    private var raceSummary: EventRacesModel.EventRaceSummary? = null

    /**
     * A null summary is stored as given, and tryLoadView then returns early, leaving whatever was
     * shown before.
     */
    fun setParticipantSummary(participantSummary: ParticipantSummary?) {
        this.participantSummary = participantSummary
        tryLoadView()
    }

    fun setRaceSummary(raceSummary: EventRacesModel.EventRaceSummary?) {
        // Unlike the participant setter, a null race summary is ignored and the previous one is
        // kept.
        if (raceSummary == null) {
            return
        }
        this.raceSummary = raceSummary
        val header = findViewById(EventsR.id.singleSportCardHeader) as TextView?
        if (header != null) {
            header.text = String.format("%s %s", context.getString(CommonR.string.attending), raceSummary.Name)
        }

        val progressBar = findViewById(EventsR.id.singleSportCardProgress) as ProgressBar
        // The maximum is the race distance in metres, matching the participant distance in metres
        // used as progress; a null DistanceInM throws here.
        progressBar.max = raceSummary.DistanceInM!!

        tryLoadView()
    }

    fun setColor(color: Int) {
        val time = findViewById(EventsR.id.singleSportCardTime) as TextView?
        time?.setTextColor(color)

        val distance = findViewById(EventsR.id.singleSportCardDistance) as TextView?
        distance?.setTextColor(color)

        val expectedFinish = findViewById(EventsR.id.singleSportCardExpectedFinish) as TextView?
        expectedFinish?.setTextColor(color)

        val progressBar = findViewById(EventsR.id.singleSportCardProgress) as ProgressBar
        // MULTIPLY blends the colour with the drawable's own colours, so the bar keeps its light
        // and dark parts but takes on the tint.
        progressBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    fun tryLoadView() {
        // Local copies let the null checks smart-cast the mutable fields for the rest of the
        // method.
        val participantSummary = participantSummary
        if (participantSummary == null) {
            return
        }
        val raceSummary = raceSummary
        if (raceSummary == null) {
            return
        }

        val progressBar = findViewById(EventsR.id.singleSportCardProgress) as ProgressBar
        // A progress of 0 is taken as the first load and set without animation. Later updates
        // animate from the current value to the new distance over half a second, so that the bar
        // comes to rest before the next update (they come once a second while a runner is racing).
        if (progressBar.progress == 0) {
            progressBar.progress = participantSummary.distanceFromStartInM!!
        } else {
            val anim = ProgressBarAnimation(findViewById(EventsR.id.singleSportCardProgress) as ProgressBar,
                    (findViewById(EventsR.id.singleSportCardProgress) as ProgressBar).progress.toFloat(),
                    participantSummary.distanceFromStartInM!!.toFloat())
            anim.duration = 500
            (findViewById(EventsR.id.singleSportCardProgress) as ProgressBar).startAnimation(anim)
        }

        // The interpolated time is used unless it is exactly 0; e.g. an interpolated value of 0
        // with timeFromStartInS 3600 displays the 3600 seconds.
        val secondsDone = if (participantSummary.interpolatedTimeFromStartInS == 0)
            participantSummary.timeFromStartInS!!
        else
            participantSummary.interpolatedTimeFromStartInS!!
        val timeFinish = RunDataFormatter.secondesToDisplay(secondsDone.toLong(), true)

        val time = findViewById(EventsR.id.singleSportCardTime) as TextView?
        time?.text = timeFinish

        val timeDescription = findViewById(EventsR.id.singleSportCardTimeDescription) as TextView?

        val isPace: Boolean
        // Cycling is always shown as speed, whatever the setting; other sports follow the user's
        // pace preference.
        if (raceSummary.sportType == SportType.CYCLING) {
            isPace = false
        } else {
            isPace = EventApp.getApp().settings.showSnelheidInPace()
        }
        // The formatter reads the global pace setting, so it is overridden for this card and restored afterwards
        val tempIsPace = EventApp.getApp().settings.showSnelheidInPace()
        EventApp.getApp().settings.snelheidInPace(isPace)

        val text: String
        if (isPace) {
            text = StringBuilder()
                    .append(resources.getString(CommonR.string.averagepace)).append(" ")
                    .append(RunDataFormatter.getFormattedSpeed(participantSummary.speedInKmH, true, false))
                    .toString()
        } else {
            text = StringBuilder()
                    .append(resources.getString(CommonR.string.averagespeed)).append(" ")
                    .append(RunDataFormatter.getFormattedSpeed(participantSummary.speedInKmH, true, false))
                    .toString()
        }
        EventApp.getApp().settings.snelheidInPace(tempIsPace)
        timeDescription?.text = text

        val distance = findViewById(EventsR.id.singleSportCardDistance) as TextView?
        distance?.text = RunDataFormatter.getFormattedDistanceInKmOrMile(participantSummary.distanceFromStartInM!!.toFloat(), false, mDecimalFormat)

        // The template has "current" and "total" placeholders, filled below by successive with
        // calls.
        var distanceDescription = StringFormatter.fromResource(context, R.string.event_timing_live_tracking_distance_of_total)

        // With accuracyInM 0 the placeholder gets an empty string; otherwise it gets " ± "
        // followed by the formatted accuracy, e.g. " ± 50 m".
        val accuracy = if (participantSummary.accuracyInM == 0)
            ""
        else
            (" \u00B1 " + RunDataFormatter.getFormattedDistanceInKmOrMile(participantSummary.accuracyInM!!.toFloat(), true, mDecimalFormat))
        distanceDescription = distanceDescription.with("current", accuracy)
        // The total uses the race distance, so DistanceInM must be non-null here as well as in
        // setRaceSummary.
        distanceDescription = distanceDescription.with("total", RunDataFormatter.getFormattedDistanceInKmOrMile(raceSummary.DistanceInM!!.toFloat(), true, mDecimalFormat))

        val distanceDescriptionTextView = findViewById(EventsR.id.singleSportCardDistanceDescription) as TextView?
        distanceDescriptionTextView?.text = distanceDescription.toString()

        // The finish holder is shown only when an estimate exists, and the ± accuracy line under
        // it is hidden when accuracyInS is 0.
        if (participantSummary.estimatedFinishTimeUtc != null) {
            findViewById<View>(R.id.participant_activity_card_during_stats_finish_holder).visibility = View.VISIBLE
            (findViewById(EventsR.id.singleSportCardExpectedFinish) as TextView).text = DateUtil.getDeviceTimeFormatHoursMinutes(context).format(participantSummary.estimatedFinishTimeUtc)
            (findViewById(EventsR.id.singleSportExpectedFinishDescription) as TextView).text = "\u00B1 " + DateUtil.remainingTimeString(context, participantSummary.accuracyInS!!.toLong())
            (findViewById(EventsR.id.singleSportExpectedFinishDescription) as TextView).visibility = if (participantSummary.accuracyInS == 0) View.GONE else View.VISIBLE
        } else {
            findViewById<View>(R.id.participant_activity_card_during_stats_finish_holder).visibility = View.GONE
        }
    }
}

/*
 * Card with a button that starts a workout, enabled only while live tracking is available.
 * Availability is checked only in init, so the button state, colour and explanation text reflect
 * the moment of construction. Tapping copies the stored time, distance and speed targets into the
 * app's run-data registration and then launches WorkoutActivity.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.WorkoutActivity
import com.dornevik.eventapp.fragments.workout.setuprun.TargetSettingsHelper
import com.dornevik.eventapp.scorerun.R
import kotlinx.android.synthetic.main.timing_card_race_start_run.view.*
import nl.jalnedex.core.activity.Inschrijving

class RaceStartRunCard : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Unlike the other cards, this one inflates its layout inside init rather than in the
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {

        init()
    }

    private fun init() {
        inflate(context, R.layout.timing_card_race_start_run, this)

        val startButton = raceStartRunStartButton

        val app = EventApp.getApp()
        val liveTrackingManager = app.liveTrackingManager

        startButton.isEnabled = liveTrackingManager.isLiveTrackingAvailableNow()
        startButton.setBackgroundColor(resources.getColor(if (liveTrackingManager.isLiveTrackingAvailableNow()) R.color.brand_background_dark else nl.jalnedex.core.R.color.sportHiveGrey))

        raceStartRunStartButton.setOnClickListener {
            startWorkoutActivity()
        }

        val explanationText = raceStartRunExplanationText

        // The explanation is shown exactly when the button is disabled.
        explanationText.visibility = if (liveTrackingManager.isLiveTrackingAvailableNow()) View.GONE else View.VISIBLE
    }

    private fun startWorkoutActivity() {
        // target settings: 2 = time, 1 = distance, 3 = speed
        val streeftijd = TargetSettingsHelper.getTargetSetting(context, 2)
        val afstand = TargetSettingsHelper.getTargetSetting(context, 1)
        val speed = TargetSettingsHelper.getTargetSetting(context, 3)

        //Only apply the targets when both time and distance are set.
        if (!(streeftijd == 0f) && !(afstand == 0f)) {
            val app = EventApp.getApp()

            val data = app.runData
            // If the run data has no registration yet, a new one is created and stored below, so
            // the targets always have somewhere to go.
            val inschrijving = data.inschrijving?:Inschrijving()

            // Float targets are truncated to whole numbers, so 3600f seconds and 10000f metres
            // become 3600 and 10000. Speed is kept as a float.
            inschrijving.StreeftijdInSecondes = streeftijd.toInt()
            inschrijving.AfstandInMeters = afstand.toInt()
            inschrijving.DoelSnelheid = speed
            inschrijving.doel = 0
            data.inschrijving = inschrijving
        }

        // The activity starts whether or not any targets were copied.
        val intent = Intent(context, WorkoutActivity::class.java)

        context.startActivity(intent)
    }
}

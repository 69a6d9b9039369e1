/*
 * Card showing the participant's target finish time, which opens a dialog to set or drop the
 * target when tapped. The flag saying whether a target exists lives in LiveTrackingSettings, and
 * the time itself in TargetSettingsHelper. Both are read again each time the text is redrawn.
 * Construction inflates the layout and then calls init, which draws the current target and
 * installs the click handler. The registration and race summary from the setters are only read
 * when the card is tapped, so they must be set before then.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.fragments.workout.setuprun.TargetSettingsHelper
import com.dornevik.eventapp.fragments.workout.setuprun.WorkoutSetTargetDialogFragment
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings
import com.dornevik.eventapp.scorerun.R
import kotlinx.android.synthetic.main.timing_card_race_goal.view.*
import nl.jalnedex.core.activity.RunDataFormatter

class RaceGoalCard : FrameLayout {

    private var registration: Registration? = null
    private var raceSummary: EventRacesModel.EventRaceSummary? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.timing_card_race_goal, this)
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.timing_card_race_goal, this)
        init()
    }

    /**
     * Shows the no-goal text in the secondary colour and labels the action as setting a goal. It
     * is used when no flag is stored and after the dialog drops the target.
     */
    internal fun setNoTargetText() {
        //find views
        val raceCardGoalText = raceGoalCardText
        val raceCardGoalLabel = raceGoalCardLabel
        //null check
        raceCardGoalText?.text = resources.getString(R.string.event_timing_card_race_goal_no_goal)
        raceCardGoalLabel?.text = resources.getString(R.string.event_timing_card_race_goal_set_goal)
        //set color text
        raceCardGoalText?.setTextColor(resources.getColor(nl.sybelix.common.R.color.text_secondary_dark))
    }

    /**
     * With the flag set, a stored value such as 5400 seconds is formatted by RunDataFormatter and
     * shown in the primary colour with a change label. Without the flag, it falls back to the
     * no-goal text.
     */
    internal fun setTargetText() {
        val targetIsSet = LiveTrackingSettings.getTargetSet(context)
        if (targetIsSet) {
            // target setting 2 holds the target time in seconds
            val targetSecondsSet = TargetSettingsHelper.getTargetSetting(context, 2)
            val targetTime = RunDataFormatter.secondesToDisplay(targetSecondsSet.toLong(), false)
            //find views
            val raceCardGoalText = raceGoalCardText
            //null check
            raceCardGoalText?.text = targetTime
            //set color text
            raceCardGoalText?.setTextColor(resources.getColor(nl.sybelix.common.R.color.text_primary_dark))

            val raceCardGoalLabel = raceGoalCardLabel
            //null check
            raceCardGoalLabel?.text = resources.getString(R.string.event_timing_card_race_goal_change)
        } else {
            setNoTargetText()
        }
    }

    fun init() {
        setTargetText()
        setOnClickListener {

            // A new dialog is built on each tap, using the registration and race summary held at
            // that moment.
            val bottomSheetFragment = WorkoutSetTargetDialogFragment.newInstance(0, registration, raceSummary)

            // The listener updates the stored flag to match the dialog's outcome before redrawing
            // the text.
            bottomSheetFragment.setTargetListener(object : WorkoutSetTargetDialogFragment.TargetDialogListener{
                override fun onTargetDropped() {
                    LiveTrackingSettings.setTargetSet(context, false)
                    setNoTargetText()
                }
                override fun onTargetSet() {
                    LiveTrackingSettings.setTargetSet(context, true)
                    setTargetText()
                }
            })
            // When the context is not an Activity, the dialog is built but not shown.
            if (context is Activity)
                bottomSheetFragment.show((context as AppCompatActivity).supportFragmentManager, "timeAndSpeed")
        }
    }

    fun setRaceSummary(raceSummary: EventRacesModel.EventRaceSummary?) {
        // A null summary keeps the previously stored one, whereas setRegistration does overwrite
        // with null.
        if (raceSummary != null)
            this.raceSummary = raceSummary
    }

    fun setRegistration(registration: Registration?) {
        this.registration = registration
    }
}

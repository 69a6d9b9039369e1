/*
 * Shows a countdown card with the days and hours left until a race, plus an optional header that
 * names the race. Every constructor path ends by inflating the layout. After that, setColor,
 * setRaceDate and setRaceName each look up child text views by id and write into them, so they can
 * be called in any order and more than once.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.scorerun.R
import nl.sybelix.common.util.DateUtil
import java.util.Date

class CountdownCard : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors delegate here, so for them the layout is inflated in
     * this body.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.timing_card_countdown, this)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        View.inflate(context, R.layout.timing_card_countdown, this)
    }

    /**
     * Only the two number views take the color; the unit labels and the header keep their layout
     * colors.
     */
    fun setColor(color: Int) {
        findViewById<TextView>(nl.jalnedex.projectx.events.R.id.countdownDaysText).setTextColor(color)
        findViewById<TextView>(nl.jalnedex.projectx.events.R.id.countdownHoursText).setTextColor(color)
    }

    /**
     * A null date falls back first to the configured event date and then to the current time, so a
     * missing date never stops the card from filling in.
     */
    fun setRaceDate(date: Date?) {
        var raceDate = date
        if (raceDate == null) {
            raceDate = ConfigManager.getInstance().eventConfigurationModel.Configuration.EventDateUtc
        }
        if (raceDate == null) {
            raceDate = Date()
        }
        val timerValues = DateUtil.calculateDiffInDaysAndHours(Date(), raceDate)

        // A race date already in the past gives negative parts, and clamping shows them as zero;
        // for example, -2 days and -5 hours display as 0 and 0.
        if (timerValues[0] < 0) timerValues[0] = 0
        if (timerValues[1] < 0) timerValues[1] = 0

        findViewById<TextView>(nl.jalnedex.projectx.events.R.id.countdownDaysText).text = timerValues[0].toString()
        findViewById<TextView>(nl.jalnedex.projectx.events.R.id.countdownHoursText).text = timerValues[1].toString()
        // The plural label is used only for values above 1, so 0 and 1 both take the singular
        // string.
        findViewById<TextView>(nl.jalnedex.projectx.events.R.id.countdownDaysTextLabel).setText(if (timerValues[0] > 1) nl.sybelix.common.R.string.days else nl.sybelix.common.R.string.day)
        findViewById<TextView>(nl.jalnedex.projectx.events.R.id.countdownHoursTextLabel).setText(if (timerValues[1] > 1) nl.jalnedex.core.R.string.hours else nl.sybelix.common.R.string.hour)
    }

    /**
     * A null name leaves the current header text as it is; otherwise the header shows the
     * attending string, a space and the name.
     */
    fun setRaceName(raceName: String?) {
        if (raceName != null) {
            val headerText = findViewById<TextView>(nl.jalnedex.projectx.events.R.id.countdownHeaderText)
            if (headerText != null) {
                headerText.text = String.format("%s %s", resources.getString(nl.sybelix.common.R.string.attending), raceName)
            }
        }
    }
}

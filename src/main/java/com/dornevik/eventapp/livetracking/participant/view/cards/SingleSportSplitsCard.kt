/*
 * Renders a list of split rows into singleSportSplitsCardSplitsContainer, either from live
 * tracking splits (LiveRacePosition) or from final SplitResult data. Each build starts from
 * scratch: the container is cleared, a header is added, then one row and one separator per split,
 * and the live list ends with a disclaimer footer. setResultSplits rebuilds from results on every
 * call. setLiveRacePosition rebuilds only when no result splits are held or ReplayManager asks for
 * replay data, so results stay on screen once set. setSportType should come before the other
 * setters, because the header label and the result-row speed format read mSportType when the list
 * is built; live rows instead take the sport type from the race model via an EventRacesModelHelper
 * callback.
 */
package com.dornevik.eventapp.livetracking.participant.view.cards

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.models.results.SplitResult
import com.dornevik.eventapp.livetracking.ReplayManager
import com.dornevik.eventapp.livetracking.models.EventRacesModel
import com.dornevik.eventapp.livetracking.models.LiveRacePosition
import com.dornevik.eventapp.livetracking.models.ParticipantSummary
import com.dornevik.eventapp.livetracking.models.SplitSummary
import com.dornevik.eventapp.livetracking.models.SportType
import com.dornevik.eventapp.livetracking.settings.Constants
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper
import com.dornevik.eventapp.scorerun.R
import nl.jalnedex.core.activity.RunDataFormatter
import nl.sybelix.common.converters.DpConverter
import nl.sybelix.common.util.DateUtil
import nl.sybelix.common.util.StringUtil

class SingleSportSplitsCard : FrameLayout {

    /**
     * Last position passed in; loadLiveView reads it and hands it to each live row so the final
     * row can show the participant's finish state.
     */
    private var liveRacePosition: LiveRacePosition? = null

    /**
     * While non-null, these splits stop setLiveRacePosition from redrawing unless replay data is
     * shown.
     */
    private var resultsSplits: List<SplitResult>? = null

    /**
     * Picks the speed or pace formatting in the header and result rows; null is handled like any
     * non-cycling sport.
     */
    private var mSportType: SportType? = null

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.timing_card_single_sport_splits, this)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.timing_card_single_sport_splits, this)
    }

    /**
     * Adds the column header plus a separator. The passing-time column is shown only for the live
     * list, because result rows hide their clock column. For cycling the column is always labelled
     * speed; for any other or null sport type it follows the app setting for showing pace.
     */
    private fun addHeaderView(linearLayout: LinearLayout, addVerticalPassingHeader: Boolean, position: LiveRacePosition?) {
        val header = LayoutInflater.from(context).inflate(R.layout.live_tracking_detail_list_header, null)

        // The header is inflated without a parent, so its layout params are set here by hand
        // before it is added.
        header.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(nl.sybelix.common.R.dimen.list_item_height))

        header.findViewById<View>(R.id.live_tracking_detail_list_header_passing_time).visibility = if (addVerticalPassingHeader) View.VISIBLE else View.GONE

        val speedOrPaceLabelRes = if (mSportType == SportType.CYCLING) {
            nl.sybelix.common.R.string.speed
        } else {
            val app = EventApp.getApp()
            if (app.settings.showSnelheidInPace()) nl.sybelix.common.R.string.pace else nl.sybelix.common.R.string.speed
        }
        header.findViewById<TextView>(R.id.live_tracking_detail_list_header_speed_or_pace).text = resources.getString(speedOrPaceLabelRes)

        linearLayout.addView(header)

        linearLayout.addView(getSeperator())
    }

    /**
     * Builds one live split row. The distance column prefers the split name; otherwise it shows a
     * formatted distance, which index 0 gets even at 0 m. Other splits at 0 m get a blank label.
     * The time column shows a status text on an unpassed split; otherwise an actual passing time
     * wins over an estimate. The speed column is filled in the EventRacesModelHelper callback.
     */
    private fun getLiveListItem(splitSummary: SplitSummary, index: Int, liveRacePosition: LiveRacePosition): View {
        val view = LayoutInflater.from(context).inflate(R.layout.live_tracking_detail_list_item, null)

        val distanceTextView = view.findViewById<TextView>(R.id.live_tracking_detail_split_distance)

        val timeTextView = view.findViewById<TextView>(R.id.live_tracking_detail_split_time)

        val nettoTimeTextView = view.findViewById<TextView>(R.id.live_tracking_detail_split_netto_time)

        val averageSpeed = view.findViewById<TextView>(R.id.live_tracking_detail_speed)

        if (splitSummary.Name != null) {
            distanceTextView.text = splitSummary.Name
        } else if (splitSummary.DistanceFromStartInM > 0 || index == 0) {
            distanceTextView.text = RunDataFormatter.getFormattedDistanceInKmOrMile(splitSummary.DistanceFromStartInM.toFloat(), true, Constants.ONE_DECIMAL_FORMAT)
        } else {
            distanceTextView.text = ""
        }

        // A status on an unpassed split replaces all timing: the time column is widened to weight
        // 3 while net time and speed are hidden.
        if (StringUtil.isNotNullOrEmpty(splitSummary.Status) && !splitSummary.Passed) {
            timeTextView.text = splitSummary.Status

            timeTextView.setTextColor(resources.getColor(nl.sybelix.common.R.color.text_secondary_dark))

            val passingParams = timeTextView .getLayoutParams() as LinearLayout.LayoutParams

            passingParams.weight = 3f

            nettoTimeTextView.visibility = View.GONE

            averageSpeed.visibility = View.GONE

        } else {
            // A split counts as reached when it has elapsed seconds or an actual passing time.
            if(splitSummary.TimeFromStartInS > 0 || splitSummary.TimeOfPassingInUtc != null) {
                // The estimate is written first in secondary colour and is overwritten below when
                // an actual passing time exists, so the real time wins.
                if (splitSummary.EstimatedTimeOfPassingUtc != null) {
                    timeTextView.text = DateUtil.getDeviceTimeFormat(context).format(splitSummary.EstimatedTimeOfPassingUtc!!)

                    timeTextView.setTextColor(resources.getColor(nl.sybelix.common.R.color.text_secondary_dark))
                }

                // Written even when TimeFromStartInS is 0 and only a passing time is known.
                nettoTimeTextView.text = RunDataFormatter.secondesToDisplay(splitSummary.TimeFromStartInS.toLong(), true)

                if (splitSummary.TimeOfPassingInUtc != null) {
                    timeTextView.text = DateUtil.getDeviceTimeFormat(context).format(splitSummary.TimeOfPassingInUtc)

                    timeTextView.setTextColor(resources.getColor(nl.sybelix.common.R.color.text_primary_dark))
                }

            } else if (splitSummary.EstimatedTimeInS > 0){
                // For an unreached split with an estimate, only the net-time column gets the
                // estimated duration; the clock column is left to the estimate fallback after this
                // block.
                nettoTimeTextView.text = RunDataFormatter.secondesToDisplay((splitSummary.EstimatedTimeInS).toLong(), true)

                nettoTimeTextView.setTextColor(resources.getColor(nl.sybelix.common.R.color.text_secondary_dark))
            } else {
                // Only the last split can show the did-not-finish or might-not-finish state; for
                // any other state the last row's texts are not set here.
                if(index == liveRacePosition.splits.size - 1) {
                    val participantSummary = liveRacePosition.position
                    if(participantSummary.state === ParticipantSummary.State.DID_NOT_FINISH) {
                        timeTextView.text = context.getString(R.string.event_timing_live_tracking_participant_state_did_not_finish)
                        nettoTimeTextView.text = ""
                    } else if(participantSummary.state === ParticipantSummary.State.MIGHT_NOT_FINISH) {
                        timeTextView.text = context.getString(R.string.event_timing_live_tracking_participant_state_might_not_finish)
                        nettoTimeTextView.text = ""
                    }
                }else {
                    //Default during a race
                    timeTextView.text = ""
                    nettoTimeTextView.text = ""

                }
            }

            // Fallback for any row whose clock column is still empty: show the estimated passing
            // time in secondary colour.
            if (timeTextView.text == "" && splitSummary.EstimatedTimeOfPassingUtc != null) {
                timeTextView.text = DateUtil.getDeviceTimeFormat(context).format(splitSummary.EstimatedTimeOfPassingUtc)

                timeTextView.setTextColor(resources.getColor(nl.sybelix.common.R.color.text_secondary_dark))
            }

            // The sport type is looked up per row from the race model rather than taken from
            // mSportType. If loading fails, the speed column stays as inflated. A missing race or
            // sport type falls back to RUNNING, which selects getFormattedSpeed instead of the
            // no-pace variant.
            EventRacesModelHelper.getEventRacesModel(object : EventRacesModelHelper.listener {
                override fun onError() {

                }

                override fun onSuccess(model: EventRacesModel) {
                    val selectedRace = model.getRaceById(liveRacePosition.raceId)
                    var sportType = SportType.RUNNING
                    if (selectedRace != null && selectedRace.sportType != null) {
                        sportType = selectedRace.sportType
                    }

                    val formattedSpeed = if (sportType == SportType.CYCLING) RunDataFormatter.getFormattedSpeedNoPace(splitSummary.Speed, true, false) else RunDataFormatter.getFormattedSpeed(splitSummary.Speed, true, false)

                    // A speed of zero or less leaves the column blank.
                    averageSpeed.text = if (splitSummary.Speed > 0) formattedSpeed else ""

                    // Passed splits use the primary colour and upcoming ones the secondary colour,
                    // matching the time column.
                    if (splitSummary.Passed)
                        averageSpeed.setTextColor(resources.getColor(nl.sybelix.common.R.color.text_primary_dark))
                    else
                        averageSpeed.setTextColor(resources.getColor(nl.sybelix.common.R.color.text_secondary_dark))
                }
            })
        }

        // The row is inflated without a parent, so its size and params are set here; the minimum
        // height matches the header's fixed height.
        view.minimumHeight = resources.getDimensionPixelSize(nl.sybelix.common.R.dimen.list_item_height)

        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        return view
    }

    /**
     * Builds one final-result row showing distance, net time and speed, with the clock column
     * hidden. The speed format follows mSportType as it was when the list was built.
     */
    private fun getResultListItem(splitResult: SplitResult): View {
        val view = LayoutInflater.from(context).inflate(R.layout.live_tracking_detail_list_item, null)

        val distanceTextView = view.findViewById<TextView>(R.id.live_tracking_detail_split_distance)

        val timeTextView = view.findViewById<TextView>(R.id.live_tracking_detail_split_time)

        val nettoTimeTextView = view.findViewById<TextView>(R.id.live_tracking_detail_split_netto_time)

        val averageSpeed = view.findViewById<TextView>(R.id.live_tracking_detail_speed)


        timeTextView.visibility = View.GONE

        distanceTextView.text = RunDataFormatter.getFormattedDistanceInKmOrMile(splitResult.DistanceInM.toFloat(), true, Constants.ONE_DECIMAL_FORMAT)

        nettoTimeTextView.text = RunDataFormatter.secondesToDisplay(splitResult.TimeInS.toLong(), true)

        val formattedSpeed = if (mSportType == SportType.CYCLING) RunDataFormatter.getFormattedSpeedNoPace(splitResult.SpeedInKmH, true, false) else RunDataFormatter.getFormattedSpeed(splitResult.SpeedInKmH, true, false)

        averageSpeed.text = if (splitResult.SpeedInKmH > 0) formattedSpeed else ""

        return view
    }

    /**
     * Creates a new 1 dp rule inset by the medium margin on both sides; a fresh view is needed for
     * each use because a view can have only one parent.
     */
    private fun getSeperator(): View {
        val seperatorView = LayoutInflater.from(context).inflate(com.sybelix.trainingplans.R.layout.shared_seperator, null)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpConverter.dpToPx(1f))

        params.leftMargin = resources.getDimensionPixelSize(nl.sybelix.common.R.dimen.margin_medium)

        params.rightMargin = resources.getDimensionPixelSize(nl.sybelix.common.R.dimen.margin_medium)

        seperatorView.layoutParams = params

        return seperatorView
    }

    /**
     * Rebuilds the container from liveRacePosition: it clears it, adds a header with the
     * passing-time column, then a row and a separator per split, and ends with the disclaimer. A
     * null position or null splits returns without touching the container. An empty list leaves
     * only the header and the footer.
     */
    private fun loadLiveView() {

        if (liveRacePosition == null) {
            return
        }

        val splits = liveRacePosition?.splits

        if (splits == null) {
            return
        }

        findViewById<LinearLayout>(R.id.singleSportSplitsCardSplitsContainer).removeAllViews()

        addHeaderView(findViewById<LinearLayout>(R.id.singleSportSplitsCardSplitsContainer), true, liveRacePosition)

        for (i in splits.indices) {
            val split = splits[i]

            // The index lets the row recognise the final split.
            findViewById<LinearLayout>(R.id.singleSportSplitsCardSplitsContainer).addView(getLiveListItem(split, i, liveRacePosition!!))

            findViewById<LinearLayout>(R.id.singleSportSplitsCardSplitsContainer).addView(getSeperator())
        }

        val disclaimerView = LayoutInflater.from(context).inflate(R.layout.live_tracking_list_footer_disclaimer, null)

        findViewById<LinearLayout>(R.id.singleSportSplitsCardSplitsContainer).addView(disclaimerView)
    }

    /**
     * Rebuilds the container from resultsSplits, using a header without the passing-time column
     * and no disclaimer. A null list returns early and keeps what is drawn. An empty list leaves
     * only the header.
     */
    private fun loadResultsView() {

        if (resultsSplits == null) {
            return
        }

        // Copied into a local so the compiler can treat it as non-null in the loop; a mutable
        // property cannot be smart-cast.
        val resultSplits = resultsSplits

        if (resultSplits == null) {
            return
        }

        findViewById<LinearLayout>(R.id.singleSportSplitsCardSplitsContainer).removeAllViews()

        addHeaderView(findViewById<LinearLayout>(R.id.singleSportSplitsCardSplitsContainer), false, null)

        for (splitResult in resultSplits) {
            findViewById<LinearLayout>(R.id.singleSportSplitsCardSplitsContainer).addView(getResultListItem(splitResult))

            findViewById<LinearLayout>(R.id.singleSportSplitsCardSplitsContainer).addView(getSeperator())
        }
    }

    /**
     * Always stores the position but draws it only when no result splits are held or replay data
     * is requested. A null position is stored without redrawing, so the old list remains.
     */
    fun setLiveRacePosition(liveRacePosition: LiveRacePosition?) {
        this.liveRacePosition = liveRacePosition

        if (resultsSplits == null || ReplayManager.shouldShowReplayData()) {
            if (this.liveRacePosition != null) {
                loadLiveView()
            }
        }
    }

    /**
     * Redraws at once from results, replacing any live list. A null list leaves the view as it is
     * but lets later live positions draw again.
     */
    fun setResultSplits(resultsSplits: List<SplitResult>?) {
        this.resultsSplits = resultsSplits

        loadResultsView()
    }

    /**
     * Only stores the value, so it affects lists built after this call and not the one already
     * shown.
     */
    fun setSportType(sportType: SportType?) {
        mSportType = sportType
    }

}

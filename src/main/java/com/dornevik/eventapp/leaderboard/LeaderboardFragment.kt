/*
 * Shows an event's leaderboard: it loads the event's leaderboard definitions, fills a spinner with
 * them, picks the first live one (or the first entry) and fetches that leaderboard's races,
 * timelines and positions into a list adapter. While the fragment is resumed, a Handler reruns the
 * fetch for the current definition every 15 seconds, and a spinner choice switches the definition
 * and fetches again. Network callbacks, the timer and the spinner share mCurrentDefinition,
 * mLeaderboardResponse and mLeaderAdapter. Each result ends in one of three view states: loading
 * (showProgress), error (setError) or login prompt (showLoginWarning). onViewCreated must create
 * the adapter before the first request starts, because setLeaderboardList dereferences it.
 */
package com.dornevik.eventapp.leaderboard

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventApiClient
import com.dornevik.eventapp.api.EventLiveServiceApi
import com.dornevik.eventapp.api.models.leaderboards.GetLeaderboardListResponse
import com.dornevik.eventapp.api.models.leaderboards.GetLeaderboardResponse
import com.dornevik.eventapp.api.models.leaderboards.Leaderboard
import com.dornevik.eventapp.api.models.leaderboards.LeaderboardDefinition
import com.dornevik.eventapp.api.models.leaderboards.LeaderboardRace
import com.dornevik.eventapp.api.models.leaderboards.LeaderboardTimeline
import com.dornevik.eventapp.fragments.BaseFragment
import com.dornevik.eventapp.livetracking.participant.view.ParticipantDetailFragment
import com.dornevik.eventapp.onboarding.fragments.StartOnboardingFragment
import com.dornevik.eventapp.scorerun.R

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

import nl.jalnedex.core.activity.RunDataFormatter
import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.util.StringUtil

import retrofit2.Call

import timber.log.Timber

/**
 * Request code given to the login dialog as its target; onActivityResult reloads the definitions
 * only when a result arrives with this code and the logged-in result code.
 */
private const val ACCOUNTS_REQUEST_CODE = 58314

/**
 * The fragment receives both API callbacks, the refresh timer, the spinner and the list clicks,
 * and every UI update goes through requireView(). For that reason the network callbacks first
 * check isAdded together with the view or the activity.
 */
class LeaderboardFragment : BaseFragment() {

    /**
     * Only the most recent request of each kind is held, and onStop cancels just these;
     * getLeaderBoard overwrites its field on every call, including each timer tick.
     */
    private var getLeaderboardListCall: Call<GetLeaderboardListResponse>? = null
    private var getLeaderboardCall: Call<GetLeaderboardResponse>? = null
    /**
     * Definition whose leaderboard the timer and the spinner fetch; it stays null until the
     * definition list has loaded, so earlier timer ticks only reschedule.
     */
    private var mCurrentDefinition: LeaderboardDefinition? = null
    private var mHandler: Handler? = null
    /**
     * Created in onViewCreated. setLeaderboardList and the spinner listener dereference it with
     * !!, and getLeaderBoard's failure path reads its emptiness to choose between showing an error
     * and keeping the current rows.
     */
    private var mLeaderAdapter: LeaderboardAdapter? = null
    /**
     * Latest successful leaderboard response; setLeaderboardList reads only this field, so it must
     * be stored before that call.
     */
    private var mLeaderboardResponse: GetLeaderboardResponse? = null
    /**
     * Set to false just before the spinner gets a new adapter, so the next selection callback only
     * re-arms the flag instead of starting a second fetch for the definition
     * selectLeaderboardToDisplay already requested.
     */
    private var mSpinnerEnabled = false
    /**
     * Refresh loop: each run fetches the current definition, if there is one, and reposts itself
     * 15000 ms later, so refreshes continue until onPause clears the handler's queue.
     */
    private val mRunnable = object : Runnable {
        override fun run() {
            mCurrentDefinition?.let {
                getLeaderBoard(it.Id)
            }

            mHandler?.postDelayed(this, 15000L)
        }
    }

    /**
     * Fetches one leaderboard by id for the stored event id and hands the result to
     * setLeaderboardList through mLeaderboardResponse. Logged-out users get the login prompt and
     * no request is made; this applies to every timer tick as well.
     */
    private fun getLeaderBoard(leaderboardId: Long) {
        if (!EventApp.getApp().isLoggedIn) {
            showLoginWarning()
            return
        }

        // Puts the screen into the loading state on every call, timer refreshes included, which
        // also writes the loading text into the error text view.
        showProgress(true)

        // eventId must be set; a null id throws here before any request is made.
        getLeaderboardCall = EventLiveServiceApi.getLeaderboard(EventApp.getApp().eventId!!, leaderboardId, object : ApiCallback<GetLeaderboardResponse>() {
            override fun onFailure(error: Throwable) {
                // Callbacks that arrive after the fragment was detached or its view destroyed are
                // dropped, since the view lookups below would fail.
                if (!isAdded || view == null) return
                // An error replaces the list only when there are no rows to show, for example
                // right after the spinner cleared the adapter. A failed refresh of an already
                // filled list just stops the progress animation and keeps the old rows. A null
                // adapter also takes the else path.
                if (mLeaderAdapter != null && mLeaderAdapter!!.isEmpty) {
                    setError(R.string.event_timing_leaderboards_error_text, true)
                } else {
                    showProgress(false)
                }
            }

            override fun onSuccess(model: GetLeaderboardResponse) {
                // Checks the activity, not the view, before updating; setLeaderboardList then
                // reaches the views through requireView.
                if (isAdded && activity != null) {
                    showProgress(false)
                    mLeaderboardResponse = model
                    setLeaderboardList()
                }
            }
        })
    }

    /**
     * Loads the event's leaderboard definitions and rebuilds the spinner from them. When there are
     * any, it passes them to selectLeaderboardToDisplay, which starts the first leaderboard fetch.
     * Called once from onViewCreated and again after a successful login.
     */
    private fun getLeaderboardList() {
        showProgress(true)
        val eventLiveServiceApi = EventApiClient.getLiveService()
        getLeaderboardListCall = eventLiveServiceApi.getLeaderboardList(EventApp.getApp().eventId!!)
        getLeaderboardListCall!!.enqueue(object : ApiCallback<GetLeaderboardListResponse>() {
            override fun onFailure(error: Throwable) {
                if (!isAdded || view == null) return
                // Any failure here shows the error with the header visible, whatever the adapter
                // holds.
                setError(R.string.event_timing_leaderboards_error_text, true)
            }

            override fun onSuccess(model: GetLeaderboardListResponse) {
                if (!isAdded || view == null) return
                showProgress(false)
                mSpinnerEnabled = false
                val context = activity
                if (context != null) {
                    // The spinner adapter is replaced even when the list below turns out to be
                    // empty.
                    val spinner = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRacesSpinner) as Spinner
                    spinner.adapter = LeaderboardSpinnerAdapter(context, model.Definitions)
                }

                // With no definitions, the message depends on whether live tracking is available
                // right now. If it is, positions are reported missing and the race header stays
                // visible; otherwise the race has not started and the header is hidden.
                if (model.Definitions == null || model.Definitions.isEmpty()) {
                    if (EventApp.getApp().liveTrackingManager.isLiveTrackingAvailableNow) {
                        setError(R.string.event_timing_leaderboard_no_positions_available, true)
                    } else {
                        setError(R.string.event_timing_leaderboard_race_not_started_yet, false)
                    }
                } else {
                    selectLeaderboardToDisplay(model.Definitions)
                }
            }
        })
    }

    /**
     * Opens the onboarding dialog in login mode with this fragment as its target, so its result
     * can come back to onActivityResult with ACCOUNTS_REQUEST_CODE. Any exception while showing
     * it, including a missing activity, is logged and the click then has no effect.
     */
    private fun onLoginButtonClick() {
        try {
            val supportFragmentManager = activity!!.getSupportFragmentManager()

            val signInDialogFragment = StartOnboardingFragment.newInstance(true)
            if (!signInDialogFragment.isAdded) {
                signInDialogFragment.setTargetFragment(this, ACCOUNTS_REQUEST_CODE)
                signInDialogFragment.show(supportFragmentManager, "")
            }
        } catch (ex: Exception) {
            Timber.e("Could not show account dialog!", ex)
        }
    }

    /**
     * Picks the definition to fetch: the first with IsLive set, else the current one kept from an
     * earlier load, else the first in the list. Example: [A, B(live), C] stops at i = 1, so B
     * becomes current, the spinner moves to position 1 and B is fetched. With none live, i ends at
     * 3 and is reset to 0, leaving the spinner on A. Requires a non-empty list, which
     * getLeaderboardList ensures.
     */
    private fun selectLeaderboardToDisplay(definitions: List<LeaderboardDefinition>) {
        var i = 0
        val len = definitions.size
        while (i < len) {
            val definition = definitions[i]
            if (definition.IsLive) {
                mCurrentDefinition = definition
                break
            }
            i++
        }

        // No live leaderboard found: keep the spinner on the first entry
        if (i == len)
            i = 0

        // Only reached with a null current definition when nothing is live and no earlier load
        // chose one.
        if (mCurrentDefinition == null)
            mCurrentDefinition = definitions[0]

        // Position 0 is left alone because a freshly set spinner adapter already selects it.
        if (i != 0) {
            val spinner = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRacesSpinner) as Spinner
            spinner.setSelection(i)
        }
        getLeaderBoard(mCurrentDefinition!!.Id)
    }

    /**
     * Renders mLeaderboardResponse: sets the race name, chooses one race and timeline, fills the
     * distance label according to DisplayMode, sets the progress bar and hands the timeline's
     * positions to the adapter. Responses without races, or without positions in the chosen
     * timeline, end in setError.
     */
    private fun setLeaderboardList() {
        // Passes only when the response, its Leaderboard and its Races are all non-null and Races
        // has at least one entry; the second half repeats the null checks, so it adds only the
        // size test.
        if (mLeaderboardResponse != null && mLeaderboardResponse!!.Leaderboard != null && mLeaderboardResponse!!.Leaderboard.Races != null && (mLeaderboardResponse == null || mLeaderboardResponse!!.Leaderboard == null || mLeaderboardResponse!!.Leaderboard.Races == null || mLeaderboardResponse!!.Leaderboard.Races.size != 0)) {

            val raceNameTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRaceNameTextView) as TextView?
            raceNameTextView?.text = mCurrentDefinition?.Name

            //Display the first timeline with positions of the last race that has any, otherwise the first timeline of the first race
            var timelineToDisplay: LeaderboardTimeline? = null
            var raceToDisplay: LeaderboardRace? = null

            // break leaves only the inner loop, so the outer loop goes on and a later race with
            // positions replaces an earlier pick. Example: R1 with timelines [t1 empty, t2 filled]
            // and R2 with [u1 filled] ends with R2 and u1; within each race, the first filled
            // timeline is the one taken.
            for (r in mLeaderboardResponse!!.Leaderboard.Races) {
                for (t in r.Timelines) {
                    if (t.Positions != null && !t.Positions.isEmpty()) {
                        timelineToDisplay = t
                        raceToDisplay = r
                        break
                    }
                }
            }

            // Without any filled timeline, the race falls back to the first race and the timeline
            // to that race's first timeline, which must exist.
            if (raceToDisplay == null) {
                raceToDisplay = mLeaderboardResponse!!.Leaderboard.Races[0]
            }

            if (timelineToDisplay == null) {
                timelineToDisplay = mLeaderboardResponse!!.Leaderboard.Races[0].Timelines[0]
            }

            // GroupedPerTimeline labels the distance view with LastTimelineName from the
            // timeline's first position; when that name is missing, the label keeps whatever it
            // showed before.
            if (mLeaderboardResponse!!.Leaderboard.DisplayMode == Leaderboard.LeaderboardMode.GroupedPerTimeline.value) {
                var formattedTimelineName: String? = null
                if (null != timelineToDisplay!!.Positions && !timelineToDisplay.Positions.isEmpty()) {
                    val position = timelineToDisplay.Positions[0]
                    if (position != null && StringUtil.isNotNullOrEmpty(position.LastTimelineName)) {
                        formattedTimelineName = position.LastTimelineName
                    }
                }
                if (formattedTimelineName != null) {
                    val distanceTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRaceDistanceTextView) as TextView
                    distanceTextView.setText(formattedTimelineName)
                }
            } else if (mLeaderboardResponse!!.Leaderboard.DisplayMode == Leaderboard.LeaderboardMode.Simplified.value) {
                val distanceTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRaceDistanceTextView) as TextView
                var text: String
                if (StringUtil.isNotNullOrEmpty(timelineToDisplay!!.Name)) {
                    text = timelineToDisplay.Name
                } else {
                    // Before the finish, the label reads as progress against the race. For 5000 on
                    // a 10000 total it holds the formatted 5000, the localized "of" string and the
                    // formatted 10000; at the finish only one distance is shown.
                    if (timelineToDisplay.DistanceFromStartInMeters != raceToDisplay!!.TotalDistanceInM) {
                        text = RunDataFormatter.getFormattedDistanceInKmOrMile(timelineToDisplay.DistanceFromStartInMeters, true, DecimalFormat("#.#", DecimalFormatSymbols()))
                        text += " " + getString(R.string.training_plan_overview_of) + " " + RunDataFormatter.getFormattedDistanceInKmOrMile(raceToDisplay.TotalDistanceInM, true, DecimalFormat("#.#", DecimalFormatSymbols()))
                    } else {
                        text = RunDataFormatter.getFormattedDistanceInKmOrMile(timelineToDisplay.DistanceFromStartInMeters, true, DecimalFormat("#.#", DecimalFormatSymbols()))
                    }
                }
                distanceTextView.text = text
            }

            // Only a timeline with positions fills the list; the fallback timeline chosen above
            // can still be empty, which leads to the same messages as an empty definition list.
            if (timelineToDisplay != null && timelineToDisplay.Positions != null && !timelineToDisplay.Positions.isEmpty()) {
                val progressBar = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardProgressBar) as ProgressBar
                // The maximum comes from the race that the shown timeline belongs to. Progress is
                // the timeline's distance from start, so 5000
                // on a 10000 maximum fills half the bar.
                progressBar.max = raceToDisplay!!.TotalDistanceInM.toInt()

                val timelineSelected = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardProgressBar) as ProgressBar
                // Progress is set after max so that a value above the old maximum is not clamped
                // by the bar.
                timelineSelected.progress = timelineToDisplay.DistanceFromStartInMeters.toInt()

                // The adapter override from onViewCreated also shows the disclaimer when the
                // timeline has positions.
                mLeaderAdapter!!.setData(mLeaderboardResponse!!.Leaderboard.DisplayMode, timelineToDisplay)
            } else {
                if (EventApp.getApp().liveTrackingManager.isLiveTrackingAvailableNow) {
                    setError(R.string.event_timing_leaderboard_no_positions_available, true)
                } else {
                    setError(R.string.event_timing_leaderboard_race_not_started_yet, false)
                }
            }
        } else {
            // Without races the race name is still set, so the header can show which definition
            // has no data.
            val raceNameTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRaceNameTextView) as TextView?
            raceNameTextView?.text = mCurrentDefinition?.Name

            if (EventApp.getApp().liveTrackingManager.isLiveTrackingAvailableNow) {
                setError(R.string.event_timing_leaderboard_no_positions_available, true)
            } else {
                setError(R.string.event_timing_leaderboard_race_not_started_yet, false)
            }
        }
    }

    /**
     * Switches to the error state: hides the list, login button and disclaimer, and shows the
     * error layout and text with messageId. The race header is shown only when showRace is true,
     * and the progress bar stops animating. Each view is optional, yet requireView throws if the
     * fragment has no view.
     */
    fun setError(messageId: Int, showRace: Boolean) {
        val leaderboardListView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardListView) as ListView?
        if (leaderboardListView != null) {
            leaderboardListView.visibility = View.GONE
        }

        val loginButton = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardLoginButton) as Button?
        if (loginButton != null) {
            loginButton.visibility = View.GONE
        }

        val leaderboardDisclaimerTextview = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardDisclaimerTextview) as TextView?
        if (leaderboardDisclaimerTextview != null) {
            leaderboardDisclaimerTextview.visibility = View.GONE
        }

        val leaderboardErrorLayout = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardErrorLayout) as LinearLayout?
        if (leaderboardErrorLayout != null) {
            leaderboardErrorLayout.visibility = View.VISIBLE
        }

        val errorTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardErrorTextView) as TextView?
        if (errorTextView != null) {
            errorTextView.visibility = View.VISIBLE
        }

        val headerLayout = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardHeaderContainer) as LinearLayout?
        if (headerLayout != null) {
            headerLayout.visibility = if (showRace) View.VISIBLE else View.GONE
        }

        val progressBar = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardProgressBar) as ProgressBar?
        if (progressBar != null) {
            progressBar.isIndeterminate = false
        }

        val leaderboardErrorTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardErrorTextView) as TextView?
        if (leaderboardErrorTextView != null) {
            leaderboardErrorTextView.setText(messageId)
        }
    }

    /**
     * Login prompt state: like setError, but the login button and header are shown, the race name
     * is hidden, and the message is a fixed English text rather than a string resource.
     */
    fun showLoginWarning() {
        val leaderboardListView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardListView) as ListView?
        if (leaderboardListView != null) {
            leaderboardListView.visibility = View.GONE
        }

        val leaderboardDisclaimerTextview = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardDisclaimerTextview) as TextView?
        if (leaderboardDisclaimerTextview != null) {
            leaderboardDisclaimerTextview.visibility = View.GONE
        }

        val leaderboardRaceNameTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRaceNameTextView) as TextView?
        if (leaderboardRaceNameTextView != null) {
            leaderboardRaceNameTextView.visibility = View.GONE
        }

        val leaderboardErrorLayout = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardErrorLayout) as LinearLayout?
        if (leaderboardErrorLayout != null) {
            leaderboardErrorLayout.visibility = View.VISIBLE
        }

        val leaderboardHeaderContainer = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardHeaderContainer) as LinearLayout?
        if (leaderboardHeaderContainer != null) {
            leaderboardHeaderContainer.visibility = View.VISIBLE
        }

        val loginButton = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardLoginButton) as Button?
        if (loginButton != null) {
            loginButton.visibility = View.VISIBLE
        }

        val errorTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardErrorTextView) as TextView?
        if (errorTextView != null) {
            errorTextView.visibility = View.VISIBLE
        }

        val progressBar = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardProgressBar) as ProgressBar?
        if (progressBar != null) {
            progressBar.isIndeterminate = false
        }

        val leaderboardErrorTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardErrorTextView) as TextView?
        if (leaderboardErrorTextView != null) {
            leaderboardErrorTextView.text = "You need to be logged in to view the leaderboards."
        }
    }

    /**
     * Opens the participant detail screen for the tapped row in place of the main container; rows
     * whose item has no Registration are ignored.
     */
    private fun showLiveTrackingDialog(position: Int) {
        val item = mLeaderAdapter!!.getItem(position)
        if (item?.Registration != null) {
            Timber.d("Clicked: " + item.Registration.Bibtag)
            mFragmentListener.replaceFragment(R.id.main_activity_container, ParticipantDetailFragment.newForceUpdateInstance(item.Registration, null))
        }
    }

    /**
     * Leaves the error and login states: the list, race name and header become visible, the error
     * layout and login button are hidden, and the progress bar animates only while show is true.
     * The loading text is written only when showing; hiding leaves the text as it is, and callers
     * then follow with data or setError.
     */
    fun showProgress(show: Boolean) {
        val leaderboardListView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardListView) as ListView?
        if (leaderboardListView != null) {
            leaderboardListView.visibility = View.VISIBLE
        }

        val leaderboardRaceNameTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRaceNameTextView) as TextView?
        if (leaderboardRaceNameTextView != null) {
            leaderboardRaceNameTextView.visibility = View.VISIBLE
        }

        val leaderboardHeaderContainer = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardHeaderContainer) as LinearLayout?
        if (leaderboardHeaderContainer != null) {
            leaderboardHeaderContainer.visibility = View.VISIBLE
        }

        val leaderboardErrorLayout = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardErrorLayout) as LinearLayout?
        if (leaderboardErrorLayout != null) {
            leaderboardErrorLayout.visibility = View.GONE
        }

        val loginButton = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardLoginButton) as Button?
        if (loginButton != null) {
            loginButton.visibility = View.GONE
        }

        val progressBar = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardProgressBar) as ProgressBar?
        if (progressBar != null) {
            progressBar.isIndeterminate = show
        }

        if (show) {
            val errorTextView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardErrorTextView) as TextView?
            if (errorTextView != null) {
                errorTextView.setText(R.string.event_timing_leaderboard_loading)
            }
        }
    }

    /**
     * A successful login from the dialog started in onLoginButtonClick restarts the whole load,
     * beginning with the definition list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACCOUNTS_REQUEST_CODE && resultCode == StartOnboardingFragment.RESULT_LOGGED_IN) {
            getLeaderboardList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.leaderboard_fragment, container, false)
        setTranslucentStatusBar(false)
        return view
    }

    /**
     * Stops the refresh loop; the handler itself is kept and reused by onResume.
     */
    override fun onPause() {
        super.onPause()
        mHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Clearing the queue before posting keeps a single refresh loop even if a run was still
     * pending. The post runs the first refresh at once; before the definitions arrive, that run
     * only reschedules.
     */
    override fun onResume() {
        super.onResume()
        if (mHandler == null) {
            mHandler = Handler()
        }

        mHandler?.removeCallbacksAndMessages(null)
        mHandler?.post(mRunnable)

        EventApp.getApp().liveTrackingManager.onStop()
    }

    /**
     * Cancels the requests still held in the call fields; the timer was already stopped in
     * onPause.
     */
    override fun onStop() {
        super.onStop()

        getLeaderboardCall?.cancel()
        getLeaderboardListCall?.cancel()
    }

    /**
     * Wires the views before the first request: header taps open the spinner, the login button
     * opens the dialog, spinner choices switch the definition and list taps open participant
     * details. getLeaderboardList is called last because its callbacks rely on mLeaderAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsWrapper.reportStartScreen(context, getString(nl.sybelix.common.R.string.analytics_screen_leaderboard))

        val headerContainer = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardHeaderContainer) as LinearLayout?
        if (headerContainer != null) {
            headerContainer.setOnClickListener {
                // If the spinner is not found, the tap does nothing.
                val spinner = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRacesSpinner) as Spinner? ?: return@setOnClickListener
                spinner.performClick()
            }
        }

        val loginButton = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardLoginButton) as Button?
        if (loginButton != null) {
            loginButton.setOnClickListener { onLoginButtonClick() }
        }

        val racesSpinner = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardRacesSpinner) as Spinner
        racesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                // The analytics event is sent for every selection callback, including the one the
                // flag skips.
                AnalyticsWrapper.sendButtonPressEvent(context, getString(nl.sybelix.common.R.string.analytics_button_press_leaderboard_select_race))
                // A real choice clears the rows first, so a failed fetch shows the error instead
                // of rows from the previous definition.
                if (mSpinnerEnabled) {
                    mCurrentDefinition = adapterView.adapter.getItem(position) as LeaderboardDefinition
                    mLeaderAdapter!!.emptyData()
                    getLeaderBoard(mCurrentDefinition!!.Id)
                } else {
                    mSpinnerEnabled = true
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // The disclaimer is visible only while a timeline with at least one position is displayed.
        mLeaderAdapter = object : LeaderboardAdapter(context) {
            override fun setData(displayMode: Int, timeline: LeaderboardTimeline?) {
                super.setData(displayMode, timeline)
                val leaderboardDisclaimerTextview = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardDisclaimerTextview) as TextView?
                leaderboardDisclaimerTextview!!.visibility = if (timeline != null && timeline.Positions.size != 0) View.VISIBLE else View.GONE
            }
        }
        val leaderboardListView = requireView().findViewById(nl.jalnedex.projectx.events.R.id.leaderboardListView) as ListView?
        leaderboardListView!!.adapter = mLeaderAdapter
        leaderboardListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                AnalyticsWrapper.sendButtonPressEvent(context, getString(nl.sybelix.common.R.string.analytics_button_press_leaderboard_select_athlete))
                showLiveTrackingDialog(position)
            }
        }

        getLeaderboardList()
    }

    /**
     * Returns null when no view exists, so it can be called outside the view's lifetime.
     */
    override fun getToolbar(): Toolbar? {
        return if (view != null) {
            requireView().findViewById(R.id.shared_toolbar) as Toolbar
        } else {
            null
        }
    }

    override fun getActionBarTitle(): String? {
        return getString(nl.sybelix.common.R.string.leaderboards)
    }

    override fun getActionBarConfig(): Int {
        return 2
    }
}

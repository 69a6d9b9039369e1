/*
 * Shows one training-plan workout. The title and action-bar date come from a summary given through
 * setSamenvatting. The description and exercise list come from an InschrijvingModel that reaches
 * callback. onResume shows a spinner until that model arrives, and later resumes rebuild the list
 * from the cached model. Both callback branches use view!!, so the response must arrive while the
 * fragment's view exists. The start button hands the loaded model to the host activity.
 */
package com.sybelix.trainingplans.fragments

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import com.sybelix.trainingplans.R
import com.sybelix.trainingplans.activities.TrainingPlanActivity
import com.sybelix.trainingplans.interfaces.TrainingPlanHost
import java.text.SimpleDateFormat
import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.api.models.InschrijvingModel
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel
import nl.sybelix.common.util.StringUtil

class TrainingPlanDetailFragment : BaseFragment() {

    /**
     * Null until callback succeeds; while it is null, handleInschrijving does nothing.
     */
    var mInschrijving: InschrijvingModel? = null
    /**
     * Supplies the title, the action-bar date and the Id copied into TrainingId.
     */
    private var mSamenvatting: StatistiekenVoorGebruikerModel.InschrijvingSamenvatting? = null
    /**
     * These keys name the per-row map entries that SimpleAdapter reads.
     */
    private val EXCERSIZE_NUMBER = "ExcersizeNumber"
    private val EXCERSIZE_TITLE = "ExcersizeTitle"
    private val EXCERSIZE_MINUTES = "ExcersizeMinutes"

    /**
     * Both branches hide the progress view, so a failure leaves an empty list rather than a
     * spinner.
     */
    val callback: ApiCallback<InschrijvingModel> = object : ApiCallback<InschrijvingModel>() {
        override fun onSuccess(inschrijving: InschrijvingModel) {
            showProgress(false)
            mInschrijving = inschrijving
            // Copies the summary's Id into the loaded model, so the workout handed on in
            // handleInschrijving carries it.
            if (mSamenvatting != null) {
                mInschrijving?.TrainingId = mSamenvatting?.Id!!
            }
            setInschrijvingUi()
        }

        override fun onFailure(error: Throwable) {
            showProgress(false)
        }
    }

    private fun setInschrijvingUi() {
        // Key i is bound to view id i by SimpleAdapter, so these two arrays must stay in the same
        // order.
        val EXCERSIZE_KEYS = arrayOf<String>(
            EXCERSIZE_NUMBER,
            EXCERSIZE_TITLE,
            EXCERSIZE_MINUTES
        )
        val EXCERSIZE_IDS = intArrayOf(
            R.id.training_plan_excersize_item_number,
            R.id.training_plan_excersize_item_title,
            R.id.training_plan_excersize_item_minutes
        )

        if (StringUtil.isNotNullOrEmpty(mInschrijving?.Omschrijving)) {
            view!!.findViewById<TextView?>(R.id.planWorkoutDescription)?.visibility = View.VISIBLE
            view!!.findViewById<TextView?>(R.id.planWorkoutDescription)?.text =
                mInschrijving!!.Omschrijving
        } else {
            view!!.findViewById<TextView?>(R.id.planWorkoutDescription)?.visibility = View.GONE
        }

        val list = ArrayList<java.util.HashMap<String, String?>>()
        // Throws if Oefeningen is null; row numbers start at 1.
        for ((i, excersize) in mInschrijving!!.Oefeningen!!.withIndex()) {
            val excersizeTree = HashMap<String, String?>()
            excersizeTree[EXCERSIZE_NUMBER] = "" + (i + 1)
            excersizeTree[EXCERSIZE_TITLE] = excersize.Titel
            // Integer division truncates, so 150 seconds shows as 2 and 59 seconds as 0.
            excersizeTree[EXCERSIZE_MINUTES] = "" + (excersize.DuurInSecondes / 60)
            list.add(excersizeTree)

        }
        val adapter = SimpleAdapter(
            activity,
            list,
            R.layout.training_plan_excersize_list_item,
            EXCERSIZE_KEYS,
            EXCERSIZE_IDS
        )
        view!!.findViewById<ListView>(R.id.planWorkoutSplitListView)?.adapter = adapter
    }

    /**
     * Progress and list are always toggled in opposite directions.
     */
    private fun showProgress(show: Boolean) {
        view!!.findViewById<LinearLayout?>(R.id.planWorkoutProgress)?.visibility =
            if (show) View.VISIBLE else View.GONE
        view!!.findViewById<ListView?>(R.id.planWorkoutSplitListView)?.visibility =
            if (show) View.GONE else View.VISIBLE
    }

    override fun getActionBarConfig(): Int {
        return 1
    }

    override fun getActionBarTitle(): String {
        // Builds the weekday abbreviation, a space and the unpadded day of month, using the
        // default locale; with no date the title is empty.
        if (mSamenvatting?.Date != null) {
            return StringBuilder().append(SimpleDateFormat("EEE").format(mSamenvatting?.Date))
                .append(" ")
                .append(SimpleDateFormat("d").format(mSamenvatting!!.Date))
                .toString()
        }
        return ""
    }

    fun handleInschrijving() {
        // The cast throws if the host activity does not implement TrainingPlanHost.
        val inschrijving = mInschrijving ?: return
        (activity as TrainingPlanHost).redirectToWorkoutActivity(inschrijving)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AnalyticsWrapper.reportStartScreen(
            context,
            getString(R.string.analytics_screen_training_plan_workout_detail)
        )
        // The layout is inflated without the container as parent, so its root layout params are
        // not resolved against it.
        return inflater.inflate(
            R.layout.training_plan_overview_detail_fragment, null
        )
    }

    override fun onResume() {
        super.onResume()
        if (mInschrijving == null) {
            showProgress(true)
        } else {
            setInschrijvingUi()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as TrainingPlanActivity).setSupportActionBar(this.view!!.findViewById<Toolbar>(R.id.planDetailToolbar))
        val actionBar = (activity as TrainingPlanActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)


        // Upper-cases only the first character, so "run" becomes "Run"; the title is set only if
        // the summary arrived before the view was created.
        if (mSamenvatting?.Titel?.isNotEmpty() == true) {
            val title =
                StringBuilder().append(mSamenvatting!!.Titel.substring(0, 1).toUpperCase())
                    .append(mSamenvatting!!.Titel.substring(1)).toString()
            this.view!!.findViewById<TextView?>(R.id.planWorkoutTitle)?.text = title
        }
        this.view!!.findViewById<Button?>(R.id.planWorkoutStartButton)
            ?.setOnClickListener { handleInschrijving() }
    }

    /**
     * Must be called before onViewCreated for the title to appear, and before the callback for
     * TrainingId to be copied.
     */
    fun setSamenvatting(samenvatting: StatistiekenVoorGebruikerModel.InschrijvingSamenvatting) {
        mSamenvatting = samenvatting
    }
}

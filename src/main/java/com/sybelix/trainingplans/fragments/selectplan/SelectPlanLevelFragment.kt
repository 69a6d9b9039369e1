/*
 * Lists the training plans for a chosen goal, grouped into sections by level, and opens a plan's
 * detail screen when a row is tapped. A caller takes the API callback from getCallBack, which
 * raises a flag so that onResume shows the progress view instead of building the list. When the
 * answer arrives, onSuccess stores the model and fills the list if the view exists; otherwise
 * onResume later builds it from the stored model. Type and distance pick the toolbar title, and
 * failures or empty results replace the list with a message.
 */
package com.sybelix.trainingplans.fragments.selectplan

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.sybelix.trainingplans.R
import com.sybelix.trainingplans.activities.TrainingPlanActivity
import com.sybelix.trainingplans.adapters.TrainingPlanSelectLevelSimpleAdapter
import com.sybelix.trainingplans.fragments.BaseFragment
import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.api.models.SchemaModel
import nl.sybelix.common.api.models.SchemaModel.SchemaSamenvatting
import nl.sybelix.common.ui.adapters.SeparatedListAdapter

class SelectPlanLevelFragment : BaseFragment() {

    /**
     * Last model received from the API, kept so that onResume can rebuild the list from it without
     * a new request.
     */
    private var mSchemaModel: SchemaModel? = null
    private var mSeperatedListAdapter: SeparatedListAdapter? = null
    /**
     * Only the values 1, 4 and 5 lead to a specific title; for type 1 the distance in metres picks
     * the goal.
     */
    private var mCurrentType: Int = 0
    private var mCurrentDistance: Int = 0

    /**
     * True while a request handed out by getCallBack has not yet been handled by onResume or
     * onSuccess.
     */
    private var mGettingNewData: Boolean = false

    /**
     * Builds the goal-specific title, for example type 1 with distance 21097 gives the half
     * marathon text, a space, then the postfix. Type 1 with an unlisted distance such as 8000, or
     * any other type, leaves title null and falls back to the generic choose-your-plan text.
     */
    private val title: String
        get() {
            var key: Int
            var title: String? = null

            if (mCurrentType == 1) {
                when (mCurrentDistance) {
                    5000 -> {
                        title = "5k"
                    }
                    10000 -> {
                        title = "10k"
                    }
                    21097 -> {
                        key = R.string.training_plan_goal_half_marathon
                        title = getString(key)
                    }
                    42195 -> {
                        key = R.string.training_plan_goal_marathon
                        title = getString(key)
                    }
                }
            } else if (mCurrentType == 5) {
                key = R.string.training_plan_goal_get_fit
                title = getString(key)
            } else if (mCurrentType == 4) {
                key = R.string.training_plan_goal_lose_weight
                title = getString(key)
            }

            return if (title == null) {
                getString(R.string.training_plan_choose_your_plan)
            } else title + " " + getString(R.string.training_plan_choose_your_plan_postfix)

        }

    override fun getActionBarTitle(): String? {
        return title
    }

    override fun getActionBarConfig(): Int {
        return 1
    }

    private val mCallback = object : ApiCallback<SchemaModel>() {
        override fun onFailure(error: Throwable) {
            // The view is only touched while the fragment is attached, since a late failure may
            // arrive after it has left its activity.
            if (isAdded) {
                requireView().findViewById<LinearLayout>(R.id.selectLevelProgressContainer)?.visibility = View.GONE
                showEmtpyOrError(getString(R.string.training_plan_api_error))
            }
        }

        override fun onSuccess(schemaModel: SchemaModel) {
            mSchemaModel = schemaModel
            // Without a view there is no list to fill; onResume builds it from the stored model
            // instead of waiting for data that has already come.
            if (view != null) {
                setList()
            } else {
                mGettingNewData = false
            }
        }
    }

    /**
     * Must be taken before the fragment resumes for the progress view to show instead of an empty
     * list.
     */
    fun getCallBack(): ApiCallback<SchemaModel> {
        mGettingNewData = true
        return mCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.training_plan_select_level_fragment, null)

        AnalyticsWrapper.reportStartScreen(context, getString(R.string.analytics_screen_training_plan_choose_level))

        return view
    }

    override fun onResume() {
        super.onResume()

        // A pending request shows progress and clears the flag, so a later resume rebuilds the
        // list from whatever model has arrived.
        if (mGettingNewData) {
            mGettingNewData = false
            showProgress(true)
        } else {
            setList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        super.onViewCreated(view, savedInstanceState)

        val trainingPlanActivity = activity as TrainingPlanActivity

        (activity as TrainingPlanActivity).setSupportActionBar(requireView().findViewById<View>(R.id.selectLevelToolbar) as Toolbar?)
        trainingPlanActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        requireView().findViewById<ListView>(R.id.selectLevelListView)?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, i: Int, l: Long) {
                // Only rows that map to a plan summary open the detail screen.
                val schemaSamenvatting = mSeperatedListAdapter?.getItem(i) as SchemaSamenvatting?

                if (schemaSamenvatting != null) {
                    val selectPlanDetailFragment = SelectPlanDetailFragment()
                    selectPlanDetailFragment.setTrainingPlan(schemaSamenvatting)
                    mFragmentListener.replaceFragment(R.id.container, selectPlanDetailFragment,
                            R.anim.fragment_slide_in_from_right, R.anim.fragment_slide_out_from_left,
                            R.anim.fragment_slide_in_from_left, R.anim.fragment_slide_out_right, true)
                }
            }
        }

        // Values from the arguments replace those given by setTypeAndDistance, and getInt yields 0
        // for a missing key.
        if (arguments != null) {
            mCurrentType = arguments!!.getInt(TYPE)
            mCurrentDistance = arguments!!.getInt(DISTANCE)
        }

        // Starts as an empty adapter so the click listener has something to query; setList
        // replaces it once data is present.
        mSeperatedListAdapter = SeparatedListAdapter(trainingPlanActivity, R.layout.shared_list_header)
    }

    /**
     * De overzichts lijst met beschikbare plannen vullen.
     */
    private fun setList() {
        if (mSchemaModel == null) {
            return
        }

        // A model with a null or empty plan list shows the no-plans message instead of an empty
        // list.
        if (mSchemaModel!!.Schemas == null || mSchemaModel != null && mSchemaModel!!.Schemas.size == 0) {
            showEmtpyOrError(getString(R.string.training_plan_error_no_plans_found))
            return
        }

        // A new adapter on every call keeps repeated calls from resume and onSuccess from adding
        // the same sections twice.
        mSeperatedListAdapter = SeparatedListAdapter(activity as TrainingPlanActivity, R.layout.shared_list_header)

        var vorigeNiveau = -1
        var vorigeNiveauForDisplay: String? = null
        var schemaSamenvattingList: MutableList<SchemaSamenvatting> = ArrayList()

        // Groups consecutive plans that share a level into one section, headed by the first plan's
        // display text. Input levels 1, 1, 2, 1 give three sections: two plans, one plan, then
        // level 1 again with one plan, so the grouping relies on the API order.
        for (schemaSamenvatting in mSchemaModel!!.Schemas) {
            if (schemaSamenvatting.Niveau == vorigeNiveau) {
                schemaSamenvattingList.add(schemaSamenvatting)
            } else {
                // Skips the first pass, where no group has been collected yet and the level is
                // still -1.
                if (schemaSamenvattingList.size != 0) {
                    mSeperatedListAdapter?.addSection(vorigeNiveauForDisplay,
                            TrainingPlanSelectLevelSimpleAdapter(activity, schemaSamenvattingList))
                }

                schemaSamenvattingList = ArrayList()
                vorigeNiveau = schemaSamenvatting.Niveau
                vorigeNiveauForDisplay = schemaSamenvatting.NiveauForDisplay
                schemaSamenvattingList.add(schemaSamenvatting)
            }
        }

        // The loop only closes a group when the level changes, so the last group is added here.
        if (schemaSamenvattingList.size != 0) {
            mSeperatedListAdapter!!.addSection(vorigeNiveauForDisplay, TrainingPlanSelectLevelSimpleAdapter(activity, schemaSamenvattingList))
        }

        showProgress(false)

        requireView().findViewById<ListView>(R.id.selectLevelListView)?.adapter = mSeperatedListAdapter
    }

    /**
     * Switches between the list and the progress container; the empty-message view is left as it
     * is.
     */
    private fun showProgress(isLoading: Boolean) {
        requireView().findViewById<ListView>(R.id.selectLevelListView)?.visibility = if (isLoading) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.selectLevelProgressContainer)?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * A null distance keeps the distance already set, which suits goals such as get fit that have
     * none.
     */
    fun setTypeAndDistance(type: Int, distance: Int?) {
        mCurrentType = type

        if (distance != null) {
            mCurrentDistance = distance
        }
    }

    /**
     * Hides both the progress container and the list, so that only the message stays visible.
     */
    fun showEmtpyOrError(message: String) {
        showProgress(false)

        requireView().findViewById<ListView>(R.id.selectLevelListView)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.selectLevelEmptyTextView)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.selectLevelEmptyTextView)?.text = message
    }

    companion object {
        /**
         * Argument keys for the goal type and the distance in metres read in onViewCreated.
         */
        private val TYPE = "type"
        private val DISTANCE = "distance"
    }

}

/*
 * Shows the user's training schedule as a list of week sections, with a row for every day from the
 * Monday of the first entry's week through the last entry's day. On resume, loadSchema gets
 * schemaDetailsModel from the host activity or downloads it, then loadTrainingen fetches the
 * user's entries, and displayData builds the day rows, groups them into seperatedListAdapter,
 * scrolls to today and may show a one-time dialog. The inschrijvingen and schemaDetailsModel
 * fields are the state these steps share; once both are set, a later resume rebuilds the list from
 * them without fetching. Tapping a day opens a detail fragment or another activity, and the
 * options menu offers share and a confirmed delete that restarts TrainingPlanActivity.
 */
package com.sybelix.trainingplans.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast

import com.sybelix.trainingplans.R
import com.sybelix.trainingplans.activities.TrainingPlanActivity
import com.sybelix.trainingplans.adapters.SeperatedTrainingListOverviewAdapter
import com.sybelix.trainingplans.adapters.TrainingPlanOverviewSimpleAdapter
import com.sybelix.trainingplans.api.TrainingServiceApi
import com.sybelix.trainingplans.fragments.selectplan.SelectPlanSuccessDialog
import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider
import com.sybelix.trainingplans.interfaces.TrainingPlanHost

import java.util.Date

import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.DialogHelpers
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.api.models.GenericModel
import nl.sybelix.common.api.models.SchemaDetailsModel
import nl.sybelix.common.api.models.SchemaModel.SchemaSamenvatting
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel.InschrijvingSamenvatting
import nl.sybelix.common.converters.DpConverter
import nl.sybelix.common.util.DateUtil
import nl.sybelix.common.util.DrawableUtil

import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

import timber.log.Timber

/**
 * The host activity is cast to TrainingPlanHost in several methods and to TrainingPlanActivity in
 * onViewCreated, so it must implement both or those calls throw ClassCastException.
 */
class TrainingPlanOverviewFragment : BaseFragment() {

    /**
     * Null until loadTrainingen succeeds; displayData treats the first element's Date as the start
     * and the last element's Date as the end of the shown span.
     */
    private var inschrijvingen: List<InschrijvingSamenvatting>? = null

    /**
     * Taken from the host in onAttach and loadSchema, or set by the download callback; it is
     * passed to the section adapter, and its SchemaUserId is the id sent by the delete action.
     */
    internal var schemaDetailsModel: SchemaDetailsModel? = null
    private var seperatedListAdapter: SeperatedTrainingListOverviewAdapter? = null
    /**
     * When set before the list is shown, tryShowFollowingNewTrainingPlanDialog passes it to a
     * SelectPlanSuccessDialog.
     */
    private var followingNewTrainingSChemaSamenvatting: SchemaSamenvatting? = null
    /**
     * displayData runs on every resume, so this flag keeps that dialog to one showing per fragment
     * instance.
     */
    private var newPlanDialogHasBeenShown: Boolean = false

    override fun getActionBarTitle(): String
        = getString(R.string.training_plans)

    override fun getActionBarConfig(): Int
        = 1

    /**
     * Requires an attached activity and loaded inschrijvingen; otherwise it logs and returns,
     * leaving the progress view as it was.
     */
    private fun displayData() {
        if (activity == null || this.inschrijvingen == null) {
            Timber.e("error in displayData")
            return
        }

        val activity = this.activity
        seperatedListAdapter = SeperatedTrainingListOverviewAdapter(activity, schemaDetailsModel)

        // The list is not sorted here, so the span depends on the order the API returned.
        val startDate = this.inschrijvingen!![0].Date
        val endDate = this.inschrijvingen!![this.inschrijvingen!!.size - 1].Date

        if (startDate == null) {
            Timber.e("Start date is null!")
        }
        if (endDate == null) {
            Timber.e("End date is null!")
        }

        // Joda day-of-week 1 is Monday, so a start on a Thursday moves back three days and every
        // first section begins on a Monday. The end is moved one day forward because isBefore is
        // exclusive; without it the last entry's day would be dropped.
        val firstDate = DateTime(startDate).withDayOfWeek(1).toDate()
        val lastDate = DateTime(endDate)
            .plusDays(1)
            .toDate()

        // Create full weeks
        var currentDate: DateTime? = DateTime(firstDate)
        // Counts weeks from 1 and is raised after each Sunday, so with a Monday start, days 1 to 7
        // are week 1 and day 8 is week 2.
        var currentWeek = 1

        val samenvattingen = ArrayList<InschrijvingSamenvatting>()
        // Visits each calendar day once; for a Monday start and an end nine days later, the loop
        // runs ten times.
        while (currentDate!!.isBefore(lastDate.time)) {
            var found = false

            // Only the first entry that falls on the day is kept because of the break, so each day
            // yields exactly one row.
            for (samenvatting in this.inschrijvingen!!) {
                if (samenvatting.Date != null && DateUtil.areDatesOnSameDay(
                        samenvatting.Date,
                        currentDate.toDate()
                    )
                ) {
                    // WeekInPlan is written onto the fetched entry itself, so the week number
                    // always comes from this calendar count.
                    samenvatting.WeekInPlan = currentWeek
                    samenvattingen.add(samenvatting)
                    found = true
                    break
                }
            }

            if (!found) {
                // A day with no entry gets a rest placeholder whose Id -1 marks it for onItemClick
                // to ignore.
                val newSamenvatting = StatistiekenVoorGebruikerModel().InschrijvingSamenvatting()
                newSamenvatting.Id = -1
                newSamenvatting.Titel = getString(R.string.training_plan_overview_rest)
                newSamenvatting.WeekInPlan = currentWeek
                newSamenvatting.Date = currentDate.toDate()

                // Placeholder days that DateUtil reports as before today are flagged completed;
                // today and later stay uncompleted.
                if (DateUtil.isDayBeforeToday(currentDate.toDate())) {
                    newSamenvatting.IsCompleted = true
                }

                samenvattingen.add(newSamenvatting)
            }

            if (currentDate.dayOfWeek == DateTimeConstants.SUNDAY) {
                currentWeek++
            }

            currentDate = currentDate.plusDays(1)
        }

        // Check if weeks change, if so, add new section
        var items = ArrayList<InschrijvingSamenvatting>()
        var previousWeek = 0

        for (index in samenvattingen.indices) {
            val i = samenvattingen[index]
            val date = i.Date

            if (DateTime(date).dayOfWeek == DateTimeConstants.MONDAY) {
                // The first row is always a Monday with nothing collected yet, so this check keeps
                // an empty section from being added.
                if (!items.isEmpty()) {
                    seperatedListAdapter!!.addSection(
                        previousWeek,
                        items,
                        TrainingPlanOverviewSimpleAdapter(activity, items, mAppConfig.locale)
                    )
                }

                // A new list is made rather than clearing the old one, because the previous list
                // is now held by the section just added.
                items = ArrayList()
                // The section title number comes from the Monday row that opens it.
                previousWeek = i.WeekInPlan
            }

            items.add(i)
        }

        // Add last week
        if (!items.isEmpty()) {
            seperatedListAdapter!!.addSection(
                previousWeek,
                items,
                TrainingPlanOverviewSimpleAdapter(activity!!, items, mAppConfig.locale)
            )
        }

        // Hides the progress container and shows the list.
        showProgress(false)

        // Display result
        val planOverviewList = requireView().findViewById<ListView>(R.id.planOverviewList)
        if (planOverviewList != null) {
            planOverviewList.adapter = seperatedListAdapter
        }

        // Get scroll position to today
        scrollToToday(samenvattingen)

        tryShowFollowingNewTrainingPlanDialog()
    }

    /**
     * An empty Inschrijvingen list hands control to TrainingPlanActivity.loadCorrectFragment
     * instead of drawing. A null response or list is not empty by this test, so inschrijvingen
     * becomes null and displayData logs and returns.
     */
    private fun loadTrainingen() {
        TrainingServiceApi.getMijnTrainingen(object : ApiCallback<StatistiekenVoorGebruikerModel>() {
            override fun onSuccess(mijnTrainingen: StatistiekenVoorGebruikerModel?) {
                if (mijnTrainingen?.Inschrijvingen?.isEmpty() == true) {
                    if (activity != null && activity is TrainingPlanActivity) {
                        val trainingPlanActivity = activity as TrainingPlanActivity?

                        trainingPlanActivity!!.loadCorrectFragment()
                    }

                    return
                }

                inschrijvingen = mijnTrainingen?.Inschrijvingen
                displayData()
            }

            override fun onFailure(error: Throwable) {

            }
        })
    }

    /**
     * Places today's row near the middle of the list: the offset is half the list height minus
     * half a 48dp row. With a 1000px tall list and a 144px row, the row sits 428px from the top.
     * The loop does not stop at a match, and since each day appears once there is at most one.
     */
    private fun scrollToToday(samenvattingen: List<InschrijvingSamenvatting>) {
        val lv = requireView().findViewById<ListView>(R.id.planOverviewList)
        val displayHeight = lv!!.height
        val itemHeight = DpConverter.dpToPx(48f)
        val displayListCenter = displayHeight / 2 - itemHeight / 2
        for (i in 0 until samenvattingen.size) {
            val summary = samenvattingen[i]
            if (DateUtil.areDatesOnSameDay(Date(), summary.Date)) {
                lv.setSelectionFromTop(i, displayListCenter)
            }
        }
    }

    /**
     * The progress container and the list always get opposite visibility, so exactly one of them
     * is shown.
     */
    private fun showProgress(show: Boolean) {
        val progressContainer = requireView().findViewById<LinearLayout>(R.id.planOverViewProgressContainer)
        if (progressContainer != null) {
            progressContainer.visibility = if (show) View.VISIBLE else View.GONE
        }

        val planOverviewList = requireView().findViewById<ListView>(R.id.planOverviewList)
        if (planOverviewList != null) {
            planOverviewList.visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    /**
     * The details request is started with the new fragment's callback before the fragment is
     * swapped in, so the response goes to the detail fragment rather than to this one.
     */
    private fun startDetailFragment(samenvatting: InschrijvingSamenvatting) {
        val f = TrainingPlanDetailFragment()
        f.setSamenvatting(samenvatting)

        TrainingServiceApi.getInschrijvingDetails(samenvatting.Id, null, null, null, f.callback)

        val trainingPlanActivity = activity as TrainingPlanActivity?
        trainingPlanActivity?.replaceFragment(R.id.container, f, true)
    }

    /**
     * Does nothing unless a following plan summary was set and the dialog has not yet been shown
     * from this instance.
     */
    private fun tryShowFollowingNewTrainingPlanDialog() {
        if (followingNewTrainingSChemaSamenvatting == null || newPlanDialogHasBeenShown) {
            return
        }

        val dialog = SelectPlanSuccessDialog()
        dialog.setSchemaSamenvatting(followingNewTrainingSChemaSamenvatting!!)
        dialog.show(activity?.supportFragmentManager, null)

        newPlanDialogHasBeenShown = true
    }

    /**
     * Takes one of three paths: with both values already loaded it only rebuilds the list. Without
     * a host model it downloads one and then fetches entries. Otherwise it fetches entries with
     * the host's model. The first two fetching paths show the progress view until displayData
     * hides it.
     */
    fun loadSchema() {
        if (schemaDetailsModel == null || inschrijvingen == null) {
            showProgress(true)
            val trainingPlanHost = activity as TrainingPlanHost

            schemaDetailsModel = trainingPlanHost.schemaDetailsModel
            if (schemaDetailsModel == null) {
                // Load schema details first.
                trainingPlanHost.downloadSchemaModel(object : ApiCallback<SchemaDetailsModel>() {
                    override fun onSuccess(schemaDetailsModel: SchemaDetailsModel) {
                        // The qualified this is needed because the callback's parameter shadows
                        // the field.
                        this@TrainingPlanOverviewFragment.schemaDetailsModel = schemaDetailsModel
                        loadTrainingen()
                    }

                    override fun onFailure(error: Throwable) {

                    }
                })

                return
            }

            // Load trainingen
            loadTrainingen()
        } else {
            displayData()
        }
    }

    /**
     * Copies the host's model as soon as the fragment is attached, so loadSchema can often skip
     * the download.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val trainingPlanHost = activity as TrainingPlanHost
        schemaDetailsModel = trainingPlanHost.schemaDetailsModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    /**
     * Clears any items already present, then inflates the menu with or without share depending on
     * the application's TrainingPlanConfigProvider. The delete icon is tinted only when the
     * inflated menu contains that item.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        menu?.clear()

        if ((activity?.application as TrainingPlanConfigProvider).enableSocialShares()) {
            if (inflater != null) {
                inflater.inflate(R.menu.training_overview_menu, menu)
            }
        } else {
            if (inflater != null) {
                inflater.inflate(R.menu.training_overview_menu_no_share, menu)
            }
        }

        //Set colors
        val deleteMenuItem = menu?.findItem(R.id.action_delete)

        if (deleteMenuItem != null) {
            val deleteIcon = DrawableUtil.setTint(
                context,
                R.drawable.delete,
                R.color.trainingplanButtonTextColor
            )
            deleteMenuItem.setIcon(deleteIcon)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reported each time the view is created, so returning to this screen reports it again.
        AnalyticsWrapper.reportStartScreen(
            context,
            getString(R.string.analytics_screen_training_plan_overview)
        )
        return inflater.inflate(R.layout.training_plan_overview_fragment, container, false)
    }

    /**
     * Share and delete both return true to mark the item handled; any other item returns false so
     * other handlers can take it.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val host = activity as TrainingPlanHost

        if (item!!.itemId == R.id.action_share) {
            host.showShareDialog()
            return true
        } else if (item.itemId == R.id.action_delete) {
            AnalyticsWrapper.sendButtonPressEvent(
                context,
                getString(R.string.analytics_button_press_training_plan_delete)
            )
            val clickListener = DialogInterface
            .OnClickListener { dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // With no schema model there is no SchemaUserId to send, so the user only gets
                    // the failure toast.
                    if (schemaDetailsModel == null) {
                        Toast.makeText(
                            activity,
                            getString(R.string.training_plan_delete_failed_message),
                            Toast.LENGTH_LONG
                        ).show()
                        return@OnClickListener
                    }

                    TrainingServiceApi.delete(
                        "", schemaDetailsModel!!.SchemaUserId,
                        object : ApiCallback<GenericModel>() {
                            override fun onSuccess(response: GenericModel) {
                                // Only a response with IsOk restarts TrainingPlanActivity and
                                // finishes the current one, so the host starts again after the
                                // plan is deleted. Any other response leaves the screen unchanged.
                                if (response.IsOk) {
                                    if (activity != null) {
                                        activity?.startActivity(
                                            Intent(
                                                activity,
                                                TrainingPlanActivity::class.java
                                            )
                                        )
                                    }

                                    if (activity != null) {
                                        activity?.finish()
                                    }
                                }
                            }

                            override fun onFailure(error: Throwable) {
                                // getString needs an attached fragment, so the toast is skipped
                                // once the fragment is detached.
                                if (!isAdded) {
                                    return
                                }
                                Toast.makeText(
                                    activity,
                                    getString(R.string.training_plan_delete_failed_message),
                                        Toast.LENGTH_LONG).show()
                            }
                        })
                }
            }

            DialogHelpers.showConfirmMessagebox(
                activity,
                getString(R.string.training_plan_delete_dialog_title),
                getString(R.string.training_plan_delete_dialog_message),
                clickListener
            )
            return true
        }

        return false
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the list is rebuilt each time the screen comes back.
        loadSchema()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val trainingPlanActivity = activity as TrainingPlanActivity
        // Sets the fragment's own toolbar as the activity's action bar, with the up button
        // enabled.
        val toolbar = requireView().findViewById<Toolbar>(R.id.planOverviewToolbar)
        (trainingPlanActivity.setSupportActionBar(toolbar))
        val actionBar = trainingPlanActivity.supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val lv = requireView().findViewById<ListView>(R.id.planOverviewList)
        if (lv != null) {
            lv.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val samenvatting =
                        seperatedListAdapter!!.getItem(position) as InschrijvingSamenvatting
                    // Rest placeholders built in displayData carry Id -1 and open nothing.
                    if (samenvatting.Id == -1) {
                        Timber.d("samenvatting.Id == -1")
                        return
                    }

                    // Available entries open the detail fragment. Others start the activity class
                    // the application's TrainingPlanConfigProvider returns from getInAppActivity.
                    if (samenvatting.IsAvailable) {
                        startDetailFragment(samenvatting)
                    } else {
                        val intent = Intent(
                            context,
                            (trainingPlanActivity.application as TrainingPlanConfigProvider).getInAppActivity()
                        )
                        startActivity(intent)
                    }
                }
            }
        }

        val listView = requireView().findViewById<ListView>(R.id.planOverviewList)
        // Registers the list so long presses can open a context menu for it.
        registerForContextMenu(listView)
    }

    fun setFollowingNewTrainingSchemaSamenvatting(mFollowingNewTrainingSchemaSamenvatting: SchemaSamenvatting) {
        this.followingNewTrainingSChemaSamenvatting = mFollowingNewTrainingSchemaSamenvatting
    }

    /**
     * Does the same work as startDetailFragment but uses the activity passed in, so it does not
     * depend on this fragment being attached and leaves this fragment's fields untouched.
     */
    fun setSamenvatting(trainingPlanActivity: TrainingPlanActivity, samenvatting: InschrijvingSamenvatting) {
        val f = TrainingPlanDetailFragment()
        f.setSamenvatting(samenvatting)

        TrainingServiceApi.getInschrijvingDetails(samenvatting.Id, null, null, null, f.callback)

        trainingPlanActivity.replaceFragment(R.id.container, f, true)
    }
}

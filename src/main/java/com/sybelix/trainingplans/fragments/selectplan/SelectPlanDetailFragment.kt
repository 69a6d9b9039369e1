/*
 * Shows the details of one training plan summary and lets the user start that plan.
 * setTrainingPlan supplies the summary. onViewCreated fills the header, weeks, workouts per week,
 * price and description from it and wires the controls. The frequency spinner and the date picker
 * write into mTrainingplanOptions, which onResume creates. The start button, or a successful
 * PurchaseCompleteEvent from EventBus, calls startNewTrainingPlan; that saves the options through
 * TrainingServiceApi and, on success, replaces this screen with TrainingPlanOverviewFragment.
 */
package com.sybelix.trainingplans.fragments.selectplan

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sybelix.trainingplans.R
import com.sybelix.trainingplans.activities.TrainingPlanActivity
import com.sybelix.trainingplans.adapters.WizardPlanSpinnerAdapter
import com.sybelix.trainingplans.api.TrainingServiceApi
import com.sybelix.trainingplans.fragments.BaseFragment
import com.sybelix.trainingplans.fragments.TrainingPlanOverviewFragment
import com.sybelix.trainingplans.interfaces.PurchaseCompleteEvent
import com.sybelix.trainingplans.interfaces.TrainingPlanHost

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import kotlinx.android.synthetic.main.training_plan_detail_fragment.*

import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.DialogHelpers
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.api.models.GenericModel
import nl.sybelix.common.api.models.SchemaModel
import nl.sybelix.common.api.models.trainingplans.TrainingPlanModel
import nl.sybelix.common.api.models.trainingplans.TrainingPlanOptions
import nl.sybelix.common.util.ArrayUtil
import nl.sybelix.common.util.MathUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class SelectPlanDetailFragment : BaseFragment() {

    /**
     * Holds the choices sent by startNewTrainingPlan; the spinner and date listeners dereference
     * it with !!, so it must be set before they fire (onResume creates it if nothing assigned it
     * first).
     */
    var mTrainingplanOptions : TrainingPlanOptions? = null
    private var schemaSamenvatting : SchemaModel.SchemaSamenvatting? = null
    /**
     * True only while the save request is in flight; both save callbacks reset it.
     */
    private var mIsBusyWithRequest : Boolean = false

    /**
     * While busy, the progress container replaces the summary text and the start button is
     * disabled, so the plan cannot be saved twice from the button.
     */
    private fun showProgress(show : Boolean) {

        planDetailProgressContainer?.visibility = if (show) View.VISIBLE else View.GONE
        planDetailSummary?.visibility = if (!show) View.VISIBLE else View.GONE
        planDetailStartButton?.isEnabled = !show
    }

    internal fun startNewTrainingPlan() {

        showProgress(true)
        mIsBusyWithRequest = true

        // The save runs asynchronously; the screen stays in its progress state until one of the
        // two callbacks runs.
        TrainingServiceApi.save(mTrainingplanOptions, object : ApiCallback<TrainingPlanModel>() {
            override fun onSuccess(responseModel: TrainingPlanModel) {

                // Reset before the host check, so the flag clears even when the fragment is no
                // longer attached to a TrainingPlanHost.
                mIsBusyWithRequest = false

                (activity as TrainingPlanHost?)?.let {

                    if (responseModel.IsOk) {
                        val trainingPlanOverviewFragment = TrainingPlanOverviewFragment()
                        // The !! requires that setTrainingPlan was called; the overview fragment
                        // is handed the same summary that was saved.
                        trainingPlanOverviewFragment.setFollowingNewTrainingSchemaSamenvatting(schemaSamenvatting!!)
                        // The back stack is cleared before the replace, so Back from the overview
                        // does not return to this detail screen or the wizard before it.
                        it.clearBackStack()
                        // The four animations are enter, exit, pop-enter and pop-exit, in that
                        // order.
                        mFragmentListener.replaceFragment(R.id.container, trainingPlanOverviewFragment, R.anim.fragment_slide_in_from_right, R.anim.fragment_slide_out_from_left, R.anim.fragment_slide_in_from_left, R.anim.fragment_slide_out_right, false)

                        showProgress(false)


                    }
                    else {
                        showProgress(false)

                        // The server's rejection message is shown in the summary area and also in
                        // a dialog.
                        planDetailSummary?.visibility = View.VISIBLE
                        planDetailSummary?.text = responseModel.Message


                        DialogHelpers.showFoutMelding(activity, getString(R.string.error), responseModel.Message)
                    }
                }
            }

            override fun onFailure(error: Throwable) {

                mIsBusyWithRequest = false
                // Without this check, getString would fail once the fragment is detached, because
                // it needs the host context.
                if (!isAdded) return
                DialogHelpers.showFoutMelding(activity, getString(R.string.training_plan_error_saving_plan_title), getString(R.string.activity_save_error_saving_plan_message))

                showProgress(false)
            }
        })

    }

    /**
     * For a loaded summary the title reads "distance - level", built from the two display fields.
     */
    override fun getActionBarTitle(): String {

        if (schemaSamenvatting == null) {
            return getString(R.string.training_plans)
        } else {
            return "${schemaSamenvatting!!.AfstandForDisplay} - ${schemaSamenvatting!!.NiveauForDisplay}"
        }

    }

    override fun getActionBarConfig(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The translucent status bar flag is added here and in onResume and cleared in onPause, so
        // other screens in the same activity do not keep it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without a parent, which is why the lint warning is suppressed;
        // its root layout parameters are therefore not resolved against the container.
        val view = inflater.inflate(R.layout.training_plan_detail_fragment, null)

        AnalyticsWrapper.reportStartScreen(context, getString(R.string.analytics_screen_training_plan_details))

        return view
    }

    /**
     * Delivered only while registered, between onStart and onStop. A completed purchase starts the
     * plan directly, without the canStartTrainingPlan check used by the start button.
     */
    @Subscribe
    fun onEvent(evt : PurchaseCompleteEvent) {
        if (evt.isOk) {
            startNewTrainingPlan()
        } else {
            DialogHelpers.showFoutMelding(context, "Fout", "Er ging iets fout tijdens de aankoop. Er is geen geld afgeschreven, probeer het later nog eens.")
        }
    }

    override fun onPause() {
        super.onPause()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onResume() {
        super.onResume()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Created only once, so the frequency and start date chosen earlier survive pause and
        // resume; with a summary, the options carry its Id.
        if (mTrainingplanOptions == null) {
           mTrainingplanOptions = if (schemaSamenvatting == null) TrainingPlanOptions() else TrainingPlanOptions(schemaSamenvatting!!.Id)
        }
    }

    override fun onStart() {
        super.onStart()

        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be a TrainingPlanActivity, because its toolbar becomes the support action
        // bar.
        val trainingActivity = activity as TrainingPlanActivity

        val toolbar = planDetailToolbar

        trainingActivity.setSupportActionBar(toolbar)

        // set back-navigation
        trainingActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Labels and ints come from parallel arrays, so a spinner position maps to the count at
        // the same index.
        planDetailFrequencySpinner?.adapter = WizardPlanSpinnerAdapter(trainingActivity,
                resources.getStringArray(R.array.training_plan_times_per_week),
                resources.getIntArray(R.array.training_plan_times_per_week_ints))

        val workoutsPerWeek = resources.getIntArray(R.array.training_plan_times_per_week_ints)

        schemaSamenvatting?.let {

            it.AfstandInM?.let {

                // toInt() / 1000 is integer division, so a distance of 21097 m passes 21 to
                // MathUtils.round, and the label is that result followed by K.
                planDetailShortTitle?.text = "${MathUtils.round(it.toInt() / 1000)}K"
            }

            planDetailWeeks?.text = "${it.AmountOfWeeks} ${getString(R.string.training_plan_unit_weeks)}"

            // This guard avoids a division by zero. Example: 48 workouts over 12 weeks shows 4 per
            // week.
            if (it.AmountOfWeeks != 0) {
                planDetailWorkouts?.text = "${it.AmountOfWorkouts / it.AmountOfWeeks} ${getString(R.string.training_plan_per_week)}"
            }
            planDetailPrice?.text = if (mAppConfig.userHasPlus()) {
                it.AfstandForDisplay
            } else {
                "€3,33"
            }

            planDetailSummary?.text = it.Omschrijving

            // Only levels 1 to 4 load a level-specific header image; any other level loads none
            // here.
            if (it.Niveau == 1) {
                Glide.with(context).load(R.drawable.plan_beginner).into(planDetailHeaderImage)
            } else if (it.Niveau == 2) {
                Glide.with(context).load(R.drawable.plan_basic).into(planDetailHeaderImage)
            } else if (it.Niveau == 3) {
                Glide.with(context).load(R.drawable.plan_intermediate).into(planDetailHeaderImage)
            } else if (it.Niveau == 4) {
                Glide.with(context).load(R.drawable.plan_advanced).into(planDetailHeaderImage)
            }

            // Preselects the spinner entry whose int equals workouts divided by weeks. For
            // example, 36 workouts over 12 weeks looks up 3 in the int array and selects that
            // index.
            if (it.AmountOfWeeks != 0 && it.AmountOfWorkouts != 0) {
                val mWorkoutsForTraining = it.AmountOfWorkouts / it.AmountOfWeeks
                val listTimesPerWeek = ArrayUtil.toIntegerList(workoutsPerWeek)
                planDetailFrequencySpinner?.setSelection(listTimesPerWeek.indexOf(mWorkoutsForTraining))
            } else {
                planDetailFrequencySpinner?.setSelection(0)
            }
        }

        planDetailFrequencySpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The position indexes the same int array that backs the adapter, so the stored
                // value is a count, not a position.
                mTrainingplanOptions!!.WorkoutsPerWeek = workoutsPerWeek[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        planDetailStartDateButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val cal = Calendar.getInstance()

                // The picker opens on today's date.
                val datePicker = DatePickerDialog(context,
                        R.style.TrainingPlans_DatePickerDialog,
                        DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                            val cal = GregorianCalendar()
                            // DatePicker months are zero-based, like Calendar.set, so they are
                            // passed through unchanged. The new GregorianCalendar keeps the
                            // current time of day, and only the date fields change.
                            cal.set(year, month, dayOfMonth)

                            val newDate = Date(cal.timeInMillis)

                            // The label shows the month one-based, as yyyy-MM-dd, while the Date
                            // itself goes into the options.
                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                            planDetailStartDate?.text = sdf.format(newDate)
                            mTrainingplanOptions!!.StartDate = newDate
                        },
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH))
                datePicker.show()
            }
        })

        planDetailFrequencyButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The visible button only forwards the click, opening the spinner's dropdown.
                planDetailFrequencySpinner?.performClick()
            }
        })

        planDetailStartButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The plan starts only if this check returns IsOk. A failure, or a response that
                // is not OK, leaves the screen unchanged without any message.
                mAppConfig.canStartTrainingPlan(0, trainingActivity, object : ApiCallback<GenericModel>() {
                    override fun onSuccess(response: GenericModel) {
                        if (response.IsOk)
                            startNewTrainingPlan()
                    }

                    override fun onFailure(error: Throwable) {

                    }
                })
            }
        })

        Glide.with(trainingActivity).load(R.drawable.plan_basic).into(planDetailHeaderImage)

        // Shrinks the short title to nothing as the app bar collapses and grows it back as the bar
        // expands.
        planDetailAppBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Starts at 1, which treats the bar as fully expanded before the first callback.
            private var lastOffset = 1f

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

                if (appBarLayout == null) {
                    return
                }

                // 1 means fully expanded and 0 fully collapsed. Example: with totalScrollRange 400
                // and verticalOffset -100, (400 - 100) / 400 = 0.75.
                val offsetAsPercent = (appBarLayout.totalScrollRange - Math.abs(verticalOffset)).toFloat() / appBarLayout.totalScrollRange.toFloat()

                Timber.d(String.format("%s / %s = %s", Math.abs(verticalOffset), appBarLayout.totalScrollRange, offsetAsPercent))

                // The first two branches react to leaving the fully expanded or fully collapsed
                // state. The last two catch fast scrolls that skip those exact values: they hide
                // the title below 10% while it is still shown, and show it above 90% while it is
                // still hidden.
                if (lastOffset == 1f && offsetAsPercent < 1f) {
                    requireView().findViewById<TextView>(R.id.planDetailShortTitle).animate().scaleX(0f).scaleY(0f).setDuration(150).start()
                } else if (lastOffset == 0f && offsetAsPercent > 0f) {
                    requireView().findViewById<TextView>(R.id.planDetailShortTitle).animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                } else if (offsetAsPercent < 0.1f && planDetailShortTitle.scaleX == 1f) {
                    requireView().findViewById<TextView>(R.id.planDetailShortTitle).animate().scaleX(0f).scaleY(0f).setDuration(150).start()
                } else if (offsetAsPercent > 0.9f && planDetailShortTitle.scaleX == 0f) {
                    requireView().findViewById<TextView>(R.id.planDetailShortTitle).animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                }

                // Stored so the next callback can tell whether the bar has just left a fully
                // expanded or fully collapsed state.
                lastOffset = offsetAsPercent
            }
        })

    }

    /**
     * Must be called before the view is created and before onResume, because both read this
     * summary to fill the screen and build the options.
     */
    fun setTrainingPlan(plan: SchemaModel.SchemaSamenvatting) {
        this.schemaSamenvatting = plan
    }
}

/*
 * Home-screen card that shows the user's next training from their training plan. The constructors
 * inflate the layout and show a progress indicator. `onLoad` requests the user's schema. When the
 * schema has a name, it switches to the has-workout layout and requests the user's enrolments.
 * `displayData` then picks an enrolment, fills in its weekday, day number and title, and makes the
 * tile open `TrainingPlanActivity` with that enrolment posted as a sticky EventBus event. With no
 * schema name, or with no matching enrolment, the no-workout layout is shown. Both requests are
 * stored in the same field, so detaching cancels whichever request was started last.
 */
package com.dornevik.eventapp.homescreen.cards

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.activities.BaseActivity
import com.dornevik.eventapp.activities.WorkoutActivity
import com.dornevik.eventapp.config.models.EventTileSummary
import com.sybelix.trainingplans.activities.TrainingPlanActivity
import com.sybelix.trainingplans.api.TrainingServiceApi

import java.text.SimpleDateFormat

import nl.jalnedex.projectx.events.R
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.api.models.SchemaDetailsModel
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel.InschrijvingSamenvatting
import nl.sybelix.common.util.DateUtil

import org.greenrobot.eventbus.EventBus

import retrofit2.Call

import timber.log.Timber

class OverviewTrainingCard : BaseCard, LoadTile {
    /**
     * Set in `onLoad`; the click listeners check it before starting activities.
     */
    private var activity: BaseActivity? = null

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup()
    }

    /**
     * Holds the schema request first, then the enrolments request that replaces it;
     * `onDetachedFromWindow` cancels whatever it holds.
     */
    private var getMijnSchemaCall: Call<*>? = null
    /**
     * Assigned only on enrolment success, just before `displayData`, which dereferences it with
     * `!!`.
     */
    private var inschrijvingen: List<InschrijvingSamenvatting>? = null

    private fun displayData() {
        var currentInschrijving: InschrijvingSamenvatting? = null

        // Takes the first enrolment in list order for which `isDayAfterToday` holds, not the
        // earliest date. For entries A (check false), B (no date), C (true) and D (true), B is
        // logged and skipped and C is shown.
        for (inschrijving in inschrijvingen!!) {
            if (inschrijving.Date == null) {
                Timber.e("Error while parsing " + inschrijving.Date)
                continue
            }

            if (DateUtil.isDayAfterToday(inschrijving.Date)) {
                currentInschrijving = inschrijving
                break
            }
        }

        // Hidden before either outcome, so the progress indicator never covers the result.
        showLoadingUi(false)

        // An empty list, or one with no matching date, falls back to the no-workout layout.
        if (currentInschrijving == null) {
            val hasWorkout = findViewById(R.id.tileTrainingPlanHasWorkoutLayout) as LinearLayout?
            if (hasWorkout != null) {
                hasWorkout.visibility = View.INVISIBLE
            }

            val hasNoWorkout = findViewById(R.id.tileTrainingPlanHasNoWorkoutLayout) as LinearLayout?
            if (hasNoWorkout != null) {
                hasNoWorkout.visibility = View.VISIBLE
            }

            return
        }

        val date = currentInschrijving.Date

        val dayName = findViewById(R.id.tileTrainingPlanDateDayName) as TextView?
        if (dayName != null) {
            // Uses the app settings' locale, which must be non-null. `EEE` gives the abbreviated
            // weekday and `d` gives the unpadded day of the month, so the 5th shows as "5".
            dayName.text = SimpleDateFormat("EEE", EventApp.getApp().settings!!.locale).format(date)
        }

        val dayNumber = findViewById(R.id.tileTrainingPlanDateDayNumber) as TextView?
        if (dayNumber != null) {
            dayNumber.text = SimpleDateFormat("d", EventApp.getApp().settings!!.locale).format(date)
        }

        val description = findViewById(R.id.tileTrainingPlanDescription) as TextView?
        if (description != null) {
            description.text = currentInschrijving.Titel
        }

        val hasWorkout = findViewById(R.id.tileTrainingPlanHasWorkoutLayout) as LinearLayout?
        if (hasWorkout != null) {
            // The enrolment is posted as a sticky event before the activity starts, so the
            // training plan screen can still receive it when it registers later. Visibility of
            // this layout was already set by the schema callback.
            hasWorkout.setOnClickListener {
                val intent = Intent(activity, TrainingPlanActivity::class.java)
                EventBus.getDefault().postSticky(currentInschrijving)
                activity!!.startActivity(intent)
            }
        }
    }

    private fun loadTrainingen() {
        // Overwrites the stored schema call, so a later detach cancels this request instead.
        getMijnSchemaCall = TrainingServiceApi.getMijnTrainingen(object : ApiCallback<StatistiekenVoorGebruikerModel>() {
            // On failure, only the progress indicator is hidden; the has-workout layout chosen
            // earlier stays shown without enrolment data.
            override fun onFailure(error: Throwable) {
                showLoadingUi(false)
            }

            override fun onSuccess(model: StatistiekenVoorGebruikerModel) {
                inschrijvingen = model.Inschrijvingen
                displayData()
            }
        })
    }

    private fun showLoadingUi(b: Boolean) {
        val container = findViewById(R.id.tileTrainingPlanProgressLayout) as LinearLayout?
        if (container != null) {
            // `INVISIBLE` keeps the container's space in the layout, unlike `GONE`.
            container.visibility = if(b) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun setup() {
        // Inflates the layout from the scorerun resources, while view IDs elsewhere come from the
        // imported `R`.
        inflateView(com.dornevik.eventapp.scorerun.R.layout.tile_training_plan)
        showLoadingUi(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the pending request once the card leaves the window.
        if (getMijnSchemaCall != null) {
            getMijnSchemaCall!!.cancel()
        }
    }

    override fun onLoad(applicationContext: Context?, tileSummary: EventTileSummary) {
        // The context must be a `BaseActivity`; it is kept for the click listeners and for
        // `displayData`.
        activity = context as BaseActivity
        getMijnSchemaCall = TrainingServiceApi.getMijnSchema(object : ApiCallback<SchemaDetailsModel>() {
            override fun onFailure(error: Throwable) {
                showLoadingUi(false)
            }

            override fun onSuccess(model: SchemaDetailsModel?) {
                // A null model, a null schema or a null name all lead to the no-plan branch.
                val schemaName = model?.Schema?.Naam;

                if (schemaName != null) {
                    val hasWorkout = findViewById(R.id.tileTrainingPlanHasWorkoutLayout) as LinearLayout?
                    if (hasWorkout != null) {
                        hasWorkout.visibility = View.VISIBLE
                    }

                    val hasNoWorkout = findViewById(R.id.tileTrainingPlanHasNoWorkoutLayout) as LinearLayout?
                    if (hasNoWorkout != null) {
                        hasNoWorkout.visibility = View.INVISIBLE
                    }

                    // The progress indicator stays visible until the enrolments request finishes.
                    loadTrainingen()
                } else {
                    val hasWorkout = findViewById(R.id.tileTrainingPlanHasWorkoutLayout) as LinearLayout?
                    if (hasWorkout != null) {
                        hasWorkout.visibility = View.INVISIBLE
                    }

                    val hasNoWorkout = findViewById(R.id.tileTrainingPlanHasNoWorkoutLayout) as LinearLayout?
                    if (hasNoWorkout != null) {
                        hasNoWorkout.visibility = View.VISIBLE
                    }

                    showLoadingUi(false)
                }
            }
        })

        // The start-plan and start-run buttons are wired immediately, whatever the outcome of the
        // requests.
        val startPlan = findViewById(R.id.tileTrainingPlanStartPlanLayout) as LinearLayout?
        if (startPlan != null) {
            startPlan.setOnClickListener {
                if (activity != null) {
                    activity!!.startActivity(Intent(activity, TrainingPlanActivity::class.java))
                }
            }
        }

        val startRun = findViewById(R.id.tileTrainingPlanStartRunLayout) as LinearLayout?
        if (startRun != null) {
            startRun.setOnClickListener {
                if (activity != null) {
                    activity!!.startActivity(Intent(activity, WorkoutActivity::class.java))
                }
            }
        }
    }
}

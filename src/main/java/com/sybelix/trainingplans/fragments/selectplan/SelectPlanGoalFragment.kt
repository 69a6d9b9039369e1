/*
 * Shows the training-plan goal picker and wires each goal tile either to a plan request or, in
 * event apps where a bib claim is mandatory but missing, only dims the tiles. onViewCreated sets
 * up the toolbar, the premium banner, the goal tiles, a "YOU" marker on the tile matching the
 * stored race distance, and a participant call-to-action. A goal tap goes through
 * getTrainingPlansToDisplay, which either shows a login dialog or swaps in a reused
 * SelectPlanLevelFragment and starts the plan request with that fragment's callback. Both login
 * dialogs set continuation flags on the application's TrainingPlanConfigProvider before starting
 * the login activity.
 */
package com.sybelix.trainingplans.fragments.selectplan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.sybelix.trainingplans.R
import com.sybelix.trainingplans.activities.TrainingPlanActivity
import com.sybelix.trainingplans.activities.TrainingPlanWizardActivity
import com.sybelix.trainingplans.api.TrainingServiceApi
import com.sybelix.trainingplans.fragments.BaseFragment
import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider

import nl.sybelix.common.AnalyticsWrapper

class SelectPlanGoalFragment : BaseFragment() {
    /**
     * Created on the first goal tap and reused afterwards, so later taps reconfigure and re-show
     * the same instance.
     */
    private var mSelectLevelFragment: SelectPlanLevelFragment? = null

    /**
     * Builds a "YOU" label in white on the primary colour with a white arrow on its right. It then
     * puts that label in place of the given tile's last child; onViewCreated calls this for the
     * tile matching the stored race distance.
     */
    private fun setYouOnLayout(layout: LinearLayout) {
        val youButton = TextView(activity)

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_VERTICAL
        params.rightMargin = resources.getDimension(R.dimen.margin_xlarge).toInt()
        youButton.layoutParams = params
        youButton.setPadding(resources.getDimension(R.dimen.margin_medium).toInt(), 0, 0, 0)
        youButton.setText(R.string.training_plan_goal_YOU)
        youButton.setTextColor(resources.getColor(R.color.white))
        youButton.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        youButton.gravity = Gravity.CENTER_VERTICAL

        // Setup the arrow-image. Black arrows will be used, make them all white
        val arrowIconSize = resources.getDimension(R.dimen.icon_size_smallest).toInt()
        // The bounds must be set before draw, because the drawable paints only inside its bounds.
        val arrowImage = resources.getDrawable(R.drawable.arrow_right)
        arrowImage.setBounds(0, 0, arrowIconSize, arrowIconSize)

        // Convert drawable to bitmap
        val arrowBitmap = Bitmap.createBitmap(arrowIconSize, arrowIconSize, Bitmap.Config.ARGB_8888)
        val arrowImageCanvas = Canvas(arrowBitmap)
        arrowImage.draw(arrowImageCanvas)

        // Create a new bitmap and draw a white arrow
        val whiteArrowBitmap = Bitmap.createBitmap(arrowIconSize, arrowIconSize, Bitmap.Config.ARGB_8888)
        val whiteArrowBitmapCanvas = Canvas(whiteArrowBitmap)
        whiteArrowBitmapCanvas.drawColor(Color.WHITE)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = Color.BLACK
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        whiteArrowBitmapCanvas.drawBitmap(arrowBitmap, 0f, 0f, p)

        val whiteArrowImage = BitmapDrawable(resources, whiteArrowBitmap)
        whiteArrowImage.setBounds(0, 0, arrowIconSize, arrowIconSize)
        youButton.setCompoundDrawables(null, null, whiteArrowImage, null)

        // Add the "YOU"-button to the appropriate container
        layout.removeViewAt(layout.childCount - 1) // Replaces the container's last child
        layout.addView(youButton)
    }

    override fun getActionBarConfig(): Int
        = 1

    override fun getActionBarTitle(): String {
        return getString(R.string.training_plan_select_goal)
    }

    /**
     * The main method to call when a user wants to get a new plan
     */
    fun getTrainingPlansToDisplay(type: Int, distance: Int?) {
        // Needs the fragment to be attached and its application to implement
        // TrainingPlanConfigProvider.
        val configProvider = activity?.application as TrainingPlanConfigProvider
        // The login gate applies only when a login activity is provided; with none, a logged-out
        // user goes straight on to plan selection.
        if(!configProvider.isLoggedIn && configProvider.getLoginActivity() != null) {
            AlertDialog.Builder(activity!!, R.style.MyAlertDialog)
                    .setTitle(getString(R.string.login))
                    .setMessage(getString(R.string.training_plan_activity_account_needed))
                    .setNeutralButton(getString(R.string.ok)) { dialog, which ->
                        val loginActivity = configProvider.getLoginActivity()
                        // Unlike the participant button's dialog, this one turns off continuing to
                        // the bib claim and only continues to training plans.
                        configProvider.setContinueToBibClaim(false)
                        configProvider.setContinueToTrainingPlans(true)
                        configProvider.loginForTrainingPlans(true)
                        val loginIntent = Intent(activity, loginActivity)
                        loginIntent.putExtra("hideSkipForNow", true)
                        startActivity(loginIntent)
                    }.setCancelable(false).show()
            // The chosen type and distance are not stored here, so nothing is navigated or
            // requested until a later tap.
            return
        }
        if (mSelectLevelFragment == null) {
            mSelectLevelFragment = SelectPlanLevelFragment()
        }
        // The level fragment gets its type and distance before it is shown and before the request
        // starts.
        mSelectLevelFragment?.setTypeAndDistance(type, distance)
        mFragmentListener.replaceFragment(R.id.container, mSelectLevelFragment, R.anim.fragment_slide_in_from_right, R.anim.fragment_slide_out_from_left, R.anim.fragment_slide_in_from_left, R.anim.fragment_slide_out_right, true)

        // The response goes to the level fragment's callback, not to this fragment; for example,
        // the half-marathon tile calls getTrainingPlan(1, 21097, callback).
        TrainingServiceApi.getTrainingPlan(type, distance, mSelectLevelFragment!!.getCallBack())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AnalyticsWrapper.reportStartScreen(context, getString(R.string.analytics_screen_training_plan_choose_goal))
        // With a null root, the layout's own layout_* attributes are not applied when it is
        // inflated.
        return inflater.inflate(R.layout.training_plan_select_goal_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as TrainingPlanActivity).setSupportActionBar(view!!.findViewById(R.id.toolbar))
        (activity as TrainingPlanActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val configProvider = activity!!.application as TrainingPlanConfigProvider

        // Must run here rather than earlier, because it reads view, which is only set once
        // onCreateView has returned.
        setupPremiumView()

        // Disable button when:
        //  - we have to claim the bib first
        //  - we're in a event app (only available for events)
        //  - we haven't claimed the bib code yet
        if(configProvider.isBibClaimForTrainingPlansMandatory && configProvider.isEventApp && !configProvider.isBibClaimed) {
            // Disabled tiles are only dimmed and get no click listeners, so taps do nothing. All
            // three conditions must hold; an event app with a mandatory but already claimed bib
            // gets live tiles.
            val alphaOfDisabledButtons = 0.5f
            view!!.findViewById<LinearLayout>(R.id.selectGoal5k).alpha = alphaOfDisabledButtons
            view!!.findViewById<LinearLayout>(R.id.selectGoal10k).alpha = alphaOfDisabledButtons
            view!!.findViewById<LinearLayout>(R.id.selectGoal15k).alpha = alphaOfDisabledButtons
            view!!.findViewById<LinearLayout>(R.id.selectGoal10em).alpha = alphaOfDisabledButtons
            view!!.findViewById<LinearLayout>(R.id.selectGoalHalfMarathon).alpha = alphaOfDisabledButtons
            view!!.findViewById<LinearLayout>(R.id.selectGoalMarathon).alpha = alphaOfDisabledButtons
            view!!.findViewById<LinearLayout>(R.id.selectGoalGetFit).alpha = alphaOfDisabledButtons
            view!!.findViewById<LinearLayout>(R.id.selectGoalLoseWeight).alpha = alphaOfDisabledButtons
            view!!.findViewById<Button>(R.id.selectGoalStartWizardButton).alpha = alphaOfDisabledButtons
        } else {
            // Race tiles use type 1 with the distance in metres, the same unit as the thresholds
            // below; the fitness and weight tiles pass types 5 and 4 with no distance.
            view!!.findViewById<LinearLayout>(R.id.selectGoal5k).setOnClickListener { v -> getTrainingPlansToDisplay(1, 5000) }
            view!!.findViewById<LinearLayout>(R.id.selectGoal10k).setOnClickListener { v -> getTrainingPlansToDisplay(1, 10000) }
            view!!.findViewById<LinearLayout>(R.id.selectGoal15k).setOnClickListener { v -> getTrainingPlansToDisplay(1, 15000) }
            view!!.findViewById<LinearLayout>(R.id.selectGoal10em).setOnClickListener { v -> getTrainingPlansToDisplay(1, 16093) }
            view!!.findViewById<LinearLayout>(R.id.selectGoalHalfMarathon).setOnClickListener { v -> getTrainingPlansToDisplay(1, 21097) }
            view!!.findViewById<LinearLayout>(R.id.selectGoalMarathon).setOnClickListener { v -> getTrainingPlansToDisplay(1, 42195) }
            view!!.findViewById<LinearLayout>(R.id.selectGoalGetFit).setOnClickListener { v -> getTrainingPlansToDisplay(5, null) }
            view!!.findViewById<LinearLayout>(R.id.selectGoalLoseWeight).setOnClickListener { v -> getTrainingPlansToDisplay(4, null) }
            // The wizard gets the current bib-claim state as fillUserData. It is started through
            // the activity, so the result with request code 0 goes to the activity and not to this
            // fragment.
            view!!.findViewById<Button>(R.id.selectGoalStartWizardButton).setOnClickListener {
                val intent = Intent(activity, TrainingPlanWizardActivity::class.java)
                intent.putExtra("fillUserData", configProvider.isBibClaimed)
                activity!!.startActivityForResult(intent, 0)
            }
        }

        // Check if the user has already set a goal: In this case, the YOU-button will be shown for their current goal
        val raceDistanceMeters = configProvider.getRaceDistanceMeters()
        // Zero or a negative value means no goal is set, so no tile gets the marker.
        if(raceDistanceMeters > 0) {
            // Thresholds leave some slack around each distance
            var layoutToDisplay: LinearLayout = view!!.findViewById(R.id.selectGoal5k)
            if (raceDistanceMeters > 35000) { // > 35.000 meters -> marathon
                layoutToDisplay = view!!.findViewById(R.id.selectGoalMarathon)
            } else if (raceDistanceMeters > 20000) { // > 20.000 meters -> half-marathon
                layoutToDisplay = view!!.findViewById(R.id.selectGoalHalfMarathon)
            } else if (raceDistanceMeters > 15900) { // > 15.900 meters -> 10-em
                layoutToDisplay = view!!.findViewById(R.id.selectGoal10em)
            } else if (raceDistanceMeters > 14900) { // > 14.900 meters -> 15km
                layoutToDisplay = view!!.findViewById(R.id.selectGoal15k)
            }  else if (raceDistanceMeters > 9900) { // > 9.900 meters -> 10km
                layoutToDisplay = view!!.findViewById(R.id.selectGoal10k)
            }
            setYouOnLayout(layoutToDisplay)
        }

        // Only shown in event apps when the bib hasn't been claimed yet
        val showContainerToClaimBibCode = !configProvider.isBibClaimed && configProvider.isEventApp
        if(showContainerToClaimBibCode) {
            val participantContainer: LinearLayout = view!!.findViewById(R.id.selectGoalParticipantLayout)
            participantContainer.visibility = View.VISIBLE

            // Texts depend on whether a bib claim is mandatory
            val participantText = if(configProvider.isBibClaimForTrainingPlansMandatory) R.string.training_plan_goal_this_feature_only_participants else R.string.training_plan_goal_are_you_participant
            view!!.findViewById<TextView>(R.id.selectGoalParticipantText).setText(participantText)

            val ctaText = if(configProvider.isBibClaimForTrainingPlansMandatory) R.string.training_plan_goal_connect_bib_to_start_plan else R.string.training_plan_goal_connect_bib_to_get_plan
            view!!.findViewById<TextView>(R.id.selectGoalParticipantCtaButton).setText(ctaText)

            // Login state and isBibClaimed are read when the button is clicked, not at setup. A
            // claim completed while this view lives therefore leads to the wizard branch.
            view!!.findViewById<TextView>(R.id.selectGoalParticipantCtaButton).setOnClickListener {
                if(!configProvider.isLoggedIn && configProvider.getLoginActivity() != null) {
                    val builder = AlertDialog.Builder(activity!!, R.style.MyAlertDialog)
                    builder.setTitle(getString(R.string.login))
                            .setMessage(getString(R.string.training_plan_activity_account_needed))
                            .setNeutralButton(getString(R.string.ok)) { dialog, which ->
                                val loginActivity = configProvider.getLoginActivity()
                                // Here the flags ask to continue to the bib claim as well as to
                                // training plans.
                                configProvider.setContinueToBibClaim(true)
                                configProvider.setContinueToTrainingPlans(true)
                                configProvider.loginForTrainingPlans(true)
                                val loginIntent = Intent(activity, loginActivity)
                                loginIntent.putExtra("hideSkipForNow", true)
                                startActivity(loginIntent)
                            }.setCancelable(false).show()
                } else if(!configProvider.isBibClaimed) {
                    mAppConfig.startBibClaimForTrainingPlans(activity!!)
                } else {
                    // Bib was already claimed
                    val intent = Intent(activity, TrainingPlanWizardActivity::class.java)
                    // Always passes true here, whereas the wizard button passes the live bib-claim
                    // flag.
                    intent.putExtra("fillUserData", true)
                    activity!!.startActivityForResult(intent, 0)
                }
            }
        } else {
            val participantContainer: LinearLayout = view!!.findViewById(R.id.selectGoalParticipantLayout)
            // GONE, so the hidden container takes no space in the layout.
            participantContainer.visibility = View.GONE
        }


    }

    /**
     * The upsell container is hidden for users with plus. The nullable lookup lets layouts without
     * that container pass, but the premium button must exist.
     */
    fun setupPremiumView() {
        val noPlusHideablesContainer: LinearLayout? = view!!.findViewById(R.id.selectGoalNoPlusContainer)
        noPlusHideablesContainer?.visibility = if(mAppConfig.userHasPlus()) View.GONE else View.VISIBLE

        val configProvider = activity?.application as TrainingPlanConfigProvider
        view!!.findViewById<Button>(R.id.selectGoalPremiumButton).setOnClickListener {
            // The activity class to start comes from the provider's getInAppActivity.
            startActivity(Intent(context, configProvider.getInAppActivity()))
        }
    }
}

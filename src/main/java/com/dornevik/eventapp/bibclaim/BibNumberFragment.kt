/*
 * Runs the bib-number step of a bib-claim onboarding flow: it collects a bib tag (or a family name
 * when bibs are unavailable), a date of birth and, in one connect mode, an email, and sends them
 * to the track-me service's connectBib call. onViewCreated reads the arguments, prefills the
 * fields from BibClaimManager, and then wires text watchers that keep mBibTag and mEmail in step
 * with the fields. The date of birth is set only through a DatePickerFragment whose listener
 * writes mDateOfBirth. The Next button validates, shows a loading state and enqueues the request;
 * a successful result saves a BibClaim, hands a Registration to the onboarding listener and moves
 * on to BibClaimGpsFragment, while a rejected result shows the server's status text. fmt is
 * created in onCreate, before any code that formats a date, and onStop cancels a pending request.
 */
package com.dornevik.eventapp.bibclaim

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.api.EventApiClient
import com.dornevik.eventapp.api.models.BibConnectModel
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.bibclaim.base.BibClaimBaseFragment
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.models.AppBibConnectMode
import com.dornevik.eventapp.customizations.boston.Boston
import com.dornevik.eventapp.livetracking.models.BibClaim
import com.dornevik.eventapp.notifications.NotificationWrapper

import nl.jalnedex.projectx.events.R
import nl.sybelix.common.AnalyticsSettings
import nl.sybelix.common.AnalyticsWrapper
import nl.sybelix.common.api.ApiCallback
import nl.sybelix.common.util.StringUtil

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

import retrofit2.Call

/**
 * Relies on inherited members (setStep, toolbar, mRaceOnboardingListener, mFragmentListener) that
 * this class uses but does not declare.
 */
class BibNumberFragment : BibClaimBaseFragment() {

    private var mBibTag: String? = null
    private var mEmail: String? = null
    /**
     * All three fields are overwritten, so this is always January 1, 1980, whatever the current
     * date is; the picker opens on it, and it is sent if the user never picks a date and nothing
     * was saved.
     */
    private var mDateOfBirth: LocalDate? = LocalDate().withMonthOfYear(1).withDayOfMonth(1).withYear(1980)
    /**
     * Comes from the "areBibAvailable" argument, defaulting to true, and is also passed to
     * getStatusString so error texts match the mode.
     */
    internal var areBibsAvailable = false
    /**
     * Kept so onStop can cancel a request that is still in flight.
     */
    private var connectBibCall: Call<BibConnectModel>? = null
    /**
     * Stays null until onCreate, so it must not be used earlier; ISO date output looks like
     * 1980-01-01.
     */
    private var fmt: DateTimeFormatter? = null

    /**
     * Prefill runs before the watchers are attached, so its setText calls do not pass through
     * them; the fields were already copied into the members from BibClaimManager.
     */
    private fun setupScreenForBibRegistration() {
        tryPrefillFromSettings()

        // Outside the VerifyBibDobAndEmail mode the email field is hidden, but a prefilled mEmail
        // is still kept and sent.
        requireView().findViewById<TextInputLayout>(R.id.bibClaimEmailTextInputLayout)
                .visibility = if (ConfigManager.getInstance().eventConfigurationModel.Configuration.FeatureBibConnectMode == AppBibConnectMode.VerifyBibDobAndEmail) View.VISIBLE else View.GONE

        requireView().findViewById<TextInputEditText>(R.id.bibClaimEmailEditText)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only non-empty text is stored, so clearing the field resets mEmail to null.
                if (StringUtil.isNotNullOrEmpty(s.toString())) {
                    mEmail = s.toString()
                } else {
                    mEmail = null
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // With the TYPE_NULL input type set in onViewCreated, this makes the picker the only way
        // to fill the date field.
        requireView().findViewById<TextInputEditText>(R.id.bibTagDoBEditText)?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Hide keyboard
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)

                showDatePickerDialog()
            }
        }

        requireView().findViewById<Button>(R.id.bibClaimNextButton)?.setOnClickListener {
            tryGoToNextScreen()
            AnalyticsWrapper.sendButtonPressEvent(context, "bib_claim_number_click_on_next")
        }

        // The focus listener fires only when focus changes, so a second tap on the already focused
        // field needs this click handler to reopen the picker.
        requireView().findViewById<TextInputEditText>(R.id.bibTagDoBEditText)?.setOnClickListener { showDatePickerDialog() }
        requireView().findViewById<TextInputEditText>(R.id.bibClaimBibOrNameText)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only non-empty text is stored, so clearing the field resets mBibTag to null, and
                // the null check in tryGoToNextScreen reports the missing bib.
                if (StringUtil.isNotNullOrEmpty(s.toString())) {
                    mBibTag = s.toString()
                } else {
                    mBibTag = null
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Held in a field so the same instance can be given to a picker restored after recreation.
     */
    private val dateOfBirthListener = object : DatePickerFragment.DatePickerListener {
        override fun onDateSelected(date: LocalDate) {
            mDateOfBirth = date
            // The date picked is formatted with fmt and copied into the field.
            requireView().findViewById<TextInputEditText>(R.id.bibTagDoBEditText)?.setText(mDateOfBirth!!.toString(fmt))
        }
    }

    private fun showDatePickerDialog() {
        val datePickerFragment = DatePickerFragment.newInstance(mDateOfBirth, dateOfBirthListener)
        // The tag must match the lookup in onViewCreated; the !! throws if the fragment is not
        // attached to a manager.
        datePickerFragment.show(fragmentManager!!, "Fdsa")
    }

    /**
     * Also hides the loading container, so it can be used straight from the in-flight state; with
     * a null error the error view is shown with whatever text it already held.
     */
    private fun showFormError(error: String?) {
        requireView().findViewById<LinearLayout>(R.id.bibClaimLoadingContainer)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.bibClaimFormContainer)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.bibClaimErrorTextView)?.visibility = View.VISIBLE
        if (error != null)
            requireView().findViewById<TextView>(R.id.bibClaimErrorTextView)?.text = error
    }

    private fun showLoading(loading: Boolean) {
        // INVISIBLE rather than GONE keeps the form's space in the layout while the loading view
        // is up.
        requireView().findViewById<LinearLayout>(R.id.bibClaimFormContainer)?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.bibClaimLoadingContainer)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun tryPrefillFromSettings() {
        val eventId = EventApp.getApp().eventId
        // The !! throws if the app has no current event id; a saved email is kept in mEmail even
        // when the field for it is hidden.
        mEmail = BibClaimManager.getEmail(context, eventId!!)
        if (mEmail != null) {
            if (ConfigManager.getInstance().eventConfigurationModel.Configuration.FeatureBibConnectMode == AppBibConnectMode.VerifyBibDobAndEmail) {
                requireView().findViewById<TextInputEditText>(R.id.bibClaimEmailEditText).setText(mEmail)
            }
        }
        mBibTag = BibClaimManager.getBibTag(context, eventId)
        if (mBibTag != null) {
            requireView().findViewById<TextInputEditText>(R.id.bibClaimBibOrNameText)?.setText(mBibTag)
        }
        val birthDate = BibClaimManager.getBirthDate(context, eventId)
        if (birthDate != null) {
            mDateOfBirth = birthDate
            requireView().findViewById<TextInputEditText>(R.id.bibTagDoBEditText)?.setText(mDateOfBirth!!.toString(fmt))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the app's locale, so every date shown in the field passes through this one
        // formatter.
        fmt = ISODateTimeFormat.date().withLocale(EventApp.getApp().locale)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AnalyticsWrapper.reportStartScreen(context, "Bib claim - number")
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(com.dornevik.eventapp.scorerun.R.layout.race_onboarding_bib_fragment, null)
    }

    override fun onStop() {
        super.onStop()

        // Keeps a late response from updating the form after the screen has stopped.
        connectBibCall?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stops the soft keyboard from typing into the date field.
        requireView().findViewById<TextInputEditText>(R.id.bibTagDoBEditText)?.inputType = InputType.TYPE_NULL

        arguments?.let {
            // The key must match the one written in newInstance; with no arguments at all,
            // areBibsAvailable keeps its false default.
            areBibsAvailable = it.getBoolean("areBibAvailable", true)

            if (!areBibsAvailable) {
                requireView().findViewById<TextInputLayout>(R.id.bibClaimBibOrNameInputLayout)?.let {
                    it.hint = getString(com.dornevik.eventapp.scorerun.R.string.onboarding_bibnumber_enterfamilyname)
                }
            }
        }

        setStep(1)
        toolbar = view.findViewById<Toolbar>(com.dornevik.eventapp.scorerun.R.id.race_onboarding_toolbar)

        setupScreenForBibRegistration()
        // A date picker restored after recreation has lost its listener; it gets this screen's.
        (fragmentManager?.findFragmentByTag("Fdsa") as? DatePickerFragment)?.setListener(dateOfBirthListener)

        // In this customization, the description and hint are replaced with a fixed English text
        // and the bib-tag hint.
        if (Boston.isBoston()) {
            requireView().findViewById<TextView>(R.id.raceOnboardinDescription)
                    .setText("Please enter your bib number and date of birth to verify it’s really you.")
            requireView().findViewById<TextInputLayout>(R.id.bibClaimBibOrNameInputLayout).hint = getString(com.dornevik.eventapp.scorerun.R.string.onboarding_bibtag_hint)
        } else {
            requireView().findViewById<TextInputLayout>(R.id.bibClaimBibOrNameInputLayout).hint = getString(com.dornevik.eventapp.scorerun.R.string.onboarding_bibnumber)
        }
    }

    /**
     * Checks run in order: a missing date is reported before a missing bib, and only one error
     * shows at a time.
     */
    fun tryGoToNextScreen() {
        if (mDateOfBirth == null) {
            showFormError(getString(com.dornevik.eventapp.scorerun.R.string.race_onboarding_error_enter_birthday))
            return
        } else if (mBibTag == null) {
            showFormError(getString(com.dornevik.eventapp.scorerun.R.string.race_onboarding_error_enter_bib))
            return
        } else {
            showLoading(true)
        }

        // The date is sent as year-month-day from yearMonthDay, not through the locale-based fmt;
        // mEmail may be null here.
        connectBibCall = EventApiClient.getTrackMeService().connectBib(
                EventApp.getApp().eventId!!,
                mBibTag, mDateOfBirth!!.toString(ISODateTimeFormat.yearMonthDay()),
                false, mEmail
        )
        connectBibCall!!.enqueue(object : ApiCallback<BibConnectModel>() {
            override fun onSuccess(result: BibConnectModel) {
                // A response can arrive and still be a rejection, so IsOk decides between moving
                // on and showing the status string.
                if (result.IsOk) {
                    AnalyticsSettings.setUserRole(context, "Participant")
                    val eventId = EventApp.getApp().eventId!!
                    // The claim stores the server's ExternalId, RaceId and WaveId along with what
                    // the user entered.
                    val bibClaim = BibClaim(eventId, mDateOfBirth, result.ExternalId, result.RaceId, result.WaveId, mBibTag, mEmail)
                    BibClaimManager.saveBibClaim(context, bibClaim)

                    val registration = Registration()
                    registration.ExternalId = result.ExternalId
                    registration.EventId = eventId

                    // Only ExternalId and EventId are filled in on this Registration.
                    mRaceOnboardingListener.setExternalId(registration)

                    NotificationWrapper.getInstance().setupNotifications()

                    // The slide animations move this screen out to the left as the GPS screen
                    // comes in from the right, and the reverse pair is used when going back.
                    mFragmentListener.replaceFragment(com.dornevik.eventapp.scorerun.R.id.race_onboarding_container,
                            BibClaimGpsFragment(),
                            com.dornevik.eventapp.scorerun.R.anim.fragment_slide_in_from_right,
                            com.sybelix.trainingplans.R.anim.fragment_slide_out_left,
                            com.dornevik.eventapp.scorerun.R.anim.fragment_slide_in_from_left,
                            com.dornevik.eventapp.scorerun.R.anim.fragment_slide_out_right,
                            true)

                } else {
                    // Loading is turned off first so the form is visible again beside the error.
                    showLoading(false)
                    showFormError(result.getStatusString(activity, areBibsAvailable))
                }
            }

            override fun onFailure(t: Throwable) {
                // showFormError also takes down the loading view; when the message is null, the
                // previous error text stays.
                showFormError(t.message)
            }
        })
    }

    companion object {

        /**
         * Stores the flag under "areBibAvailable", the key onViewCreated reads back.
         */
        fun newInstance(areBibAvailable: Boolean): BibNumberFragment {
            val bibNumberFragment = BibNumberFragment()

            val args = Bundle()
            args.putBoolean("areBibAvailable", areBibAvailable)
            bibNumberFragment.arguments = args


            return bibNumberFragment
        }
    }
}

/*
 * A button whose caption and visibility come from the event configuration. A configured
 * call-to-action is shown when one matches the current tile view type and is inside its time
 * window; otherwise a default state is shown, derived from the registration, live tracking and
 * results times. The state is first set when inflation finishes, and setTextAndVisibility can be
 * called again to refresh it. Both getters read the configuration and the current time on every
 * access.
 */
package com.dornevik.eventapp.homescreen

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.View

import com.dornevik.eventapp.EventApp
import com.dornevik.eventapp.bibclaim.BibClaimManager
import com.dornevik.eventapp.config.ConfigManager
import com.dornevik.eventapp.config.appviewselector.AppViewTypeSettings
import com.dornevik.eventapp.config.models.AppBibConnectMode
import com.dornevik.eventapp.config.models.EventCtaButtonSummary

import java.util.Date

import nl.sybelix.common.R
import nl.sybelix.common.util.DateUtil
import nl.sybelix.common.util.StringUtil

class CtaButton : AppCompatButton {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Holds the last configured button applied by setButton; setDefaultCtaState does not change
     * it.
     */
    private var currentButton: EventCtaButtonSummary? = null


    /**
     * Runs once the view's children are inflated, so the first state is shown without an explicit
     * call.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        setTextAndVisibility()
    }


    /**
     * A custom button wins whenever one passes the view-type filter inside its window; otherwise the
     * computed default state sets text and visibility.
     */
    fun setTextAndVisibility() {
        if (ConfigManager.getInstance().eventConfigurationModel.CtaButtons != null) {
            // The getter recomputes on every access, so it is read once here and the same result
            // is both tested and applied.
            val customCtaState = customCtaState

            if (customCtaState != null) {
                setButton(customCtaState)

                return
            }
        }

        setDefaultCtaState()
    }


    /* Sets the default cta button states. If no CTA-logic determined a custom state,
    * figure out what the default state is, and set this button accordingly */
    private fun setDefaultCtaState() {
        // When the state is StartRun but bib connect mode is Disabled, no branch matches and the
        // text and visibility stay as they were.
        when {
            defaultCtaState === DefaultCtaState.Register -> {
                // Register is shown only if a registration URL is configured; a null or empty URL
                // hides the button even inside the registration window.
                visibility = if (StringUtil.isNullOrEmpty(ConfigManager.getInstance().eventConfigurationModel.Configuration.RegistrationUrl)) View.GONE else View.VISIBLE
                text = context.getString(R.string.register)
            }
            defaultCtaState === DefaultCtaState.LiveTrackingBeforeEvent || defaultCtaState === DefaultCtaState.LiveNow -> {
                visibility = View.VISIBLE
                text = context.getString(R.string.live_tracking)
            }
            (defaultCtaState === DefaultCtaState.StartRun) && ConfigManager.getInstance().eventConfigurationModel.Configuration.FeatureBibConnectMode != AppBibConnectMode.Disabled -> {
                visibility = View.VISIBLE
                // Uses the resource-id overload with the app module's R, while the other branches
                // use strings from the common library's R.
                setText(com.dornevik.eventapp.scorerun.R.string.event_timing_card_race_start_race_button)
            }
            defaultCtaState === DefaultCtaState.Results -> {
                visibility = View.VISIBLE
                text = context.getString(R.string.results)
            }
            defaultCtaState === DefaultCtaState.Hidden -> visibility = View.GONE
        }
    }

    private fun setButton(currentButton: EventCtaButtonSummary) {
        this.currentButton = currentButton
        setVisibility(View.VISIBLE)
        setText(currentButton.Caption)
    }

    val customCtaState: EventCtaButtonSummary?
        get() {
            if (ConfigManager.getInstance().eventConfigurationModel.CtaButtons == null) return null

            val ctaButtonSummaries = ConfigManager.getInstance().eventConfigurationModel.CtaButtons

            val filteredCtas = ctaButtonSummaries.filter {
                (it.VisibleForViewType == null) || (it.VisibleForViewType == AppViewTypeSettings.getEventTileViewType(context))
            }

            // An empty list after the view-type filter returns null, so the default state applies.
            if (filteredCtas.isEmpty()) return null

            // Buttons made for the current view type come first
            val sortedCtas = filteredCtas.sortedWith(Comparator<EventCtaButtonSummary> { o1, o2 ->
                compareValues(
                        o2.VisibleForViewType == AppViewTypeSettings.getEventTileViewType(context),
                        o1.VisibleForViewType == AppViewTypeSettings.getEventTileViewType(context))
            })

            // The sort compares o2's match before o1's. If o1 matches the view type and o2 does
            // not, compareValues(false, true) is negative, so o1 comes first; the stable sort
            // keeps configuration order among ties. This filter then keeps only buttons with both
            // bounds set and the current time strictly between them, so a button missing either
            // bound is never shown.
            val visibleCtas = sortedCtas
                    .filter {
                        (it.VisibleFrom != null) && (it.VisibleTill != null) && it.VisibleFrom.before(Date()) && it.VisibleTill.after(Date())
                    }

            // If no button is inside its window, null lets the default state apply.
            return visibleCtas.firstOrNull()
        }

    /**
     * Priority follows the order of the when branches: the registration window, then the week
     * before live tracking starts, then live tracking available now, then the time after tracking
     * ends. A null Configuration gives Hidden.
     */
    val defaultCtaState: DefaultCtaState
        get() {
            val configuration = ConfigManager.getInstance().eventConfigurationModel.Configuration
                    ?: return DefaultCtaState.Hidden

            val eventId = EventApp.getApp().eventId

            // Event 1147 always shows the live tracking button
            if (eventId != null && eventId == 1147) return DefaultCtaState.LiveNow

            val now = Date()

            when {
                (configuration.RegistrationOpenTimeUtc != null) && (configuration.RegistrationCloseTimeUtc != null) &&
                        now.after(configuration.RegistrationOpenTimeUtc) && now.before(configuration.RegistrationCloseTimeUtc) ->
                    return DefaultCtaState.Register
                // Example: if LiveTrackingAvailableFromUtc is noon on day 10,
                // LiveTrackingBeforeEvent applies from just after noon on day 3 until just before
                // noon on day 10.
                configuration.isFeatureLiveTrackingEnabled() && (configuration.LiveTrackingAvailableFromUtc != null)
                        && now.after(DateUtil.addDaysToDate(configuration.LiveTrackingAvailableFromUtc, -7)) && now.before(configuration.LiveTrackingAvailableFromUtc) ->
                    return DefaultCtaState.LiveTrackingBeforeEvent
                // StartRun requires a bib claim stored for this event; without a context or a
                // claim, the state is LiveNow.
                configuration.isFeatureLiveTrackingEnabled() &&
                        EventApp.getApp().liveTrackingManager.isLiveTrackingAvailableNow -> {
                    return if ((context != null) && (BibClaimManager.getBibClaim(context, EventApp.getApp().eventId!!) != null)) {
                        DefaultCtaState.StartRun
                    } else DefaultCtaState.LiveNow
                }
                (configuration.LiveTrackingAvailableTillUtc != null) && now.after(configuration.LiveTrackingAvailableTillUtc) -> {
                    // After tracking ends, Results needs either a results URL or the results
                    // feature flag; with neither, the when falls through to Hidden.
                    if (StringUtil.isNotNullOrEmpty(configuration.ResultsUrl))
                        return DefaultCtaState.Results
                    else if (ConfigManager.getInstance().eventConfigurationModel.Configuration.FeatureEventResultsEnabled) return DefaultCtaState.Results
                }
                else -> return DefaultCtaState.Hidden
            }

            // Reached only when the after-tracking branch finds no source of results, because
            // every other branch returns.
            return DefaultCtaState.Hidden
        }
}

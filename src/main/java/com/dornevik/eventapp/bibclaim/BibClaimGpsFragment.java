/*
 * Shows the wizard's GPS tracking step: a switch stores the user's tracking choice, asks for
 * location permission when tracking is turned on without it, and reports the choice to the server
 * once permission exists. The next button either moves on to the social sharing step or finishes
 * the wizard, matching the label chosen on creation. The activity feeds permission dialog results
 * back through permissionsCallback, which can rerun the switch listener by changing the switch
 * state.
 */
package com.dornevik.eventapp.bibclaim;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.bibclaim.base.BibClaimBaseFragment;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.api.EmptyCallback;
import nl.sybelix.common.util.PermissionsManager;

import org.joda.time.format.ISODateTimeFormat;

public class BibClaimGpsFragment extends BibClaimBaseFragment {
    private Switch mGpsPermissionsSwitch;
    private TextView mErrorText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.race_onboarding_gps_fragment, null);

        Button button = ((Button) view.findViewById(R.id.race_onboarding_bib_next_button));
        button.setOnClickListener(view1 -> tryGoToNextScreen());
        button.setEnabled(true);
        // Label reads next when a sharing step follows and done otherwise, the same test
        // tryGoToNextScreen makes.
        button.setText(getString(mRaceOnboardingListener.getSocialSharesEnabled() ? com.sybelix.trainingplans.R.string.training_plan_button_next : nl.jalnedex.core.R.string.done));

        mGpsPermissionsSwitch = (Switch) view.findViewById(R.id.race_onboarding_gps_switch);
        // The saved tracking choice, not the system permission; it seeds both the message and the
        // switch.
        boolean gpsPermission = LiveTrackingSettings.getGpsTrackingPermission(getContext());

        mErrorText = (TextView) view.findViewById(R.id.race_onboarding_error_textview);
        mErrorText.setVisibility(View.VISIBLE);
        mErrorText.setText(getString(gpsPermission ? R.string.race_onboarding_gps_warning : R.string.race_onboarding_gps_tracking_is_off));
        // Registered before the setChecked call below, so a saved choice of true also fires this
        // listener during creation.
        mGpsPermissionsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(getString(isChecked ? R.string.race_onboarding_gps_warning : R.string.race_onboarding_gps_tracking_is_off));

            LiveTrackingSettings.setGpsTrackingPermission(getContext(), isChecked);
            PermissionsManager.resetAskingForPermissions();
            boolean hasGPSPermission = PermissionsManager.hasGPSPermissions(getContext());
//            request GPS permissions
            if (isChecked && !hasGPSPermission) {
                requestGPSPermissions();
            } else if (hasGPSPermission) {
                String bibTag = BibClaimManager.getBibTag(getContext(), EventApp.getApp().getEventId());
                // The birth date goes out as year-month-day, for example 1980-01-01.
                String birthDate = BibClaimManager.getBirthDate(getContext(), EventApp.getApp().getEventId()).toString(ISODateTimeFormat.yearMonthDay());
                String email = BibClaimManager.getEmail(getContext(), EventApp.getApp().getEventId());

                // The reply is not used here, so the local setting stays as stored whatever the
                // server answers.
                EventApiClient.getTrackMeService().connectBib(EventApp.getApp().getEventId(), bibTag, birthDate, isChecked, email)
                        .enqueue(new EmptyCallback<>());
            }

        });
        mGpsPermissionsSwitch.setChecked(gpsPermission);

        setStep(2);
        setToolbar((Toolbar) view.findViewById(R.id.race_onboarding_toolbar));
        AnalyticsWrapper.reportStartScreen(getContext(), "Bib claim - gps permission");

        return view;
    }

    private void requestGPSPermissions() {
        PermissionsManager.requestGPSPermissions(getActivity());
    }

    /**
     * Called by the activity after the permission dialog; a change of switch state runs the
     * listener above with the new value.
     */
    public void permissionsCallback(boolean hasPermission) {
        mGpsPermissionsSwitch.setChecked(hasPermission);
    }

    public void tryGoToNextScreen() {
        AnalyticsWrapper.sendButtonPressEvent(getContext(), "bib_claim_gps_permission_click_on_next");
        // Goes to the sharing step, sliding in from the right, when sharing is enabled; otherwise
        // ends the wizard through the activity.
        if (mRaceOnboardingListener.getSocialSharesEnabled()) {
            mFragmentListener.replaceFragment(R.id.race_onboarding_container, new SocialSharesFragment(), R.anim.fragment_slide_in_from_right, com.sybelix.trainingplans.R.anim.fragment_slide_out_left, R.anim.fragment_slide_in_from_left, R.anim.fragment_slide_out_right, true);
        } else {
            mRaceOnboardingListener.finishWizard();
        }
    }
}

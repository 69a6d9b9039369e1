/*
 * Shows the social-sharing step of the bib-claim wizard, where the user turns Facebook and Twitter
 * sharing on. When the view is created, both switches start from the values BibClaimManager saved,
 * and a follow-status request to the server may then turn them on. Change listeners are attached
 * only once that request answers, so the setChecked calls made up to then never open a login
 * dialog. Turning a switch on opens a BrowserDialog at the service's connect page, and the
 * dialog's result code decides what is saved and whether the switch is turned back off.
 */
package com.dornevik.eventapp.bibclaim;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventLiveServiceApi;
import com.dornevik.eventapp.api.models.FollowStatusResponse;
import com.dornevik.eventapp.bibclaim.base.BibClaimBaseFragment;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.fragments.BrowserDialog;

import retrofit2.Call;

public class SocialSharesFragment extends BibClaimBaseFragment {
    private SwitchCompat mFacebookSwitch;
    private SwitchCompat mTwitterSwitch;
    /**
     * Held so onDestroyView can cancel the request; it stays null until checkSocialConnections
     * runs.
     */
    private Call<FollowStatusResponse> getFollowStatusCall;

    /**
     * Check if user has facebook and twitter connections
     */
    private void checkSocialConnections() {
        // Needs mRaceOnboardingListener, which onAttach sets only when the activity implements
        // BibClaimListener.
        getFollowStatusCall = EventLiveServiceApi.getFollowStatus(EventApp.getApp().getEventId(), this.mRaceOnboardingListener.getExternalId(), new ApiCallback<FollowStatusResponse>() {
            @Override
            public void onFailure(Throwable e) {
                // On failure both switches go off, even if the saved preferences had them on, and
                // only then are the listeners attached.
                mFacebookSwitch.setChecked(false);
                mTwitterSwitch.setChecked(false);
                setSwitchListeners();
            }

            @Override
            public void onSuccess(FollowStatusResponse followStatusResponse) {
                // Success only ever turns switches on; a false flag leaves the value loaded from
                // preferences. These calls open no dialog because the listeners are not attached
                // yet.
                if (followStatusResponse.FacebookEnabled) {
                    mFacebookSwitch.setChecked(true);
                }
                if (followStatusResponse.TwitterEnabled) {
                    mTwitterSwitch.setChecked(true);
                }
                setSwitchListeners();
            }
        });
    }

    /**
     * Connects Facebook to Live
     */
    private void connectFacebook() {
        // The connect page gets the event id, user guid and device guid as query parameters.
        String facebookConnectUrl = "https://social.events.example/facebook/startfacebookconnect?eventid=" + EventApp.getApp().getEventId() + "&inapp=true&userguid=" + EventApp.getApp().getUserGuid() + "&uniquedeviceid=" + EventApp.getApp().getDeviceGuid();
        BrowserDialog facebookLoginDialog = new BrowserDialog(getActivity(), facebookConnectUrl);
        // 11 marks a successful Facebook connect; 721077 a dialog closed without connecting
        facebookLoginDialog.setDialogResultListener((resultCode, resultMessage) -> {
            // On success the dialog is dismissed here if it is still showing, and true is saved;
            // the switch is already on because the user turned it on. Result codes other than 11
            // and RESULT_CLOSED change neither the switch nor the saved value.
            if (resultCode == 11) {
                if (facebookLoginDialog.isShowing())
                    facebookLoginDialog.dismiss();

                BibClaimManager.saveFacebookEnabled(getContext(), true);
            } else if (resultCode == BrowserDialog.RESULT_CLOSED) {
                // Turning the switch off here fires its listener, but the listener acts only on
                // checked, so no new dialog opens.
                BibClaimManager.saveFacebookEnabled(getContext(), false);
                mFacebookSwitch.setChecked(false);
            }
        });
        // If show throws, the switch goes back off and nothing is saved.
        try {
            facebookLoginDialog.show();
        } catch (Exception e) {
            mFacebookSwitch.setChecked(false);
        }
    }

    /**
     * Connects Twitter to Live
     */
    private void connectTwitter() {
        String twitterConnectUrl = "https://social.events.example/twitter/starttwitterconnect?eventid=" + EventApp.getApp().getEventId() + "&inapp=true&userguid=" + EventApp.getApp().getUserGuid() + "&uniquedeviceid=" + EventApp.getApp().getDeviceGuid();
        BrowserDialog twitterLoginDialog = new BrowserDialog(getActivity(), twitterConnectUrl);
        // 12 marks a successful Twitter connect; 721077 a dialog closed without connecting
        twitterLoginDialog.setDialogResultListener(new BrowserDialog.DialogResultListener() {
            @Override
            public void onDialogResult(int resultCode, String resultMessage) {
                // Unlike the Facebook flow, RESULT_CLOSED changes nothing here, so the switch
                // stays on and the saved value is kept. Every code other than 12 and RESULT_CLOSED
                // turns the switch off and saves false.
                if (resultCode == 12) {
                    if (twitterLoginDialog.isShowing())
                        twitterLoginDialog.dismiss();

                    BibClaimManager.saveTwitterEnabled(getContext(), true);
                } else if (resultCode == BrowserDialog.RESULT_CLOSED) {
                    return;
                } else {
                    mTwitterSwitch.setChecked(false);
                    BibClaimManager.saveTwitterEnabled(getContext(), false);
                }
            }

        });
        try {
            twitterLoginDialog.show();
        } catch (Exception e) {
            mTwitterSwitch.setChecked(false);
        }
    }

    /**
     * Sets switch listeners
     */
    private void setSwitchListeners() {
        // Listeners act only when a switch becomes checked; switching off neither disconnects nor
        // saves anything. A CompoundButton holds one listener, so a second call replaces the
        // earlier ones.
        mFacebookSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                connectFacebook();
            }
        });
        mTwitterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                connectTwitter();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.race_onboarding_social_shares_fragment, null);
        LinearLayout facebookContainer = (LinearLayout) view.findViewById(R.id.race_onboarding_share_facebook_container);
        LinearLayout twitterContainer = (LinearLayout) view.findViewById(R.id.race_onboarding_share_twitter_container);
        mFacebookSwitch = (SwitchCompat) view.findViewById(R.id.race_onboarding_share_facebook_switch);
        mTwitterSwitch = (SwitchCompat) view.findViewById(R.id.race_onboarding_share_twitter_switch);
        // Tapping the whole row toggles the switch, which goes through the same change listener
        // once it is attached.
        facebookContainer.setOnClickListener(v -> {
            mFacebookSwitch.setChecked(!mFacebookSwitch.isChecked());
        });
        twitterContainer.setOnClickListener(v -> {
            mTwitterSwitch.setChecked(!mTwitterSwitch.isChecked());
        });
        // Saved values are applied before checkSocialConnections, so the server response can only
        // add to them.
        mFacebookSwitch.setChecked(BibClaimManager.getFacebookEnabled(getContext()));
        mTwitterSwitch.setChecked(BibClaimManager.getTwitterEnabled(getContext()));
        // Step 3 of the wizard; the base class picks a total of 3 or 2 steps.
        setStep(3);
        setToolbar((Toolbar) view.findViewById(R.id.race_onboarding_toolbar));
        checkSocialConnections();

        Button goToNextScreenButton = (Button) view.findViewById(R.id.race_onboarding_done_button);
        goToNextScreenButton.setOnClickListener((v) -> {
            tryGoToNextScreen();
            AnalyticsWrapper.sendButtonPressEvent(getContext(), "bib_claim_social_share_click_on_next");
        });

        AnalyticsWrapper.reportStartScreen(getContext(), "Bib claim - social shares");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The request's callbacks set this view's switches, so it is cancelled when the view goes
        // away.
        if (getFollowStatusCall != null) {
            this.getFollowStatusCall.cancel();
        }
    }

    public void tryGoToNextScreen() {
        this.mRaceOnboardingListener.finishWizard();
        // Sets the flag comingFromWizard to true in a preferences file of the same name, after the
        // listener has been told to finish the wizard.
        getActivity().getSharedPreferences("comingFromWizard", Context.MODE_PRIVATE).edit().putBoolean("comingFromWizard", true).apply();
    }
}

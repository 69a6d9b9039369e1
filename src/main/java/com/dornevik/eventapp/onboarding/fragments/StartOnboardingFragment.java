package com.dornevik.eventapp.onboarding.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.notifications.NotificationWrapper;
import com.dornevik.eventapp.scorerun.R;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import nl.jalnedex.core.AccountManager;
import nl.jalnedex.core.onboarding.login.LoginListener;
import nl.jalnedex.core.onboarding.login.LoginViewModel;
import nl.jalnedex.core.onboarding.signup.SignupViewModel;
import nl.jalnedex.projectx.events.databinding.OnboardingLoginFragmentBinding;
import nl.jalnedex.projectx.events.databinding.OnboardingRegisterFragmentBinding;
import nl.sybelix.common.FacebookWrapper;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.LoginModel;

/**
 * Log in, register, continue with Facebook or skip. Inside OnboardingActivity it fills the
 * screen; shown as a dialog from a login gate, it reports to its target fragment when it closes:
 * RESULT_LOGGED_IN after a login, otherwise RESULT_CANCELED.
 */
public class StartOnboardingFragment extends DialogFragment implements LoginListener {
    public static final int RESULT_LOGGED_IN = 12;

    private boolean mLoggedIn = false;

    public static StartOnboardingFragment newInstance(boolean hideSkipForNow) {
        StartOnboardingFragment fragment = new StartOnboardingFragment();
        Bundle args = new Bundle();
        args.putBoolean("hideSkipForNow", hideSkipForNow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_start_fragment, container, false);
        ((TextView) view.findViewById(R.id.onboarding_start_title))
                .setText(ConfigManager.getInstance().getEventConfigurationModel().Configuration.Name);

        final ViewGroup content = view.findViewById(R.id.onboarding_start_content);
        view.findViewById(R.id.onboarding_start_login).setOnClickListener(v -> {
            content.removeAllViews();
            OnboardingLoginFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.onboarding_login_fragment, content, true);
            binding.setLoginViewModel(new LoginViewModel(this));
        });
        view.findViewById(R.id.onboarding_start_register).setOnClickListener(v -> {
            content.removeAllViews();
            OnboardingRegisterFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.onboarding_register_fragment, content, true);
            binding.setSignupViewModel(new SignupViewModel(this));
        });

        // Facebook answers in the host activity's onActivityResult (BaseActivity hands it to FacebookWrapper);
        // the server then signs the token's account in, making one for a new token.
        view.findViewById(R.id.onboarding_start_facebook).setOnClickListener(v -> FacebookWrapper.getInstance().logInWithReadPermissions(getActivity(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccountManager.syncFacebookAccesTokenOnRegister(EventApp.getApp(), result.getAccessToken().getToken(), new ApiCallback<LoginModel>() {
                    @Override
                    public void onSuccess(LoginModel login) {
                        onLoginSuccess(false);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Toast.makeText(inflater.getContext(), R.string.onboarding_facebook_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onCancel() {
                // The user went back from Facebook's screen: the choices stay.
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(inflater.getContext(), R.string.onboarding_facebook_failed, Toast.LENGTH_LONG).show();
            }
        }));

        View skip = view.findViewById(R.id.onboarding_start_skip);
        skip.setVisibility(getArguments().getBoolean("hideSkipForNow") ? View.GONE : View.VISIBLE);
        skip.setOnClickListener(v -> close());
        return view;
    }

    @Override
    public void onLoginSuccess(boolean showWorkoutsScreen) {
        mLoggedIn = true;
        // Push tags carry the user, as logout re-registers without it.
        NotificationWrapper.getInstance().setupNotifications();
        if (getActivity() instanceof LoginListener) {
            ((LoginListener) getActivity()).onLoginSuccess(showWorkoutsScreen);
        }
        close();
    }

    @Override
    public void onLoginFailed(int errorCode) {
        // The form shows the message.
    }

    /**
     * A dialog just closes. The full screen closes its activity, and when nothing lies beneath it
     * (the app's start, after a logout) goes on to MainActivity.
     */
    private void close() {
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isTaskRoot()) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), mLoggedIn ? RESULT_LOGGED_IN : Activity.RESULT_CANCELED, null);
        }
    }
}

package com.dornevik.eventapp.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.onboarding.fragments.StartOnboardingFragment;
import com.dornevik.eventapp.scorerun.R;

/**
 * The app's start and login screen (EventApp.getLoginActivity()). A user who is logged in already
 * (or has a guest account) goes straight on to MainActivity. The "hideSkipForNow" extra hides the
 * skip button for flows that need an account.
 */
public class OnboardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (EventApp.getApp().isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.onboarding_activity);
        if (savedInstanceState == null) {
            addFragment(R.id.onboarding_container,
                    StartOnboardingFragment.newInstance(getIntent().getBooleanExtra("hideSkipForNow", false)));
        }
    }
}

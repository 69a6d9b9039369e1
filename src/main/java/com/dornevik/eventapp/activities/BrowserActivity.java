package com.dornevik.eventapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.fragments.BrowserFragment;
import com.dornevik.eventapp.scorerun.R;

/**
 * A screen of its own around BrowserFragment, for pages opened outside the main screen.
 */
public class BrowserActivity extends BaseActivity {

    public static void start(Context context, String title, String url, boolean addHamburger) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("addHamburger", addHamburger);
        context.startActivity(intent);
    }

    /**
     * Opens the athlete's bio page.
     */
    public static void startEliteParticipant(Context context, Registration registration) {
        start(context, registration.DisplayName, registration.AthleteBioUrl, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            addFragment(R.id.browser_activity_container, BrowserFragment.newInstance(intent.getStringExtra("title"),
                    intent.getStringExtra("url"), intent.getBooleanExtra("addHamburger", false)));
        }
    }

    /**
     * Back walks the page history first.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.browser_activity_container);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).backPressHandled()) {
            return;
        }
        super.onBackPressed();
    }
}

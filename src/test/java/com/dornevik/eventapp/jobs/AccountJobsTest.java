/*
 * Runs account flows through real screens with AppDriver: login and registration from the launch
 * screen, the login gate shown inside the main screen, and logout from settings. Each test starts
 * the event API server first, writes text straight into the views, taps by resource name and then
 * checks the screen reached and EventApp's logged-in state. logInAtTheGate is package-private and
 * static so other tests here can reuse it.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.activities.SettingsActivity;
import com.dornevik.eventapp.onboarding.OnboardingActivity;
import com.dornevik.eventapp.onboarding.fragments.StartOnboardingFragment;
import com.dornevik.eventapp.scorerun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, the login gate with the account status sync, and logout, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void api() throws Exception {
        // Called before every test, so each one finds the server up before the app's first
        // request.
        eventapi.EventApiServer.start();
    }

    private static Activity start() throws Exception {
        // Opens the app as a launcher tap would, through the package's launch intent.
        Context app = RuntimeEnvironment.getApplication();
        return AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns the view's CharSequence into a String for equality checks.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void loginFromTheStartScreenAfterAnEmptyFieldAndAWrongPassword() throws Exception {
        // tap returns the activity shown after the tap; the login form's views are found on it.
        Activity start = AppDriver.tap(start(), "onboarding_start_login");
        type(start, R.id.login_username, "runner@example.com");
        // With the password still empty the form shows the empty-field message instead of logging
        // in.
        AppDriver.tap(start, "mmt_fragment_login_button");
        assertEquals(start.getString(R.string.core_login_validation_empty), text(start, R.id.login_message));

        // A wrong password gets the failed-login message and leaves the user logged out.
        type(start, R.id.login_password, "letmewalk");
        AppDriver.tap(start, "mmt_fragment_login_button");
        assertEquals(start.getString(R.string.core_login_failed), text(start, R.id.login_message));
        assertFalse(EventApp.getApp().isLoggedIn());

        type(start, R.id.login_password, "letmerun");
        // The right password leads on to MainActivity.
        Activity main = AppDriver.tap(start, "mmt_fragment_login_button");
        assertTrue(main instanceof MainActivity);
        assertTrue(EventApp.getApp().isLoggedIn());
    }

    @Test
    public void registerMakesAnAccountAndGoesHome() throws Exception {
        Activity start = AppDriver.tap(start(), "onboarding_start_register");
        type(start, R.id.sign_up_full_name, "Nina Vos");
        type(start, R.id.sign_up_email_address, "nina@example.com");
        type(start, R.id.sign_up_password, "secret99");
        // Submitting without accepting the terms shows the terms message.
        AppDriver.tap(start, "onboarding_register_button_submit");
        assertEquals(start.getString(R.string.core_signup_validation_terms), text(start, R.id.signup_message));

        AppDriver.tap(start, "checkbox_terms_privacy");
        Activity main = AppDriver.tap(start, "onboarding_register_button_submit");
        assertTrue(main instanceof MainActivity);
        // The user name is the one the server gives for this new account.
        assertEquals("ninavos", EventApp.getApp().getUserName());
    }

    /** Logs the demo account in through the login gate's dialog that a screen of main shows. */
    static StartOnboardingFragment logInAtTheGate(Activity main) throws Exception {
        // The loop keeps the last gate among the attached fragments; the assertion fails when the
        // screen shows none.
        StartOnboardingFragment gate = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof StartOnboardingFragment) gate = (StartOnboardingFragment) f;
        }
        assertNotNull(gate);
        // Login on the gate shows the login form, which settle lets appear before its fields are
        // filled.
        gate.getView().findViewById(R.id.onboarding_start_login).performClick();
        AppDriver.settle();
        ((TextView) gate.getView().findViewById(R.id.login_username)).setText("runner@example.com");
        ((TextView) gate.getView().findViewById(R.id.login_password)).setText("letmerun");
        // After submit, settle lets the login request and the account status sync finish.
        gate.getView().findViewById(R.id.mmt_fragment_login_button).performClick();
        AppDriver.settle();
        return gate;
    }

    @Test
    public void loginGateLogsInAndSyncsTheAccountStatus() throws Exception {
        Activity main = HomeJobsTest.home();
        HomeJobsTest.click(main, "Leaderboard");
        // The leaderboard's login button is what opens the gate.
        HomeJobsTest.click(main, "leaderboardLoginButton");
        StartOnboardingFragment gate = logInAtTheGate(main);
        assertTrue(EventApp.getApp().isLoggedIn());
        // On success the gate is removed, and the synced account status leaves the avatar URL in
        // the default shared preferences under pasFotoUrl.
        assertFalse(gate.isAdded());
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(main).getString("pasFotoUrl", "").contains("avatar-robinrunner"));
    }

    @Test
    public void logoutFromSettingsClearsTheAccountAndShowsTheStartScreen() throws Exception {
        Activity start = AppDriver.tap(start(), "onboarding_start_login");
        type(start, R.id.login_username, "runner@example.com");
        type(start, R.id.login_password, "letmerun");
        AppDriver.tap(start, "mmt_fragment_login_button");

        // Settings is opened directly; its user name summary shows the logged-in account.
        SettingsActivity settings = (SettingsActivity) AppDriver.open(new Intent(start, SettingsActivity.class));
        assertTrue(String.valueOf(settings.findPreference("User_Name").getSummary()).contains("robinrunner"));
        SettingsJobsTest.tap(settings.getPreferenceScreen(), settings.getString(R.string.settings_info_logout_key));
        // Logout asks for confirmation, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        // Logout clears both the logged-in state and the user guid.
        assertFalse(EventApp.getApp().isLoggedIn());
        assertNull(EventApp.getApp().getUserGuid());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        // Onboarding is started with FLAG_ACTIVITY_CLEAR_TASK, so the old task's screens are
        // dropped and Back cannot return to them.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}

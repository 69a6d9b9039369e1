/*
 * Tests signing in from the start screen with Facebook and the guest identity that an account-less
 * event gives. Facebook's login screen never runs: facebook() catches the intent the SDK starts
 * for a result, and agreed() builds the result the SDK would read back, through reflection on its
 * private LoginClient$Result. setUp saves the ConfigManager singleton's configuration through
 * reflection, and tearDown puts it back. This matters because launchAccountless replaces that
 * configuration, and the change would otherwise carry over into later tests. Everything is
 * answered by the local EventApiServer.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.ActivitySaveActivity;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.activities.WorkoutActivity;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.models.AccountMode;
import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.scorerun.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import nl.jalnedex.core.api.RetrofitApiClient;
import nl.sybelix.common.FacebookWrapper;
import nl.sybelix.common.api.models.LoginModel;
import nl.sybelix.common.api.CacheManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in with Facebook from the start screen (Facebook's own screen is the SDK's FacebookActivity: the test answers
 * for it as it answers the app), and the guest identity of an account-less event.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Reflective handle on ConfigManager's private configuration field, set up before each test.
     */
    private Field held;
    /**
     * The configuration the singleton held before the test, put back in tearDown.
     */
    private EventConfigurationModel found;

    @Before
    public void setUp() throws Exception {
        eventapi.EventApiServer.start();
        held = ConfigManager.class.getDeclaredField("mEventConfigurationModel");
        // The field is private, so access has to be opened before get and set work.
        held.setAccessible(true);
        found = (EventConfigurationModel) held.get(ConfigManager.getInstance());
    }

    @After
    public void tearDown() throws Exception {
        // Pending work is let finish first so that nothing still running writes the configuration
        // after it is restored; then the Facebook session is logged out for the next test.
        AppDriver.settle();
        held.set(ConfigManager.getInstance(), found);
        FacebookWrapper.getInstance().logout();
    }

    static EventConfigurationModel shippedConfiguration() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root where src/main/assets lies.
        return CacheManager.readFromJson(new FileInputStream("src/main/assets/jsoncache/event_configuration_4242"), EventConfigurationModel.class);
    }

    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starts the app as the launcher would, with the package's launch intent.
        return AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Taps "Continue with Facebook": the SDK starts its login screen for a result. */
    private static Intent facebook(Activity start) {
        start.findViewById(R.id.onboarding_start_facebook).performClick();
        // The SDK starts its login activity for a result, which Robolectric records in both the
        // for-result queue and the plain started queue.
        Intent login = shadowOf(start).getNextStartedActivityForResult().intent;
        // Drains the plain queue's copy, so that a later getNextStartedActivity sees only what the
        // app starts next; the cancel test relies on this to get null.
        shadowOf(start).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    /** What FacebookActivity hands back after the user agreed: a token result for the login request it was started with. */
    private static Intent agreed(Intent login, String token) throws Exception {
        // The login request travels inside the intent's bundle extra; the result must be built for
        // this same request.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // createTokenResult is private, so it is looked up by name with the request's runtime
        // class and made accessible.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // The user id is derived from the token ("fb-" plus token), so each token gives a distinct
        // Facebook user for the API server.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-" + token,
                Arrays.asList("email", "public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The result goes under the extra key that the SDK's login fragment reads when the
        // activity result comes back.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken));
    }

    @Test
    public void facebookSignInMakesTheAccountAndGoesHome() throws Exception {
        Activity start = launch();
        Intent login = facebook(start);
        shadowOf(start).receiveResult(login, Activity.RESULT_OK, agreed(login, "token-nina"));
        AppDriver.settle();

        assertTrue(EventApp.getApp().isLoggedIn());
        // The app makes its own user name for a Facebook account; the message argument shows the
        // actual name if the prefix check fails.
        assertTrue(EventApp.getApp().getUserName(), EventApp.getApp().getUserName().startsWith("facebookrunner"));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backingOutOfFacebookKeepsTheStartScreen() throws Exception {
        Activity start = launch();
        Intent login = facebook(start);
        shadowOf(start).receiveResult(login, Activity.RESULT_CANCELED, null);
        AppDriver.settle();

        assertFalse(EventApp.getApp().isLoggedIn());
        // Null here means no screen was started after the login intent, which facebook() already
        // drained.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(AppDriver.texts(start).contains(start.getString(R.string.onboarding_facebook)));
    }

    /** Connecting Facebook on the run's save screen hands the publish token to the account; then the share switch shows. */
    @Test
    public void facebookConnectOnTheSaveScreenLinksTheAccount() throws Exception {
        // Registers a fresh account through the API service and logs it in by its guid, so the
        // save screen has a user to link Facebook to.
        LoginModel account = RetrofitApiClient.getAccountService().Aanmelden("sam.fb@example.com", "secret99", "Sam Post", false, false, 0).execute().body();
        EventApp.getApp().setUserGuid(account.UserGuid);
        Activity save = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySaveActivity.class));
        save.findViewById(R.id.facebookButtonRetry).performClick();
        // On the save screen the SDK starts its login for a result as well; this intent is used
        // both as request and as result target.
        Intent login = shadowOf(save).getNextStartedActivityForResult().intent;
        shadowOf(save).receiveResult(login, Activity.RESULT_OK, agreed(login, "token-sam"));
        AppDriver.settle();
        assertEquals(View.VISIBLE, save.findViewById(R.id.activitySaveToggleShareFacebook).getVisibility());
    }

    /** The app starts with an account-less configuration (as a server answer leaves it): it makes a guest. */
    private static Activity launchAccountless() throws Exception {
        EventConfigurationModel accountless = shippedConfiguration();
        // Only the account mode is changed from the shipped file; the modification time is set to
        // now before the model is posted.
        accountless.Configuration.FeatureAccountMode = AccountMode.Accountless;
        accountless.Configuration.LastModifiedUtc = new Date();
        ConfigManager.getInstance().tryPostConfigModelToBus(accountless);
        return launch();
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void accountlessEventStartsAsAGuestWithoutTheLogin() throws Exception {
        Activity start = launchAccountless();
        // With no account needed the start screen finishes itself and hands over to MainActivity.
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The guid is read straight from the GeneralSettings preferences, so the check covers what
        // is stored and not just the app's field.
        String guid = start.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE).getString("User_Guid", "");
        assertTrue(guid, guid.startsWith("guest-android-") && EventApp.getApp().isGuestUser());
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void aGuestsFinishedRunClosesWithoutTheSaveScreen() throws Exception {
        // Drains the start screen's hand-off to MainActivity; only the workout screen is used
        // afterwards.
        shadowOf(launchAccountless()).getNextStartedActivity();
        Activity workout = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), WorkoutActivity.class));
        AppDriver.tap(workout, "btnPauze");
        // A second of main-looper time passes, so that the pause is in effect before the finish
        // panel is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.settle();
        // The tap returns the same activity, meaning no save screen was opened for the guest.
        assertSame(workout, AppDriver.tap(workout, "finish_panel"));
        assertTrue(workout.isFinishing());
    }
}

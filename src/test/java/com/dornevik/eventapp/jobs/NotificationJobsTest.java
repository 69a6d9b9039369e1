/*
 * Robolectric tests of push handling against a local event API server that starts once per class.
 * A push is simulated by broadcasting the c2dm RECEIVE intent to the app's own package, with
 * alternating key/value extras, and then settling. Registration tags are read back from
 * NotificationHub's registration for the app. Tests that expect a system notification rather than
 * a dialog first set BaseActivity's static sResumedActivities counter to zero by reflection. The
 * helpers log in through the account service directly, poll with until() and read the fragment in
 * main_activity_container.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.notifications.NotificationSettingHelper;
import com.dornevik.eventapp.scorerun.R;
import com.microsoft.windowsazure.messaging.NotificationHub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.jalnedex.core.api.RetrofitApiClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: registering with the hub, a push in front (dialog) or behind (system notification), the inbox and its badge, the per-runner switch. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Static and run once, so every test in the class shares one server.
     */
    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity launch() throws Exception {
        // Opens the launcher intent, as tapping the app icon does.
        return AppDriver.open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** A GCM push as the system hands it to the manifest's Azure receiver. */
    private static void push(String... extras) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
        // The extras come in pairs, for example push("type", "general", "eventId", "4242") puts
        // two extras. An odd count makes the last extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app().sendBroadcast(intent);
        // Settles so the receiver's work is finished before callers assert.
        AppDriver.settle();
    }

    private static List<String> tags() {
        return NotificationHub.getRegistration("lindenhaven-city-run").getTags();
    }

    /** Settles until the condition holds, a few times at most (the app's calls and tasks run on other threads). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each settle, with at most five settles. If it still fails it
        // returns quietly and leaves the verdict to the caller's assertion.
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) AppDriver.settle();
    }

    private static void login() throws IOException {
        // A synchronous call through execute(). A reply without a body makes body() null and
        // throws here.
        EventApp.getApp().setUserGuid(RetrofitApiClient.getAccountService().Login("runner@example.com", "letmerun").execute().body().UserGuid);
    }

    /** The participant detail that MainActivity shows. */
    private static View detail(Activity main) {
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_activity_container).getView();
    }

    @Test
    public void registersWithTheHubAndAgainWithTheUserAfterLogin() throws Exception {
        Activity start = launch();
        // Opening the app registers with tags for the current event and the locale before anyone
        // logs in.
        assertTrue(tags().toString(), tags().contains("event:4242") && tags().contains("lcid:1033"));
        // No user tag exists until login.
        assertFalse(tags().toString().contains("user:"));

        AppDriver.tap(start, "onboarding_start_login");
        ((EditText) AppDriver.find(start.getWindow().getDecorView(), "login_username", start)).setText("runner@example.com");
        ((EditText) AppDriver.find(start.getWindow().getDecorView(), "login_password", start)).setText("letmerun");
        AppDriver.tap(start, "mmt_fragment_login_button");
        // Waits for both the stored user guid and the re-registration that adds the user tag,
        // because either can lag behind the other.
        until(() -> EventApp.getApp().getUserGuid() != null && tags().toString().contains("user:"));
        // The user tag uses the guid in lower case.
        assertTrue(tags().toString(), tags().contains("user:" + EventApp.getApp().getUserGuid().toLowerCase()));
    }

    @Test
    public void pushInFrontIsADialogWhoseLinkOpens() throws Exception {
        Activity main = AppDriver.tap(launch(), "Skip for now");
        push("type", "general", "eventId", "4242");
        // A push with no message field shows no dialog, even while a screen is in front.
        assertNull("a push without a message shows nothing", ShadowDialog.getLatestDialog());

        push("message", "Bag drop closes at 09:30", "eventId", "4242", "navigateUrl", "http://localhost:8765/web/event/4242/news/3");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppDriver.find(dialog.getWindow().getDecorView(), "Bag drop closes at 09:30", main));
        // The positive button starts an activity whose data is exactly the push's navigateUrl.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("http://localhost:8765/web/event/4242/news/3", link.getDataString());
    }

    @Test
    public void pushBehindIsASystemNotificationThatOpensTheRunner() throws Exception {
        login();
        // No screen in front (activities of earlier tests in this JVM were never paused).
        Field resumed = BaseActivity.class.getDeclaredField("sResumedActivities");
        resumed.setAccessible(true);
        resumed.setInt(null, 0);
        // A liveupdate push names the runner through registrationExternalId and carries its text
        // under "msg".
        push("msg", "Daniel Okoro passed 10 km", "type", "liveupdate", "eventId", "4242", "registrationExternalId", "HM-0001");
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // With no screen in front, exactly one system notification appears, on the "livetracking"
        // channel and titled with the event name.
        assertEquals(1, shown.size());
        assertEquals("livetracking", shown.get(0).getChannelId());
        assertEquals("Lindenhaven City Run", shadowOf(shown.get(0)).getContentTitle().toString());

        // Opens the intent saved in the notification's PendingIntent, as tapping the notification
        // does. The app then shows the message as a dialog.
        Activity main = AppDriver.open(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppDriver.find(dialog.getWindow().getDecorView(), "Daniel Okoro passed 10 km", main));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog opens that runner's participant detail, which loads
        // asynchronously, hence the polling.
        until(() -> detail(main) != null && AppDriver.find(detail(main), "Daniel Okoro", main) != null);
        assertNotNull(AppDriver.texts(main).toString(), AppDriver.find(detail(main), "Daniel Okoro", main));
    }

    @Test
    public void twoPushesBehindKeepEachNotificationsOwnIntent() throws Exception {
        Field resumed = BaseActivity.class.getDeclaredField("sResumedActivities");
        resumed.setAccessible(true);
        resumed.setInt(null, 0);
        push("msg", "Bag drop moves to hall B", "type", "general", "eventId", "4242");
        push("msg", "The start moves to 10:15", "type", "general", "eventId", "4242");
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two pushes give two separate notifications.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            notification.contentIntent.send();
            Intent opened = shadowOf((android.app.Application) app()).getNextStartedActivity();
            assertNotNull("tapping the notification opens the app", opened);
            // Each notification's intent still carries its own message under
            // "received_notification_message", so the second push did not overwrite the first
            // one's extras.
            assertEquals(shadowOf(notification).getContentText().toString(), opened.getStringExtra("received_notification_message"));
        }
    }

    @Test
    public void runnerPushSwitchTurnsOnAndOff() throws Exception {
        login();
        // Opens MainActivity straight on a runner's detail: wizardcompleted skips onboarding, and
        // externalId names the runner to follow.
        Intent follow = new Intent(app(), MainActivity.class).putExtra("wizardcompleted", true).putExtra("externalId", "HM-0002");
        Activity main = AppDriver.open(follow);
        until(() -> detail(main) != null && AppDriver.find(detail(main), "Notifications", main) != null);
        // The "Notifications" label sits inside the clickable switch, so the click goes to its
        // parent.
        View button = (View) AppDriver.find(detail(main), "Notifications", main).getParent();
        // Following a runner turns push on for that runner.
        assertTrue("following turns the runner's push on", NotificationSettingHelper.notificationsEnabled(app(), "HM-0002"));
        button.performClick();
        assertFalse(NotificationSettingHelper.notificationsEnabled(app(), "HM-0002"));
        button.performClick();
        AppDriver.settle();
        assertTrue(NotificationSettingHelper.notificationsEnabled(app(), "HM-0002"));
        // Only switching push back on shows the confirming toast.
        assertEquals("You will get notifications about Mirjam Vos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausingAndResumingTheFollowedRunnerStacksNoMoreScreens() throws Exception {
        Intent follow = new Intent(app(), MainActivity.class).putExtra("wizardcompleted", true).putExtra("externalId", "HM-0002");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, follow).setup();
        MainActivity main = controller.get();
        AppDriver.settle();
        until(() -> detail(main) != null && AppDriver.find(detail(main), "Mirjam Vos", main) != null);
        // The back stack size is recorded once the detail is showing, so pausing and resuming must
        // not add entries.
        int entries = main.getSupportFragmentManager().getBackStackEntryCount();
        controller.pause().resume();
        AppDriver.settle();
        assertEquals(entries, main.getSupportFragmentManager().getBackStackEntryCount());
        // Torn down so the built activity does not stay resumed for later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void inboxListsTheNotificationsAndClearsTheBadge() throws Exception {
        Activity main = AppDriver.tap(launch(), "Skip for now");
        // The tap goes to the text "3" shown for the unread count, which opens the inbox.
        main = AppDriver.tap(main, "3");
        List<String> texts = AppDriver.texts(main);
        // The inbox lists one message and leaves the other out.
        assertTrue(texts.toString(), texts.contains("Collect your bib at the expo in the Old Grain Hall.") && !texts.contains("Registration for next year's run opens soon."));
        main.onBackPressed();
        AppDriver.settle();
        // After going back, the count text is gone from the main screen.
        assertFalse(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("3"));
    }
}

/*
 * Records runs with WorkoutActivity against the local EventApiServer, with the app's location
 * input coming from Location objects simulated on the shadow LocationManager. The fix() overloads
 * place points north of a start at fixed steps, and tick() advances the main looper by a second so
 * that the workout's once-a-second update reads them. Save, backup, watch, target and GPS-mode
 * tests then check the result on screen or ask the server through get(). lastStartedService picks
 * the TrackActivityService intent from the started services, and the helpers runWithTarget,
 * fragment and touch reach the setup tab's list, dialog and touch-only controls.
 */
package com.dornevik.eventapp.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.ActivitySaveActivity;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.activities.SettingsActivity;
import com.dornevik.eventapp.activities.WorkoutActivity;
import com.dornevik.eventapp.fragments.workout.setuprun.WorkoutSetTargetDialogFragment;
import com.dornevik.eventapp.fragments.workout.setuprun.WorkoutSetupWorkoutFragment;
import com.dornevik.eventapp.scorerun.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

import nl.jalnedex.core.activity.HexagonState;
import nl.jalnedex.core.api.RetrofitApiClient;
import nl.jalnedex.core.session.TrackActivityService;
import nl.jalnedex.core.ui.controls.ActivityMapView;
import nl.jalnedex.core.wear.HandHeldService;
import nl.sybelix.common.api.models.LoginModel;
import nl.sybelix.common.ui.NumberPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workout jobs: recording a run from GPS fixes fed through the location manager (the run starts as the screen
 * resumes), saving it online, targets, auto pause, local backups, the watch and the tile game, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutJobsTest {

    /**
     * The Robolectric application, refreshed before each test.
     */
    private Application app;
    /**
     * The shadow location manager that fix() feeds, with GPS enabled in setUp.
     */
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        eventapi.EventApiServer.start();
        app = RuntimeEnvironment.getApplication();
        // gps is static so that other test classes can prepare the same provider.
        locations = gps(app);
    }

    /** Location permission granted and the GPS provider on: the location manager that test fixes are fed through. */
    static LocationManager gps(Application app) {
        // Both location permissions are granted before the provider is enabled; tests that need
        // GPS off deny them again afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locations;
    }

    private String logIn() throws Exception {
        // Logs in through the API service with an existing account on the local server and stores
        // its guid in the app, returning it for server queries.
        LoginModel login = RetrofitApiClient.getAccountService().Login("runner@example.com", "letmerun").execute().body();
        EventApp.getApp().setUserGuid(login.UserGuid);
        return login.UserGuid;
    }

    /** A fix n steps of 15 m north of the start, 5 s apart, ending now. */
    private void fix(int n, int of) {
        fix(n, of, 15);
    }

    private void fix(int n, int of, int metres) {
        fix(n, of, metres, 52.0, 5.0);
    }

    /**
     * Latitude moves by n times metres over 111,320 m, roughly one degree of latitude, so for n =
     * 6 and 15 m the point is 90 m north; the time is (of - n) × 5 s before now, so for of = 6, n
     * = 0 is 30 s ago and n = 6 is now.
     */
    private void fix(int n, int of, int metres, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat + n * metres / 111_320.0);
        location.setLongitude(lng);
        // A 5 m accuracy keeps each fix precise enough for a GPS point.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis() - (of - n) * 5000L);
        shadowOf(locations).simulateLocation(location);
    }

    /** Lets the workout's one-second tick run: the main looper's clock moves on by a second. */
    /** Lets the workout's one-second tick run: the main looper's clock moves on by a second. */
    static void tick() throws Exception {
        // Moves the looper clock on by one second, so the delayed one-second task runs; settle
        // then lets the work it posted finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://localhost:" + eventapi.EventApiServer.DEFAULT_PORT + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void recordRunAndSaveItOnline() throws Exception {
        String guid = logIn();
        Activity workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        // The screen only starts the service, so the test builds it from that intent and runs
        // create and one start command (flags 0, start id 1).
        TrackActivityService track = Robolectric.buildService(TrackActivityService.class, lastStartedService()).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(track).getLastForegroundNotification());
        // Seven fixes, n = 0 to 6 at 15 m, span 90 m, shown as 0.09 km.
        for (int n = 0; n <= 6; n++) fix(n, 6);
        tick();
        assertEquals("0.09", text(workout, R.id.text_distance));

        AppDriver.tap(workout, "btnPauze");
        tick();
        Activity save = AppDriver.tap(workout, "finish_panel");
        assertTrue(save instanceof ActivitySaveActivity);
        AppDriver.tap(save, "btnOpslaan");
        // The server's latest-time page for this user lists the saved distance.
        assertTrue(get("/mobiel/profiel/tijdlaatste?userGuid=" + guid).contains("0.09 km"));
        assertTrue(save.isFinishing());

        // Replays the save screen's OK result to the workout, which then opens home with a browser
        // link for this user.
        shadowOf(workout).receiveResult(new Intent(workout, ActivitySaveActivity.class), Activity.RESULT_OK, null);
        Intent result = shadowOf(workout).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringExtra("openBrowser").contains("userguid=" + guid));
    }

    @Test
    public void withoutGpsTheRunIsTooShortToSaveUntilItsDistanceIsEdited() throws Exception {
        // Denying after setUp's grant leaves the app without location, so the fixes below are not
        // recorded.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String guid = logIn();
        Activity workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        assertNotNull(shadowOf(workout).getLastRequestedPermission());
        for (int n = 0; n <= 6; n++) fix(n, 6);
        tick();
        // Without permission the fixes change nothing, so the distance stays 0.
        assertEquals("0", text(workout, R.id.text_distance));

        AppDriver.tap(workout, "btnPauze");
        tick();
        Activity save = AppDriver.tap(workout, "finish_panel");
        AppDriver.tap(save, "btnOpslaan");
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertFalse(save.isFinishing());
        // The neutral button closes the refusal so that the distance can be edited.
        refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        shadowOf(save).clickMenuItem(R.id.action_edit_time);
        AppDriver.settle();
        ((NumberPicker) save.findViewById(R.id.txtEditDistance)).valueText.setText("5");
        AppDriver.tap(save, "btnEditTimeDone");
        AppDriver.tap(save, "btnOpslaan");
        assertTrue(get("/mobiel/profiel/tijdlaatste?userGuid=" + guid).contains("5.00 km"));
        assertTrue(save.isFinishing());
    }

    /** The watch pauses, resumes and stops the run on the phone through HandHeldService's messages. */
    @Test
    public void watchPausesResumesAndStopsTheRun() throws Exception {
        logIn();
        Activity workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        // One tick before the watch service exists, so the run is under way when its messages
        // arrive.
        tick();
        ServiceController<HandHeldService> host = Robolectric.buildService(HandHeldService.class).create();
        HandHeldService service = host.get();
        // Creating HandHeldService is enough to switch the app's wear link on.
        assertTrue("live data goes to the watch again once its service runs", EventApp.getApp().getHandHeldWrapper().mWearEnabled);

        watch(service, "pause");
        assertTrue(EventApp.getApp().getRunData().isPaused());
        watch(service, "start");
        assertTrue(EventApp.getApp().getRunData().isRunning());
        watch(service, "startActivityService");
        // lastStartedService drains earlier starts, so this is the service intent the
        // startActivityService message produced.
        assertEquals(WorkoutActivity.class, lastStartedService().getSerializableExtra("KEY_RETURN_ACTIVITY"));
        watch(service, "stop");
        // A stop from the watch ends the run and opens the save screen.
        assertEquals(ActivitySaveActivity.class.getName(), shadowOf(workout).getNextStartedActivity().getComponent().getClassName());
        host.destroy();
    }

    private static void watch(HandHeldService service, String message) throws Exception {
        watch(service, "/messages", message);
    }

    static void watch(HandHeldService service, String path, String message) throws Exception {
        // An anonymous MessageEvent with just the path and data, which are what the service reads
        // here; getBytes uses the platform default charset.
        service.onMessageReceived(new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return message.getBytes();
            }
        });
        // A tick after each message lets the app act on it before the next assertion.
        tick();
    }

    /** A run without distance is saved and the save screen is left before the refusal answers: no dialog is shown. */
    @Test
    public void refusalAnsweringAfterTheSaveScreenIsLeftShowsNoDialog() throws Exception {
        logIn();
        Activity workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        AppDriver.tap(workout, "btnPauze");
        // A direct click and settle, so that the save screen can be built under its own controller
        // instead of being opened.
        workout.findViewById(R.id.finish_panel).performClick();
        AppDriver.settle();
        ActivityController<ActivitySaveActivity> save = Robolectric.buildActivity(ActivitySaveActivity.class, shadowOf(workout).getNextStartedActivity()).setup();
        // The dialog count before the save, compared after, so earlier dialogs do not matter.
        int dialogs = ShadowDialog.getShownDialogs().size();
        save.get().findViewById(R.id.btnOpslaan).performClick();
        // The screen is destroyed before the server's refusal is processed; the settle that
        // follows delivers the refusal to a gone screen.
        save.pause().stop().destroy();
        AppDriver.settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** A run left unsaved keeps its local backup, which Settings uploads on request. */
    @Test
    public void backupOfAnUnsavedRunIsSavedFromSettings() throws Exception {
        String guid = logIn();
        Activity workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        for (int n = 0; n <= 6; n++) fix(n, 6);
        tick();
        AppDriver.tap(workout, "btnPauze");
        tick();
        // The save screen is finished without saving, leaving the run in the local backup.
        AppDriver.tap(workout, "finish_panel").finish();

        PreferenceActivity settings = (PreferenceActivity) AppDriver.open(new Intent(app, SettingsActivity.class));
        Preference restore = settings.findPreference(app.getString(R.string.settings_info_restore_backup_key));
        // The preference's click listener is called directly, as a tap on it would.
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(get("/mobiel/profiel/tijdlaatste?userGuid=" + guid).contains("0.09 km"));
        // After a successful upload the backup is removed.
        assertFalse(EventApp.getApp().getBackupManager().hasBackup());
    }

    /** A distance target set on the setup tab is followed on the stats tab. */
    @Test
    public void distanceTargetIsSetAndFollowed() throws Exception {
        List<String> shown = runWithTarget(1, dialog -> ((NumberPicker) dialog.findViewById(R.id.txtAfstand)).valueText.setText("5"));
        // 4.91 km is what remains of the 5 km target after the 0.09 km the seven fixes cover.
        assertTrue(shown.toString(), shown.contains("Distance target") && shown.contains("4.91 km"));
    }

    /** A heart-rate target saved without tapping a zone keeps the zone the dialog shows checked, zone 3. */
    @Test
    public void heartRateTargetSavedWithTheShownZone() throws Exception {
        // Row 5 of the setup list opens the heart-rate target; fill does nothing, so the dialog's
        // own default zone is saved.
        List<String> shown = runWithTarget(5, dialog -> { });
        assertTrue(shown.toString(), shown.contains("Zone 3"));
    }

    /** Switching GPS to battery saving in Settings during a run, then coming back to the workout screen, keeps the run going. */
    @Test
    public void gpsBatterySavingSwitchedOnDuringARunResumesTheWorkout() throws Exception {
        ActivityController<WorkoutActivity> controller = Robolectric.buildActivity(WorkoutActivity.class, new Intent(app, WorkoutActivity.class)).setup();
        AppDriver.settle();
        for (int n = 0; n <= 6; n++) fix(n, 6);
        tick();
        // The preference is written and the cached settings are invalidated, so the app reads
        // gpsSaving on its next access.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gpsTracking", "gpsSaving").commit();
        EventApp.getApp().getSettings().invalidateSettings();
        // The pause and resume play the user leaving for Settings and coming back.
        controller.pause().resume();
        tick();
        assertTrue(EventApp.getApp().getRunData().isRunning());
        // The 0.09 km of the earlier fixes is still shown, so the resume kept the run's data.
        assertEquals("0.09", text(controller.get(), R.id.text_distance));
    }

    /** With battery-saving GPS, pausing the run and leaving the workout screen stops the location alarm and its receiver. */
    @Test
    public void gpsBatterySavingAlarmStopsWhenTheWorkoutIsLeft() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gpsTracking", "gpsSaving").commit();
        EventApp.getApp().getSettings().invalidateSettings();
        ActivityController<WorkoutActivity> controller = Robolectric.buildActivity(WorkoutActivity.class, new Intent(app, WorkoutActivity.class)).setup();
        AppDriver.settle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        // Battery-saving GPS schedules exactly one alarm once the screen is set up.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        AppDriver.tap(controller.get(), "btnPauze");
        // Pausing before the teardown leaves a paused run, so destroying the screen removes the
        // alarm and the receiver.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("nl.jalnedex.locationalarm")));
    }

    /** The workout screen is recreated during a run: later fixes no longer move the map of the destroyed screen. */
    @Test
    public void recreatedWorkoutScreenLeavesItsOldMapBehind() throws Exception {
        ActivityController<WorkoutActivity> controller = Robolectric.buildActivity(WorkoutActivity.class, new Intent(app, WorkoutActivity.class)).setup();
        AppDriver.settle();
        // A one-element array lets the map callback store the map, since a lambda can only capture
        // effectively final variables.
        GoogleMap[] old = new GoogleMap[1];
        ((ActivityMapView) controller.get().findViewById(R.id.activity_map_view)).getMapView().getMapAsync(map -> old[0] = map);
        // Only fixes n = 0 to 3 of 6 are fed first; the old map's camera is read after them.
        for (int n = 0; n <= 3; n++) fix(n, 6);
        tick();
        double seen = old[0].getCameraPosition().target.latitude;
        controller.recreate();
        for (int n = 4; n <= 6; n++) fix(n, 6);
        tick();
        assertTrue(EventApp.getApp().getRunData().isRunning());
        // A delta of 0 demands the exact latitude, so any camera move on the old map fails the
        // test.
        assertEquals(seen, old[0].getCameraPosition().target.latitude, 0);
        controller.pause().stop().destroy();
    }

    /** With auto pause switched on in the setup tab, standing nearly still pauses the run. */
    @Test
    public void autoPauseWhileTheRunnerStandsStill() throws Exception {
        Activity workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        // Auto pause is switched on by tapping its label on the setup tab.
        AppDriver.tap(workout, "Auto pause");
        // Steps of 2 m per 5 s, 0.4 m/s, read as standing nearly still.
        for (int n = 0; n <= 6; n++) fix(n, 6, 2);
        tick();
        assertTrue(AppDriver.texts(workout).contains("Auto paused"));
        assertTrue(EventApp.getApp().getRunData().isAutoPause);
    }

    /** Tile game: running inside a tile loads its standings from the server and counts the metres run there. */
    @Test
    public void tileGameCountsTheMetresRunInsideATile() throws Exception {
        logIn();
        // a plus user who switched tile coaching on in Settings
        EventApp.getApp().getSettings().setHasPlusAccountSetting(true);
        // The tile-coaching preference is written directly, and invalidateSettings makes the app
        // reread it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableAudioCoachHardloopspel", true).commit();
        EventApp.getApp().getSettings().invalidateSettings();
        AppDriver.open(new Intent(app, WorkoutActivity.class));
        // Three batches of four fixes, n = 0 to 11 of 12, each followed by a tick, so the run
        // passes several updates inside the given coordinates; the last fix is 5 s before now.
        for (int batch = 0; batch < 3; batch++) {
            for (int n = batch * 4; n < batch * 4 + 4; n++) fix(n, 12, 15, 52.101014, 5.185547);
            tick();
        }
        // The state of tile 1 holds a count of positions and the distance run inside it, and both
        // must be above zero.
        HexagonState tile = EventApp.getApp().getHardloopspelManager().getHexagonState(1);
        assertTrue(tile.getPosities() > 0);
        assertTrue(tile.afstandInTegel > 0);
    }

    /** The setup tab's split and speed settings: the interval the splits and coach use, speed instead of pace on the stats. */
    @Test
    public void splitAndSpeedSettingsApplyToTheRun() throws Exception {
        Activity workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        // Both controls react to touches rather than clicks, hence touch instead of performClick.
        touch(workout, R.id.workout_select_target_split_500_meters);
        touch(workout, R.id.workout_setup_speed_speed);
        tick();
        // The delta of 0 makes the interval value match exactly.
        assertEquals(457, EventApp.getApp().getRunData().getIntervalCalculator().getIntervalValue(), 0);
        // Choosing a split also sets the reloadsplits flag in the "asd" preferences.
        assertTrue(app.getSharedPreferences("asd", 0).getBoolean("reloadsplits", false));
        assertEquals("km/h", text(workout, R.id.label_speed_unit));
    }

    private static void touch(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        // A down then an up at (1, 1), with both times 0, is a complete tap for the view's touch
        // handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.settle();
    }

    private Intent lastStartedService() {
        Intent last = null;
        // Drains every started service, keeping the last TrackActivityService intent; it returns
        // null if there is none, and later calls see only services started afterwards.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(TrackActivityService.class.getName())) last = next;
        }
        return last;
    }

    /**
     * Logged in, picks the setup list's target row, lets fill set the dialog's fields, saves the target and runs seven
     * fixes on the screen that the dialog starts; returns that screen's texts.
     */
    private List<String> runWithTarget(int row, Consumer<View> fill) throws Exception {
        logIn();
        FragmentActivity workout = (FragmentActivity) AppDriver.open(new Intent(app, WorkoutActivity.class));
        // The row index is both position and id, and the null view suffices for this list's item
        // click.
        fragment(workout, WorkoutSetupWorkoutFragment.class).getListView().performItemClick(null, row, row);
        AppDriver.settle();
        // The target dialog is a fragment, so its view is looked up through the fragment manager.
        View dialog = fragment(workout, WorkoutSetTargetDialogFragment.class).getView();
        fill.accept(dialog);
        dialog.findViewById(R.id.workout_set_target_dialog_buttons_go).performClick();
        AppDriver.settle();
        // Saving the target starts a new workout screen, which is opened and then fed the fixes.
        Activity following = AppDriver.open(shadowOf(workout).getNextStartedActivity());
        for (int n = 0; n <= 6; n++) fix(n, 6);
        tick();
        return AppDriver.texts(following);
    }

    private static <T> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the given type; with none it fails the test by name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("No " + type.getSimpleName());
    }
}

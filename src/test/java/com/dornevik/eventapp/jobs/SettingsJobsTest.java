/*
 * Drives the settings screen under Robolectric, reaching it the way a user does through the home
 * screen's drawer. Each test then checks that a choice lands in the app-wide BaseAppSettings or
 * starts the expected screen. settings() chains HomeJobsTest's helpers to open the drawer, tap,
 * close it, and then opens whatever activity the home screen started. choose() and tap() replay
 * what the platform's list dialog and list clicks would do, so a test can act on a preference by
 * its key alone.
 */
package com.dornevik.eventapp.jobs;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.AppRestartActivity;
import com.dornevik.eventapp.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import nl.jalnedex.core.BaseAppSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the home drawer: units, audio coach (plus stays required), sensor, language, push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsJobsTest {

    @Before
    public void api() throws Exception {
        // Started before each test so that the calls the settings screens make reach the local
        // EventApiServer.
        eventapi.EventApiServer.start();
    }

    /** Home, then the standard drawer's "Settings" (a tall screen, so that the drawer shows it). */
    static SettingsActivity settings() throws Exception {
        Activity main = HomeJobsTest.home();
        HomeJobsTest.drawer(main, true);
        HomeJobsTest.click(main, "Settings");
        HomeJobsTest.drawer(main, false);
        // The drawer click only records an intent on the home activity's shadow; AppDriver.open
        // turns that intent into a running SettingsActivity.
        return (SettingsActivity) AppDriver.open(shadowOf(main).getNextStartedActivity());
    }

    /** What the list dialog does when an entry is picked. */
    static void choose(SettingsActivity settings, String key, String value) {
        ListPreference preference = (ListPreference) settings.findPreference(key);
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        // The change listener may veto the value; setValue runs only when there is no listener or
        // it returns true, so a refused choice leaves the stored value as it was.
        if (listener == null || listener.onPreferenceChange(preference, value)) preference.setValue(value);
    }

    /** A tap on the preference with this key in the (nested) screen. */
    static void tap(PreferenceScreen screen, String key) {
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Rows are matched by identity with the preference found for the key, so a key missing
            // from this screen's root adapter clicks nothing; onItemClick looks the row up by
            // position, so null views and id 0 suffice.
            if (items.getItem(i) == screen.findPreference(key)) screen.onItemClick(null, null, i, 0);
        }
    }

    @Test
    public void unitsAreSavedForTheApp() throws Exception {
        SettingsActivity settings = settings();
        choose(settings, "speedUnit", "imperial");
        choose(settings, "tempUnit", "fahrenheit");
        // Read back through the app-wide settings object, which shows that the preference writes
        // reached the app and not only the screen.
        BaseAppSettings saved = EventApp.getApp().getSettings();
        assertFalse(saved.speedUnitIsMetric());
        assertFalse(saved.tempUnitIsCelsius());
        assertEquals(settings.getString(nl.sybelix.common.R.string.miles), settings.findPreference("speedUnit").getSummary());
        // The Info section's version line shows the manifest's version.
        assertEquals("Versie 1.0", settings.findPreference(settings.getString(com.dornevik.eventapp.scorerun.R.string.settings_info_copyright_key)).getSummary());
    }

    @Test
    public void plusCoachOptionsStayOffWithoutPlus() throws Exception {
        SettingsActivity settings = settings();
        // Without a plus account the actor's listener refuses this pick, so choose skips setValue
        // and the default actor stays.
        choose(settings, "audioCoachingActor", "dolf");
        assertEquals("carrie", ((ListPreference) settings.findPreference("audioCoachingActor")).getValue());

        // The tile-coaching checkbox lives in the nested audio coach screen, so the tap goes
        // through that screen's adapter.
        tap((PreferenceScreen) settings.findPreference("audioCoachScreen"), "enableAudioCoachHardloopspel");
        assertFalse(((CheckBoxPreference) settings.findPreference("enableAudioCoachHardloopspel")).isChecked());
    }

    @Test
    public void chosenHeartRateSensorReachesTheSensorSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The permission is granted first, and the bonded set holds just this one device, so the
        // sensor list's entries must be exactly its name.
        BluetoothDevice belt = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(belt).setName("HR belt");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(belt));

        SettingsActivity settings = settings();
        ListPreference sensors = (ListPreference) settings.findPreference(settings.getString(com.dornevik.eventapp.scorerun.R.string.bluetooth_sensor_key));
        assertArrayEquals(new CharSequence[]{"HR belt"}, sensors.getEntries());
        // The entry value is the device address, and that is what the app stores as the sensor
        // address.
        choose(settings, sensors.getKey(), "00:11:22:33:44:55");
        assertEquals("00:11:22:33:44:55", EventApp.getApp().getSettings().getBluetoothSensorAddress());

        choose(settings, settings.getString(com.dornevik.eventapp.scorerun.R.string.sensor_type_key), "bluetooth_smart");
        assertEquals("bluetooth_smart", EventApp.getApp().getSettings().getSensorType());
        // After the type change the same list no longer offers the bonded belt's address.
        assertArrayEquals(new CharSequence[]{""}, sensors.getEntryValues());
    }

    @Test
    public void languageChangeRestartsTheApp() throws Exception {
        SettingsActivity settings = settings();
        choose(settings, "settingsLocale", "nl_NL");
        assertEquals("nl", EventApp.getApp().getSettings().getLocale().getLanguage());
        // Picking a locale code both stores a Locale with language nl and starts
        // AppRestartActivity from the settings screen.
        assertEquals(AppRestartActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushCanBeSwitchedOffAndOn() throws Exception {
        SettingsActivity settings = settings();
        String key = settings.getString(com.dornevik.eventapp.scorerun.R.string.settings_general_notifications_key);
        // Each tap toggles the notifications preference: the first turns push off, the second
        // turns it back on.
        tap(settings.getPreferenceScreen(), key);
        assertFalse(pushHandled());
        tap(settings.getPreferenceScreen(), key);
        assertTrue(pushHandled());
    }

    private static boolean pushHandled() {
        // Push counts as registered while the notifications library's private preferences hold a
        // handler_class entry.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.microsoft.windowsazure.notifications", 0).contains("handler_class");
    }
}

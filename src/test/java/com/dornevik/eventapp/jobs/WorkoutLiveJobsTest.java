package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.WorkoutActivity;
import com.dornevik.eventapp.bibclaim.BibClaimManager;
import com.dornevik.eventapp.livetracking.models.BibClaim;
import com.dornevik.eventapp.scorerun.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.bluetooth.BluetoothSmartSensorManager;
import nl.jalnedex.core.wear.HandHeldService;
import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a recorded run sends on and hears: the runner's live position for the event, the audio coach at each
 * kilometre, and the heart rate from a Bluetooth sensor. GPS fixes are fed through the location manager as in
 * WorkoutJobsTest; the run's clock (wall time in the app) is set through RunData.setRunningTime.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutLiveJobsTest {

    private Application app;
    private LocationManager locations;
    private final long start = System.currentTimeMillis() - 600_000;
    private final List<List<String>> combined = new CopyOnWriteArrayList<>();
    /** Mp3Combiner's log of the clips it joined for the player, one entry per spoken message. */
    private final Timber.Tree coachLog = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (message.startsWith("Combined ")) combined.add(Arrays.asList(message.substring(message.indexOf('(') + 1, message.lastIndexOf(')')).split(", ")));
        }
    };

    @Before
    public void setUp() throws Exception {
        eventapi.EventApiServer.start();
        app = RuntimeEnvironment.getApplication();
        locations = WorkoutJobsTest.gps(app);
        LiveTrackingJobsTest.login();
        Timber.plant(coachLog);
        BibClaimManager.clearTrackMe(app);
    }

    @After
    public void tearDown() {
        Timber.uproot(coachLog);
        BibClaimManager.clearTrackMe(app);
    }

    /** Fix n of a run going north in steps of the given metres, 5 s apart, at the run's second 5n. */
    private void fix(RunData run, int n, int metres) {
        run.setRunningTime(5 * n);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.2 + n * metres / 111_320.0);
        location.setLongitude(5.1);
        location.setAccuracy(5);
        location.setTime(start + n * 5000L);
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double liveLatitude(String chip) throws Exception {
        try (InputStream in = new URL("http://localhost:" + eventapi.EventApiServer.DEFAULT_PORT + "/api/v1/position/4242?cc=" + chip).openStream()) {
            JsonObject answer = new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            return answer.getAsJsonArray("LiveRacePositions").get(0).getAsJsonObject().getAsJsonObject("pos").get("lat").getAsDouble();
        }
    }

    // ---- broadcasting my own position

    /**
     * A runner who claimed bib 305 (saved as the bib-claim wizard saves it) records a run: once per 15 s of running
     * (here at the fixes of second 15 and 30) the app posts its fix, and the bib's live position follows.
     */
    @Test
    public void theClaimedBibIsTrackedLiveAlongTheRunsFixes() throws Exception {
        BibClaimManager.saveBibClaim(app, new BibClaim(4242, new LocalDate(1998, 12, 12), "FR-0305", 3, "A", "305", null));
        AppDriver.open(new Intent(app, WorkoutActivity.class));
        RunData run = EventApp.getApp().getRunData();
        for (int n = 0; n <= 4; n++) fix(run, n, 15);
        AppDriver.settle();
        double first = liveLatitude("LH3305");
        assertEquals(52.2 + 3 * 15 / 111_320.0, first, 0.0001);

        for (int n = 5; n <= 7; n++) fix(run, n, 15);
        AppDriver.settle();
        assertEquals(52.2 + 6 * 15 / 111_320.0, liveLatitude("LH3305"), 0.0001);
    }

    /** Without a claimed bib the posted fixes name no registration, so no runner's live position moves. */
    @Test
    public void withoutAClaimedBibTheRunMovesNoRunner() throws Exception {
        double before = liveLatitude("LH3305");
        AppDriver.open(new Intent(app, WorkoutActivity.class));
        RunData run = EventApp.getApp().getRunData();
        for (int n = 0; n <= 4; n++) fix(run, n, 15);
        AppDriver.settle();
        assertEquals(before, liveLatitude("LH3305"), 0);
    }

    // ---- the audio coach

    /** The run of the coach tests: 71 fixes 15 m and 5 s apart, past the first kilometre. */
    private void runAKilometre() throws Exception {
        RunData run = EventApp.getApp().getRunData();
        for (int n = 0; n <= 70; n++) fix(run, n, 15);
        AppDriver.settle();
    }

    /** The coach switched on in the setup tab speaks "first kilometre, pace 5 minutes and 40 seconds" from the voice's clips. */
    @Test
    public void passingTheFirstKilometreTheCoachSaysItAndThePace() throws Exception {
        Activity workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        AppDriver.tap(workout, "workout_select_target_audiocoaching_container");
        runAKilometre();
        List<String> said = new ArrayList<>();
        for (String clip : new String[]{"doorkomst_eerstekilometer", "doorkomst_snelheid", "getal_5", "tijd_minuten", "en", "getal_40",
                "tijd_seconden", "snelheid_tempo"}) said.add("audiocoaching/carrie/" + clip + ".mp3");
        assertEquals(Collections.singletonList(said), combined);
        assertTrue(ShadowLog.getLogsForTag("Audiocoach").stream().anyMatch(log -> log.msg.startsWith("Playing sound")));
    }

    /** With the totals switched on in Settings, the coach rounds the total time at the kilometre: about 340 s is 6 minutes. */
    @Test
    public void theCoachSaysTheTotalTimeInRoundedMinutes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableAudioCoachTotalen", true).commit();
        EventApp.getApp().getSettings().invalidateSettings();
        Activity workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        AppDriver.tap(workout, "workout_select_target_audiocoaching_container");
        runAKilometre();
        assertEquals(combined.toString(), 1, combined.size());
        List<String> said = combined.get(0);
        int total = said.indexOf("audiocoaching/carrie/doorkomst_totaal_tijd-1.mp3");
        assertEquals(said.toString(), Arrays.asList("audiocoaching/carrie/getal_6.mp3", "audiocoaching/carrie/doorkomst_totaal_tijd-2.mp3"),
                said.subList(total + 1, total + 3));
    }

    /** The event app's coach starts switched off: a runner who never switches it on passes the kilometre in silence. */
    @Test
    public void aCoachNotSwitchedOnStaysSilent() throws Exception {
        AppDriver.open(new Intent(app, WorkoutActivity.class));
        runAKilometre();
        assertEquals(1033, EventApp.getApp().getRunData().getDistance());
        assertTrue(combined.toString(), combined.isEmpty());
    }

    // ---- the Bluetooth heart-rate sensor

    private Activity workout;

    /** Bluetooth Smart chosen as the sensor type in Settings, a run started, and a device with this name found by its scan. */
    private BluetoothDevice runWithSensorFound(String name) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.sensor_type_key), "bluetooth_smart").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        AppDriver.settle();
        return device;
    }

    /** The strap's heart-rate notification reaches the run's points and the stats tab. */
    @Test
    public void heartRateFromABluetoothSmartSensorReachesTheStats() throws Exception {
        BluetoothDevice strap = runWithSensorFound("HRM strap");
        BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BluetoothSmartSensorManager.HEART_RATE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(BluetoothSmartSensorManager.HEART_RATE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(BluetoothSmartSensorManager.CLIENT_CHARACTERISTIC_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        measurement.setValue(new byte[]{0, (byte) 142});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
        RunData run = EventApp.getApp().getRunData();
        for (int n = 0; n <= 3; n++) fix(run, n, 15);
        WorkoutJobsTest.tick();
        assertEquals(142, run.getHeartBpm());

        // a cadence-only measurement in between leaves the heart rate shown
        BluetoothGattCharacteristic cadence = new BluetoothGattCharacteristic(BluetoothSmartSensorManager.RUNNING_CADENCE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        cadence.setValue(new byte[]{0, 0, 3, 86});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, cadence);
        WorkoutJobsTest.tick();
        assertEquals("142", WorkoutJobsTest.text(workout, R.id.text_heartrate));
    }

    /** With no sensor enabled on the phone, the watch's heart rate reaches the run's points and the stats tab. */
    @Test
    public void heartRateFromTheWatchReachesTheStatsWithoutAPhoneSensor() throws Exception {
        workout = AppDriver.open(new Intent(app, WorkoutActivity.class));
        ServiceController<HandHeldService> host = Robolectric.buildService(HandHeldService.class).create();
        WorkoutJobsTest.watch(host.get(), "messageContainingHeartRateValue", "149");
        RunData run = EventApp.getApp().getRunData();
        for (int n = 0; n <= 3; n++) fix(run, n, 15);
        WorkoutJobsTest.tick();
        assertEquals(149, run.getHeartBpm());
        assertEquals("149", WorkoutJobsTest.text(workout, R.id.text_heartrate));
        host.destroy();
    }

    /** The first device the scan finds is no heart-rate sensor: it is passed over and the scan goes on. */
    @Test
    public void aDeviceWithoutHeartRateIsPassedOverAndTheScanGoesOn() throws Exception {
        BluetoothDevice headphones = runWithSensorFound("Headphones");
        BluetoothGattService battery = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0));
        shadowOf(shadowOf(headphones).getBluetoothGatts().get(0)).addDiscoverableService(battery);
        shadowOf(headphones).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothSmartSensorManager sensor = (BluetoothSmartSensorManager) EventApp.getApp().getSensorManager();
        assertEquals(Collections.singletonList("Headphones"), sensor._skipList);
        assertTrue(sensor.isConnecting());
    }
}

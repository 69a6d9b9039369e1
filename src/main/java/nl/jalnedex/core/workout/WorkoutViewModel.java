/*
 * Runs one shared workout controller for either an Activity or a Service: attach() supplies the
 * context, create() starts a one-second tick loop, registers for location updates and starts GPS,
 * and destroy() cancels the loop and listeners. On each tick the controller reads the shared
 * RunData, recomputes the GPS-dependent State, triggers timed backups, feeds artificial data
 * points while running, and copies the run figures into the WorkoutModel for display. Start, pause
 * and stop calls change RunData, start or stop the foreground tracking service and notify the wear
 * and workout listeners. attach() must come before every other call, because almost every method
 * uses the stored context.
 */
package nl.jalnedex.core.workout;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.BaseObservable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;

import java.text.DecimalFormat;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.activity.ActivitySubscriptionManager;
import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.LocationManagerWrapper;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.audio.HeadSetBroadCastReceiver;
import nl.jalnedex.core.bluetooth.Sensor;
import nl.jalnedex.core.interfaces.LocationUpdateListener;
import nl.jalnedex.core.session.TrackActivityService;
import nl.jalnedex.core.wear.HandHeldService;
import nl.jalnedex.core.wear.HandHeldWrapper;
import nl.sybelix.common.DialogHelpers;
import nl.sybelix.common.util.PermissionsManager;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class WorkoutViewModel extends BaseObservable implements LocationUpdateListener {
    /**
     * Built in create(), so performHardResetWithoutWarning() needs create() to have run first; the
     * tick loop uses the application's own backup manager instead.
     */
    public TijdBackupManager backupManager;
    /**
     * Delay in seconds. startTijd() uses it once and resets it to 0, so the second call made by
     * mStartDelayedTask starts the run at once.
     */
    public int delayedStartTime;
    /**
     * Set to true by the positive button of either GPS dialog, which makes updateGpsSignal() skip
     * its weak-signal branch.
     */
    public boolean _overwriteGpsSearch = false;
    protected HeadSetBroadCastReceiver headsetReceiver;
    protected Activity mParentActivity;
    private Context context;
    private HandHeldWrapper.WearListener wearListener;
    private WorkoutListener workoutListener;
    /**
     * Once a signal has arrived while State was 2, a weak signal no longer puts State back to 2.
     */
    private boolean mHasReceivedGPSAtLeastOnce = false;
    public Handler mStartHandler = new Handler();

    /**
     * Posted by startTijd() when a delay is set. It stops the tracking service that was started
     * while the delay was being scheduled, then calls startTijd() again with the delay already
     * cleared.
     */
    public Runnable mStartDelayedTask = new Runnable() {
        @Override
        public void run() {
            stopForegroundService();
            startTijd();
        }
    };
    protected Handler mHandler = new Handler();

    /**
     * Tick loop: runs once shortly after create() and then reschedules itself about every second
     * until destroy() sets mIisDestroyed.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            RunData runData = BaseApplication.getBaseApp().getRunData();

            updateGpsSignal();

            // Whole minutes from the running time in seconds, for example 125 s gives 2.
            long runningMinutes = runData.getRunningTime() / 60;
            // Completed kilometres rounded down from meters, for example 2750 m gives 2.
            int km = (int) Math.floor(runData.getDistance() / 1000.0F);

            ActivitySubscriptionManager.getInstance().notifyUpdateDisplay();

            if (shouldCreateBackup(runningMinutes, runData.lastBackupTimeInMinutes)) {
                // Recording the minute before the backup starts stops the same minute from
                // starting a second backup on the next tick.
                runData.lastBackupTimeInMinutes = (int) runningMinutes;
                BaseApplication.getBaseApp().getBackupManager().createBackupInBackground();
            }

            // lastCompletedKm only ever increases, so it keeps the highest whole kilometre
            // reached.
            if (km > runData.lastCompletedKm) {
                runData.lastCompletedKm = km;
            }

            updateDataViewModel();

            //If we have an outside listener notify it.
            if (wearListener != null) {
                wearListener.timerTick();
            }

            boolean dataPointSafeShouldHaveAnUpdate = false;
            if (runData.isRunning()) {
                DataPoint latestDatapoint = DataPointSafe.getLatestDataPoint();

				/*
                    An artificial update is needed when there is no point yet, the latest point
                    is already fake, or we have not had a point for more than 5 seconds.
				 */

                if (latestDatapoint == null || latestDatapoint.isFake || latestDatapoint.tijdInSecondes + 5 < runData.getRunningTime()) {
                    dataPointSafeShouldHaveAnUpdate = true;
                }

                if (latestDatapoint == null) {
                    // Placeholder with zero coordinates so that the fake point below can still be
                    // built when no point exists yet.
                    latestDatapoint = new DataPoint(0, 0, 0, 100, runData.getRunningTime(), 0, 0);
                }

                if (dataPointSafeShouldHaveAnUpdate) {
                    // Add a fake point based on the latest known position to keep the intervals updated.
                    DataPoint tempLocation = new DataPoint(latestDatapoint.latitude, latestDatapoint.longitude, latestDatapoint.altitude,
                            100, runData.getRunningTime(), latestDatapoint.afstandInMeters, latestDatapoint.speed);

                    tempLocation.isFake = true;

                    // The intervals always receive the fake point, whether or not it is stored
                    // below.
                    runData.getIntervalCalculator().updateIntervals(tempLocation);

                    // Only store the fake point when an enabled sensor delivers heart rate data.
                    if (BaseApplication.getBaseApp().getSensorManager() != null &&
                            BaseApplication.getBaseApp().getSensorManager().isEnabled()) {

                        Sensor.SensorDataSet dataSet = BaseApplication.getBaseApp().getSensorManager().getSensorDataSet();
                        if (dataSet != null && dataSet.isInitialized() && dataSet.hasHeartRate()) {
                            runData.addDataPoint(tempLocation);
                        }
                    }
                }
            }

            // If the activity is still open and running update the tijdLoop so it wil be called
            // sometime in the future.
            if (!mIisDestroyed) {
                // Scheduled against uptime, so the one-second step does not depend on wall-clock
                // changes.
                mHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
            }
        }
    };
    public WorkoutModel dataModel = new WorkoutModel();
    /**
     * Checked by the tick loop before it reschedules; attach(), create() and resume() clear it
     * again.
     */
    private boolean mIisDestroyed = false;

    // region singleton implementation with lazy holder
    private WorkoutViewModel() {
    }

    /**
     * Every caller gets the same instance, so attaching an Activity or a Service replaces the
     * context that all later calls use.
     */
    public static WorkoutViewModel getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        static final WorkoutViewModel INSTANCE = new WorkoutViewModel();
    }
    // endregion singleton implementation with lazy holder

    private void startForegroundService() {

        // mParentActivity.getClass() requires that an Activity has been attached at some point,
        // because attach(Service) does not set it.
        Intent serviceIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_RETURN_ACTIVITY_BACKSTACK_ONE_LEVEL", BaseApplication.getBaseApp().getMainActivityClass());
        bundle.putSerializable("KEY_RETURN_ACTIVITY", mParentActivity.getClass());
        serviceIntent.putExtras(bundle);
        serviceIntent.setClass(context, TrackActivityService.class);

        context.startService(serviceIntent);

        // The handheld service is started on every call, next to the tracking service.
        context.startService(new Intent(context, HandHeldService.class));
    }

    /**
     * Positive answer: sets the GPS override and starts anyway. Negative answer: only closes the
     * dialog, so the run stays unstarted.
     */
    public void askToStartWithBadGPSSignal() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getString(R.string.activity_shared_gps_bad_dialog_title))
                .setMessage(context.getString(R.string.activity_shared_gps_bad_dialog_message))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.activity_shared_gps_bad_dialog_positive_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        _overwriteGpsSearch = true;
                        startTijd();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.activity_shared_gps_bad_dialog_negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();


        // show it
        DialogHelpers.tryShowAlert(alertDialog);
    }

    /**
     * Same as the bad-signal dialog, except that the negative button opens the system location
     * settings.
     */
    public void askToStartWithNoGpsSignal() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getString(R.string.activity_shared_gps_off_dialog_title))
                .setMessage(context.getString(R.string.activity_shared_gps_off_dialog_message))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.activity_shared_gps_off_dialog_positive_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        _overwriteGpsSearch = true;
                        startTijd();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.activity_shared_gps_off_dialog_negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(i);
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();


        // show it
        DialogHelpers.tryShowAlert(alertDialog);
    }

    /**
     * Keeps the screen on while this Activity is attached, and stores it as the parent activity
     * used for permission requests and the service intent.
     */
    public void attach(Activity context) {
        this.context = context;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIisDestroyed = false;
        mParentActivity = context;
    }

    /**
     * Leaves mParentActivity as it was, so it may still point to an Activity attached earlier.
     */
    public void attach(Service context) {
        this.context = context;
        mIisDestroyed = false;
    }

    /**
     * Callers need attach() first; the context is cast to ContextWrapper, which both Activity and
     * Service extend.
     */
    public void create() {
        if (headsetReceiver == null) {
            headsetReceiver = new HeadSetBroadCastReceiver();
        }

        //start tijdloop call
        mHandler.removeCallbacks(mUpdateTimeTask);

        mHandler.postDelayed(mUpdateTimeTask, 100);

        BaseApplication baseApp = BaseApplication.getBaseApp();

        baseApp.initGpsTracking((ContextWrapper) context);
        if (baseApp.getLocationManager() != null) {
            baseApp.getLocationManager().addListener(this);

            if (baseApp.getLocationManager().isServiceEnabled()) {

                // GPS is started only when the location service is on; otherwise the listener is
                // registered but no tracking starts.
                baseApp.startGpsTracking((ContextWrapper) context);

            }
        }
        updateGpsSignal();

        backupManager = new TijdBackupManager(baseApp);

        // State 1 is set here only for a stopped run on a real device with the location service
        // off.
        if (baseApp.getLocationManager() != null && !baseApp.getLocationManager().isServiceEnabled() &&
                !baseApp.isEmulator() && baseApp.getRunData().isStopped()) {
            dataModel.State.set(1);
        }

        // Posts this controller itself as an event.
        EventBus.getDefault().post(this);

        mIisDestroyed = false;
    }

    public void destroy() {
        try {
            // Unregistering throws if the receiver was never registered or was already removed in
            // pause(); the catch ignores that.
            context.unregisterReceiver(headsetReceiver);
        } catch (Exception ex) {
            // The receiver may not be registered.
        }

        BaseApplication baseApp = BaseApplication.getBaseApp();
        if (baseApp != null && baseApp.getLocationManager() != null) {
            baseApp.getLocationManager().removeListener(this);
        }

        // Removing mStartDelayedTask cancels a pending delayed start as well as the tick loop.
        mStartHandler.removeCallbacks(mStartDelayedTask);
        mHandler.removeCallbacks(mUpdateTimeTask);
        mIisDestroyed = true;
    }

    /**
     * When RunData is auto-paused, this resumes the run through startTijd() instead of pausing.
     * Returns true in both branches.
     */
    public boolean doPause() {
        if (BaseApplication.getBaseApp().getRunData().isAutoPause) {
            startTijd();
            return true;
        } else {
            BaseApplication.getBaseApp().getRunData().pauze();

            BaseApplication.getBaseApp().getAudioCoach().pauzeTraining();

            dataModel.State.set(4);
            // isAutoPause is read again after pauze(), so PausedState becomes 3 only if pauze()
            // itself set the auto-pause flag; otherwise it is 2.
            dataModel.PausedState.set(BaseApplication.getBaseApp().getRunData().isAutoPause ? 3 : 2);
            return true;
        }
    }

    public boolean doStartTime() {
        startTijd();
        return true;
    }

    public void doStop() {
        // The run is paused, not reset, so its data stays until performHardResetWithoutWarning()
        // clears it.
        BaseApplication.getBaseApp().getRunData().pauze();
        dataModel.State.set(4);

        stopForegroundService();
        // Distance goes to the audio coach in kilometres, since RunData reports meters.
        BaseApplication.getBaseApp().getAudioCoach().stopTijd(BaseApplication.getBaseApp().getRunData().getDistance() / 1000.0F,
                BaseApplication.getBaseApp().getRunData().getAverageSpeed());

        //If we have an outside listener notify it.
        if (workoutListener != null) {
            workoutListener.onStop();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Timber.d(location.toString());
        ActivitySubscriptionManager.getInstance().notifyLocationChanged(location);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * A signal that arrives while State is 2 moves State to 4 and marks GPS as received.
     */
    @Override
    public void onSignalReceived(Location location) {
        Timber.d("Location received: %s", location.toString());
        if (dataModel.State.get() == 2) {
            mHasReceivedGPSAtLeastOnce = true;
            dataModel.State.set(4);
        }
        ActivitySubscriptionManager.getInstance().onSignalReceived(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * GPS is stopped only when the run is neither running nor auto-paused, so tracking continues
     * in the background during an active run.
     */
    public void pause() {
        BaseApplication app = BaseApplication.getBaseApp();

        if (app != null && !app.getRunData().isRunning() && !app.getRunData().isAutoPause) {
            app.stopGpsTracking();
            app.keepGpsOn = false;
            app.quickStartGpsInMainActivity = false;
        }

        ActivitySubscriptionManager.getInstance().notifyPause();
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (Exception ex) {
            // The receiver may not be registered.
        }
    }

    /**
     * Discards the backup first, while getBackupId() still refers to the current run, and only
     * then resets RunData.
     */
    public void performHardResetWithoutWarning() {
        backupManager.discardBackup(BaseApplication.getBaseApp().getRunData().getBackupId());
        BaseApplication.getBaseApp().getRunData().reset();
        BaseApplication.getBaseApp().getRunData().resetTegelState();
        BaseApplication.getBaseApp().getRunData().resetInschrijving();
        removeRoute();

        dataModel.State.set(4);

        stopForegroundService();
    }

    public void removeRoute() {
        ActivitySubscriptionManager.getInstance().notifyRemoveRoute();
    }

    /**
     * Registers the headset receiver that pause() and destroy() unregister. An
     * IllegalArgumentException from starting GPS becomes an error dialog instead of a crash.
     */
    public void resume() {
        try {
            BaseApplication.getBaseApp().startGpsTracking(context instanceof Service ? (Service) context : (Activity) context);
        } catch (IllegalArgumentException e) {
            DialogHelpers.showFoutMelding(context, context.getString(R.string.activity_shared_gps_not_starting_dialog_title), context.getString(R.string.activity_shared_gps_not_starting_dialog_message));
        }

        try {
            context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mIisDestroyed = false;
    }

    public void setWearListener(HandHeldWrapper.WearListener wearListener) {
        this.wearListener = wearListener;
    }

    public void setWorkoutListener(WorkoutListener workoutListener) {
        this.workoutListener = workoutListener;
    }

    /**
     * Backups get sparser as the run grows longer: every minute below 10 minutes, every 3 minutes
     * from 10, every 5 from 30, every 10 from 60. Example: at 14 minutes with the last backup at
     * 11, 14 >= 11 + 3 gives true. At 10 minutes with the last backup at 9 the result is false, so
     * the first backup in that band comes at 12.
     */
    protected boolean shouldCreateBackup(long runningMinutes, int lastBackupMinute) {

        if (runningMinutes < 10) {

            return runningMinutes > lastBackupMinute;

        } else if (runningMinutes >= 10 && runningMinutes < 30) {

            return runningMinutes >= lastBackupMinute + 3;

        } else if (runningMinutes >= 30 && runningMinutes < 60) {

            return runningMinutes >= lastBackupMinute + 5;

        } else {

            return runningMinutes >= lastBackupMinute + 10;
        }

    }


    /**
     * Start tijding met GPS check
     */
    public void startTijd() {
        // The run goes ahead even when the GPS permission is missing. The request needs an
        // attached parent activity.
        BaseApplication baseApp = BaseApplication.getBaseApp();

        // When the user starts a run, we forget user-responses on requested permissions
        // so we can ask for permissions again where needed. The run is started
        // even when, for example, the gps permission is not granted.

        PermissionsManager.resetAskingForPermissions();

        if (!PermissionsManager.hasGPSPermissions(context)) {
            PermissionsManager.requestGPSPermissions(mParentActivity);
        }

        // if a delayed start is set then wait X seconds and start run via mStartHandler.
        if (delayedStartTime != 0) {
            // Seconds are turned into milliseconds, for example a delay of 5 posts the task 5000
            // ms after now.
            mStartHandler.postAtTime(this.mStartDelayedTask, SystemClock.uptimeMillis() + (delayedStartTime * 1000));
            delayedStartTime = 0;
        } else {
            baseApp.getRunData().start();

            dataModel.State.set(3);
            dataModel.PausedState.set(1);
        }

        // The tracking service and the wear listener are started in both branches, so during a
        // delay the service runs until mStartDelayedTask stops it.
        startForegroundService();

        if (wearListener != null) {
            wearListener.onStart();
        }
    }

    // When starting the run from wear, we have to call create() as well.
    public void startTijdFromWear() {
        create();

        BaseApplication.getBaseApp().getRunData().start();
        dataModel.State.set(3);
        dataModel.PausedState.set(1);
    }

    public void stopForegroundService() {
        context.stopService(new Intent(context, TrackActivityService.class));
    }

    /**
     * Called on every tick. Copies raw and formatted run figures into dataModel, then derives
     * PausedState from the RunData pause flags.
     */
    protected void updateDataViewModel() {
        RunData runData = BaseApplication.getBaseApp().getRunData();
        dataModel.RunningTime.set(runData.getRunningTime());

        // The "#.##" pattern shows at most two decimals, for example 5.1 rather than 5.10.
        dataModel.Distance.set(RunDataFormatter.getFormattedDistanceInKmOrMile(runData.getDistance(), false, new DecimalFormat("#.##")));
        dataModel.NonFormattedDistanceInMeters.set(runData.getDistance());
        dataModel.DistanceUnit.set(BaseApplication.getBaseApp().getSettings().getDistanceUnit());

        dataModel.AvgSpeed.set(RunDataFormatter.getFormattedSpeed(runData.getAverageSpeed(), false, false));
        dataModel.Speed.set(RunDataFormatter.getFormattedSpeed(runData.getSpeed(), false, false));

        // Four labels come from two settings: metric or imperial units, and pace or speed.
        dataModel.SpeedUnit.set(BaseApplication.getBaseApp().getSettings().speedUnitIsMetric() ?
                (BaseApplication.getBaseApp().getSettings().showSnelheidInPace() ? context.getString(R.string.pace_metric) : context.getString(R.string.speed_metric_abbr))
                : (BaseApplication.getBaseApp().getSettings().showSnelheidInPace() ? context.getString(R.string.pace_imperial) : context.getString(R.string.speed_imperial_abbr)));

        dataModel.Calories.set(runData.getKcal());

        dataModel.hasHeartrateData.set(runData.hasHeartRateData());
        updateHartslag();

        // The branches are checked in order: not paused gives 1, auto-paused gives 3, paused at
        // zero running time resets State to 4 with PausedState 1, and any other pause gives 2.
        if (!runData.isPaused()) {
            dataModel.PausedState.set(1);
        } else if (runData.isAutoPause) {
            dataModel.PausedState.set(3);
        } else if (runData.getRunningTime() == 0) {
            dataModel.State.set(4);
            dataModel.PausedState.set(1);
        } else {
            dataModel.PausedState.set(2);
        }
    }

    /**
     * Subscribers are notified before the null check, so they are updated even when there is no
     * location manager.
     */
    public void updateGpsSignal() {
        BaseApplication baseApp = BaseApplication.getBaseApp();

        ActivitySubscriptionManager.getInstance().notifyUpdateGpsSignal(baseApp);

        if (baseApp.getLocationManager() == null) {
            return;
        }

        //Check if we have gps, is we dont we are screwed.
        if (!baseApp.getLocationManager().isServiceEnabled() && baseApp.getRunData().isStopped) {
            dataModel.State.set(1);
        } else if (!_overwriteGpsSearch && baseApp.getLocationManager().getGpsStrength() <= LocationManagerWrapper.GPS_VERYBAD && baseApp.getRunData().isStopped) {
            // After GPS has been received once, a weak signal leaves State unchanged rather than
            // setting it to 2.
            if (!mHasReceivedGPSAtLeastOnce) {
                dataModel.State.set(2);
            }
        } else {
            // Auto-pause counts as active, so an auto-paused run keeps State 3.
            if (baseApp.getRunData().isRunning() || baseApp.getRunData().isAutoPause) {
                dataModel.State.set(3);
            } else {
                dataModel.State.set(4);
            }
        }
    }

    /**
     * Reads the heart rate from an enabled, connected sensor manager, or else from the handheld
     * wrapper, and writes the rate and its zone text into dataModel.
     */
    public void updateHartslag() {
        // Are we enabled. Get the sensorDataset!
        BaseApplication app = BaseApplication.getBaseApp();
        RunData data = app.getRunData();

        long secondsInRunning = data.getRunningTime();

        if (app.getSensorManager() != null && app.getSensorManager().isEnabled() && !app.getSensorManager().isConnecting()) {

            // Every 10 seconds check if a sensor is created fot the sensorsmanager.
            if (secondsInRunning % 10 == 0 && !app.isSensorStarted()) {
                Log.w("JalneDex", "Polling the sensor to check if we can create one.");
                app.startSensor();
            }

            // Every ten seconds check if sensor has died? -> Do a reset
            if (secondsInRunning % 10 == 0 && app.getSensorManager().getSensorState() == Sensor.SensorState.NONE) {
                Timber.w("Sensor seems to have died, trying to restart it.");
                app.restartSensor();
            }

            // Sensor created so retrieve the heartrate
            Sensor.SensorDataSet set = app.getSensorManager().getSensorDataSet();
            // Without an initialized data set with a heart rate (a cadence-only one), heart rate and
            // zone keep their previous values.
            if (set == null || !set.isInitialized() || !set.hasHeartRate()) {
                return;
            }

            int actualHartslag = set.getHeartRate().getValue();

            // Creating the correct string for the heartrate.
            dataModel.Heartrate.set(actualHartslag);
            // A null zone leaves the earlier zone text in place while the rate itself is updated.
            Integer zone = app.getSettings().getHartslagzone(actualHartslag);
            if (zone != null) {
                dataModel.HeartrateZone.set("Zone " + zone);
            }

            // from the handheld wrapper, if sensor isnt connected.
        } else if ((app.getSensorManager() == null || !app.getSensorManager().isEnabled())
                && app.getHandHeldWrapper().getHasHeartRate()) {
            dataModel.Heartrate.set(data.getHeartBpm());

            Integer zone = app.getSettings().getHartslagzone(data.getHeartBpm());
            if (zone != null) {
                dataModel.HeartrateZone.set("Zone " + zone);
            }
        }
    }

    /**
     * Implemented by the attached screen to learn when doStop() has ended a run.
     */
    public interface WorkoutListener {
        void onStop();
    }
}

package nl.jalnedex.core.activity;

import android.location.Location;

import nl.jalnedex.core.BaseApplication;

import timber.log.Timber;

/**
 * Decides when to auto-pause and auto-resume a running activity from speed and GPS accuracy.
 */
public class AutoPauseListener {

    /**
     * In meters, the unit of Location.getAccuracy(). Only fixes below 25 m count as accurate.
     */
    private final int accuracyThreshold = 25;
    private int pauseMeasurements = 0;
    private long pauseStartTime;
    private int pauseSpeedThreshold = 5; // 18 kph = 5.0 mps ; 12 kph = 3.3 mps.
    private int pauseTimeInSecondsThreshold = 3;
    private int pauseMeasurementsThreshold = 3;

    public AutoPauseListener() {
        BaseApplication baseApp = BaseApplication.getBaseApp();

        // Activity setting 1 uses a lower speed threshold and needs one more sample and one more
        // second before pausing.
        if (baseApp.getSettings().getActiviteit() == 1) {
            pauseSpeedThreshold = 3;
            pauseTimeInSecondsThreshold = 4;
            pauseMeasurementsThreshold = 4;
        }

        // Applied last, so on an emulator these values win over the activity-specific ones.
        if (baseApp.isEmulator()) {
            // Emulator vs real device changes.
            pauseSpeedThreshold = 15;
            pauseTimeInSecondsThreshold = 3;
            pauseMeasurementsThreshold = 3;
        }
    }

    public void handleLocationChanged(Location location, double speed) {
        BaseApplication baseApp = BaseApplication.getBaseApp();

        if (!baseApp.getSettings().enableAutoPause()) {
            return;
        }

        String message;

        // Als je gestopt bent dan wordt autopauze niet geactiveerd.
        if (baseApp.getRunData().isStopped) {
            return;
        }

        // Alleen tijdens een lopende run of een actieve autopauze.
        if (!(baseApp.getRunData().isRunning() || baseApp.getRunData().isAutoPause)) {
            return;
        }

        // Autopause cannot react to location changes with poor accuracy unless auto-pause was already triggered.
        boolean accurate = location.hasAccuracy() && location.getAccuracy() < accuracyThreshold || baseApp.isEmulator();
        boolean autoPauzeActive = baseApp.getRunData().isAutoPause;
        boolean speedSlowEnough = speed <= pauseSpeedThreshold;

        // Check if we are inside pause and can resume.
        if (autoPauzeActive && !accurate && location.hasSpeed() && !speedSlowEnough) {
            baseApp.getRunData().start();

            ActivityNotificationHub.getInstance().notifyActivityStateChanged();
        }

        if (accurate) {
            if (speedSlowEnough) {
                if (!autoPauzeActive && speedSlowEnough) {
                    // Check if we need to pauze.
                    if (pauseMeasurements == 0) {

                        message = "Resetting pause time.";
                        Timber.d(message);

                        // The pause window is measured from the first slow sample.
                        pauseStartTime = location.getTime();
                    }

                    // The first threshold slow samples are only counted. A later slow sample
                    // pauses once the window is long enough. With 3 and 3 s, samples 1 to 3 count,
                    // and sample 4 pauses if it is more than 3000 ms after sample 1.
                    boolean pauzeMeasurementOk = pauseMeasurements < pauseMeasurementsThreshold;

                    if (pauzeMeasurementOk) {
                        // The below measurement maybe received quick after, so we still don't know if it was slow enough yet.
                        // So we'll deal with the first couple of measurements into pause mode, while still being able to resume.

                        pauseMeasurements++;
                        message = "Measurement " + pauseMeasurements + " of " + pauseMeasurementsThreshold + " at " + (int) speed;
                        Timber.d(message);

                    } else {
                        // Location.getTime() is in milliseconds, hence the factor 1000.
                        boolean pauseThresholdTimeReached = location.getTime() - pauseStartTime > pauseTimeInSecondsThreshold * 1000;

                        if (pauseThresholdTimeReached) {
                            baseApp.getRunData().pauze(true);

                            ActivityNotificationHub.getInstance().notifyActivityStateChanged();

                            // Reset pause measurements.
                            pauseMeasurements = 0;

                            message = "Autopause triggered.";
                            Timber.d(message);
                        }
                    }
                }
            } else {
                if (autoPauzeActive) {
                    baseApp.getRunData().start();

                    ActivityNotificationHub.getInstance().notifyActivityStateChanged();
                }

                message = "Speed above threshold of " + pauseSpeedThreshold + ".";
                Timber.d(message);

                // Any fast, accurate fix restarts the pause window. Inaccurate fixes leave the
                // counter untouched.
                pauseMeasurements = 0;
            }
        }
    }
}

/*
 * Tracks one workout session: start, pause, resume and stop timing, accumulated distance and
 * speed, heart-rate and cadence averages, the loaded training plan, and per-tile game state.
 * start(), pauze() and stop() move the session between running, paused and stopped, and
 * getRunningTime() subtracts the summed pause seconds from the wall-clock time since the run
 * started. addDataPoint() enriches each GPS point with heart rate and cadence from the available
 * source, stores it in DataPointSafe and feeds the interval calculator. It can also recompute
 * distance from a simplified copy of the track. The static app reference is set by the
 * constructor, so the static helpers that read settings or resources only work after a RunData has
 * been created.
 */
package nl.jalnedex.core.activity;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.app.Installation;
import nl.jalnedex.core.bluetooth.BluetoothSmartSensorManager;
import nl.jalnedex.core.bluetooth.Sensor;
import nl.jalnedex.core.bluetooth.SensorManager;
import nl.jalnedex.core.gis.PolylineSimplifier;
import nl.jalnedex.core.gis.PolylineUtil;
import nl.jalnedex.core.gis.correction.DouglasPeuckerHybrid;
import nl.jalnedex.core.gis.correction.Heuristics;
import nl.jalnedex.core.sensors.stepcounters.StepCounterManager;
import nl.sybelix.common.api.models.TijdSamenvatting;

import timber.log.Timber;

public class RunData {
    public static final float METERS_TO_KM = 1f / 1000f;
    public static final float METERS_TO_YARDS = 1.09361f;
    public static final float YARDS_TO_MILES = 0.000568182f;
    /**
     * Static and overwritten by each constructor call, so calculatePaceFromSpeed and
     * getKcalFormatted use whichever application the latest instance received.
     */
    private static BaseApplication app;
    private final Random random = new Random();
    private final IntervalCalculator intervalCalculator;
    private final StepCounterManager stepCounter;
    private boolean isRunning = false;
    public boolean isStopped = true;
    /**
     * Session state is split over isRunning and isStopped: running is isRunning, paused is neither
     * running nor stopped, and stopped is isStopped.
     */
    long startTime = 0;
    Date startTimeStop;
    // timestamps to calculate pause time
    private Date startTimePauze, startTimeRun;
    /**
     * Total paused seconds, added to by start() on resume and by stop() when stopping from a
     * pause, and subtracted in getRunningTime().
     */
    private long pauzeTime = 0;
    /**
     * Meters, either accumulated by increaseDistance/setDistance or replaced every tenth point by
     * the simplified-track distance in addDataPoint.
     */
    private float distance = 0;
    double speed = 0;
    public String backupId;
    private Inschrijving inschrijving = null;
    // overrides the calculated running time when greater than 0
    public int runningSecondsOverwrite = 0;
    public int oefeningCorrectieOffsetTime = 0;
    public Integer uitrustingId;
    public Integer emiScore;
    public String userComments;
    public boolean isAutoPause = false;
    public int lastCompletedKm = 0;
    public int lastBackupTimeInMinutes = 0;
    public int previousMinDistance = 0;
    public int previousKmDistance = 0;
    public int previousKmTijdInSecondes = 0;
    public int previousOefeningNumber = -1;
    public int previousWaypointAfstand = 0;
    public float previousMetingAfstandTotWaypoint = 1000f;
    public int previousHeartBpm = 0;
    public int previousCadence = 0;
    public long previousLiveUpdateInSecondes = 0;
    public DataPoint previousLiveUpdatePoint = null;
    public boolean shouldRefreshInschrijving;
    public boolean isTrainingVoltooid = false;
    private LiveTrackManager _liveTrackManager;
    public int previousKcalAudioCoach;
    public TijdSamenvatting.ActivityFeeling activityFeeling;
    /**
     * Running sums and counts for the averages; reset() zeroes them, and a count of zero means no
     * samples were seen.
     */
    private long averageHeartRateSum = 0;
    private long averageHeartRateCount = 0;
    private long averageCadenceSum = 0;
    private long averageCadenceCount = 0;
    // hardloopspel data
    public Integer currentHardloopspelTegelId = null;
    // hardloopspel data
    public final HashMap<Integer, HexagonState> hardloopspelTegelState = new HashMap<>();

    public RunData(BaseApplication applicationContext) {
        app = applicationContext;
        _liveTrackManager = new LiveTrackManager(app);
        intervalCalculator = new IntervalCalculator(app);
        stepCounter = new StepCounterManager(app);
    }

    /**
     * Berekent het tempo in seconden per kilometer op basis van de afstand en
     * de tijd
     *
     * @param afstand in meters
     * @param tijdInSeconden in seconden
     * @return tijd in seconden per kilometer
     */

    public static float calculatePace(float afstand, float tijdInSeconden) {
        // Both zero checks return 0 instead of dividing, so an empty distance or time yields a
        // pace of 0 rather than infinity or NaN. Example: 5000 m in 1500 s is 5 km, giving 300
        // s/km.
        if (afstand == 0) {
            return 0;
        } else if (tijdInSeconden == 0) {
            return 0;
        } else {
            float km = afstand / 1000;
            return tijdInSeconden / km;
        }
    }

    /**
     * Berekent het tempo in min/km of in min/mijl, afhankelijk van de
     * instelling in de settings
     *
     * @param kmPerHour snelheid in km/h
     * @return tempo in seconden per kilometer of per mijl
     */
    public static float calculatePaceFromSpeed(float kmPerHour) {
        if (kmPerHour == 0) return 0;
        // Example at 12 km/h: 12 / 3.6 = 3.333 m/s, 1000 / 3.333 = 300 s/km, and
        // calculatePace(1000, 300) returns 300, which times 1.60934 km per mile gives about 482.8
        // s per mile.
        float metersPerSecond = kmPerHour / 3.6f;
        float secondsPerKilometer = 1000 / metersPerSecond;
        float secondsPerMile = calculatePace(1000, secondsPerKilometer) * 1.60934f;

        boolean speedUnitIsMetric = app.getSettings().speedUnitIsMetric();

        if (speedUnitIsMetric)
            return secondsPerKilometer;
        else
            return secondsPerMile;
    }

    public static double kmhToSecondsPerKm(double kmh) {
        // 3600 seconds per hour divided by km/h gives seconds per km, e.g. 10 km/h gives 360 s/km;
        // 0 km/h returns 0 instead of dividing by zero.
        return kmh == 0 ? 0 : 3600 / kmh;
    }

    public static double secondsPerKmToSecondsPer100M(double secondsPerKm) {
        // A kilometer is ten 100 m segments, so 360 s/km becomes 36 s per 100 m.
        return secondsPerKm / 10;
    }

    // 100 yd = 91.44 m
    public static double secondsPerKmToSecondsPer100Yd(double secondsPerKm) {
        return secondsPerKm * 0.09144;
    }

    /**
     * Returned de snelheid in km/h op basis van tijd en afstand
     *
     * @param afstand in meters
     * @param tijdInSeconden in seconden
     * @return snelheid in km/h
     */

    public static float calculateSpeed(float afstand, float tijdInSeconden) {
        if (afstand == 0) {
            return 0;
        } else if (tijdInSeconden == 0) {
            return 0;
        } else {
            // Meters per second times 3.6 is km/h, e.g. 1000 m in 300 s gives 3.333 m/s, or 12
            // km/h.
            return afstand / tijdInSeconden * 3.6f;
        }
    }

    /**
     * Geeft de benodigde tijd in seconden terug voor een bepaalde afstand op basis van de snelheid
     * @param afstandInMeters afstand in meters
     * @param snelheidInKmPerUur snelheid in km/h
     * @return tijd in seconden
     */
    public static float calculateTimeFromDistanceAndSpeed(float afstandInMeters, float snelheidInKmPerUur)
    {
        if (afstandInMeters == 0)
            return 0;
        if (snelheidInKmPerUur == 0)
            return 0;

        // Kilometers divided by km/h gives hours, times 3600 gives seconds, e.g. 5000 m at 10 km/h
        // is 0.5 h, or 1800 s.
        return afstandInMeters / 1000 / snelheidInKmPerUur * 3600;
    }

    /**
     * Probeer de data op punten te corrigeren waar de data niet klopt
     */
    private void correctData() {

        // Works on a copy, so the stored points are not changed while they are inspected here.
        LinkedList<DataPoint> mappedList = DataPointSafe.getCopyOfDataPoints();

        int lastPoints = 5;

        // Starting at size - 1 - lastPoints takes up to six points, the last five steps; fewer
        // than four points gives too few steps to compare two accelerations.
        int arrayStart = Math.max(0, mappedList.size() - 1 - lastPoints);

        // first take the last points
        LinkedList<DataPoint> last10Points = new LinkedList<>();
        LinkedList<Double> accelerations = new LinkedList<>();
        for (int i = arrayStart; i < mappedList.size(); i++) {
            last10Points.add(mappedList.get(i));
        }
        if (last10Points.size() <= 3)
            return; //need more than 3 points for accelerations
        int counter = 0;
        int previousTijd = 0;
        double previousSpeed = 0;
        int previousAfstand = 0;
        double previousAcceleration = 0;
        DataPoint previousPoint = null;
        double speed = 0;
        for (DataPoint point : last10Points) {
            if (counter > 0) {
                double deltaDist = point.afstandInMeters - previousAfstand;
                // Speed in m/s and acceleration in m/s² between consecutive points; for the first
                // step previousSpeed is still 0, so that acceleration is measured from standstill.
                speed = deltaDist / (point.tijdInSecondes - previousTijd);

                double acceleration = (speed - previousSpeed) / (point.tijdInSecondes - previousTijd);
                accelerations.add(acceleration);

                if (counter > 1) {
                    double deltaAccelerations = (acceleration + previousAcceleration);
                    // A sharp positive jump followed by a sharp drop, or a drop after a jump,
                    // whose sum stays below 5, marks the middle point as suspect; it is only
                    // logged, with that point's accuracy.
                    if(deltaAccelerations < 5d && (previousAcceleration > 10 || acceleration < -10)) {
                        Log.i("Suspect data point", previousAcceleration + " -> " + acceleration + " (Accuracy: " + previousPoint.accuracy + ")");
                    }
                }
                previousAcceleration = acceleration;
            }
            // Time is truncated to whole seconds for the next step, so sub-second timestamps are
            // differenced against an integer previous time.
            previousTijd = (int) point.tijdInSecondes;
            previousAfstand = point.afstandInMeters;
            counter++;
            previousSpeed = speed;
            previousPoint = point;
        }

        accelerations.removeFirst(); // measured against a start speed of 0
    }

    public void addDataPoint(DataPoint datapoint) {
        // Points whose time is not strictly later than the newest stored point are dropped, which
        // keeps the list ordered and prevents a zero time delta.
        if (DataPointSafe.getLatestDataPoint() != null && datapoint.tijdInSecondes <= DataPointSafe.getLatestDataPoint().tijdInSecondes) {
            return;
        }

        // Heart-rate source priority: a connected sensor reporting heart rate, then the handheld
        // wrapper, then a random value on the emulator. Without an enabled sensor manager the same
        // fallback chain applies, with a different random range.
        if (app.getSensorManager() != null && app.getSensorManager().isEnabled()) {
            //get heartRate from sensor if enabled
            SensorManager sensorManager = app.getSensorManager();
            Sensor.SensorDataSet sensorDataSet = sensorManager.getSensorDataSet();
            if (sensorDataSet != null && sensorDataSet.isInitialized() && sensorDataSet.hasHeartRate()) {
                int hr = sensorDataSet.getHeartRate().getValue();
                addHeartRate(datapoint, hr);
            } else if (app.getHandHeldWrapper().getHasHeartRate()) {
                int hr = (int)app.getHandHeldWrapper().getHeartRate();
                addHeartRate(datapoint, hr);

            } else if (app.isEmulator()) {
                int hr = random.nextInt(100) + 100;
                addHeartRate(datapoint, hr);
            }

            // read cadence information from sensor if applicable
            if (sensorManager instanceof BluetoothSmartSensorManager) {
                BluetoothSmartSensorManager btSensorManager = (BluetoothSmartSensorManager)sensorManager;
                // Cadence is read from any Bluetooth Smart manager whether or not heart rate came
                // from it, and every reading counts toward the average, including 0.
                datapoint.cadence = btSensorManager.getCadence();
                previousCadence = datapoint.cadence;
                averageCadenceSum += previousCadence;
                averageCadenceCount += 1; //only measure actual cadence samples. 0 is valid
            }
        } else if (app.getHandHeldWrapper().getHasHeartRate()) {
            addHeartRate(datapoint, (int) app.getHandHeldWrapper().getHeartRate());
        } else if (app.isEmulator()) {
            // generate random BPM
            int hr = random.nextInt(40) + 105;
            addHeartRate(datapoint, hr);
        }

        DataPointSafe.addDataPoint(datapoint);
        intervalCalculator.updateIntervals(datapoint);
        // With correction level 2 or higher, every tenth stored point triggers a full
        // recomputation of distance from the whole track, replacing any distance accumulated
        // through increaseDistance.
        if (app.getSettings().getPreferenceErrorCorrectionLevel() >= 2 && DataPointSafe.getListSize() % 10 == 0) {
            // no need to do this every measurement; every 10 measurements suffices
            LinkedList<DataPoint> mappedList = DataPointSafe.getCopyOfDataPoints();

            LinkedList<DataPoint> originalPoints = new LinkedList<>();
            for(DataPoint point : mappedList)
            {
                // Points flagged isFake are left out, so the recomputed distance only follows
                // measured positions.
                if (!point.isFake)
                    originalPoints.add(point);
            }
            try {
                // Level 4 and up uses the hybrid Douglas-Peucker reduction plus heuristics; lower
                // levels use the plain simplifier. Both paths sort the result before summing
                // segment lengths.
                if (app.getSettings().getPreferenceErrorCorrectionLevel() >= 4) {
                    List<DataPoint> simplified = PolylineUtil.sort(DouglasPeuckerHybrid.DouglasPeuckerReduction(originalPoints));
                    List<DataPoint> fixed = Heuristics.applyHeuristics(simplified);
                    distance = PolylineUtil.distance(fixed);
                } else {
                    List<DataPoint> simplified = PolylineUtil.sort(PolylineSimplifier.DouglasPeuckerReduction(originalPoints));
                    distance = PolylineUtil.distance(simplified);
                }

            } catch(Exception ex) {
                Timber.e(ex);
            }
        }

        // At level 4 and up correctData runs after every point, not only every tenth.
        if ( app.getSettings().getPreferenceErrorCorrectionLevel() >= 4) correctData();
    }

    /**
     * Appends a debug message to the comments
     * - only used by specific users
     * @param message the message to append
     */
    public void appendDebugLogToComments(String message) {
        // Only two hardcoded user names, compared case-insensitively, get messages added; entries
        // are concatenated with no separator between them.
        if ("debuguser1".equalsIgnoreCase(app.getUserName()) ||
            "debuguser2".equalsIgnoreCase(app.getUserName()))
        {
            String logMessage = "t=" + getRunningTime() + ": " + message;
            if (userComments != null) {
                userComments += logMessage;
            } else {
                userComments = logMessage;
            }
        }
    }

    public void addHeartRate(DataPoint datapoint, int hr) {
        // Stores the sample on the point and in previousHeartBpm, and adds it to the running
        // average.
        datapoint.hartslag = hr;
        previousHeartBpm = hr;
        averageHeartRateSum += previousHeartBpm;
        averageHeartRateCount += 1;
    }

    public float getAverageSpeed() {
        // Uses current distance and running time, so paused time is excluded from the average
        // speed.
        return calculateSpeed(distance, getRunningTime());
    }

    public String getBackupId() {
        return backupId;
    }

    static public String getKcalFormatted(int kcal) {
        // Relies on the static app having been set by a constructor for the localized unit suffix.
        return (Integer.toString(kcal) + " " + app.getString(R.string.kcal_abbr));
    }

    /**
     * Gemiddelde hartslag
     *
     * @return gemiddelde hartslag, of null zonder hartslagdata
     */
    private Integer getAverageHeartRate() {
        // Returns null rather than 0 with no samples, so callers such as the kcal calculation can
        // tell missing data from a value. Example: sum 450 over 3 samples gives 150.
        if (averageHeartRateCount == 0 || averageHeartRateSum == 0) return null;
        return Math.round((float) averageHeartRateSum / (float) averageHeartRateCount);
    }

    public int getDistance() {
        // Truncates the float meters toward zero, e.g. 999.9 becomes 999.
        return (int) distance;
    }

    public int getHeartBpm() {
        return previousHeartBpm;
    }

    public Inschrijving getInschrijving() {
        return inschrijving;
    }

    public IntervalCalculator getIntervalCalculator()
    {
        return intervalCalculator;
    }

    public int getKcal() {
        long runningTime = getRunningTime();
        int distance = getDistance();
        // No time or no distance yields 0 kcal without calling the calculator.
        if (runningTime == 0 || distance == 0) {
            return 0;
        }
        return
            KcalCalculator.CalculateKcal
                (
                    app.getSettings().getActiviteit(),
                    getSpeed(),
                    (int) getRunningTime(),
                    getAverageHeartRate(),
                    app.getSettings().getIsMan(),
                    app.getSettings().getLeeftijd(),
                    app.getSettings().getGewichtInKg(),
                    app.getSettings().getLichaamsvetPercentage(),
                    app.getSettings().getLengteInCm()
                );
    }

    public LiveTrackManager getLiveTrackManager() {
        return _liveTrackManager;
    }

    public long getRunningTime() {
        // Before the first reset the session has no start, so the time is 0. A positive
        // runningSecondsOverwrite replaces the computed value entirely.
        if (startTimeRun == null) return 0;
        if (runningSecondsOverwrite > 0) return runningSecondsOverwrite;

        Date stopTime = new Date();
        // While paused or stopped the clock is frozen at the moment the pause began. Example:
        // started at 0 s, pause began at 600 s with 60 s of earlier pauses gives 540 s, however
        // long the current pause lasts.
        if (!isRunning) {
            if (startTimePauze != null)
                stopTime = startTimePauze;
        }

        long timeDifferenceInMilleseconds = stopTime.getTime() - startTimeRun.getTime();
        // Milliseconds are truncated to whole seconds before subtracting the accumulated pause
        // seconds.
        long duration = TimeUnit.MILLISECONDS.toSeconds(timeDifferenceInMilleseconds) - pauzeTime;
        return duration;
    }

    public double getSpeed() {
        return speed;
    }

    public Date getStarttime() {
        // Before any run has started this returns the current time, not a stored start.
        if (startTimeRun == null)
            return new Date();

        return startTimeRun;
    }

    public boolean hasHeartRateData() {
        // Based on the sample count, so a session whose samples were all 0 still counts as having
        // heart-rate data.
        return (averageHeartRateCount != 0);
    }

    public boolean hasInschrijving() {
        return inschrijving != null;
    }

    public void increaseDistance(float meters) {
        distance += meters;
    }

    public boolean isPaused() {
        return !isRunning && !isStopped;
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    public boolean isStopped() {
        return isStopped;
    }

    /**
     * Pauzeer de training zonder dat de audio coach dit kenbaar maakt
     */
    public void pauze() {
        pauze(false);
    }

    /**
     * pauzeer de training en maak dit eventueel kenbaar
     *
     * @param autopauze of deze pauze automatisch wordt geactiveerd
     */
    public void pauze(boolean autopauze) {
        Timber.d("pauze called");
        // The audio coach is only told about automatic pauses of an active session, not manual
        // ones or pauses issued by stop().
        if (!this.isStopped && autopauze) {
            app.getAudioCoach().autopauzeTraining();
        }
        if (isRunning)
            _liveTrackManager.pauseLiveTrack();
        // The pause start is only recorded when not already paused, so repeated pause calls do not
        // move it forward and shrink the pause.
        if (!isPaused())
            startTimePauze = new Date();
        isRunning = false;
        isAutoPause = autopauze;
    }

    public void reset() {
        // stop() runs first so the step counter stops and the pause bookkeeping is done before
        // fields are cleared. A new backup id is generated for every reset.
        stop();

        backupId = Installation.getRandomId();

        runningSecondsOverwrite = 0;
        oefeningCorrectieOffsetTime = 0;
        pauzeTime = 0;
        emiScore = null;
        uitrustingId = null;
        distance = 0;
        speed = 0;

        // The run clock restarts at reset time; start() calls reset, so a fresh run is timed from
        // there.
        startTimeRun = new Date();
        userComments = null;

        previousMinDistance = 0;
        lastCompletedKm = 0;
        lastBackupTimeInMinutes = 0;
        previousMinDistance = 0;
        previousKmDistance = 0;
        previousKmTijdInSecondes = 0;
        previousOefeningNumber = -1;
        previousKcalAudioCoach = 0;
        isAutoPause = false;
        previousWaypointAfstand = 0;
        previousMetingAfstandTotWaypoint = 1000f;
        previousLiveUpdateInSecondes = 0;
        previousLiveUpdatePoint = null;
        previousHeartBpm = 0;
        previousCadence = 0;
        averageCadenceSum = 0;
        averageCadenceCount = 0;
        intervalCalculator.clear();
        this.isTrainingVoltooid = false;
        averageHeartRateCount = 0;
        averageHeartRateSum = 0;
        Timber.d("reset called");
        // Clears the shared stored points, so the next addDataPoint accepts any timestamp again.
        DataPointSafe.reset();

        currentHardloopspelTegelId = null;
        for (HexagonState tegel : hardloopspelTegelState.values())
            tegel.clear();

        if (app.getLocationManager() != null)
            app.getLocationManager().reset();

        app.stopSensor();
        _liveTrackManager.stopLiveTrack();
    }

    public void resetInschrijving() {
        inschrijving = null;
    }

    public void resetTegelState() {
        hardloopspelTegelState.clear();
    }

    public void setDistance(float meters) {
        distance = meters;
    }

    public void setInschrijving(Inschrijving inschrijving) {
        // A null argument is ignored and keeps the current enrollment; use resetInschrijving to
        // clear it.
        if (inschrijving == null)
            return;

        this.inschrijving = inschrijving;
        if (inschrijving.hasOefeningen())
        {
            // calculate starttime of each exercise
            int starttijd = 0;
            // Start times are cumulative durations, e.g. durations 300 and 600 give exercise start
            // times 0 and 300, and a third would start at 900.
            for (InschrijvingOefening oefening : inschrijving.Oefeningen)
            {
                oefening.StartTijdInSecondes = starttijd;
                starttijd += oefening.DuurInSecondes;
            }
        }

        // mark the inschrijving to be refreshed
        shouldRefreshInschrijving = true;
    }

    public void setRunningTime(int seconds) {
        runningSecondsOverwrite = seconds;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setStatusMessage(String message) {
    }

    /**
     * Returned de snelheid in km/h op basis van tijd en afstand
     *
     * @param afstand in meters
     * @param tijdInSeconden in seconden
     * @return snelheid in km/h
     */
    public float speed(float afstand, float tijdInSeconden) {
        float snelheid;
        // Same formula as calculateSpeed but without its zero checks.
        snelheid = afstand / tijdInSeconden * 3.6f;
        return snelheid;
    }

    public void start() {
        // Resuming from a pause adds the pause length in whole seconds to pauzeTime. Any other
        // start, including one after stop(), resets all session data and restarts sensors, step
        // counting and live tracking.
        if (!this.isStopped && startTimePauze != null) {
            Date stopTime = new Date();
            long timeDifferenceInMilleseconds = stopTime.getTime() - startTimePauze.getTime();
            long duration = TimeUnit.MILLISECONDS.toSeconds(timeDifferenceInMilleseconds);
            pauzeTime += duration;
            app.getAudioCoach().hervatTraining();
        } else {
            reset();
            app.getAudioCoach().resetState();
            // The audio coach only announces the start for free runs; plans with exercises are
            // left to it to announce.
            if (!hasInschrijving() || !inschrijving.hasOefeningen())
                app.getAudioCoach().startTraining();
            app.startSensor();
            stepCounter.start();
            _liveTrackManager.startLiveTrack();
        }
        isAutoPause = false;
        isRunning = true;
        isStopped = false;
    }

    public void stop() {
        // When stopping from a pause, the pause so far is counted. The pause() call below then
        // sets a new pause start at this moment, because isStopped already makes isPaused false,
        // so the frozen running time matches.
        if (isPaused()) {
            if (startTimePauze == null)
                startTimePauze = new Date();

            Date stopTime = new Date();
            long timeDifferenceInMilleseconds = stopTime.getTime() - startTimePauze.getTime();
            long duration = TimeUnit.MILLISECONDS.toSeconds(timeDifferenceInMilleseconds);
            pauzeTime += duration;
        }

        stepCounter.stop();

        isStopped = true;
        pauze();
    }

    public void unstop() {
        this.isStopped = false;
    }
}

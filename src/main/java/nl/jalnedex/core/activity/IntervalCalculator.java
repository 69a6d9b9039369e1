/*
 * Builds the live interval table in DataPointSafe from incoming DataPoints. updateIntervals first
 * updates the oefening rows and then, in updateTable, either closes the last row when the time or
 * distance checkpoint is passed and appends a new one, or refreshes the open row. List changes go
 * through Handler messages when a handler is set, and otherwise apply directly through the do*
 * methods. While a row add is pending, waitUntilNewRowIsAppended blocks updatePrevious. Three
 * State objects track the last checkpoint separately for the main table, the oefeningen and the
 * split pins.
 */
package nl.jalnedex.core.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import nl.jalnedex.core.BaseApplication;

import timber.log.Timber;

public class IntervalCalculator {

  /**
   * Codes for the what field of messages posted to the handler; the add messages carry the
   * IntervalBucket in obj.
   */
  public static final int MSG_CLEAR_LIST = 1;
  public static final int MSG_CLEAR_OEFEINGEN_LIST = 2;
  public static final int MSG_ADD_INTERVAL = 3;
  public static final int MSG_ADD_OEFENING = 4;
  public static final int MSG_REFRESH_LIST = 5;
  public static final int MSG_REFRESH_STATE = 6;
  public static final int MSG_SCROLL_BOTTOM = 7;
  public static final int MSG_ADD_TUSSENTIJD = 8;

  /**
   * With TYPE_TIME the interval value and checkpoints are seconds; with TYPE_DISTANCE they are
   * metres, so the default of 1000 gives 1 km rows.
   */
  public static final int TYPE_TIME = 0;
  public static final int TYPE_DISTANCE = 1;

  /**
   * Sentinels so that the first closed row sets both the minimum and the maximum; the indexes stay
   * -1 until then.
   */
  public double minSpeedValue = Double.MAX_VALUE;
  public double maxSpeedValue = -Double.MAX_VALUE;
  public int minSpeedIndex = -1;
  public int maxSpeedIndex = -1;

  private final State state;
  private final State tussenmetingState;

  private final BaseApplication app;
  private int intervalType = TYPE_DISTANCE;

  private float intervalValue = 1000;

  private Handler handler;
  /**
   * True from the moment a row add is queued until doAddInterval or doAddTussentijd runs. Until
   * then, getLast would still return the row that was just closed.
   */
  private boolean waitUntilNewRowIsAppended = false;
  public boolean isRebuilding = false;

  private final State oefeningenState;
  private IntervalBucket selectedItem = null;

  public IntervalCalculator(BaseApplication pApp) {
    this.app = pApp;
    this.state = new State();
    this.oefeningenState = new State();
    this.tussenmetingState = new State();
  }

  /**
   * The flag is set before dispatch; on the direct path doAddInterval clears it again at once.
   */
  private void addInterval(IntervalBucket rowData) {
    this.waitUntilNewRowIsAppended = true;

    if (handler == null) {
      doAddInterval(rowData);
    } else {
      Message msg = new Message();
      msg.what = MSG_ADD_INTERVAL;
      msg.obj = rowData;
      handler.sendMessage(msg);
    }
  }

  private void addOefening(IntervalBucket rowData) {
    if (handler == null) {
      doAddOefening(rowData);
    } else {
      Message msg = new Message();
      msg.what = MSG_ADD_OEFENING;
      msg.obj = rowData;
      handler.sendMessage(msg);
    }
  }

  /**
   * The row is queued before the refresh, state and scroll messages, so the handler sees it first.
   */
  private IntervalBucket addRow(int time, double speed, long distance, long intervalDisplayValue) {
    Timber.d("addRow called. Time: " + time + ", startDistance: " + distance + ", speed: " + speed);

    IntervalBucket rowData = new IntervalBucket(time, (int) distance, speed, intervalDisplayValue);
    addInterval(rowData);
    if (handler != null) {
      handler.sendEmptyMessage(MSG_REFRESH_LIST);
      handler.sendEmptyMessage(MSG_REFRESH_STATE);
      handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
    }
    return rowData;
  }

  private void addTussentijd(IntervalBucket rowData) {
    this.waitUntilNewRowIsAppended = true;

    if (handler == null) {
      doAddTussentijd(rowData);
    } else {
      Message msg = new Message();
      msg.what = MSG_ADD_TUSSENTIJD;
      msg.obj = rowData;
      handler.sendMessage(msg);
    }
  }

  private void clearIntervalList() {
    if (handler == null) {
      doClearIntervalList();
    } else {
      handler.sendEmptyMessage(MSG_CLEAR_LIST);
    }
  }

  private void clearOefeningenList() {
    if (handler == null) {
      doClearOefeningenList();
    } else {
      handler.sendEmptyMessage(MSG_CLEAR_OEFEINGEN_LIST);
    }
  }

  /**
   * Time is shifted by oefeningCorrectieOffsetTime. An oefening whose window start <= t < end
   * contains that time becomes active and selected; earlier ones are marked voltooid and inactive.
   * Entering a window resets the oefening state, so distance is measured from its start.
   */
  private void updateOefeningen(int time, double speed, int distance) {
    RunData runData = app.getRunData();

    for (IntervalBucket oefening : DataPointSafe.getOefeningen()) {
      if (oefening.startTime <= time + runData.oefeningCorrectieOffsetTime && (oefening.endTime > time + runData.oefeningCorrectieOffsetTime)) {
        if (!oefening.active) {
          this.oefeningenState.prevDistance = distance;
          this.oefeningenState.prevTime = time;
        }
        oefening.voltooid = true;
        oefening.active = true;
        selectedItem = oefening;
      } else if (oefening.startTime < time + runData.oefeningCorrectieOffsetTime) {
        oefening.voltooid = true;
        oefening.active = false;
      }
    }

    // selectedItem persists between calls, so the last selected oefening keeps being updated even
    // when no window matches.
    if (selectedItem == null)
      return;

    // Example: with start 60, offset 5 and time 58, the shifted time 63 lies in the window and
    // timeInBucket = 58 - 60 + 5 = 3.
    selectedItem.timeInBucket = (int) ((time - selectedItem.startTime) + runData.oefeningCorrectieOffsetTime);
    selectedItem.distanceInBucket = distance - this.oefeningenState.prevDistance;
    selectedItem.speed = (speed < 0.0 ? 0.0 : speed);
    selectedItem.active = true;

    // Reaching the window end updates the min and max speed values (but not their indexes) and
    // sets the checkpoint for the next oefening.
    if (time + runData.oefeningCorrectieOffsetTime >= selectedItem.endTime) {
      Log.i("IntervalCalculator", "Next row");

      if (this.minSpeedValue > speed) {
        this.minSpeedValue = speed;
      }

      if (this.maxSpeedValue < speed) {
        this.maxSpeedValue = speed;
      }

      if (app.getRunData().isTrainingVoltooid) {
        Log.i("IntervalCalculator", "Done!");
        selectedItem.active = false;
      }

      this.oefeningenState.prevDistance = distance;
      this.oefeningenState.prevTime = time;
      this.oefeningenState.prevSpeed = speed;
    }

    if (handler != null) {
      handler.sendEmptyMessage(MSG_REFRESH_STATE);
    }
  }

  /**
   * Writes into the last row. It skips when the list is empty or an add is pending, so values
   * never land on a row that was already closed. A null dp updates only the time, distance and
   * speed.
   */
  private void updatePrevious(long time, double speed, long distance, DataPoint dp, long intervalDisplayValue) {
    if (DataPointSafe.getIntervalSize() == 0)
      return;

    if (this.waitUntilNewRowIsAppended) {
      return;
    }

    IntervalBucket rowData = DataPointSafe.getIntervals().getLast();
    if (dp != null) {
      rowData.addHartslagSample(dp.hartslag);
      rowData.addHoogteSample((int) dp.altitude);

      rowData.latitude = dp.latitude;
      rowData.longitude = dp.longitude;
    }

    rowData.timeInBucket = (int) time;
    // Values are clamped at zero, so a negative difference shows as 0.
    rowData.distanceInBucket = Math.max(0, distance);
    rowData.speed = Math.max(0.0, speed);

    rowData.intervalDisplayValue = intervalDisplayValue;

    if (handler != null) {
      handler.sendEmptyMessage(MSG_REFRESH_LIST);
    }
  }

  public void clear() {
    clear(false);
  }

  /**
   * The list clears may be queued while the State resets apply immediately. The oefeningen list is
   * only cleared when the flag is set.
   */
  public void clear(boolean isInschrijvingMetOefeningen) {
    clearIntervalList();
    if (isInschrijvingMetOefeningen) {
      clearOefeningenList();
    }

    this.state.clear();
    this.oefeningenState.clear();
    this.tussenmetingState.clear();

    this.minSpeedIndex = -1;
    this.minSpeedValue = Double.MAX_VALUE;
    this.maxSpeedIndex = -1;
    this.maxSpeedValue = -Double.MAX_VALUE;
  }

  public void deselectCurrentOefening() {
    if (this.selectedItem != null) {
      this.selectedItem.active = false;
    }
  }

  /*
   * Actual implementations - use these for manual invoke - used by Handler too
   */

  public void doAddInterval(IntervalBucket pObj) {
    // Clears the pending flag so that updatePrevious may again write to the last row, which is now
    // the new one.
    DataPointSafe.addInterval(pObj);
    waitUntilNewRowIsAppended = false;
  }

  public void doAddOefening(IntervalBucket pObj) {
    DataPointSafe.addOefening(pObj);
  }

  public void doAddTussentijd(IntervalBucket rowData) {
    DataPointSafe.addTussentijd(rowData);
    this.waitUntilNewRowIsAppended = false;
  }

  public void doClearIntervalList() {
    DataPointSafe.clearIntervallen();
  }

  public void doClearOefeningenList() {
    DataPointSafe.clearOefeningen();
  }

  public Handler getHandler() {
    return handler;
  }

  public int getIntervalType() {
    return intervalType;
  }

  public float getIntervalValue() {
    return intervalValue;
  }

  public State getOefeningenState() {
    return oefeningenState;
  }

  public State getState() {
    return state;
  }

  /*
   * Method to create initial list with empty items
   */
  public void initOefeningenAlsIntervallen(ArrayList<InschrijvingOefening> oefeningen) {
    // Rebuilds only while the run is stopped. Each entry becomes a bucket with endTime = start +
    // duration, for example 300 and 120 give 300..420.
    if (app.getRunData().isStopped()) {
      clearOefeningenList();

      for (int i = 0; i < oefeningen.size(); i++) {
        addOefening(new IntervalBucket(oefeningen.get(i).Titel, oefeningen.get(i).StartTijdInSecondes, oefeningen.get(i).StartTijdInSecondes + oefeningen.get(i).DuurInSecondes));
      }

      if (handler != null) {
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
      }
    }
  }

  public void initOefeningenAlsIntervallen(ArrayList<InschrijvingOefening> oefeningen, boolean isCompetitieWithOefeningGaps) {
    // Also rebuilds during a run when isCompetitieWithOefeningGaps is set; names come from
    // oefeningForDisplay in lower case.
    if (app.getRunData().isStopped() || isCompetitieWithOefeningGaps) {
      clearOefeningenList();

      for (int i = 0; i < oefeningen.size(); i++) {
        addOefening(new IntervalBucket(oefeningen.get(i).oefeningForDisplay(app).toLowerCase(), oefeningen.get(i).StartTijdInSecondes, oefeningen.get(i).StartTijdInSecondes + oefeningen.get(i).DuurInSecondes));
      }

      if (handler != null) {
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
      }
    }
  }

  public void setHandler(Handler pHandler) {
    this.handler = pHandler;
  }

  public void setIntervalType(int bucketType) {
    this.intervalType = bucketType;
    Timber.d("Interval Type changed to " + intervalType);
  }

  public void setIntervalValue(float bucketValue) {
    this.intervalValue = bucketValue;
    Timber.d("Interval Value changed to " + intervalValue);
  }

  /*
   * Update Table
   *
   * if interval is reached: close the current row and add a new one
   * otherwise: update the current row
   */
  public void updateIntervals(DataPoint pDatapoint) {
    // Nothing is recorded while isRebuilding; the oefening rows are updated before the base table.
    if (isRebuilding) {
      return;
    }

    // check for oefeningen
    if (app.getRunData().hasInschrijving()) {
      if (app.getRunData().getInschrijving().hasOefeningen()) {
        updateOefeningTable(pDatapoint);
      }
    }

    // execute base table!
    updateTable(pDatapoint, false);
  }

  /**
   * Without a datapoint the time is the running time and the distance is 0.
   */
  public void updateOefeningTable(DataPoint pDatapoint) {
    RunData runData = app.getRunData();
    int time;
    if (pDatapoint == null) {
      time = (int) runData.getRunningTime();
    } else {
      time = (int) pDatapoint.tijdInSecondes;
    }
    int distance;
    if (pDatapoint == null) {
      distance = 0;
    } else {
      distance = (int) pDatapoint.afstandInMeters;
    }

    // km/h from m/s times 3.6, for example 500 m in 120 s gives 3.6 * 4.1667 = 15. A zero time gap
    // gives 0.
    double speed = (time - oefeningenState.prevTime) == 0 ? 0.0 : 3.6f * ((distance - oefeningenState.prevDistance) / (double) (time - oefeningenState.prevTime));

    if (!DataPointSafe.getOefeningen().isEmpty()) {
      // Stops updating once the shifted time passes the last oefening's end.
      if ((time + runData.oefeningCorrectieOffsetTime) <= DataPointSafe.getOefeningen().getLast().endTime) {
        updateOefeningen(time, speed, distance);
      }
    }
  }

  public void updateTable(DataPoint pDatapoint, boolean voorlopigeRondeBeeindigd) {
    RunData runData = app.getRunData();

    double speed;
    // Speed in km/h against the last checkpoint; 0 without a datapoint, at time 0 or with a zero time gap.
    if (pDatapoint != null && pDatapoint.tijdInSecondes != 0 && pDatapoint.tijdInSecondes != this.state.prevTime) {
      speed = 3.6f * ((double) (pDatapoint.afstandInMeters - this.state.prevDistance) / (pDatapoint.tijdInSecondes - this.state.prevTime));
    } else {
      speed = 0;
    }
    int time;
    if (pDatapoint == null) {
      time = (int) runData.getRunningTime();
    } else {
      time = (int) pDatapoint.tijdInSecondes;
    }
    int distance;
    if (pDatapoint == null) {
      distance = 0;
    } else {
      distance = (int) pDatapoint.afstandInMeters;
    }

    boolean voorlopigeRondeConditieBereikt = false;
    IntervalBucket rowRef = null;
    // The first call creates the open row at the current time and distance, with display value 0.
    if (DataPointSafe.getIntervalSize() == 0) {
      rowRef = addRow(time, speed, distance, 0);
    } else {
      rowRef = DataPointSafe.getIntervals().getLast();
    }

    // Interval based on time
    if (getIntervalType() == TYPE_TIME && time - getIntervalValue() > this.state.prevCheckpoint) {
      speed = (3.6 *
          ((distance - this.state.prevDistance)
              / (double) getIntervalValue()));
      this.state.prevCheckpoint += getIntervalValue();

      // Runs before addRow, so the closing values go into the old last row; the pending flag is
      // not set yet.
      updatePrevious(time - this.state.prevTime, speed, distance - this.state.prevDistance, pDatapoint, this.state.prevCheckpoint);
      this.state.prevSpeed = speed;
      this.state.prevTime = time;
      this.state.prevDistance = distance;
      voorlopigeRondeConditieBereikt = true;

      rowRef.voltooid = true;

      ActivityNotificationHub.getInstance().notifyIntervalBucketCreated(rowRef);
      // The checkpoint advances by one interval per call, so after a jump it may still lag. With
      // interval 60, checkpoint 0 and time 150: the checkpoint becomes 60, and 60 > 90 fails, so
      // nothing is announced. The next call moves it to 120, 120 > 90 holds, and minute 2 is
      // announced.
      if (this.state.prevCheckpoint > (time - getIntervalValue())) {
        if (!voorlopigeRondeBeeindigd) {
          app.getAudioCoach().minuutDoorkomst((int) (this.state.prevCheckpoint / 60), (float) speed, rowRef);
        }
      }

      // The index size - 1 is the row just closed, because the new row is only added below.
      if (this.minSpeedValue > speed) {
        this.minSpeedValue = speed;
        this.minSpeedIndex = DataPointSafe.getIntervalSize() - 1;
      }

      if (this.maxSpeedValue < speed) {
        this.maxSpeedValue = speed;
        this.maxSpeedIndex = DataPointSafe.getIntervalSize() - 1;
      }

      // The new open row starts at the current time and distance, and its display value is the
      // time.
      addRow(time, speed, distance, time);
    }

    // Interval based on distance
    if (getIntervalType() == TYPE_DISTANCE && distance - getIntervalValue() > this.state.prevCheckpoint) {
      // Speed comes from the interval length and the time since the last checkpoint, instead of
      // the raw datapoint speed.
      speed = RunData.calculateSpeed(getIntervalValue(), time - (float) this.state.prevTime);
      this.state.prevCheckpoint += getIntervalValue();

      updatePrevious(time - (int) this.state.prevTime, speed, distance - this.state.prevDistance, pDatapoint, this.state.prevCheckpoint);
      this.state.prevSpeed = speed;
      this.state.prevDistance = distance;
      this.state.prevTime = time;
      voorlopigeRondeConditieBereikt = true;

      rowRef.voltooid = true;

      ActivityNotificationHub.getInstance().notifyIntervalBucketCreated(rowRef);
      if (this.state.prevCheckpoint > (distance - getIntervalValue())) {
        if (!voorlopigeRondeBeeindigd) {
          // Announced in kilometres, for example checkpoint 3000 gives 3.0.
          app.getAudioCoach().kilometerDoorkomst(this.state.prevCheckpoint / 1000f, (float) speed, rowRef);
        }
      }

      if (this.minSpeedValue > speed) {
        this.minSpeedValue = speed;
        this.minSpeedIndex = DataPointSafe.getIntervalSize() - 1;
      }

      if (this.maxSpeedValue < speed) {
        this.maxSpeedValue = speed;
        this.maxSpeedIndex = DataPointSafe.getIntervalSize() - 1;
      }

      addRow(time, speed, distance, distance);
    }

    // When no checkpoint is crossed, the open row shows the elapsed time and distance since the
    // checkpoint, with the current time or distance as its display value.
    if (!voorlopigeRondeConditieBereikt) {
      // time
      if (getIntervalType() == TYPE_TIME) {
        updatePrevious(time - (int) this.state.prevTime, speed, distance - this.state.prevDistance, pDatapoint, time);
      }

      // distance
      if (getIntervalType() == TYPE_DISTANCE) {
        updatePrevious(time - (int) this.state.prevTime, speed, distance - this.state.prevDistance, pDatapoint, distance);
      }
    }
  }

  /**
   * A split pin measured from the run data rather than a datapoint. The split state is advanced
   * before the datapoint check, so without a latest datapoint the state moves on but no row or
   * announcement is made.
   */
  public void updateTussentijdState() {
    int distance = app.getRunData().getDistance();
    float distanceDiff = distance - tussenmetingState.prevDistance;
    long currentTime = app.getRunData().getRunningTime();
    float tijdDiff = currentTime - tussenmetingState.prevTime;
    float speed = RunData.calculateSpeed(distanceDiff, tijdDiff);

    Log.i("IntervalCalculator", "afstand: " + distance + "-" + tussenmetingState.prevDistance + ", tijd_diff: " + tijdDiff);

    this.tussenmetingState.prevCheckpoint = distance;
    this.tussenmetingState.prevDistance = distance;
    this.tussenmetingState.prevSpeed = speed;
    this.tussenmetingState.prevTime = currentTime;

    // The display value is the distance or the time, following the interval type.
    IntervalBucket rowData = new IntervalBucket((int) currentTime, distance, speed, getIntervalType() == TYPE_DISTANCE ? distance : currentTime);
    rowData.isTussentijd = true;

    DataPoint datapoint = DataPointSafe.getLatestDataPoint();
    if (datapoint == null) {
      return;
    }

    rowData.latitude = datapoint.latitude;
    rowData.longitude = datapoint.longitude;
    rowData.altitude = datapoint.altitude;

    Log.i("IntervalCalculator", "New tussentijd pin at lat: " + datapoint.latitude + ", lon: " + datapoint.longitude);

    ActivityNotificationHub.getInstance().notifyIntervalBucketCreated(rowData);

    // Set here too, so updatePrevious is blocked even before addTussentijd dispatches.
    waitUntilNewRowIsAppended = true;
    addTussentijd(rowData);

    app.getAudioCoach().tussentijdDoorkomst(distance / 1000f, speed, rowData);
  }

  /**
   * Last checkpoint time, distance and speed; prevCheckpoint is in seconds or metres according to
   * the interval type.
   */
  public class State {
    public long prevCheckpoint = 0;
    public long prevTime = 0;
    public int prevDistance = 0;
    public double prevSpeed = 0.0;

    public void clear() {
      this.prevCheckpoint = 0;
      this.prevTime = 0;
      this.prevDistance = 0;
      this.prevSpeed = 0.0;
    }
  }
}

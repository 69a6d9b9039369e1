/*
 * Keeps a wearable in step with the workout view model and turns wear commands into workout
 * actions. init stores the application, installs a WearListener on the WorkoutViewModel singleton
 * and registers on the EventBus. It must run before any tick, since the listener reads mApp. Every
 * timerTick copies the model's values into a WearActivityDataEvent, adds oefening or interval
 * progress, and posts the event while mWearEnabled holds. Incoming WearMessageEvents start, pause
 * or stop the workout, save it online, or start TrackActivityService. Heart-rate events refresh a
 * cached reading and its time.
 */
package nl.jalnedex.core.wear;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.InschrijvingOefening;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.IntervalCalculator;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.interfaces.events.WearActivityDataEvent;
import nl.jalnedex.core.interfaces.events.WearActivityHeartrateEvent;
import nl.jalnedex.core.interfaces.events.WearEnabledEvent;
import nl.jalnedex.core.interfaces.events.WearMessageEvent;
import nl.jalnedex.core.session.TrackActivityService;
import nl.jalnedex.core.workout.WorkoutModel;
import nl.jalnedex.core.workout.WorkoutViewModel;
import nl.sybelix.common.api.EmptyCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;

public class HandHeldWrapper
{
	public static interface WearListener
	{
		void onStart();
		void timerTick();
	}

	private BaseApplication mApp;

	private float mHeartRate;
    /**
     * Set when the object is built, so the age check in getHasHeartRate counts from construction
     * until the first real reading arrives.
     */
    private Date mLastHeartRateReceived = new Date();

	private WorkoutViewModel mViewModel;
	public boolean mWearEnabled = true;

    /**
     * Uses one of two modes. Oefening mode applies when the inschrijving has oefeningen and
     * isTrainingVoltooid is false; interval mode applies otherwise. In interval mode with no
     * interval buckets it returns early and leaves the event's interval fields untouched.
     */
    private void addIntervalValuesToWearEvent(WearActivityDataEvent event) {
        RunData runData = mApp.getRunData();
        long timeRunningInSeconds = runData.getRunningTime();

        String bigCounterValueText = null;
        String smallCounterValueText = null;
        String oefeningOfIntervalText;

        long intervalProgress;
        int bigCounterValueMax;
        if (runData.hasInschrijving() && runData.getInschrijving().hasOefeningen() && !runData.isTrainingVoltooid) {
            ArrayList<InschrijvingOefening> oefeningen = runData.getInschrijving().Oefeningen;

            // 1-based number of the current oefening
            int currentOefeningIndex = 1;
            InschrijvingOefening currentOefening = oefeningen.get(0);
            // Keeps the last oefening whose StartTijdInSecondes is at or before running time plus
            // oefeningCorrectieOffsetTime, which assumes the start times are in ascending order.
            // For example, with starts 0, 60 and 180 and time 100, the loop breaks at 180, so the
            // current oefening is the second one and its index is 2.
            for (int i = 0; i < oefeningen.size(); i++) {
                InschrijvingOefening oefening = oefeningen.get(i);
                if (oefening.StartTijdInSecondes > timeRunningInSeconds + runData.oefeningCorrectieOffsetTime) {
                    break;
                }
                currentOefeningIndex = i + 1;
                currentOefening = oefeningen.get(i);
            }

            // Progress is shown only inside the current oefening's duration. With start 60,
            // duration 30 and time 100, 100 < 90 fails, so the else branch sends zero progress and
            // null texts.
            if (timeRunningInSeconds + runData.oefeningCorrectieOffsetTime < currentOefening.StartTijdInSecondes + currentOefening.DuurInSecondes) {
                LinkedList<IntervalBucket> intervals = DataPointSafe.getOefeningen();

                intervalProgress = 0;
                if (intervals != null && intervals.size() != 0) {
                    // Takes the bucket at the 0-based position of the current oefening, which
                    // relies on getOefeningen holding one bucket per oefening in the same order.
                    IntervalBucket last = intervals.get(currentOefeningIndex - 1);
                    intervalProgress = last.timeInBucket;
                }

                bigCounterValueMax = currentOefening.DuurInSecondes;

                bigCounterValueText = intervalProgress + "";
                smallCounterValueText = currentOefening.Titel;
            }
            else {
                intervalProgress = 0;
                bigCounterValueMax = 0;
                bigCounterValueText = null;
                smallCounterValueText = null;
            }

            // For the example above this gives "Oefening 2 / 3".
            oefeningOfIntervalText = "Oefening " + currentOefeningIndex + " / " + oefeningen.size();
        }
        else {
            if (DataPointSafe.getIntervals() == null) {
                return;
            }
            if (DataPointSafe.getIntervals().size() == 0) {
                return;
            }

            // interval type 0 is time, 1 is distance
            IntervalCalculator calculator = mApp.getRunData().getIntervalCalculator();
            IntervalBucket last = DataPointSafe.getIntervals().getLast();
            // Time intervals report seconds in the last bucket and distance intervals report
            // distance. The big text repeats the same number as a string.
            intervalProgress = mApp.getRunData().getIntervalCalculator().getIntervalType() == IntervalCalculator.TYPE_TIME ? last.timeInBucket : last.distanceInBucket;
            bigCounterValueText = (mApp.getRunData().getIntervalCalculator().getIntervalType() == IntervalCalculator.TYPE_TIME ? last.timeInBucket : last.distanceInBucket) + "";

            // Only the preset values listed get a sub text. Any other value, such as a 2000 m
            // distance interval, leaves it null.
            if (calculator.getIntervalType() == IntervalCalculator.TYPE_DISTANCE) {
                if (calculator.getIntervalValue() == 500) {
                    smallCounterValueText = "500 m.";
                }
                if (calculator.getIntervalValue() == 1000) {
                    smallCounterValueText = "1 km.";
                }
                if (calculator.getIntervalValue() == 5000) {
                    smallCounterValueText = "5 km.";
                }
                if (calculator.getIntervalValue() == 10000) {
                    smallCounterValueText = "10 km.";
                }
            }
            else if (calculator.getIntervalType() == IntervalCalculator.TYPE_TIME) {
                if (calculator.getIntervalValue() == 60) {
                    smallCounterValueText = "1 min.";
                }
                if (calculator.getIntervalValue() == 60*5) {
                    smallCounterValueText = "5 min.";
                }
                if (calculator.getIntervalValue() == 60*10) {
                    smallCounterValueText = "10 min.";
                }
            }

            // The maximum is the interval length itself, for example 1000 for a 1 km interval or
            // 300 for 5 minutes.
            bigCounterValueMax = (int)mApp.getRunData().getIntervalCalculator().getIntervalValue();

            oefeningOfIntervalText = "Interval";
        }

        event.IntervalProgress = intervalProgress;
        event.IntervalProgressMax = bigCounterValueMax;
        event.IntervalBigCounterText = bigCounterValueText;
        event.IntervalSmallCounterSubText = smallCounterValueText;
        event.IntervalOfOefeningText = oefeningOfIntervalText;
    }

	public void init(BaseApplication application) {
		this.mApp = application;

		mViewModel = WorkoutViewModel.getInstance();

		setViewModelListeners();

		EventBus.getDefault().register(this);
	}

	private void setViewModelListeners() {
		// The singleton is fetched again, so the listener is attached to whatever instance
		// getInstance returns now.
		mViewModel = WorkoutViewModel.getInstance();
		mViewModel.setWearListener(new WearListener() {

			@Override
			public void timerTick() {
				WorkoutModel dataModel = mViewModel.dataModel;

				WearActivityDataEvent event = new WearActivityDataEvent();
				// Each field is read with get(), so the event holds a snapshot of the model at
				// this tick.
				event.RunningTime = dataModel.RunningTime.get();
				event.Speed = dataModel.Speed.get();
				event.SpeedUnit = dataModel.SpeedUnit.get();
				event.Distance = dataModel.Distance.get();
				event.DistanceUnit = dataModel.DistanceUnit.get();
				event.State = dataModel.State.get();
				event.PausedState = dataModel.PausedState.get();
				event.HeartRate = dataModel.Heartrate.get();

                addIntervalValuesToWearEvent(event);

				// The event is built on every tick but posted only while wear is enabled. The
				// NoSubscriberEvent handler clears the flag; HandHeldService's start sets it again.
				if (mWearEnabled) {
					EventBus.getDefault().post(event);
				}
			}

            @Override
			public void onStart() {
				// The true flag makes HandHeldService send this text to the wearable. This class's
				// own WearMessageEvent handler receives it as well but matches none of its
				// commands.
				EventBus.getDefault().post(new WearMessageEvent("startTijdMetenMesage", true));
			}
		});
	}

	public boolean getHasHeartRate() {
		// Returns true only while the value is not -1 and the last reading is under 60 seconds
		// old. Milliseconds are divided by 1000 with integer division, so 59,999 ms counts as 59 s
		// and still gives true.
		if (mHeartRate != -1) {
            long diff = new Date().getTime() - mLastHeartRateReceived.getTime();
            long ageInSeconds = diff / 1000;
            if (ageInSeconds < 60) {
                return true;
            }
            return false;
		}

		return false;
	}

	public float getHeartRate() {
		if (mHeartRate == -1) {
			return 0.0f;
		}

		return mHeartRate;
	}

	@Subscribe
	public void onEvent(WearActivityHeartrateEvent event) {
		// Only a real reading refreshes the timestamp, so repeated -1 events let the value age out
		// in getHasHeartRate.
		if (event.heartRate != -1) {
            mLastHeartRateReceived = new Date();
        }
        // A -1 from the wearable is stored as 0.
        mHeartRate = event.heartRate == -1 ? 0 : event.heartRate;
	}

	@Subscribe
	public void onEvent(WearMessageEvent event) {
		if (event.Message == null) {
			return;
		}

		// unstop runs before startTijdFromWear so that a stopped run can be started again from the
		// watch.
		if (event.Message.equals("start")) {
			mApp.getRunData().unstop();
			mViewModel.startTijdFromWear();
		}
		else if (event.Message.equals("pause")) {
			mViewModel.doPause();
		}
		else if (event.Message.equals("stop")) {
			mViewModel.doStop();
		}
		else if (event.Message.equals("saveActivityOnline")) {
			// The plain String is posted for any String subscribers before the save begins. The
			// EmptyCallback means the save result is not acted on here.
			EventBus.getDefault().post("saveActivityOnline");
			mApp.getBackupManager().saveActivityOnline(
					mApp.getRunData().backupId,
					mApp.getBackupManager().runDataToModel(false, false),
					new EmptyCallback<>());
		}
		else if (event.Message.equals("startActivityService")) {
			// The extras mark the start as coming from wear and pass the activity classes that
			// TrackActivityService should return to.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("KEY_STARTED_FROM_WEAR", true);
			bundle.putSerializable("KEY_RETURN_ACTIVITY_BACKSTACK_ONE_LEVEL", mApp.getMainActivityClass());
			bundle.putSerializable("KEY_RETURN_ACTIVITY", mApp.GetTijdMetenActivityClass());
			intent.putExtras(bundle);
			intent.setClass(mApp, TrackActivityService.class);
			mApp.startService(intent);
		}
    }

	@Subscribe
	public void onEvent(WearEnabledEvent event) {
		mWearEnabled = event.Enabled;
	}

	@Subscribe
	public void onEvent(NoSubscriberEvent event) {
		// EventBus posts NoSubscriberEvent when a posted event reached no subscriber. A data event
		// with no receiver therefore stops sending until a WearEnabledEvent with true arrives.
		if (event.originalEvent instanceof WearActivityDataEvent) {
			mWearEnabled = false;
		}
	}
}

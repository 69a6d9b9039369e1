/*
 * Shows a dialog where the user picks and tunes one workout goal (distance, time, speed, kcal,
 * heart-rate zone, distance plus time, or a Hardloopspel tegel) and writes it onto the app's
 * current Inschrijving. newInstance puts the goal code in the arguments and hands the registration
 * and race over as sticky EventBus events, which onCreate removes; when both arrive, the dialog
 * runs in live-tracking mode. onCreateView wires the views, sets defaults from the activity type
 * and the current registration, lets loadDefaults override them with stored target settings, and
 * only then attaches the text watchers. The Go button runs saveDoel, which fills and persists the
 * registration, notifies the listener and then starts WorkoutActivity, fetches the tegel stand
 * first, or just closes the dialog.
 */
package com.dornevik.eventapp.fragments.workout.setuprun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.WorkoutActivity;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.ui.adapters.WorkoutSetTargetHeartRateAdapter;

import nl.jalnedex.core.activity.ActivitySubscriptionManager;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.api.service.HardloopSpelServiceApi;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.DialogHelpers;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.HardloopspelTegelModel;
import nl.sybelix.common.ui.SpinnerWithLoadingIndicator;
import nl.sybelix.common.util.DateUtil;
import nl.sybelix.common.util.MathUtils;
import nl.sybelix.common.util.ScreenUtil;

import org.greenrobot.eventbus.EventBus;

public class WorkoutSetTargetDialogFragment extends DialogFragment {
		
	private TextView mDialogTitle;
	private  EventApp mApp;
	
	/**
	 * Target time in seconds. The three time pickers, updateTijd, loadDefaults and saveDoel all
	 * share it, and updateSnelheid reads it to derive speed.
	 */
	private int _streefTijd;
	/**
	 * One-based zone number (list position + 1). It stays 0 until loadDefaults or a click sets it,
	 * and for 0 showHartslaggrenzen leaves the label empty.
	 */
	private int _hartslagzone;
	private NumberPicker pickerDurationHours;
	private NumberPicker pickerDurationMinutes;
	private NumberPicker pickerDurationSeconds;
	private TextView labelZonegrenzen;
	
	/**
	 * Goal code read from the arguments and compared against the Inschrijving.DOEL_* constants; it
	 * stays 0 if there are no arguments.
	 */
	private int mSelectedTarget;
	
	/**
	 * -1 means no tegel has been chosen yet; saveDoel refuses a DOEL_HARDLOOPSPEL goal while it is
	 * still -1.
	 */
	private int _hardloopspelTegelId = -1;
	private String _hardloopspelTegelNaam;

	private View panelAfstand;
	private View panelTijd;
	private View panelSnelheid;
	private View panelKcal;
	private View panelHartslag;
	private View panelHardloopspel;

	private nl.sybelix.common.ui.NumberPicker txtAfstand;
	private nl.sybelix.common.ui.NumberPicker txtKcal;
	private nl.sybelix.common.ui.NumberPicker txtSnelheid;
	private ListView listHeartRateZones;
	private SpinnerWithLoadingIndicator spinnerTegels;
	private Registration mRegistration;
	private EventRacesModel.EventRaceSummary mRace;
	private TargetDialogListener mListener;
	private LinearLayout btnContainerForDialog;

	/**
	 * de geselecteerd doel
	 * @param selectedTarget
	 * @param inschrijving
	 * @param race kan null zijn bij training zonder live tracking
	 */
	public static WorkoutSetTargetDialogFragment newInstance(int selectedTarget, Registration inschrijving, EventRacesModel.EventRaceSummary race) {
		// The registration and race travel through EventBus sticky events, not the Bundle. A later
		// post of the same type replaces the earlier one, and onCreate removes them, so a fragment
		// recreated later finds none and opens in non-live mode.
		WorkoutSetTargetDialogFragment f = new WorkoutSetTargetDialogFragment();
		
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("SelectedTarget", selectedTarget);		
		f.setArguments(args);

		if (inschrijving != null) EventBus.getDefault().postSticky(inschrijving);
		if (race != null) EventBus.getDefault().postSticky(race);
		
		return f;
	}
	
	/**
	 * Posts no sticky events, so live-tracking mode applies only if sticky events from an earlier
	 * post are still present.
	 */
	public static WorkoutSetTargetDialogFragment newInstance(Activity activity, int position) {
		WorkoutSetTargetDialogFragment f = new WorkoutSetTargetDialogFragment();
		
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("SelectedTarget", position);		
		f.setArguments(args);		
		return f;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run in onCreate, before the dialog is built, for the style to take effect.
		this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Setup_Workout);
		// removeStickyEvent returns null when nothing was posted for that type, and that null is
		// what dialogForLiveTracking checks.
		mRegistration = EventBus.getDefault().removeStickyEvent(Registration.class);
		mRace = EventBus.getDefault().removeStickyEvent(EventRacesModel.EventRaceSummary.class);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.workout_set_target_fragment, container, false);
		
		initTimePicker(view);
		
		AnalyticsWrapper.reportStartScreen(getContext(), "Activity - set target");
		
		Point size = ScreenUtil.getScreenSize(getActivity());
		// The dialog is forced to at least 80% of the screen width, e.g. 1080 px wide gives 864.
		view.setMinimumWidth((int)(size.x * 0.8));
							
		Bundle arguments = this.getArguments();
		if (arguments != null)
			mSelectedTarget = arguments.getInt("SelectedTarget");
		
		mApp = (EventApp)getActivity().getApplication();
		
		mDialogTitle = (TextView) view.findViewById(R.id.workout_set_target_fragment_title);		
		// Only in live-tracking mode is mRace guaranteed non-null, so the race name is read only
		// here.
		if (dialogForLiveTracking()) {
			mDialogTitle.setText("Set a goal to get the best result for the " + mRace.Name);			
		}
		
		panelAfstand = view.findViewById(R.id.panelAfstand);
		panelTijd = view.findViewById(R.id.panelTijd);
		panelSnelheid = view.findViewById(R.id.panelSnelheid);
		panelKcal = view.findViewById(R.id.panelKcal);
		panelHartslag = view.findViewById(R.id.panelHartslag);
		panelHardloopspel = view.findViewById(R.id.panelHardloopspel);

		txtAfstand = (nl.sybelix.common.ui.NumberPicker) view.findViewById(R.id.txtAfstand);
		txtKcal = (nl.sybelix.common.ui.NumberPicker) view.findViewById(R.id.txtKcal);
		txtSnelheid = (nl.sybelix.common.ui.NumberPicker) view.findViewById(R.id.txtSnelheid);		
		labelZonegrenzen = (TextView) view.findViewById(R.id.labelZonegrenzen);
		
		spinnerTegels = (SpinnerWithLoadingIndicator) view.findViewById(R.id.spinnerTegel);
		
		TextView lblDistanceUnit = (TextView) view.findViewById(R.id.lblSetTargetDistanceUnit);
		TextView lblSpeedUnit = (TextView) view.findViewById(R.id.lblSetTargetSpeedUnit);
		
		lblDistanceUnit.setText(getString(mApp.getSettings().speedUnitIsMetric()? nl.sybelix.common.R.string.kilometers_short:  nl.sybelix.common.R.string.miles_short));		
		lblSpeedUnit.setText(getString(mApp.getSettings().speedUnitIsMetric() ? nl.sybelix.common.R.string.speed_metric_abbr : nl.sybelix.common.R.string.speed_imperial_abbr));		
				
		txtAfstand.setAllowDecimalSeparator(true);
		txtKcal.setAllowDecimalSeparator(false);
		txtKcal.setValue(100);
		txtSnelheid.setAllowDecimalSeparator(true);		
		
		spinnerTegels.setText("Bezig met zoeken locatie...");
		spinnerTegels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's row id is used as the tegel id, and the selected item is cast to
				// HardloopspelTegel for its name.
				_hardloopspelTegelId = (int) id;
				HardloopspelTegelModel.HardloopspelTegel tegel = (HardloopspelTegelModel.HardloopspelTegel)parent.getItemAtPosition(position);
				_hardloopspelTegelNaam = tegel.Naam;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
			
		});
		
		listHeartRateZones = (ListView) view.findViewById(R.id.workout_set_target_listview_heartrate_zones);
		listHeartRateZones.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listHeartRateZones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position 0 maps to zone 1, so _hartslagzone runs from 1 to the number of
				// list rows.
				_hartslagzone = position + 1;
				showHartslaggrenzen();	
			}
		});
	    WorkoutSetTargetHeartRateAdapter heartRateAdapter = new WorkoutSetTargetHeartRateAdapter(getActivity(),getResources().getStringArray(R.array.doel_hartslagzones_names));
		ArrayAdapter.createFromResource(getActivity(),R.array.doel_hartslagzones_names,R.layout.workout_set_target_heart_rate_list_item);
	    listHeartRateZones.setAdapter(heartRateAdapter);	
		// _hartslagzone is still 0 at this point, so the label starts empty until loadDefaults
		// checks a zone.
		showHartslaggrenzen();

		// Only sets panel visibility; the values are filled in afterwards.
		showDoelInstellingen(mSelectedTarget);
		
		// Defaults are 10 distance, 10 speed and 3600 s; for activity type 2 they become 15, 30
		// and 1800 s.
		int defaultSpeed = 10;
		int defaultDistance = 10;
		_streefTijd = 3600;
		if (mApp.getSettings().getActiviteit() == 2) {
			defaultDistance = 15;
			defaultSpeed = 30;
			_streefTijd = 1800;
		}
		
		// A registration distance overrides the distance default, truncated to whole units: 21097
		// m gives 21 km, or 13 mi (21097 / 1609.34 ≈ 13.1). The target time is then derived from
		// those meters and the default speed.
		if (mApp.getRunData().hasInschrijving() && mApp.getRunData().getInschrijving().AfstandInMeters > 0) {
			defaultDistance = (int)(mApp.getRunData().getInschrijving().AfstandInMeters / (mApp.getSettings().speedUnitIsMetric() ? 1000.0f : 1609.34f));
			_streefTijd = MathUtils.round(RunData.calculateTimeFromDistanceAndSpeed(mApp.getRunData().getInschrijving().AfstandInMeters, defaultSpeed));
		}
		
		txtSnelheid.setValue(defaultSpeed);
		txtAfstand.setValue(defaultDistance);
		setTimePickerValues(_streefTijd);
		
		setupBottomButtons(view);
		
		// Stored settings replace the values above wherever they are non-zero.
		loadDefaults();
		
		// Attached last, so none of the setValue calls above can trigger updateSnelheid or
		// updateTijd.
		setInputListeners();
		
		return view;
	}
	
	
	private boolean dialogForLiveTracking() {
		// Live-tracking mode needs both sticky events; either one missing means a plain training.
		return mRegistration != null && mRace != null;
	}

	private void initTimePicker(View view) {

		pickerDurationHours = (NumberPicker)view.findViewById(R.id.workout_set_time_hours);
		pickerDurationMinutes = (NumberPicker)view.findViewById(R.id.workout_set_time_minutes);
		pickerDurationSeconds = (NumberPicker)view.findViewById(R.id.workout_set_time_seconds);
		
		// Hours run from 0 to 12, so the largest time the pickers can show is 12:59:59.
		pickerDurationHours.setMaxValue(12);
		pickerDurationMinutes.setMaxValue(59);
		pickerDurationSeconds.setMaxValue(59);
		
		NumberPicker.Formatter f = new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				// Pads to two digits, e.g. 5 shows as "05".
				return String.format("%1$02d", value);
			}
		};
		
		NumberPicker.OnValueChangeListener prevValueListener = new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Rebuilds the total from all three pickers, e.g. 1 h 5 min 30 s gives 3930 s,
				// then writes it back through setTimePickerValues.
				_streefTijd = pickerDurationHours.getValue() * 3600 + pickerDurationMinutes.getValue() * 60 + pickerDurationSeconds.getValue();
				setTimePickerValues(_streefTijd);
			}
		};
		
		pickerDurationHours.setFormatter(f);
		pickerDurationMinutes.setFormatter(f);
		pickerDurationSeconds.setFormatter(f);
		
		pickerDurationHours.setOnValueChangedListener(prevValueListener);
		pickerDurationMinutes.setOnValueChangedListener(prevValueListener);
		pickerDurationSeconds.setOnValueChangedListener(prevValueListener);
		
	}


	/**
	 * initialiseert UI met defaults
	 */
	private void loadDefaults() {
		FragmentActivity context = getActivity();
		
		// Without an attached activity there is no context for the stored settings, so the UI
		// keeps the defaults from onCreateView.
		if (context == null)
			return;
		
		// A stored value of 0 is treated throughout as "not set" and leaves the current default in
		// place.
		float afstand = TargetSettingsHelper.getTargetSetting(context, 1);
		float tijd = TargetSettingsHelper.getTargetSetting(context, 2);
		float snelheid = TargetSettingsHelper.getTargetSetting(context, 3);
		float kcal = TargetSettingsHelper.getTargetSetting(context, 4);
		float hartslagzone = TargetSettingsHelper.getTargetSetting(context, 6);
		
		// standaard waarden
		float divider = mApp.getSettings().speedUnitIsMetric() ? 1000.0f : 1609.34f;		
		if (dialogForLiveTracking()) {
			// overschrijven met afstand van huidige wedstrijd
			afstand = (float)MathUtils.roundWithDecimals(mRace.DistanceInM / divider, 1);
		} else {
			// Stored distance is in meters and is converted to the display unit; 0 keeps the
			// picker's current value.
			afstand = afstand == 0 ? txtAfstand.getValue() : afstand / divider; 
		}
				
		txtAfstand.setValue(Math.round(afstand));
		
		// Stored time is in seconds; 0 keeps the default computed in onCreateView.
		if (tijd != 0)
			_streefTijd = MathUtils.round(tijd);
		
		setTimePickerValues(_streefTijd);
										
		// standaard 10 kmu
		if (!mApp.getSettings().speedUnitIsMetric())
			snelheid *= 0.6213f;
		
		if (snelheid != 0)
			txtSnelheid.setValue(Math.round(snelheid));
			
		// standaard 100 kcal
		txtKcal.setValue(kcal == 0 ? 100 : kcal);
		
		// standaard hartslagzone op index 2
		listHeartRateZones.setItemChecked(hartslagzone == 0 ? 2 : (int)hartslagzone - 1, true);
		_hartslagzone = listHeartRateZones.getCheckedItemPosition() + 1;
		showHartslaggrenzen();
	}

	private void setInputListeners() {
		// A distance edit recomputes speed from the new distance and the current _streefTijd; a
		// speed edit recomputes the time, but only for the distance-plus-time goal.
		txtAfstand.getTextEditor().addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateSnelheid();
			}
		});
		
		txtSnelheid.getTextEditor().addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateTijd();
			}
		});
	}

	protected void saveDoel() {
		
		// Rejects the tegel goal before anything is written; the Go handler repeats this check so
		// the dialog stays open.
		if (mSelectedTarget == Inschrijving.DOEL_HARDLOOPSPEL && _hardloopspelTegelId == -1) {
			DialogHelpers.showMessagebox(getActivity(), "Selecteer tegel", "Selecteer je doeltegel.");
			return;
		}
		
		// The existing registration is reused, so fields not set below keep their values.
		Inschrijving inschrijving = mApp.getRunData().getInschrijving();
		
		// werd geen inschrijving ingesteld (dus via instellingen) dan maakt ik een nieuwe aan		
		if (inschrijving == null)			
			inschrijving = new Inschrijving();			

		inschrijving.StreeftijdInSecondes = _streefTijd;
		// Distance is stored in meters, e.g. 10 km gives 10000 and 10 mi gives 16093.
		inschrijving.AfstandInMeters = MathUtils.round(mApp.getSettings().speedUnitIsMetric() ? txtAfstand.getValue() * 1000f : txtAfstand.getValue() * 1609.344f);
		inschrijving.DoelKcal = MathUtils.round(txtKcal.getValue());
		// Speed is always stored in metric units, e.g. 6 mph becomes about 9.66.
		inschrijving.DoelSnelheid = mApp.getSettings().speedUnitIsMetric() ? txtSnelheid.getValue() : txtSnelheid.getValue() * 1.6093439f;
		inschrijving.DoelHartslagZone = _hartslagzone;
		inschrijving.DoelHardloopspelTegelId = _hardloopspelTegelId;
		inschrijving.DoelHardloopspelTegel = _hardloopspelTegelNaam;
		inschrijving.DoelHardloopspelFixedTegelId = true;
		// The goal code stored here is what the Drop button later compares against
		// mSelectedTarget.
		inschrijving.setDoel(mSelectedTarget);
		
		mApp.getRunData().setInschrijving(inschrijving);

		// persisteren van settings; alleen de instelbare waardes
		TargetSettingsHelper.saveTargetSetting(getActivity(), inschrijving);
		
		if (mListener != null) 
			mListener.onTargetSet();	
		
		// The tegel goal takes its own path: it fetches the tegel stand, loads it into the manager
		// and only then starts WorkoutActivity. On failure it shows the no-internet message and
		// starts nothing. The early return skips notifyPrepareTraining and the live-tracking split
		// below.
		if (mSelectedTarget == Inschrijving.DOEL_HARDLOOPSPEL) {
			// the dialog is dismissed before the callback arrives, so keep the activity
			final FragmentActivity activity = getActivity();
			HardloopSpelServiceApi.GetHardloopspelTegelStand(_hardloopspelTegelId, new ApiCallback<HardloopspelTegelModel>() {

				@Override
				public void onFailure(Throwable t) {
					DialogHelpers.showGeenInternet(activity);					
				}

				@Override
				public void onSuccess(HardloopspelTegelModel result) {
					mApp.getHardloopspelManager().loadTegelstand(result);

					// De trainingsactivity openen
					Intent i = new Intent().setClass(activity, WorkoutActivity.class);
					activity.startActivity(i);								
				}

			});
			return;
		}
		
		 
		//Raise event that training is prepared.
		ActivitySubscriptionManager.getInstance().notifyPrepareTraining();

		
		// zonder live tracking de trainingsactivity openen, anders alleen de dialoog sluiten
		if (!dialogForLiveTracking()) {
			// De trainingsactivity openen
			Intent i = new Intent().setClass(getActivity(), WorkoutActivity.class);
			startActivity(i);						
		} else {
			dismiss();
		}
	}
	
	public void setTargetListener(TargetDialogListener listener) {
		mListener = listener;
	}
	
	/**
	 * Runs only for the distance-plus-time goal. The picker distance is multiplied by 1000
	 * whatever the unit setting, e.g. 10 gives 10000 m, and the rounded result refreshes the time
	 * pickers.
	 */
	protected void updateTijd() {
			// afstand + snelheid naar tijd. altijd dan met meters rekenen
			if (mSelectedTarget == Inschrijving.DOEL_AFSTAND_TIJD) {
				_streefTijd = MathUtils.round(RunData.calculateTimeFromDistanceAndSpeed(txtAfstand.getValue() * 1000.0f, txtSnelheid.getValue()));
				setTimePickerValues(_streefTijd);
		    }		
			}

	private void setupBottomButtons(View view) {
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The analytics event name ends in the goal code, e.g. goal 2 sends
				// "activity_setup_target_submit2".
				AnalyticsWrapper.sendButtonPressEvent(getContext(), "activity_setup_target_submit" + mSelectedTarget);
				saveDoel();
				// Keeps the dialog open when saveDoel refused a tegel goal with no tegel chosen.
				if (mSelectedTarget != Inschrijving.DOEL_HARDLOOPSPEL || _hardloopspelTegelId != -1)
	    			dismiss();				
			}
		};	
		
		btnContainerForDialog = (LinearLayout) view.findViewById(R.id.workout_set_target_dialog_buttons);
		btnContainerForDialog.setVisibility(View.VISIBLE);
		Button btnGo = (Button) view.findViewById(R.id.workout_set_target_dialog_buttons_go);
		Button btnDrop = (Button) view.findViewById(R.id.workout_set_target_dialog_buttons_drop);
		// Drop is shown only when the current registration already holds this same goal; INVISIBLE
		// keeps its layout space.
		btnDrop.setVisibility( mApp.getRunData().getInschrijving() == null || mApp.getRunData().getInschrijving().getDoel() != mSelectedTarget ? View.INVISIBLE : View.VISIBLE);
		
		btnGo.setOnClickListener(clickListener);

		btnDrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the registration, tells the listener the goal was dropped, then closes
				// the dialog.
				mApp.getRunData().resetInschrijving();
				
				if (mListener != null)
					mListener.onTargetDropped();
				
				dismiss();
			}
		});
		
		if (dialogForLiveTracking()) {
			// In live-tracking mode the Go button is relabeled with the "done" string.
			btnGo.setText(getString(nl.jalnedex.core.R.string.done));
		}
	}
	
	/**
	 * Hides every panel, then shows those for the given goal; an unknown code leaves all panels
	 * hidden.
	 */
	public void showDoelInstellingen(int goalCode) {
		
		// alles verbergen
		panelAfstand.setVisibility(View.GONE);
		panelTijd.setVisibility(View.GONE);
		panelSnelheid.setVisibility(View.GONE);
		panelKcal.setVisibility(View.GONE);
		panelHartslag.setVisibility(View.GONE);	
		panelHardloopspel.setVisibility(View.GONE);
		
		if (goalCode == Inschrijving.DOEL_AFSTAND_TIJD) {
			panelTijd.setVisibility(View.VISIBLE);
			// In live-tracking mode the distance comes from the race, so only the time panel is
			// shown.
			panelAfstand.setVisibility(dialogForLiveTracking() ? View.GONE : View.VISIBLE);
			panelSnelheid.setVisibility(dialogForLiveTracking() ? View.GONE : View.VISIBLE);
		}
		else if (goalCode == Inschrijving.DOEL_AFSTAND) {
			panelAfstand.setVisibility(View.VISIBLE);
		}
		else if (goalCode == Inschrijving.DOEL_TIJD) {
			panelTijd.setVisibility(View.VISIBLE);
		}
		else if (goalCode == Inschrijving.DOEL_SNELHEID) {
			panelSnelheid.setVisibility(View.VISIBLE);
		}
		else if (goalCode == Inschrijving.DOEL_CALORIEEN) {
			panelKcal.setVisibility(View.VISIBLE);
		}
		else if (goalCode == Inschrijving.DOEL_HARTSLAG) {
			panelHartslag.setVisibility(View.VISIBLE);			
		}
		else if (goalCode == Inschrijving.DOEL_HARDLOOPSPEL) {
			panelHardloopspel.setVisibility(View.VISIBLE);
			spinnerTegels.isLoaded();
		}
	}

	private void setTimePickerValues(int seconds) {
		// The returned array is read as hours, minutes and seconds, e.g. 3930 gives 1, 5 and 30.
		int[] t = DateUtil.timeConversion(seconds);
		pickerDurationHours.setValue(t[0]);
		pickerDurationMinutes.setValue(t[1]);
		pickerDurationSeconds.setValue(t[2]);
	}

	private void showHartslaggrenzen() {
		// Stays empty when no zone is set or the zone's lower bound is null.
		String str = "";
		
		if (_hartslagzone == 1) {
			if (mApp.getSettings().getHartslagzone1Lower() != null)
				str = mApp.getSettings().getHartslagzone1Lower() + " - " + (mApp.getSettings().getHartslagzone2Lower() - 1);
		}
		else if (_hartslagzone == 2) {
			if (mApp.getSettings().getHartslagzone2Lower() != null)
				str = mApp.getSettings().getHartslagzone2Lower() + " - " + (mApp.getSettings().getHartslagzone3Lower() - 1);
		}
		else if (_hartslagzone == 3) {
			if (mApp.getSettings().getHartslagzone3Lower() != null)
				str = mApp.getSettings().getHartslagzone3Lower() + " - " + (mApp.getSettings().getHartslagzone4Lower() - 1);
		}
		else if (_hartslagzone == 4) {
			if (mApp.getSettings().getHartslagzone4Lower() != null)
				str = mApp.getSettings().getHartslagzone4Lower() + " - " + (mApp.getSettings().getHartslagzone5Lower() - 1);
		}
		else if (_hartslagzone == 5) {
			if (mApp.getSettings().getHartslagzone5Lower() != null)
				str = mApp.getSettings().getHartslagzone5Lower() + " - " + mApp.getSettings().getMaxHartslag();
		}
			
		labelZonegrenzen.setText(str);
	}
	
	/**
	 * Converts the picker distance to meters, derives speed from it and _streefTijd, and writes it
	 * back rounded to two decimals.
	 */
	protected void updateSnelheid() {

			// afstand + tijd naar snelheid

			float divider = mApp.getSettings().speedUnitIsMetric() ? 1000.0f : 1609.34f;
			float speed = RunData.calculateSpeed(txtAfstand.getValue() * divider, _streefTijd);
			
			txtSnelheid.setValue((float)MathUtils.roundWithDecimals(speed, 2));		
		
	}
	
	
	/**
	 * onTargetSet fires after saveDoel has stored the registration; onTargetDropped fires after
	 * the registration has been reset.
	 */
	public interface TargetDialogListener {
		public void onTargetSet();
		public void onTargetDropped();
	}

}

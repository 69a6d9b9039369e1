/*
 * Binds a scrolling workout-statistics layout to a WorkoutViewModel. It shows heart rate, pause
 * state, distance, speed, calories and running time, and hides or shows two views. The constructor
 * maps twenty views and schedules a first full bind. setWorkoutViewModel and change callbacks from
 * ten observables (the view model and nine fields of its dataModel) only set bits in dirtyFlags,
 * and onFieldChange routes each callback by its slot id to the handler that owns that bit.
 * executeBindings later takes and clears those bits, re-reads and re-registers only the affected
 * observables, and writes the results into the views. dirtyFlags is the shared state, and every
 * access to it is guarded by synchronized (this).
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import nl.jalnedex.core.workout.WorkoutModel;
import nl.jalnedex.core.workout.WorkoutViewModel;
import nl.jalnedex.projectx.events.R;

public class WorkoutStatsFragmentBinding extends ViewDataBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	@NonNull
	public final TextView labelCaloriesUnit;
	@NonNull
	public final TextView labelDistanceUnit;
	@NonNull
	public final TextView labelDuration;
	@NonNull
	public final TextView labelHeartrateUnit;
	@NonNull
	public final TextView labelSpeedUnit;
	@NonNull
	public final FrameLayout targetContainer;
	@NonNull
	public final TextView textCalories;
	@NonNull
	public final TextView textDistance;
	@NonNull
	public final TextView textHeartrate;
	@NonNull
	public final TextView textSpeed;
	@NonNull
	public final TextView textTime;
	@NonNull
	public final TextView workoutStatsFragmentAutoPaused;
	@NonNull
	public final BarChart workoutStatsFragmentBarchart;
	@NonNull
	public final LinearLayout workoutStatsFragmentDistanceContainer;
	@NonNull
	public final LinearLayout workoutStatsFragmentHeartrateContainer;
	@NonNull
	public final LinearLayout workoutStatsFragmentKcalContainer;
	@NonNull
	public final LinearLayout workoutStatsFragmentSpeedContainer;
	@NonNull
	public final FrameLayout workoutStatsFragmentTimeContainer;
	@NonNull
	public final LinearLayout workoutStatsHeartratePanel;
	@NonNull
	private final ScrollView rootView;
	/**
	 * May be null; every data-model read then yields null, so texts get null or zero and both
	 * toggled views become GONE.
	 */
	@Nullable
	private WorkoutViewModel workoutViewModel;
	/**
	 * Bit layout: 0x1 to 0x200 mark the ten observable slots (0x20 is the view model itself) and
	 * 0x400 means invalidate everything. The initial all-ones value is replaced with 0x400 by
	 * invalidateAll in the constructor.
	 */
	private long dirtyFlags = -1L;

	static {
		sViewsWithIds.put(R.id.workout_stats_fragment_time_container, 10);
		sViewsWithIds.put(R.id.label_duration, 11);
		sViewsWithIds.put(R.id.workout_stats_fragment_distance_container, 12);
		sViewsWithIds.put(R.id.workout_stats_fragment_speed_container, 13);
		sViewsWithIds.put(R.id.workout_stats_fragment_kcal_container, 14);
		sViewsWithIds.put(R.id.label_calories_unit, 15);
		sViewsWithIds.put(R.id.workout_stats_fragment_heartrate_container, 16);
		sViewsWithIds.put(R.id.label_heartrate_unit, 17);
		sViewsWithIds.put(R.id.workout_stats_fragment_barchart, 18);
		sViewsWithIds.put(R.id.target_container, 19);
	}

	public WorkoutStatsFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The 10 is the number of observable slots, matching cases 0 to 9 in onFieldChange and the
		// ids passed to updateRegistration.
		super(bindingComponent, root, 10);
		// The 20 is the size of the slot array: the root and nine bound views in 0 to 9, plus the
		// ten id-mapped views from sViewsWithIds.
		Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
		this.labelCaloriesUnit = (TextView) bindings[15];
		this.labelDistanceUnit = (TextView) bindings[4];
		// Only the views in slots 0 to 9 carry layout tags, which are used to locate them; each
		// tag is cleared once its view is captured.
		this.labelDistanceUnit.setTag(null);
		this.labelDuration = (TextView) bindings[11];
		this.labelHeartrateUnit = (TextView) bindings[17];
		this.labelSpeedUnit = (TextView) bindings[6];
		this.labelSpeedUnit.setTag(null);
		this.rootView = (ScrollView) bindings[0];
		this.rootView.setTag(null);
		this.targetContainer = (FrameLayout) bindings[19];
		this.textCalories = (TextView) bindings[7];
		this.textCalories.setTag(null);
		this.textDistance = (TextView) bindings[3];
		this.textDistance.setTag(null);
		this.textHeartrate = (TextView) bindings[9];
		this.textHeartrate.setTag(null);
		this.textSpeed = (TextView) bindings[5];
		this.textSpeed.setTag(null);
		this.textTime = (TextView) bindings[2];
		this.textTime.setTag(null);
		this.workoutStatsFragmentAutoPaused = (TextView) bindings[1];
		this.workoutStatsFragmentAutoPaused.setTag(null);
		this.workoutStatsFragmentBarchart = (BarChart) bindings[18];
		this.workoutStatsFragmentDistanceContainer = (LinearLayout) bindings[12];
		this.workoutStatsFragmentHeartrateContainer = (LinearLayout) bindings[16];
		this.workoutStatsFragmentKcalContainer = (LinearLayout) bindings[14];
		this.workoutStatsFragmentSpeedContainer = (LinearLayout) bindings[13];
		this.workoutStatsFragmentTimeContainer = (FrameLayout) bindings[10];
		this.workoutStatsHeartratePanel = (LinearLayout) bindings[8];
		this.workoutStatsHeartratePanel.setTag(null);
		setRootTag(root);
		// Sets 0x400 and requests a rebind, so the first executeBindings fills every view even
		// before a view model is set.
		invalidateAll();
	}

	/**
	 * Only field id 0 sets 0x20 and returns true. Every block mask in executeBindings includes
	 * 0x20, so this re-reads all data-model fields; any other id returns false and schedules
	 * nothing.
	 */
	private boolean onChangeWorkoutViewModel(WorkoutViewModel workoutViewModel, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x20L;
			}
			return true;
		}
		return false;
	}

	/**
	 * Follows the same pattern as the other per-field handlers: field id 0 sets this slot's own
	 * bit (0x10 for calories), and that bit is tested only by that field's read and write masks.
	 */
	private boolean onChangeWorkoutViewModelDataModelCalories(ObservableInt workoutViewModelDataModelCalories, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x10L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeWorkoutViewModelDataModelDistance(ObservableField<String> workoutViewModelDataModelDistance, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x200L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeWorkoutViewModelDataModelDistanceUnit(ObservableField<String> workoutViewModelDataModelDistanceUnit, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeWorkoutViewModelDataModelHasHeartrateData(ObservableField<Boolean> workoutViewModelDataModelHasHeartrateData, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeWorkoutViewModelDataModelHeartrate(ObservableInt workoutViewModelDataModelHeartrate, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeWorkoutViewModelDataModelPausedState(ObservableField<Integer> workoutViewModelDataModelPausedState, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeWorkoutViewModelDataModelRunningTime(ObservableField<Long> workoutViewModelDataModelRunningTime, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x80L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeWorkoutViewModelDataModelSpeed(ObservableField<String> workoutViewModelDataModelSpeed, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x40L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeWorkoutViewModelDataModelSpeedUnit(ObservableField<String> workoutViewModelDataModelSpeedUnit, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.dirtyFlags |= 0x100L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		// Takes the pending bits and clears them in one locked step, so a change that arrives
		// during this pass sets fresh bits for the next pass and is not lost.
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0L;
		}
		WorkoutViewModel workoutViewModel = this.workoutViewModel;
		long runningTime = 0L;
		int calories = 0;
		String distance = null;
		int heartrate = 0;
		int autoPausedVisibility = 0;
		String distanceUnit = null;
		String speed = null;
		String speedUnit = null;
		int heartratePanelVisibility = 0;
		// 0x7FF covers all ten slot bits plus 0x400; if none are set, no observable is read and no
		// view is written.
		if ((dirtyFlags & 0x7FF) != 0) {
			WorkoutModel workoutViewModelDataModel = workoutViewModel != null ? workoutViewModel.dataModel : null;
			if ((dirtyFlags & 0x421) != 0) {
				// Each mask is 0x400 | 0x20 | the field's own bit. For example, if only Speed
				// changed (0x40), only 0x460 matches, so only textSpeed is rewritten.
				ObservableInt dataModelHeartrate = workoutViewModelDataModel != null ? workoutViewModelDataModel.Heartrate : null;
				// Moves the slot 0 listener onto the current observable; a null observable leaves
				// the slot with nothing registered, so a new data model is picked up on the next
				// view-model change.
				updateRegistration(0, dataModelHeartrate);
				if (dataModelHeartrate != null) {
					heartrate = dataModelHeartrate.get();
				}
			}
			if ((dirtyFlags & 0x422) != 0) {
				ObservableField<Integer> dataModelPausedState = workoutViewModelDataModel != null ? workoutViewModelDataModel.PausedState : null;
				updateRegistration(1, dataModelPausedState);
				// the auto-paused label is only shown for paused state 3
				boolean autoPaused = ViewDataBinding.safeUnbox(dataModelPausedState != null ? dataModelPausedState.get() : null) == 3;
				if ((dirtyFlags & 0x422) != 0) {
					if (autoPaused) {
						dirtyFlags |= 16384L;
					} else {
						dirtyFlags |= 8192L;
					}
				}
				// The values 0 and 8 are View.VISIBLE and View.GONE. A null PausedState unboxes to
				// 0, which is not 3, so the label becomes GONE.
				autoPausedVisibility = autoPaused ? 0 : 8;
			}
			if ((dirtyFlags & 0x424) != 0) {
				ObservableField<String> dataModelDistanceUnit = workoutViewModelDataModel != null ? workoutViewModelDataModel.DistanceUnit : null;
				updateRegistration(2, dataModelDistanceUnit);
				if (dataModelDistanceUnit != null) {
					distanceUnit = dataModelDistanceUnit.get();
				}
			}
			if ((dirtyFlags & 0x428) != 0) {
				ObservableField<Boolean> dataModelHasHeartrateData = workoutViewModelDataModel != null ? workoutViewModelDataModel.hasHeartrateData : null;
				updateRegistration(3, dataModelHasHeartrateData);
				// safeUnbox turns a null Boolean into false, so a missing hasHeartrateData hides
				// the heart-rate panel.
				boolean hasHeartrateData = ViewDataBinding.safeUnbox(dataModelHasHeartrateData != null ? dataModelHasHeartrateData.get() : null);
				if ((dirtyFlags & 0x428) != 0) {
					if (hasHeartrateData) {
						dirtyFlags |= 4096L;
					} else {
						dirtyFlags |= 2048L;
					}
				}
				heartratePanelVisibility = hasHeartrateData ? 0 : 8;
			}
			if ((dirtyFlags & 0x430) != 0) {
				ObservableInt dataModelCalories = workoutViewModelDataModel != null ? workoutViewModelDataModel.Calories : null;
				updateRegistration(4, dataModelCalories);
				if (dataModelCalories != null) {
					calories = dataModelCalories.get();
				}
			}
			if ((dirtyFlags & 0x460) != 0) {
				ObservableField<String> dataModelSpeed = workoutViewModelDataModel != null ? workoutViewModelDataModel.Speed : null;
				updateRegistration(6, dataModelSpeed);
				if (dataModelSpeed != null) {
					speed = dataModelSpeed.get();
				}
			}
			if ((dirtyFlags & 0x4A0) != 0) {
				ObservableField<Long> dataModelRunningTime = workoutViewModelDataModel != null ? workoutViewModelDataModel.RunningTime : null;
				updateRegistration(7, dataModelRunningTime);
				// A null RunningTime unboxes to 0, so textTime is formatted from zero.
				runningTime = ViewDataBinding.safeUnbox(dataModelRunningTime != null ? dataModelRunningTime.get() : null);
			}
			if ((dirtyFlags & 0x520) != 0) {
				ObservableField<String> dataModelSpeedUnit = workoutViewModelDataModel != null ? workoutViewModelDataModel.SpeedUnit : null;
				updateRegistration(8, dataModelSpeedUnit);
				if (dataModelSpeedUnit != null) {
					speedUnit = dataModelSpeedUnit.get();
				}
			}
			if ((dirtyFlags & 0x620) != 0) {
				ObservableField<String> dataModelDistance = workoutViewModelDataModel != null ? workoutViewModelDataModel.Distance : null;
				updateRegistration(9, dataModelDistance);
				if (dataModelDistance != null) {
					distance = dataModelDistance.get();
				}
			}
		}
		// View writes use the same masks as the reads above, so each view is touched only when the
		// value computed for it in this pass was refreshed.
		if ((dirtyFlags & 0x424) != 0) {
			TextViewBindingAdapter.setText(this.labelDistanceUnit, distanceUnit);
		}
		if ((dirtyFlags & 0x520) != 0) {
			TextViewBindingAdapter.setText(this.labelSpeedUnit, speedUnit);
		}
		if ((dirtyFlags & 0x430) != 0) {
			// Calories and heart rate are not set as plain text; the view and the int go to
			// WorkoutModel's static formatter, which receives 0 when the observable is null.
			WorkoutModel.getFormattedNumber(this.textCalories, calories);
		}
		if ((dirtyFlags & 0x620) != 0) {
			TextViewBindingAdapter.setText(this.textDistance, distance);
		}
		if ((dirtyFlags & 0x421) != 0) {
			WorkoutModel.getFormattedNumber(this.textHeartrate, heartrate);
		}
		if ((dirtyFlags & 0x460) != 0) {
			TextViewBindingAdapter.setText(this.textSpeed, speed);
		}
		if ((dirtyFlags & 0x4A0) != 0) {
			// Running time uses WorkoutModel's time formatter with the unboxed long, not a string
			// from the model.
			WorkoutModel.getFormattedTime(this.textTime, runningTime);
		}
		if ((dirtyFlags & 0x422) != 0) {
			this.workoutStatsFragmentAutoPaused.setVisibility(autoPausedVisibility);
		}
		if ((dirtyFlags & 0x428) != 0) {
			this.workoutStatsHeartratePanel.setVisibility(heartratePanelVisibility);
		}
	}

	@Override
	public boolean hasPendingBindings() {
		// Reports pending work while any dirty bit is set, including right after construction.
		synchronized (this) {
			if (this.dirtyFlags != 0) {
				return true;
			}
			return false;
		}
	}

	public void invalidateAll() {
		synchronized (this) {
			// Assigns rather than ORs, replacing any pending bits. This loses nothing because
			// 0x400 is part of every block mask.
			this.dirtyFlags = 1024L;
		}
		requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeWorkoutViewModelDataModelHeartrate((ObservableInt) object, fieldId);
			case 1:
				return onChangeWorkoutViewModelDataModelPausedState((ObservableField<Integer>) object, fieldId);
			case 2:
				return onChangeWorkoutViewModelDataModelDistanceUnit((ObservableField<String>) object, fieldId);
			case 3:
				return onChangeWorkoutViewModelDataModelHasHeartrateData((ObservableField<Boolean>) object, fieldId);
			case 4:
				return onChangeWorkoutViewModelDataModelCalories((ObservableInt) object, fieldId);
			case 5:
				return onChangeWorkoutViewModel((WorkoutViewModel) object, fieldId);
			case 6:
				return onChangeWorkoutViewModelDataModelSpeed((ObservableField<String>) object, fieldId);
			case 7:
				return onChangeWorkoutViewModelDataModelRunningTime((ObservableField<Long>) object, fieldId);
			case 8:
				return onChangeWorkoutViewModelDataModelSpeedUnit((ObservableField<String>) object, fieldId);
			case 9:
				return onChangeWorkoutViewModelDataModelDistance((ObservableField<String>) object, fieldId);
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// Only id 68 is accepted, the same id setWorkoutViewModel passes to notifyPropertyChanged;
		// any other variable is rejected with false.
		if (68 != variableId) {
			return false;
		}
		setWorkoutViewModel((WorkoutViewModel) variable);
		return true;
	}

	public void setWorkoutViewModel(@Nullable WorkoutViewModel workoutViewModel) {
		// Moves slot 5's listener to the new view model, or drops it for null, before the field is
		// replaced, so later whole-object changes reach onChangeWorkoutViewModel.
		updateRegistration(5, workoutViewModel);
		this.workoutViewModel = workoutViewModel;
		synchronized (this) {
			// Marking 0x20 forces every data-model block to re-read and re-register against the
			// new model on the next pass.
			this.dirtyFlags |= 0x20L;
		}
		notifyPropertyChanged(68);
		// Schedules executeBindings rather than running it now; the views stay stale until that
		// pass runs.
		super.requestRebind();
	}
}

/*
 * Binds a workout map screen's text views to five fields of a WorkoutViewModel's dataModel: speed,
 * speed unit, distance, distance unit and running time. Setting the model, or a change in any of
 * those ObservableFields, sets one bit in mDirtyFlags: 0x1 DistanceUnit, 0x2 model, 0x4 Speed, 0x8
 * RunningTime, 0x10 SpeedUnit, 0x20 Distance, 0x40 full refresh. executeBindings then rereads and
 * rewrites only the views whose mask holds a set bit. Strings go straight to their views, while
 * running time is handed to WorkoutModel.getFormattedTime together with its view.
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import nl.jalnedex.core.ui.controls.ActivityMapView;
import nl.jalnedex.core.workout.WorkoutViewModel;
import nl.jalnedex.projectx.events.R;

public class WorkoutMapFragmentBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The map view is found by id as slot 6; slots 0 to 5 come from binding tags, which are
        // cleared below.
        sViewsWithIds.put(R.id.activity_map_view, 6);
    }
    // views
    @NonNull
    public final ActivityMapView activityMapView;
    @NonNull
    public final TextView lblSnelheid;
    @NonNull
    public final TextView lblSnelheidUnit;
    @NonNull
    public final TextView lblTijd;
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    // variables
    @Nullable
    private WorkoutViewModel mWorkoutViewModel;
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x40.
     */
    private long mDirtyFlags = -1L;

    public WorkoutMapFragmentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six observable slots, 0 to 5: the model plus the five dataModel fields that
        // onFieldChange watches.
        super(bindingComponent, root, 6);
        // Seven views: the root frame, five text views and the map view.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        // The map view keeps its tag, and nothing in this binding writes to it.
        this.activityMapView = (ActivityMapView) bindings[6];
        this.lblSnelheid = (TextView) bindings[4];
        this.lblSnelheid.setTag(null);
        this.lblSnelheidUnit = (TextView) bindings[5];
        this.lblSnelheidUnit.setTag(null);
        this.lblTijd = (TextView) bindings[1];
        this.lblTijd.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is in every view mask, so a full refresh rewrites all five text views.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 68 is the only variable id accepted; any other id returns false and changes nothing.
        if (68 == variableId) {
            setWorkoutViewModel((WorkoutViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setWorkoutViewModel(@Nullable WorkoutViewModel WorkoutViewModel) {
        // Slot 1 routes the model's own notifications to bit 0x2, which every field mask includes,
        // so a new or changed model rereads all five fields.
        updateRegistration(1, WorkoutViewModel);
        this.mWorkoutViewModel = WorkoutViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots match the updateRegistration calls: 0 DistanceUnit, 1 the model, 2 Speed, 3
        // RunningTime, 4 SpeedUnit, 5 Distance.
        switch (localFieldId) {
            case 0 :
                return onChangeWorkoutViewModelDataModelDistanceUnit((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeWorkoutViewModel((WorkoutViewModel) object, fieldId);
            case 2 :
                return onChangeWorkoutViewModelDataModelSpeed((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeWorkoutViewModelDataModelRunningTime((android.databinding.ObservableField<java.lang.Long>) object, fieldId);
            case 4 :
                return onChangeWorkoutViewModelDataModelSpeedUnit((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeWorkoutViewModelDataModelDistance((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWorkoutViewModelDataModelDistanceUnit(android.databinding.ObservableField<java.lang.String> WorkoutViewModelDataModelDistanceUnit, int fieldId) {
        // Only fieldId 0 counts, here and in every handler below; each handler sets just its own
        // bit and returns false for any other id.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeWorkoutViewModel(WorkoutViewModel WorkoutViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeWorkoutViewModelDataModelSpeed(android.databinding.ObservableField<java.lang.String> WorkoutViewModelDataModelSpeed, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeWorkoutViewModelDataModelRunningTime(android.databinding.ObservableField<java.lang.Long> WorkoutViewModelDataModelRunningTime, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeWorkoutViewModelDataModelSpeedUnit(android.databinding.ObservableField<java.lang.String> WorkoutViewModelDataModelSpeedUnit, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeWorkoutViewModelDataModelDistance(android.databinding.ObservableField<java.lang.String> WorkoutViewModelDataModelDistance, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock keeps a change that arrives during the pass for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            nl.jalnedex.core.workout.WorkoutModel workoutViewModelDataModel = null;
            long workoutViewModelDataModelRunningTimeGet = 0L;
            android.databinding.ObservableField<java.lang.String> workoutViewModelDataModelSpeedUnitGet = null;
            android.databinding.ObservableField<java.lang.String> workoutViewModelDataModelDistanceUnitGet = null;
            java.lang.String workoutViewModelDataModelSpeedUnitGetString = null;
            java.lang.Long workoutViewModelDataModelRunningTimeGetJavaLangObjectNull = null;
            android.databinding.ObservableField<java.lang.String> workoutViewModelDataModelSpeedGet = null;
            WorkoutViewModel workoutViewModel = mWorkoutViewModel;
            java.lang.String workoutViewModelDataModelDistanceUnitGetString = null;
            android.databinding.ObservableField<java.lang.String> workoutViewModelDataModelDistanceGet = null;
            android.databinding.ObservableField<java.lang.Long> workoutViewModelDataModelRunningTimeGet1 = null;
            java.lang.String workoutViewModelDataModelSpeedGetString = null;
            java.lang.String workoutViewModelDataModelDistanceGetString = null;

        // 0x7f covers all seven bits, so any pending change reads the model first.
        if ((dirtyFlags & 0x7fL) != 0) {


                // Without a model every string stays null and running time stays 0, and those
                // values are still written to the views.
                if (workoutViewModel != null) {
                    // read workoutViewModel.dataModel
                    workoutViewModelDataModel = workoutViewModel.dataModel;
                }


                // Each mask is the field's own bit plus 0x2 and 0x40; here 0x43 is 0x1 for
                // DistanceUnit. Example: a Speed update alone sets 0x4, passes only the 0x46 test,
                // and rewrites only lblSnelheid.
                if ((dirtyFlags & 0x43L) != 0) {

                        if (workoutViewModelDataModel != null) {
                            // read workoutViewModel.dataModel.DistanceUnit
                            workoutViewModelDataModelDistanceUnitGet = workoutViewModelDataModel.DistanceUnit;
                        }
                        // Registers slot 0 again on each pass so the observer follows the
                        // DistanceUnit object the current dataModel holds; the other four fields
                        // do the same in their slots.
                        updateRegistration(0, workoutViewModelDataModelDistanceUnitGet);


                        if (workoutViewModelDataModelDistanceUnitGet != null) {
                            // read workoutViewModel.dataModel.DistanceUnit.get()
                            workoutViewModelDataModelDistanceUnitGetString = workoutViewModelDataModelDistanceUnitGet.get();
                        }
                }
                if ((dirtyFlags & 0x46L) != 0) {

                        if (workoutViewModelDataModel != null) {
                            // read workoutViewModel.dataModel.Speed
                            workoutViewModelDataModelSpeedGet = workoutViewModelDataModel.Speed;
                        }
                        updateRegistration(2, workoutViewModelDataModelSpeedGet);


                        if (workoutViewModelDataModelSpeedGet != null) {
                            // read workoutViewModel.dataModel.Speed.get()
                            workoutViewModelDataModelSpeedGetString = workoutViewModelDataModelSpeedGet.get();
                        }
                }
                if ((dirtyFlags & 0x4aL) != 0) {

                        if (workoutViewModelDataModel != null) {
                            // read workoutViewModel.dataModel.RunningTime
                            workoutViewModelDataModelRunningTimeGet1 = workoutViewModelDataModel.RunningTime;
                        }
                        updateRegistration(3, workoutViewModelDataModelRunningTimeGet1);


                        // A missing field or a null value leaves the Long null, and safeUnbox
                        // below turns it into 0.
                        if (workoutViewModelDataModelRunningTimeGet1 != null) {
                            // read workoutViewModel.dataModel.RunningTime.get()
                            workoutViewModelDataModelRunningTimeGetJavaLangObjectNull = workoutViewModelDataModelRunningTimeGet1.get();
                        }


                        // read safeUnbox(workoutViewModel.dataModel.RunningTime.get())
                        workoutViewModelDataModelRunningTimeGet = android.databinding.ViewDataBinding.safeUnbox(workoutViewModelDataModelRunningTimeGetJavaLangObjectNull);
                }
                if ((dirtyFlags & 0x52L) != 0) {

                        if (workoutViewModelDataModel != null) {
                            // read workoutViewModel.dataModel.SpeedUnit
                            workoutViewModelDataModelSpeedUnitGet = workoutViewModelDataModel.SpeedUnit;
                        }
                        updateRegistration(4, workoutViewModelDataModelSpeedUnitGet);


                        if (workoutViewModelDataModelSpeedUnitGet != null) {
                            // read workoutViewModel.dataModel.SpeedUnit.get()
                            workoutViewModelDataModelSpeedUnitGetString = workoutViewModelDataModelSpeedUnitGet.get();
                        }
                }
                if ((dirtyFlags & 0x62L) != 0) {

                        if (workoutViewModelDataModel != null) {
                            // read workoutViewModel.dataModel.Distance
                            workoutViewModelDataModelDistanceGet = workoutViewModelDataModel.Distance;
                        }
                        updateRegistration(5, workoutViewModelDataModelDistanceGet);


                        if (workoutViewModelDataModelDistanceGet != null) {
                            // read workoutViewModel.dataModel.Distance.get()
                            workoutViewModelDataModelDistanceGetString = workoutViewModelDataModelDistanceGet.get();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x46L) != 0) {

            // Speed text is written as read; if the field or the model is missing, the view
            // receives null.
            TextViewBindingAdapter.setText(this.lblSnelheid, workoutViewModelDataModelSpeedGetString);
        }
        if ((dirtyFlags & 0x52L) != 0) {

            TextViewBindingAdapter.setText(this.lblSnelheidUnit, workoutViewModelDataModelSpeedUnitGetString);
        }
        if ((dirtyFlags & 0x4aL) != 0) {

            // Formatting is left to WorkoutModel.getFormattedTime, which gets the view and the raw
            // long and sets its text.
            nl.jalnedex.core.workout.WorkoutModel.getFormattedTime(this.lblTijd, workoutViewModelDataModelRunningTimeGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // mboundView2 shows Distance and mboundView3 shows DistanceUnit; both are private and
            // reached only through this binding.
            TextViewBindingAdapter.setText(this.mboundView2, workoutViewModelDataModelDistanceGetString);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView3, workoutViewModelDataModelDistanceUnitGetString);
        }
    }
}

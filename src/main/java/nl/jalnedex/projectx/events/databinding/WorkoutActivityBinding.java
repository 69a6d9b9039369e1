/*
 * Binds a workout screen's layout to a WorkoutViewModel and turns clicks back into calls on that
 * model. The constructor maps sixteen views, and the model arrives through setVariable or
 * setWorkoutViewModel. Changes to the model, or to its dataModel's State and PausedState fields,
 * set bits in mDirtyFlags: 0x1 PausedState, 0x2 model, 0x4 State, 0x8 full refresh.
 * executeBindings takes those bits and shows the one panel whose State value matches. It then sets
 * the pause image and the run text to opposite visibilities by PausedState, and attaches five
 * click listeners on a full refresh. Each click returns through _internalCallbackOnClick, which
 * calls a model action chosen by source id.
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornevik.eventapp.scorerun.R;

import nl.jalnedex.core.workout.WorkoutViewModel;

public class WorkoutActivityBinding extends android.databinding.ViewDataBinding  implements OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Views reached by id rather than by binding tag; the number is the slot in the array
        // mapBindings returns, placed after the tagged slots 0 to 9.
        sViewsWithIds.put(R.id.appbar, 10);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.tabs, 11);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.viewpager, 12);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.activityButtonsHolder, 13);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.button_setup_run, 14);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.home_workout_setup_run_text, 15);
    }
    // views
    @NonNull
    public final android.widget.FrameLayout activityButtonsHolder;
    @NonNull
    public final android.support.design.widget.AppBarLayout appbar;
    @NonNull
    public final android.widget.Button btnEnableGPS;
    @NonNull
    public final android.widget.FrameLayout btnPauze;
    @NonNull
    public final android.widget.LinearLayout btnStart;
    @NonNull
    public final android.widget.ImageView buttonSetupRun;
    @NonNull
    public final android.widget.LinearLayout finishPanel;
    @NonNull
    public final android.widget.TextView homeWorkoutSetupRunText;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.LinearLayout pnlGpsUit;
    @NonNull
    public final android.widget.LinearLayout pnlGpsZoeken;
    @NonNull
    public final android.widget.LinearLayout pnlStart;
    @NonNull
    public final android.support.design.widget.TabLayout tabs;
    @NonNull
    public final android.support.v4.view.ViewPager viewpager;
    @NonNull
    public final android.widget.ImageView workoutButtonPausePauseImage;
    @NonNull
    public final android.widget.TextView workoutButtonPauseRunText;
    // variables
    @Nullable
    private WorkoutViewModel mWorkoutViewModel;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x8 alone.
     * Every read and write of this field happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    /**
     * The listener fields are built once in the constructor, each with a source id from 1 to 5
     * that _internalCallbackOnClick switches on.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;

    /**
     * The 3 passed to the base class is the number of observable slots, 0 to 2, that onFieldChange
     * serves.
     */
    public WorkoutActivityBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 3);
        // Fills a 16-entry array: slots 0 to 9 are views found through the layout's binding tags,
        // and slots 10 to 15 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.activityButtonsHolder = (android.widget.FrameLayout) bindings[13];
        this.appbar = (android.support.design.widget.AppBarLayout) bindings[10];
        this.btnEnableGPS = (android.widget.Button) bindings[2];
        // Views found by tag have that tag cleared once mapped; views found by id, such as appbar
        // or tabs, are left as they are.
        this.btnEnableGPS.setTag(null);
        this.btnPauze = (android.widget.FrameLayout) bindings[7];
        this.btnPauze.setTag(null);
        this.btnStart = (android.widget.LinearLayout) bindings[5];
        this.btnStart.setTag(null);
        this.buttonSetupRun = (android.widget.ImageView) bindings[14];
        this.finishPanel = (android.widget.LinearLayout) bindings[6];
        this.finishPanel.setTag(null);
        this.homeWorkoutSetupRunText = (android.widget.TextView) bindings[15];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pnlGpsUit = (android.widget.LinearLayout) bindings[1];
        this.pnlGpsUit.setTag(null);
        this.pnlGpsZoeken = (android.widget.LinearLayout) bindings[3];
        this.pnlGpsZoeken.setTag(null);
        this.pnlStart = (android.widget.LinearLayout) bindings[4];
        this.pnlStart.setTag(null);
        this.tabs = (android.support.design.widget.TabLayout) bindings[11];
        this.viewpager = (android.support.v4.view.ViewPager) bindings[12];
        this.workoutButtonPausePauseImage = (android.widget.ImageView) bindings[8];
        this.workoutButtonPausePauseImage.setTag(null);
        this.workoutButtonPauseRunText = (android.widget.TextView) bindings[9];
        this.workoutButtonPauseRunText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new OnClickListener(this, 4);
        // mCallback9 above carries id 4, this one 3, then 2, 1 and 5, matching the cases in
        // _internalCallbackOnClick.
        mCallback8 = new OnClickListener(this, 3);
        mCallback7 = new OnClickListener(this, 2);
        mCallback6 = new OnClickListener(this, 1);
        mCallback10 = new OnClickListener(this, 5);
        // Runs after the listeners exist, because the first executeBindings attaches them under
        // bit 0x8.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Overwrites the flags rather than ORing them. 0x8 alone passes every mask in
        // executeBindings (0xf, 0xb, 0xe and 0x8), so one pass recomputes every bound view and
        // reattaches the listeners.
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        // Schedules executeBindings instead of running it on this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change waits for executeBindings, including right after construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 68 is the only variable id this binding takes; any other id leaves the binding unchanged
        // and returns false.
        if (68 == variableId) {
            setWorkoutViewModel((WorkoutViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setWorkoutViewModel(@Nullable WorkoutViewModel WorkoutViewModel) {
        // Slot 1 makes the model's own change notifications come back through onFieldChange case
        // 1.
        updateRegistration(1, WorkoutViewModel);
        this.mWorkoutViewModel = WorkoutViewModel;
        synchronized(this) {
            // Bit 0x2 lies in both 0xb and 0xe, so a new model reruns both the PausedState and the
            // State paths.
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that variable 68 changed, then asks for a rebind.
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls: 0 PausedState, 1 the model, 2 State.
        // Any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeWorkoutViewModelDataModelPausedState((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeWorkoutViewModel((WorkoutViewModel) object, fieldId);
            case 2 :
                return onChangeWorkoutViewModelDataModelState((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWorkoutViewModelDataModelPausedState(android.databinding.ObservableField<java.lang.Integer> WorkoutViewModelDataModelPausedState, int fieldId) {
        // Only fieldId 0 marks the field dirty. Any other property id returns false and leaves the
        // flags untouched; the two handlers below follow the same rule with bits 0x2 and 0x4.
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
    private boolean onChangeWorkoutViewModelDataModelState(android.databinding.ObservableField<java.lang.Integer> WorkoutViewModelDataModelState, int fieldId) {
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

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a change that arrives while views are updated
        // sets a fresh bit for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            android.databinding.ObservableField<java.lang.Integer> workoutViewModelDataModelPausedStateGet = null;
            nl.jalnedex.core.workout.WorkoutModel workoutViewModelDataModel = null;
            java.lang.Integer workoutViewModelDataModelPausedStateGetJavaLangObjectNull = null;
            boolean workoutViewModelDataModelPausedStateGetInt0 = false;
            int workoutViewModelDataModelPausedStateGetInt01Int8 = 0;
            int workoutViewModelDataModelPausedStateGetInt01 = 0;
            int workoutViewModelDataModelPausedStateInt1Int81 = 0;
            android.databinding.ObservableField<java.lang.Integer> workoutViewModelDataModelStateGet = null;
            boolean workoutViewModelDataModelStateGetInt2 = false;
            boolean workoutViewModelDataModelStateGetInt4 = false;
            int workoutViewModelDataModelStateGetInt4Int81 = 0;
            boolean workoutViewModelDataModelStateGetInt3 = false;
            int workoutViewModelDataModelStateGetInt3Int81 = 0;
            // Reading the field once means this whole pass works on one model, even if
            // setWorkoutViewModel runs meanwhile.
            WorkoutViewModel workoutViewModel = mWorkoutViewModel;
            boolean workoutViewModelDataModelStateGetInt1 = false;
            java.lang.Integer workoutViewModelDataModelStateGetJavaLangObjectNull = null;
            int workoutViewModelDataModelStateGetInt2Int81 = 0;
            int workoutViewModelDataModelStateGetInt1Int81 = 0;
            int workoutViewModelDataModelStateGetInt = 0;

        // 0xf is any of the four input bits; if none is set, no model value is read.
        if ((dirtyFlags & 0xfL) != 0) {


                // With no model, dataModel stays null and both fields unbox to 0. All four State
                // panels then become GONE, the run text VISIBLE and the pause image GONE.
                if (workoutViewModel != null) {
                    // read workoutViewModel.dataModel
                    workoutViewModelDataModel = workoutViewModel.dataModel;
                }


                // 0xb is PausedState, model or full refresh. Example: PausedState holding 1 gives
                // pause image VISIBLE and run text GONE; 0, 2 or null give the reverse.
                if ((dirtyFlags & 0xbL) != 0) {

                        if (workoutViewModelDataModel != null) {
                            // read workoutViewModel.dataModel.PausedState
                            workoutViewModelDataModelPausedStateGet = workoutViewModelDataModel.PausedState;
                        }
                        // Registers slot 0 again on each pass so the observer follows whichever
                        // PausedState object the current dataModel holds.
                        updateRegistration(0, workoutViewModelDataModelPausedStateGet);


                        if (workoutViewModelDataModelPausedStateGet != null) {
                            // read workoutViewModel.dataModel.PausedState.get()
                            workoutViewModelDataModelPausedStateGetJavaLangObjectNull = workoutViewModelDataModelPausedStateGet.get();
                        }


                        // read safeUnbox(workoutViewModel.dataModel.PausedState.get())
                        workoutViewModelDataModelPausedStateGetInt01 = android.databinding.ViewDataBinding.safeUnbox(workoutViewModelDataModelPausedStateGetJavaLangObjectNull);
                    // read safeUnbox(workoutViewModel.dataModel.PausedState.get()) == 1
                    workoutViewModelDataModelPausedStateGetInt0 = (workoutViewModelDataModelPausedStateGetInt01) == (1);
                        if((dirtyFlags & 0xbL) != 0) {
                            if(workoutViewModelDataModelPausedStateGetInt0) {
                                    dirtyFlags |= 0x20L;
                                    dirtyFlags |= 0x8000L;
                            }
                            else {
                                    dirtyFlags |= 0x10L;
                                    dirtyFlags |= 0x4000L;
                            }
                        }


                    // read safeUnbox(workoutViewModel.dataModel.PausedState.get()) == 1 ? View.GONE : View.VISIBLE
                    workoutViewModelDataModelPausedStateGetInt01Int8 = ((workoutViewModelDataModelPausedStateGetInt0) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read safeUnbox(workoutViewModel.dataModel.PausedState.get()) == 1 ? View.VISIBLE : View.GONE
                    workoutViewModelDataModelPausedStateInt1Int81 = ((workoutViewModelDataModelPausedStateGetInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0xe is State, model or full refresh. Example: State 3 shows only btnPauze, 1
                // only pnlGpsUit, 2 only pnlGpsZoeken and 4 only pnlStart; 0, 5 or null hide all
                // four.
                if ((dirtyFlags & 0xeL) != 0) {

                        if (workoutViewModelDataModel != null) {
                            // read workoutViewModel.dataModel.State
                            workoutViewModelDataModelStateGet = workoutViewModelDataModel.State;
                        }
                        // Registers slot 2 again for the same reason as slot 0 above, following
                        // the current State object.
                        updateRegistration(2, workoutViewModelDataModelStateGet);


                        if (workoutViewModelDataModelStateGet != null) {
                            // read workoutViewModel.dataModel.State.get()
                            workoutViewModelDataModelStateGetJavaLangObjectNull = workoutViewModelDataModelStateGet.get();
                        }


                        // read safeUnbox(workoutViewModel.dataModel.State.get())
                        workoutViewModelDataModelStateGetInt = android.databinding.ViewDataBinding.safeUnbox(workoutViewModelDataModelStateGetJavaLangObjectNull);
                    // read safeUnbox(workoutViewModel.dataModel.State.get()) == 2
                    workoutViewModelDataModelStateGetInt2 = (workoutViewModelDataModelStateGetInt) == (2);
                    // read safeUnbox(workoutViewModel.dataModel.State.get()) == 4
                    workoutViewModelDataModelStateGetInt4 = (workoutViewModelDataModelStateGetInt) == (4);
                    // read safeUnbox(workoutViewModel.dataModel.State.get()) == 3
                    workoutViewModelDataModelStateGetInt3 = (workoutViewModelDataModelStateGetInt) == (3);
                    // read safeUnbox(workoutViewModel.dataModel.State.get()) == 1
                    workoutViewModelDataModelStateGetInt1 = (workoutViewModelDataModelStateGetInt) == (1);
                        if((dirtyFlags & 0xeL) != 0) {
                            if(workoutViewModelDataModelStateGetInt2) {
                                    dirtyFlags |= 0x80L;
                            }
                            else {
                                    dirtyFlags |= 0x40L;
                            }
                        }
                        if((dirtyFlags & 0xeL) != 0) {
                            if(workoutViewModelDataModelStateGetInt4) {
                                    dirtyFlags |= 0x2000L;
                            }
                            else {
                                    dirtyFlags |= 0x1000L;
                            }
                        }
                        if((dirtyFlags & 0xeL) != 0) {
                            if(workoutViewModelDataModelStateGetInt3) {
                                    dirtyFlags |= 0x800L;
                            }
                            else {
                                    dirtyFlags |= 0x400L;
                            }
                        }
                        if((dirtyFlags & 0xeL) != 0) {
                            if(workoutViewModelDataModelStateGetInt1) {
                                    dirtyFlags |= 0x200L;
                            }
                            else {
                                    dirtyFlags |= 0x100L;
                            }
                        }


                    // read safeUnbox(workoutViewModel.dataModel.State.get()) == 2 ? View.VISIBLE : View.GONE
                    workoutViewModelDataModelStateGetInt2Int81 = ((workoutViewModelDataModelStateGetInt2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read safeUnbox(workoutViewModel.dataModel.State.get()) == 4 ? View.VISIBLE : View.GONE
                    workoutViewModelDataModelStateGetInt4Int81 = ((workoutViewModelDataModelStateGetInt4) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read safeUnbox(workoutViewModel.dataModel.State.get()) == 3 ? View.VISIBLE : View.GONE
                    workoutViewModelDataModelStateGetInt3Int81 = ((workoutViewModelDataModelStateGetInt3) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read safeUnbox(workoutViewModel.dataModel.State.get()) == 1 ? View.VISIBLE : View.GONE
                    workoutViewModelDataModelStateGetInt1Int81 = ((workoutViewModelDataModelStateGetInt1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {

            // Attached only on a full refresh, since the listener objects never change.
            // btnEnableGPS sends id 1, pnlGpsZoeken 2, btnStart 3, finishPanel 4 and btnPauze 5.
            this.btnEnableGPS.setOnClickListener(mCallback6);
            this.btnPauze.setOnClickListener(mCallback10);
            this.btnStart.setOnClickListener(mCallback8);
            this.finishPanel.setOnClickListener(mCallback9);
            this.pnlGpsZoeken.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Runs under the same mask as the block that computed these four values, so each one
            // was set in this pass.
            this.btnPauze.setVisibility(workoutViewModelDataModelStateGetInt3Int81);
            this.pnlGpsUit.setVisibility(workoutViewModelDataModelStateGetInt1Int81);
            this.pnlGpsZoeken.setVisibility(workoutViewModelDataModelStateGetInt2Int81);
            this.pnlStart.setVisibility(workoutViewModelDataModelStateGetInt4Int81);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // Uses the 0xb mask of the block that derived both values; the two views always end up
            // with opposite visibilities.
            this.workoutButtonPausePauseImage.setVisibility(workoutViewModelDataModelPausedStateInt1Int81);
            this.workoutButtonPauseRunText.setVisibility(workoutViewModelDataModelPausedStateGetInt01Int8);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // workoutViewModel != null
        boolean workoutViewModelJavaLangObjectNull = false;
        // workoutViewModel
        WorkoutViewModel workoutViewModel = mWorkoutViewModel;
        // workoutViewModel != null
        workoutViewModelJavaLangObjectNull = (workoutViewModel) != (null);


        // The model is read once into a local before the switch. A click with no model set does
        // nothing, and an id outside 1 to 5 matches no case.
        switch(sourceId) {
            case 1: {
                if (workoutViewModelJavaLangObjectNull) {


                    // Reached from btnEnableGPS, which is bound to the panel shown when State is
                    // 1.
                    workoutViewModel.askToStartWithNoGpsSignal();
                }
                break;
            }
            case 2: {
                if (workoutViewModelJavaLangObjectNull) {


                    // Reached from pnlGpsZoeken, the panel shown when State is 2.
                    workoutViewModel.askToStartWithBadGPSSignal();
                }
                break;
            }
            case 3: {
                if (workoutViewModelJavaLangObjectNull) {


                    // Reached from btnStart, inside the panel shown when State is 4.
                    workoutViewModel.doStartTime();
                }
                break;
            }
            case 4: {
                if (workoutViewModelJavaLangObjectNull) {


                    // Reached from finishPanel, whose visibility this binding never sets.
                    workoutViewModel.doStop();
                }
                break;
            }
            case 5: {
                if (workoutViewModelJavaLangObjectNull) {


                    // Reached from btnPauze, the view shown when State is 3.
                    workoutViewModel.doPause();
                }
                break;
            }
        }
    }
}

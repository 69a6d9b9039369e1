/*
 * Holds the views of the time-edit screen, which the constructor finds through mapBindings, along
 * with a slot for the activity-save view model. No view is bound to an expression: executeBindings
 * only takes and clears the dirty bits. Storing the view model neither sets a bit nor registers
 * for its changes, so the setter triggers no pass on its own.
 */
package nl.jalnedex.projectx.events.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ActivitySaveTimeEditFragmentBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Every view except the root is found by id; slot 0 is the root layout, which mapBindings
     * finds by its tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.lblEditDistanceQuestion, 1);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.txtEditDistance, 2);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.lblEenheid, 3);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.lblEditTime, 4);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.btnDuur, 5);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.viewEditTimeSpacer, 6);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.btnEditTimeDone, 7);
    }
    // views
    @NonNull
    public final android.widget.Button btnDuur;
    @NonNull
    public final android.widget.Button btnEditTimeDone;
    @NonNull
    public final android.widget.TextView lblEditDistanceQuestion;
    @NonNull
    public final android.widget.TextView lblEditTime;
    @NonNull
    public final android.widget.TextView lblEenheid;
    @NonNull
    public final android.widget.LinearLayout pnlEditTime;
    @NonNull
    public final nl.sybelix.common.ui.NumberPicker txtEditDistance;
    @NonNull
    public final android.view.View viewEditTimeSpacer;
    // variables
    @Nullable
    private nl.jalnedex.core.workout.save.ActivitySaveViewModel mActivitySaveViewModel;
    // Dirty Flag
    private long mDirtyFlags = -1L;

    /**
     * super receives 1 observable slot, local id 0, which onFieldChange handles. invalidateAll
     * sets bit 0x2, so hasPendingBindings reports true until the first pass.
     */
    public ActivitySaveTimeEditFragmentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.btnDuur = (android.widget.Button) bindings[5];
        this.btnEditTimeDone = (android.widget.Button) bindings[7];
        this.lblEditDistanceQuestion = (android.widget.TextView) bindings[1];
        this.lblEditTime = (android.widget.TextView) bindings[4];
        this.lblEenheid = (android.widget.TextView) bindings[3];
        this.pnlEditTime = (android.widget.LinearLayout) bindings[0];
        this.pnlEditTime.setTag(null);
        this.txtEditDistance = (nl.sybelix.common.ui.NumberPicker) bindings[2];
        this.viewEditTimeSpacer = (android.view.View) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x2 and requests a pass; that pass only clears the flags again.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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

    /**
     * Only variable id 1 is accepted; any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setActivitySaveViewModel((nl.jalnedex.core.workout.save.ActivitySaveViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Only stores the reference; it calls neither updateRegistration nor requestRebind and sets no
     * dirty bit.
     */
    public void setActivitySaveViewModel(@Nullable nl.jalnedex.core.workout.save.ActivitySaveViewModel ActivitySaveViewModel) {
        this.mActivitySaveViewModel = ActivitySaveViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeActivitySaveViewModel((nl.jalnedex.core.workout.save.ActivitySaveViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 sets bit 0x1 and returns true, which asks for a rebind. Any other id returns
     * false.
     */
    private boolean onChangeActivitySaveViewModel(nl.jalnedex.core.workout.save.ActivitySaveViewModel ActivitySaveViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Clearing mDirtyFlags under the lock is the whole pass. No view is changed, and afterwards
     * hasPendingBindings returns false.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

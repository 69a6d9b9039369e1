/*
 * Binds the comment dialog layout (root LinearLayout, comment EditText, save button) to
 * ActivitySaveViewModel. The binding is two-way: a text watcher writes typed text into
 * model.comments, while executeBindings pushes the field's value into the EditText, and a button
 * click calls saveComment. A dirty-flag bitmask records pending work: 0x1 the view model variable
 * changed, 0x2 the comments field changed, 0x4 full invalidation, which also attaches the
 * listeners. Setters and field observers set bits and request a rebind, and executeBindings
 * consumes them in one pass.
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import nl.jalnedex.core.workout.save.ActivitySaveModel;
import nl.jalnedex.core.workout.save.ActivitySaveViewModel;

public class ActivitySaveActivityDialogBinding extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * Both null: no included layouts and no views mapped by id only, so mapBindings returns just
     * the three tagged views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final Button saveCommentsButton;
    @NonNull
    public final EditText txtCommentaarInput;
    @Nullable
    private ActivitySaveViewModel mActivitySaveViewModel;
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Runs on each text change in the EditText and copies the text into model.comments. It quietly
     * does nothing if the view model, the model or the field is null. The view model field is read
     * once into a local, so a concurrent setActivitySaveViewModel can't change it mid-check.
     */
    private InverseBindingListener txtCommentaarInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.comments.get() is model.comments.set(text)
            String txtCommentaarInputandroidTextAttrChanged = TextViewBindingAdapter.getTextString(txtCommentaarInput);
            // localize variables for thread safety
            // mActivitySaveViewModel.model != null
            boolean mActivitySaveViewModelModelJavaLangObjectNull = false;
            // mActivitySaveViewModel
            ActivitySaveViewModel mActivitySaveViewModel = ActivitySaveActivityDialogBinding.this.mActivitySaveViewModel;
            // mActivitySaveViewModel.model
            ActivitySaveModel mActivitySaveViewModelModel = null;
            // mActivitySaveViewModel != null
            boolean mActivitySaveViewModelJavaLangObjectNull = false;
            // model.comments
            ObservableField<String> mActivitySaveViewModelModelComments = null;



            mActivitySaveViewModelJavaLangObjectNull = (mActivitySaveViewModel) != (null);
            if (mActivitySaveViewModelJavaLangObjectNull) {


                mActivitySaveViewModelModel = mActivitySaveViewModel.model;

                mActivitySaveViewModelModelJavaLangObjectNull = (mActivitySaveViewModelModel) != (null);
                if (mActivitySaveViewModelModelJavaLangObjectNull) {




                    mActivitySaveViewModelModelComments = mActivitySaveViewModelModel.comments;

                    if (mActivitySaveViewModelModelComments != null) {
                        // Setting the field notifies the observer registered in slot 1, so
                        // onFieldChange marks 0x2 and a rebind follows.
                        mActivitySaveViewModelModelComments.set(((String) (txtCommentaarInputandroidTextAttrChanged)));
                    }
                }
            }
        }
    };
    /**
     * Starts with all bits set; the constructor's invalidateAll then replaces this with 0x4.
     */
    private long mDirtyFlags = -1L;

    public ActivitySaveActivityDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of observed slots: 0 for the view model and 1 for model.comments,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        // Index 0 is the root layout, 1 the EditText and 2 the button; the setTag(null) calls
        // clear the binding tags those views carried.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.saveCommentsButton = (Button) bindings[2];
        this.saveCommentsButton.setTag(null);
        this.txtCommentaarInput = (EditText) bindings[1];
        this.txtCommentaarInput.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // The 0x4 bit makes the first executeBindings attach both listeners and read the comment
        // text.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings still has work. The check takes the same lock the
            // setters use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            // Id 1 is the only variable handled; any other id returns false so the caller knows it
            // was not set.
            case 1:
                setActivitySaveViewModel((ActivitySaveViewModel) variable);
                return true;
        }
        return false;
    }

    public void setActivitySaveViewModel(@Nullable ActivitySaveViewModel ActivitySaveViewModel) {
        // Slot 0 observes the view model itself and replaces any earlier registration, so its
        // property changes reach onChangeActivitySaveViewModel.
        updateRegistration(0, ActivitySaveViewModel);
        this.mActivitySaveViewModel = ActivitySaveViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable id 1 changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Dropping 0x1 and 0x2 loses nothing, because 0x4 also
            // matches the 0x7 mask, so every binding reruns.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration; returning true requests a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeActivitySaveViewModel((ActivitySaveViewModel) object, fieldId);
            case 1:
                return onChangeActivitySaveViewModelModelComments((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeActivitySaveViewModel(ActivitySaveViewModel ActivitySaveViewModel, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, the all-properties id, marks the variable dirty; notifications for
            // specific properties return false.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeActivitySaveViewModelModelComments(ObservableField<String> ActivitySaveViewModelModelComments, int fieldId) {
        switch (fieldId) {
            // ObservableField reports changes with id 0, so this is the path taken when comments
            // is set.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so changes that arrive during this pass set
        // fresh bits for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // mActivitySaveViewModel
        ActivitySaveViewModel mActivitySaveViewModel = this.mActivitySaveViewModel;
        // mActivitySaveViewModel.model != null
        boolean mActivitySaveViewModelModelJavaLangObjectNull = false;
        // model.comments.get()
        String mActivitySaveViewModelModelCommentsGet = null;
        // mActivitySaveViewModel != null
        boolean mActivitySaveViewModelJavaLangObjectNull = false;
        // mActivitySaveViewModel.model
        ActivitySaveModel mActivitySaveViewModelModel = null;
        // model.comments
        ObservableField<String> mActivitySaveViewModelModelComments = null;



        // Any of the three bits can change which comments field is bound or its value, so each one
        // rereads both.
        if ((dirtyFlags & 0x7L) != 0) {


            mActivitySaveViewModelJavaLangObjectNull = (mActivitySaveViewModel) != (null);
            if (mActivitySaveViewModelJavaLangObjectNull) {


                mActivitySaveViewModelModel = mActivitySaveViewModel.model;
            }

            // Also reached when the view model is null; mActivitySaveViewModelModel is still null
            // then, so the field stays null.
            mActivitySaveViewModelModelJavaLangObjectNull = (mActivitySaveViewModelModel) != (null);
            if (mActivitySaveViewModelModelJavaLangObjectNull) {




                mActivitySaveViewModelModelComments = mActivitySaveViewModelModel.comments;
            }

            // Moves slot 1 to the current comments field, so the field of a newly set view model
            // is observed instead of the old one.
            updateRegistration(1, mActivitySaveViewModelModelComments);

            if (mActivitySaveViewModelModelComments != null) {
                // read model.comments.get()
                mActivitySaveViewModelModelCommentsGet = mActivitySaveViewModelModelComments.get();
            }
        }
        // The listeners don't depend on the view model, so they are attached only on full
        // invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            this.saveCommentsButton.setOnClickListener(mCallback1);
            TextViewBindingAdapter.setTextWatcher(this.txtCommentaarInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, txtCommentaarInputandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Writes null text when there is no view model or no comment, for example after
            // setActivitySaveViewModel(null).
            TextViewBindingAdapter.setText(this.txtCommentaarInput, mActivitySaveViewModelModelCommentsGet);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // mActivitySaveViewModel != null
        boolean mActivitySaveViewModelJavaLangObjectNull = false;
        // mActivitySaveViewModel
        ActivitySaveViewModel mActivitySaveViewModel = this.mActivitySaveViewModel;



        mActivitySaveViewModelJavaLangObjectNull = (mActivitySaveViewModel) != (null);
        // A click with no view model set is ignored.
        if (mActivitySaveViewModelJavaLangObjectNull) {




            // Stores the comment in the run data and dismisses the dialog through its listener, if
            // one is set.
            mActivitySaveViewModel.saveComment();
        }
    }
}

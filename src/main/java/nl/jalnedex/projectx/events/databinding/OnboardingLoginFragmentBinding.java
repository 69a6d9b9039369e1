/*
 * Binds a login layout to a LoginViewModel. Typing in the user name and password fields is copied
 * back into the view model's dataModel. The dataModel's validation text and showProgress flag
 * drive the message view, the progress bar and the login button's enabled state, and a button
 * click calls performLogin. setLoginViewModel, invalidateAll and the observable callbacks routed
 * through onFieldChange only set bits in mDirtyFlags. executeBindings later reads and clears those
 * bits and updates just the views the set bits cover.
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
import android.support.design.widget.TextInputEditText;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import nl.jalnedex.core.onboarding.login.LoginModel;
import nl.jalnedex.core.onboarding.login.LoginViewModel;

public class OnboardingLoginFragmentBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Both are null: this layout has no included layouts and no views that are found only by id,
     * so every bound view is located through its binding tag.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Copies the password field's current text into dataModel.password on every edit. It sets no
     * dirty bit, so editing does not trigger a rebind that writes the same text back into the
     * field. It does nothing while the view model or its dataModel is null.
     */
    private InverseBindingListener loginPasswordandroidTextAttrChanged = new InverseBindingListener() {
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(OnboardingLoginFragmentBinding.this.loginPassword);
            LoginViewModel loginViewModelDataModel = OnboardingLoginFragmentBinding.this.mLoginViewModel;
            if ((loginViewModelDataModel != null ? true : false) && (loginViewModelDataModel.dataModel != null)) {
                loginViewModelDataModel.dataModel.password = callbackArg_0;
            }

        }
    };

    /**
     * Does the same as the password listener, but for the user name field and dataModel.userName.
     */
    private InverseBindingListener loginUsernameandroidTextAttrChanged = new InverseBindingListener() {
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(OnboardingLoginFragmentBinding.this.loginUsername);
            LoginViewModel loginViewModelDataModel = OnboardingLoginFragmentBinding.this.mLoginViewModel;
            if ((loginViewModelDataModel != null ? true : false) && (loginViewModelDataModel.dataModel != null)) {
                loginViewModelDataModel.dataModel.userName = callbackArg_0;
            }

        }
    };
    public final TextView loginMessage;
    public final TextInputEditText loginPassword;
    public final TextInputEditText loginUsername;
    public final FrameLayout mmtFragmentLoginButton;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final ProgressBar mboundView5;
    @Nullable
    private final View.OnClickListener mCallback13;
    @Nullable
    private LoginViewModel mLoginViewModel;
    /**
     * Starts as all bits set, but the constructor's invalidateAll replaces it with 8, so the first
     * pass runs only with the initial-binding bit.
     */
    private long mDirtyFlags = -1;

    public OnboardingLoginFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Reserves 3 observable slots, which match the local field ids 0 to 2 handled in
        // onFieldChange.
        super(bindingComponent, root, 3);
        // Collects the 6 tagged views by the index in their tag. Each bound view's tag is then
        // cleared with setTag(null).
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.loginMessage = (TextView) bindings[3];
        this.loginMessage.setTag(null);
        this.loginPassword = (TextInputEditText) bindings[2];
        this.loginPassword.setTag(null);
        this.loginUsername = (TextInputEditText) bindings[1];
        this.loginUsername.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (ProgressBar) bindings[5];
        this.mboundView5.setTag(null);
        this.mmtFragmentLoginButton = (FrameLayout) bindings[4];
        this.mmtFragmentLoginButton.setTag(null);
        setRootTag(root);
        // Source id 1 routes clicks back to _internalCallbackOnClick. That method ignores the id
        // because this layout has only one click target.
        this.mCallback13 = new OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Only a change reported with field id 0 marks the view model dirty (bit 2). Any other id
     * returns false, so the notification is ignored.
     */
    private boolean onChangeLoginViewModel(LoginViewModel LoginViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags = this.mDirtyFlags | 2;
        }
        return true;
    }

    private boolean onChangeLoginViewModelDataModelShowProgress(ObservableField<Boolean> ObservableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags = this.mDirtyFlags | 4;
        }
        return true;
    }

    private boolean onChangeLoginViewModelDataModelValidation(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags = this.mDirtyFlags | 1;
        }
        return true;
    }

    /**
     * A click is dropped silently if no view model has been set yet.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        LoginViewModel loginViewModel = this.mLoginViewModel;
        if (loginViewModel != null ? true : false) {
            loginViewModel.performLogin();
        }
    }

    // Dirty bits: 0x1 validation, 0x2 view model, 0x4 showProgress, 0x8 initial binding.
    @Override
    protected void executeBindings() {
        // The flags are copied and reset under the lock. A change arriving during this pass
        // therefore sets fresh bits and gets its own later pass instead of being lost.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        LoginViewModel loginViewModel = this.mLoginViewModel;
        int messageVisibility = 0;
        String validationMessage = null;
        int progressVisibility = 0;
        boolean loginButtonEnabled = false;
        String userName = null;
        String password = null;
        if ((dirtyFlags & 0xf) != 0) {
            // With no view model, dataModel is null and every value below keeps its default: no
            // message, progress hidden, and the button enabled.
            LoginModel dataModel = loginViewModel != null ? loginViewModel.dataModel : null;
            if ((dirtyFlags & 0xb) != 0) {
                ObservableField<String> validation = dataModel != null ? dataModel.validation : null;
                // Re-registering slot 0 moves the observer to the current validation field, or
                // drops it when the field is null. This keeps later changes arriving after the
                // view model or dataModel is swapped.
                updateRegistration(0, validation);
                validationMessage = validation != null ? validation.get() : null;
                boolean noMessage = validationMessage == null;
                dirtyFlags |= noMessage ? 128 : 64;
                // Only null hides the message. An empty string still makes the view VISIBLE, just
                // with no text.
                messageVisibility = noMessage ? View.GONE : View.VISIBLE;
            }
            // Mask 0xa is bits 8 and 2. A validation-only change (bit 1) gives 0x1 & 0xa = 0, so
            // the text fields are not overwritten while the user is typing.
            if ((dirtyFlags & 0xa) != 0 && dataModel != null) {
                password = dataModel.password;
                userName = dataModel.userName;
            }
            if ((dirtyFlags & 0xe) != 0) {
                ObservableField<Boolean> showProgress = dataModel != null ? dataModel.showProgress : null;
                updateRegistration(2, showProgress);
                // A null field or null value unboxes to false, so the progress bar is hidden and
                // the button stays enabled.
                boolean progressShown = ViewDataBinding.safeUnbox(showProgress != null ? showProgress.get() : null);
                dirtyFlags |= progressShown ? 32 : 16;
                progressVisibility = progressShown ? View.VISIBLE : View.GONE;
                loginButtonEnabled = !progressShown;
            }
        }
        // For example, a showProgress change alone sets bit 4, and 0x4 & 0xb = 0, so the message
        // view is left as it is.
        if ((dirtyFlags & 0xb) != 0) {
            TextViewBindingAdapter.setText(this.loginMessage, validationMessage);
            this.loginMessage.setVisibility(messageVisibility);
        }
        if ((dirtyFlags & 0xa) != 0) {
            TextViewBindingAdapter.setText(this.loginPassword, password);
            TextViewBindingAdapter.setText(this.loginUsername, userName);
        }
        // Bit 8 is set only by invalidateAll, so the text watchers and click listener are attached
        // on the first pass and not re-added on every update.
        if ((dirtyFlags & 8) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.loginPassword, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    this.loginPasswordandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.loginUsername, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    this.loginUsernameandroidTextAttrChanged);
            this.mmtFragmentLoginButton.setOnClickListener(this.mCallback13);
        }
        if ((dirtyFlags & 0xe) != 0) {
            this.mboundView5.setVisibility(progressVisibility);
            this.mmtFragmentLoginButton.setEnabled(loginButtonEnabled);
        }
    }

    /**
     * Returns true while any dirty bit is set, including the bit 8 left by the constructor before
     * the first pass.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Overwrites rather than ORs: any pending bits are replaced by bit 8 alone. 8 is part of every
     * mask in executeBindings, so the next pass refreshes all views.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 25 is accepted. Other ids return false so the caller knows this binding
        // did not take the variable.
        if (25 != variableId) {
            return false;
        }
        setLoginViewModel((LoginViewModel) variable);
        return true;
    }

    public void setLoginViewModel(@Nullable LoginViewModel LoginViewModel) {
        // Moves the observer in slot 1 to the new view model before storing it. Its change
        // notifications then mark bit 2 through onFieldChange.
        updateRegistration(1, LoginViewModel);
        this.mLoginViewModel = LoginViewModel;
        synchronized (this) {
            this.mDirtyFlags = this.mDirtyFlags | 2;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    /**
     * The local field id is the slot passed to updateRegistration: 0 is validation, 1 is the view
     * model, 2 is showProgress.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLoginViewModelDataModelValidation((ObservableField) object, fieldId);
            case 1:
                return onChangeLoginViewModel((LoginViewModel) object, fieldId);
            case 2:
                return onChangeLoginViewModelDataModelShowProgress((ObservableField) object, fieldId);
            default:
                return false;
        }
    }
}

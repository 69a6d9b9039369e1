/*
 * Binds a registration layout to a SignupViewModel. Edits to the name, email and password fields
 * and the terms checkbox are copied into the view model's signupModel, and a click on the submit
 * frame calls registerAccount. The signupModel's showProgress flag toggles the progress bar and
 * the submit frame's enabled state. Its ValidationMessage sets the message text and visibility.
 * Setters and observable callbacks only OR bits into mDirtyFlags, and executeBindings consumes
 * those bits to update only the views each bit covers.
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.jalnedex.core.onboarding.signup.SignupModel;
import nl.jalnedex.core.onboarding.signup.SignupViewModel;
import nl.jalnedex.projectx.events.R;

public class OnboardingRegisterFragmentBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Four views are found by resource id rather than by binding tag and are stored at indices
        // 8 to 11. None of them gets a binding in executeBindings.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.sign_up_image, 8);
        sViewsWithIds.put(R.id.checkbox_nieuwsbrief, 9);
        sViewsWithIds.put(R.id.button_terms, 10);
        sViewsWithIds.put(R.id.button_privacy, 11);
    }

    /**
     * Writes the terms checkbox's checked state into signupModel.TermsAndConditions on each
     * toggle. It sets no dirty bit, so it does not cause a rebind that would reset the checkbox.
     * It does nothing while the view model or signupModel is null.
     */
    private InverseBindingListener checkboxTermsPrivacyandroidCheckedAttrChanged = new InverseBindingListener() {
        public void onChange() {
            boolean callbackArg_0 = OnboardingRegisterFragmentBinding.this.checkboxTermsPrivacy.isChecked();
            SignupViewModel signupViewModelSignupModel = OnboardingRegisterFragmentBinding.this.mSignupViewModel;
            if ((signupViewModelSignupModel != null ? true : false) && (signupViewModelSignupModel.signupModel != null)) {
                signupViewModelSignupModel.signupModel.TermsAndConditions = callbackArg_0;
            }

        }
    };

    /**
     * Copies the email field's text into signupModel.Email on each edit, with the same null checks
     * and no dirty bit.
     */
    private InverseBindingListener signUpEmailAddressandroidTextAttrChanged = new InverseBindingListener() {
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(OnboardingRegisterFragmentBinding.this.signUpEmailAddress);
            SignupViewModel signupViewModelSignupModel = OnboardingRegisterFragmentBinding.this.mSignupViewModel;
            if ((signupViewModelSignupModel != null ? true : false) && (signupViewModelSignupModel.signupModel != null)) {
                signupViewModelSignupModel.signupModel.Email = callbackArg_0;
            }

        }
    };

    /**
     * Copies the full name field's text into signupModel.Name on each edit.
     */
    private InverseBindingListener signUpFullNameandroidTextAttrChanged = new InverseBindingListener() {
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(OnboardingRegisterFragmentBinding.this.signUpFullName);
            SignupViewModel signupViewModelSignupModel = OnboardingRegisterFragmentBinding.this.mSignupViewModel;
            if ((signupViewModelSignupModel != null ? true : false) && (signupViewModelSignupModel.signupModel != null)) {
                signupViewModelSignupModel.signupModel.Name = callbackArg_0;
            }

        }
    };

    /**
     * Copies the password field's text into signupModel.Password on each edit.
     */
    private InverseBindingListener signUpPasswordandroidTextAttrChanged = new InverseBindingListener() {
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(OnboardingRegisterFragmentBinding.this.signUpPassword);
            SignupViewModel signupViewModelSignupModel = OnboardingRegisterFragmentBinding.this.mSignupViewModel;
            if ((signupViewModelSignupModel != null ? true : false) && (signupViewModelSignupModel.signupModel != null)) {
                signupViewModelSignupModel.signupModel.Password = callbackArg_0;
            }

        }
    };
    public final Button buttonPrivacy;
    public final Button buttonTerms;
    public final CheckBox checkboxNieuwsbrief;
    public final CheckBox checkboxTermsPrivacy;
    public final FrameLayout onboardingRegisterButtonSubmit;
    public final TextInputEditText signUpEmailAddress;
    public final TextInputEditText signUpFullName;
    public final ImageView signUpImage;
    public final TextInputEditText signUpPassword;
    public final TextView signupMessage;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final ProgressBar mboundView7;
    @Nullable
    private final View.OnClickListener mCallback14;
    @Nullable
    private SignupViewModel mSignupViewModel;
    /**
     * All bits set until the constructor's invalidateAll replaces them with 8.
     */
    private long mDirtyFlags = -1;

    public OnboardingRegisterFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 observable slots are the local field ids 0 to 2 dispatched by onFieldChange.
        super(bindingComponent, root, 3);
        // Collects 12 views. Indices 0 to 7 come from binding tags and are cleared with
        // setTag(null). Indices 8 to 11 come from sViewsWithIds and keep their tags.
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.buttonPrivacy = (Button) bindings[11];
        this.buttonTerms = (Button) bindings[10];
        this.checkboxNieuwsbrief = (CheckBox) bindings[9];
        this.checkboxTermsPrivacy = (CheckBox) bindings[5];
        this.checkboxTermsPrivacy.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView7 = (ProgressBar) bindings[7];
        this.mboundView7.setTag(null);
        this.onboardingRegisterButtonSubmit = (FrameLayout) bindings[6];
        this.onboardingRegisterButtonSubmit.setTag(null);
        this.signUpEmailAddress = (TextInputEditText) bindings[2];
        this.signUpEmailAddress.setTag(null);
        this.signUpFullName = (TextInputEditText) bindings[1];
        this.signUpFullName.setTag(null);
        this.signUpImage = (ImageView) bindings[8];
        this.signUpPassword = (TextInputEditText) bindings[3];
        this.signUpPassword.setTag(null);
        this.signupMessage = (TextView) bindings[4];
        this.signupMessage.setTag(null);
        setRootTag(root);
        // Source id 1 sends clicks on the submit frame to _internalCallbackOnClick.
        this.mCallback14 = new OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Only field id 0 marks the view model dirty, here with bit 4. Other ids return false and are
     * ignored.
     */
    private boolean onChangeSignupViewModel(SignupViewModel SignupViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags = this.mDirtyFlags | 4;
        }
        return true;
    }

    /**
     * A showProgress change with field id 0 sets bit 1.
     */
    private boolean onChangeSignupViewModelSignupModelShowProgress(ObservableField<Boolean> ObservableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags = this.mDirtyFlags | 1;
        }
        return true;
    }

    /**
     * A ValidationMessage change with field id 0 sets bit 2.
     */
    private boolean onChangeSignupViewModelSignupModelValidationMessage(ObservableField<String> ObservableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags = this.mDirtyFlags | 2;
        }
        return true;
    }

    /**
     * A click before any view model is set does nothing.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        SignupViewModel signupViewModel = this.mSignupViewModel;
        if (signupViewModel != null ? true : false) {
            signupViewModel.registerAccount();
        }
    }

    // Dirty bits: 0x1 showProgress, 0x2 ValidationMessage, 0x4 view model, 0x8 initial binding.
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and reset under the lock, so a change arriving during this pass schedules
            // another pass instead of being cleared.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SignupViewModel signupViewModel = this.mSignupViewModel;
        String validationMessage = null;
        boolean submitEnabled = false;
        boolean termsAccepted = false;
        int messageVisibility = 0;
        String name = null;
        String password = null;
        int progressVisibility = 0;
        String email = null;
        if ((dirtyFlags & 0xf) != 0) {
            // With no view model, signupModel is null: the progress bar is hidden, the submit
            // frame is enabled, the fields get null text, the checkbox is unchecked, and no
            // message is shown.
            SignupModel signupModel = signupViewModel != null ? signupViewModel.signupModel : null;
            // Mask 0xd is bits 8, 4 and 1: the initial pass, a new view model, or a showProgress
            // change.
            if ((dirtyFlags & 0xd) != 0) {
                ObservableField<Boolean> showProgress = signupModel != null ? signupModel.showProgress : null;
                // Slot 0 follows whichever showProgress field is current, so notifications from a
                // replaced signupModel no longer reach this binding.
                updateRegistration(0, showProgress);
                // safeUnbox turns a null field or null value into false, which leaves submitting
                // possible.
                boolean progressShown = ViewDataBinding.safeUnbox(showProgress != null ? showProgress.get() : null);
                dirtyFlags |= progressShown ? 128 : 64;
                progressVisibility = progressShown ? View.VISIBLE : View.GONE;
                submitEnabled = !progressShown;
            }
            // Mask 0xc is bits 8 and 4 only. A progress or message change (0x1 or 0x2) leaves
            // these fields alone, so text being typed is not overwritten.
            if ((dirtyFlags & 0xc) != 0 && signupModel != null) {
                name = signupModel.Name;
                password = signupModel.Password;
                termsAccepted = signupModel.TermsAndConditions;
                email = signupModel.Email;
            }
            if ((dirtyFlags & 0xe) != 0) {
                ObservableField<String> messageField = signupModel != null ? signupModel.ValidationMessage : null;
                // Slot 1 tracks the current ValidationMessage field, and bit 2 flows from it
                // through onFieldChange.
                updateRegistration(1, messageField);
                validationMessage = messageField != null ? messageField.get() : null;
                boolean noMessage = validationMessage == null;
                dirtyFlags |= noMessage ? 32 : 16;
                // Only null hides the message. An empty string keeps it VISIBLE.
                messageVisibility = noMessage ? View.GONE : View.VISIBLE;
            }
        }
        if ((dirtyFlags & 0xc) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.checkboxTermsPrivacy, termsAccepted);
            TextViewBindingAdapter.setText(this.signUpEmailAddress, email);
            TextViewBindingAdapter.setText(this.signUpFullName, name);
            TextViewBindingAdapter.setText(this.signUpPassword, password);
        }
        // Bit 8 is set only by invalidateAll, so the checkbox listener, the click listener and the
        // three text watchers are attached once on the first pass.
        if ((dirtyFlags & 8) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.checkboxTermsPrivacy,
                    (CompoundButton.OnCheckedChangeListener) null, this.checkboxTermsPrivacyandroidCheckedAttrChanged);
            this.onboardingRegisterButtonSubmit.setOnClickListener(this.mCallback14);
            TextViewBindingAdapter.setTextWatcher(this.signUpEmailAddress, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    this.signUpEmailAddressandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.signUpFullName, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    this.signUpFullNameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.signUpPassword, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    this.signUpPasswordandroidTextAttrChanged);
        }
        // For example, a ValidationMessage change sets only bit 2, and 0x2 & 0xd = 0, so the
        // progress bar and submit state keep their current values.
        if ((dirtyFlags & 0xd) != 0) {
            this.mboundView7.setVisibility(progressVisibility);
            this.onboardingRegisterButtonSubmit.setEnabled(submitEnabled);
        }
        if ((dirtyFlags & 0xe) != 0) {
            TextViewBindingAdapter.setText(this.signupMessage, validationMessage);
            this.signupMessage.setVisibility(messageVisibility);
        }
    }

    /**
     * True while any dirty bit remains, including right after construction.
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
     * Replaces all pending bits with 8. Every mask in executeBindings includes 8, so the next pass
     * refreshes every bound view and reattaches the listeners.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 57 is accepted. Any other id returns false.
        if (57 != variableId) {
            return false;
        }
        setSignupViewModel((SignupViewModel) variable);
        return true;
    }

    public void setSignupViewModel(@Nullable SignupViewModel SignupViewModel) {
        // Slot 2 is moved to the new view model before it is stored, so its field-0 notifications
        // set bit 4 through onChangeSignupViewModel.
        updateRegistration(2, SignupViewModel);
        this.mSignupViewModel = SignupViewModel;
        synchronized (this) {
            this.mDirtyFlags = this.mDirtyFlags | 4;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }

    /**
     * The slot order differs from the login binding: 0 is showProgress, 1 is ValidationMessage, 2
     * is the view model.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSignupViewModelSignupModelShowProgress((ObservableField) object, fieldId);
            case 1:
                return onChangeSignupViewModelSignupModelValidationMessage((ObservableField) object, fieldId);
            case 2:
                return onChangeSignupViewModel((SignupViewModel) object, fieldId);
            default:
                return false;
        }
    }
}

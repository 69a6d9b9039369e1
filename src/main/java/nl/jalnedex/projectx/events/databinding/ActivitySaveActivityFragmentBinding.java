/*
 * Binds the save-activity screen's views to two view models: one holds the share toggles and the
 * save action, the other holds a connection state per network. Each setter stores its view model,
 * sets a bit in mDirtyFlags and requests a rebind. Observable fields registered under local ids
 * 0–4 set their own bits through onFieldChange. executeBindings takes and clears those bits under
 * the lock, recomputes only the values whose bits are set, and then sets the checked state and
 * visibility of the views. The two switches write back into the toggles through inverse listeners,
 * and five buttons send their clicks through _internalCallbackOnClick to view model actions.
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import nl.jalnedex.core.socialconnect.SocialConnectModel;
import nl.jalnedex.core.workout.save.ActivitySaveModel;

public class ActivitySaveActivityFragmentBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.pnlMain, 10);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.lblHoeGingHet, 11);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.btnCommentaar, 12);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.txtCommentaar, 13);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.spacer, 14);
    }
    // views
    @NonNull
    public final android.widget.Switch activitySaveToggleShareFacebook;
    @NonNull
    public final android.widget.Switch activitySaveToggleShareTwitter;
    @NonNull
    public final android.widget.LinearLayout btnCommentaar;
    @NonNull
    public final android.widget.Button btnOpslaan;
    @NonNull
    public final android.widget.Button facebookButtonLogin;
    @NonNull
    public final android.widget.Button facebookButtonRetry;
    @NonNull
    public final android.widget.ProgressBar facebookProgressIndicator;
    @NonNull
    public final android.widget.TextView lblHoeGingHet;
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    public final android.widget.LinearLayout pnlMain;
    @NonNull
    public final android.view.View spacer;
    @NonNull
    public final android.widget.Button twitterButtonLogin;
    @NonNull
    public final android.widget.Button twitterButtonRetry;
    @NonNull
    public final android.widget.ProgressBar twitterProgressIndicator;
    @NonNull
    public final android.widget.TextView txtCommentaar;
    // variables
    @Nullable
    private nl.jalnedex.core.socialconnect.SocialConnectViewModel mSocialConnectViewModel;
    @Nullable
    private nl.jalnedex.core.workout.save.ActivitySaveViewModel mActivitySaveViewModel;
    // listeners
    private android.databinding.InverseBindingListener activitySaveToggleShareFacebookandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Runs when the Facebook switch changes; copies isChecked() into model.facebookToggle. It
        // walks view model → model → toggle and stops silently at the first null, so flipping the
        // switch before a view model is set changes nothing.
        @Override
        public void onChange() {
            // Inverse of activitySaveViewModel.model.facebookToggle.get()
            //         is activitySaveViewModel.model.facebookToggle.set(((boolean) callbackArg_0))
            boolean callbackArg_0 = activitySaveToggleShareFacebook.isChecked();
            // localize variables for thread safety
            // activitySaveViewModel
            nl.jalnedex.core.workout.save.ActivitySaveViewModel activitySaveViewModel = mActivitySaveViewModel;
            // activitySaveViewModel.model
            nl.jalnedex.core.workout.save.ActivitySaveModel activitySaveViewModelModel = null;
            // activitySaveViewModel.model.facebookToggle
            android.databinding.ObservableBoolean activitySaveViewModelModelFacebookToggle = null;
            // activitySaveViewModel != null
            boolean activitySaveViewModelJavaLangObjectNull = false;
            // activitySaveViewModel.model != null
            boolean activitySaveViewModelModelJavaLangObjectNull = false;
            // activitySaveViewModel.model.facebookToggle != null
            boolean activitySaveViewModelModelFacebookToggleJavaLangObjectNull = false;



            activitySaveViewModelJavaLangObjectNull = (activitySaveViewModel) != (null);
            if (activitySaveViewModelJavaLangObjectNull) {


                activitySaveViewModelModel = activitySaveViewModel.model;

                activitySaveViewModelModelJavaLangObjectNull = (activitySaveViewModelModel) != (null);
                if (activitySaveViewModelModelJavaLangObjectNull) {


                    activitySaveViewModelModelFacebookToggle = activitySaveViewModelModel.facebookToggle;

                    activitySaveViewModelModelFacebookToggleJavaLangObjectNull = (activitySaveViewModelModelFacebookToggle) != (null);
                    if (activitySaveViewModelModelFacebookToggleJavaLangObjectNull) {




                        // The toggle was registered under local id 3 in executeBindings, so a real
                        // value change comes back through onFieldChange as bit 0x8 and schedules a
                        // pass that sets the same value on the switch again.
                        activitySaveViewModelModelFacebookToggle.set(((boolean) (callbackArg_0)));
                    }
                }
            }
        }
    };
    private android.databinding.InverseBindingListener activitySaveToggleShareTwitterandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Twitter counterpart of the Facebook listener above: writes isChecked() into
        // model.twitterToggle, skipping silently when the view model, model or toggle is null.
        @Override
        public void onChange() {
            // Inverse of activitySaveViewModel.model.twitterToggle.get()
            //         is activitySaveViewModel.model.twitterToggle.set(((boolean) callbackArg_0))
            boolean callbackArg_0 = activitySaveToggleShareTwitter.isChecked();
            // localize variables for thread safety
            // activitySaveViewModel != null
            boolean activitySaveViewModelJavaLangObjectNull = false;
            // activitySaveViewModel
            nl.jalnedex.core.workout.save.ActivitySaveViewModel activitySaveViewModel = mActivitySaveViewModel;
            // activitySaveViewModel.model != null
            boolean activitySaveViewModelModelJavaLangObjectNull = false;
            // activitySaveViewModel.model.twitterToggle != null
            boolean activitySaveViewModelModelTwitterToggleJavaLangObjectNull = false;
            // activitySaveViewModel.model.twitterToggle
            android.databinding.ObservableBoolean activitySaveViewModelModelTwitterToggle = null;
            // activitySaveViewModel.model
            nl.jalnedex.core.workout.save.ActivitySaveModel activitySaveViewModelModel = null;


            activitySaveViewModelJavaLangObjectNull = (activitySaveViewModel) != (null);
            if (activitySaveViewModelJavaLangObjectNull) {


                activitySaveViewModelModel = activitySaveViewModel.model;

                activitySaveViewModelModelJavaLangObjectNull = (activitySaveViewModelModel) != (null);
                if (activitySaveViewModelModelJavaLangObjectNull) {


                    activitySaveViewModelModelTwitterToggle = activitySaveViewModelModel.twitterToggle;

                    activitySaveViewModelModelTwitterToggleJavaLangObjectNull = (activitySaveViewModelModelTwitterToggle) != (null);
                    if (activitySaveViewModelModelTwitterToggleJavaLangObjectNull) {




                        // The toggle was registered under local id 0, so a change here returns as
                        // bit 0x1 and schedules a pass that sets the switch again.
                        activitySaveViewModelModelTwitterToggle.set(((boolean) (callbackArg_0)));
                    }
                }
            }
        }
    };
    // Dirty Flag
    private long mDirtyFlags = -1L;
    /**
     * Five click listeners, each built in the constructor with a source id from 1 to 5 that
     * _internalCallbackOnClick switches on. They are attached to their buttons only in a pass that
     * has bit 0x40 set.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final android.view.View.OnClickListener mCallback19;
    @Nullable
    private final android.view.View.OnClickListener mCallback17;
    @Nullable
    private final android.view.View.OnClickListener mCallback18;

    /**
     * super receives 5, the number of observable slots (local ids 0–4 used by updateRegistration
     * and onFieldChange). mapBindings fills a 15-entry array whose indices match the view tags and
     * sViewsWithIds. invalidateAll at the end sets bit 0x40, so the first pass computes everything
     * and attaches every listener.
     */
    public ActivitySaveActivityFragmentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.activitySaveToggleShareFacebook = (android.widget.Switch) bindings[1];
        this.activitySaveToggleShareFacebook.setTag(null);
        this.activitySaveToggleShareTwitter = (android.widget.Switch) bindings[5];
        this.activitySaveToggleShareTwitter.setTag(null);
        this.btnCommentaar = (android.widget.LinearLayout) bindings[12];
        this.btnOpslaan = (android.widget.Button) bindings[9];
        this.btnOpslaan.setTag(null);
        this.facebookButtonLogin = (android.widget.Button) bindings[2];
        this.facebookButtonLogin.setTag(null);
        this.facebookButtonRetry = (android.widget.Button) bindings[3];
        this.facebookButtonRetry.setTag(null);
        this.facebookProgressIndicator = (android.widget.ProgressBar) bindings[4];
        this.facebookProgressIndicator.setTag(null);
        this.lblHoeGingHet = (android.widget.TextView) bindings[11];
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pnlMain = (android.widget.LinearLayout) bindings[10];
        this.spacer = (android.view.View) bindings[14];
        this.twitterButtonLogin = (android.widget.Button) bindings[6];
        this.twitterButtonLogin.setTag(null);
        this.twitterButtonRetry = (android.widget.Button) bindings[7];
        this.twitterButtonRetry.setTag(null);
        this.twitterProgressIndicator = (android.widget.ProgressBar) bindings[8];
        this.twitterProgressIndicator.setTag(null);
        this.txtCommentaar = (android.widget.TextView) bindings[13];
        setRootTag(root);
        // listeners
        mCallback15 = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Source ids: 1 Facebook login, 2 Facebook retry, 3 Twitter login, 4 Twitter retry, 5
        // save; the order of these assignments does not matter, only the id each one carries.
        mCallback16 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback19 = new android.databinding.generated.callback.OnClickListener(this, 5);
        mCallback17 = new android.databinding.generated.callback.OnClickListener(this, 3);
        mCallback18 = new android.databinding.generated.callback.OnClickListener(this, 4);
        invalidateAll();
    }

    /**
     * Replaces the flags rather than ORing them. 0x40 is part of every mask tested in
     * executeBindings, so the next pass rereads every value and reattaches the listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set. The field's initial value of -1 would also count, but the
     * constructor replaces it through invalidateAll.
     */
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
     * Routes by variable id: 58 goes to the social-connect setter and 1 to the activity-save
     * setter. Any other id returns false and changes nothing. A matched id with an object of the
     * wrong type fails with ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (58 == variableId) {
            setSocialConnectViewModel((nl.jalnedex.core.socialconnect.SocialConnectViewModel) variable);
        }
        else if (1 == variableId) {
            setActivitySaveViewModel((nl.jalnedex.core.workout.save.ActivitySaveViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Sets bit 0x20, so the next pass rereads both network states and re-registers slots 1 and 2
     * against this view model's model. The view model object itself is not passed to
     * updateRegistration.
     */
    public void setSocialConnectViewModel(@Nullable nl.jalnedex.core.socialconnect.SocialConnectViewModel SocialConnectViewModel) {
        this.mSocialConnectViewModel = SocialConnectViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    /**
     * Registers the view model under slot 4, so its notifications return through
     * onChangeActivitySaveViewModel as bit 0x10. Passing null drops the previous registration. Bit
     * 0x10 makes the next pass reread both toggles.
     */
    public void setActivitySaveViewModel(@Nullable nl.jalnedex.core.workout.save.ActivitySaveViewModel ActivitySaveViewModel) {
        updateRegistration(4, ActivitySaveViewModel);
        this.mActivitySaveViewModel = ActivitySaveViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Maps each registration slot to its dirty bit: 0 Twitter toggle → 0x1, 1 Facebook state →
     * 0x2, 2 Twitter state → 0x4, 3 Facebook toggle → 0x8, 4 activity-save view model → 0x10.
     * Returning true tells the base class that a rebind is needed; an unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeActivitySaveViewModelModelTwitterToggle((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeSocialConnectViewModelModelFacebookState((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeSocialConnectViewModelModelTwitterState((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeActivitySaveViewModelModelFacebookToggle((android.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeActivitySaveViewModel((nl.jalnedex.core.workout.save.ActivitySaveViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Observable fields report a change of their whole value as fieldId 0. Any other id is ignored
     * and returns false.
     */
    private boolean onChangeActivitySaveViewModelModelTwitterToggle(android.databinding.ObservableBoolean ActivitySaveViewModelModelTwitterToggle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSocialConnectViewModelModelFacebookState(android.databinding.ObservableField<java.lang.Integer> SocialConnectViewModelModelFacebookState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSocialConnectViewModelModelTwitterState(android.databinding.ObservableField<java.lang.Integer> SocialConnectViewModelModelTwitterState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeActivitySaveViewModelModelFacebookToggle(android.databinding.ObservableBoolean ActivitySaveViewModelModelFacebookToggle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only fieldId 0, meaning all properties changed, sets bit 0x10. A notification for a single
     * property id returns false and sets nothing.
     */
    private boolean onChangeActivitySaveViewModel(nl.jalnedex.core.workout.save.ActivitySaveViewModel ActivitySaveViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking a snapshot and clearing under the lock means a change arriving during this pass
        // sets fresh bits for the next pass instead of being lost. Bits: 0x1 Twitter toggle, 0x2
        // Facebook state, 0x4 Twitter state, 0x8 Facebook toggle, 0x10 activity-save view model,
        // 0x20 social-connect view model, 0x40 full invalidate.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both view models are read once, so the whole pass uses the same pair even if a setter
        // runs meanwhile.
        nl.jalnedex.core.socialconnect.SocialConnectViewModel socialConnectViewModel = mSocialConnectViewModel;
        nl.jalnedex.core.workout.save.ActivitySaveViewModel activitySaveViewModel = mActivitySaveViewModel;
        // SocialConnectViewModel.model.FacebookState.get() == 1 ? View.VISIBLE : View.GONE
        int facebookButtonRetryVisibility = 0;
        // SocialConnectViewModel.model.FacebookState.get() == 3 ? View.VISIBLE : View.GONE
        int activitySaveToggleShareFacebookVisibility = 0;
        // SocialConnectViewModel.model.FacebookState.get() == 2 ? View.VISIBLE : View.GONE
        int facebookProgressIndicatorVisibility = 0;
        // SocialConnectViewModel.model.FacebookState.get() == 0 ? View.VISIBLE : View.GONE
        int facebookButtonLoginVisibility = 0;
        // SocialConnectViewModel.model.TwitterState.get() == 3 ? View.VISIBLE : View.GONE
        int activitySaveToggleShareTwitterVisibility = 0;
        // SocialConnectViewModel.model.TwitterState.get() == 0 ? View.VISIBLE : View.GONE
        int twitterButtonLoginVisibility = 0;
        // SocialConnectViewModel.model.TwitterState.get() == 1 ? View.VISIBLE : View.GONE
        int twitterButtonRetryVisibility = 0;
        // SocialConnectViewModel.model.TwitterState.get() == 2 ? View.VISIBLE : View.GONE
        int twitterProgressIndicatorVisibility = 0;
        // ActivitySaveViewModel.model.facebookToggle.get()
        boolean activitySaveViewModelModelFacebookToggleGet = false;
        // ActivitySaveViewModel.model.twitterToggle.get()
        boolean activitySaveViewModelModelTwitterToggleGet = false;

        // 0x66 is 0x40|0x20|0x4|0x2, meaning anything that can change either network state. The
        // model is fetched once and shared by both branches below.
        if ((dirtyFlags & 0x66L) != 0) {
            SocialConnectModel socialConnectViewModelModel = null;
            if (socialConnectViewModel != null) {
                socialConnectViewModelModel = socialConnectViewModel.model;
            }

            // 0x62 covers the Facebook state and its view model. Registering slot 1 again on every
            // such pass moves the listener to the current model's FacebookState, or drops it when
            // there is none.
            if ((dirtyFlags & 0x62L) != 0) {
                ObservableField<Integer> socialConnectViewModelModelFacebookState = null;
                if (socialConnectViewModelModel != null) {
                    socialConnectViewModelModelFacebookState = socialConnectViewModelModel.FacebookState;
                }
                updateRegistration(1, socialConnectViewModelModelFacebookState);
                // A missing field or a null value unboxes to 0, which shows the login button.
                // Example: state 2 sets only facebookStateInt2, so only the progress indicator
                // becomes VISIBLE and the other three views are GONE.
                int facebookState = safeUnbox(socialConnectViewModelModelFacebookState != null ? socialConnectViewModelModelFacebookState.get() : null);
                boolean facebookStateInt1 = facebookState == 1;
                boolean facebookStateInt3 = facebookState == 3;
                boolean facebookStateInt2 = facebookState == 2;
                boolean facebookStateInt0 = facebookState == 0;
                // The bits from 0x80 upward record which side of each comparison was taken; they
                // go only into the local copy, never into mDirtyFlags.
                if ((dirtyFlags & 0x62L) != 0) {
                    dirtyFlags |= facebookStateInt1 ? 0x400000L : 0x200000L;
                }
                if ((dirtyFlags & 0x62L) != 0) {
                    dirtyFlags |= facebookStateInt3 ? 0x10000L : 0x8000L;
                }
                if ((dirtyFlags & 0x62L) != 0) {
                    dirtyFlags |= facebookStateInt2 ? 0x100L : 0x80L;
                }
                if ((dirtyFlags & 0x62L) != 0) {
                    dirtyFlags |= facebookStateInt0 ? 0x100000L : 0x80000L;
                }
                // At most one of states 0–3 matches, so at most one Facebook view is VISIBLE. Any
                // value outside 0–3 leaves all four views GONE.
                facebookButtonRetryVisibility = facebookStateInt1 ? View.VISIBLE : View.GONE;
                activitySaveToggleShareFacebookVisibility = facebookStateInt3 ? View.VISIBLE : View.GONE;
                facebookProgressIndicatorVisibility = facebookStateInt2 ? View.VISIBLE : View.GONE;
                facebookButtonLoginVisibility = facebookStateInt0 ? View.VISIBLE : View.GONE;
            }

            // 0x64 covers the Twitter state and its view model. Slot 2 is registered again here
            // just as slot 1 is for Facebook.
            if ((dirtyFlags & 0x64L) != 0) {
                ObservableField<Integer> socialConnectViewModelModelTwitterState = null;
                if (socialConnectViewModelModel != null) {
                    socialConnectViewModelModelTwitterState = socialConnectViewModelModel.TwitterState;
                }
                updateRegistration(2, socialConnectViewModelModelTwitterState);
                // Same mapping as for Facebook: 0 login, 1 retry, 2 progress indicator, 3 share
                // switch. A null field or value gives 0.
                int twitterState = safeUnbox(socialConnectViewModelModelTwitterState != null ? socialConnectViewModelModelTwitterState.get() : null);
                boolean twitterStateInt1 = twitterState == 1;
                boolean twitterStateInt3 = twitterState == 3;
                boolean twitterStateInt0 = twitterState == 0;
                boolean twitterStateInt2 = twitterState == 2;
                if ((dirtyFlags & 0x64L) != 0) {
                    dirtyFlags |= twitterStateInt1 ? 0x40000L : 0x20000L;
                }
                if ((dirtyFlags & 0x64L) != 0) {
                    dirtyFlags |= twitterStateInt3 ? 0x400L : 0x200L;
                }
                if ((dirtyFlags & 0x64L) != 0) {
                    dirtyFlags |= twitterStateInt0 ? 0x1000L : 0x800L;
                }
                if ((dirtyFlags & 0x64L) != 0) {
                    dirtyFlags |= twitterStateInt2 ? 0x4000L : 0x2000L;
                }
                twitterButtonRetryVisibility = twitterStateInt1 ? View.VISIBLE : View.GONE;
                activitySaveToggleShareTwitterVisibility = twitterStateInt3 ? View.VISIBLE : View.GONE;
                twitterProgressIndicatorVisibility = twitterStateInt2 ? View.VISIBLE : View.GONE;
                twitterButtonLoginVisibility = twitterStateInt0 ? View.VISIBLE : View.GONE;
            }
        }
        // 0x59 is 0x40|0x10|0x8|0x1: the view model was replaced or reported a change, or either
        // toggle changed.
        if ((dirtyFlags & 0x59L) != 0) {
            ActivitySaveModel activitySaveViewModelModel = null;
            if (activitySaveViewModel != null) {
                activitySaveViewModelModel = activitySaveViewModel.model;
            }

            // 0x51 is the Twitter toggle path. A null model or toggle leaves the value false, so
            // the switch shows as unchecked.
            if ((dirtyFlags & 0x51L) != 0) {
                ObservableBoolean activitySaveViewModelModelTwitterToggle = null;
                if (activitySaveViewModelModel != null) {
                    activitySaveViewModelModelTwitterToggle = activitySaveViewModelModel.twitterToggle;
                }
                // Registering slot 0 on the current toggle sends its later changes back as bit
                // 0x1.
                updateRegistration(0, activitySaveViewModelModelTwitterToggle);
                if (activitySaveViewModelModelTwitterToggle != null) {
                    activitySaveViewModelModelTwitterToggleGet = activitySaveViewModelModelTwitterToggle.get();
                }
            }
            // 0x58 is the Facebook toggle path. Slot 3 is registered on the current toggle, which
            // maps to bit 0x8.
            if ((dirtyFlags & 0x58L) != 0) {
                ObservableBoolean activitySaveViewModelModelFacebookToggle = null;
                if (activitySaveViewModelModel != null) {
                    activitySaveViewModelModelFacebookToggle = activitySaveViewModelModel.facebookToggle;
                }
                updateRegistration(3, activitySaveViewModelModelFacebookToggle);
                if (activitySaveViewModelModelFacebookToggle != null) {
                    activitySaveViewModelModelFacebookToggleGet = activitySaveViewModelModelFacebookToggle.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x58L) != 0) {
            // The adapter touches the switch only when the value differs. Setting back a value the
            // inverse listener just wrote therefore does not fire the listener again.
            CompoundButtonBindingAdapter.setChecked(this.activitySaveToggleShareFacebook, activitySaveViewModelModelFacebookToggleGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            // Applied as a group, so at most one of the four Facebook views is shown at any time.
            this.activitySaveToggleShareFacebook.setVisibility(activitySaveToggleShareFacebookVisibility);
            this.facebookButtonLogin.setVisibility(facebookButtonLoginVisibility);
            this.facebookButtonRetry.setVisibility(facebookButtonRetryVisibility);
            this.facebookProgressIndicator.setVisibility(facebookProgressIndicatorVisibility);
        }
        // Listeners are attached only in a pass with bit 0x40, that is after construction or
        // invalidateAll. Each switch gets its inverse listener and no plain change listener.
        if ((dirtyFlags & 0x40L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.activitySaveToggleShareFacebook, (CompoundButton.OnCheckedChangeListener)null, activitySaveToggleShareFacebookandroidCheckedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.activitySaveToggleShareTwitter, (CompoundButton.OnCheckedChangeListener)null, activitySaveToggleShareTwitterandroidCheckedAttrChanged);
            this.btnOpslaan.setOnClickListener(mCallback19);
            this.facebookButtonLogin.setOnClickListener(mCallback15);
            this.facebookButtonRetry.setOnClickListener(mCallback16);
            this.twitterButtonLogin.setOnClickListener(mCallback17);
            this.twitterButtonRetry.setOnClickListener(mCallback18);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            // The Twitter switch uses the same adapter path as the Facebook switch, with the value
            // read under mask 0x51.
            CompoundButtonBindingAdapter.setChecked(this.activitySaveToggleShareTwitter, activitySaveViewModelModelTwitterToggleGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // Shows at most one of the four Twitter views, following the state read under mask
            // 0x64.
            this.activitySaveToggleShareTwitter.setVisibility(activitySaveToggleShareTwitterVisibility);
            this.twitterButtonLogin.setVisibility(twitterButtonLoginVisibility);
            this.twitterButtonRetry.setVisibility(twitterButtonRetryVisibility);
            this.twitterProgressIndicator.setVisibility(twitterProgressIndicatorVisibility);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activitySaveViewModel
        nl.jalnedex.core.workout.save.ActivitySaveViewModel activitySaveViewModel = mActivitySaveViewModel;
        // socialConnectViewModel != null
        boolean socialConnectViewModelJavaLangObjectNull = false;
        // socialConnectViewModel
        nl.jalnedex.core.socialconnect.SocialConnectViewModel socialConnectViewModel = mSocialConnectViewModel;
        // activitySaveViewModel != null
        boolean activitySaveViewModelJavaLangObjectNull = false;



        // Source ids match the listeners built in the constructor. Each action is skipped when its
        // view model is null, so a click before setVariable does nothing.
        switch(sourceId) {
            case 5: {
                // ActivitySaveViewModel != null
                activitySaveViewModelJavaLangObjectNull = (activitySaveViewModel) != (null);
                if (activitySaveViewModelJavaLangObjectNull) {



                    // Save button, source id 5.
                    activitySaveViewModel.doSave();
                }
                break;
            }
            case 1: {
                // SocialConnectViewModel != null
                socialConnectViewModelJavaLangObjectNull = (socialConnectViewModel) != (null);
                if (socialConnectViewModelJavaLangObjectNull) {



                    // Facebook login button, source id 1.
                    socialConnectViewModel.doCheckFacebook();
                }
                break;
            }
            case 2: {
                // SocialConnectViewModel != null
                socialConnectViewModelJavaLangObjectNull = (socialConnectViewModel) != (null);
                if (socialConnectViewModelJavaLangObjectNull) {



                    // Facebook retry button, source id 2.
                    socialConnectViewModel.doRequestFacebookPublishPermissions();
                }
                break;
            }
            case 3: {
                // SocialConnectViewModel != null
                socialConnectViewModelJavaLangObjectNull = (socialConnectViewModel) != (null);
                if (socialConnectViewModelJavaLangObjectNull) {



                    // Twitter login button, source id 3.
                    socialConnectViewModel.doCheckTwitter();
                }
                break;
            }
            case 4: {
                // SocialConnectViewModel != null
                socialConnectViewModelJavaLangObjectNull = (socialConnectViewModel) != (null);
                if (socialConnectViewModelJavaLangObjectNull) {



                    // Twitter retry button, source id 4.
                    socialConnectViewModel.doRequestTwitterPublishPermissions();
                }
                break;
            }
        }
    }

}

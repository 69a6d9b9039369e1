/*
 * Binds the views of an in-app purchase dialog to an InAppPurchaseViewModel and sends its two
 * button clicks back to that model. Setting the view model, or a change in one of its watched
 * observable fields, sets a bit in the shared mDirtyFlags word and requests a rebind.
 * executeBindings later takes a snapshot of those bits and clears them, rereads only the values
 * whose bits are set, re-registers listeners on the observable fields, and writes the results into
 * the views. Bit 0x400 stands for a full rebind. invalidateAll sets it from the constructor, so
 * the first pass fills every view and attaches the click listeners. Clicks reach
 * _internalCallbackOnClick, which calls purchase or cancel only when a view model is set.
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevik.eventapp.livetracking.personalphoto.inapp.viewmodel.InAppPurchaseViewModel;

import nl.jalnedex.projectx.events.R;

/**
 * Each public view field holds a view taken from the inflated layout by its binding index. The
 * view model is the only variable, and the bits in mDirtyFlags decide which views the next
 * executeBindings pass updates.
 */
public class PhotoInappPurchaseDialogBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no bound expression get indices 9 to 13, after the bound views
        // at 0 to 8, so mapBindings can still place them in the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.priceBox, 9);
        sViewsWithIds.put(R.id.promo1, 10);
        sViewsWithIds.put(R.id.promo2, 11);
        sViewsWithIds.put(R.id.promo3, 12);
        sViewsWithIds.put(R.id.inAppText3, 13);
    }
    // views
    @NonNull
    public final Button inAppCancelButton;
    @NonNull
    public final LinearLayout inAppProgressContainer;
    @NonNull
    public final Button inAppPurchaseButton;
    @NonNull
    public final TextView inAppText3;
    @NonNull
    public final TextView inAppTitle;
    // variables
    @Nullable
    private InAppPurchaseViewModel mViewModel;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener purchaseClickListener;
    @Nullable
    private final android.view.View.OnClickListener cancelClickListener;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final TextView loadingIndicatorText;
    @NonNull
    public final TextView photoDialogOldPriceText;
    @NonNull
    public final TextView photoDiscountedPriceText;
    @NonNull
    public final LinearLayout priceBox;
    @NonNull
    public final TextView priceBoxPhotoAmount;
    @NonNull
    public final LinearLayout promo1;
    @NonNull
    public final LinearLayout promo2;
    @NonNull
    public final LinearLayout promo3;
    /**
     * Dirty bits: 0x1 loading flag, 0x2 old price, 0x4 loading message, 0x8 buy-button flag, 0x10
     * price, 0x20 view model replaced, 0x40 and 0x80 view-model property changes, and 0x400 full
     * rebind. invalidateAll in the constructor overwrites the initial all-ones value.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    // value setter
    public void setViewModel(@Nullable InAppPurchaseViewModel ViewModel) {
        // Slot 5 watches the view model itself, so its property notifications reach
        // onChangeViewModel. Bit 0x20 reruns every view-model block in executeBindings, because
        // every mask there except the listener block includes it.
        updateRegistration(5, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        // Announces the change under the same id that setVariable accepts. requestRebind then
        // schedules executeBindings instead of updating the views right away.
        notifyPropertyChanged(67);
        super.requestRebind();
    }
    @Nullable
    public InAppPurchaseViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local id is the slot number passed to updateRegistration: 0 to 4 are the observable
        // fields read in executeBindings, and 5 is the view model. Any other slot reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShowLoadingIndicator((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelOldPhotoPrice((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelLoadingIndicatorMessage((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelBuyButtonEnabled((android.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelPhotoPrice((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModel((InAppPurchaseViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Each field handler sets its own bit only for fieldId 0 and returns true so the caller
     * rebinds. Any other fieldId returns false and sets nothing.
     */
    private boolean onChangeViewModelShowLoadingIndicator(android.databinding.ObservableBoolean ViewModelShowLoadingIndicator, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelOldPhotoPrice(android.databinding.ObservableField<java.lang.String> ViewModelOldPhotoPrice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoadingIndicatorMessage(android.databinding.ObservableField<java.lang.String> ViewModelLoadingIndicatorMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBuyButtonEnabled(android.databinding.ObservableBoolean ViewModelBuyButtonEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhotoPrice(android.databinding.ObservableField<java.lang.String> ViewModelPhotoPrice, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * fieldId 0 marks the whole model dirty (0x20). Two pairs of property ids map to single bits:
     * 38 or 62 set 0x40, which only the title block tests, and 33 or 31 set 0x80, which only the
     * photo-amount block tests.
     */
    private boolean onChangeViewModel(InAppPurchaseViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 62) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 67 is accepted. Any other id returns false and leaves the view model unchanged.
        boolean variableSet = true;
        if (67 == variableId) {
            setViewModel((InAppPurchaseViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public PhotoInappPurchaseDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 is the number of observable slots, matching local ids 0 to 5 in onFieldChange.
        super(bindingComponent, root, 6);
        // Collects 14 views, at indices 0 to 13, starting from the root. Index 0 is the root
        // layout, and indices 9 to 13 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.inAppCancelButton = (Button) bindings[8];
        // Only views that receive bound values or listeners have their tag set to null here. The
        // id-only views at indices 9 to 13 are left as they are.
        this.inAppCancelButton.setTag(null);
        this.inAppProgressContainer = (LinearLayout) bindings[5];
        this.inAppProgressContainer.setTag(null);
        this.inAppPurchaseButton = (Button) bindings[7];
        this.inAppPurchaseButton.setTag(null);
        this.inAppText3 = (TextView) bindings[13];
        this.inAppTitle = (TextView) bindings[1];
        this.inAppTitle.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.loadingIndicatorText = (TextView) bindings[6];
        this.loadingIndicatorText.setTag(null);
        this.photoDialogOldPriceText = (TextView) bindings[3];
        this.photoDialogOldPriceText.setTag(null);
        this.photoDiscountedPriceText = (TextView) bindings[4];
        this.photoDiscountedPriceText.setTag(null);
        this.priceBox = (LinearLayout) bindings[9];
        this.priceBoxPhotoAmount = (TextView) bindings[2];
        this.priceBoxPhotoAmount.setTag(null);
        this.promo1 = (LinearLayout) bindings[10];
        this.promo2 = (LinearLayout) bindings[11];
        this.promo3 = (LinearLayout) bindings[12];
        setRootTag(root);
        // listeners
        purchaseClickListener = new OnClickListener(this, 1);
        cancelClickListener = new OnClickListener(this, 2);
        // Starts with a full rebind, so the first executeBindings fills every view and attaches
        // the listeners.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits instead of adding to them. 0x400 alone is enough,
                // because every mask in executeBindings contains it.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the initial all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and clear happen under the lock. A change notified while views are
            // being written therefore sets fresh bits and causes another pass rather than being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Values start as false or null, so without a view model the views receive false and null.
        boolean viewModelShowLoadingIndicatorGet = false;
        android.databinding.ObservableField<java.lang.String> viewModelOldPhotoPrice = null;
        java.lang.String viewModelPhotoPriceGet = null;
        java.lang.String viewModelLoadingIndicatorMessageGet = null;
        java.lang.String viewModelPhotoAmountGet = null;
        java.lang.String viewModelTitleGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelLoadingIndicatorMessage = null;
        boolean viewModelBuyButtonEnabledGet = false;
        java.lang.String viewModelOldPhotoPriceGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelPhotoPrice = null;
        android.databinding.ObservableBoolean viewModelShowLoadingIndicator = null;
        android.databinding.ObservableBoolean viewModelBuyButtonEnabled = null;
        InAppPurchaseViewModel viewModel = mViewModel;

        // 0x7ff covers every bit from 0x1 up to 0x400, and all reads of view-model values sit
        // inside it.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Mask 0x421 is the full rebind 0x400, the view model replaced 0x20, or the loading
            // flag changed 0x1. For example, a flag change alone sets only 0x1, so just this read
            // and the matching visibility update run.
            if ((dirtyFlags & 0x421L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showLoadingIndicator
                        viewModelShowLoadingIndicator = viewModel.getShowLoadingIndicator();
                    }
                    // Re-registering slot 0 points the listener at whatever observable the view
                    // model returns now, so a replaced view model's field is watched from then on.
                    updateRegistration(0, viewModelShowLoadingIndicator);


                    if (viewModelShowLoadingIndicator != null) {
                        // read viewModel.showLoadingIndicator.get()
                        viewModelShowLoadingIndicatorGet = viewModelShowLoadingIndicator.get();
                    }
            }
        if ((dirtyFlags & 0x620L) != 0) {

                if (viewModel != null) {
                    // read viewModel.photoResponse
                    viewModel.getPhotoResponse();
                }
        }
        if ((dirtyFlags & 0x520L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.registration
                        viewModel.getRegistration();
                    }
        }
        // The title is read with a plain getter and gets no slot. It reloads only when 0x40, 0x20
        // or 0x400 is set.
        if ((dirtyFlags & 0x460L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitleGet = viewModel.getTitle();
                    }
        }
        // Old price uses slot 1 and bit 0x2, so mask 0x422 is 0x400 | 0x20 | 0x2.
        if ((dirtyFlags & 0x422L) != 0) {

                if (viewModel != null) {
                    // read viewModel.oldPhotoPrice
                    viewModelOldPhotoPrice = viewModel.getOldPhotoPrice();
                }
                updateRegistration(1, viewModelOldPhotoPrice);


                if (viewModelOldPhotoPrice != null) {
                    // read viewModel.oldPhotoPrice.get()
                    viewModelOldPhotoPriceGet = viewModelOldPhotoPrice.get();
                }
        }
        // 0x4a0 is 0x400 | 0x80 | 0x20. Like the title, the photo amount is read directly and has
        // no slot.
        if ((dirtyFlags & 0x4a0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.photoAmount
                        viewModelPhotoAmountGet = viewModel.getPhotoAmount();
                    }
        }
        // Loading message uses slot 2 and bit 0x4.
        if ((dirtyFlags & 0x424L) != 0) {

                if (viewModel != null) {
                    // read viewModel.loadingIndicatorMessage
                    viewModelLoadingIndicatorMessage = viewModel.getLoadingIndicatorMessage();
                }
                updateRegistration(2, viewModelLoadingIndicatorMessage);


                if (viewModelLoadingIndicatorMessage != null) {
                    // read viewModel.loadingIndicatorMessage.get()
                    viewModelLoadingIndicatorMessageGet = viewModelLoadingIndicatorMessage.get();
                }
        }
        // Buy-button flag uses slot 3 and bit 0x8. When only that flag changes, this read and
        // setEnabled are the only work in the pass.
        if ((dirtyFlags & 0x428L) != 0) {

                if (viewModel != null) {
                    // read viewModel.buyButtonEnabled
                    viewModelBuyButtonEnabled = viewModel.getBuyButtonEnabled();
                }
                updateRegistration(3, viewModelBuyButtonEnabled);


                if (viewModelBuyButtonEnabled != null) {
                    // read viewModel.buyButtonEnabled.get()
                    viewModelBuyButtonEnabledGet = viewModelBuyButtonEnabled.get();
                }
        }
        // Price uses slot 4 and bit 0x10.
        if ((dirtyFlags & 0x430L) != 0) {

                if (viewModel != null) {
                    // read viewModel.photoPrice
                    viewModelPhotoPrice = viewModel.getPhotoPrice();
                }
                updateRegistration(4, viewModelPhotoPrice);


                if (viewModelPhotoPrice != null) {
                    // read viewModel.photoPrice.get()
                    viewModelPhotoPriceGet = viewModelPhotoPrice.get();
                }
        }
        }
            // Listeners are attached only on a full rebind, because both listener objects are
            // final and never change.
            if ((dirtyFlags & 0x400L) != 0) {

                this.inAppCancelButton.setOnClickListener(cancelClickListener);
                this.inAppPurchaseButton.setOnClickListener(purchaseClickListener);
            }
            // Each write tests the same mask as its read, so a view is only touched when its value
            // was read in this pass.
            if ((dirtyFlags & 0x421L) != 0) {

                com.dornevik.eventapp.util.databinding.BindingAdapters.setVisibility(this.inAppProgressContainer, viewModelShowLoadingIndicatorGet);
            }
            if ((dirtyFlags & 0x428L) != 0) {

                this.inAppPurchaseButton.setEnabled(viewModelBuyButtonEnabledGet);
            }
            if ((dirtyFlags & 0x460L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.inAppTitle, viewModelTitleGet);
            }
            if ((dirtyFlags & 0x424L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.loadingIndicatorText, viewModelLoadingIndicatorMessageGet);
            }
            if ((dirtyFlags & 0x422L) != 0) {

                // The old price goes to photoDialogOldPriceText, and the next block puts the price
                // into photoDiscountedPriceText.
                android.databinding.adapters.TextViewBindingAdapter.setText(this.photoDialogOldPriceText, viewModelOldPhotoPriceGet);
            }
            if ((dirtyFlags & 0x430L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.photoDiscountedPriceText, viewModelPhotoPriceGet);
            }
            if ((dirtyFlags & 0x4a0L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.priceBoxPhotoAmount, viewModelPhotoAmountGet);
            }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        InAppPurchaseViewModel viewModel = mViewModel;



        // Reads mViewModel when the click happens, not when binding ran. After setViewModel(null)
        // a click does nothing, and a replaced view model receives the call.
        switch(sourceId) {
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    // Passes the clicked view and a string resource looked up through the purchase
                    // button's resources.
                    viewModel.purchase(callbackArg_0, inAppPurchaseButton.getResources().getString(com.dornevik.eventapp.scorerun.R.string.inapp_photo_product_id));
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    // The cancel button has source id 2 and calls cancel with no arguments.
                    viewModel.cancel();
                }
                break;
            }
        }
    }
}

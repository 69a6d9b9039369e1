/*
 * Binds the elite overview screen (a collapsing toolbar with background and logo images, a
 * RecyclerView list and a progress overlay) to an EliteOverviewViewModel. It observes two objects:
 * the view model in slot 1, and in slot 0 the ObservableBoolean returned by getShowProgress, which
 * executeBindings re-registers whenever the progress bits are dirty. Change callbacks set bits in
 * dirtyFlags. Each pass takes and clears the bits, reads only the dirty view-model properties, and
 * hands the list its click handler, item binder and items through RecyclerViewBindings.
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dornevik.eventapp.livetracking.elite.viewmodel.EliteItemViewModel;
import com.dornevik.eventapp.livetracking.elite.viewmodel.EliteOverviewViewModel;
import com.dornevik.eventapp.livetracking.participant.view.BindingAdapters;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.util.databinding.recyclerview.ClickHandler;
import com.dornevik.eventapp.util.databinding.recyclerview.ItemBinder;
import com.dornevik.eventapp.util.databinding.recyclerview.RecyclerViewBindings;

import java.util.List;

public class EliteOverviewActivityBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final CollapsingToolbarLayout eliteOverviewActivityCollapsingToolbar;
    @NonNull
    public final RecyclerView list;
    @NonNull
    public final CoordinatorLayout mainContent;
    @Nullable
    private EliteOverviewViewModel eliteOverviewViewModel;
    @NonNull
    private final ImageView toolbarBackground;
    @NonNull
    private final ImageView eventLogo;
    @NonNull
    private final FrameLayout progressContainer;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Bits: 0x1 is the progress flag, 0x2 a new view model or all of its properties, 0x4 to 0x40
     * single properties, and 0x80 a full refresh. The constructor's invalidateAll replaces the
     * all-ones start with 0x80.
     */
    private long dirtyFlags = -1L;

    static {
        includes = null;
        viewsWithIds = new SparseIntArray();
        // The app bar, collapsing toolbar and toolbar are found by id in slots 5 to 7; the
        // toolbar's id comes from a different R class than the others.
        EliteOverviewActivityBinding.viewsWithIds.put(R.id.appbar, 5);
        EliteOverviewActivityBinding.viewsWithIds.put(nl.jalnedex.projectx.events.R.id.eliteOverviewActivityCollapsingToolbar, 6);
        EliteOverviewActivityBinding.viewsWithIds.put(nl.sybelix.common.R.id.toolbar, 7);
    }

    public EliteOverviewActivityBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Two observed slots: 0 for the progress flag and 1 for the view model.
        super(bindingComponent, root, 2);
        // Eight slots: the root at 0, the bound views at 1 to 4, and the id-mapped views at 5 to
        // 7.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, EliteOverviewActivityBinding.includes, EliteOverviewActivityBinding.viewsWithIds);
        this.appbar = (AppBarLayout) bindings[5];
        this.eliteOverviewActivityCollapsingToolbar = (CollapsingToolbarLayout) bindings[6];
        this.list = (RecyclerView) bindings[3];
        this.list.setTag(null);
        this.mainContent = (CoordinatorLayout) bindings[0];
        this.mainContent.setTag(null);
        this.toolbarBackground = (ImageView) bindings[1];
        this.toolbarBackground.setTag(null);
        this.eventLogo = (ImageView) bindings[2];
        this.eventLogo.setTag(null);
        this.progressContainer = (FrameLayout) bindings[4];
        this.progressContainer.setTag(null);
        this.toolbar = (Toolbar) bindings[7];
        this.setRootTag(root);
        this.invalidateAll();
    }

    // Maps generated BR field ids of the view model to dirty flag bits.
    private boolean onChangeEliteOverviewViewModel(final EliteOverviewViewModel object, final int fieldId) {
        // Field id 0 means all properties, so it sets 0x2, the bit shared by every view-model
        // mask.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
                return true;
            }
        }
        // Example: field 63 sets 0x4, which appears only in mask 0x86, so only the toolbar
        // background reloads.
        if (fieldId == 63) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
                return true;
            }
        }
        if (fieldId == 16) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
                return true;
            }
        }
        if (fieldId == 6) {
            synchronized (this) {
                this.dirtyFlags |= 0x10L;
                return true;
            }
        }
        if (fieldId == 22) {
            synchronized (this) {
                this.dirtyFlags |= 0x20L;
                return true;
            }
        }
        if (fieldId == 12) {
            synchronized (this) {
                this.dirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }

    /**
     * ObservableBoolean reports a new value with field id 0. Bit 0x1 appears only in the progress
     * mask 0x83.
     */
    private boolean onChangeEliteOverviewViewModelShowProgress(final ObservableBoolean object, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final EliteOverviewViewModel eliteOverviewViewModel = this.eliteOverviewViewModel;
        boolean b = false;
        ClickHandler<EliteItemViewModel> clickHandler = null;
        ItemBinder itemBinder = null;
        List eliteItemViewModels = null;
        String toolbarBackgroundUrl = null;
        String eventLogoUrl = null;
        // 0xFF is every bit, so any pending work enters this block.
        if ((dirtyFlags & 0xFFL) != 0x0L) {
            // Re-registering here makes the binding follow a view model that hands out a new
            // ObservableBoolean. A null view model unregisters slot 0 and leaves the overlay flag
            // false.
            if ((dirtyFlags & 0x83L) != 0x0L) {
                ObservableBoolean showProgress;
                if (eliteOverviewViewModel != null) {
                    showProgress = eliteOverviewViewModel.getShowProgress();
                }
                else {
                    showProgress = null;
                }
                this.updateRegistration(0, showProgress);
                if (showProgress != null) {
                    b = showProgress.get();
                }
            }
            // Each mask is 0x80, plus one property bit, plus 0x2. For example, 0xA2 is 0x80 + 0x20
            // + 0x2 for the item binder on field 22. A null view model leaves these values null,
            // and they are still pushed below.
            if (eliteOverviewViewModel != null) {
                if ((dirtyFlags & 0x8AL) != 0x0L) {
                    eventLogoUrl = eliteOverviewViewModel.getEventLogo();
                }
                if ((dirtyFlags & 0x86L) != 0x0L) {
                    toolbarBackgroundUrl = eliteOverviewViewModel.getToolbarBackground();
                }
                if ((dirtyFlags & 0xA2L) != 0x0L) {
                    itemBinder = eliteOverviewViewModel.getItemBinder();
                }
                if ((dirtyFlags & 0xC2L) != 0x0L) {
                    eliteItemViewModels = eliteOverviewViewModel.getEliteItemViewModels();
                }
                if ((dirtyFlags & 0x92L) != 0x0L) {
                    clickHandler = eliteOverviewViewModel.getClickHandler();
                }
            }
        }
        // When all three list values are dirty, as on a full refresh or a view-model swap, the
        // list receives the handler, then the binder, then the items, in this order.
        if ((dirtyFlags & 0x92L) != 0x0L) {
            RecyclerViewBindings.setHandler(this.list, clickHandler);
        }
        if ((dirtyFlags & 0xA2L) != 0x0L) {
            RecyclerViewBindings.setItemViewBinder(this.list, itemBinder);
        }
        if ((dirtyFlags & 0xC2L) != 0x0L) {
            RecyclerViewBindings.setItems(this.list, eliteItemViewModels);
        }
        if ((dirtyFlags & 0x86L) != 0x0L) {
            BindingAdapters.centerCrop(this.toolbarBackground, toolbarBackgroundUrl);
        }
        if ((dirtyFlags & 0x8AL) != 0x0L) {
            BindingAdapters.centerCrop(this.eventLogo, eventLogoUrl);
        }
        // Only the flag's own bit, a view-model swap or a full refresh updates the overlay, so a
        // progress change alone touches no other view.
        if ((dirtyFlags & 0x83L) != 0x0L) {
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.progressContainer, b);
        }
    }

    @Nullable
    public EliteOverviewViewModel getEliteOverviewViewModel() {
        return this.eliteOverviewViewModel;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x80 alone suffices, because every mask in executeBindings contains it.
            this.dirtyFlags = 128L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        // Slot 0 is the progress flag and slot 1 the view model, matching the updateRegistration
        // calls; other slots are ignored.
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                return this.onChangeEliteOverviewViewModelShowProgress((ObservableBoolean) o, n2);
            }
            case 1: {
                return this.onChangeEliteOverviewViewModel((EliteOverviewViewModel) o, n2);
            }
        }
    }

    public void setEliteOverviewViewModel(@Nullable final EliteOverviewViewModel eliteOverviewViewModel) {
        // Slot 1 now follows the new model. Slot 0 is moved to the new progress flag during the
        // next pass, because 0x2 is in its mask 0x83.
        this.updateRegistration(1, eliteOverviewViewModel);
        this.eliteOverviewViewModel = eliteOverviewViewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        // Variable id 13 is the id that setVariable accepts.
        this.notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(final int n, @Nullable final Object o) {
        if (13 == n) {
            this.setEliteOverviewViewModel((EliteOverviewViewModel) o);
            return true;
        }
        return false;
    }
}

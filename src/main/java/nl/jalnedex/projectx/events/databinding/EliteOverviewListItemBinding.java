/*
 * Binds one row of the elite list (a profile picture, a display name and a bib text) to an
 * EliteItemViewModel. Changes reported by the row's model set bits in dirtyFlags, and
 * executeBindings reads only the properties whose bits are set, taking the picture URL from the
 * model's Registration. The model arrives through setEliteItemViewModel or through setVariable
 * with id 11.
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.livetracking.elite.viewmodel.EliteItemViewModel;
import com.dornevik.eventapp.util.databinding.BindingAdapters;

import nl.jalnedex.projectx.events.R;

public class EliteOverviewListItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    @NonNull
    public final ImageView eliteArrow;
    @NonNull
    public final TextView eliteBib;
    @NonNull
    public final TextView eliteDisplayName;
    @NonNull
    public final ImageView eliteItemProfilePic;
    @Nullable
    private EliteItemViewModel eliteItemViewModel;
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Bits: 0x1 is a new model or all fields, 0x2 the picture, 0x4 the name, 0x8 the bib, and 0x10
     * a full refresh. The constructor's invalidateAll overwrites the initial -1 with 0x10.
     */
    private long dirtyFlags = -1L;

    static {
        includes = null;
        viewsWithIds = new SparseIntArray();
        // Only the arrow is found by id, in slot 4; executeBindings binds no value to it.
        EliteOverviewListItemBinding.viewsWithIds.put(R.id.eliteArrow, 4);
    }

    public EliteOverviewListItemBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 1);
        // Five slots: root 0, picture 1, name 2, bib 3, arrow 4.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, EliteOverviewListItemBinding.includes, EliteOverviewListItemBinding.viewsWithIds);
        this.eliteArrow = (ImageView) bindings[4];
        this.eliteBib = (TextView) bindings[3];
        this.eliteBib.setTag(null);
        this.eliteDisplayName = (TextView) bindings[2];
        this.eliteDisplayName.setTag(null);
        this.eliteItemProfilePic = (ImageView) bindings[1];
        this.eliteItemProfilePic.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    // Maps generated BR field ids of the view model to dirty flag bits.
    private boolean onChangeEliteItemViewModel(final EliteItemViewModel object, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        // Field 38 sets 0x2, 0x4 and 0x8 at once, refreshing the picture, name and bib. It is the
        // only id that sets 0x2, the picture bit.
        if (fieldId == 38) {
            synchronized (this) {
                this.dirtyFlags |= 0xEL;
                return true;
            }
        }
        // Field 10 (bit 0x4) touches only the name, and field 5 (bit 0x8) only the bib.
        if (fieldId == 10) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
                return true;
            }
        }
        if (fieldId == 5) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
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
        final EliteItemViewModel eliteItemViewModel = this.eliteItemViewModel;
        String bibTag = null;
        String displayName = null;
        String profilePictureUrl = null;
        if ((dirtyFlags & 0x1FL) != 0x0L) {
            // Each mask is 0x10, plus one field bit, plus 0x1. For example, 0x19 is 0x10 + 0x8 +
            // 0x1 for the bib.
            if ((dirtyFlags & 0x19L) != 0x0L && eliteItemViewModel != null) {
                bibTag = eliteItemViewModel.getBibTag();
            }
            if ((dirtyFlags & 0x15L) != 0x0L && eliteItemViewModel != null) {
                displayName = eliteItemViewModel.getDisplayName();
            }
            // The picture needs two hops, the model and then its Registration. A null at either
            // step leaves the URL null, and that null is still passed to loadCircleImage.
            if ((dirtyFlags & 0x13L) != 0x0L) {
                Registration registration;
                if (eliteItemViewModel != null) {
                    registration = eliteItemViewModel.getRegistration();
                }
                else {
                    registration = null;
                }
                if (registration != null) {
                    profilePictureUrl = registration.ProfilePictureUrl;
                }
            }
        }
        if ((dirtyFlags & 0x19L) != 0x0L) {
            TextViewBindingAdapter.setText(this.eliteBib, bibTag);
        }
        if ((dirtyFlags & 0x15L) != 0x0L) {
            TextViewBindingAdapter.setText(this.eliteDisplayName, displayName);
        }
        if ((dirtyFlags & 0x13L) != 0x0L) {
            BindingAdapters.loadCircleImage(this.eliteItemProfilePic, profilePictureUrl);
        }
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
            // 0x10 alone suffices, since every mask here includes it.
            this.dirtyFlags = 16L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        // Slot 0, the row model, is the only registration. A true result schedules a rebind.
        return n == 0 && this.onChangeEliteItemViewModel((EliteItemViewModel) o, n2);
    }

    public void setEliteItemViewModel(@Nullable final EliteItemViewModel eliteItemViewModel) {
        this.updateRegistration(0, eliteItemViewModel);
        this.eliteItemViewModel = eliteItemViewModel;
        synchronized (this) {
            // 0x1 is in all three masks, so a row given a new model refreshes every field.
            this.dirtyFlags |= 0x1L;
        }
        // Id 11 is the variable id that setVariable matches.
        this.notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(final int n, @Nullable final Object o) {
        if (11 == n) {
            this.setEliteItemViewModel((EliteItemViewModel) o);
            return true;
        }
        return false;
    }
}

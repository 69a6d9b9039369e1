/*
 * Binds the app-view selection screen's views to an AppSelectionViewModel. It keeps the sixteen
 * view slots found in the layout, records which view-model properties changed as bits in
 * dirtyFlags, and pushes only the affected values into the views when a binding pass runs. Change
 * callbacks arrive through onFieldChange, set bits under the object lock and return true so a
 * rebind is scheduled. executeBindings then takes and clears the bits and reads the view model.
 * Clicks on the four buttons travel through numbered listeners into _internalCallbackOnClick,
 * which turns the number into an EventTileViewType and passes it to the view model.
 */
package nl.jalnedex.projectx.events.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevik.eventapp.config.appviewselector.viewmodel.AppSelectionViewModel;
import com.dornevik.eventapp.config.models.EventTileViewType;
import com.dornevik.eventapp.livetracking.participant.view.BindingAdapters;

import nl.jalnedex.projectx.events.R;

public class AppViewSelectionActivityBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    @NonNull
    public final LinearLayout appViewSelectionButtonContainer;
    @NonNull
    public final ImageView appViewSelectionLogo;
    @NonNull
    public final TextView appViewSelectionParticipantText;
    @NonNull
    public final TextView appViewSelectionSkipButton;
    @NonNull
    public final TextView appViewSelectionSpectatorText;
    @NonNull
    public final TextView appViewSelectionVolunteerText;
    @NonNull
    public final Guideline guideline;
    /**
     * Set only through setAppSelectionViewModel, and may stay null. executeBindings and the click
     * callback each copy it into a local once.
     */
    @Nullable
    private AppSelectionViewModel appSelectionViewModel;
    @NonNull
    private final ImageView backgroundImage;
    @NonNull
    private final ImageView volunteerIcon;
    @NonNull
    private final View divider;
    @NonNull
    private final LinearLayout participantButton;
    @NonNull
    private final ImageView participantIcon;
    @NonNull
    private final LinearLayout spectatorButton;
    @NonNull
    private final ImageView spectatorIcon;
    @NonNull
    private final LinearLayout volunteerButton;
    /**
     * The four listeners are created once in the constructor and attached to their views only on a
     * full refresh.
     */
    @Nullable
    private final View.OnClickListener participantClickListener;
    @Nullable
    private final View.OnClickListener skipClickListener;
    @Nullable
    private final View.OnClickListener volunteerClickListener;
    @Nullable
    private final View.OnClickListener spectatorClickListener;
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Pending-update bits: 0x1 means a new view model or all of its properties, 0x2 to 0x10 are
     * single properties, and 0x20 is a full refresh that also attaches the click listeners. The
     * starting all-ones value is replaced by 0x20 when the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1L;

    static {
        includes = null;
        viewsWithIds = new SparseIntArray();
        AppViewSelectionActivityBinding.viewsWithIds.put(R.id.guideline, 14);
        AppViewSelectionActivityBinding.viewsWithIds.put(R.id.appViewSelectionButtonContainer, 15);
    }

    public AppViewSelectionActivityBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
        // The 1 is the number of observed objects. Its single slot, 0, holds the view model
        // registered in setAppSelectionViewModel.
        super(bindingComponent, root, 1);
        // Fills a 16-entry array indexed by slot: the root at 0, the tagged views at 1 to 13, and
        // the two id-mapped views at 14 and 15.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 16, AppViewSelectionActivityBinding.includes, AppViewSelectionActivityBinding.viewsWithIds);
        this.appViewSelectionButtonContainer = (LinearLayout) bindings[15];
        this.appViewSelectionLogo = (ImageView) bindings[2];
        // Clears the tag mapBindings used to locate this view. The id-mapped guideline and
        // container keep their tags.
        this.appViewSelectionLogo.setTag(null);
        this.appViewSelectionParticipantText = (TextView) bindings[4];
        this.appViewSelectionParticipantText.setTag(null);
        this.appViewSelectionSkipButton = (TextView) bindings[13];
        this.appViewSelectionSkipButton.setTag(null);
        this.appViewSelectionSpectatorText = (TextView) bindings[7];
        this.appViewSelectionSpectatorText.setTag(null);
        this.appViewSelectionVolunteerText = (TextView) bindings[10];
        this.appViewSelectionVolunteerText.setTag(null);
        this.guideline = (Guideline) bindings[14];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.backgroundImage = (ImageView) bindings[1];
        this.backgroundImage.setTag(null);
        this.volunteerIcon = (ImageView) bindings[11];
        this.volunteerIcon.setTag(null);
        this.divider = (View) bindings[12];
        this.divider.setTag(null);
        this.participantButton = (LinearLayout) bindings[3];
        this.participantButton.setTag(null);
        this.participantIcon = (ImageView) bindings[5];
        this.participantIcon.setTag(null);
        this.spectatorButton = (LinearLayout) bindings[6];
        this.spectatorButton.setTag(null);
        this.spectatorIcon = (ImageView) bindings[8];
        this.spectatorIcon.setTag(null);
        this.volunteerButton = (LinearLayout) bindings[9];
        this.volunteerButton.setTag(null);
        // Ties this binding to the root view so the binding can later be looked up from it.
        this.setRootTag(root);
        // Each listener carries an id that _internalCallbackOnClick switches on: 1 participant, 2
        // spectator, 3 volunteer, 4 skip.
        this.participantClickListener = new OnClickListener(this, 1);
        this.skipClickListener = new OnClickListener(this, 4);
        this.volunteerClickListener = new OnClickListener(this, 3);
        this.spectatorClickListener = new OnClickListener(this, 2);
        // Sets the full-refresh bit and schedules the first pass, so the listeners are attached
        // even if no view model is ever supplied.
        this.invalidateAll();
    }

    // Maps generated BR field ids of the view model to dirty flag bits.
    private boolean onChangeAppSelectionViewModel(final AppSelectionViewModel object, final int fieldId) {
        // Field id 0 means every property may have changed, so it sets the same bit as replacing
        // the view model, and all four value masks include that bit.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        if (fieldId == 4) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
                return true;
            }
        }
        // Example: field id 16 sets 0x4, and only the logo mask 0x25 contains that bit, so the
        // next pass reloads just the logo.
        if (fieldId == 16) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
                return true;
            }
        }
        if (fieldId == 61) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
                return true;
            }
        }
        if (fieldId == 56) {
            synchronized (this) {
                this.dirtyFlags |= 0x10L;
                return true;
            }
        }
        // Unrecognised ids return false, so no rebind is scheduled for them.
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(final int n, final View view) {
        // Copied to a local so the null check and the call use the same reference.
        final AppSelectionViewModel appSelectionViewModel = this.appSelectionViewModel;
        final EventTileViewType eventTileViewType;
        switch (n) {
            case 1: {
                eventTileViewType = EventTileViewType.Participant;
                break;
            }
            case 2: {
                eventTileViewType = EventTileViewType.Spectator;
                break;
            }
            case 3: {
                eventTileViewType = EventTileViewType.Volunteer;
                break;
            }
            // The skip button reports the same Spectator type as the spectator button; onItemClick
            // can tell them apart only by the view passed along.
            case 4: {
                eventTileViewType = EventTileViewType.Spectator;
                break;
            }
            default: {
                return;
            }
        }
        // With no view model set, the click is dropped.
        if (appSelectionViewModel != null) {
            appSelectionViewModel.onItemClick(view, eventTileViewType);
        }
    }

    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        // The bits are read and cleared under the lock, so a change arriving during this pass sets
        // fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final AppSelectionViewModel appSelectionViewModel = this.appSelectionViewModel;
        String eventLogoUrl = null;
        String backgroundImageUrl = null;
        boolean showVolunteer = false;
        int textColor = 0;
        // 0x3F covers every bit, so any pending work reads the view model. With no view model, the
        // defaults (null URLs, color 0, false) are passed to the views below as they are.
        if ((dirtyFlags & 0x3FL) != 0x0L && appSelectionViewModel != null) {
            // Each mask is 0x20, plus one property bit, plus 0x1. For example, 0x25 is 0x20 + 0x4
            // + 0x1, so the logo is read on a full refresh, on a view-model swap, or on a field-16
            // change.
            if ((dirtyFlags & 0x25L) != 0x0L) {
                eventLogoUrl = appSelectionViewModel.getEventLogo();
            }
            if ((dirtyFlags & 0x23L) != 0x0L) {
                backgroundImageUrl = appSelectionViewModel.getBackgroundImage();
            }
            if ((dirtyFlags & 0x31L) != 0x0L) {
                showVolunteer = appSelectionViewModel.getShowVolunteer();
            }
            if ((dirtyFlags & 0x29L) != 0x0L) {
                textColor = appSelectionViewModel.getTextColor();
            }
        }
        if ((dirtyFlags & 0x25L) != 0x0L) {
            BindingAdapters.centerCrop(this.appViewSelectionLogo, eventLogoUrl);
        }
        // One color goes to all four labels and tints the three icons, so a field-61 change (bit
        // 0x8) recolors the whole button row at once.
        if ((dirtyFlags & 0x29L) != 0x0L) {
            this.appViewSelectionParticipantText.setTextColor(textColor);
            this.appViewSelectionSkipButton.setTextColor(textColor);
            this.appViewSelectionSpectatorText.setTextColor(textColor);
            this.appViewSelectionVolunteerText.setTextColor(textColor);
            // Image tinting is only available from API 21
            if (this.getBuildSdkInt() >= 21) {
                this.volunteerIcon.setImageTintList(Converters.convertColorToColorStateList(textColor));
                this.participantIcon.setImageTintList(Converters.convertColorToColorStateList(textColor));
                this.spectatorIcon.setImageTintList(Converters.convertColorToColorStateList(textColor));
            }
        }
        // Only the full-refresh bit attaches the listeners. Swapping the view model does not
        // reattach them, and clicks reach the new model through the field read in the callback.
        if ((dirtyFlags & 0x20L) != 0x0L) {
            this.appViewSelectionSkipButton.setOnClickListener(this.skipClickListener);
            this.participantButton.setOnClickListener(this.participantClickListener);
            this.spectatorButton.setOnClickListener(this.spectatorClickListener);
            this.volunteerButton.setOnClickListener(this.volunteerClickListener);
        }
        if ((dirtyFlags & 0x23L) != 0x0L) {
            BindingAdapters.centerCrop(this.backgroundImage, backgroundImageUrl);
        }
        // The divider and the volunteer button share one visibility, driven by field 56 through
        // bit 0x10.
        if ((dirtyFlags & 0x31L) != 0x0L) {
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.divider, showVolunteer);
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.volunteerButton, showVolunteer);
        }
    }

    @Nullable
    public AppSelectionViewModel getAppSelectionViewModel() {
        return this.appSelectionViewModel;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including right after construction.
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x20 alone is enough, because every mask in executeBindings
            // includes it.
            this.dirtyFlags = 32L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        // Slot 0 is the only registration and holds the view model. A true result lets the base
        // class schedule a rebind.
        return n == 0 && this.onChangeAppSelectionViewModel((AppSelectionViewModel)o, n2);
    }

    public void setAppSelectionViewModel(@Nullable final AppSelectionViewModel appSelectionViewModel) {
        // Moves the change listener from any previous view model to this one; a null argument just
        // stops listening.
        this.updateRegistration(0, appSelectionViewModel);
        this.appSelectionViewModel = appSelectionViewModel;
        synchronized (this) {
            // Bit 0x1 is in every value mask, so a new model refreshes images, colors and
            // visibility, but not the click listeners.
            this.dirtyFlags |= 0x1L;
        }
        // Announces the change under variable id 2, the same id that setVariable accepts.
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(final int n, @Nullable final Object o) {
        // Id 2 is this layout's only variable. Other ids return false so callers can tell the
        // value was not taken, and an object of the wrong type fails the cast.
        if (2 == n) {
            this.setAppSelectionViewModel((AppSelectionViewModel)o);
            return true;
        }
        return false;
    }
}

/*
 * Keeps the participant detail screen in step with one observable view model by turning every
 * change into bits first and touching views later. The constructor casts the forty mapped views
 * once and builds eight click forwarders; setParticipantViewModel, invalidateAll and onFieldChange
 * then only set bits and ask for a rebind. executeBindings takes and clears those bits under the
 * object lock, reads just the getters whose bits are set, and passes the values to view setters
 * and card adapters under the same masks. Every getter and view test includes bit 0, a new or null
 * view model, and bit 41, a full invalidation, while click listeners are attached on bit 41 alone.
 * Clicks return through _internalCallbackOnClick, which forwards each to the view model current at
 * click time or drops it when there is none.
 */
package nl.jalnedex.projectx.events.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornevik.eventapp.scorerun.R;

/**
 * Binds the participant detail layout to a ParticipantViewModel and routes eight click sources
 * back to it. All view state lives in the dirty bits of mDirtyFlags. Those bits decide which
 * getters are read and which views are touched on the next executeBindings pass.
 */
public class ParticipantDetailFragmentBinding extends android.databinding.ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Null because no other bound layout is included here, so mapBindings builds no nested
     * bindings and every slot in its result is a plain View.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the array mapBindings returns; views listed here are found by
     * id, every other slot by the binding tag its view carries in the layout.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression. They take indices 33–38, after the 33
        // expression-bound views at 0–32; the video card (binding_39) follows, so mapBindings
        // must be asked for 40 slots in all.
        sViewsWithIds = new android.util.SparseIntArray();
        // Each slot number must match a cast in the constructor, e.g. slot 33 is read back as a
        // CollapsingToolbarLayout; moving an id to another slot without changing that cast throws
        // ClassCastException at construction.
        sViewsWithIds.put(R.id.participantCollapsingToolbar, 33);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.participant_detail_fragment_share_progress_image, 34);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.participant_detail_fragment_share_progress_text, 35);
        // Slots 33 to 38 are exposed as public fields only: executeBindings never reads or writes
        // any of them, so their content is left to the code that holds this binding.
        sViewsWithIds.put(R.id.participantToolbar, 36);
        sViewsWithIds.put(nl.jalnedex.projectx.events.R.id.participantContent, 37);
        sViewsWithIds.put(R.id.participantFooterBanner, 38);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    /**
     * Backdrop image, slot 1; centerCrop gets backdropImageUrl whenever bit 1, bit 0 or bit 41 is
     * set, and a null URL when no view model is set.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * Initials badge, slot 2: background from roundedDrawable (bit 2), text from initials (bit 3)
     * and visibility from the negated showProfilePicture (bit 4), each in its own block so one
     * property change calls one setter.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * Profile picture, slot 3, loaded through loadCircleImage; it gets showProfilePicture while
     * mboundView2 gets its negation, so the two views always receive opposite visibility values.
     */
    @NonNull
    private final android.widget.ImageView mboundView3;
    /**
     * Shows displayName; the same value is passed to the live photo card as its external id, so
     * both change on bit 6.
     */
    @NonNull
    private final android.widget.TextView mboundView4;
    /**
     * Description text, refreshed on bit 7 from the description getter.
     */
    @NonNull
    private final android.widget.TextView mboundView5;
    /**
     * Slot 6 gets the negation of userHasClaimedBib, the value mboundView12 gets directly, so
     * exactly one of the two is told to be visible.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView6;
    /**
     * Follow click target: mCallback20 forwards its clicks as source 1 to onFollowButtonClick;
     * nothing else is bound to it.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView7;
    /**
     * Gets followingDisplayedParticipant as its visibility, refreshed on bit 9 together with the
     * follow text in mboundView9.
     */
    @NonNull
    private final android.widget.ImageView mboundView8;
    /**
     * Follow text: one of two string resources, looked up through this view's own Resources and
     * chosen by followingDisplayedParticipant.
     */
    @NonNull
    private final android.widget.TextView mboundView9;
    /**
     * Notification click target: mCallback21 forwards its clicks as source 2 to
     * onNotificationButtonClick.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView10;
    /**
     * Notification icon; both candidate drawables are fetched through this view, and the filled
     * one is chosen only when notificationsEnabledForParticipant is true.
     */
    @NonNull
    private final android.widget.ImageView mboundView11;
    /**
     * Slot 12 is shown by userHasClaimedBib directly, the counterpart of mboundView6; it has no
     * click listener.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView12;
    /**
     * Click target only, source 3 through mCallback22, which calls startBibClaimActivity with 1.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView13;
    /**
     * GPS icon, one of two drawables picked by hasGpsPermission in the same block as the GPS
     * button text.
     */
    @NonNull
    private final android.widget.ImageView mboundView14;
    /**
     * Public, yet any text set on it from outside is replaced on the next pass with bit 11, bit 0
     * or bit 41 set; its Resources also supply the two GPS strings.
     */
    @NonNull
    public final android.widget.TextView participantGpsTrackingButtonText;
    /**
     * Visible by socialSharingEnabled (bit 12); its clicks go through mCallback23 as source 4 to
     * startBibClaimActivity with 2.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView16;
    /**
     * Elite button: text from bit 13, visibility from bit 14 and clicks through mCallback24 as
     * source 5; the text and the visibility are set in separate blocks.
     */
    @NonNull
    private final android.widget.Button mboundView17;
    /**
     * External photos card: name from firstName (bit 15), link from personalPhotoLinkUrl (bit 16),
     * visibility from showPersonalPhotosButton (bit 17).
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.ExternalPhotosCard mboundView18;
    /**
     * Live photo card: external id from displayName, photo model from bit 18, visibility from
     * shouldShowPhotoCard on bit 19.
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.LivePhotoCard mboundView19;
    /**
     * Video card at slot 39: name from firstName, visibility and poster from the video model read
     * in the photo block, clicks through mCallback27 as source 8.
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.PersonalVideoCard mboundView39;
    /**
     * Public race goal card: visibility from userHasClaimedBib, race summary from currentRace and
     * registration from bit 33.
     */
    @NonNull
    public final com.dornevik.eventapp.livetracking.participant.view.cards.RaceGoalCard participantRaceGoalCard;
    /**
     * Public; its only binding is visibility from userHasClaimedBib.
     */
    @NonNull
    public final com.dornevik.eventapp.livetracking.participant.view.cards.RaceStartRunCard participantRaceStartRunCard;
    /**
     * Countdown card: color, raceDate, raceName and visibility, four separate blocks on bits 20 to
     * 23.
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.CountdownCard mboundView20;
    /**
     * Finish time card: receives color, currentRace, participantResult and participantSummary, and
     * is shown by showFinishTimeCard (bit 27).
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.FinishTimeCard mboundView21;
    /**
     * Single-sport stats card: color, currentRace through setEventRaceSummary, participantSummary,
     * and visibility on bit 28.
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.SingleSportStatsCard mboundView22;
    /**
     * Multi-sport stats card: color, currentRace, participantResult, liveRacePosition and
     * visibility on bit 30.
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.MultiSportStatsCard mboundView23;
    /**
     * Results card: color, participantResult and visibility on bit 31.
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.ResultsCard mboundView24;
    /**
     * Live ranking card: liveRankingSummary (bit 32), registration (bit 33) and visibility (bit
     * 34).
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.LiveRankingCard mboundView25;
    /**
     * Single-sport splits card: liveRacePosition, resultSplits, sportType and visibility on bit
     * 37; it takes no race summary.
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.SingleSportSplitsCard mboundView26;
    /**
     * Multi-sport splits card: currentRace, liveRacePosition and visibility on bit 38.
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.MultiSportSplitsCard mboundView27;
    /**
     * Multi-sport result splits card: currentRace, participantResult and visibility on bit 39.
     */
    @NonNull
    private final com.dornevik.eventapp.livetracking.participant.view.cards.MultiSportResultSplitsCard mboundView28;
    /**
     * Public; visible by userHasClaimedBib, and its clicks go through mCallback25 as source 6 to
     * unconnectBibCardClick.
     */
    @NonNull
    public final com.dornevik.eventapp.livetracking.participant.view.cards.UnconnectBibCard participantUnconnectBibCard;
    /**
     * Public map button: visibility from bit 40 and clicks through mCallback26 as source 7 to
     * onShowOnMapClick.
     */
    @NonNull
    public final android.widget.Button participantShowOnMapButton;
    /**
     * First of six views found by id (slots 33 to 38): the constructor only casts them, without
     * clearing a tag, and no binding block writes them.
     */
    @NonNull
    public final android.support.design.widget.CollapsingToolbarLayout participantCollapsingToolbar;
    @NonNull
    public final android.widget.ImageView participantDetailFragmentShareProgressImage;
    @NonNull
    public final android.widget.TextView participantDetailFragmentShareProgressText;
    @NonNull
    public final android.support.v7.widget.Toolbar participantToolbar;
    @NonNull
    public final android.widget.LinearLayout participantContent;
    @NonNull
    public final nl.sybelix.common.ui.AspectRatioImageView participantFooterBanner;
    // variables
    @Nullable
    private com.dornevik.eventapp.livetracking.participant.viewmodel.ParticipantViewModel mParticipantViewModel;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback25;
    /**
     * Each mCallbackN is built with source id N minus 19, e.g. mCallback25 carries 6 and reaches
     * unconnectBibCardClick; the numbers in the names are not the source ids.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback26;
    @Nullable
    private final android.view.View.OnClickListener mCallback23;
    @Nullable
    private final android.view.View.OnClickListener mCallback24;
    @Nullable
    private final android.view.View.OnClickListener mCallback21;
    @Nullable
    private final android.view.View.OnClickListener mCallback20;
    @Nullable
    private final android.view.View.OnClickListener mCallback22;
    @Nullable
    private final android.view.View.OnClickListener mCallback27;

    /**
     * root must be the inflated root of this layout; each cast assumes the view type at its slot,
     * so a layout change that swaps a view's class throws ClassCastException here.
     */
    public ParticipantDetailFragmentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the count of observable slots: slot 0 holds the view model, matching
        // updateRegistration(0, …) and the single case in onFieldChange.
        super(bindingComponent, root, 1);
        // 40 must equal the highest index used below plus one. A larger layout with an unchanged
        // count would leave views unmapped.
        final Object[] bindings = mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds);
        // Fields are named after their slots, so mboundViewN is bindings[N]; the assignment order
        // does not matter because each slot is read once.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the binding tag that mapBindings used to find this view, so the view's tag is
        // free again once the lookup is done.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.LinearLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.ImageView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.LinearLayout) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.ImageView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView16 = (android.widget.LinearLayout) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.Button) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (com.dornevik.eventapp.livetracking.participant.view.cards.ExternalPhotosCard) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (com.dornevik.eventapp.livetracking.participant.view.cards.LivePhotoCard) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView39 = (com.dornevik.eventapp.livetracking.participant.view.cards.PersonalVideoCard) bindings[39];
        this.mboundView39.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView20 = (com.dornevik.eventapp.livetracking.participant.view.cards.CountdownCard) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (com.dornevik.eventapp.livetracking.participant.view.cards.FinishTimeCard) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (com.dornevik.eventapp.livetracking.participant.view.cards.SingleSportStatsCard) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (com.dornevik.eventapp.livetracking.participant.view.cards.MultiSportStatsCard) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView24 = (com.dornevik.eventapp.livetracking.participant.view.cards.ResultsCard) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (com.dornevik.eventapp.livetracking.participant.view.cards.LiveRankingCard) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView26 = (com.dornevik.eventapp.livetracking.participant.view.cards.SingleSportSplitsCard) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (com.dornevik.eventapp.livetracking.participant.view.cards.MultiSportSplitsCard) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (com.dornevik.eventapp.livetracking.participant.view.cards.MultiSportResultSplitsCard) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.ImageView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        // Slots found through sViewsWithIds carry no binding tag, so these six assignments have no
        // setTag(null) after them.
        this.participantCollapsingToolbar = (android.support.design.widget.CollapsingToolbarLayout) bindings[33];
        this.participantContent = (android.widget.LinearLayout) bindings[37];
        this.participantDetailFragmentShareProgressImage = (android.widget.ImageView) bindings[34];
        this.participantDetailFragmentShareProgressText = (android.widget.TextView) bindings[35];
        this.participantFooterBanner = (nl.sybelix.common.ui.AspectRatioImageView) bindings[38];
        // Slot 15 is public and is also the source of Resources for the GPS strings in
        // executeBindings.
        this.participantGpsTrackingButtonText = (android.widget.TextView) bindings[15];
        this.participantGpsTrackingButtonText.setTag(null);
        // Slots 29 to 32 are tagged views kept in public fields; their tags are cleared like the
        // private ones.
        this.participantRaceGoalCard = (com.dornevik.eventapp.livetracking.participant.view.cards.RaceGoalCard) bindings[29];
        this.participantRaceGoalCard.setTag(null);
        this.participantRaceStartRunCard = (com.dornevik.eventapp.livetracking.participant.view.cards.RaceStartRunCard) bindings[30];
        this.participantRaceStartRunCard.setTag(null);
        this.participantShowOnMapButton = (android.widget.Button) bindings[32];
        this.participantShowOnMapButton.setTag(null);
        this.participantToolbar = (android.support.v7.widget.Toolbar) bindings[36];
        this.participantUnconnectBibCard = (com.dornevik.eventapp.livetracking.participant.view.cards.UnconnectBibCard) bindings[31];
        this.participantUnconnectBibCard.setTag(null);
        // Runs after the setTag(null) calls, so clearing mboundView0's tag cannot undo the root
        // tag when slot 0 is the root view; the tag lets the library find this binding from the
        // view.
        setRootTag(root);
        // listeners
        mCallback25 = new android.databinding.generated.callback.OnClickListener(this, 6);
        // The eight forwarders exist from here on but reach views only in the bit-41 block of
        // executeBindings, so no click can arrive before the first pass.
        mCallback26 = new android.databinding.generated.callback.OnClickListener(this, 7);
        mCallback23 = new android.databinding.generated.callback.OnClickListener(this, 4);
        mCallback24 = new android.databinding.generated.callback.OnClickListener(this, 5);
        mCallback21 = new android.databinding.generated.callback.OnClickListener(this, 2);
        mCallback20 = new android.databinding.generated.callback.OnClickListener(this, 1);
        mCallback22 = new android.databinding.generated.callback.OnClickListener(this, 3);
        mCallback27 = new android.databinding.generated.callback.OnClickListener(this, 8);
        // Replaces the all-ones start value with bit 41 and schedules the first pass; if no view
        // model is set by then, every view gets the defaults: false, null or 0.
        invalidateAll();
    }

    /**
     * Marks the whole layout stale: the next pass rereads every getter and reattaches every click
     * listener.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, dropping pending property bits; nothing is lost,
                // because every test in executeBindings includes bit 41.
                mDirtyFlags = 0x20000000000L;
        }
        // Called outside the lock; it only schedules executeBindings, which takes the lock again
        // to read the bits.
        requestRebind();
    }

    /**
     * True for any set bit, the all-ones start value included; there are no nested bindings whose
     * state would also need checking.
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
     * Accepts only variable id 29, the same id setParticipantViewModel notifies; any other id
     * returns false, telling the caller the variable does not belong here. A value of another
     * class throws ClassCastException at the cast, while null passes through.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (29 == variableId) {
            setParticipantViewModel((com.dornevik.eventapp.livetracking.participant.viewmodel.ParticipantViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Also used to clear: with null the next pass calls no getter, so every view is written with
     * the defaults declared in executeBindings.
     */
    public void setParticipantViewModel(@Nullable com.dornevik.eventapp.livetracking.participant.viewmodel.ParticipantViewModel ParticipantViewModel) {
        // Must come first: it moves the slot-0 listener to the new model, so its property changes
        // arrive at onFieldChange with local id 0 and the old model no longer reaches this
        // binding.
        updateRegistration(0, ParticipantViewModel);
        this.mParticipantViewModel = ParticipantViewModel;
        synchronized(this) {
            // Bit 0 is part of every getter test, so a new model refreshes every value; it does
            // not reattach listeners, which need no update since they read mParticipantViewModel
            // at click time.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that its variable 29 changed.
        notifyPropertyChanged(29);
        // Schedules the pass that applies bit 0; since the setter only ORs bits, repeated calls
        // before that pass are handled by a single read of the latest model.
        super.requestRebind();
    }

    /**
     * Returns true only when a bit was set; the base class then requests a rebind, so a field id
     * this binding does not know causes no pass.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeParticipantViewModel((com.dornevik.eventapp.livetracking.participant.viewmodel.ParticipantViewModel) object, fieldId);
        }
        // Only slot 0 is registered, so any other local id returns false.
        return false;
    }
    /**
     * Turns a property id from the view model into bits of mDirtyFlags; only fieldId is read, not
     * the model. Most ids set one bit, some set several, and different ids may share a bit.
     */
    private boolean onChangeParticipantViewModel(com.dornevik.eventapp.livetracking.participant.viewmodel.ParticipantViewModel ParticipantViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Id 0 is the library's id for a change of all properties, so it sets bit 0
                    // and every getter is read again on the next pass.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    // Single-bit cases refresh one getter and its views: id 3 sets bit 1, the next
                    // pass reads backdropImageUrl and calls centerCrop on mboundView1, and nothing
                    // else.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized(this) {
                    // Id 38 sets thirteen bits: 2 to 9 (roundedDrawable through
                    // followingDisplayedParticipant), 13 to 15 (elite text, elite visibility,
                    // firstName), 20 (color) and 33 (registration).
                    mDirtyFlags |= 0x20010e3fcL;
            }
            return true;
        }
        else if (fieldId == 40) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 52) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    // Id 64 sets bit 8, userHasClaimedBib, whose single block writes five views:
                    // mboundView12, mboundView6 and three public cards.
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    // Id 26 sets bit 10, so the notification icon is picked again on the next
                    // pass.
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    // Id 20 sets bit 11, which refreshes both GPS views together.
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 59) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    // Id 23 sets thirteen bits: 16, 17, 23, 26 to 30, 32, 34, 37, 38 and 40,
                    // covering the photo link and button, participantSummary, liveRacePosition,
                    // liveRankingSummary and eight card or button visibility flags.
                    mDirtyFlags |= 0x1657c830000L;
            }
            return true;
        }
        else if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                    // Id 32 sets bits 18 and 19, so photoModel, the video model read with it, and
                    // shouldShowPhotoCard are all reloaded; no other id sets bit 18.
                    mDirtyFlags |= 0xc0000L;
            }
            return true;
        }
        else if (fieldId == 42) {
            synchronized(this) {
                    // Id 42 sets bit 19 alone, which refreshes only the live photo card's
                    // visibility.
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    // Id 8 sets bits 21, 22, 24 and 36: raceDate, raceName, currentRace and
                    // sportType; it is the only id that sets bit 24.
                    mDirtyFlags |= 0x1001600000L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        else if (fieldId == 37) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    // Id 27 sets bit 25, participantResult, and bit 35, resultSplits.
                    mDirtyFlags |= 0x802000000L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    // Id 28 sets bits 26, 27, 28, 30, 38 and 40, all six also in id 23's mask:
                    // participantSummary and five visibility flags.
                    mDirtyFlags |= 0x1405c000000L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        else if (fieldId == 55) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        else if (fieldId == 49) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000000L;
            }
            return true;
        }
        else if (fieldId == 53) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000000L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    // Id 24 sets bit 32; id 23 sets it as well.
                    mDirtyFlags |= 0x100000000L;
            }
            return true;
        }
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000000L;
            }
            return true;
        }
        else if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000000L;
            }
            return true;
        }
        else if (fieldId == 60) {
            synchronized(this) {
                    // Id 60 sets bit 36, sportType, which id 8 also sets.
                    mDirtyFlags |= 0x1000000000L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000000000L;
            }
            return true;
        }
        else if (fieldId == 48) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000000000L;
            }
            return true;
        }
        else if (fieldId == 47) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000000000L;
            }
            return true;
        }
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000000000L;
            }
            // Bit 40, showOnMapVisibility, is the highest property bit; ids 23 and 28 set it too.
            return true;
        }
        // Unknown ids leave the flags as they are; the false result reaches onFieldChange, so no
        // rebind is requested.
        return false;
    }

    /**
     * Every forwarder built in the constructor lands here with its source id; the model is read
     * once into a local, so one click sees one model.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.dornevik.eventapp.livetracking.participant.viewmodel.ParticipantViewModel viewModel = mParticipantViewModel;

        // Every case checks the local copy, so a setter on another thread cannot null it between
        // the check and the call; with no model the click is dropped, not queued.
        switch(sourceId) {
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onFollowButtonClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source 2, the notification target mboundView10, passes the clicked view
                    // along.
                    viewModel.onNotificationButtonClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Sources 3 and 4 share startBibClaimActivity, passing 1 for mboundView13 and
                    // 2 for mboundView16.
                    viewModel.startBibClaimActivity(1);
                }
                break;
            }
            case 4: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.startBibClaimActivity(2);
                }
                break;
            }
            case 5: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // The elite button passes no view, unlike sources 1, 2, 6, 7 and 8, which hand
                    // the clicked view to the model.
                    viewModel.eliteParticipantButtonClick();
                }
                break;
            }
            case 6: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.unconnectBibCardClick(callbackArg_0);
                }
                break;
            }
            case 7: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onShowOnMapClick(callbackArg_0);
                }
                break;
            }
            case 8: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // Source 8, the video card, has its listener attached in the same bit-41 block
                    // as the others.
                    viewModel.onPersonalVideoCardClick(callbackArg_0);
                }
                break;
            }
        }
    }
    /**
     * Runs in two phases with matching masks: first each getter whose bits are set is read into a
     * local, then each view whose bits are set is written, so a view gets a default only when the
     * model is null.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change that lands during this pass sets
            // new bits and gets a pass of its own instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults, false, null and 0, are what every view receives when
        // mParticipantViewModel is null.
        boolean viewModelUserHasClaimedBib = false;
        boolean notViewModelUserHasClaimedBib = false;
        com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsSummary viewModelLiveRankingSummary = null;
        com.dornevik.eventapp.api.models.Registration viewModelRegistration = null;
        // viewModelColor defaults to 0, so with no model every colored card receives color 0.
        int viewModelColor = 0;
        boolean viewModelShowOnMapVisibility = false;
        boolean viewModelNotificationsEnabledForParticipant = false;
        android.graphics.drawable.Drawable viewModelNotificationsDrawable = null;
        boolean viewModelShowFinishTimeCard = false;
        boolean viewModelShowPhotoCard = false;
        boolean viewModelFollowingDisplayedParticipant = false;
        java.lang.String viewModelFollowButtonText = null;
        java.lang.String viewModelDescription = null;
        boolean viewModelShowCountdownCard = false;
        java.util.Date viewModelRaceDate = null;
        com.dornevik.eventapp.livetracking.models.SportType viewModelSportType = null;
        boolean viewModelShowPersonalPhotosButton = false;
        boolean viewModelShowLiveRankingCard = false;
        java.lang.String viewModelProfilePictureUrl = null;
        boolean viewModelShowMultiSportSplitsCard = false;
        java.lang.String viewModelPersonalPhotoLinkUrl = null;
        boolean viewModelShowSingleSportSplitsCard = false;
        com.dornevik.eventapp.livetracking.models.LiveRacePosition viewModelLiveRacePosition = null;
        java.lang.String viewModelRaceName = null;
        boolean viewModelShowProfilePicture = false;
        boolean viewModelShowInitials = false;
        boolean viewModelHasGpsPermission = false;
        android.graphics.drawable.Drawable viewModelHasGpsPermissionDrawable = null;
        java.lang.String viewModelGpsTrackingButtonText = null;
        java.lang.String viewModelFirstName = null;
        com.dornevik.eventapp.livetracking.models.ParticipantSummary viewModelParticipantSummary = null;
        com.dornevik.eventapp.livetracking.models.EventRacesModel.EventRaceSummary viewModelCurrentRace = null;
        java.util.List viewModelResultSplits = null;
        java.lang.String viewModelDisplayName = null;
        android.graphics.drawable.GradientDrawable viewModelRoundedDrawable = null;
        boolean viewModelEliteParticipantButtonVisibility = false;
        boolean viewModelSocialSharingEnabled = false;
        boolean viewModelShowMultiSportResultSplitsCard = false;
        com.dornevik.eventapp.livetracking.models.photovideo.ParticipantPhotoResponse viewModelPhotoModel = null;
        com.dornevik.eventapp.livetracking.models.photovideo.ParticipantVideoResponse viewModelVideoModel = null;
        boolean viewModelShowSingleSportStatsCard = false;
        boolean viewModelShowMultiSportStatsCard = false;
        boolean viewModelShowResultsCard = false;
        com.dornevik.eventapp.api.models.results.ParticipantResult viewModelParticipantResult = null;
        java.lang.String viewModelBackdropImageUrl = null;
        java.lang.String viewModelInitials = null;
        java.lang.String viewModelEliteParticipantButtonText = null;

        // variables for viewModel
        com.dornevik.eventapp.livetracking.participant.viewmodel.ParticipantViewModel viewModel = mParticipantViewModel;

        // Mask = bit 41 | bit 8 | bit 0, the pattern of every block: full invalidation, a new
        // model, or this property's own bit. E.g. after id 64 the flags are 0x100, and 0x100 &
        // 0x20000000101 is 0x100, so the block runs.
        if ((dirtyFlags & 0x20000000101L) != 0) {
                if (viewModel != null) {
                    // read viewModel.userHasClaimedBib
                    viewModelUserHasClaimedBib = viewModel.getUserHasClaimedBib();
                }
                // read !viewModel.userHasClaimedBib
                notViewModelUserHasClaimedBib = !viewModelUserHasClaimedBib;
        }
        if ((dirtyFlags & 0x20100000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.liveRankingSummary
                    viewModelLiveRankingSummary = viewModel.getLiveRankingSummary();
                }
        }
        if ((dirtyFlags & 0x20200000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.registration
                    viewModelRegistration = viewModel.getRegistration();
                }
        }
        if ((dirtyFlags & 0x20000100001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.color
                    viewModelColor = viewModel.getColor();
                }
        }
        if ((dirtyFlags & 0x30000000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showOnMapVisibility
                    viewModelShowOnMapVisibility = viewModel.getShowOnMapVisibility();
                }
        }
        if ((dirtyFlags & 0x20000000401L) != 0) {
                if (viewModel != null) {
                    // read viewModel.notificationsEnabledForParticipant
                    viewModelNotificationsEnabledForParticipant = viewModel.getNotificationsEnabledForParticipant();
                }
            // Both candidate icons are fetched through mboundView11, the view that shows the
            // result; the filled icon needs the flag true.
            if (viewModelNotificationsEnabledForParticipant) {
                    dirtyFlags |= 0x800000000000L;
            }
            else {
                    dirtyFlags |= 0x400000000000L;
            }
                // read notificationsEnabledForParticipant ? @drawable/ic_notifications_white_24px : @drawable/ic_notifications_none_white_24px
                viewModelNotificationsDrawable = ((viewModelNotificationsEnabledForParticipant) ? (getDrawableFromResource(mboundView11, R.drawable.ic_notifications_white_24px)) : (getDrawableFromResource(mboundView11, R.drawable.ic_notifications_none_white_24px)));
        }
        if ((dirtyFlags & 0x20008000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showFinishTimeCard
                    viewModelShowFinishTimeCard = viewModel.getShowFinishTimeCard();
                }
        }
        if ((dirtyFlags & 0x20000080001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.shouldShowPhotoCard
                    viewModelShowPhotoCard = viewModel.getShouldShowPhotoCard();
                }
        }
        if ((dirtyFlags & 0x20000000201L) != 0) {
                if (viewModel != null) {
                    // read viewModel.followingDisplayedParticipant
                    viewModelFollowingDisplayedParticipant = viewModel.getFollowingDisplayedParticipant();
                }
            // The follow text is picked here from mboundView9's Resources; mboundView8 gets the
            // raw flag in the view phase.
            if (viewModelFollowingDisplayedParticipant) {
                    dirtyFlags |= 0x80000000000L;
            }
            else {
                    dirtyFlags |= 0x40000000000L;
            }
                // read followingDisplayedParticipant ? @string/event_timing_live_tracking_following : @string/event_timing_live_tracking_follow
                viewModelFollowButtonText = ((viewModelFollowingDisplayedParticipant) ? (mboundView9.getResources().getString(R.string.event_timing_live_tracking_following)) : (mboundView9.getResources().getString(R.string.event_timing_live_tracking_follow)));
        }
        if ((dirtyFlags & 0x20000000081L) != 0) {
                if (viewModel != null) {
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                }
        }
        if ((dirtyFlags & 0x20000800001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showCountdownCard
                    viewModelShowCountdownCard = viewModel.getShowCountdownCard();
                }
        }
        if ((dirtyFlags & 0x20000200001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.raceDate
                    viewModelRaceDate = viewModel.getRaceDate();
                }
        }
        if ((dirtyFlags & 0x21000000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.sportType
                    viewModelSportType = viewModel.getSportType();
                }
        }
        if ((dirtyFlags & 0x20000020001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showPersonalPhotosButton
                    viewModelShowPersonalPhotosButton = viewModel.getShowPersonalPhotosButton();
                }
        }
        if ((dirtyFlags & 0x20400000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showLiveRankingCard
                    viewModelShowLiveRankingCard = viewModel.getShowLiveRankingCard();
                }
        }
        if ((dirtyFlags & 0x20000000021L) != 0) {
                if (viewModel != null) {
                    // read viewModel.profilePictureUrl
                    viewModelProfilePictureUrl = viewModel.getProfilePictureUrl();
                }
        }
        if ((dirtyFlags & 0x24000000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showMultiSportSplitsCard
                    viewModelShowMultiSportSplitsCard = viewModel.getShowMultiSportSplitsCard();
                }
        }
        if ((dirtyFlags & 0x20000010001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.personalPhotoLinkUrl
                    viewModelPersonalPhotoLinkUrl = viewModel.getPersonalPhotoLinkUrl();
                }
        }
        if ((dirtyFlags & 0x22000000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showSingleSportSplitsCard
                    viewModelShowSingleSportSplitsCard = viewModel.getShowSingleSportSplitsCard();
                }
        }
        if ((dirtyFlags & 0x20020000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.liveRacePosition
                    viewModelLiveRacePosition = viewModel.getLiveRacePosition();
                }
        }
        if ((dirtyFlags & 0x20000400001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.raceName
                    viewModelRaceName = viewModel.getRaceName();
                }
        }
        if ((dirtyFlags & 0x20000000011L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showProfilePicture
                    viewModelShowProfilePicture = viewModel.getShowProfilePicture();
                }
                // the initials are shown only when there is no profile picture
                viewModelShowInitials = !viewModelShowProfilePicture;
        }
        // Bit 11 refreshes two views from one read: the icon on mboundView14 and the text on
        // participantGpsTrackingButtonText, written together in one view block.
        if ((dirtyFlags & 0x20000000801L) != 0) {
                if (viewModel != null) {
                    // read viewModel.hasGpsPermission
                    viewModelHasGpsPermission = viewModel.getHasGpsPermission();
                }
            // The icon and the text are picked from the permission flag. With no view model the
            // flag is false, so the location-off icon and text show.
            if (viewModelHasGpsPermission) {
                    dirtyFlags |= 0x200000000000L;
                    dirtyFlags |= 0x2000000000000L;
            }
            else {
                    dirtyFlags |= 0x100000000000L;
                    dirtyFlags |= 0x1000000000000L;
            }
                // read hasGpsPermission ? @drawable/ic_location_on : @drawable/ic_location_off
                viewModelHasGpsPermissionDrawable = ((viewModelHasGpsPermission) ? (getDrawableFromResource(mboundView14, R.drawable.ic_location_on)) : (getDrawableFromResource(mboundView14, R.drawable.ic_location_off)));
                viewModelGpsTrackingButtonText = ((viewModelHasGpsPermission) ? (participantGpsTrackingButtonText.getResources().getString(R.string.event_timing_live_gps_tracking_on)) : (participantGpsTrackingButtonText.getResources().getString(R.string.event_timing_live_gps_tracking_off)));
        }
        if ((dirtyFlags & 0x20000008001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.firstName
                    viewModelFirstName = viewModel.getFirstName();
                }
        }
        if ((dirtyFlags & 0x20004000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.participantSummary
                    viewModelParticipantSummary = viewModel.getParticipantSummary();
                }
        }
        // currentRace is read once and handed to six cards below.
        if ((dirtyFlags & 0x20001000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.currentRace
                    viewModelCurrentRace = viewModel.getCurrentRace();
                }
        }
        if ((dirtyFlags & 0x20800000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.resultSplits
                    viewModelResultSplits = viewModel.getResultSplits();
                }
        }
        if ((dirtyFlags & 0x20000000041L) != 0) {
                if (viewModel != null) {
                    // read viewModel.displayName
                    viewModelDisplayName = viewModel.getDisplayName();
                }
        }
        if ((dirtyFlags & 0x20000000005L) != 0) {
                if (viewModel != null) {
                    // read viewModel.roundedDrawable
                    viewModelRoundedDrawable = viewModel.getRoundedDrawable();
                }
        }
        // The ternary yields a Boolean that is null when there is no model; safeUnbox turns null,
        // from there or from the getter, into false.
        if ((dirtyFlags & 0x20000004001L) != 0) {
                // read viewModel.eliteParticipantButtonVisibility
                viewModelEliteParticipantButtonVisibility = android.databinding.ViewDataBinding.safeUnbox(viewModel != null ? viewModel.getEliteParticipantButtonVisibility() : null);
        }
        if ((dirtyFlags & 0x20000001001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.socialSharingEnabled
                    viewModelSocialSharingEnabled = viewModel.getSocialSharingEnabled();
                }
        }
        if ((dirtyFlags & 0x28000000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showMultiSportResultSplitsCard
                    viewModelShowMultiSportResultSplitsCard = viewModel.getShowMultiSportResultSplitsCard();
                }
        }
        // Both models are read only here, so the video card's visibility and poster change only on
        // bit 18, bit 0 or bit 41.
        if ((dirtyFlags & 0x20000040001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.photoModel
                    viewModelPhotoModel = viewModel.getPhotoModel();
                    // The video comes with the result, whose setter notifies the photos (id 32)
                    // just before it sets the video, so the video card rides on this flag.
                    viewModelVideoModel = viewModel.getVideoModel();
                }
        }
        if ((dirtyFlags & 0x20010000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showSingleSportStatsCard
                    viewModelShowSingleSportStatsCard = viewModel.getShowSingleSportStatsCard();
                }
        }
        if ((dirtyFlags & 0x20040000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showMultiSportStatsCard
                    viewModelShowMultiSportStatsCard = viewModel.getShowMultiSportStatsCard();
                }
        }
        if ((dirtyFlags & 0x20080000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showResultsCard
                    viewModelShowResultsCard = viewModel.getShowResultsCard();
                }
        }
        if ((dirtyFlags & 0x20002000001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.participantResult
                    viewModelParticipantResult = viewModel.getParticipantResult();
                }
        }
        // Mask 0x20000000003 is bits 41, 1 and 0; the same mask guards the centerCrop call.
        if ((dirtyFlags & 0x20000000003L) != 0) {
                if (viewModel != null) {
                    // read viewModel.backdropImageUrl
                    viewModelBackdropImageUrl = viewModel.getBackdropImageUrl();
                }
        }
        if ((dirtyFlags & 0x20000000009L) != 0) {
                if (viewModel != null) {
                    // read viewModel.initials
                    viewModelInitials = viewModel.getInitials();
                }
        }
        if ((dirtyFlags & 0x20000002001L) != 0) {
                if (viewModel != null) {
                    // read viewModel.eliteParticipantButtonText
                    viewModelEliteParticipantButtonText = viewModel.getEliteParticipantButtonText();
                }
        }

        // The view phase repeats each read mask exactly, so no view is written from a local that
        // was skipped above.
        if ((dirtyFlags & 0x20000000003L) != 0) {
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.centerCrop(this.mboundView1, viewModelBackdropImageUrl);
        }
        // Only bit 41 attaches the listeners; no property id and no new model sets it, so they are
        // attached on the first pass and after each invalidateAll.
        if ((dirtyFlags & 0x20000000000L) != 0) {
            this.mboundView10.setOnClickListener(mCallback21);
            this.mboundView13.setOnClickListener(mCallback22);
            this.mboundView16.setOnClickListener(mCallback23);
            this.mboundView17.setOnClickListener(mCallback24);
            this.mboundView7.setOnClickListener(mCallback20);
            this.participantShowOnMapButton.setOnClickListener(mCallback26);
            this.participantUnconnectBibCard.setOnClickListener(mCallback25);
            this.mboundView39.setOnClickListener(mCallback27);
        }
        if ((dirtyFlags & 0x20000000401L) != 0) {
            // With no model the flag is false, so the ic_notifications_none_white_24px icon is
            // set.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView11, viewModelNotificationsDrawable);
        }
        if ((dirtyFlags & 0x20000000101L) != 0) {
            // One read feeds five views: mboundView12 and the three public cards get the flag,
            // mboundView6 its negation; a null model gives the cards false and mboundView6 true.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setVisibility(this.mboundView12, viewModelUserHasClaimedBib);
            com.dornevik.eventapp.util.databinding.BindingAdapters.setVisibility(this.mboundView6, notViewModelUserHasClaimedBib);
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.participantRaceGoalCard, viewModelUserHasClaimedBib);
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.participantRaceStartRunCard, viewModelUserHasClaimedBib);
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.participantUnconnectBibCard, viewModelUserHasClaimedBib);
        }
        if ((dirtyFlags & 0x20000000801L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView14, viewModelHasGpsPermissionDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.participantGpsTrackingButtonText, viewModelGpsTrackingButtonText);
        }
        if ((dirtyFlags & 0x20000001001L) != 0) {
            // Visibility of the clickable mboundView16, source 4, follows socialSharingEnabled
            // alone.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setVisibility(this.mboundView16, viewModelSocialSharingEnabled);
        }
        if ((dirtyFlags & 0x20000002001L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView17, viewModelEliteParticipantButtonText);
        }
        if ((dirtyFlags & 0x20000004001L) != 0) {
            // Visibility comes from the unboxed value, false when the getter returned null.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView17, viewModelEliteParticipantButtonVisibility);
        }
        if ((dirtyFlags & 0x20000008001L) != 0) {
            // firstName feeds two cards: the external photos card through an adapter and the video
            // card through its own setter.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setName(this.mboundView18, viewModelFirstName);
            this.mboundView39.setParticipantName(viewModelFirstName);
        }
        if ((dirtyFlags & 0x20000010001L) != 0) {
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setUrl(this.mboundView18, viewModelPersonalPhotoLinkUrl);
        }
        if ((dirtyFlags & 0x20000020001L) != 0) {
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView18, viewModelShowPersonalPhotosButton);
        }
        if ((dirtyFlags & 0x20000000041L) != 0) {
            // displayName is both the live photo card's external id and mboundView4's text.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setExternalIdToPhotoCard(this.mboundView19, viewModelDisplayName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelDisplayName);
        }
        if ((dirtyFlags & 0x20000040001L) != 0) {
            // The video card is set visible only when a video model exists, and its poster URL
            // falls back to null without one.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setPhotoModel(this.mboundView19, viewModelPhotoModel);
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView39, viewModelVideoModel != null);
            this.mboundView39.setBackgroundImageUrl(viewModelVideoModel != null ? viewModelVideoModel.PosterImageUrl : null);
        }
        if ((dirtyFlags & 0x20000080001L) != 0) {
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView19, viewModelShowPhotoCard);
        }
        if ((dirtyFlags & 0x20000000005L) != 0) {
            // mboundView2 has three blocks (bits 2, 3 and 4) so each of its properties is
            // reapplied only when its own bit or bit 0 or 41 is set.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView2, viewModelRoundedDrawable);
        }
        if ((dirtyFlags & 0x20000000009L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelInitials);
        }
        if ((dirtyFlags & 0x20000000011L) != 0) {
            // Opposite values of one read: with no model the initials view gets true and the
            // picture view false.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView2, viewModelShowInitials);
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView3, viewModelShowProfilePicture);
        }
        if ((dirtyFlags & 0x20000100001L) != 0) {
            // color goes to slots 20 to 24 only; cards 25 to 28 are not colored here.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantColor(this.mboundView20, viewModelColor);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantColor(this.mboundView21, viewModelColor);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantColor(this.mboundView22, viewModelColor);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantColor(this.mboundView23, viewModelColor);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantColor(this.mboundView24, viewModelColor);
        }
        if ((dirtyFlags & 0x20000200001L) != 0) {
            // The countdown card takes date, name and visibility in three more blocks, on bits 21,
            // 22 and 23.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setRaceDate(this.mboundView20, viewModelRaceDate);
        }
        if ((dirtyFlags & 0x20000400001L) != 0) {
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setRaceName(this.mboundView20, viewModelRaceName);
        }
        if ((dirtyFlags & 0x20000800001L) != 0) {
            // Each card's visibility has its own bit, so toggling one card never reapplies another
            // card's data.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView20, viewModelShowCountdownCard);
        }
        if ((dirtyFlags & 0x20001000001L) != 0) {
            // currentRace fans out to six cards through three adapter names: setCurrentRace for
            // the finish card, setEventRaceSummary for the single-sport stats card and
            // setRaceSummary for the rest.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setCurrentRace(this.mboundView21, viewModelCurrentRace);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setEventRaceSummary(this.mboundView22, viewModelCurrentRace);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setRaceSummary(this.mboundView23, viewModelCurrentRace);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setRaceSummary(this.mboundView27, viewModelCurrentRace);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setRaceSummary(this.mboundView28, viewModelCurrentRace);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setRaceSummary(this.participantRaceGoalCard, viewModelCurrentRace);
        }
        if ((dirtyFlags & 0x20002000001L) != 0) {
            // participantResult goes to four cards: finish time, multi-sport stats, results and
            // multi-sport result splits.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantResult(this.mboundView21, viewModelParticipantResult);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantResult(this.mboundView23, viewModelParticipantResult);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantResult(this.mboundView24, viewModelParticipantResult);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantResult(this.mboundView28, viewModelParticipantResult);
        }
        if ((dirtyFlags & 0x20004000001L) != 0) {
            // participantSummary reaches the finish-time and single-sport stats cards only.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantSummary(this.mboundView21, viewModelParticipantSummary);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setParticipantSummary(this.mboundView22, viewModelParticipantSummary);
        }
        if ((dirtyFlags & 0x20008000001L) != 0) {
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView21, viewModelShowFinishTimeCard);
        }
        if ((dirtyFlags & 0x20010000001L) != 0) {
            // Single-sport stats visibility, bit 28, is set by ids 55, 23 and 28.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView22, viewModelShowSingleSportStatsCard);
        }
        if ((dirtyFlags & 0x20020000001L) != 0) {
            // liveRacePosition, bit 29, is set as a property bit only by id 23 and goes to three
            // cards.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setLiveRacePosition(this.mboundView23, viewModelLiveRacePosition);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setLiveRacePosition(this.mboundView26, viewModelLiveRacePosition);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setLiveRacePosition(this.mboundView27, viewModelLiveRacePosition);
        }
        if ((dirtyFlags & 0x20040000001L) != 0) {
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView23, viewModelShowMultiSportStatsCard);
        }
        if ((dirtyFlags & 0x20080000001L) != 0) {
            // Results card visibility, bit 31, is set only by id 53.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView24, viewModelShowResultsCard);
        }
        if ((dirtyFlags & 0x20100000001L) != 0) {
            // liveRankingSummary, bit 32, is set by id 24 and id 23.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setLiveRankingSummary(this.mboundView25, viewModelLiveRankingSummary);
        }
        if ((dirtyFlags & 0x20200000001L) != 0) {
            // registration goes to the live ranking card and the public race goal card.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setRegistration(this.mboundView25, viewModelRegistration);
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setRegistration(this.participantRaceGoalCard, viewModelRegistration);
        }
        if ((dirtyFlags & 0x20400000001L) != 0) {
            // The ranking card's visibility, bit 34, is set by id 46 and by id 23.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView25, viewModelShowLiveRankingCard);
        }
        if ((dirtyFlags & 0x20800000001L) != 0) {
            // resultSplits is passed as a raw List; its element type is left to the adapter.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setResultSplits(this.mboundView26, viewModelResultSplits);
        }
        if ((dirtyFlags & 0x21000000001L) != 0) {
            // sportType, bit 36, is set by id 60 and by id 8.
            com.dornevik.eventapp.livetracking.participant.view.BindingAdapters.setSportType(this.mboundView26, viewModelSportType);
        }
        if ((dirtyFlags & 0x22000000001L) != 0) {
            // Single-sport, multi-sport and multi-sport result splits each have their own
            // visibility bit, 37, 38 and 39.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView26, viewModelShowSingleSportSplitsCard);
        }
        if ((dirtyFlags & 0x24000000001L) != 0) {
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView27, viewModelShowMultiSportSplitsCard);
        }
        if ((dirtyFlags & 0x28000000001L) != 0) {
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.mboundView28, viewModelShowMultiSportResultSplitsCard);
        }
        if ((dirtyFlags & 0x20000000021L) != 0) {
            // profilePictureUrl is loaded as a circle into mboundView3 even while it is hidden;
            // visibility is a separate block on bit 4.
            com.dornevik.eventapp.util.databinding.BindingAdapters.loadCircleImage(this.mboundView3, viewModelProfilePictureUrl);
        }
        if ((dirtyFlags & 0x20000000081L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewModelDescription);
        }
        if ((dirtyFlags & 0x20000000201L) != 0) {
            // mboundView8 gets the raw following flag, while mboundView9 gets the string picked
            // from it in the read phase.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setVisibility(this.mboundView8, viewModelFollowingDisplayedParticipant);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, viewModelFollowButtonText);
        }
        if ((dirtyFlags & 0x30000000001L) != 0) {
            // Mask 0x30000000001 is bits 41, 40 and 0; bit 40 is set by ids 50, 23 and 28.
            com.dornevik.eventapp.util.databinding.BindingAdapters.setIsVisible(this.participantShowOnMapButton, viewModelShowOnMapVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.backdropImageUrl
        flag 2 (0x4L): viewModel.roundedDrawable
        flag 3 (0x8L): viewModel.initials
        flag 4 (0x10L): viewModel.showProfilePicture
        flag 5 (0x20L): viewModel.profilePictureUrl
        flag 6 (0x40L): viewModel.displayName
        flag 7 (0x80L): viewModel.description
        flag 8 (0x100L): viewModel.userHasClaimedBib
        flag 9 (0x200L): viewModel.followingDisplayedParticipant
        flag 10 (0x400L): viewModel.notificationsEnabledForParticipant
        flag 11 (0x800L): viewModel.hasGpsPermission
        flag 12 (0x1000L): viewModel.socialSharingEnabled
        flag 13 (0x2000L): viewModel.eliteParticipantButtonText
        flag 14 (0x4000L): viewModel.eliteParticipantButtonVisibility
        flag 15 (0x8000L): viewModel.firstName
        flag 16 (0x10000L): viewModel.personalPhotoLinkUrl
        flag 17 (0x20000L): viewModel.showPersonalPhotosButton
        flag 18 (0x40000L): viewModel.photoModel
        flag 19 (0x80000L): viewModel.shouldShowPhotoCard
        flag 20 (0x100000L): viewModel.color
        flag 21 (0x200000L): viewModel.raceDate
        flag 22 (0x400000L): viewModel.raceName
        flag 23 (0x800000L): viewModel.showCountdownCard
        flag 24 (0x1000000L): viewModel.currentRace
        flag 25 (0x2000000L): viewModel.participantResult
        flag 26 (0x4000000L): viewModel.participantSummary
        flag 27 (0x8000000L): viewModel.showFinishTimeCard
        flag 28 (0x10000000L): viewModel.showSingleSportStatsCard
        flag 29 (0x20000000L): viewModel.liveRacePosition
        flag 30 (0x40000000L): viewModel.showMultiSportStatsCard
        flag 31 (0x80000000L): viewModel.showResultsCard
        flag 32 (0x100000000L): viewModel.liveRankingSummary
        flag 33 (0x200000000L): viewModel.registration
        flag 34 (0x400000000L): viewModel.showLiveRankingCard
        flag 35 (0x800000000L): viewModel.resultSplits
        flag 36 (0x1000000000L): viewModel.sportType
        flag 37 (0x2000000000L): viewModel.showSingleSportSplitsCard
        flag 38 (0x4000000000L): viewModel.showMultiSportSplitsCard
        flag 39 (0x8000000000L): viewModel.showMultiSportResultSplitsCard
        flag 40 (0x10000000000L): viewModel.showOnMapVisibility
        flag 41 (0x20000000000L): null
    flag mapping end*/
}

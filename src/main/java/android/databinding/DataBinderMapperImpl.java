package android.databinding;

import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import nl.jalnedex.projectx.events.R;
import nl.jalnedex.projectx.events.databinding.ActivitySaveActivityDialogBinding;
import nl.jalnedex.projectx.events.databinding.ActivitySaveActivityFragmentBinding;
import nl.jalnedex.projectx.events.databinding.ActivitySaveTimeEditFragmentBinding;
import nl.jalnedex.projectx.events.databinding.AppViewSelectionActivityBinding;
import nl.jalnedex.projectx.events.databinding.EliteOverviewActivityBinding;
import nl.jalnedex.projectx.events.databinding.EliteOverviewListItemBinding;
import nl.jalnedex.projectx.events.databinding.OnboardingLoginFragmentBinding;
import nl.jalnedex.projectx.events.databinding.OnboardingRegisterFragmentBinding;
import nl.jalnedex.projectx.events.databinding.ParticipantDetailFragmentBinding;
import nl.jalnedex.projectx.events.databinding.PhotoInappPurchaseDialogBinding;
import nl.jalnedex.projectx.events.databinding.WorkoutActivityBinding;
import nl.jalnedex.projectx.events.databinding.WorkoutMapFragmentBinding;
import nl.jalnedex.projectx.events.databinding.WorkoutStatsFragmentBinding;

/**
 * What the data binding compiler generated for the app: DataBindingUtil's mapper from a bound
 * layout to its binding class. A bound layout's root carries the tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final Map<String, Integer> LAYOUT_IDS = new HashMap<>();
    private static final SparseArray<String> BR_NAMES = new SparseArray<>();

    static {
        LAYOUT_IDS.put("layout/activity_save_activity_dialog_0", R.layout.activity_save_activity_dialog);
        LAYOUT_IDS.put("layout/activity_save_activity_fragment_0", R.layout.activity_save_activity_fragment);
        LAYOUT_IDS.put("layout/activity_save_time_edit_fragment_0", R.layout.activity_save_time_edit_fragment);
        LAYOUT_IDS.put("layout/app_view_selection_activity_0", R.layout.app_view_selection_activity);
        LAYOUT_IDS.put("layout/elite_overview_activity_0", R.layout.elite_overview_activity);
        LAYOUT_IDS.put("layout/elite_overview_list_item_0", R.layout.elite_overview_list_item);
        LAYOUT_IDS.put("layout/onboarding_login_fragment_0", R.layout.onboarding_login_fragment);
        LAYOUT_IDS.put("layout/onboarding_register_fragment_0", R.layout.onboarding_register_fragment);
        LAYOUT_IDS.put("layout/participant_detail_fragment_0", R.layout.participant_detail_fragment);
        LAYOUT_IDS.put("layout/photo_inapp_purchase_dialog_0", R.layout.photo_inapp_purchase_dialog);
        LAYOUT_IDS.put("layout/workout_activity_0", R.layout.workout_activity);
        LAYOUT_IDS.put("layout/workout_map_fragment_0", R.layout.workout_map_fragment);
        LAYOUT_IDS.put("layout/workout_stats_fragment_0", R.layout.workout_stats_fragment);

        // The variable ids the bindings accept in setVariable.
        BR_NAMES.put(0, "_all");
        BR_NAMES.put(1, "activitySaveViewModel");
        BR_NAMES.put(2, "appSelectionViewModel");
        BR_NAMES.put(11, "eliteItemViewModel");
        BR_NAMES.put(13, "eliteOverviewViewModel");
        BR_NAMES.put(25, "loginViewModel");
        BR_NAMES.put(29, "participantViewModel");
        BR_NAMES.put(57, "signupViewModel");
        BR_NAMES.put(58, "socialConnectViewModel");
        BR_NAMES.put(67, "viewModel");
        BR_NAMES.put(68, "workoutViewModel");
    }

    /**
     * Null for a layout without binding. A bound layout whose root lacks the matching tag throws.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (!LAYOUT_IDS.containsValue(layoutId)) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (!Integer.valueOf(layoutId).equals(LAYOUT_IDS.get(tag))) {
            throw new IllegalArgumentException("The tag for " + view.getResources().getResourceEntryName(layoutId) + " is invalid. Received: " + tag);
        }
        switch (layoutId) {
            case R.layout.activity_save_activity_dialog:
                return new ActivitySaveActivityDialogBinding(component, view);
            case R.layout.activity_save_activity_fragment:
                return new ActivitySaveActivityFragmentBinding(component, view);
            case R.layout.activity_save_time_edit_fragment:
                return new ActivitySaveTimeEditFragmentBinding(component, view);
            case R.layout.app_view_selection_activity:
                return new AppViewSelectionActivityBinding(component, view);
            case R.layout.elite_overview_activity:
                return new EliteOverviewActivityBinding(component, view);
            case R.layout.elite_overview_list_item:
                return new EliteOverviewListItemBinding(component, view);
            case R.layout.onboarding_login_fragment:
                return new OnboardingLoginFragmentBinding(component, view);
            case R.layout.onboarding_register_fragment:
                return new OnboardingRegisterFragmentBinding(component, view);
            case R.layout.participant_detail_fragment:
                return new ParticipantDetailFragmentBinding(component, view);
            case R.layout.photo_inapp_purchase_dialog:
                return new PhotoInappPurchaseDialogBinding(component, view);
            case R.layout.workout_activity:
                return new WorkoutActivityBinding(component, view);
            case R.layout.workout_map_fragment:
                return new WorkoutMapFragmentBinding(component, view);
            case R.layout.workout_stats_fragment:
                return new WorkoutStatsFragmentBinding(component, view);
        }
        return null;
    }

    /**
     * Only layouts with a merge root bind several views; the app has none.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : LAYOUT_IDS.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int id) {
        return BR_NAMES.get(id);
    }
}

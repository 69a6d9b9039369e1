package kotlinx.android.synthetic;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Stands in for the view lookups of the kotlin-android-extensions compiler plugin, which no longer
 * runs: the hand-written properties in kotlinx.android.synthetic.main.<layout> (and .view) call
 * these. Unannotated, so Kotlin sees platform types (TextView!) as with the plugin. A fragment
 * without a view gives null, as the plugin's lookup did.
 */
@SuppressWarnings("unchecked")
public final class SyntheticFinder {

    private SyntheticFinder() {
    }

    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : (T) view.findViewById(id);
    }
}

package nl.sybelix.common.converters;

import android.content.res.Resources;

/**
 * Converts with the density of the device's display, so no Context is needed.
 */
public class DpConverter {

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    /**
     * Rounded to the nearest pixel, e.g. 12dp at density 1.5 gives 18px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

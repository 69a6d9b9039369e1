package nl.sybelix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * Analytics settings related, should be filled with metadata in order to be added to google analytics events
 */
public class AnalyticsSettings {

    /**
     * Same "GeneralSettings" store that AnalyticsWrapper uses for its first-start flag.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
    }

    @Nullable
    public static String getUserRole(Context context) {
        // Null until setUserRole has stored a value; senders then leave out the role dimension.
        return getSettings(context).getString("UserRole", null);
    }

    public static void setUserRole(Context context, String role) {
        getSettings(context).edit().putString("UserRole", role).apply();
    }
}

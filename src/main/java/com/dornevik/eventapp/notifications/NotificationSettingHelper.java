/*
 * Stores one on/off flag per notification type in the default SharedPreferences, under the key
 * "notification_" followed by the type.
 */
package com.dornevik.eventapp.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NotificationSettingHelper {

    public static boolean notificationsEnabled(Context context, String type) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A type that was never saved reads as off, unlike the general notifications preference,
        // which defaults to on.
        return settings.getBoolean("notification_" + type, false);
    }

    public static void saveNotificationState(Context context, String type, boolean enabled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("notification_" + type, enabled);
        editor.apply();
    }
}

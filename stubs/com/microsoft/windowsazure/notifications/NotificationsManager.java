// Stand-in for com.microsoft.windowsazure.notifications.NotificationsManager (Azure notifications
// handler for Android, not served): remembers, in its own preferences, the sender id and the
// handler class that pushes go to; NotificationsBroadcastReceiver hands each push to that handler.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationsManager {
    private static final String PREFERENCES = "com.microsoft.windowsazure.notifications";
    private static final String KEY_HANDLER_CLASS = "handler_class";
    private static final String KEY_SENDER_ID = "sender_id";

    // One handler instance per class, so state it keeps between pushes survives.
    private static NotificationsHandler handler;

    private NotificationsManager() {
    }

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
        preferences(context).edit()
                .putString(KEY_SENDER_ID, senderId)
                .putString(KEY_HANDLER_CLASS, handlerClass.getName())
                .commit();
    }

    public static void stopHandlingNotifications(Context context) {
        preferences(context).edit().remove(KEY_SENDER_ID).remove(KEY_HANDLER_CLASS).commit();
    }

    /** The handler of the remembered class, or null when notifications are not handled. */
    static synchronized NotificationsHandler getHandler(Context context) throws ReflectiveOperationException {
        String className = preferences(context).getString(KEY_HANDLER_CLASS, null);
        if (className == null) {
            return null;
        }
        if (handler == null || !handler.getClass().getName().equals(className)) {
            handler = (NotificationsHandler) Class.forName(className).newInstance();
        }
        return handler;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

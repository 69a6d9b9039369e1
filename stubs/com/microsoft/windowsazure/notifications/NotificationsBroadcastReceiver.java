// Stand-in for com.microsoft.windowsazure.notifications.NotificationsBroadcastReceiver (Azure
// notifications handler for Android, not served): receives the GCM push intent
// (com.google.android.c2dm.intent.RECEIVE) and hands its extras to the handler that
// NotificationsManager.handleNotifications named; without one the push is dropped.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationsHandler handler;
        try {
            handler = NotificationsManager.getHandler(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the notifications handler", e);
        }
        if (handler != null) {
            handler.onReceive(context, intent.getExtras());
        }
    }
}

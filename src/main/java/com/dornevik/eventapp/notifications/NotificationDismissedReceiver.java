package com.dornevik.eventapp.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.sybelix.common.AnalyticsWrapper;

/**
 * Told when the user swipes away a push notification (its delete intent), which is counted like
 * the other notification events.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsWrapper.sendNotificationEvent(context, "notification_dismissed");
    }
}

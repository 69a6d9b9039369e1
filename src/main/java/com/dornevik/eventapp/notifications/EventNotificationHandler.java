/*
 * Turns incoming push messages into in-app dialogs or system notifications. onReceive reads the
 * payload bundle into a NotificationEvent and, unless an equal event is still listed in
 * receivedEvents, records it and passes it on. handleNotification logs analytics, honours the
 * general notifications preference and posts the event on the EventBus when an activity is active.
 * Otherwise it makes the event current and posts a notification titled from the event
 * configuration, with an optional image loaded later and a dismiss broadcast.
 */
package com.dornevik.eventapp.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.multi.MultiEventSettingsHelper;
import com.dornevik.eventapp.notifications.events.NotificationEvent;
import com.dornevik.eventapp.notifications.events.ReceivedEvent;
import com.dornevik.eventapp.scorerun.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class EventNotificationHandler extends NotificationsHandler {

    /**
     * Set on each onReceive and read by handleNotification for preferences, services and intents.
     */
    private Context mContext;
    /**
     * Recently handled events, pruned of old entries on every duplicate check.
     */
    private List<ReceivedEvent> receivedEvents = new ArrayList<ReceivedEvent>();

    @Override
    public void onReceive(Context context, Bundle bundle) {
        this.mContext = context;

        // All payload values are read as strings; any missing key gives null.
        String msg = bundle.getString("msg");
        String registrationExternalId = bundle.getString("registrationExternalId");
        String type = bundle.getString("type");
        String eventIdStr = bundle.getString("eventId");
        String imageUrl = bundle.getString("imageUrl");
        String navigateUrl = bundle.getString("navigateUrl");

        // Logs the msg value before the fallback to the message key below.
        Timber.d(String.format("onReceive() message = %s", msg));

        if (StringUtil.isNullOrEmpty(msg)) {
            msg = bundle.getString("message");
        }

        // A missing event id becomes 0; a non-numeric one makes Integer.valueOf throw
        // NumberFormatException.
        if (eventIdStr == null)
        {
            eventIdStr = "0";
        }
        NotificationEvent notificationEvent = new NotificationEvent(Integer.valueOf(eventIdStr), msg, type, registrationExternalId, navigateUrl, imageUrl);
        // The event is recorded before handling, so a repeat is dropped even when the first copy
        // ended early, for example because its message was empty.
        if (!isAlreadyReceived(notificationEvent)) {
            receivedEvents.add(new ReceivedEvent(notificationEvent));
            handleNotification(context, notificationEvent);
        }
    }

    private boolean isAlreadyReceived(NotificationEvent notificationEvent) {
        synchronized (receivedEvents) {
            List<ReceivedEvent> toRemove = new ArrayList<>();

            boolean isAlreadyAdded = false;

            // Old entries are collected for removal and never count as a match, so a repeat that
            // arrives after its original has aged out is handled again.
            for (ReceivedEvent receivedEvent : receivedEvents) {
                if (receivedEvent.isOld()) {
                    toRemove.add(receivedEvent);
                } else if (receivedEvent.sameAs(notificationEvent)) {
                    isAlreadyAdded = true;
                }
            }

            // Removal happens after the loop because removing from the list during the for-each
            // iteration would throw ConcurrentModificationException.
            while (toRemove.size() > 0) {
                receivedEvents.remove(toRemove.remove(0));
            }

            return isAlreadyAdded;
        }
    }

    private void handleNotification(Context context, NotificationEvent notificationEvent) {
        // Without a message nothing happens, not even analytics.
        if (StringUtil.isNullOrEmpty(notificationEvent.Message)) {
            return;
        }

        if(StringUtil.isNotNullOrEmpty(notificationEvent.Type)) {
            // Live-update and live-photo types get their own analytics names and any other
            // non-empty type counts as global; a null or empty type sends no received event.
            String analyticsEvent = notificationEvent.Type.equals(NotificationEvent.NOTIFICATION_TYPE_LIVEUPDATE) ?
                    "notification_received_live_tracking" :
                    notificationEvent.Type.equals(NotificationEvent.NOTIFICATION_TYPE_LIVEPHOTO) ?
                            "notification_received_live_photo" :
                            "notification_received_global";

            AnalyticsWrapper.sendNotificationEvent(context, analyticsEvent);
        }

        // The general notifications preference defaults to on when it has never been set.
        boolean notificationsEnabled =
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getBoolean(mContext.getString(R.string.settings_general_notifications_key), true);

        if (!notificationsEnabled) {
            return;
        }

        // With an activity active, the event goes out as a dialog request over the EventBus, and
        // neither the current event nor the notification tray is touched.
        if (BaseActivity.appHasActiveActivity()) {
            AnalyticsWrapper.sendNotificationEvent(context, "notification_shown_as_dialog");

            notificationEvent.showDialog = true;
            EventBus.getDefault().post(notificationEvent);

            return;
        }

        AnalyticsWrapper.sendNotificationEvent(context, "notification_shown_as_notification");

        // Makes the notified event current through the settings helper directly, so the resets in
        // MultiEventManager.changeEventId do not run here; a payload without eventId stores 0.
        MultiEventSettingsHelper.setCurrentMultiEventId(context, notificationEvent.EventId);

        //Get an instance of NotificationManager//
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The extras carry every payload field, so the opened activity receives the full event.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("received_notification_eventid", notificationEvent.EventId);
        intent.putExtra("received_notification_message", notificationEvent.Message);
        intent.putExtra("received_notification_type", notificationEvent.Type);
        intent.putExtra("received_notification_externalid", notificationEvent.externalId);
        intent.putExtra("received_notification_url", notificationEvent.linkUrl);
        intent.putExtra("received_notification_img", notificationEvent.imgUrl);

        Random generator = new Random();
        // A random id in [0, Integer.MAX_VALUE) gives each notification its own slot instead of
        // replacing the last one. The content intent, the Glide target and the dismiss intent
        // are keyed by the same id.
        final int notificationId = generator.nextInt(Integer.MAX_VALUE);

        // Each notification uses its own id as request code, so its PendingIntent keeps its own
        // extras.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The title defaults to the current configuration's name. A matching sub-event of the
        // parent model replaces it, and the parent's own name replaces that if the parent's id
        // matches. With EventId 7 equal to both a sub-event id and the parent id, the parent name
        // wins.
        EventConfigurationModel parentModel = ConfigManager.getInstance().getEventConfigurationModel();
        String title = parentModel.Configuration.Name;

        if (ConfigManager.getInstance().getParentModel() != null) {
            for (EventConfigurationModel configModel : ConfigManager.getInstance().getParentModel().SubEvents) {
                if (configModel.Configuration.Id == notificationEvent.EventId) {
                    title = configModel.Configuration.Name;
                }
            }
        }
        if (ConfigManager.getInstance().getParentModel() != null && ConfigManager.getInstance().getParentModel().Configuration.Id == notificationEvent.EventId) {
            title = ConfigManager.getInstance().getParentModel().Configuration.Name;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.lightbulb)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notificationEvent.Message));

        // Channels are set only from API level O onward; live-photo and live-update types go to
        // the livetracking channel, everything else to general.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(StringUtil.isNotNullOrEmpty(notificationEvent.Type)
                    && (notificationEvent.Type.equals(NotificationEvent.NOTIFICATION_TYPE_LIVEPHOTO)
                        || notificationEvent.Type.equals(NotificationEvent.NOTIFICATION_TYPE_LIVEUPDATE))
                    ? "livetracking" : "general");
        }

        Notification notification;
        // With an image, the notification is built without it. Glide later loads the bitmap into
        // R.id.image_view and refreshes the notification posted under notificationId.
        if (notificationEvent.imgUrl != null) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
            contentView.setTextViewText(R.id.text_view_title, title);
            contentView.setTextViewText(R.id.text_view_msg, notificationEvent.Message);
            builder.setCustomBigContentView(contentView);
            builder.setCustomContentView(contentView);

            notification = builder.build();

            // The target holds the same RemoteViews, notification and id, so when the bitmap
            // arrives it re-posts over the notification shown below.
            NotificationTarget notificationTarget = new NotificationTarget(context, R.id.image_view, contentView, notification, notificationId);

            Glide.with(context)
                    .asBitmap()
                    .load(notificationEvent.imgUrl)
                    .into(notificationTarget);
        } else {
            // Without an image the standard layout is used, and the message is also set as the
            // collapsed text.
            builder.setContentText(notificationEvent.Message);
            notification = builder.build();
        }

        // The dismiss broadcast goes to NotificationDismissedReceiver with the notification id as
        // request code, giving each notification its own PendingIntent.
        notification.deleteIntent = createOnDismissedIntent(context, notificationId);

        mNotificationManager.notify(notificationId, notification);
    }

    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(),
                notificationId, intent, 0);

        return pendingIntent;
    }
}

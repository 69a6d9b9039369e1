package com.dornevik.eventapp.notifications.events;

/**
 * A received push notification. It is posted on the EventBus when an activity is active, and
 * rebuilt from the intent extras when the user opens the system notification.
 */
public class NotificationEvent {
    /**
     * A new photo of a followed participant.
     */
    public static final String NOTIFICATION_TYPE_LIVEPHOTO = "livephoto";
    /**
     * A live tracking update of a followed participant.
     */
    public static final String NOTIFICATION_TYPE_LIVEUPDATE = "liveupdate";

    public int EventId;
    public String Message;
    public String Type;
    public String externalId;
    public String linkUrl;
    public String imgUrl;
    /**
     * Set when the notification is to be shown as a dialog in the running app.
     */
    public boolean showDialog;

    public NotificationEvent(int eventId, String message, String type, String externalId, String linkUrl, String imgUrl) {
        this.EventId = eventId;
        this.Message = message;
        this.Type = type;
        this.externalId = externalId;
        this.linkUrl = linkUrl;
        this.imgUrl = imgUrl;
    }
}

package com.dornevik.eventapp.notifications.events;

import android.text.TextUtils;

/**
 * A notification remembered for a short while, so the same push delivered twice is handled once.
 */
public class ReceivedEvent {
    /**
     * How long a received notification is remembered.
     */
    static final long KEEP_MILLIS = 60 * 1000;

    private final NotificationEvent event;
    private final long receivedAt;

    public ReceivedEvent(NotificationEvent event) {
        this.event = event;
        this.receivedAt = System.currentTimeMillis();
    }

    public boolean isOld() {
        return System.currentTimeMillis() - receivedAt > KEEP_MILLIS;
    }

    public boolean sameAs(NotificationEvent other) {
        return event.EventId == other.EventId
                && TextUtils.equals(event.Type, other.Type)
                && TextUtils.equals(event.Message, other.Message)
                && TextUtils.equals(event.externalId, other.externalId);
    }
}

// Stand-in for com.microsoft.windowsazure.messaging.NotificationHub (Azure Notification Hubs for
// Android, not served). No hub service is reached: register keeps the device's registration (its
// handle and tags) per hub path, in memory, and getRegistration reads it back.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NotificationHub {
    private static final Map<String, Registration> registrations = new HashMap<>();

    private final String notificationHubPath;
    private final String connectionString;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        this.notificationHubPath = notificationHubPath;
        this.connectionString = connectionString;
    }

    /** A new native registration replaces the device's previous one on this hub. */
    public Registration register(String pnsHandle, String... tags) throws Exception {
        Registration registration = new GcmNativeRegistration(pnsHandle);
        registration.setName("$Default");
        registration.tags.addAll(Arrays.asList(tags));
        synchronized (registrations) {
            registrations.put(notificationHubPath, registration);
        }
        return registration;
    }

    /** The registration last made on the hub at that path, or null. */
    public static Registration getRegistration(String notificationHubPath) {
        synchronized (registrations) {
            return registrations.get(notificationHubPath);
        }
    }
}

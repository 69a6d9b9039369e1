// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging, not served
// at an android.support version). There is no GCM service here: register hands out a registration
// id made once per install (kept in its own preferences), the same for every later call.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Blocking, as on a device: call it off the main thread. The sender ids are kept with the id. */
    public synchronized String register(String... senderIds) throws IOException {
        String registrationId = preferences.getString("registration_id", null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
        }
        preferences.edit()
                .putString("registration_id", registrationId)
                .putString("sender_ids", TextUtils.join(",", senderIds))
                .commit();
        return registrationId;
    }
}

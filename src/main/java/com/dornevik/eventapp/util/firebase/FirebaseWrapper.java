/*
 * Initialises the default FirebaseApp from string resources instead of a bundled config file, and
 * forwards user properties to Firebase Analytics. init creates the default app that other Firebase
 * calls rely on, so it is meant to run first.
 */
package com.dornevik.eventapp.util.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dornevik.eventapp.scorerun.R;

public class FirebaseWrapper {

    public static void init(Context context) {
        // A missing string resource makes getString throw here.
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId(context.getString(R.string.google_app_id))
                .setGcmSenderId(context.getString(R.string.gcm_defaultSenderId))
                .setApiKey(context.getString(R.string.google_api_key))
                .setDatabaseUrl(context.getString(R.string.firebase_database_url))
                .build());
    }

    public static void setUserProperty(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}

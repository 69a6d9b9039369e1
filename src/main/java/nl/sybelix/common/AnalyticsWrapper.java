/*
 * Sends Google Analytics screen views and events through one shared tracker. init must run first:
 * it creates the tracker, stores the event id and sends the start events, and every other method
 * dereferences the tracker it sets. Each hit carries the event id as custom dimension 1 and, when
 * AnalyticsSettings holds a non-empty user role, that role as dimension 3. The named send methods
 * only fix a category and action and pass their argument on as the label.
 */
package nl.sybelix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nl.sybelix.common.util.StringUtil;

import timber.log.Timber;

/**
 * Analytics wrapper lets you use fixed analytics calls throughout the app.
 * This way all GA code can be changed to another analytics system by just editing here.
 */
public class AnalyticsWrapper {

    /**
     * Sent as custom dimension 1 on every hit; each init call overwrites it.
     */
    private static int mEventId;

    private static Tracker tracker;

    public static void init(final Context context, final int eventId, final String appName) {

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        mEventId = eventId;

        String trackerId = context.getString(R.string.analytics_code);
        if(trackerId.equals("TODO")) {
            Timber.e("Define analytics tracker ID!!");
        }
        else {
            Timber.d(String.format("Analytics tracker ID = %s.", trackerId));
        }
        // The tracker is created only on the first init. Later calls keep it, so a different
        // tracker ID has no effect, while the settings below are applied again each time.
        if(tracker == null)
            tracker = analytics.newTracker(trackerId);

        tracker.enableExceptionReporting(false);
        tracker.enableAdvertisingIdCollection(true);

        if(StringUtil.isNotNullOrEmpty(appName))
            tracker.setAppName(appName);

        // Every init sends an app start event labelled with the API level, for example "android23"
        // on API 23, so this event always comes before the first-launch event.
        sendEvent(context,"app", "start", "android" + Build.VERSION.SDK_INT);

        tryLogFirstStart(context);
    }

    public static void reportStartScreen(Context context, String screenName) {
        Timber.d(screenName);
        tracker.setScreenName(screenName);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        // Built here rather than through sendEvent, so any change to the dimensions must be made
        // here and in both sendEvent overloads.
        builder.setCustomDimension(1, String.valueOf(mEventId));

        String role = AnalyticsSettings.getUserRole(context);
        if(StringUtil.isNotNullOrEmpty(role)) {
            builder.setCustomDimension(3, role);
        }

        tracker.send(builder.build());
    }

    public static void sendAppStateEvent(Context context, String label) {
        sendEvent(context,"app", "app_state", label);
    }

    public static void sendBrowserUrl(Context context, String url) {
        sendEvent(context, "ui_action", "browser", url);
    }

    public static void sendButtonPressEvent(Context context, String buttonName) {
        sendEvent(context,"ui_action", "button_press", buttonName);
    }

    /**
     * Goes through the private overload so that the value is attached to the hit.
     */
    public static void sendButtonPressEvent(Context context, String buttonName, Long value) {
        sendEvent(context,"ui_action", "button_press", buttonName, value);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        Timber.d("Track event called. Category: " + category + ", action: " + action + ", label: " + label);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);

        builder.setCustomDimension(1, String.valueOf(mEventId));

        String role = AnalyticsSettings.getUserRole(context);
        if(StringUtil.isNotNullOrEmpty(role)) {
            builder.setCustomDimension(3, role);
        }

        tracker.send(builder.build());
    }

    private static void sendEvent(Context context, String category, String action, String label, Long value) {
        Timber.d("Track event called. Category: " + category + ", action: " + action + ", label: " + label + ", value: " + value);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, String.valueOf(mEventId))
                .setValue(value);

        String role = AnalyticsSettings.getUserRole(context);
        if(StringUtil.isNotNullOrEmpty(role)) {
            builder.setCustomDimension(3, role);
        }

        tracker.send(builder.build());
    }

    public static void sendInAppPhotoEvent(Context context, String action) {
        sendEvent(context,"ui_action", "inapp", action);
    }

    public static void sendNotificationEvent(Context context, String action) {
        sendEvent(context,"app", "notifications", action);
    }

    /**
     * Only this method skips the hit when context is null; the other methods pass context on to
     * AnalyticsSettings.
     */
    public static void sendOnboardingEvent(Context context, String action) {
        if (context != null) {
            sendEvent(context, "ui_action", "onboarding", action);
        }
    }

    public static void sendPremiumEvent(Context context, String action) {
        sendEvent(context,"ui_action", "premium_flow", action);
    }

    public static void sendProfileEvent(Context context, String action) {
        sendEvent(context,"profiel", "event", action);
    }

    public static void sendSettingChangedEvent(Context context, String setting) {
        sendEvent(context,"ui_action", "setting_changed", setting);
    }

    /**
     * Sends first_launch_android once, guarded by a flag in the same GeneralSettings file that
     * holds the user role. The flag is set only after the event has been handed to the tracker,
     * and apply writes it asynchronously.
     */
    private static void tryLogFirstStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE);
        if(prefs.getBoolean("firststartlogged", false))
            return; //has been logged already
        sendAppStateEvent(context, "first_launch_android");
        prefs.edit().putBoolean("firststartlogged", true).apply();
    }
}

/*
 * Sets up push notifications and shows notification dialogs. setupNotifications creates the
 * Android 8+ channels and checks that the parent event config has a sender id, hub key and hub
 * name. It then hands incoming messages to EventNotificationHandler and starts
 * RegisterInBackgroundTask. That task gets a GCM handle and registers it with an Azure
 * Notification Hub under tags for language, user, events, roles and bib claims, then saves the
 * handle with the version and login state. The gcm field is shared between setupNotifications and
 * the task through one lazily created instance.
 */
package com.dornevik.eventapp.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.bibclaim.BibClaimManager;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.appviewselector.AppViewTypeSettings;
import com.dornevik.eventapp.config.models.AppConfigModel;
import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.config.models.EventTileViewType;
import com.dornevik.eventapp.livetracking.models.BibClaim;
import com.dornevik.eventapp.multi.MultiEventSettingsHelper;
import com.dornevik.eventapp.notifications.events.NotificationEvent;
import com.dornevik.eventapp.onboarding.OnboardingActivity;
import com.dornevik.eventapp.scorerun.R;

import java.util.ArrayList;
import java.util.List;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.converters.DpConverter;
import nl.sybelix.common.ui.AspectRatioImageView;
import nl.sybelix.common.util.StringUtil;

import timber.log.Timber;

public class NotificationWrapper {

    private static final String NOTIFICATION_CHANNEL_GENERAL = "general";
    private static final String NOTIFICATION_CHANNEL_LIVETRACKING = "livetracking";
    /**
     * Set by setupNotifications and filled again by the background task if still null; since the
     * wrapper is a singleton, every registration run reuses it.
     */
    private GoogleCloudMessaging gcm;

    private NotificationWrapper() {
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization runs
     * once, so concurrent first callers get the same instance.
     */
    private static class LazyHolder {
        static final NotificationWrapper INSTANCE = new NotificationWrapper();
    }

    public static NotificationWrapper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Returns the stored handle, or "" to mean that registration is needed again. It uses the same
     * three preference keys that storeRegistrationId writes, so a key renamed in one place must be
     * renamed in the other.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("propery_reg_id", "");
        if (registrationId.isEmpty()) {
            Timber.d("Registration not found.");
            return "";
        }
        else if (prefs.getBoolean("property_app_logged_in_state", false) == false && EventApp.getApp().isLoggedIn()) {
            Timber.d("User has logged in, Should register again.");
            return "";
        }
        else if (prefs.getInt("property_app_version", Integer.MIN_VALUE) != EventApp.getApp().getVersieCode()) {
            Timber.d("App version changed.");
            return "";
        } else {
            return registrationId;
        }
    }


    /**
     * Does nothing below API 26. Creating a channel whose id already exists keeps the user's
     * settings and its importance, light and vibration, so later changes to these values do not
     * reach devices that already have the channel.
     */
    private void setupNotificationChannels() {

        // Only change for Android Oreo SDK >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)EventApp.getApp().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel generalChannel = new NotificationChannel(NOTIFICATION_CHANNEL_GENERAL, "General notifications.", NotificationManager.IMPORTANCE_DEFAULT);
            generalChannel.setDescription("General notifications.");
            generalChannel.enableLights(true);
            generalChannel.setLightColor(EventApp.getApp().getContext().getColor(R.color.colorPrimary));
            generalChannel.enableVibration(true);
            // Android reads the array as alternating off/on durations in milliseconds, starting
            // with an off delay: wait 100, vibrate 200, wait 300, and so on.
            generalChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});


            // Live tracking uses IMPORTANCE_HIGH while general uses IMPORTANCE_DEFAULT, so live
            // tracking alerts can show as heads-up notifications.
            NotificationChannel liveTrackingChannel = new NotificationChannel(NOTIFICATION_CHANNEL_LIVETRACKING, "LiveTracking notifications.", NotificationManager.IMPORTANCE_HIGH);
            liveTrackingChannel.setDescription("LiveTracking notifications.");
            liveTrackingChannel.enableLights(true);
            liveTrackingChannel.setLightColor(EventApp.getApp().getContext().getColor(R.color.colorPrimary));
            liveTrackingChannel.enableVibration(true);
            liveTrackingChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(generalChannel);
            notificationManager.createNotificationChannel(liveTrackingChannel);

        }

    }

    public void setupNotifications() {
        // A null language makes the background task fall back to the app's LCID for the language
        // tag.
        setupNotifications(null);
    }

    public void setupNotifications(String activeLanguage) {
        // Channels are created before the config check, so they exist even when push is not
        // configured.
        setupNotificationChannels();

        // setup notification hub
        EventConfigurationModel parentModel = ConfigManager.getInstance().getParentModel();
        AppConfigModel appConfigModel = parentModel != null ? parentModel.Configuration : null;

        // All three of sender id, hub key and hub name must be non-empty. Otherwise nothing is
        // handled or registered.
        if(appConfigModel == null || !StringUtil.isNotNullOrEmpty(appConfigModel.AndroidMessagingSenderID) || !StringUtil.isNotNullOrEmpty(appConfigModel.NotificationHubKey) || !StringUtil.isNotNullOrEmpty(appConfigModel.NotificationHubName)) {
            Timber.e("No push notification setup.");
            return;
        }

        Timber.d("Push notification configuration loaded, setting up...");

        // helper to handle incoming notifications
        NotificationsManager.handleNotifications(EventApp.getApp(), appConfigModel.AndroidMessagingSenderID, EventNotificationHandler.class);

        // register in background
        gcm = GoogleCloudMessaging.getInstance(EventApp.getApp());
        // The returned id is not used, so the task below runs on every call whatever the stored
        // state.
        getRegistrationId(EventApp.getApp());
        // Registration makes blocking network calls, so it runs off the main thread.
        new RegisterInBackgroundTask(activeLanguage).execute();
    }

    private class RegisterInBackgroundTask extends AsyncTask<Void, Void, Void> {

        private String languageCode;

        public RegisterInBackgroundTask(String languageCode) {
            this.languageCode = languageCode;
        }

        /**
         * Saves the handle together with the version code and the login state it was made under,
         * which getRegistrationId later compares. apply() writes asynchronously.
         */
        private void storeRegistrationId(String handle, boolean isLoggedInOnly) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EventApp.getApp());
            int appVersion = EventApp.getApp().getVersieCode();
            Timber.d("Saving regId on app version " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("propery_reg_id", handle);
            editor.putInt("property_app_version", appVersion);
            editor.putBoolean("property_app_logged_in_state", isLoggedInOnly);
            editor.apply();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String handle = "";
            try {
                // A multi-event app registers with the parent model's config, any other app with
                // the current event's config. A null parent model throws here, and the catch below
                // ends the run without registering.
                EventConfigurationModel importConfigModel = ConfigManager.getInstance().getParentModel().Configuration.IsMultiEventApp ? ConfigManager.getInstance().getParentModel() : ConfigManager.getInstance().getEventConfigurationModel();
                AppConfigModel configModel = importConfigModel.Configuration;


                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(EventApp.getApp().getApplicationContext());
                }
                // Blocking network call that returns the device handle for this sender id.
                handle = gcm.register(configModel.AndroidMessagingSenderID);
                NotificationHub hub = new NotificationHub(configModel.NotificationHubName, configModel.NotificationHubKey, EventApp.getApp());
                Timber.d("Push notification handle received: " + handle);
                List<String> tags = new ArrayList<String>();
                // The explicit language wins over the app setting: a language code "nl" gives the
                // tag "lcid:nl".
                tags.add(String.format("lcid:%s", languageCode == null ? EventApp.getApp().getLCID() : languageCode));

                // Only when logged in, add user tag
                if (EventApp.getApp().isLoggedIn())
                    tags.add("user:" + EventApp.getApp().getUserGuid().toLowerCase());


                // Multi-event apps tag the parent event and then each visited event. With visited
                // ids [12, 15] and a view type stored only for 12, this adds "event:12",
                // "role:12:" plus that type's notification string, and "event:15".
                if(ConfigManager.getInstance().getParentModel().Configuration.IsMultiEventApp){

                    tags.add("event:" + ConfigManager.getInstance().getParentModel().Configuration.Id);
                    // Add visited events
                    List<Integer> visitedEvents = MultiEventSettingsHelper.getVisitedEventIdsFromSettings(EventApp.getApp().getContext());
                    if (visitedEvents != null && !visitedEvents.isEmpty()) {
                        for (Integer eventId : visitedEvents) {
                            tags.add("event:" + eventId);
                            // add role
                            EventTileViewType viewType = AppViewTypeSettings.INSTANCE.getEventTileViewTypeForEvent(EventApp.getApp().getContext(),
                                    eventId);
                            if (viewType != null) {
                                tags.add(String.format("role:%s:%s", eventId, viewType.toNotificationString()));
                            }
                        }
                    }
                }else{
                    // Single-event apps tag only their own event and, if a view type is stored,
                    // its role.
                    tags.add("event:" + EventApp.getApp().getEventId());

                    // add role
                    EventTileViewType viewType = AppViewTypeSettings.INSTANCE.getEventTileViewTypeForEvent(EventApp.getApp().getContext(),
                            EventApp.getApp().getEventId());
                    if (viewType != null) {
                        tags.add(String.format("role:%s:%s", EventApp.getApp().getEventId(), viewType.toNotificationString()));
                    }
                }

                // Collects the bib claim for the parent event and, in multi-event apps, for each
                // sub event. Events without a claim are skipped.
                List<BibClaim> claimList = new ArrayList<>();
                BibClaim thisEventClaim = BibClaimManager.getBibClaim(EventApp.getApp().getContext(),
                        ConfigManager.getInstance().getParentModel().Configuration.Id);
                if (thisEventClaim != null)
                    claimList.add(thisEventClaim);

                if (ConfigManager.getInstance().getParentModel().Configuration.IsMultiEventApp){
                    for(EventConfigurationModel subEvent : ConfigManager.getInstance().getParentModel().SubEvents){
                        BibClaim subEventClaim = BibClaimManager.getBibClaim(EventApp.getApp().getContext(),
                                subEvent.Configuration.Id);
                        if (subEventClaim != null)
                            claimList.add(subEventClaim);
                    }
                }

                // Each claim adds one race and one wave tag. The list is not deduplicated, so two
                // claims in the same race add that race tag twice.
                if(!claimList.isEmpty()){
                    for (BibClaim claim : claimList){
                        tags.add("race:" + claim.raceId);
                        tags.add("wave:" + claim.waveId);
                    }
                }

                // Registers the GCM handle with the hub under all collected tags. A null result is
                // treated as failure below.
                Registration reg = hub.register(handle, tags.toArray(new String[0]));
                Timber.d("Push notification handle registered: " + (reg == null ? "not ok": "ok"));

                // Every tag is prefixed with ", ", so tags [a, b] log as ", a, b".
                StringBuilder tagLine = new StringBuilder();
                for (String t : tags){
                    tagLine.append(", ");
                    tagLine.append(t);
                }

                Timber.d("Push notification tags: %s", tagLine.toString());

                // Sends one analytics event per run, chosen by whether the hub returned a
                // registration.
                AnalyticsWrapper.sendNotificationEvent(EventApp.getApp().getContext(), reg != null ? "notification_setup_completed" : "notification_setup_failed");

                // Reached only when nothing above threw. It stores the handle even when the hub
                // returned null, and a failed run leaves the saved values unchanged.
                storeRegistrationId(handle, EventApp.getApp().isLoggedIn());

            } catch (Exception e) {
                Timber.e(e);
            }

            return null;
        }
    }


    /**
     * Builds the dialog body in code as a vertical layout with an optional image above the message
     * text. The buttons depend on the event type and link, and onOKListener is used only when the
     * event is neither a live photo nor a live update and has no link.
     */
    public void showNotificationDialog(final BaseActivity activity, String title, final NotificationEvent event, DialogInterface.OnClickListener onOKListener) {
        String imgUrl = event.imgUrl;

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int marginMedium = (int)activity.getResources().getDimension(nl.sybelix.common.R.dimen.margin_medium);

        // The image view is added whenever imgUrl is non-null, even if empty; Glide loads it
        // asynchronously after the view is in place.
        if (imgUrl != null) {
            AspectRatioImageView imageView = new AspectRatioImageView(activity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            imageView.setPadding(marginMedium, marginMedium, marginMedium, marginMedium);
            // Keeps at least 150dp of height so the image area does not collapse before the image
            // arrives.
            imageView.setMinimumHeight(DpConverter.dpToPx(150));

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            linearLayout.addView(imageView);

            // load image
            Glide.with(activity).load(imgUrl).into(imageView);
        }

        int marginLarge = (int)activity.getResources().getDimension(nl.sybelix.common.R.dimen.margin_large);
        // The variable is reused: from here on it holds a fixed 25dp for the message's side
        // padding, not the margin_medium resource.
        marginMedium = DpConverter.dpToPx(25);

        TextView messageTextView = new TextView(activity);
        messageTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageTextView.setPadding(marginMedium, marginLarge, marginMedium, marginLarge);


        linearLayout.addView(messageTextView);

        messageTextView.setText(event.Message);
        messageTextView.setTextColor(activity.getResources().getColor(nl.sybelix.common.R.color.text_primary_dark));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setView(linearLayout);

        // if photo with link show different button and action
       if (StringUtil.isNotNullOrEmpty(event.Type) && event.Type.equals(NotificationEvent.NOTIFICATION_TYPE_LIVEPHOTO)) {
            builder.setNegativeButton("CANCEL", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setPositiveButton("VIEW", (dialog, which) -> {
                // The activity handles opening the photo's registration from the event.
                activity.getRegistrationFromPhotoNotification(event);
            });
        } else if (StringUtil.isNotNullOrEmpty(event.Type) && event.Type.equals(NotificationEvent.NOTIFICATION_TYPE_LIVEUPDATE)) {
            builder.setPositiveButton("VIEW", (dialog, which) -> {
                // Following a participant needs a login, so logged-out users are sent to
                // onboarding instead.
                if (EventApp.getApp().isLoggedIn()) {
                    activity.followParticipantFromExternalId(event.externalId);
                } else {
                    activity.startActivity(new Intent(activity, OnboardingActivity.class));
                }
            });
        } else if (!StringUtil.isNotNullOrEmpty(event.linkUrl)) {
            builder.setPositiveButton(android.R.string.ok, onOKListener);
        } else {
            builder.setPositiveButton("OPEN LINK", (dialog, which) -> {

                // The click is recorded before the link opens.
                AnalyticsWrapper.sendNotificationEvent(activity, "notification_link_clicked");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The link is handed to whatever app handles ACTION_VIEW for that URI.
                intent.setData(Uri.parse(event.linkUrl));
                activity.startActivity(intent);
            });
        }

        // Creates the dialog from the builder and shows it on the given activity.
        builder.show();

    }
}

/*
 * Acts as the application object for the event app. On startup it sets up crash reporting,
 * analytics, the API clients, live tracking and push notifications, applies first-run locale and
 * unit defaults, and exposes itself through a static accessor. It also answers the training-plan,
 * event-app and social-share provider interfaces, mostly by reading the event configuration from
 * ConfigManager or the stored bib claim from BibClaimManager. The navigation flags for training
 * plans and bib claims live only in fields of this instance, so they reset when the process
 * restarts. Until onCreate runs, getApp and getLiveTrackingManager both return null.
 */
package com.dornevik.eventapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.activities.WorkoutActivity;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.bibclaim.BibClaimActivity;
import com.dornevik.eventapp.bibclaim.BibClaimManager;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.livetracking.LiveTrackingManager;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;
import com.dornevik.eventapp.livevideo.LiveVideoApiChecker;
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper;
import com.dornevik.eventapp.notifications.NotificationWrapper;
import com.dornevik.eventapp.onboarding.OnboardingActivity;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.util.firebase.FirebaseWrapper;
import com.sybelix.trainingplans.api.TrainingPlanApiClient;
import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.interfaces.EventAppListener;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.FacebookWrapper;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.GenericModel;
import nl.sybelix.common.interfaces.SocialShareConfigProvider;
import nl.sybelix.common.util.ArrayUtil;
import nl.sybelix.common.util.LocaleUtil;

import timber.log.Timber;

public class EventApp extends BaseApplication implements TrainingPlanConfigProvider, EventAppListener, SocialShareConfigProvider {

    /**
     * Assigned in onCreate, so static callers of getApp get null until the Application has been
     * created.
     */
    private static EventApp instance;
    /**
     * These four flags are held only in memory and are set through the provider interface setters;
     * none of them is written to preferences.
     */
    private boolean continueToTrainingPlans;
    /**
     * Set by setBibClaimedForTrainingPlans and independent of isBibClaimed, which checks the
     * stored claim instead.
     */
    private boolean bibClaimed;
    private boolean loginForTrainingPlans;
    private boolean continueToBibClaim;
    /**
     * Created in onCreate, and logout edits its tracked participant list directly, so logout
     * depends on onCreate having run first.
     */
    private LiveTrackingManager liveTrackingManager;

    public static EventApp getApp() {
        return instance;
    }

    /**
     * Registers the Crashlytics and Answers kits, then tags crash reports, an Answers event and
     * the Firebase user with the event id. The crash tag reads the resource id, while the other
     * two use the configured id from getEventId.
     */
    private void initFabric() {
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics(), new Answers())
                .appIdentifier("com.dornevik.eventapp")
                .build());

        // Set crashlytics properties
        Crashlytics.setInt("eventId", getResources().getInteger(R.integer.config_event_id));

        // Set answers properties
        Answers.getInstance().logCustom(new CustomEvent("EventApp").putCustomAttribute("eventId", String.valueOf(getEventId())));

        // Set firebase properties
        FirebaseWrapper.setUserProperty(getContext(), "eventId", String.valueOf(getEventId()));
    }

    /**
     * Generates a guest guid only for accountless apps and only when none is set, so an existing
     * guid is never replaced, e.g. guest-android- followed by a random UUID.
     */
    private void trySetAccountless() {
        if (ConfigManager.getInstance().isAccountLessApp()) {
            // No login required, create temp guid
            if (getUserGuid() == null) {
                this.setUserGuid(String.format("guest-android-%s", UUID.randomUUID().toString()));

                Timber.d("Accountless! Creating guid %s", getUserGuid());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void canStartTrainingPlan(int trainingPlanId, AppCompatActivity parentActivity, ApiCallback<GenericModel> callback) {
        GenericModel genericModel = new GenericModel();
        genericModel.IsOk = true;

        callback.onSuccess(genericModel);
    }

    @Override
    public boolean enableSocialShares() {
        return true;
    }

    @Override
    public String getApiEndpoint() {
        return getString(com.sybelix.trainingplans.R.string.api_host);
    }

    @Override
    public String getAppName() {
        return ConfigManager.getInstance().getEventConfigurationModel().Configuration.Name;
    }

    @Override
    public int getApplicationVariant() {
        return 102;
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public Integer getEventId() {
        return ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id;
    }

    @Override
    public Class getInAppActivity() {
        return null;
    }

    /**
     * Maps a locale to its LCID string by finding locale.toString() in languages_values and
     * reading languages_lcid at the same index, so both arrays must stay parallel. For example, if
     * "nl" is the third value, the third LCID is returned as a string.
     */
    public String getLCIDForLocale (Locale locale) {
        Resources resources = getResources();
        int[] lcidList = resources.getIntArray(com.sybelix.trainingplans.R.array.languages_lcid);
        List<String> list = Arrays.asList(resources.getStringArray(com.sybelix.trainingplans.R.array.languages_values));

        if (locale == null) {
            return Integer.toString(1033); // Fallback use English
        }

        // Matching is exact on toString(), so a locale with a country such as nl_NL only matches
        // an entry written the same way.
        int index = list.indexOf(locale.toString());
        if (index < 0) {
            return Integer.toString(1033); // Fallback use English
        }
        int lcid = lcidList[index];

        Log.d("LCID", "LCID = " + lcid);
        return Integer.toString(lcid);
    }

    public LiveTrackingManager getLiveTrackingManager() {
        return this.liveTrackingManager;
    }

    @Override
    public Class getLoginActivity() {
        return OnboardingActivity.class;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public Class<?> GetTijdMetenActivityClass() {
        return WorkoutActivity.class;
    }

    /**
     * Returns the claimed race's start time as epoch milliseconds. It returns -1 when no race is
     * claimed (race id 0 or below), when the race has no summary, or when the summary has no start
     * time.
     */
    @Override
    public long getRaceDateMsUtc() {
        // Get current user participant race id
        int raceId = BibClaimManager.getParticipantRaceId(this, getEventId());

        if (raceId > 0) {
            // Get race summary
            final EventRacesModel.EventRaceSummary summary = EventRacesModelHelper.INSTANCE.getRaceSummary(raceId);

            if (summary != null && summary.StartTimeUtc != null) {
                return summary.StartTimeUtc.getTime();
            }
        }

        return -1;
    }

    /**
     * Uses the same lookup as getRaceDateMsUtc but returns the race distance in meters, or -1 when
     * no race or summary is found.
     */
    @Override
    public int getRaceDistanceMeters() {
        int raceId = BibClaimManager.getParticipantRaceId(this, getApp().getEventId());

        if (raceId > 0) {
            // Get race summary
            final EventRacesModel.EventRaceSummary summary = EventRacesModelHelper.INSTANCE.getRaceSummary(raceId);

            if (summary != null) {
                return summary.DistanceInM;
            }
        }

        return -1;
    }

    @Override
    public String getRegistrationId() {
        return BibClaimManager.getParticipantExternalId(this, -1);
    }

    @Override
    public String getUrlHost() {
        return getString(R.string.mmthost);
    }

    @Override
    public Class getWorkoutActivity() {
        return WorkoutActivity.class;
    }

    @Override
    public boolean isBibClaimForTrainingPlansMandatory() {
        return ConfigManager.getInstance().getEventConfigurationModel().Configuration.RequireBibClaimForTrainingPlans;
    }

    /**
     * True when a bib claim is stored for the current event, unlike isBibClaimedForTrainingPlans,
     * which only reports the in-memory flag.
     */
    @Override
    public boolean isBibClaimed() {
        return BibClaimManager.getBibClaim(this, getApp().getEventId()) != null;
    }

    @Override
    public boolean isBibClaimedForTrainingPlans() {
        return this.bibClaimed;
    }

    public boolean isChineseApp() {
        return ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id == 1993;
    }

    @Override
    public boolean isEventApp() {
        return true;
    }

    @Override
    public boolean isLoginForTrainingPlans() {
        return this.loginForTrainingPlans;
    }

    /**
     * Applies first-run defaults once: it chooses and sets a locale, then copies the event's speed
     * and temperature units into the settings. The whole step is skipped when the event id
     * resource is 0.
     */
    public void loadDefaultSettings() {
        // Only apply defaults when an event id is configured
        if (getResources().getInteger(R.integer.config_event_id) != 0) {
            SharedPreferences prefs = getSharedPreferences("event_app_prefs", Context.MODE_PRIVATE);

            if (!prefs.getBoolean("app_settings_learned", false)) {
                // The flag is written before any locale work, so if a later step throws, the
                // defaults are not retried on the next start.
                prefs.edit().putBoolean("app_settings_learned", true).apply();

                String[] languages = getResources().getStringArray(com.sybelix.trainingplans.R.array.languages_values);

                Locale locale = null;
                List<String> list = Arrays.asList(getResources().getStringArray(com.sybelix.trainingplans.R.array.languages_values));
                int[] lcids = getResources().getIntArray(com.sybelix.trainingplans.R.array.languages_lcid);
                int selectedLCID = ConfigManager.getInstance().getEventConfigurationModel().Configuration.DefaultLCID;
                // DefaultLCID is looked up among the LCIDs, and the language at the same index
                // becomes the fallback. An unknown LCID falls back to the first language value; a
                // DefaultLCID found at index 1, for example, picks languages[1].
                int index = ArrayUtil.toIntegerList(lcids).indexOf(selectedLCID);

                String languageCode;
                if (index < 0) {
                    languageCode = languages[0];
                } else {
                    languageCode = languages[index];
                }

                // The system language is a bare code such as "de", so it can only match entries in
                // languages_values written without a country.
                String specificLanguage = Locale.getDefault().getLanguage();
                Log.i("locale", "AllowUserLocalization = true, checking for system locale " + specificLanguage);

                // Special case to allow Poland event (2674,2675,2676) TODO: Remove hardcoded solution
                switch (ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id) {
                    case 2674:
                    case 2675:
                    case 2676:
                        locale = new Locale("pl");
                        break;

                    default:
                        // General check
                        if (list.contains(specificLanguage)) {
                            Log.i("locale", "Supporting locale " + specificLanguage);
                            locale = new Locale(specificLanguage);
                        } else {
                            Log.i("locale", "Not supporting locale " + specificLanguage + ", setting locale to " + languageCode);
                            locale = LocaleUtil.parseLocale(languageCode);
                        }
                        break;
                }

                setLocale(locale);

                // Get event config settings
                getSettings()
                        .speedUnitIsMetric(ConfigManager.getInstance().getEventConfigurationModel().Configuration.UnitSystem == 1);
                // UnitSystem 1 selects metric speed and TemperatureUnit 0 selects Celsius; any
                // other value passes false.
                getSettings()
                        .tempUnitIsCelsius(ConfigManager.getInstance().getEventConfigurationModel().Configuration.TemperatureUnit
                                == 0);
                getSettings().snelheidInPace(true);
            }
        } else {
            return;
        }
    }

    @Override
    public void loginForTrainingPlans(boolean value) {
        this.loginForTrainingPlans = value;
    }

    /**
     * Logs out in the base class and in Facebook, resets notifications, stops following the user's
     * own bib in live tracking, and finally clears the track-me claim.
     */
    @Override
    public void logout() {
        super.logout();

        FacebookWrapper.getInstance().logout();
        NotificationWrapper.getInstance().setupNotifications();

        // Clear current tracking
        String bibTag = BibClaimManager.getBibTag(this, getApp().getEventId());

        if (bibTag != null) {
            // The match is removed after the loop rather than inside it, which avoids a
            // ConcurrentModificationException. Only the first registration carrying the user's bib
            // tag is removed.
            Registration toRemove = null;

            for (Registration registration : this.liveTrackingManager.mCurrentlyTrackingParticipants) {
                if (bibTag.equals(registration.Bibtag)) {
                    toRemove = registration;
                    break;
                }
            }

            if (toRemove != null) {
                this.liveTrackingManager.mCurrentlyTrackingParticipants.remove(toRemove);

                // Persist changes
                LiveTrackingSettings.saveFollowingRegistrations(this,
                        liveTrackingManager.mCurrentlyTrackingParticipants,
                        getEventId());
            }
        }

        // Remove current claim
        BibClaimManager.clearTrackMe(this);
    }

    /**
     * Sets instance before the API clients and later setup run, so getApp works from them. The
     * live tracking manager is created before the defaults and notifications are set up.
     */
    @Override
    public void onCreate() {
        FirebaseWrapper.init(this);

        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        instance = this;

        this.initFabric();

        // Setup api client(s)
        EventApiClient.init(this);
        TrainingPlanApiClient.init(this, this);

        // Setup analytics wrapper
        AnalyticsWrapper.init(this, getResources().getInteger(R.integer.config_event_id), getResources().getString(com.sybelix.trainingplans.R.string.app_store_name));

        // Setup the live tracking manager
        this.liveTrackingManager = new LiveTrackingManager();

        // Load defaults
        this.loadDefaultSettings();

        // If we don't need a login we still need to track the app uses
        this.trySetAccountless();

        // Planted after the setup steps, so Timber calls made earlier in onCreate never reach this
        // tree.
        Timber.plant(new CrashReportingTree());

        // Start listening for push notifications
        this.registerForNotification(null);

        // Start the live video api checker
        LiveVideoApiChecker.getInstance().start();

        // Force a fresh config cache download after 2 seconds
        new Handler().postDelayed(() -> {
            // Runs on the main thread 2000 ms after startup, because the Handler is created in
            // onCreate on the main looper.
            ConfigManager.getInstance().configApi.forceNewCacheDownload(getContext());
        }, 2000);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        AnalyticsWrapper.sendAppStateEvent(this.getContext(), getString(nl.sybelix.common.R.string.analytics_app_state_memory_warning));
    }

    @Override
    public void onTerminate() {
        // Stop the live video api checker
        LiveVideoApiChecker.getInstance().stop();

        super.onTerminate();
    }

    /**
     * A null locale, which is what onCreate passes, yields the fallback LCID "1033" through
     * getLCIDForLocale.
     */
    public void registerForNotification(Locale locale) {
        NotificationWrapper.getInstance().setupNotifications(getLCIDForLocale(locale));
    }

    /**
     * Schedules MainActivity to start 100 ms from now through AlarmManager, then ends the process
     * with System.exit so the app relaunches fresh. FLAG_CANCEL_CURRENT replaces any pending
     * intent with the same request code.
     */
    public void restart() {
        Intent mStartActivity = new Intent(this, MainActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this,
                mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    @Override
    public void setBibClaimedForTrainingPlans(boolean value) {
        this.bibClaimed = value;
    }

    @Override
    public void setContinueToBibClaim(boolean value) {
        this.continueToBibClaim = value;
    }

    @Override
    public void setContinueToTrainingPlans(boolean value) {
        this.continueToTrainingPlans = value;
    }

    /**
     * Updates the resource configuration, the JVM default locale and the stored settings. The
     * locale must not be null, since its display language is logged first.
     */
    public void setLocale(Locale locale) {
        Log.i("locale", "Setting locale to " + locale.getDisplayLanguage());

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Locale.setDefault(locale);

        getSettings().setLocale(locale);
    }

    @Override
    public boolean shouldContinueToBibClaim() {
        return this.continueToBibClaim;
    }

    public boolean shouldContinueToTrainingPlans() {
        return this.continueToTrainingPlans;
    }

    @Override
    public void startBibClaimForTrainingPlans(Context context) {
        Intent intent = new Intent(context, BibClaimActivity.class);
        intent.putExtra("trainingplans", "whatever");

        context.startActivity(intent);
    }

    @Override
    public boolean userHasPlus() {
        return true;
    }

    /**
     * A tree which logs important information for crash reporting.
     */
    private static class CrashReportingTree extends Timber.Tree {
        /**
         * Drops VERBOSE and DEBUG entries. For INFO and above it sends the throwable to
         * Crashlytics when one is given and the message otherwise, so the message of a call that
         * also has a throwable is not recorded.
         */
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            if (t != null) {
                Crashlytics.logException(t);
            } else {
                Crashlytics.log(message);
            }
        }
    }
}

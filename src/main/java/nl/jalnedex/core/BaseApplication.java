/*
 * Serves as the shared Application base that concrete app variants extend. The constructor builds
 * the run data, backup, audio coach, settings and game managers once into final fields and puts
 * this object in a static field that getBaseApp returns. onCreate sets up analytics, the handheld
 * wrapper, the Facebook SDK, the API client and Joda time, then picks a language from
 * getApplicationVariant. GPS tracking and the BLE sensor are built on first use, and
 * stopGpsTracking or resetSensor drops them so the next start builds fresh ones. User identity
 * lives in the GeneralSettings preferences, where being logged in means only that User_Guid is
 * present.
 */
package nl.jalnedex.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.danlew.android.joda.JodaTimeAndroid;

import nl.jalnedex.core.activity.HardloopspelManager;
import nl.jalnedex.core.activity.LocationManagerWrapper;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.activity.gpstracking.batteryfriendly.LocationAlarmManager;
import nl.jalnedex.core.api.RetrofitApiClient;
import nl.jalnedex.core.app.Installation;
import nl.jalnedex.core.audio.AudioCoach;
import nl.jalnedex.core.bluetooth.SensorManager;
import nl.jalnedex.core.bluetooth.SensorManagerFactory;
import nl.jalnedex.core.wear.HandHeldWrapper;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.util.LocaleUtil;

import timber.log.Timber;

/**
 * Subclasses must implement getApplicationVariant and should assign mMainActivityClass and
 * mTijdMetenActivityClass; the matching getters log an error but still return null when those are
 * unset.
 */
@SuppressWarnings("HardCodedStringLiteral")
public abstract class BaseApplication extends Application {

    /**
     * Holds the last constructed application object; it is written in the constructor and never
     * cleared, so getBaseApp returns null only before the first construction.
     */
    private static BaseApplication instance;
    /**
     * Set to true by the constructor; nothing in this class reads it, so its meaning comes from
     * the code that checks it.
     */
    public boolean quickStartGpsInMainActivity;

    public boolean keepGpsOn = false;

    public boolean headsetIsPluggedIn;

    //Taal
    private Locale locale = null;


    protected Class<?> mMainActivityClass;

    protected Class<?> mTijdMetenActivityClass;

    /**
     * Null until initGpsTracking runs, and null again after stopGpsTracking; getLocationManager
     * can therefore return null.
     */
    private LocationManagerWrapper _locationManager;

    /**
     * Only created when settings say GPS tracking is not in normal mode, so it stays null in
     * normal mode.
     */
    private LocationAlarmManager mLocationAlarmManager;


    private final RunData _runData;
    private final HandHeldWrapper _handHeldWrapper;
    private final TijdBackupManager _backupManager;
    private final AudioCoach _coach;
    private final BaseAppSettings _settings;
    private final HardloopspelManager _hardloopspelManager;

    /**
     * Built lazily by createSensor and set back to null by resetSensor and restartSensor; every
     * use checks for null first.
     */
    private SensorManager _sensorManager;

    public BaseApplication() {
        quickStartGpsInMainActivity = true;
        mLocationAlarmManager = null;
        _locationManager = null;
        // The static instance is set before the helpers are built, so getBaseApp already returns
        // this object while their constructors run.
        instance = this;
        _runData = new RunData(this);
        RunDataFormatter.init(this);
        _handHeldWrapper = new HandHeldWrapper();
        _backupManager = new TijdBackupManager(this);
        _coach = new AudioCoach(this);
        _settings = new BaseAppSettings(this);
        _hardloopspelManager = new HardloopspelManager(this);
    }

    /**
     * Changes only the configuration of this object's resources; unlike setAppLanguageToDutch it
     * neither calls Locale.setDefault nor stores the locale field.
     */
    private void applyLocale(Locale locale) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        config.locale = locale;

        resources.updateConfiguration(config, dm);
    }

    /**
     * Creates the sensor manager at most once through the factory; a non-null manager is kept as
     * is, which is why restartSensor nulls it before starting again.
     */
    private void createSensor() {
        if (_sensorManager == null) {
            Timber.d("Creating sensor...");
            _sensorManager = SensorManagerFactory.getSensorManager(this, this);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static BaseApplication getBaseApp() {
        return BaseApplication.instance;
    }


    /*
     * Zet de taal van de app op Nederlands.
     */
    private void setAppLanguageToDutch() {

        // Returns early when the current configuration language already equals nl, so repeated
        // calls do not rewrite the configuration.
        Configuration config = getBaseContext().getResources().getConfiguration();

        // Change language
        String lang = "nl";
        // Goede locale zetten
        if ("".equals(lang) || config.locale.getLanguage().equals(lang)) {
            return;
        }
        Timber.d("Setting locale to dutch");
        // Only this path writes the locale field; it also changes the JVM default Locale, which
        // affects every later Locale-dependent formatting call.
        locale = new Locale(lang, "NL");
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().
            updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Takes the locale chosen in settings and applies it to the resources; the process default
     * Locale is left unchanged.
     */
    private void setLanguageInternational() {
        Locale newLocale = getSettings().getLocale();
        applyLocale(newLocale);
    }

    /**
     * Variants 101 and 201 are forced to Dutch, 102 and 103 follow the settings locale, and any
     * other value keeps the device language.
     */
    private void updateLocale() {
        int appVariant = getApplicationVariant();
        switch (appVariant) {
            case 101:
            case 201:
                setAppLanguageToDutch();
                break;
            case 102:
            case 103:
                setLanguageInternational();
                break;
            default:
                break;
        }
    }

    public Class<?> GetTijdMetenActivityClass() {
        if (mTijdMetenActivityClass == null) {
            Timber.e("No tijdMetenActivityClass set!");
        }
        return mTijdMetenActivityClass;
    }

    public String getAppNaam() {
        return getString(R.string.app_name);
    }

    public abstract int getApplicationVariant();

    public AudioCoach getAudioCoach() {
        return _coach;
    }

    public TijdBackupManager getBackupManager() {
        return _backupManager;
    }

    public String getDeviceGuid() {
        return Installation.getUniqueId(getApplicationContext(), this);
    }

    public HandHeldWrapper getHandHeldWrapper() {
        return _handHeldWrapper;
    }

    public HardloopspelManager getHardloopspelManager() {
        return _hardloopspelManager;
    }

    /**
     * Pairs two resource arrays by position, so languages_values and languages_lcid must have the
     * same order and length.
     */
    public String getLCID() {

        Resources resources = getResources();
        int[] localeIds = resources.getIntArray(R.array.languages_lcid);
        String[] localeValues = resources.getStringArray(R.array.languages_values);
        List<String> locales = Arrays.asList(localeValues);
        Locale nlLocale = null;
        // Each entry is parsed and compared with the settings locale; if several entries match,
        // the last one wins.
        for (String locale : locales) {
            Locale l = LocaleUtil.parseLocale(locale);
            if (getLocale().equals(l)) {
                nlLocale = l;
            }
        }
        // When no entry matches the settings locale, the fixed string 1033 is returned.
        if (nlLocale == null) {
            return "1033";
        }
        // Looks the match up again by its string form; for example, if the settings locale matches
        // the second entry of languages_values, the second number of languages_lcid is returned as
        // text.
        int nlLocaleId = locales.indexOf(nlLocale.toString());
        return Integer.toString(localeIds[nlLocaleId]);
    }

    /**
     * A coordinate that was never saved reads as long 0, whose double bits are 0.0, so the result
     * is then (0.0, 0.0).
     */
    public LatLng getLatLngFromSettings() {
        SharedPreferences sharedPreferences = PreferenceManager
                                                  .getDefaultSharedPreferences(getBaseContext());
        // Opgeslagen als bits van de double, zie saveLatLngToSettings
        return new LatLng(Double.longBitsToDouble(sharedPreferences.getLong("app_last_location_lat", 0)),
                Double.longBitsToDouble(sharedPreferences.getLong("app_last_location_lng", 0)));
    }

    public Locale getLocale() {
        return getSettings().getLocale();
    }

    public LocationManagerWrapper getLocationManager() {
        return _locationManager;
    }

    public Class<?> getMainActivityClass() {
        if (mMainActivityClass == null) {
            Timber.e("No MainActivityClass set!");
        }
        return mMainActivityClass;
    }

    //Deze methode returned de maximale snelheid per activiteit.
    //Dit om GPS punten niet te gebruiken als ze onlogisch zijn
    public int getMaxAcceptableSpeed() {
        // Activity 2 allows 40 and activity 5 allows 10; activity 1 and every other activity fall
        // through to 25.
        if (getSettings().getActiviteit() == 2) {
            return 40;
        } else if (getSettings().getActiviteit() == 5) {
            return 10;
        } else if (getSettings().getActiviteit() == 1) {
        }

        return 25;
    }

    //Deze methode returned de maximale snelheid per activiteit.
    //Dit om GPS punten niet te gebruiken als ze onlogisch zijn
    public int getMaxReasonableSpeed() {
        // Activity 2 gives 35, activity 5 gives 8, activity 1 gives 15 and any other activity
        // gives 25, so for each activity this value never exceeds getMaxAcceptableSpeed.
        if (getSettings().getActiviteit() == 2) {
            return 35;
        } else if (getSettings().getActiviteit() == 5) {
            return 8;
        } else if (getSettings().getActiviteit() == 1) {
            return 15;
        }

        return 25;
    }

    public RunData getRunData() {
        return _runData;
    }

    public SensorManager getSensorManager() {
        return _sensorManager;
    }

    public BaseAppSettings getSettings() {
        return _settings;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getUrlHost() {
        return getString(R.string.host);
    }

    //Returned userguid, uniquedeviceid en eventid. (Deze heb je allemaal nodig van de mobiele app naar de database.)
    public String getUrlUserCredentials() {
        // With event id 0 this yields ?userguid=G&uniquedeviceid=D; with event id 7 it yields
        // ?userguid=G&uniquedeviceid=D&eventid=7, where G and D come from getUserGuid and
        // getDeviceGuid.
        if (getResources().getInteger(R.integer.config_event_id) == 0) {
            //Event id heeft de waarde 0, waardoor deze buiten beschouwing gelaten kan worden
            return "?userguid=" + getUserGuid() + "&uniquedeviceid=" + getDeviceGuid();
        } else {
            //Event id is gevuld, waardoor deze gebruikt moet worden
            return
                "?userguid=" + getUserGuid() + "&uniquedeviceid=" + getDeviceGuid() + "&eventid=" +
                getResources().getInteger(R.integer.config_event_id);
        }

    }

    /**
     * Returns null when no user is stored; isLoggedIn, isGuestUser and getUrlUserCredentials all
     * build on this value.
     */
    public String getUserGuid() {
        return getSharedPreferences("GeneralSettings", MODE_PRIVATE).getString("User_Guid", null);
    }

    public String getUserName() {
        return getSharedPreferences("GeneralSettings", MODE_PRIVATE).getString("User_Name", null);
    }

    //Methode ivm met het vinden van de versie van de app.
    public String getVersie() {
        // Builds the text "Versie " followed by the package versionName; if the package cannot be
        // found the method returns null.
        String versieNaam = "?";
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;

        try {
            ComponentName comp = new ComponentName(this, this.getClass());
            packageManager = getPackageManager();
            packageInfo = packageManager.getPackageInfo(comp.getPackageName(), 0);
            versieNaam = "Versie " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return versieNaam;
    }

    /**
     * Returns the package versionCode, or -1 when the package lookup throws NameNotFoundException.
     */
    public int getVersieCode() {
        int versieCode = -1;
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;

        try {
            ComponentName comp = new ComponentName(this, this.getClass());
            packageManager = getPackageManager();
            packageInfo = packageManager.getPackageInfo(comp.getPackageName(), 0);
            versieCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        return versieCode;
    }

    /**
     * Reuses an existing location wrapper, but in non-normal mode always builds a new alarm
     * manager, and it also creates the BLE sensor when that is missing.
     */
    public void initGpsTracking(ContextWrapper ctx) {
        if (_locationManager == null) {
            _locationManager = new LocationManagerWrapper(ctx);
        }

        if (!getSettings().gpsTrackingIsNormal()) {
            mLocationAlarmManager = new LocationAlarmManager(ctx);
        }

        // Start ble sensor
        createSensor();
    }

    /**
     * Is de app op de emulator gestart?
     *
     * @return Zo ja, dan is dit 'true'
     */
    public boolean isEmulator() {

        return "10.0.2.2".equals(getUrlHost()) || getUrlHost().startsWith("dev.") ||
               getUrlHost().startsWith("stage.") || "10.0.2.2:81".equals(getUrlHost()) ||
               "10.0.2.2:8888".equals(getUrlHost());

    }

    // Een gastgebruiker heeft een guid waarin "guest" voorkomt
    public boolean isGuestUser() {
        // A guest is any stored guid containing the substring guest; with no guid stored the null
        // check short-circuits to false.
        return getUserGuid() != null && getUserGuid().contains("guest");
    }

    public boolean isHeadsetPluggedIn() {
        return headsetIsPluggedIn;
    }

    /**
     * Checkt voor de {@link SharedPreferences}
     *
     * @return of de Guid niet null geretourneerd wordt, dan dus wel of niet ingelogd is.
     */
    public boolean isLoggedIn() {
        return getUserGuid() != null;
    }

    /**
     * Counts as started only when the manager exists, is enabled, and is connecting or connected;
     * stopSensor relies on this test.
     */
    public boolean isSensorStarted() {
        return _sensorManager != null && _sensorManager.isEnabled() &&
               (_sensorManager.isConnecting() || _sensorManager.isConnected());
    }


    /**
     * Putting null into SharedPreferences removes the key, so afterwards getUserGuid returns null
     * and isLoggedIn reports false.
     */
    public void logout() {
        //GoogleAnalytics
        AnalyticsWrapper.sendButtonPressEvent(getBaseContext(), "shared_logout");

        //Gooi de gegevens van de user uit de sharedPreferences.
        setUserGuid(null);
        // User_Naam and User_Name are separate keys; getUserName reads only User_Name, so both are
        // cleared here.
        setUserNaam(null);
        setUserName(null);

        // Met uitloggen, plus-account instelling weer uitzetten.
        getSettings().setHasPlusAccountSetting(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Analytics receives the event id and store name from resources; the language is set last,
        // after all library setup in this method.
        AnalyticsWrapper.init(this, getResources().getInteger(R.integer.config_event_id),
            getResources().getString(R.string.app_store_name));
        _handHeldWrapper.init(this);

        FacebookSdk.sdkInitialize(getApplicationContext());

        RetrofitApiClient.init(this);

        JodaTimeAndroid.init(this);

        //Zet de taal in de app
        updateLocale();
    }

    /**
     * Shuts the sensor down and drops it whatever its state, so the next createSensor call asks
     * the factory for a new one.
     */
    public void resetSensor() {
        if (_sensorManager != null) {
            Log.d("JalneDex", "Stopping sensor...");
            _sensorManager.shutdown();
            _sensorManager = null;
        }
    }

    /**
     * Builds the sensor if needed; only an enabled sensor is shut down, dropped and passed to
     * startSensor, which creates a fresh manager and starts tracking.
     */
    public void restartSensor() {
        if (_sensorManager == null) {
            createSensor();
        }
        if (_sensorManager != null && _sensorManager.isEnabled()) {
            Log.d("JalneDex", "Restarting sensor...");
            _sensorManager.shutdown();
            _sensorManager = null;
            startSensor();
        }
    }

    /**
     * SharedPreferences has no double type, so each coordinate is stored as the raw long bits of
     * the double and read back exactly by getLatLngFromSettings.
     */
    public void saveLatLngToSettings(LatLng latLng) {
        SharedPreferences sharedPreferences = PreferenceManager
                                                  .getDefaultSharedPreferences(getBaseContext());
        // Each coordinate is written in its own edit with apply, which writes to disk
        // asynchronously; the two writes are not a single atomic change.
        sharedPreferences.edit().putLong("app_last_location_lat", Double.doubleToLongBits(latLng.latitude)).apply();
        sharedPreferences.edit().putLong("app_last_location_lng", Double.doubleToLongBits(latLng.longitude)).apply();
    }

    public void setHeadsetIsPluggedIn(boolean headsetIsPluggedIn) {
        this.headsetIsPluggedIn = headsetIsPluggedIn;
    }

    @SuppressWarnings("CommitPrefEdits")
    @SuppressLint("CommitPrefEdits")
    public void setUserGuid(String guid) {
        SharedPreferences preferences = getSharedPreferences("GeneralSettings", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("User_Guid", guid);
        edit.apply();
    }

    @SuppressWarnings("CommitPrefEdits")
    @SuppressLint("CommitPrefEdits")
    public void setUserNaam(String naam) {
        SharedPreferences preferences = getSharedPreferences("GeneralSettings", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("User_Naam", naam);
        edit.apply();
    }

    @SuppressWarnings("CommitPrefEdits")
    @SuppressLint("CommitPrefEdits")
    public void setUserName(String name) {
        SharedPreferences preferences = getSharedPreferences("GeneralSettings", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("User_Name", name);
        edit.apply();
    }

    public void startGpsTracking(ContextWrapper ctx) {
        // Initialises when the location wrapper is missing, or when non-normal mode needs an alarm
        // manager that does not exist yet.
        if (_locationManager == null ||
            (!getSettings().gpsTrackingIsNormal() && mLocationAlarmManager == null)) {
            initGpsTracking(ctx);
        }
        if (_locationManager != null) {
            _locationManager.tryStartListening(ctx);
        }
        // In non-normal mode both the location wrapper and the alarm manager listen, and the alarm
        // manager is expected to exist after the initialisation above.
        if (!getSettings().gpsTrackingIsNormal()) {
            mLocationAlarmManager.startListening(ctx);
        }
    }
    
    public void startSensor() {
        if (_sensorManager == null) {
            createSensor();
        }
        // onStartTrack is called only for an enabled sensor that is neither connecting nor
        // connected, so repeated calls do not start a second connection.
        if (_sensorManager != null && _sensorManager.isEnabled() && !_sensorManager.isConnecting() &&
            !_sensorManager.isConnected()) {
            Log.d("JalneDex", "Starting sensor...");
            _sensorManager.onStartTrack();
        }
    }

    
    /**
     * Dropping the wrapper and the alarm manager forces the next startGpsTracking to create fresh
     * ones.
     */
    public void stopGpsTracking() {
        // The battery-friendly alarms stop first: they use the location manager.
        if (mLocationAlarmManager != null) {
            mLocationAlarmManager.stopListening();
            mLocationAlarmManager = null;
        }
        // Stop gps-locatie tracken
        if (_locationManager != null) {
            _locationManager.stopListening();
            _locationManager = null;
            Log.i("GPS", "LocationManager stopped and removed");
        }
    }

    /**
     * A sensor that is disabled or idle is kept; only a started one is shut down and dropped
     * through resetSensor.
     */
    public void stopSensor() {
        if (isSensorStarted()) {
            resetSensor();
        }
    }
}

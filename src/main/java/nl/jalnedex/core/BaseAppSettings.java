/*
 * Caches the app's user settings from the default SharedPreferences in fields, loading them once
 * in ensureReadSettings until invalidateSettings clears the flag so the next loading getter reads
 * them again. Some getters call ensureReadSettings first. Others return the field as it stands, so
 * something must trigger a load before those values are meaningful. Setters change the field and
 * persist it, either one key at a time with commit or apply, or through saveSettings, which
 * rewrites a fixed batch of keys. A few setting changes are also reported to analytics through
 * logPreferenceChanged.
 */
package nl.jalnedex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Date;
import java.util.Locale;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.util.StringUtil;

import org.joda.time.format.ISODateTimeFormat;

public class  BaseAppSettings {
    private static final String TAG = BaseAppSettings.class.getName();
    /**
     * Static, so each constructor call replaces it for every instance and for any code reading
     * BaseAppSettings.app directly.
     */
    public static BaseApplication app;
    /**
     * Initial values here hold only until ensureReadSettings overwrites them from stored
     * preferences or from its own defaults.
     */
    private boolean _enableLiveTracking = false;
    private boolean _autoPauseEnabled;
    private boolean _enableAudioCoach = true;
    private boolean _speedUnitIsMetric = true;
    private boolean _gpsTrackingIsNormal = true;
    private boolean _tempUnitIsCelsius = true;
    /**
     * True when the stored "generalSpeedUnit" is "pace", false for "speed" or any other value.
     */
    private boolean _snelheidInPace = false;
    private String _audioCoachActor = "paul";
    private String _audioCoachInterval = "1km";
    private boolean _settingsRead = false;
    private boolean _hasPlusAccount = false;
    private boolean _enableAudioCoachOefeningSamenvatting = true;
    private boolean _audioCoachTotalen = false;
    private boolean _audioCoachCalorieen = false;
    private boolean _audioCoachHardloopspel = false;
    private boolean _minimaleAudioCoaching = false;
    /**
     * Profile fields stay null while their key is absent from preferences; a stored 0 is replaced
     * by a fixed default at load.
     */
    private Integer _leeftijd = null;
    private Float _lichaamsvetPercentage = null;
    private Integer _gewichtInKg = null;
    private Boolean _isMan = null;
    private Integer _lengteInCm = null;
    /**
     * 0 means unset; getActiviteit then falls back to the resource default.
     */
    private int _activiteit = 0;
    /**
     * Null until the first load, then "" when no theme is stored.
     */
    private String _defaultTheme = null;
    private Date _accountCreationDate;
    private Locale _locale;
    private String _locale_language;
    private String _locale_country;
    /**
     * Only "gradient" is treated specially by getRouteDisplay; every other value maps to 0.
     */
    public String _routeDisplay = "plain";

    /**
     * Zone lower bounds are null when unset, and getHartslagzone skips null zones.
     */
    private Integer _hartslagzone1Lower = null;
    private Integer _hartslagzone2Lower = null;
    private Integer _hartslagzone3Lower = null;
    private Integer _hartslagzone4Lower = null;
    private Integer _hartslagzone5Lower = null;
    private Integer _maxHartslag = null;
    private String _pasFotoUrl = null;

    /**
     * Nothing is read here; values load lazily on the first call to ensureReadSettings.
     */
    public BaseAppSettings(BaseApplication app) {
        this.app = app;
    }

    /**
     * Parses a compact ISO date string (digits only, year-month-day) at the start of that day. A
     * missing key uses the built-in default, and a malformed stored string makes Joda throw
     * IllegalArgumentException.
     */
    private Date getAccountCreationDate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        String accountCreationDateRaw = prefs.getString("accountCreationDate", "20120101");
        return ISODateTimeFormat.basicDate().parseDateTime(accountCreationDateRaw).toDate();
    }

    private boolean getEnableAudioCoachSetting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        // Without a stored value the coach defaults to on, except when the application variant is
        // 102.
        return prefs.getBoolean("enableAudioCoaching", this.app.getApplicationVariant() != 102);
    }

    private boolean getEnableLiveTrackingSetting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        return prefs.getBoolean("enableLiveTracking", false);
    }

    /**
     * Maps four preference names to an event prefix and appends the new value, so
     * "audioCoachingInterval" with "2km" sends "audiocoaching_interval_2km". Any other name sends
     * nothing, including the name setLocale passes.
     */
    public static void logPreferenceChanged(String name, String value) {
        String eventName = null;
        if ("enableAudioCoachCalorieen".equals(name)) {
            eventName = "audiocoaching_caloriecoaching_";
        }
        if ("enableAudioCoachHardloopspel".equals(name)) {
            eventName = "audiocoaching_tegelcoaching_";
        }
        if ("audioCoachingActor".equals(name)) {
            eventName = "audiocoaching_voice_";
        }
        if ("audioCoachingInterval".equals(name)) {
            eventName = "audiocoaching_interval_";
        }
        if (eventName != null) {
            AnalyticsWrapper.sendSettingChangedEvent(BaseApplication.getBaseApp().getBaseContext(),
                    eventName + value);
        }
    }

    /**
     * Returns null for an absent key so callers can tell unset from a stored 0. A key stored as a
     * non-int type makes getInt throw ClassCastException.
     */
    private Integer readIntegerSetting(SharedPreferences prefs, String key) {
        if (prefs.contains(key)) {
            return prefs.getInt(key, 0);
        }

        return null;
    }

    /**
     * A null value writes nothing, so a previously stored number stays in preferences and comes
     * back on the next load after invalidateSettings.
     */
    private void saveIntegerSetting(SharedPreferences.Editor prefs, String key, Integer value) {
        if (value != null) {
            prefs.putInt(key, value);
        }
    }

    private void setEnableAudioCoachSetting(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("enableAudioCoaching", value);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        _enableAudioCoach = value;
    }

    private void setEnableAutoPauseSetting(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("enableAutoPause", value);
        // commit blocks until the write finishes, unlike apply used for the coach switch.
        editor.commit();
        _autoPauseEnabled = value;
    }

    private void setSpeedOrPace(boolean pickedPace) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        SharedPreferences.Editor editor = prefs.edit();
        // These two strings must match what ensureReadSettings compares against ("pace" means
        // pace, anything else speed).
        editor.putString("generalSpeedUnit", pickedPace ? "pace" : "speed");
        editor.commit();
        _snelheidInPace = pickedPace;
    }

    private void setSpeedUnitIsMetricSetting(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("speedUnit", value ? "metric" : "imperial");
        editor.commit();
        _speedUnitIsMetric = value;
    }

    private void setTempUnitIsCelsiusSetting(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tempUnit", value ? "celsius" : "fahrenheit");
        editor.commit();
        _tempUnitIsCelsius = value;
    }

    public void enableAudioCoach(boolean audioCoach) {
        _enableAudioCoach = audioCoach;
        setEnableAudioCoachSetting(audioCoach);
    }

    /**
     * In event builds (config_event_id nonzero) the coach only runs when the locale's language is
     * "nl" or "en", whatever its country (the default stored locale is "en" with "US").
     */
    public boolean enableAudioCoach() {
        ensureReadSettings();
        // A zero event id means a normal build with no language restriction. _locale is never null
        // here because ensureReadSettings always builds one.
        if (app.getResources().getInteger(R.integer.config_event_id) == 0) {
            return _enableAudioCoach;
        } else {
            return _enableAudioCoach && (_locale.getLanguage().equals("nl") || _locale.getLanguage().equals("en"));
        }
    }

    public void enableAutoPause(boolean autoPause) {
        _autoPauseEnabled = autoPause;
        setEnableAutoPauseSetting(autoPause);
    }

    public boolean enableAutoPause() {
        ensureReadSettings();
        return _autoPauseEnabled;
    }


    public boolean enableLiveTracking() {
        ensureReadSettings();
        return _enableLiveTracking;
    }

    /**
     * Does nothing once loaded. Every key is read with a fallback, so a fresh install gets the
     * defaults in the code.
     */
    public void ensureReadSettings() {
        if (!this._settingsRead) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);

            _enableAudioCoach = getEnableAudioCoachSetting();
            _accountCreationDate = getAccountCreationDate();
            _enableLiveTracking = getEnableLiveTrackingSetting();
            // Stored free-form; nothing here checks that the value is one the coach understands.
            String interval = prefs.getString("audioCoachingInterval", "1km");

            _audioCoachInterval = interval;

            String speedUnit = prefs.getString("generalSpeedUnit", "speed");
            _snelheidInPace = speedUnit.equals("pace");

            speedUnit = prefs.getString("speedUnit", "metric");
            _speedUnitIsMetric = speedUnit.equals("metric");

            String gpstracking = prefs.getString("gpsTracking", "gpsNormal");
            this._gpsTrackingIsNormal = gpstracking.equals("gpsNormal");

            String tempUnit = prefs.getString("tempUnit", "celsius");
            _tempUnitIsCelsius = tempUnit.equals("celsius");

            _pasFotoUrl = prefs.getString("pasFotoUrl", null);
            _hasPlusAccount = prefs.getBoolean("hasPlusAccount", false);
            _enableAudioCoachOefeningSamenvatting = prefs.getBoolean("enableAudioCoachOefeningSamenvatting", true);
            _audioCoachTotalen = prefs.getBoolean("enableAudioCoachTotalen", false);
            _audioCoachCalorieen = prefs.getBoolean("enableAudioCoachCalorieen", false);
            _audioCoachHardloopspel = prefs.getBoolean("enableAudioCoachHardloopspel", false);
            _minimaleAudioCoaching = prefs.getBoolean("minimaleAudioCoaching", false);
            // Auto pause defaults to on only when the resource default activiteit is 2.
            _autoPauseEnabled = prefs.getBoolean("enableAutoPause", getDefaultActiviteit() == 2);

            // Stored as a string, so a non-numeric value throws NumberFormatException. The
            // fallback is the resource default turned into text.
            _activiteit = Integer.parseInt(prefs.getString("activiteit", getDefaultActiviteit() + ""));

            _defaultTheme = prefs.getString("defaultTheme", "");

            _hartslagzone1Lower = readIntegerSetting(prefs, "hartslagZone1Lower");
            _hartslagzone2Lower = readIntegerSetting(prefs, "hartslagZone2Lower");
            _hartslagzone3Lower = readIntegerSetting(prefs, "hartslagZone3Lower");
            _hartslagzone4Lower = readIntegerSetting(prefs, "hartslagZone4Lower");
            _hartslagzone5Lower = readIntegerSetting(prefs, "hartslagZone5Lower");
            _maxHartslag = readIntegerSetting(prefs, "hartslagMax");

            // Defaults to "en"/"US" when nothing has been stored yet.
            _locale_language = prefs.getString("settingsLocaleLanguage", "en");
            _locale_country = prefs.getString("settingsLocaleCountry", "US");

            // An empty stored country yields a language-only locale.
            if (StringUtil.isNotNullOrEmpty(_locale_country)) {
                _locale = new Locale(_locale_language, _locale_country);
            } else {
                _locale = new Locale(_locale_language);
            }

            // Must follow the locale read. With no stored actor, language "en" gives "carrie" and
            // any other language gives "paul".
            _audioCoachActor = prefs.getString("audioCoachingActor", _locale_language.equals("en") ? "carrie" : "paul");

            // When a key is absent the field keeps its current value: null on the first load, or
            // the earlier value after invalidateSettings. A stored 0 becomes the default, e.g.
            // lengteInCm 0 becomes 180.
            if(prefs.contains("lengteInCm")) {
                _lengteInCm = prefs.getInt("lengteInCm", 180);
                if(_lengteInCm==0) {
                    _lengteInCm=180;
                }
            }

            if(prefs.contains("gewichtInKg")) {
                _gewichtInKg = prefs.getInt("gewichtInKg", 70);
                if(_gewichtInKg==0) {
                    _gewichtInKg=70;
                }
            }

            if(prefs.contains("leeftijd")) {
                _leeftijd = prefs.getInt("leeftijd", 30);
                if(_leeftijd==0) {
                    _leeftijd=30;
                }
            }

            if(prefs.contains("lichaamsvetPercentage")) {
                _lichaamsvetPercentage = prefs.getFloat("lichaamsvetPercentage", 15f);
                if(_lichaamsvetPercentage==0f) {
                    _lichaamsvetPercentage=15f;
                }
            }

            // No default is applied, so _isMan stays null until the key exists.
            if(prefs.contains("isMan")) {
                _isMan=prefs.getBoolean("isMan", true);
            }

            if(prefs.contains("routeDisplay")) {
                _routeDisplay=prefs.getString("routeDisplay", "plain");
            }

            // Converts the boolean "enableErrorCorrection" into the string level only when no
            // level is stored yet: true becomes "normal" and false becomes "off".
            if (!prefs.contains("errorCorrectionLevel") && prefs.contains("enableErrorCorrection")) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("errorCorrectionLevel", prefs.getBoolean("enableErrorCorrection", false) ? "normal" : "off");
                edit.apply();
            }

            // A stored "high" is rewritten to "normal", so after a load
            // getPreferenceErrorCorrectionLevel returns 2 instead of 4.
            if (prefs.contains("errorCorrectionLevel") && prefs.getString("errorCorrectionLevel", "normal").equals("high")) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("errorCorrectionLevel", "normal");
                edit.apply();
                Log.i("AppSettings", "Changed error correction level from high to normal");
            }

            // Set last, so an exception part way through leaves the flag false and the next call
            // retries the whole load.
            _settingsRead = true;

        }
    }

    public int getActiviteit() {
        // An unloaded or zero value falls back to the resource default, so callers never receive
        // 0.
        if(this._activiteit==0) {
            return getDefaultActiviteit();
        } else {
            return this._activiteit;

        }
    }

    public String getAudioCoachActor() {
        // Variant 103 always uses "carrie", regardless of the stored actor or the build type.
        if(this.app.getApplicationVariant() == 103) {
            return "carrie";
        }
        // "dolf" is kept only with a plus account; otherwise this instance switches to "paul" and
        // calls saveSettings.
        if("dolf".equals(_audioCoachActor) && !getHasPlusAccountSetting()) {
            this._audioCoachActor="paul";
            saveSettings();
        }
        if (app.getResources().getInteger(R.integer.config_event_id) == 0) {
            return _audioCoachActor;
        } else {
            // Locale.equals also compares the country, so only a language-only "nl" locale gives
            // "paul"; "nl" with country "NL" gives "carrie".
            if (new Locale("nl").equals(getLocale())) {
                return "paul";
            } else {
                return "carrie";
            }
        }
    }

    public String getAudioCoachInterval() {
        ensureReadSettings();
        return _audioCoachInterval;
    }

    /**
     * Read from preferences on every call rather than cached; returns null when no sensor has been
     * stored.
     */
    public String getBluetoothSensorAddress() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.app);
        return p.getString("BluetoothSensorLooptijden", null);
    }

    public int getDefaultActiviteit() {
        // The resource string must hold an integer, or parseInt throws NumberFormatException.
        String actString = this.app.getResources().getString(R.string.default_activiteit);
        int actVal = Integer.parseInt(actString);
        return actVal;
    }

    public String getDefaultTheme() {
        return this._defaultTheme;
    }

    public String getDistanceUnit() {
        // Loads settings through speedUnitIsMetric, then picks the kilometre or mile label from
        // resources.
        return speedUnitIsMetric() ? app.getString(R.string.kilometers_short) : app.getString(R.string.miles_short);
    }

    public String getGeneralSettingsKey() {
        return "GeneralSettings";
    }

    public Integer getGewichtInKg() {
        return _gewichtInKg;
    }

    @Nullable
    public Integer getHartslagzone1Lower() {
        return _hartslagzone1Lower;
    }

    public Integer getHartslagzone2Lower() {
        return _hartslagzone2Lower;
    }

    public Integer getHartslagzone3Lower() {
        return _hartslagzone3Lower;
    }

    public Integer getHartslagzone4Lower() {
        return _hartslagzone4Lower;
    }

    @Nullable
    public Integer getHartslagzone5Lower() {
        return _hartslagzone5Lower;
    }

    /**
     * Checks from the highest zone down and needs the rate to be strictly above a bound. With
     * bounds 100/120/140/160/180, 150 gives 3 and 100 gives 0. A rate of 40 or less that clears no
     * set bound gives null. Null or non-positive input gives null.
     */
    public Integer getHartslagzone(Integer heartrate) {
        if (heartrate == null || heartrate <= 0) {
            return null;
        }

        if (getHartslagzone5Lower() != null && heartrate > getHartslagzone5Lower()) {
            return 5;
        } else if (getHartslagzone4Lower() != null && heartrate > getHartslagzone4Lower()) {
            return 4;
        } else if (getHartslagzone3Lower() != null && heartrate > getHartslagzone3Lower()) {
            return 3;
        } else if (getHartslagzone2Lower() != null && heartrate > getHartslagzone2Lower()) {
            return 2;
        } else if (getHartslagzone1Lower() != null && heartrate > getHartslagzone1Lower()) {
            return 1;
        } else if (heartrate <= 40) {
            return null;
        } else {
            return 0;
        }
    }

    public boolean getHasPlusAccountSetting() {
        return _hasPlusAccount;
    }

    public boolean getIsEnabledAudioCoachCalorieen() {
        return _audioCoachCalorieen;
    }

    public boolean getIsEnabledAudioCoachHardloopspel() {
        return _audioCoachHardloopspel;
    }

    public boolean getIsEnabledAudioCoachOefeningSamenvatting() {
        return _enableAudioCoachOefeningSamenvatting;
    }

    public boolean getIsEnabledAudioCoachTotalen() {
        return _audioCoachTotalen;
    }

    public Boolean getIsMan() {
        return _isMan;
    }

    public boolean getIsMinimaleAudioCoaching() {
        return _minimaleAudioCoaching;
    }

    public Integer getLeeftijd() {
        return _leeftijd;
    }

    public Integer getLengteInCm() {
        return _lengteInCm;
    }

    public Float getLichaamsvetPercentage() {
        return _lichaamsvetPercentage;
    }

    public Locale getLocale() {
        ensureReadSettings();
        return _locale;
    }

    public Integer getMaxHartslag() {
        return _maxHartslag;
    }

    public double getMaxReasonableSpeed() {
        return this.app.getMaxReasonableSpeed();
    }

    /**
     * Read directly each time: "off" gives 0, "normal" or a missing key gives 2, "high" gives 4,
     * and any other string gives 5.
     */
    public int getPreferenceErrorCorrectionLevel() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String errorCorrectionLevel = prefs.getString("errorCorrectionLevel", "normal");

        switch (errorCorrectionLevel) {
            case "off":
                return 0;
            case "normal":
                return 2;
            case "high":
                return 4;
            default:
                return 5;
        }
    }

    /**
     * Converts the stored text to an int: "gradient" gives 1, anything else 0.
     */
    public int getRouteDisplay () {
        if(_routeDisplay.equals("gradient")) {
            return 1;
        }
        return 0;
    }

    /**
     * Defaults to "bluetooth" when no sensor type has been stored.
     */
    public String getSensorType() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        return prefs.getString("SensorType", "bluetooth");
    }

    public boolean gpsTrackingIsNormal() {
        ensureReadSettings();
        return this._gpsTrackingIsNormal;
    }

    /**
     * Cached fields keep their values; the next loading getter overwrites those whose keys exist.
     */
    public void invalidateSettings() {
        this._settingsRead = false;
    }

    /**
     * Writes the profile, heart rate zones, coach toggles, auto pause, theme, photo url and route
     * display in one apply. Units, interval, locale and the main coach switch are written by their
     * own setters.
     */
    public void saveSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasPlusAccount", _hasPlusAccount);
        editor.putBoolean("enableAudioCoachOefeningSamenvatting", _enableAudioCoachOefeningSamenvatting);
        editor.putBoolean("enableAudioCoachTotalen", _audioCoachTotalen);
        editor.putBoolean("enableAudioCoachCalorieen", _audioCoachCalorieen);
        editor.putBoolean("enableAudioCoachHardloopspel", _audioCoachHardloopspel);
        editor.putBoolean("minimaleAudioCoaching", _minimaleAudioCoaching);
        editor.putBoolean("enableAutoPause", _autoPauseEnabled);
        // may be null
        editor.putString("pasFotoUrl", _pasFotoUrl);
        // Uses getActiviteit so an unset 0 is saved as the resource default rather than 0.
        editor.putString("activiteit", getActiviteit() + "");
        editor.putString("defaultTheme", _defaultTheme);
        saveIntegerSetting(editor, "leeftijd", _leeftijd);
        saveIntegerSetting(editor, "gewichtInKg", _gewichtInKg);
        saveIntegerSetting(editor, "lengteInCm", _lengteInCm);

        if (_lichaamsvetPercentage != null) {
            editor.putFloat("lichaamsvetPercentage", _lichaamsvetPercentage);
        }
        if (_isMan != null) {
            editor.putBoolean("isMan", _isMan);
        }
        saveIntegerSetting(editor, "hartslagZone1Lower", _hartslagzone1Lower);
        saveIntegerSetting(editor, "hartslagZone2Lower", _hartslagzone2Lower);
        saveIntegerSetting(editor, "hartslagZone3Lower", _hartslagzone3Lower);
        saveIntegerSetting(editor, "hartslagZone4Lower", _hartslagzone4Lower);
        saveIntegerSetting(editor, "hartslagZone5Lower", _hartslagzone5Lower);
        saveIntegerSetting(editor, "hartslagMax", _maxHartslag);
        editor.putString("routeDisplay", _routeDisplay);
        // One apply for the whole batch; the in-memory preferences change immediately.
        editor.apply();

    }

    public void setAudioCoachInterval(String audioCoachingInterval) {
        // The comparison uses the cached value, which is the "1km" field default if nothing has
        // loaded yet, and a null argument throws NullPointerException here.
        if(!audioCoachingInterval.equals(_audioCoachInterval)) {
            logPreferenceChanged("audioCoachingInterval", audioCoachingInterval);
        }
        _audioCoachInterval = audioCoachingInterval;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("audioCoachingInterval", audioCoachingInterval);
        // Written directly with commit, since saveSettings does not include this key.
        edit.commit();
    }

    /**
     * Stored in the default preferences, where the settings screen's sensor list keeps it.
     */
    public void setBluetoothSensor(String adress) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.app);
        // commit writes synchronously, so the address is on disk before this returns.
        p.edit().putString("BluetoothSensorLooptijden", adress).commit();
    }

    /**
     * Each setter of this kind calls saveSettings, which writes every batched field. Settings
     * should therefore be loaded first, or the field defaults overwrite stored values.
     */
    public void setDefaultTheme(String theme) {
        this._defaultTheme=theme;
        saveSettings();
    }

    public void setGewichtInKg(Integer gewichtsInKg) {
        this._gewichtInKg = gewichtsInKg;
        saveSettings();
    }

    public void setHartslagzone1Lower(Integer hartslagzone1Lower) {
        this._hartslagzone1Lower=hartslagzone1Lower;
        saveSettings();
    }

    public void setHartslagzone2Lower(Integer hartslagzone2Lower) {
        this._hartslagzone2Lower=hartslagzone2Lower;
        saveSettings();
    }

    public void setHartslagzone3Lower(Integer hartslagzone3Lower) {
        this._hartslagzone3Lower=hartslagzone3Lower;
        saveSettings();
    }

    public void setHartslagzone4Lower(Integer hartslagzone4Lower) {
        this._hartslagzone4Lower=hartslagzone4Lower;
        saveSettings();
    }

    public void setHartslagzone5Lower(Integer hartslagzone5Lower) {
        this._hartslagzone5Lower=hartslagzone5Lower;
        saveSettings();
    }

    public void setHasPlusAccountSetting(boolean plusAccount) {
        this._hasPlusAccount = plusAccount;
        saveSettings();
    }

    public void setIsMan(Boolean ismann) {
        this._isMan=ismann;
        saveSettings();
    }

    public void setLeeftijd(Integer leeftijd) {
        this._leeftijd=leeftijd;
        saveSettings();
    }

    public void setLengteInCm(Integer lengteinCm) {
        this._lengteInCm=lengteinCm;
        saveSettings();
    }

    public void setLichaamsvetPercentage(Float lichaamsvetPercentage) {
        this._lichaamsvetPercentage = lichaamsvetPercentage;
        saveSettings();
    }

    public void setLocale(Locale locale)  {
        Log.d(TAG, "setLocale " + locale.toString());
        // The value passed for analytics is the display country. The event is skipped when the
        // locale is unchanged.
        if(!locale.equals(_locale)) {
            logPreferenceChanged("settingsLocaleLanguage", locale.getDisplayCountry());
        }
        _locale = locale;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.app);
        SharedPreferences.Editor edit = prefs.edit();
        // Language and country are stored separately. An empty country is stored as "" and reloads
        // as a language-only locale.
        edit.putString("settingsLocaleLanguage", locale.getLanguage());
        edit.putString("settingsLocaleCountry", locale.getCountry());
        edit.apply();
    }

    public void setMaxHartslag(Integer maxHartslag) {
        this._maxHartslag = maxHartslag;
        saveSettings();
    }

    public void setPasFotoUrl(String pasFotoUrl) {
        this._pasFotoUrl = pasFotoUrl;
        saveSettings();
    }

    public boolean showSnelheidInPace() {
        ensureReadSettings();
        return _snelheidInPace;
    }

    public void snelheidInPace(boolean snelheidInPace) {
        // Stores "pace" or "speed" through setSpeedOrPace, which commits and sets the field again.
        this._snelheidInPace = snelheidInPace;
        setSpeedOrPace(_snelheidInPace);
    }

    public void speedUnitIsMetric(boolean speedUnitIsMetric) {
        // The private setter both commits the "metric"/"imperial" string and updates the cached
        // field.
        setSpeedUnitIsMetricSetting(speedUnitIsMetric);
    }

    public boolean speedUnitIsMetric() {
        ensureReadSettings();
        return _speedUnitIsMetric;
    }

    public void tempUnitIsCelsius(boolean tempUnitIsCelsius) {
        // Commits "celsius" or "fahrenheit" and updates the cached field via the private setter.
        setTempUnitIsCelsiusSetting(tempUnitIsCelsius);
    }

    public boolean tempUnitIsCelsius() {
        ensureReadSettings();
        return _tempUnitIsCelsius;
    }
}

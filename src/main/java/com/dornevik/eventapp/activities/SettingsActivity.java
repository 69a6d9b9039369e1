/*
 * Builds the event app's settings screen from one of four preference XML resources and wires
 * behaviour onto whichever preferences that resource contains. onCreate sets the theme before
 * super.onCreate, loads the resource, re-reads the app's cached settings, and only then calls
 * refreshInstellingen, which looks up preferences by key and mostly skips absent ones. The speed
 * unit, pace and split preferences are kept in fields so setSpeedOrPaceText can relabel them
 * whenever the unit changes. A language change rewrites the resource configuration, re-registers
 * for notifications and restarts through AppRestartActivity, and nested preference screens get a
 * toolbar injected into their dialog.
 */
package com.dornevik.eventapp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.UrlFactory;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.customizations.ThemeSwitch;
import com.dornevik.eventapp.customizations.boston.Boston;
import com.dornevik.eventapp.notifications.NotificationWrapper;
import com.dornevik.eventapp.onboarding.OnboardingActivity;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.ui.AppRater;
import com.dornevik.eventapp.ui.MmtDialogHelpers;
import com.dornevik.eventapp.ui.customfont.ActionbarFontHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.bluetooth.BluetoothDeviceUtils;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.DialogHelpers;
import nl.sybelix.common.FacebookWrapper;
import nl.sybelix.common.StringFormatter;
import nl.sybelix.common.activities.AppCompatPreferenceActivity;
import nl.sybelix.common.util.LocaleUtil;

import timber.log.Timber;

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Assigned in refreshInstellingen. setSpeedOrPaceText dereferences speedUnitPreference and
     * pacePreference without checks, so it is only called from code that runs after both were
     * found non-null; splitPreference may stay null and is checked at each use.
     */
    private ListPreference pacePreference;
    private ListPreference splitPreference;
    private ListPreference speedUnitPreference;

    /**
     * Mutates the Resources' own Configuration object in place and pushes it back, so strings
     * resolved after this call use the new locale.
     */
    private void applyLocale(final Locale value) {
        final Resources resources = getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final Configuration config = resources.getConfiguration();
        config.locale = value;
        resources.updateConfiguration(config, dm);

        // register with the current locale again
        EventApp.getApp().registerForNotification(value);
    }

    /**
     * Picks the layout resource. If the activity feature is off and there are no sub-events (null
     * or empty list), the no-activity layout is used, or its guest variant for guest users.
     * Otherwise the full layout is used, or its guest variant. Example: feature off, SubEvents
     * null, guest user gives guestpreferencesnoactivity. The null check comes before isEmpty so a
     * missing list counts as empty instead of throwing.
     */
    private void loadCorrectPreferences() {
        int preferences = R.xml.preferences;
        if (!ConfigManager.getInstance().featureHasActivityEnabled() && (ConfigManager.getInstance().getParentModel().SubEvents ==null || ConfigManager.getInstance().getParentModel().SubEvents.isEmpty())) {
            preferences = R.xml.preferencesnoactivity;

            //if making preferences for the guest user dont show certain settings
            if (EventApp.getApp().isGuestUser()) {
                preferences = R.xml.guestpreferencesnoactivity;
            }
        }
        else {
            if (EventApp.getApp().isGuestUser()) {
                preferences = R.xml.guestpreferences;
            }
        }
        // Must run before refreshInstellingen, because every findPreference lookup there depends
        // on the preferences this resource adds.
        addPreferencesFromResource(preferences);
    }


    /**
     * Populates the list of Bluetooth devices
     */
    private void populateBluetoothDeviceList() {
        // get the lists
        List<String> friendlyNames = new ArrayList<>();
        // ListPreference pairs entry i with entry value i, so the friendly-name list and the
        // address list must keep the same length and order.
        List<String> addresses = new ArrayList<>();
        BluetoothDeviceUtils.getInstance().populateDeviceLists(friendlyNames, addresses);

        // map
        CharSequence[] entries = (CharSequence[]) friendlyNames.toArray(new CharSequence[friendlyNames.size()]);
        CharSequence[] entryValues = (CharSequence[]) addresses.toArray(new CharSequence[addresses.size()]);

        // get expected preference
        ListPreference pref = (ListPreference) findPreference(getString(R.string.bluetooth_sensor_key));

        // The stored preference value is the device address, while the user sees the friendly
        // name.
        pref.setEntryValues(entryValues);
        pref.setEntries(entries);

    }

    /**
     * Replaces the classic device list on the same bluetooth_sensor_key preference with one
     * automatic-recognition entry. Whichever of the two populate methods ran last decides what the
     * sensor list shows.
     */
    private void populateBluetoothSmartDeviceList() {

        List<String> friendlyNames = new ArrayList<>();
        List<String> addresses = new ArrayList<>();

        //additional constant
        friendlyNames.add(getString(R.string.settings_automatic_recognition_bluetooth) + getString(R.string.settings_bluetooth_smart));
        // Added in step with the label so that both arrays hold exactly one element.
        addresses.add("");

        // map
        CharSequence[] entries = (CharSequence[]) friendlyNames.toArray(new CharSequence[friendlyNames.size()]);
        CharSequence[] entryValues = (CharSequence[]) addresses.toArray(new CharSequence[addresses.size()]);

        // get expected preference
        ListPreference pref = (ListPreference) findPreference(getString(R.string.bluetooth_sensor_key));

        pref.setEntryValues(entryValues);
        pref.setEntries(entries);

    }

    /**
     * Attaches summaries and listeners to the preferences of the loaded layout. Most blocks first
     * check that their preference exists, because guest and no-activity layouts leave some out.
     */
    private void refreshInstellingen() {
        Timber.d("Configuring...");

        CheckBoxPreference notificationSetting = (CheckBoxPreference) findPreference(getString(R.string.settings_general_notifications_key));
        if (notificationSetting != null) {
            // Returning true lets the checkbox store the new value. Turning it off stops
            // notification handling, and turning it on runs the notification setup again.
            notificationSetting.setOnPreferenceChangeListener((preference, newValue) -> {
                if (!((boolean)newValue)) {
                    Timber.d("Disabling notifications");
                    NotificationsManager.stopHandlingNotifications(this);
                }
                else {
                    NotificationWrapper.getInstance().setupNotifications();
                }
                return true;
            });
        }

        if (findPreference(getString(R.string.settings_info_copyright_key)) != null) {
            Timber.d("Setting copyright info.");
            Preference pref = findPreference(getString(R.string.settings_info_copyright_key));
            EventApp app = EventApp.getApp();
            String versionText = app.getVersie();
            pref.setSummary(versionText);
        }

        if (findPreference("User_Name") != null) {

            // Returning false leaves the normal click handling in place. The message includes the
            // user name only when logged in.
            findPreference("User_Name").setOnPreferenceClickListener(preference -> {
                MmtDialogHelpers.showMessagebox(this, getString(nl.sybelix.common.R.string.info),
                        (EventApp.getApp().isLoggedIn() ?
                                getString(R.string.settings_user_name_your_user_name_is) + " " + EventApp.getApp().getUserName() + "." : getString(R.string.settings_not_logged_in)));
                return false;
            });
            // The summary is computed once here, so a login change while the screen is open is not
            // shown until it is rebuilt.
            findPreference("User_Name").setSummary(
                    EventApp.getApp().isLoggedIn() ? getString(R.string.settings_logged_in_as) + " "+ EventApp.getApp().getUserName() : getString(R.string.settings_not_logged_in_short));
        }

        final CheckBoxPreference tegelcoachingPreference = (CheckBoxPreference) findPreference("enableAudioCoachHardloopspel");
        if (tegelcoachingPreference != null) {
            // For a plus account, a checked state is reverted at once and only restored if the
            // user confirms the data-cost warning, while an unchecked state is left as it is.
            // Without a plus account the box is always forced off and a button-press event is
            // logged.
            tegelcoachingPreference.setOnPreferenceClickListener(preference -> {
                if (EventApp.getApp().getSettings().getHasPlusAccountSetting()) {
                    if (tegelcoachingPreference.isChecked()) {
                        tegelcoachingPreference.setChecked(false);
                        DialogHelpers.showConfirmMessagebox(this, getString(R.string.settings_data_connection_costs_warning_title),
                                getString(R.string.settings_data_connection_costs_warning_message),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs only on the positive button of the confirm dialog,
                                        // so cancelling keeps the box unchecked.
                                        tegelcoachingPreference.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });
                        return false;
                    }
                } else {
                    tegelcoachingPreference.setChecked(false);
                    AnalyticsWrapper.sendButtonPressEvent(this, "main_settings_tegelcoaching_plus_info");
                    return false;
                }
                return false;
            });
        }

        pacePreference = (ListPreference) findPreference("generalSpeedUnit");
        splitPreference = (ListPreference) findPreference("audioCoachingInterval");
        speedUnitPreference = (ListPreference) findPreference("speedUnit");
        // sets the speedpace selector to the appropriate values for the current speed unit value
        if (speedUnitPreference != null && pacePreference != null) {

            // The unit is read from the app settings object, not from the preference's own value.
            final boolean metric = EventApp.getApp().getSettings().speedUnitIsMetric();

            if (splitPreference != null) {
                splitPreference.setEntries(metric ? R.array.audiocoaching_interval_names_metric : R.array.audiocoaching_interval_names_imperial);
                splitPreference.setEntryValues(metric ? R.array.audiocoaching_interval_keys_metric : R.array.audiocoaching_interval_keys_imperial);
            }

            setSpeedOrPaceText();

            speedUnitPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // Any value other than "metric" counts as imperial. Settings are written before
                // setSpeedOrPaceText because that method reads the unit back from settings; in the
                // opposite order the labels would show the old unit.
                final boolean isMetric = newValue.toString().equals("metric");
                //save the speed unit in the local settings
                EventApp.getApp().getSettings().speedUnitIsMetric(
                        isMetric);
                //set the speed pace text
                setSpeedOrPaceText();
                // Returning true also lets the ListPreference store newValue itself.
                return true;
            });
        }

        // Temperature unit
        ListPreference tempPreference = (ListPreference) findPreference("tempUnit");
        if (tempPreference != null) {
            tempPreference.setSummary(getString(EventApp.getApp().getSettings().tempUnitIsCelsius()
                    ? nl.sybelix.common.R.string.celsius
                    : nl.sybelix.common.R.string.fahrenheit));

            tempPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // Any value other than "celsius" is treated as Fahrenheit, and the summary is
                // updated explicitly because the summary is never bound to the stored value.
                final boolean celcius = newValue.toString().equals("celsius");
                tempPreference.setSummary(getString(celcius
                        ? nl.sybelix.common.R.string.celsius
                        : nl.sybelix.common.R.string.fahrenheit));

                EventApp.getApp().getSettings().tempUnitIsCelsius(celcius);
                return true;
            });
        }

        ListPreference audioActorPreference = (ListPreference) findPreference("audioCoachingActor");
        if (audioActorPreference != null) {

            // The condition reduces to "locale is not nl": Dutch entries are used only when the
            // locale equals new Locale("nl"). Locale.equals also compares country, so nl_NL does
            // not match and gets the English entries.
            if ((EventApp.getApp().getLocale().equals(new Locale("en")) ||
                    !EventApp.getApp().getLocale().equals(new Locale("nl")))) {
                audioActorPreference.setEntries(getResources().getStringArray(R.array.audiocoaching_actor_entries_en));
                audioActorPreference.setEntryValues(getResources().getStringArray(R.array.audiocoaching_actor_entryvalues_en));
            } else {
                audioActorPreference.setEntries(getResources().getStringArray(R.array.audiocoaching_actor_entries_nl));
                audioActorPreference.setEntryValues(getResources().getStringArray(R.array.audiocoaching_actor_entryvalues_nl));
            }

            audioActorPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // The introduction plays before the plus check. For a non-plus user, choosing dolf
                // is rejected by returning false, so the stored actor does not change. carrie and
                // any other value are accepted.
                if ("dolf".equals(newValue)) {
                    EventApp.getApp().getAudioCoach().introductie("dolf");
                    if (!EventApp.getApp().getSettings().getHasPlusAccountSetting()) {
                        AnalyticsWrapper.sendButtonPressEvent(this, "main_settings_dolfjansen_plus_info");
                        return false;
                    }
                } else if ("carrie".equals(newValue)) {
                    EventApp.getApp().getAudioCoach().introductie("carrie");
                }
                return true;
            });
        }

        Preference opslaanMelding = findPreference(getString(R.string.settings_info_restore_backup_key));
        if (opslaanMelding != null) {
            // One manager serves both the click listener and the title and summary code below. The
            // listener asks hasBackup at click time, but the title and summary reflect the state
            // at refresh.
            final TijdBackupManager mgr = new TijdBackupManager(EventApp.getApp());
            opslaanMelding.setOnPreferenceClickListener(preference -> {
                if (mgr.hasBackup()) {
                    MmtDialogHelpers.showBackupOpslaanMelding(EventApp.getApp(), this, null);
                } else {
                    MmtDialogHelpers.showMessagebox(this, getString(nl.sybelix.common.R.string.info), getString(R.string.settings_no_backup_to_save_dialog_message));
                }
                return false;
            });

            String message = getString(R.string.settings_no_backup_saved);

            String title;
            // With a backup, the title is "save local backup" and the summary is "manage backups"
            // for plus accounts or "save last backup" otherwise. Without one, the title is "local
            // backups" and the summary keeps the no-backup text set above.
            if (mgr.hasBackup()) {
                // Manage local backups
                title = getString(R.string.settings_save_local_backup);
                message =  getString(
                        EventApp.getApp().getSettings().getHasPlusAccountSetting()
                                ? R.string.settings_manage_backups
                                : R.string.settings_save_last_backup);
            } else {
                title = getString(R.string.settings_local_backups);
            }

            opslaanMelding.setTitle(title);
            opslaanMelding.setSummary(message);
        }

        if (findPreference(getString(R.string.settings_info_logout_key)) != null) {
            findPreference(getString(R.string.settings_info_logout_key)).setOnPreferenceClickListener(preference -> {
                // Logging out happens only through the confirmation dialog, never straight from
                // the click.
                showLogOutConfirmationDialog();
                return false;
            });
        }



        if (findPreference(getString(R.string.settings_info_review_key)) != null) {
            findPreference(getString(R.string.settings_info_review_key)).setOnPreferenceClickListener(preference -> {
                AnalyticsWrapper.sendButtonPressEvent(this, "shared_rating_show");
                // The rating page is opened for this app's own package name.
                AppRater.showMarketLink(this, EventApp.getApp().getPackageName());
                return false;
            });
        }

        if (findPreference(getString(R.string.sensor_info_key)) != null) {
            findPreference(getString(R.string.sensor_info_key)).setOnPreferenceClickListener(preference -> {
                // Opens the URL from UrlFactory.showInfoHartslagmeter with ACTION_VIEW, so
                // whichever app handles that link shows it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlFactory.showInfoHartslagmeter(EventApp.getApp()))));
                return false;
            });
        }

        if (findPreference("errorCorrectionLevel") != null) {
            findPreference("errorCorrectionLevel").setOnPreferenceChangeListener((preference, newValue) -> {
                // Only "high_beta" shows the beta warning. The change is accepted in every case,
                // including that one.
                if ( newValue.toString().equals("high_beta")) {
                    Log.i("MainInstelnFragmBase", "Preference changed: " + newValue.toString());
                    String title = getString(nl.sybelix.common.R.string.warning);
                    String message = getString(R.string.settings_beta_warning);
                    MmtDialogHelpers.showMessagebox(this, title, message);
                }
                return true;
            });
        }


        // When the Bluetooth method is unsupported but the pairing entry exists, both the pairing
        // and sensor entries are disabled. When the pairing entry is absent, nothing is done. The
        // else branch therefore runs only when the method is supported and the pairing entry
        // exists, and it assumes the sensor and sensor-type entries exist too.
        if (!BluetoothDeviceUtils.isBluetoothMethodSupported() || findPreference(getString(R.string.bluetooth_pairing_key)) == null) {
            if (findPreference(getString(R.string.bluetooth_pairing_key)) != null) {
                findPreference(getString(R.string.bluetooth_sensor_key)).setEnabled(false);
                findPreference(getString(R.string.bluetooth_pairing_key)).setEnabled(false);
            }
        } else {

            boolean connectType;
                //get shared preferences
                SharedPreferences MyPref = PreferenceManager.getDefaultSharedPreferences(EventApp.getApp());

                //find out which sensor was selected
                final String valueOfSensor = MyPref.getString(EventApp.getApp().getString(R.string.sensor_type_key), "bluetooth");
                Timber.d("Sensor: " + valueOfSensor);

                // A missing value falls back to "bluetooth". Any type other than
                // "bluetooth_smart", including that default, gets the classic paired-device list.
                // Example: a stored "bluetooth_smart" fills the single automatic-recognition entry
                // instead.
                connectType = !valueOfSensor.equals("bluetooth_smart");


                if (connectType) {
                    populateBluetoothDeviceList();
                } else {
                    populateBluetoothSmartDeviceList();
                }


            // if bluetooth pairing was clicked, set up the correct functionality for it
            findPreference(getString(R.string.bluetooth_pairing_key)).setOnPreferenceClickListener(preference -> {
                // call the intent for the settings
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // Sends the user to the system Bluetooth settings to pair. The device list here is
                // built only during refresh, so it does not update when the user returns.
                startActivity(intent);
                return false;
            });

            // if we actually change type of sensor, the list of bluetooth should be updated
            findPreference(getString(R.string.sensor_type_key)).setOnPreferenceChangeListener((preference, newValue) -> {
                // clear the saved bluetooth device
                EventApp.getApp().resetSensor();
                // update the list for bluetooth devices

                if (newValue.toString().equals("bluetooth_smart")) {
                    // newValue is used rather than shared preferences because the new type is
                    // stored only after this listener returns true. The saved sensor is reset
                    // first, so an address from the previous list is not kept.
                    populateBluetoothSmartDeviceList();
                } else {
                    populateBluetoothDeviceList();
                }
                Log.i("MainInstelliFragmBase",
                        "Sensor type changed: " + newValue.toString());

                return true;
            });
        }

        // setup the correct setting for the settings language change functionality
        final ListPreference preference = (ListPreference) findPreference("settingsLocale");
        if (preference != null) {
            String[] languageNames = getResources().getStringArray(nl.jalnedex.core.R.array.languages_entries);

            // new String[n] holds nulls, so below API 23 the loop replaces each one with an empty
            // string; otherwise String.format would print "null" before each name. From API 23 up,
            // the flags array must be at least as long as the names array or the format loop goes
            // out of bounds.
            String[] languageFlags = Build.VERSION.SDK_INT < 23 ?
                    new String[languageNames.length] : getResources().getStringArray(nl.jalnedex.core.R.array.languages_flags);

            // Fallback when not android M+
            if (Build.VERSION.SDK_INT < 23) {
                for (int i = 0; i < languageFlags.length; i++) {
                    languageFlags[i] = "";
                }
            }

            String[] languages = new String[languageNames.length];
            for (int i = 0; i < languageNames.length; i++) {
                // Each entry is flag, space, name. With an empty flag the entry begins with a
                // single space before the name.
                languages[i] = String.format("%s %s", languageFlags[i], languageNames[i]);
            }

            // Only the visible entries are replaced. The entry values stay as defined in the XML,
            // so the language resource arrays must follow the same order.
            preference.setEntries(languages);
            // The event is logged first. The parsed locale is then saved to the app settings
            // before applyLocale changes resources and re-registers notifications, and the restart
            // comes last, so the restarted app reads the new locale from settings.
            preference.setOnPreferenceChangeListener((preference1, newValue) -> {
                Answers.getInstance().logCustom(new CustomEvent("Language changed").putCustomAttribute("Language", newValue.toString()));
                final Locale locale = LocaleUtil.parseLocale(newValue.toString());
                EventApp.getApp().getSettings().setLocale(locale);

                applyLocale(locale);

                restartApplication();
                return true;

            });
        }

    }

    /**
     * Starts AppRestartActivity in a new task with CLEAR_TOP. This activity does not finish itself
     * here.
     */
    private void restartApplication() {
        Intent mStartActivity = new Intent(this, AppRestartActivity.class);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
    }


    /**
     * Sets the correct string for the speed or pace name based on the choice of unit
     */
    private void setSpeedOrPaceText() {

        //set to default texts for the imperial (English) first
        String miles = EventApp.getApp().getString(nl.sybelix.common.R.string.speed_imperial_abbr);
        // Imperial texts are the defaults, and the metric check below overwrites both together.
        String pace = EventApp.getApp().getString(nl.sybelix.common.R.string.pace_imperial);

        //set these to the metric ones instead
        if (EventApp.getApp().getSettings().speedUnitIsMetric()) {
            miles = EventApp.getApp().getString(nl.sybelix.common.R.string.speed_metric_abbr);
            pace = EventApp.getApp().getString(nl.sybelix.common.R.string.pace_metric);
        }

        // Fills the four named placeholders of the summary template. Example: with metric units,
        // option1 is the metric speed abbreviation and option2 the metric pace text.
        final String prefix = StringFormatter
                .fromResource(EventApp.getApp().getApplicationContext(), R.string.settings_manage_pace_summary_template)
                .with("pick", getString(R.string.settings_manage_pace_summary_1))
                .with("option1", miles)
                .with("or", getString(R.string.settings_manage_pace_summary_2))
                .with("option2", pace)
                .toString();

        //set these back to the preferences
        speedUnitPreference.setSummary(EventApp.getApp().getSettings().speedUnitIsMetric()
                ?
                EventApp.getApp().getString(nl.sybelix.common.R.string.kilometers)
                :
                EventApp.getApp().getString(nl.sybelix.common.R.string.miles));
        // The pace summary lists both choices for the current unit, while the speed unit summary
        // names the unit as kilometers or miles.
        pacePreference.setSummary(prefix);

        //update the strings for the pace and speed selection
        pacePreference.setEntries(EventApp.getApp().getSettings().speedUnitIsMetric()
                ?
                R.array.unit_pace_names_metric
                :
                R.array.unit_pace_names_imperial);

        // Keeps the coaching interval list in step with the unit after every change, because
        // interval keys differ between metric and imperial.
        if (splitPreference != null) {
            splitPreference.setEntries(EventApp.getApp().getSettings().speedUnitIsMetric() ? R.array.audiocoaching_interval_names_metric : R.array.audiocoaching_interval_names_imperial);
            splitPreference.setEntryValues(EventApp.getApp().getSettings().speedUnitIsMetric() ? R.array.audiocoaching_interval_keys_metric : R.array.audiocoaching_interval_keys_imperial);
        }
    }


    /**
     * Shows a popup so the user can confirm that he/she wants to log out
     */
    private void showLogOutConfirmationDialog() {

        // Logged before the dialog appears, so the event is sent even when the user answers no.
        AnalyticsWrapper.sendButtonPressEvent(this, getString(nl.sybelix.common.R.string.analytics_button_press_logout));

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton(getString(nl.sybelix.common.R.string.yes), (dialog, which) -> {
                    // Facebook logout comes before the app's own logout. Result code 55 is set
                    // before onboarding starts so the caller can see that a logout happened.
                    FacebookWrapper.getInstance().logout();
                    EventApp.getApp().logout();
                    dialog.dismiss();
                    setResult(55);
                    startLoginActivity();
                })
                .setNegativeButton(getString(nl.sybelix.common.R.string.no), (dialog, which) -> dialog.dismiss())
                .setTitle(R.string.onboarding_log_out)
                .setMessage(R.string.settings_dialog_account_logout_confirmation)
                .create();
        alertDialog.show();
    }

    /**
     * Starts the onboarding activity that asks user to log in or continue as guest
     */
    private void startLoginActivity() {
        Intent intent = new Intent(SettingsActivity.this, OnboardingActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing task, so back from onboarding
        // cannot return to a logged-in settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so the window is built with the inverted
        // style. The Boston variant is chosen when that customization is active.
        if (ThemeSwitch.needInvertedTheme(this)) {
            setTheme(Boston.INSTANCE.isBoston() ? R.style.mmtTheme_Inverted_Boston : R.style.mmtTheme_Inverted);
        }
        super.onCreate(savedInstanceState);
        // The screen title comes from the event configuration's name, not from a string resource.
        setTitle(ConfigManager.getInstance().getParentModel().Configuration.Name);

        AnalyticsWrapper.reportStartScreen(this, getString(nl.sybelix.common.R.string.analytics_screen_event_settings));

        // Loads the layout before the settings reload and refresh below, since refreshInstellingen
        // needs the preferences to exist.
        loadCorrectPreferences();

        // Invalidating and then reading forces the cached settings to reload from storage before
        // the refresh reads values such as the speed unit.
        EventApp.getApp().getSettings().invalidateSettings();
        EventApp.getApp().getSettings().ensureReadSettings();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshInstellingen();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like back. Other items return false without calling
        // super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The superclass handles the click first. A nested screen then gets its toolbar added to
        // the dialog it opened, and false is returned whatever super returned.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference instanceof PreferenceScreen) {
            setUpNestedScreen((PreferenceScreen) preference);
        }
        return false;
    }
    @Override
    protected void onStop() {
        super.onStop();
        EventApp.getApp().getSettings().invalidateSettings();
        EventApp.getApp().getSettings().ensureReadSettings();
    }

    /**
     * Adds a toolbar with a back arrow to the dialog of a nested preference screen.
     */
    public void setUpNestedScreen(PreferenceScreen preferenceScreen) {
        final Dialog dialog = preferenceScreen.getDialog();

        Toolbar toolbar;

        if (Build.VERSION.SDK_INT >= 14) {
            // Inflate the toolbar.
            LinearLayout root;
            // Searches up to three levels above the list view for a LinearLayout. Example: list
            // inside a FrameLayout inside a LinearLayout matches the second branch. If no level
            // matches, the method returns without adding a toolbar.
            if (dialog.findViewById(android.R.id.list).getParent() instanceof LinearLayout) {
                root = (LinearLayout)dialog.findViewById(android.R.id.list).getParent();
            } else if (dialog.findViewById(android.R.id.list).getParent().getParent() instanceof LinearLayout) {
                root = (LinearLayout)dialog.findViewById(android.R.id.list).getParent().getParent();
            } else if (dialog.findViewById(android.R.id.list).getParent().getParent().getParent() instanceof LinearLayout) {
                root = (LinearLayout)dialog.findViewById(android.R.id.list).getParent().getParent().getParent();
            } else {
                return;
            }
            toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.shared_toolbar, root,
                    false);
            // Index 0 makes the toolbar the first child, above the list.
            root.addView(toolbar, 0); // Insert at top
        } else {
            // android.R.id.content is a FrameLayout, so its children overlap. The list is removed,
            // the toolbar added first, and the list re-added with top padding so it starts below
            // the toolbar.
            ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
            ListView content = (ListView) root.getChildAt(0);

            root.removeAllViews();

            toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.shared_toolbar, root,
                    false);

            root.addView(toolbar, 0);

            TypedValue typedValue  = new TypedValue();

            int searchContentViewTop = 0;

            // Padding uses the theme's action bar size when that attribute resolves, and falls
            // back to the toolbar's measured height otherwise.
            if (getTheme().resolveAttribute(android.support.design.R.attr.actionBarSize, typedValue, true)) {
                // use "data"
                searchContentViewTop = TypedValue.complexToDimensionPixelSize(typedValue.data,getResources().getDisplayMetrics());
            } else {
                // fall back to the toolbar height
                searchContentViewTop = toolbar.getHeight();
            }
            content.setPadding(0, searchContentViewTop, 0, 0);

            root.addView(content);
        }

        if(toolbar != null) {
            ActionbarFontHelper.setToolbarTitle(this, toolbar, preferenceScreen.getTitle().toString());
            toolbar.setTitle(preferenceScreen.getTitle());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24px);

            // The back arrow dismisses only the nested dialog, which returns the user to the
            // parent settings screen.
            toolbar.setNavigationOnClickListener(view -> dialog.dismiss());
        }

    }
}

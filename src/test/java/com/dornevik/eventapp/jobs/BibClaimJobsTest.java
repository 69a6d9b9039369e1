/*
 * Walks the bib claim wizard as a user does against the event API server: type a bib, pick a birth
 * date on the picker's wheels, then go on through the GPS step to the main screen, where the
 * claimed runner is followed and the bib can be given back. Other tests show that a wrong birth
 * date or an empty bib claims nothing, and that without network the wizard reports no data and
 * closes. Each wizard run clears stored claims and logs in through the account service first;
 * NoNetwork stays installed for the whole class and is switched on only inside the last test.
 */
package com.dornevik.eventapp.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.bibclaim.BibClaimActivity;
import com.dornevik.eventapp.bibclaim.BibClaimManager;
import com.dornevik.eventapp.livetracking.settings.LiveTrackingSettings;
import com.dornevik.eventapp.scorerun.R;

import nl.jalnedex.core.api.RetrofitApiClient;

import org.joda.time.LocalDate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bib claim wizard (bib and birth date, GPS consent, social shares), the follow after it, and giving the bib back. */
@RunWith(RobolectricTestRunner.class)
public class BibClaimJobsTest {

    @BeforeClass
    public static void server() throws IOException {
        // The server starts once for the class, and NoNetwork is installed here and removed in
        // restore.
        eventapi.EventApiServer.start();
        NoNetwork.install();
    }

    @AfterClass
    public static void restore() {
        NoNetwork.uninstall();
    }

    /**
     * Starts with no claim (BibClaimManager caches claims in a static list, which outlives a test), logs in with the
     * demo account as the login screen does, then opens the wizard as the home tile does.
     */
    private static Activity wizard() throws Exception {
        BibClaimManager.clearTrackMe(RuntimeEnvironment.getApplication());
        // Logs in straight through the account API and stores the returned guid, skipping the
        // login screen.
        EventApp.getApp().setUserGuid(RetrofitApiClient.getAccountService().Login("runner@example.com", "letmerun").execute().body().UserGuid);
        return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), BibClaimActivity.class));
    }

    /** Types the bib and picks the birth date on the date picker's wheels, as a user does. */
    private static void enter(Activity wizard, String bib, int year, int month, int day) throws Exception {
        ((EditText) wizard.findViewById(R.id.bibClaimBibOrNameText)).setText(bib);
        // Tapping the birth date field opens the date picker, fetched as the latest dialog.
        AppDriver.tap(wizard, "bibTagDoBEditText");
        Dialog picker = ShadowDialog.getLatestDialog();
        turn(picker, R.id.year_picker, year);
        turn(picker, R.id.month_picker, month);
        turn(picker, R.id.day_picker, day);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /** Turns the picker as a user does, which tells its listener. */
    static void turn(Dialog dialog, int id, int value) {
        turn((NumberPicker) dialog.findViewById(id), value);
    }

    /** Turns a number wheel as a finger does: the value changes and its listener hears of it. */
    static void turn(NumberPicker wheel, int value) {
        // NumberPicker.setValue does not notify the value-change listener, so the listener is
        // called by hand with the old and new value.
        int old = wheel.getValue();
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    @Test
    public void claimGpsAndSharesThenTheRunnerIsFollowedAndTheBibCanBeGivenBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front, so the GPS step finds them in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity wizard = wizard();
        enter(wizard, "204", 1983, 3, 27);
        // Bib 204 with the matching birth date is claimed on Next; a failure message lists the
        // screen's texts.
        wizard = AppDriver.tap(wizard, "bibClaimNextButton");

        // The claim for event 4242 holds the runner's external id and the birth date as picked.
        assertEquals(AppDriver.texts(wizard).toString(), "TK-0204", BibClaimManager.getParticipantExternalId(app, 4242));
        assertEquals(new LocalDate(1983, 3, 27), BibClaimManager.getBirthDate(app, 4242));

        // Turning GPS on stores the tracking permission in the live-tracking settings.
        AppDriver.tap(wizard, "race_onboarding_gps_switch");
        assertTrue(LiveTrackingSettings.getGpsTrackingPermission(app));
        AppDriver.tap(wizard, "race_onboarding_bib_next_button");
        Activity main = AppDriver.tap(wizard, "race_onboarding_done_button");

        assertTrue(main instanceof MainActivity);
        // After Done the claimed runner is followed by external id and the main screen shows GPS
        // tracking on.
        assertTrue(EventApp.getApp().getLiveTrackingManager().isBeingTracked("TK-0204"));
        assertTrue(AppDriver.texts(main).contains("GPS tracking on"));

        // Giving the bib back removes the claim for the event.
        AppDriver.tap(main, "participantUnconnectBibCard");
        assertNull(BibClaimManager.getBibClaim(app, 4242));
    }

    @Test
    public void aWrongBirthDateClaimsNothingAndSaysSo() throws Exception {
        Activity wizard = wizard();
        // One day off the correct birth date: the wizard shows the no-match message and stores no
        // claim.
        enter(wizard, "204", 1983, 3, 28);
        AppDriver.tap(wizard, "bibClaimNextButton");

        assertTrue(AppDriver.texts(wizard).toString(), AppDriver.texts(wizard).contains(wizard.getString(R.string.onboarding_bibconnect_status_no_match_with_bib)));
        assertNull(BibClaimManager.getBibClaim(wizard, 4242));
    }

    @Test
    public void aClearedBibAsksForTheBibAndClaimsNothing() throws Exception {
        Activity wizard = wizard();
        enter(wizard, "204", 1983, 3, 27);
        ((EditText) wizard.findViewById(R.id.bibClaimBibOrNameText)).setText("");
        AppDriver.tap(wizard, "bibClaimNextButton");

        assertTrue(AppDriver.texts(wizard).toString(), AppDriver.texts(wizard).contains(wizard.getString(R.string.race_onboarding_error_enter_bib)));
        assertNull(BibClaimManager.getBibClaim(wizard, 4242));
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void withoutNetworkTheWizardSaysNoDataAndCloses() throws Exception {
        // Set before the wizard opens so its first load fails; the finally turns it off again so
        // later tests keep their network even when an assertion fails.
        NoNetwork.on = true;
        try {
            Activity wizard = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), BibClaimActivity.class));
            assertTrue(AppDriver.texts(wizard).contains(wizard.getString(R.string.race_onboarding_no_data_available_yet)));
            // The no-data screen's button closes the wizard.
            AppDriver.tap(wizard, "button");
            assertTrue(wizard.isFinishing());
        } finally {
            NoNetwork.on = false;
        }
    }
}

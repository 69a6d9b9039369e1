/*
 * Walks training plans end to end against the local EventApiServer. Each test logs in a fresh
 * account first, so that no earlier test's plan is already present. Screens are reached either
 * through MainActivity's drawer (openTrainingPlans) or under an ActivityController that the test
 * pauses, recreates and destroys itself (plansOfANewRunner). Plan data arrives asynchronously, so
 * the tests wait with until() and then assert, and the success and confirm dialogs are handled
 * through ShadowDialog. NoNetwork is installed for the whole class, and a test switches it on only
 * inside a try/finally.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.activities.WorkoutActivity;
import com.dornevik.eventapp.bibclaim.BibClaimActivity;
import com.dornevik.eventapp.onboarding.OnboardingActivity;
import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.activities.TrainingPlanActivity;
import com.sybelix.trainingplans.activities.TrainingPlanWizardActivity;
import com.sybelix.trainingplans.fragments.selectplan.SelectPlanSuccessDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nl.jalnedex.core.api.RetrofitApiClient;
import nl.sybelix.common.api.models.SchemaModel;
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training plans: open them from the drawer, pick or build a plan, follow it, delete or share it, claim a bib for it. */
@RunWith(RobolectricTestRunner.class)
public class TrainingPlanJobsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // The server and NoNetwork are set up once for the class, not before each test.
        eventapi.EventApiServer.start();
        NoNetwork.install();
    }

    @AfterClass
    public static void restore() {
        // Undone after the last test, so that other test classes run with the network left alone.
        NoNetwork.uninstall();
    }

    /** A new account of its own (plans are kept per user at the stand-in), logged in. */
    private static void logInAsNewRunner() throws Exception {
        // System.nanoTime makes the address unique per call, so each call registers a new account
        // on the server.
        String email = "plans" + System.nanoTime() + "@example.com";
        String guid = RetrofitApiClient.getAccountService().Aanmelden(email, "letmerun", "Plan Runner", false, true, 0).execute().body().UserGuid;
        EventApp.getApp().setUserGuid(guid);
    }

    /** Home, the drawer, "Training plans". */
    /** A new runner's plans screen under a controller that the test can turn and destroys. */
    private static ActivityController<TrainingPlanActivity> plansOfANewRunner() throws Exception {
        logInAsNewRunner();
        // setup() takes the activity through create, start and resume; the caller keeps the
        // controller to drive the rest of the lifecycle.
        ActivityController<TrainingPlanActivity> controller = Robolectric.buildActivity(TrainingPlanActivity.class,
                new Intent(EventApp.getApp(), TrainingPlanActivity.class)).setup();
        AppDriver.settle();
        return controller;
    }

    private static Activity openTrainingPlans() throws Exception {
        Activity main = AppDriver.open(new Intent(EventApp.getApp(), MainActivity.class));
        // Taps the toolbar's drawer button by its content description.
        AppDriver.tap(main, "Navigate up");
        // Lets the drawer's opening slide finish before the menu is used.
        frames(main);
        // The drawer's item (further down its list than the screen shows, so the menu takes the tap).
        ((NavigationView) main.findViewById(com.dornevik.eventapp.scorerun.R.id.nav_view)).getMenu()
                .performIdentifierAction(com.dornevik.eventapp.scorerun.R.id.nav_training_plan, 0);
        // Gives the drawer's close and the start of the next screen time to run.
        frames(main);
        Activity plans = AppDriver.open(nextStarted(main));
        assertTrue(plans instanceof TrainingPlanActivity);
        return plans;
    }

    /** Draws a second of frames, as the screen does, so that slides (the drawer) run to their end. */
    static void frames(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, and the decor view may not be measured yet, so
        // each side is at least 1 pixel.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms make one second of clock time, with a draw after each step as a
        // real screen would do.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
        AppDriver.settle();
    }

    /** Lets the app run until the condition holds (the stand-in may answer slowly on a busy machine). */
    static void until(java.util.function.BooleanSupplier condition) throws Exception {
        // Stops at the first true check or after 10 settles; it never fails by itself, so callers
        // assert the same condition afterwards.
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) AppDriver.settle();
    }

    private static boolean shows(Activity activity, String prefix) {
        // Matches on a text's start, so a row reading "Long run" followed by more text still
        // counts.
        return AppDriver.texts(activity).stream().anyMatch(t -> t.startsWith(prefix));
    }

    /** Clicks the list row whose item matches. */
    private static void clickRow(Activity activity, int listId, java.util.function.Predicate<Object> which) throws Exception {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.test(list.getAdapter().getItem(i))) {
                // getView builds a fresh row view for the click, and the position doubles as the
                // row id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppDriver.settle();
                return;
            }
        }
        // The message lists every text on screen, to show which rows were there instead.
        throw new AssertionError("No such row in " + AppDriver.texts(activity));
    }

    private static void confirmDialog() throws Exception {
        confirmDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static void confirmDialog(int button) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either the support or the platform AlertDialog may be showing; any other dialog type
        // would fail this cast.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        AppDriver.settle();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void readyMadePlanIsSavedShownAndItsWorkoutStartsARun() throws Exception {
        logInAsNewRunner();
        Activity plans = openTrainingPlans();
        // Goal 10k, then the level row named "10 km - Basic", then start; this saves that plan as
        // the user's own.
        AppDriver.tap(plans, "selectGoal10k");
        clickRow(plans, R.id.selectLevelListView, o -> o instanceof SchemaModel.SchemaSamenvatting
                && "10 km - Basic".equals(((SchemaModel.SchemaSamenvatting) o).Naam));
        AppDriver.tap(plans, "planDetailStartButton");

        // The saved plan is the user's plan now: its weeks of workouts are listed.
        until(() -> shows(plans, "Long run"));
        // The screen's texts are the failure message, to show what did load instead.
        assertTrue(AppDriver.texts(plans).toString(), shows(plans, "Long run"));
        // The success dialog covers the list, so it is closed before a row is clicked.
        ShadowDialog.getLatestDialog().dismiss();
        // Only rows whose summary has a positive Id are workouts that can be opened.
        clickRow(plans, R.id.planOverviewList, o -> o instanceof StatistiekenVoorGebruikerModel.InschrijvingSamenvatting
                && ((StatistiekenVoorGebruikerModel.InschrijvingSamenvatting) o).Id > 0);
        Activity workout = AppDriver.tap(plans, "planWorkoutStartButton");
        assertTrue(workout instanceof WorkoutActivity);
        Intent run = workout.getIntent();
        assertTrue(run.getBooleanExtra("fromTrainingPlan", false));
        // The chosen workout is passed to the run as a JSON string that carries its TrainingId.
        assertTrue(run.getStringExtra("key_inschrijving"), run.getStringExtra("key_inschrijving").contains("\"TrainingId\""));
    }

    @Test
    public void aLoggedOutUserIsSentToLogInBeforeAPlan() throws Exception {
        // A null guid logs the user out for this test.
        EventApp.getApp().setUserGuid(null);
        Activity plans = openTrainingPlans();
        AppDriver.tap(plans, "selectGoal5k");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The neutral button of the sign-in prompt is the one that leads to onboarding.
        confirmDialog(DialogInterface.BUTTON_NEUTRAL);
        Intent login = nextStarted(plans);
        assertEquals(OnboardingActivity.class.getName(), login.getComponent().getClassName());
        // Onboarding opens without its skip option, and the app remembers that the login was asked
        // for training plans.
        assertTrue(login.getBooleanExtra("hideSkipForNow", false));
        assertTrue(EventApp.getApp().isLoginForTrainingPlans());
    }

    @Test
    public void personalPlanFromTheWizardBecomesTheUsersPlan() throws Exception {
        logInAsNewRunner();
        Activity plans = openTrainingPlans();
        TrainingPlanWizardActivity wizard = (TrainingPlanWizardActivity) AppDriver.tap(plans, "selectGoalStartWizardButton");

        // Next on an empty goal step stays there and says why.
        AppDriver.tap(wizard, "training_plan_wizard_next");
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        // The pager stays on the first page, index 0, when a field is still empty.
        assertEquals(0, ((ViewPager) wizard.findViewById(R.id.training_plan_wizard_viewpager)).getCurrentItem());

        // The goal date picker opens 85 days after the start; the goal time is 55 minutes.
        AppDriver.tap(wizard, "wizard_set_goal_date_container");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.tap(wizard, "wizard_set_goal_time_container");
        Dialog time = ShadowDialog.getLatestDialog();
        // Child 1 of the time picker is turned to 55, which with the other fields left as they are
        // makes the goal time.
        BibClaimJobsTest.turn((NumberPicker) ((ViewGroup) time.findViewById(R.id.time_with_seconds_picker)).getChildAt(1), 55);
        confirmDialog();
        AppDriver.tap(wizard, "training_plan_wizard_next");
        // Two more pages are passed with their defaults before continue and save.
        AppDriver.tap(wizard, "training_plan_wizard_next");
        AppDriver.tap(wizard, "training_plan_wizard_continue");
        Activity saved = AppDriver.tap(wizard, "training_schedule_dialog_save_button");
        assertTrue(wizard.isFinishing());
        assertTrue(saved instanceof TrainingPlanActivity);
        until(() -> shows(saved, "Easy run"));
        assertTrue(AppDriver.texts(saved).toString(), shows(saved, "Easy run"));
        // The saved plan's name reflects the 5.0 km distance the wizard used.
        assertEquals("Personal plan - 5.0 km", ((TrainingPlanActivity) saved).getSchemaDetailsModel().Schema.Naam);
    }

    @Test
    public void thePlanIsSharedAndDeleted() throws Exception {
        logInAsNewRunner();
        Activity plans = openTrainingPlans();
        AppDriver.tap(plans, "selectGoal5k");
        clickRow(plans, R.id.selectLevelListView, o -> o instanceof SchemaModel.SchemaSamenvatting);
        AppDriver.tap(plans, "planDetailStartButton");
        // A final copy of plans for the lambda below, since plans itself is reassigned later.
        Activity picked = plans;
        until(() -> shows(picked, "Long run"));
        ShadowDialog.getLatestDialog().dismiss();
        // A fresh plans screen is opened so that it loads the saved plan without the success
        // dialog's state.
        TrainingPlanActivity mine = (TrainingPlanActivity) AppDriver.open(new Intent(plans, TrainingPlanActivity.class));
        until(() -> mine.getSchemaDetailsModel() != null);
        plans = mine;

        shadowOf(plans).clickMenuItem(R.id.action_share);
        AppDriver.settle();
        assertNotNull(((TrainingPlanActivity) plans).getSupportFragmentManager().findFragmentByTag("SocialShareDialog"));

        shadowOf(plans).clickMenuItem(R.id.action_delete);
        AppDriver.settle();
        confirmDialog();
        // Deleting finishes the screen once the server answers, so the test waits on that.
        until(mine::isFinishing);
        assertTrue(plans.isFinishing());
        // The screen started after the delete has no plan and offers the goal choice again.
        Activity after = AppDriver.open(nextStarted(plans));
        assertNull(((TrainingPlanActivity) after).getSchemaDetailsModel());
        assertNotNull(AppDriver.find(after.getWindow().getDecorView(), "selectGoal5k", after));
    }

    @Test
    public void aBibClaimedForPlansOpensTheWizardWithTheRunnersData() throws Exception {
        ActivityController<TrainingPlanActivity> controller = plansOfANewRunner();
        Activity plans = controller.get();
        // A new runner without a bib is offered the participant prompt.
        assertTrue(AppDriver.texts(plans).contains("Are you taking part in the event?"));
        Activity claim = AppDriver.tap(plans, "selectGoalParticipantCtaButton");
        assertTrue(claim instanceof BibClaimActivity);

        // Bib 305, born 12 December 1998 (a runner of the stand-in).
        ((TextView) claim.findViewById(com.dornevik.eventapp.scorerun.R.id.bibClaimBibOrNameText)).setText("305");
        AppDriver.tap(claim, "bibTagDoBEditText");
        Dialog birth = ShadowDialog.getLatestDialog();
        // Year, month and day are turned one by one on the birth date dialog before it is
        // confirmed.
        BibClaimJobsTest.turn(birth, com.dornevik.eventapp.scorerun.R.id.year_picker, 1998);
        BibClaimJobsTest.turn(birth, com.dornevik.eventapp.scorerun.R.id.month_picker, 12);
        BibClaimJobsTest.turn(birth, com.dornevik.eventapp.scorerun.R.id.day_picker, 12);
        confirmDialog();
        // The claim's three steps: find the runner, confirm the bib, finish onboarding.
        AppDriver.tap(claim, "bibClaimNextButton");
        AppDriver.tap(claim, "race_onboarding_bib_next_button");
        AppDriver.tap(claim, "race_onboarding_done_button");
        assertTrue(claim.isFinishing());

        // Back on the plans: the wizard opens, filled from the claimed runner's race.
        controller.pause().resume();
        // The pause and resume of the controller give the plans screen an onResume after the claim
        // finished, which is where it starts the wizard.
        AppDriver.settle();
        Intent wizard = nextStarted(plans);
        assertEquals(TrainingPlanWizardActivity.class.getName(), wizard.getComponent().getClassName());
        // The fillUserData extra asks the wizard to fill its fields from the claimed runner.
        assertTrue(wizard.getBooleanExtra("fillUserData", false));
        // Once the bib is claimed, the participant prompt is no longer shown.
        assertFalse(AppDriver.texts(plans).contains("Are you taking part in the event?"));
    }

    /** The phone turns while the chosen plan's success dialog shows: the plan stays on screen, the dialog closes. */
    @Test
    public void turningThePhoneOverThePlanSuccessDialogKeepsThePlan() throws Exception {
        ActivityController<TrainingPlanActivity> controller = plansOfANewRunner();
        Activity plans = controller.get();
        AppDriver.tap(plans, "selectGoal5k");
        clickRow(plans, R.id.selectLevelListView, o -> o instanceof SchemaModel.SchemaSamenvatting);
        AppDriver.tap(plans, "planDetailStartButton");
        until(() -> shows(plans, "Long run"));
        java.util.function.Predicate<TrainingPlanActivity> dialog = a -> a.getSupportFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof SelectPlanSuccessDialog);
        assertTrue(dialog.test(controller.get()));

        // recreate stands for the turn: a new activity instance replaces the old one, so
        // controller.get() now returns a different screen.
        controller.recreate();
        AppDriver.settle();
        until(() -> shows(controller.get(), "Long run"));
        assertTrue(AppDriver.texts(controller.get()).toString(), shows(controller.get(), "Long run"));
        assertFalse(dialog.test(controller.get()));
        // The test owns this controller, so it ends the activity's lifecycle itself.
        controller.pause().stop().destroy();
    }

    /** Without network the training plans say they could not be loaded. */
    @Test
    @LazyApplication(LazyLoad.ON)
    public void withoutNetworkThePlansSayTheyCouldNotBeLoaded() throws Exception {
        NoNetwork.on = true;
        try {
            // With the network off the plans request fails, and the screen shows an error dialog
            // with the training_plan_api_error text.
            Activity plans = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), TrainingPlanActivity.class));
            Dialog error = ShadowDialog.getLatestDialog();
            assertNotNull("no dialog", error);
            assertTrue(error.isShowing());
            assertEquals(plans.getString(R.string.training_plan_api_error), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        } finally {
            // Reset in finally so that a failed assertion does not leave the network off for the
            // other tests.
            NoNetwork.on = false;
        }
    }
}

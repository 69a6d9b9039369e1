/*
 * Drives the training plan wizard under Robolectric against a local JDK HttpServer that plays the
 * plan API. setUp starts the server on a free port, points TestPlanApp's endpoint at it and
 * initialises TrainingPlanApiClient, so each request path the wizard sends lands in mRequests. The
 * tests then click the wizard's views and check the option model, the pager page and which
 * requests were sent. The server answers on its own thread, so awaitRequest polls mRequests and
 * then idles the main looper to deliver the answer.
 */
package com.sybelix.trainingplans.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.sun.net.httpserver.HttpServer;
import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.TestPlanApp;
import com.sybelix.trainingplans.api.TrainingPlanApiClient;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import nl.sybelix.common.api.models.trainingplans.TrainingPlanOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPlanApp.class)
public class TrainingPlanWizardActivityTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private HttpServer mServer;
    /** Paths of the requests the plan API received. */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private TestPlanApp mApp;

    @Before
    public void setUp() throws Exception {
        // The plan API: generate answers an empty schedule, save accepts the plan.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.add(exchange.getRequestURI().getPath());
            // Paths ending in /save get a plain success; every other path gets a schedule with no
            // workouts and 2 to 5 workouts a week.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/save") ? "{\"IsOk\":true}"
                    : "{\"IsOk\":true,\"Schedule\":{\"Workouts\":[],\"MinWorkoutsPerWeek\":2,\"MaxWorkoutsPerWeek\":5}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length must equal the byte count written below, or the client sees a
            // truncated or broken response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mApp = (TestPlanApp) RuntimeEnvironment.getApplication();
        // Set before TrainingPlanApiClient.init, which receives the app as its config provider;
        // the trailing slash separates host and port from the API paths.
        mApp.apiEndpoint = "localhost:" + mServer.getAddress().getPort() + "/";
        TrainingPlanApiClient.init(mApp, mApp);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private TrainingPlanWizardActivity startWizard(boolean fillUserData) {
        Intent intent = new Intent(mApp, TrainingPlanWizardActivity.class).putExtra("fillUserData", fillUserData);
        ActivityController<TrainingPlanWizardActivity> controller = Robolectric.buildActivity(TrainingPlanWizardActivity.class, intent);
        // The theme is set on the activity before setup() creates it and inflates its views.
        controller.get().setTheme(R.style.TrainingPlanTheme);
        TrainingPlanWizardActivity activity = controller.setup().get();
        // Runs work the activity posted during start-up, so its pages and views exist before the
        // test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewPager pager(TrainingPlanWizardActivity activity) {
        return activity.findViewById(R.id.training_plan_wizard_viewpager);
    }

    /** Runs the main looper until the API has seen the request, then delivers its answer. */
    private void awaitRequest(String path) throws InterruptedException {
        // Polls up to 500 × 10 ms, about 5 s, for the server thread to record the path.
        for (int i = 0; i < 500 && !mRequests.contains(path); i++) {
            Thread.sleep(10);
        }
        assertTrue(path + " not requested", mRequests.contains(path));
        // A recorded request does not mean the answer has reached the client yet; the pause lets
        // it arrive before idle() runs the posted callback.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextLeavesTheGoalPageOnlyForARaceTwelveWeeksAfterTheStart() {
        TrainingPlanWizardActivity activity = startWizard(false);
        TrainingPlanOptions options = activity.getTrainingPlanModel().Options;
        options.GoalRaceDistanceInM = 10000;
        options.GoalRaceTimeInS = 3000;
        // 83 days after the start is one day short of twelve weeks (84 days), so next stays on
        // page 0 even with distance and time set.
        options.GoalRaceDate = new Date(options.StartDate.getTime() + TimeUnit.DAYS.toMillis(83));
        activity.findViewById(R.id.training_plan_wizard_next).performClick();
        assertEquals(0, pager(activity).getCurrentItem());

        options.GoalRaceDate = new Date(options.StartDate.getTime() + TimeUnit.DAYS.toMillis(84));
        // 84 days meets the date rule, but a null goal time still keeps the wizard on page 0.
        options.GoalRaceTimeInS = null;
        activity.findViewById(R.id.training_plan_wizard_next).performClick();
        assertEquals(0, pager(activity).getCurrentItem());

        options.GoalRaceTimeInS = 3000;
        activity.findViewById(R.id.training_plan_wizard_next).performClick();
        assertEquals(1, pager(activity).getCurrentItem());

        // Back steps through the pages before it leaves the wizard.
        activity.onBackPressed();
        assertEquals(0, pager(activity).getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void userDataPrefillsTheNearestDistanceAndAFutureRaceDate() {
        mApp.raceDistanceMeters = 20000;
        mApp.raceDateMsUtc = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(100);
        TrainingPlanWizardActivity activity = startWizard(true);
        TrainingPlanOptions options = activity.getTrainingPlanModel().Options;
        // 20000 m is prefilled as 21097 m, the nearest offered distance; a race date 100 days
        // ahead is kept exactly.
        assertEquals(Integer.valueOf(21097), options.GoalRaceDistanceInM);
        assertEquals(mApp.raceDateMsUtc, options.GoalRaceDate.getTime());
    }

    @Test
    public void choicesAreWrittenIntoTheOptionsAndShiftsWrapTheTrainingDay() {
        TrainingPlanWizardActivity activity = startWizard(false);
        TrainingPlanOptions options = activity.getTrainingPlanModel().Options;
        // Jumps straight to page 2; idling lets that page's views be created before they are
        // looked up by id.
        pager(activity).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.training_plan_radio_female).performClick();
        // Female is stored as 2, HIIT as 1 and endurance as 2.
        assertEquals(Integer.valueOf(2), options.Gender);
        activity.findViewById(R.id.training_plan_radio_hiit).performClick();
        assertEquals(Integer.valueOf(1), options.PreferredWorkoutType);
        activity.findViewById(R.id.training_plan_radio_endurance).performClick();
        assertEquals(Integer.valueOf(2), options.PreferredWorkoutType);
        RadioGroup days = activity.findViewById(R.id.training_plan_radio_group_preferred_day);
        // Checking the seventh radio button stores day 6, so days count from 0.
        days.check(days.getChildAt(6).getId());
        assertEquals(Integer.valueOf(6), options.PreferredTrainingDay);

        long start = options.StartDate.getTime();
        activity.findViewById(R.id.summary_button_shift_right).performClick();
        // Shift right moves the start one day later and wraps the day from 6 to 0; shift left
        // undoes both.
        assertEquals(Integer.valueOf(0), options.PreferredTrainingDay);
        assertEquals(start + TimeUnit.DAYS.toMillis(1), options.StartDate.getTime());
        activity.findViewById(R.id.summary_button_shift_left).performClick();
        assertEquals(Integer.valueOf(6), options.PreferredTrainingDay);
        assertEquals(start, options.StartDate.getTime());
    }

    @Test
    public void savePostsThePlanOnlyWhenStartingAPlanIsAllowed() throws Exception {
        TrainingPlanWizardActivity activity = startWizard(false);

        // With allowStart false the provider answers IsOk false, so no save is posted; the 300 ms
        // wait gives any stray request time to reach the server.
        mApp.allowStart = false;
        activity.findViewById(R.id.training_schedule_dialog_save_button).performClick();
        Thread.sleep(300);
        assertFalse(mRequests.contains("/api/trainingplans/save"));

        mApp.allowStart = true;
        activity.findViewById(R.id.training_schedule_dialog_save_button).performClick();
        awaitRequest("/api/trainingplans/save");
        // Once the save answer is delivered, the wizard starts TrainingPlanActivity and finishes
        // itself.
        assertEquals(TrainingPlanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests that drive the app with a multi-event configuration and exercise its event
 * picker: listing, search, sorting, choosing an event, series-home tiles, an undated event and
 * recreation. Setup starts the local event API server and saves the parent model that
 * ConfigManager holds. It then posts a series built from fresh copies of the bundled event
 * configuration asset, which differ in id, name, city and date. Teardown settles pending work,
 * posts the saved model back and resets EventRacesModelHelper. Tests reach the picker by opening
 * MainActivity, following the activity it starts, and reading on-screen texts through AppDriver.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.config.ConfigManager;
import com.dornevik.eventapp.config.appviewselector.view.AppViewSelectionActivity;
import com.dornevik.eventapp.config.models.EventConfigurationModel;
import com.dornevik.eventapp.config.models.EventTileSummary;
import com.dornevik.eventapp.config.models.EventTileType;
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper;
import com.dornevik.eventapp.multi.MultiEventActivity;
import com.microsoft.windowsazure.messaging.NotificationHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import nl.sybelix.common.api.CacheManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A series app (IsMultiEventApp): the event picker with its search and sorts, choosing an event, the series tiles.
 * The shipped configuration is one event; each test hands ConfigManager a series made from it, as a server answer
 * does, and gives the shipped one back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiEventJobsTest {
    /**
     * Milliseconds in a day (86,400,000). The long literal keeps 30 * DAY (2,592,000,000) from
     * overflowing int, which tops out at 2,147,483,647.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Saved before the series is posted so that shipped() can post it back.
     */
    private EventConfigurationModel shipped;
    /**
     * Kept so tests can add sub-events or replace its series-home tiles after setup has posted it
     * and before they open the picker.
     */
    private EventConfigurationModel series;

    /**
     * Reads the bundled asset again on each call, so every returned model is a separate object
     * whose identity and date can be overwritten freely. A negative fromNow places the event in
     * the past, for example -60 * DAY is sixty days ago.
     */
    static EventConfigurationModel event(int id, String name, String city, long fromNow) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EventConfigurationModel model = CacheManager.readFromJson(app.getAssets().open("jsoncache/event_configuration_4242"), EventConfigurationModel.class);
        model.Configuration.Id = id;
        model.Configuration.Name = name;
        model.Configuration.City = city;
        // The date is taken from the wall clock, so whether an event counts as upcoming or past
        // depends only on the sign of fromNow.
        model.Configuration.EventDateUtc = new Date(System.currentTimeMillis() + fromNow);
        return model;
    }

    @Before
    public void series() throws Exception {
        eventapi.EventApiServer.start();
        shipped = ConfigManager.getInstance().getParentModel();
        series = event(4240, "Lindenhaven Run Series", "Lindenhaven", 0);
        series.Configuration.IsMultiEventApp = true;
        series.Configuration.SeriesNumberPromotedEvents = 1;
        series.TilesSeriesHome = Collections.emptyList();
        // Wrapped in an ArrayList because Arrays.asList is fixed-size, and add() on it throws
        // UnsupportedOperationException. Two sub-events lie ahead (+10 and +30 days) and two lie
        // behind (-60 and -30 days).
        series.SubEvents = new ArrayList<>(java.util.Arrays.asList(
                event(4242, "Lindenhaven City Run", "Lindenhaven", 10 * DAY),
                event(4243, "Harbour Night Run", "Port Elling", 30 * DAY),
                event(4244, "Castle Trail", "Dunmore", -60 * DAY),
                event(4245, "Beacon Half", "Avenby", -30 * DAY)));
        // Posted only after every field is set, so listeners see the finished series.
        ConfigManager.getInstance().tryPostConfigModelToBus(series);
    }

    @After
    public void shipped() throws Exception {
        // Lets work still queued for the series run before the configuration is swapped back.
        AppDriver.settle();
        ConfigManager.getInstance().tryPostConfigModelToBus(shipped);
        // Switching event cached the races of an event the stand-in does not know; later tests need the shipped event's.
        EventRacesModelHelper.INSTANCE.reset();
        // Settles again so the restored configuration is applied before the next test starts.
        AppDriver.settle();
    }

    /** The event picker, which the multi-event app opens from the start. */
    static Activity picker() throws Exception {
        // In a multi-event app MainActivity starts the picker. The assertion fails at once if it
        // starts any other activity.
        Activity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiEventActivity.class.getName(), next.getComponent().getClassName());
        return AppDriver.open(next);
    }

    static void search(Activity picker, String query) throws Exception {
        SearchView view = searchView(picker.getWindow().getDecorView());
        // Expands the search view before the query is set.
        view.setIconified(false);
        // Passing false filters without submitting, as typing does. The following settle lets the
        // list update before callers read it.
        view.setQuery(query, false);
        AppDriver.settle();
    }

    /** The action bar's search field. */
    private static SearchView searchView(View view) {
        // Depth-first search over the view tree. It returns the first SearchView found, or null
        // when there is none. The loop condition stops at once on a leaf view.
        if (view instanceof SearchView) return (SearchView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String tags() {
        // Returned as a string so that it can serve directly as an assertion message.
        return NotificationHub.getRegistration("lindenhaven-city-run").getTags().toString();
    }

    @Test
    public void pickerShowsSearchesSortsAndFollowsAConfigurationUpdate() throws Exception {
        Activity picker = picker();
        List<String> texts = AppDriver.texts(picker);
        // By default only upcoming events are listed: Harbour Night Run (+30 days) shows, and
        // Castle Trail (-60 days) does not.
        assertTrue(texts.toString(), texts.contains("Harbour Night Run") && !texts.contains("Castle Trail"));

        search(picker, "zzz");
        // A query that matches nothing shows the empty-state text.
        assertTrue(AppDriver.texts(picker).contains("No events found"));
        // Clearing the query brings back the full list before the sort is tapped.
        search(picker, "");
        AppDriver.tap(picker, "sortName");
        texts = AppDriver.texts(picker);
        // After sorting by name, the past events appear too, in alphabetical order: Beacon Half
        // before Castle Trail, and Harbour Night Run before Lindenhaven City Run.
        assertTrue(texts.toString(), texts.contains("Beacon Half") && texts.indexOf("Beacon Half") < texts.indexOf("Castle Trail"));
        assertTrue(texts.toString(), texts.indexOf("Harbour Night Run") < texts.indexOf("Lindenhaven City Run"));
        search(picker, "castle");
        texts = AppDriver.texts(picker);
        assertTrue(texts.toString(), texts.contains("Castle Trail") && !texts.contains("Beacon Half"));
        // The same result for "castle" and "Castle" shows that matching ignores case.
        search(picker, "Castle");
        texts = AppDriver.texts(picker);
        assertTrue(texts.toString(), texts.contains("Castle Trail") && !texts.contains("Beacon Half"));

        // A newer configuration from the server reaches the open picker.
        EventConfigurationModel newer = event(4240, "Lindenhaven Run Series", "Lindenhaven", 0);
        newer.Configuration.IsMultiEventApp = true;
        // Copies the list so that adding Castle Sprint leaves series.SubEvents unchanged.
        newer.SubEvents = new ArrayList<>(series.SubEvents);
        newer.SubEvents.add(event(4246, "Castle Sprint", "Dunmore", -20 * DAY));
        // One second later than the series, taken from the series' LastModifiedUtc value, which
        // therefore must be non-null.
        newer.Configuration.LastModifiedUtc = new Date(series.Configuration.LastModifiedUtc.getTime() + 1000);
        ConfigManager.getInstance().tryPostConfigModelToBus(newer);
        // The search is cleared and then entered again so the filter runs over the updated
        // sub-events.
        search(picker, "");
        search(picker, "castle");
        assertTrue(AppDriver.texts(picker).toString(), AppDriver.texts(picker).contains("Castle Sprint"));
    }

    @Test
    public void choosingAnEventSwitchesToItAndAsksTheRole() throws Exception {
        Activity picker = picker();
        Activity next = AppDriver.tap(picker, "Harbour Night Run");
        assertEquals(AppViewSelectionActivity.class, next.getClass());
        // Choosing an event switches the app's current event id to the chosen sub-event, 4243.
        assertEquals(4243, (int) EventApp.getApp().getEventId());
        AppDriver.settle();
        // After settling, the hub registration carries tags for both the series (4240) and the
        // chosen event (4243).
        assertTrue(tags(), tags().contains("event:4240") && tags().contains("event:4243"));
    }

    @Test
    public void seriesTileSwitchesToItsEvent() throws Exception {
        EventTileSummary tile = null;
        // Takes the ExploreMoreEvents tile from the asset's tiles, keeping the last one if there
        // are several. If there is none, tile stays null and the next line throws.
        for (EventTileSummary shippedTile : series.Tiles) if (shippedTile.Type == EventTileType.ExploreMoreEvents) tile = shippedTile;
        tile.Title = "Harbour Night Run";
        tile.LinkToEventId = 4243;
        // Made the only series-home tile, and linked to event 4243, before the picker opens.
        series.TilesSeriesHome = Collections.singletonList(tile);

        Activity picker = picker();
        assertFalse(AppDriver.texts(picker).contains("Castle Trail"));
        // Tapping the tile leads to MainActivity, not to the role selection that choosing from the
        // list opens.
        Activity main = AppDriver.tap(picker, "Harbour Night Run");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(4243, (int) EventApp.getApp().getEventId());
    }

    /** A series event without a date is listed once; the date sort keeps the screen and puts it after the dated events. */
    @Test
    public void anEventWithoutADateIsListedOnceAndSortsLast() throws Exception {
        EventConfigurationModel undated = event(4247, "Moor Relay", "Avenby", 0);
        undated.Configuration.EventDateUtc = null;
        series.SubEvents.add(undated);
        Activity picker = picker();
        List<String> texts = AppDriver.texts(picker);
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Moor Relay"));
        // A query is entered first because the sort buttons appear together with the search. The
        // query "r" matches both Moor Relay and Harbour Night Run.
        search(picker, "r");
        AppDriver.tap(picker, "sortDate");
        texts = AppDriver.texts(picker);
        assertTrue(texts.toString(), texts.indexOf("Moor Relay") > texts.indexOf("Harbour Night Run"));
    }

    /** The previous events shown, the screen is turned: it comes back showing the previous events. */
    @Test
    public void recreatedPickerShowsThePreviousEventsAgain() throws Exception {
        ActivityController<MultiEventActivity> controller = Robolectric.buildActivity(MultiEventActivity.class).setup();
        AppDriver.settle();
        AppDriver.tap(controller.get(), "Show previous events");
        controller.recreate();
        AppDriver.settle();
        List<String> texts = AppDriver.texts(controller.get());
        // Destroyed before the assertion so the activity is torn down even when the check fails.
        controller.pause().stop().destroy();
        // After recreation the past-events view is kept: Castle Trail shows and the upcoming
        // Harbour Night Run does not.
        assertTrue(texts.toString(), texts.contains("Castle Trail") && !texts.contains("Harbour Night Run"));
    }
}

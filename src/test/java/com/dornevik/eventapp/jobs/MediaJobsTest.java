/*
 * Robolectric tests of the in-app browser, the social feeds with pull-to-refresh, the empty news
 * screen without network, the photo and video galleries, and the event info page. The API server
 * starts and NoNetwork is installed once for the class, and NoNetwork is uninstalled after it.
 * Only the no-network test sets NoNetwork.on, and it clears the flag in a finally block. The
 * helpers open the home or a drawer entry and read the browser WebView's last loaded URL.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.activities.BrowserActivity;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.scorerun.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser, the news, Facebook and Twitter feeds, the photo and video galleries, the event info page. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
        // Installed for the whole class; every test except the no-network one leaves its on flag
        // false.
        NoNetwork.install();
    }

    @AfterClass
    public static void restore() {
        // Runs once after all tests, so later classes in the process run without it.
        NoNetwork.uninstall();
    }

    private static Activity home() throws Exception {
        return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The drawer entry with this title. */
    private static Activity drawer(String title) throws Exception {
        Activity main = home();
        AppDriver.tap(main, "Navigate up");
        return AppDriver.tap(main, title);
    }

    /**
     * The last URL Robolectric recorded for the shared browser WebView, or null if it loaded none.
     */
    private static String loadedUrl(Activity activity) {
        WebView web = activity.findViewById(R.id.shared_browser_webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void browserLoadsInAppAndHandsExternalLinksOut() throws Exception {
        // The guide tile opens the browser activity, which loads the page from the local server
        // inside the app.
        Activity main = AppDriver.tap(home(), "Runner's guide");
        assertEquals("http://localhost:8765/web/event/4242/guide", loadedUrl(main));

        // A PDF address opened through BrowserActivity.start is handed on: the browser activity
        // starts a view intent for it and its WebView loads nothing.
        BrowserActivity.start(main, "Results", "http://localhost:8765/web/event/4242/results.pdf", false);
        // Opens the recorded intent as a real activity so its own started intent can be read.
        Activity browser = AppDriver.open(shadowOf(main).getNextStartedActivity());
        assertEquals("http://localhost:8765/web/event/4242/results.pdf", shadowOf(browser).getNextStartedActivity().getDataString());
        assertEquals(null, loadedUrl(browser));
    }

    @Test
    public void feedsListTheirPostsAndPullToRefresh() throws Exception {
        Activity main = drawer("Facebook");
        RecyclerView list = main.findViewById(R.id.eventUpdatesRecyclerView);
        // Kept so the refresh can be shown to install a new adapter.
        RecyclerView.Adapter<?> first = list.getAdapter();
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("4,000 runners, one great day. Photos are online now."));

        SwipeRefreshLayout swipe = main.findViewById(R.id.eventUpdatesSwipeRefresh);
        // Reads the layout's private listener by reflection and calls onRefresh, as a pull on the
        // list would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.settle();
        // A refresh reloads the posts into a new adapter instance, and the spinner stops
        // afterwards.
        assertNotSame(first, list.getAdapter());
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void withoutNetworkTheNewsSaysSo() throws Exception {
        NoNetwork.on = true;
        try {
            Activity main = drawer("Latest updates");
            // The empty news screen says so instead of showing posts.
            assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("No news yet"));
        } finally {
            NoNetwork.on = false;
        }
    }

    @Test
    public void photoOpensInTheBrowserAndVideoOnYouTube() throws Exception {
        Activity main = drawer("Photos");
        // Tapping a photo opens it in the in-app browser at its local server address.
        main = AppDriver.tap(main, "Canal Bridge");
        assertEquals("http://localhost:8765/media/photo-canal-bridge.png", loadedUrl(main));

        main = drawer("Videos");
        // A video opens outside the app as a view intent with a YouTube watch URL.
        AppDriver.find(main.getWindow().getDecorView(), "Race day highlights", main).performClick();
        AppDriver.settle();
        Intent youtube = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("http://www.youtube.com/watch?v=lcr2026hl01", youtube.getDataString());
    }

    @Test
    public void aboutTileOpensTheEventInfoPage() throws Exception {
        Activity main = AppDriver.tap(home(), "Everything about race day");
        // The about tile loads the event page in embed mode, and the browser screen shows its
        // "Event home" text.
        assertEquals("https://results.example/event/4242/show/index?mode=embed", loadedUrl(main));
        List<String> texts = AppDriver.texts(main);
        assertTrue(texts.toString(), texts.contains("Event home"));
    }
}

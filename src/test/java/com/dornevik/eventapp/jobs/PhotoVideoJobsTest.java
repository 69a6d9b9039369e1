/*
 * Opens the main screen under Robolectric against a local event API server to check two media
 * features: the participant photo card with its viewer and locked photo pack, and the live event
 * stream panel. The photo test clicks a thumbnail, opens the activity this starts and inspects its
 * pager and purchase dialog. The stream test taps the draggable panel with raw touch events, then
 * toggles audio and minimises it.
 */
package com.dornevik.eventapp.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.livevideo.LiveVideoSettingsHelper;
import com.dornevik.eventapp.livevideo.views.DraggablePanel;
import com.dornevik.eventapp.livevideo.views.VideoStreamingView;
import com.dornevik.eventapp.scorerun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A participant's live photos and the locked photo pack, and the live event stream on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoVideoJobsTest {

    @BeforeClass
    public static void server() throws IOException {
        eventapi.EventApiServer.start();
    }

    @Test
    public void livePhotosOpenOnTheTappedOneAndTheLockedPackStaysLockedWithoutBilling() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The extras are read by MainActivity; the test relies on them landing on a screen that
        // holds the photo card container.
        Activity detail = AppDriver.open(new Intent(app, MainActivity.class).putExtra("wizardcompleted", true).putExtra("externalId", "HM-0106"));
        ViewGroup thumbnails = detail.findViewById(R.id.photoCardPhotoContainer);
        // Clicks the second thumbnail (index 1), so the viewer must open at pager item 1.
        thumbnails.getChildAt(1).performClick();
        Activity photos = AppDriver.open(shadowOf(detail).getNextStartedActivity());

        ViewPager pager = photos.findViewById(R.id.photoViewPager);
        assertEquals(1, pager.getCurrentItem());
        // The card shows at most five thumbnails: with 8 photos min gives 5 and the card must hold
        // 5, with 3 it must hold 3.
        assertEquals(thumbnails.getChildCount(), Math.min(5, pager.getAdapter().getCount()));

        AppDriver.tap(photos, "photoInAppView");
        Dialog purchase = ShadowDialog.getLatestDialog();
        // With no billing in the test environment the purchase button stays disabled.
        assertFalse(purchase.findViewById(R.id.inAppPurchaseButton).isEnabled());
        // The lock overlay is still shown after the dialog, so the pack stays locked.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.photoInAppView).getVisibility());
    }

    /**
     * A tap at (5, 5): down and up share one timestamp and go straight to the view's own touch
     * handling rather than through a click.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void theLiveStreamOpensPlaysWithTheAudioToggleAndMinimises() throws Exception {
        Activity main = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        DraggablePanel panel = main.findViewById(R.id.draggable_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A tap on the collapsed panel expands it and starts the stream.
        touch(panel);
        AppDriver.settle();
        assertFalse(panel.isCollapsed());
        assertTrue(((VideoStreamingView) main.findViewById(R.id.video_streaming_view)).isPlaying());

        // Read before the toggle so the check holds for either stored starting value.
        boolean audio = LiveVideoSettingsHelper.getAudioOn(main);
        AppDriver.tap(main, "toggle_audio_button");
        assertNotEquals(audio, LiveVideoSettingsHelper.getAudioOn(main));

        AppDriver.tap(main, "minimize_button");
        assertTrue(panel.isCollapsed());
    }
}

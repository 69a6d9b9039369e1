/*
 * Exercises the selfie screen under Robolectric against a local event API server: picking a
 * gallery picture, adding the overlay, sharing it and sending it to the event, and closing when
 * camera permission is denied. The nested Gallery provider answers every query with one file path,
 * so the screen can read a JPEG the test writes to the cache directory. AsyncTasks are held back
 * in a list to tap share before the overlaid picture is written, then run by hand, and a Timber
 * tree records log messages around the second share.
 */
package com.dornevik.eventapp.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dornevik.eventapp.AppDriver;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.selfies.SelfieActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selfies: a picture with the event's overlay, shared and uploaded to the event. */
@RunWith(RobolectricTestRunner.class)
public class SelfieJobsTest {

    private Application app;

    /** The phone's gallery: it knows where its one picture is stored. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; it must be set before the screen
         * queries.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test here rather than once per class.
        eventapi.EventApiServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity openSelfies() throws Exception {
        Activity main = AppDriver.open(new Intent(app, MainActivity.class));
        return AppDriver.tap(main, "Selfie");
    }

    /** Taps a button that starts an activity with no component (a chooser), leaving its intent to be read. */
    private static void click(Activity activity, String id) throws Exception {
        // Unlike AppDriver.tap this returns nothing, since a chooser start names no component to
        // open.
        AppDriver.find(activity.getWindow().getDecorView(), id, activity).performClick();
        AppDriver.settle();
    }

    @Test
    public void aGalleryPictureGetsTheOverlayAndIsSharedAndUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity selfie = openSelfies();
        assertTrue(selfie instanceof SelfieActivity);

        // The gallery answers with a picture of its own.
        File picture = new File(app.getCacheDir(), "gallery.jpg");
        // A 300 by 400 blue bitmap written as JPEG at quality 90; try-with-resources closes the
        // stream so the file is complete before the screen reads it.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getPath();
        // Registered under the authority "gallery", which the uri below uses; its path part is
        // ignored by query.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Uri uri = Uri.parse("content://gallery/images/7");

        click(selfie, "find_picture");
        Intent pick = shadowOf(selfie).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        Fragment camera = ((AppCompatActivity) selfie).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Delivered straight to the fragment with request code 1212, as the activity would forward
        // a gallery result.
        camera.onActivityResult(1212, Activity.RESULT_OK, new Intent().setData(uri));
        TrainingPlanJobsTest.frames(selfie);

        // Share tapped before the picture with its overlay is written shares and sends nothing.
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are added to held instead of running, so share is tapped while the overlaid
        // picture is still unwritten.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            AppDriver.tap(selfie, "take_picture");
            AppDriver.tap(selfie, "confirm_switch"); // also send it to the event
            click(selfie, "share_picture");
            // Null means the first share started no activity.
            assertNull(shadowOf(selfie).getNextStartedActivity());
        } finally {
            // Reset in finally so a failed assertion does not leave later tests with tasks that
            // never run.
            ShadowPausedAsyncTask.reset();
        }
        // Runs the held tasks in the order they were queued, which writes the picture and starts
        // the upload.
        for (Runnable task : held) task.run();
        AppDriver.settle();
        // CopyOnWriteArrayList because log calls may come from threads other than the test's.
        List<String> told = new CopyOnWriteArrayList<>();
        Timber.Tree log = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                told.add(message);
            }
        };
        // Planted only around the second share and uprooted right after, so messages outside that
        // tap are not recorded.
        Timber.plant(log);
        click(selfie, "share_picture");
        Timber.uproot(log);
        Intent chooser = shadowOf(selfie).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("#LindenhavenRun", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("SelfieFileProvider"));
        // The stand-in kept the upload and answered IsOk.
        assertTrue(told.contains("Successfully uploaded selfie image to the server"));
    }

    @Test
    public void withoutCameraPermissionTheSelfieScreenCloses() throws Exception {
        // Only the camera permission is denied, which is enough to keep the screen from adding its
        // fragment.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity selfie = openSelfies();
        assertTrue(selfie instanceof SelfieActivity);
        // No fragment is added while the permission request is pending.
        assertTrue(((AppCompatActivity) selfie).getSupportFragmentManager().getFragments().isEmpty());
        ShadowActivity.PermissionsRequest asked = shadowOf(selfie).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        // One denied result for each requested permission, so the arrays match in length.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result is handed straight to the activity, as the system would after the user
        // declines.
        selfie.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertTrue(selfie.isFinishing());
    }
}

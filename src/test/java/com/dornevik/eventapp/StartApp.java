package com.dornevik.eventapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does, under Robolectric: the event API stand-in, then the manifest's launcher activity
 * (or the activity that handles -Dstart.uri), with the real Application. After the start and after each tap of
 * -Dstart.taps (comma-separated view id names or texts) it prints the visible texts and writes target/screens/NN.png.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        eventapi.EventApiServer.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        if (!uri.isEmpty()) {
            intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).activityInfo.getComponentName());
        }
        Activity activity = open(intent);
        int step = 0;
        show(activity, step++, "start");
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.trim().isEmpty()) continue;
            View view = find(activity.getWindow().getDecorView().getRootView(), tap.trim(), activity);
            if (view == null) {
                System.out.println("No view '" + tap.trim() + "' on " + activity.getClass().getSimpleName());
                break;
            }
            view.performClick();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = open(next);
            show(activity, step++, tap.trim());
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper and the app's background calls (Rx, OkHttp) run for a while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static View find(View view, String tap, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
        if (id != 0 && view.getId() == id) return view;
        if (view instanceof TextView && tap.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) return clickable(view);
        if (view.getContentDescription() != null && tap.equalsIgnoreCase(view.getContentDescription().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tap, activity);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }

    private static void show(Activity activity, int step, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("== " + step + " " + name + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d.png", step));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

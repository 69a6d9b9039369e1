package com.dornevik.eventapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone does, under Robolectric: the event API stand-in, then the manifest's launcher activity
 * (or the activity that handles -Dstart.uri), with the real Application. After the start and after each tap of
 * -Dstart.taps (comma-separated view id names, texts or content descriptions) it prints the visible texts and writes
 * target/screens/NN.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        eventapi.EventApiServer.start();
        Context app = RuntimeEnvironment.getApplication();
        String uri = System.getProperty("start.uri", "");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
            intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).activityInfo.getComponentName());
        }
        Activity activity = AppDriver.open(intent);
        int step = 0;
        show(activity, step++, "start");
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.trim().isEmpty()) continue;
            activity = AppDriver.tap(activity, tap.trim());
            show(activity, step++, tap.trim());
        }
    }

    private static void show(Activity activity, int step, String name) throws Exception {
        System.out.println("== " + step + " " + name + ": " + activity.getClass().getSimpleName());
        for (String text : AppDriver.texts(activity)) System.out.println("   " + text);
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d.png", step));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file.getAbsolutePath());
    }
}

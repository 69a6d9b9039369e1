package com.dornevik.eventapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does, for the start command and the job tests: open screens, tap, read texts. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the activity that the intent names, with the real Application, and lets it settle. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper and the app's background calls (Rx, OkHttp, the API stand-in) run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Taps the visible view with this id name, text or content description; returns the activity it opened, or the same one. */
    public static Activity tap(Activity activity, String tap) throws Exception {
        View view = find(activity.getWindow().getDecorView().getRootView(), tap, activity);
        if (view == null) {
            throw new AssertionError("No view '" + tap + "' on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        }
        view.performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent() != null ? open(next) : activity;
    }

    public static View find(View view, String tap, Activity activity) {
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

    /** The texts of the visible views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView().getRootView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

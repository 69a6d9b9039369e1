/*
 * Tints an AutoCompleteTextView's text cursor white by reflecting into TextView's private cursor
 * fields, and finds the first AutoCompleteTextView in a view tree by depth-first search. Any
 * reflection failure is logged and leaves the cursor as it was.
 */
package com.dornevik.eventapp.livetracking.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;

import java.lang.reflect.Field;

import timber.log.Timber;

public class SearchViewColorUtil {

    @SuppressLint("NewApi")
    public static void changeColor(AutoCompleteTextView searchView) {
        try {

            // Reads the cursor drawable's resource id from the view, so the tinted cursor uses the
            // same drawable shape.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            int mCursorDrawableResInt = mCursorDrawableRes.getInt(searchView);

            Field mEditor = TextView.class.getDeclaredField("mEditor");
            mEditor.setAccessible(true);
            Object editor = mEditor.get(searchView);

            // The editor's cursor field is looked up on the editor's runtime class, because
            // mEditor is read as a plain Object.
            Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);

            // Context.getDrawable exists only from API 21, so older versions use the Resources
            // call; the SuppressLint annotation covers this branch.
            Drawable drawableCursor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? EventApp.getApp().getContext().getDrawable(mCursorDrawableResInt) : EventApp.getApp().getResources().getDrawable(mCursorDrawableResInt);
            Drawable drawableCursorSecond = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? EventApp.getApp().getContext().getDrawable(mCursorDrawableResInt) : EventApp.getApp().getResources().getDrawable(mCursorDrawableResInt);

            drawableCursor.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            drawableCursorSecond.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            // Two separately loaded and tinted instances fill the array, rather than one instance
            // used twice.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = drawableCursor;
            drawables[1] = drawableCursorSecond;
            cursorDrawableField.set(editor, drawables);

        } catch (Exception notimportant) {
            Timber.e(notimportant);
        }
    }

    /**
     * Returns v itself if it matches and null for a non-group view. Otherwise it checks children
     * in order and looks at each child before searching inside it, so the first match in pre-order
     * is returned.
     */
    public static AutoCompleteTextView findAutoCompleteTextView(View v) {
        if (v == null) {
            return null;
        } else if (v instanceof AutoCompleteTextView) {
            return (AutoCompleteTextView) v;
        } else if (!(v instanceof ViewGroup)) {
            return null;
        } else {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);

                if (child instanceof AutoCompleteTextView) {
                    return (AutoCompleteTextView) child;
                }

                AutoCompleteTextView inner = findAutoCompleteTextView(child);
                if (inner != null)
                    return inner;
            }
            return null;
        }
    }
}

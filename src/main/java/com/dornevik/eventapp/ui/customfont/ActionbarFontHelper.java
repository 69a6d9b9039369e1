package com.dornevik.eventapp.ui.customfont;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dornevik.eventapp.customizations.boston.Boston;
import com.dornevik.eventapp.scorerun.R;

/**
 * Sets toolbar titles, in the event's own title font where the event has one (Boston).
 */
public class ActionbarFontHelper {

    public static void setCollapsibleBarTitle(Context context, CollapsingToolbarLayout collapsingToolbarLayout, String title) {
        collapsingToolbarLayout.setTitle(title);

        Typeface font = getTitleFont(context);
        if (font != null) {
            collapsingToolbarLayout.setCollapsedTitleTypeface(font);
            collapsingToolbarLayout.setExpandedTitleTypeface(font);
        }
    }

    /**
     * The font goes onto the toolbar's title view, so it stays when the title text is changed
     * later.
     */
    public static void setToolbarTitle(Activity activity, Toolbar toolbar, String title) {
        toolbar.setTitle(title);

        Typeface font = getTitleFont(activity);
        if (font == null) {
            return;
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && title.contentEquals(((TextView) child).getText())) {
                ((TextView) child).setTypeface(font);
            }
        }
    }

    /**
     * Null when the titles keep the theme's font.
     */
    private static Typeface getTitleFont(Context context) {
        if (context == null || !Boston.INSTANCE.isBoston()) {
            return null;
        }
        return ResourcesCompat.getFont(context, R.font.montserrat_bold);
    }
}

package com.dornevik.eventapp.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableThemer {

    /**
     * The drawable's shape painted in one colour. The drawable is mutated first, so other users
     * of the same resource keep their look.
     */
    public static Drawable ThemedDrawable(Drawable drawable, int color) {
        Drawable themed = drawable.mutate();
        themed.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return themed;
    }
}

package com.dornevik.eventapp.util;

import android.content.Context;

public class ToolbarUtil {

    /**
     * Height of the system status bar in pixels, or 0 when the system does not declare one. A
     * toolbar drawn under a translucent status bar is pushed down by this much.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}

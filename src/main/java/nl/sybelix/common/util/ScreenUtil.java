/*
 * Reads the screen size from the WindowManager's default display, through a Context.
 */
package nl.sybelix.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * Size in pixels of the default display, without the system bars.
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Width in pixels as getScreenSize gives it, so it changes with the device's rotation.
     */
    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }
}

/*
 * Loads a drawable resource and tints it with a color resource through a multiply color filter.
 */
package nl.sybelix.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

    public static Drawable setTint(Context context, int drawableResource, int colorId){
        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(drawableResource);
        if (drawable != null){
            // mutate() gives this drawable its own state, so the filter does not change other
            // users of the same resource.
            drawable = drawable.mutate();
            int color = resources.getColor(colorId);
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            return drawable;
        }
        return null;
    }
}

/*
 * Builds marker icons by drawing a drawable into a new ARGB bitmap and writing two lines of
 * centred white text over it.
 */
package nl.jalnedex.core.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Map marker bitmaps.
 */
public class MarkerUtil {

    /**
     * Draws the drawable at its own size with the value (bold) above the unit, centred.
     */
    public static Bitmap writeOnDrawable(Context context, Drawable drawable, String value, String unit) {
        float density = context.getResources().getDisplayMetrics().density;
        // Clamped to at least 1 because createBitmap rejects zero or negative sizes, and a
        // drawable without an intrinsic size reports -1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Text sizes are in dp scaled by the display density, so at density 2 the value is 26 px
        // and the unit 18 px.
        paint.setTextSize(13 * density);
        canvas.drawText(value, width / 2f, height / 2f, paint);

        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(9 * density);
        // The unit's baseline sits 10 dp below the value's, which stacks the two lines around the
        // bitmap's centre.
        canvas.drawText(unit, width / 2f, height / 2f + 10 * density, paint);
        return bitmap;
    }
}

/*
 * Builds a square marker bitmap by sizing a circle to the larger of the dot and the measured text,
 * filling it with the colour and drawing the label centred on it.
 */
package com.dornevik.eventapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

public class MarkerUtil {

    /**
     * A distance marker: the dot filled with the given colour, with the text (e.g. "5") centred on
     * it in white. The dot grows to fit the text.
     */
    public static Bitmap createDistanceBitmap(Context context, GradientDrawable dot, String text, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));

        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // For example, 10sp at density 2 gives a 20px text size and 10px of padding.
        int padding = (int) (paint.getTextSize() / 2);
        // For example, a 24px dot and a "5" measuring 11 by 15 pixels give max(24, 15 + 20) = 35,
        // so the bitmap is 35 by 35.
        int size = Math.max(Math.max(dot.getIntrinsicWidth(), dot.getIntrinsicHeight()),
                Math.max(textBounds.width(), textBounds.height()) + 2 * padding);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the caller's drawable, which keeps this colour and these bounds afterwards.
        dot.setColor(color);
        dot.setBounds(0, 0, size, size);
        dot.draw(canvas);
        // Text is drawn from its baseline, and exactCenterY is negative above it, so subtracting
        // it centres the glyphs vertically; CENTER alignment centres them horizontally.
        canvas.drawText(text, size / 2f, size / 2f - textBounds.exactCenterY(), paint);
        return bitmap;
    }
}

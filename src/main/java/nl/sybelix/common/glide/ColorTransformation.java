/*
 * A Glide transformation that redraws the image through a color filter so that only its shape
 * shows, in one color. The color is its only setting, so it takes part in the cache key, equals
 * and hashCode alike.
 */
package nl.sybelix.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Paints the image in one color, keeping its shape: every pixel takes the color and keeps its
 * own transparency.
 */
public class ColorTransformation extends BitmapTransformation {

    private static final byte[] ID_BYTES = "nl.sybelix.common.glide.ColorTransformation".getBytes(Charset.forName("UTF-8"));

    private final int mColor;

    public ColorTransformation(Context context, int color) {
        mColor = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The result has the source's size, not outWidth by outHeight, and comes from the pool so
        // Glide can reuse its memory.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the source's alpha and replaces its color, so a half-transparent pixel
        // becomes the color at half alpha.
        paint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Adds the color as four big-endian bytes, so red 0xFFFF0000 and blue get separate cache
        // entries.
        messageDigest.update(ByteBuffer.allocate(4).putInt(mColor).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorTransformation && ((ColorTransformation) o).mColor == mColor;
    }

    @Override
    public int hashCode() {
        return ColorTransformation.class.getName().hashCode() * 31 + mColor;
    }
}

/*
 * A Glide bitmap transformation that cuts the image to a circle with
 * TransformationUtils.circleCrop, sized to the requested output. It has no settings, so every
 * instance counts as the same transformation for memory and disk caching.
 */
package nl.sybelix.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the image to the largest centred circle; outside it is transparent.
 */
public class CircleTransform extends BitmapTransformation {

    private static final byte[] ID_BYTES = "nl.sybelix.common.glide.CircleTransform".getBytes(Charset.forName("UTF-8"));

    public CircleTransform(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class name as bytes is the whole disk cache key part, which keeps cached circle
        // crops apart from other transformations of the same image.
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransform;
    }

    @Override
    public int hashCode() {
        return CircleTransform.class.getName().hashCode();
    }
}

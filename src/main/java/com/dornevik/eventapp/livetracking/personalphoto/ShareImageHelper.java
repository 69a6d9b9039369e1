/*
 * Loads the url as a bitmap asynchronously through Glide; once it arrives the chooser is started,
 * and the listener hears either that this finished or that the load failed.
 */
package com.dornevik.eventapp.livetracking.personalphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.selfies.helpers.ShareHelper;
import com.dornevik.eventapp.util.FileUtil;

import java.io.File;

/**
 * Shares a photo by its url: downloads it, saves it as a picture file and offers it to the share
 * chooser (see ShareHelper).
 */
public class ShareImageHelper {

    public interface ShareImageListener {
        void onError(Throwable e);

        void onProgressComplete();
    }

    /**
     * Returns at once; the listener is called later from Glide's callbacks, and
     * Glide.with(activity) ties the request to that activity's lifecycle.
     */
    public static void shareItem(final Activity activity, String url, final ShareImageListener listener) {
        Glide.with(activity).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // The file is written before the chooser opens, since the share intent is built
                // from it.
                File file = FileUtil.saveBitmapToDirectory(bitmap);
                activity.startActivity(Intent.createChooser(ShareHelper.createShareImageIntent(activity, file), activity.getString(R.string.share)));
                // Called only after startActivity, so a progress indicator stays up until the
                // chooser has been launched.
                listener.onProgressComplete();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Glide hands no throwable here, so a plain Exception naming the url is made for
                // the listener.
                listener.onError(new Exception("Could not load " + url));
            }
        });
    }
}

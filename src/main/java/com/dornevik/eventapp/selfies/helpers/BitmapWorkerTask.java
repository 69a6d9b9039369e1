/*
 * Merges a captured photo with an overlay bitmap on a background thread. It then either saves the
 * result to a file and loads that file into an image view, or sets the bitmap on the view
 * directly.
 */
package com.dornevik.eventapp.selfies.helpers;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dornevik.eventapp.util.BitMapUtils;
import com.dornevik.eventapp.util.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    private Bitmap pictureTaken;
    private Bitmap selectedOverlay;
    /**
     * Held weakly so the task does not keep the view alive; if the view is gone by completion, the
     * result is dropped.
     */
    private final WeakReference<ImageView> imageViewReference;
    private File resultFile;

    public BitmapWorkerTask(ImageView imageView, Bitmap overlay, Bitmap pictureTaken, File resultFile) {
        imageViewReference = new WeakReference<>(imageView);
        this.selectedOverlay = overlay;
        this.resultFile = resultFile;
        this.pictureTaken = pictureTaken;
    }

    @Override
    protected Bitmap doInBackground(Integer... resources) {
        return BitMapUtils.mergeBitmaps(pictureTaken, selectedOverlay);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                // With a target file, the bitmap is saved first so Glide loads it from disk.
                if (resultFile != null) {
                    FileUtil.saveBitmapToFile(resultFile, bitmap);
                    Glide.with(imageView.getContext()).load(resultFile).into(imageView);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }

        }
    }
}

/*
 * Three matrices split the work: the base matrix fits the drawable into the view, the
 * supplementary one holds the user's zoom and pan, and their product is what the view draws.
 * Gesture callbacks change only the supplementary matrix and then call apply, which keeps the
 * picture within its edges and sets the product on the view. Size changes and new drawables call
 * update, which rebuilds the fit and drops any zoom.
 */
package com.dornevik.eventapp.livetracking.personalphoto.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view, pinching zooms (1x to 3x) and
 * dragging pans a zoomed picture within its edges. A double tap toggles 1x and 2x. A single tap
 * reports where on the picture it landed, as fractions of its width and height, or that it
 * landed outside the picture.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    /**
     * Relative to the fitted size: getScale reads mSuppMatrix alone, so the fitted picture is
     * scale 1.
     */
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Always mBaseMatrix followed by mSuppMatrix; rebuilt in apply, and read by getDisplayRect.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the total stays between 1 and MAX_SCALE: at scale 2.5 a pinch
                // factor of 1.5 is cut to 3 / 2.5 = 1.2, and at scale 1 a factor of 0.8 is raised
                // to 1.
                float factor = Math.max(1f / getScale(), Math.min(detector.getScaleFactor(), MAX_SCALE / getScale()));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances run from the new finger position back to the last one, hence the
                // negation.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, 1 / scale brings the total back to 1; otherwise the picture
                // doubles around the tapped point.
                float factor = getScale() > 1f ? 1f / getScale() : 2f;
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener == null) {
                    return false;
                }
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    // Fractions of the displayed picture hold at any zoom: a tap 150 px right of
                    // the left edge of a 600 px wide picture gives x = 0.25.
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                } else {
                    mPhotoTapListener.onOutsidePhotoTap();
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Fits a new picture (or the view's new size) and resets the zoom.
     */
    public void update() {
        Drawable drawable = mImageView.getDrawable();
        int width = mImageView.getWidth();
        int height = mImageView.getHeight();
        // Resetting both loses any zoom; without a drawable or sizes the base stays identity and
        // the picture is drawn unscaled.
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // A zoomed picture keeps the drag from the pager around it.
        view.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits, so a move at the same size keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the picture on screen (centred when smaller than the view) and shows it.
     */
    private void apply() {
        // Built once to measure the picture, then again after the correcting shift is added to
        // mSuppMatrix, so the view gets the corrected product.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            mSuppMatrix.postTranslate(offset(rect.left, rect.right, mImageView.getWidth()), offset(rect.top, rect.bottom, mImageView.getHeight()));
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
        }
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /**
     * Shift for one axis. A picture no larger than the view is centred: start 100, end 500 in a
     * 1000 px view gives 600 / 2 - 100 = 200. A larger one closes an edge gap: start 50 gives -50;
     * end 900 gives 100.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}

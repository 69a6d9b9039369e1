/*
 * A view that draws a full track circle and, over it, a round-capped arc for progress. setMax and
 * setProgress store values and invalidate, and onDraw turns them into a sweep angle each time it
 * paints.
 */
package nl.sybelix.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import nl.sybelix.common.R;
import nl.sybelix.common.converters.DpConverter;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max; progress past max
 * shows a full ring.
 */
public class CircularProgressBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private int mMax = 100;
    private float mProgress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings share this 8dp stroke width, which onDraw also uses for the inset.
        float strokeWidth = DpConverter.dpToPx(8);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        mTrackPaint.setColor(getResources().getColor(R.color.circular_progress_track));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(getResources().getColor(R.color.circular_progress_fill));
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset so the stroke stays inside the view. The ring takes the smaller
        // side and sits in the top-left corner.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        mOval.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(mOval, mTrackPaint);
        // With max 100 and progress 25 the fraction is 0.25, a 90 degree sweep from the top (-90)
        // to three o'clock. A max of 0 or less draws no arc.
        float fraction = mMax > 0 ? Math.min(mProgress / mMax, 1f) : 0f;
        canvas.drawArc(mOval, -90, 360 * fraction, false, mProgressPaint);
    }
}

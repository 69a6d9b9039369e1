/*
 * Draws a round play/pause control: a translucent black circle with a white triangle or square on
 * top. onSizeChanged builds both shapes from the new width and height. onDraw fills the circle and
 * then the chosen shape, and set switches shapes and redraws.
 */
package com.dornevik.eventapp.livevideo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * VideoStreamingControlView
 * <p/>
 * Round play/pause control icon.
 *
 */
public class VideoStreamingControlView extends View {
    private Paint blackPaint, whitePaint;
    private Path playPath;
    private Path pausePath;
    private boolean showPlayIcon = true;
    private int bgAlpha = 200;
    private int iconAlpha = 255;

    public VideoStreamingControlView(Context context) {
        super(context);
        init();
    }

    public VideoStreamingControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VideoStreamingControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoStreamingControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setStyle(Paint.Style.FILL);
        // A colour without alpha bits gives alpha 0 here; onDraw sets the real alpha before each
        // draw.
        blackPaint.setColor(0x000000);

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(0xFFFFFF);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        blackPaint.setAlpha(bgAlpha);
        whitePaint.setAlpha(iconAlpha);

        // The radius is half the height, so the circle fits inside the view only when it is at
        // least as wide as it is tall.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                canvas.getHeight() / 2, blackPaint);

        // The shapes exist only after the first onSizeChanged; until then only the circle is
        // drawn.
        if (playPath != null) {
            canvas.drawPath(showPlayIcon ? playPath : pausePath, whitePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float l, r, t, b;
        // The triangle points right: its tip is at 75% of the width on the vertical centre, and
        // its base is at 35% of the width from 25% to 75% of the height. For 100 x 100 that gives
        // a tip at (75, 50) and a base from (35, 25) to (35, 75).
        l = 0.75f * w;
        r = 0.35f * w;
        t = 0.25f * h;
        b = 0.75f * h;

        float vc = 0.50f * h;
        playPath = new Path();
        playPath.moveTo(l, vc);
        playPath.lineTo(r, t);
        playPath.lineTo(r, b);
        playPath.lineTo(l, vc);

        // The square has a side of 45% of the height, centred; for 100 x 100, t is 27.5 and the
        // square spans 27.5 to 72.5 on both axes.
        t = (h - 0.45f * h) * 0.5f;
        b = w - t;
        l = t;
        r = w - l;
        pausePath = new Path();
        pausePath.moveTo(l, t);
        pausePath.lineTo(r, t);
        pausePath.lineTo(r, b);
        pausePath.lineTo(l, b);
        pausePath.lineTo(l, t);
    }

    public void set(boolean showPlayIcon) {
        // Returns early when nothing changes, so repeated calls don't clear an animation or
        // redraw.
        if (this.showPlayIcon == showPlayIcon) return;

        this.clearAnimation();
        this.showPlayIcon = showPlayIcon;
        invalidate();
    }
}

/*
 * A Drawable whose outline is fixed when it is built. The Builder collects the rectangle, arrow
 * size, arrow position and color, and build passes them to the private constructor, which turns
 * them into one Path. draw only paints that path, so changing the shape means building a new
 * drawable.
 */
package nl.sybelix.common.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A speech bubble: a filled rectangle with an arrow below it. The arrow's left edge is at x =
 * arrowPosition and its tip at the rect's bottom; the body ends arrowHeight above that.
 */
public class BubbleDrawable extends Drawable {

    public enum ArrowLocation {
        BOTTOM
    }

    public enum BubbleType {
        COLOR
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    /**
     * rect must be set before build, since its edges are read here. Float settings that were never
     * set stay 0.
     */
    private BubbleDrawable(Builder builder) {
        mPaint.setColor(builder.bubbleColor);
        RectF rect = builder.rect;
        float bodyBottom = rect.bottom - builder.arrowHeight;
        float arrowLeft = builder.arrowPosition;
        mPath.addRect(rect.left, rect.top, rect.right, bodyBottom, Path.Direction.CW);
        // Traces the arrow triangle. With rect 0,0,100,60, arrowHeight 10, arrowWidth 20 and
        // arrowPosition 30, the body ends at y 50 and the triangle runs (30,50), (40,60), (50,50).
        // arrowPosition is an absolute x, not an offset from rect.left.
        mPath.moveTo(arrowLeft, bodyBottom);
        mPath.lineTo(arrowLeft + builder.arrowWidth / 2, rect.bottom);
        mPath.lineTo(arrowLeft + builder.arrowWidth, bodyBottom);
        mPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter go to the single paint, so they apply to the whole bubble.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area around the path stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private RectF rect;
        private float arrowHeight;
        private float arrowWidth;
        private float arrowPosition;
        private int bubbleColor;

        public Builder rect(RectF rect) {
            this.rect = rect;
            return this;
        }

        public Builder arrowLocation(ArrowLocation arrowLocation) {
            return this;
        }

        public Builder bubbleType(BubbleType bubbleType) {
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder arrowPosition(float arrowPosition) {
            this.arrowPosition = arrowPosition;
            return this;
        }

        public Builder bubbleColor(int bubbleColor) {
            this.bubbleColor = bubbleColor;
            return this;
        }

        public BubbleDrawable build() {
            return new BubbleDrawable(this);
        }
    }
}

// Stand-in for the MPAndroidChart chart base (com.github.mikephil.charting.charts.Chart and
// BarLineChartBase; MPAndroidChart is not served): a View that keeps the data, axes, description
// and marker the app sets and draws them plainly: grid background, axis labels and grid lines,
// limit lines, the data (by the subclass), value texts, and the marker at the tapped entry. The
// visible x range can be limited and moved (without animation); there is no zooming.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private MarkerView mMarker;
    private boolean mDrawMarkers = true;
    private int mHighlightSet = -1;
    private int mHighlightIndex;
    private boolean mDrawGridBackground;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mDrawBorders;
    private boolean mKeepPositionOnRotation;
    private boolean mPinchZoom;
    private boolean mDoubleTapToZoomEnabled = true;
    private float mExtraLeftOffset;
    private float mExtraRightOffset;
    private float mExtraBottomOffset;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    // The x value the visible range starts at (or is centred on), kept within the data.
    private float mViewX = -Float.MAX_VALUE;
    private boolean mViewCentered;
    private float mVisibleXMin;
    private float mVisibleXRange = 1f;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Draws the entries of mData, with px() and py() placing values in the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Room (x units) kept on each side of the entries. */
    protected float getXPadding() {
        return 0f;
    }

    /** Whether the y range always includes 0 (bars grow from 0). */
    protected boolean isYFromZero() {
        return false;
    }

    public void setData(T data) {
        mData = data;
        mHighlightSet = -1;
        notifyDataSetChanged();
    }

    /** Removes the data; the chart then draws nothing. */
    public void clear() {
        mData = null;
        mHighlightSet = -1;
        invalidate();
    }

    /**
     * MPAndroidChart recalculates axis ranges and offsets here; this stub only schedules a redraw,
     * and the ranges are worked out in onDraw.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        // The legend is kept for its settings but never drawn here, whereas MPAndroidChart draws
        // an enabled legend.
        return mLegend;
    }

    /** Null: no description. */
    public void setDescription(Description description) {
        mDescription = description;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setKeepPositionOnRotation(boolean keepPositionOnRotation) {
        // Only stored and never read in this stub; MPAndroidChart uses it to keep the viewport in
        // place when the screen rotates.
        mKeepPositionOnRotation = keepPositionOnRotation;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Extra room (dp) between the view's sides and the drawn chart; may be negative. */
    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    /** Shows at most this many x units at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Moves the visible x range to start at xValue (as far as the data allows). */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        // yValue and axis are ignored here; MPAndroidChart also centres the viewport vertically on
        // yValue for that axis.
        mViewX = xValue;
        mViewCentered = false;
        invalidate();
    }

    /** Moves the visible x range to be centred on xValue (as far as the data allows). */
    public void centerViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        // Again yValue and axis are ignored, while MPAndroidChart centres on the y value as well.
        mViewX = xValue;
        mViewCentered = true;
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float px(float x) {
        RectF content = mViewPortHandler.getContentRect();
        return content.left + (x - mVisibleXMin) / mVisibleXRange * content.width();
    }

    protected float py(float y, YAxis.AxisDependency dependency) {
        YAxis axis = dependency == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        float fraction = (y - axis.getAxisMinimum()) / (range != 0 ? range : 1f);
        if (axis.isInverted()) {
            fraction = 1f - fraction;
        }
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - fraction * content.height();
    }

    private List<? extends IDataSet<? extends Entry>> dataSets() {
        return mData.getDataSets();
    }

    private void calculateRanges() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float yMin = isYFromZero() ? 0f : Float.MAX_VALUE, yMax = isYFromZero() ? 0f : -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : dataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 1f;
        }
        if (yMin > yMax) {
            yMin = 0f;
            yMax = 1f;
        }
        mXAxis.calculate(xMin - getXPadding(), xMax + getXPadding());
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);

        float fullRange = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        mVisibleXRange = Math.min(mVisibleXRangeMaximum, fullRange);
        if (mVisibleXRange <= 0f) {
            mVisibleXRange = 1f;
        }
        float start = mViewCentered ? mViewX - mVisibleXRange / 2 : mViewX;
        mVisibleXMin = Math.max(mXAxis.getAxisMinimum(), Math.min(start, mXAxis.getAxisMaximum() - mVisibleXRange));
    }

    private static boolean drawsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, whereas MPAndroidChart draws its no-data text in
        // the middle of the view.
        if (mData == null) {
            return;
        }
        calculateRanges();
        float margin = dp(15f);
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft() + margin + dp(mExtraLeftOffset) + (drawsLabels(mAxisLeft) ? dp(30f) : 0f),
                getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin - dp(mExtraRightOffset) - (drawsLabels(mAxisRight) ? dp(30f) : 0f),
                getHeight() - getPaddingBottom() - margin - dp(mExtraBottomOffset));

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(content, mPaint);
        }
        drawXAxis(canvas, content);
        drawYAxis(canvas, content, mAxisLeft, YAxis.AxisDependency.LEFT);
        drawYAxis(canvas, content, mAxisRight, YAxis.AxisDependency.RIGHT);

        int saved = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        drawLimitLines(canvas, content, mAxisLeft, YAxis.AxisDependency.LEFT);
        drawLimitLines(canvas, content, mAxisRight, YAxis.AxisDependency.RIGHT);
        canvas.restoreToCount(saved);

        drawValues(canvas);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(content, mPaint);
        }
        drawMarker(canvas);
        if (mDescription != null && mDescription.isEnabled() && !mDescription.getText().isEmpty()) {
            setTextPaint(mDescription.getTextSize(), mDescription.getTextColor(), Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(5f), mPaint);
        }
    }

    private void setTextPaint(float sizeDp, int color, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setColor(color);
        mPaint.setTextAlign(align);
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        int count = Math.max(2, mXAxis.getLabelCount());
        for (int i = 0; i < count; i++) {
            float value = mVisibleXMin + mVisibleXRange * i / (count - 1);
            float x = px(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStrokeWidth(dp(1f));
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                setTextPaint(mXAxis.getTextSize(), mXAxis.getTextColor(), Paint.Align.CENTER);
                // Labels always go below the content area here; MPAndroidChart places them by the
                // x axis position setting, which is top by default.
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(value, mXAxis), x,
                        content.bottom + dp(mXAxis.getTextSize() + 2f), mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
        }
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, YAxis.AxisDependency dependency) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = dependency == YAxis.AxisDependency.LEFT;
        int count = Math.max(2, axis.getLabelCount());
        for (int i = 0; i < count; i++) {
            float value = axis.getAxisMinimum() + (axis.getAxisMaximum() - axis.getAxisMinimum()) * i / (count - 1);
            float y = py(value, dependency);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setStrokeWidth(dp(1f));
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                setTextPaint(axis.getTextSize(), axis.getTextColor(), left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis),
                        left ? content.left - dp(4f) : content.right + dp(4f), y + dp(axis.getTextSize()) / 3, mPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(Color.GRAY);
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, RectF content, YAxis axis, YAxis.AxisDependency dependency) {
        for (LimitLine line : axis.getLimitLines()) {
            float y = py(line.getLimit(), dependency);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            mPaint.setColor(line.getLineColor());
            canvas.drawLine(content.left, y, content.right, y, mPaint);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                setTextPaint(line.getTextSize(), line.getLineColor(), Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), content.right - dp(4f), y - dp(4f), mPaint);
            }
        }
    }

    private void drawValues(Canvas canvas) {
        List<? extends IDataSet<? extends Entry>> sets = dataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            setTextPaint(9f, Color.DKGRAY, Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() < mVisibleXMin || e.getX() > mVisibleXMin + mVisibleXRange) {
                    continue;
                }
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler)
                        : String.format("%.1f", e.getY());
                canvas.drawText(text, px(e.getX()), py(e.getY(), set.getAxisDependency()) - dp(4f), mPaint);
            }
        }
    }

    private void drawMarker(Canvas canvas) {
        if (mMarker == null || !mDrawMarkers || mHighlightSet < 0) {
            return;
        }
        IDataSet<? extends Entry> set = dataSets().get(mHighlightSet);
        Entry e = set.getEntryForIndex(mHighlightIndex);
        mMarker.refreshContent(e, new Highlight(e.getX(), e.getY(), mHighlightSet));
        mMarker.draw(canvas, px(e.getX()), py(e.getY(), set.getAxisDependency()));
    }

    /** A tap highlights the entry nearest to it (in x); tapping that entry again clears it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void highlightNearest(float touchX) {
        int bestSet = -1, bestIndex = 0;
        float bestDistance = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = dataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                float distance = Math.abs(px(set.getEntryForIndex(i).getX()) - touchX);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestSet = s;
                    bestIndex = i;
                }
            }
        }
        boolean same = bestSet == mHighlightSet && bestIndex == mHighlightIndex;
        mHighlightSet = same ? -1 : bestSet;
        mHighlightIndex = bestIndex;
        invalidate();
    }
}

/*
 * Chart marker bubble drawn above a highlighted point and filled from the view model the listener
 * returns for that point's x. refreshContent sets the texts, and getOffsetForDrawingAtPoint then
 * chooses the offset and rebuilds the bubble background. The bubble is centred, or, when the point
 * is near the listener's right edge, shifted left with the arrow at its right end. The bubble
 * rectangle follows the padded view size.
 */
package com.dornevik.eventapp.livetracking.liveranking.ui;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.dornevik.eventapp.livetracking.liveranking.viewmodels.MarkerViewViewModel;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.converters.DpConverter;
import nl.sybelix.common.ui.BubbleDrawable;
import nl.sybelix.common.util.StringUtil;

import timber.log.Timber;

public class GraphMarkerView extends MarkerView {
    /**
     * Used for both arrow height and width, and as the arrow's inset from the right end when the
     * bubble is shifted.
     */
    private static final int ARROW_SIZE = DpConverter.dpToPx(12);
    private final MarkerDataListener listener;
    /**
     * Padded bounds for the bubble; setUp sets it in the constructor and on each non-empty size
     * change, and createBubble reads it.
     */
    private RectF rectF;

    private TextView textMarkerName;
    private TextView textMarkerDistance;
    private TextView textMarkerPosition;

    public GraphMarkerView(Context context, int layoutResource, MarkerDataListener listener) {
        super(context, layoutResource);
        this.listener = listener;

        textMarkerName = (TextView) findViewById(R.id.marker_name);
        textMarkerDistance = (TextView) findViewById(R.id.marker_distance);
        textMarkerPosition = (TextView) findViewById(R.id.marker_position);
        setUp(getWidth(), getHeight());
    }

    private BubbleDrawable.Builder createBubble(Integer arrowPosition) {
        if (arrowPosition == null) {
            // A null position centres the arrow: 6dp, half of ARROW_SIZE, is subtracted from the
            // view's horizontal midpoint.
            arrowPosition = ((getLeft() + getRight()) / 2) - DpConverter.dpToPx(6);
        }
        return new BubbleDrawable.Builder().rect(rectF)
                .arrowLocation(BubbleDrawable.ArrowLocation.BOTTOM)
                .bubbleType(BubbleDrawable.BubbleType.COLOR)
                .arrowHeight(ARROW_SIZE)
                .arrowWidth(ARROW_SIZE)
                .arrowPosition(arrowPosition)
                .bubbleColor(getResources().getColor(nl.sybelix.common.R.color.sportHiveGreyLight));
    }

    @Override
    public MPPointF getOffset() {
        MPPointF offset =  new MPPointF();
        // Centres the marker above the point: a 200 by 80 px view gets the offset (-100, -80).
        offset.x = - (getWidth() / 2);
        offset.y = -getHeight();
        return offset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        Timber.d(String.format("getOffsetForDrawingAtPoint %s, %s", posX, posY));

        MPPointF offset = super.getOffsetForDrawingAtPoint(posX, posY);
        // Example: getRight 200, posX 950 and listener edge 1000 give 100 + 950 = 1050 > 1000, so
        // the bubble shifts. offset.x then becomes -(edge - (edge - width)), which is the full
        // negative width, putting the marker's right side at the point.
        if ((getRight() / 2) + posX > listener.getRight()) {

            int markerWidth = getWidth();
            int bubbleLeft = listener.getRight() - markerWidth;
            offset.x = -(listener.getRight() - bubbleLeft);
            setBackgroundDrawable(createBubble(getWidth() - ARROW_SIZE).build());
        } else {
            setBackgroundDrawable(createBubble(null).build());
            offset = super.getOffsetForDrawingAtPoint(posX, posY);
        }

        Timber.d(String.format("Offset: %s, %s", offset.x, offset.y));

        return offset;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0 && h > 0) {
            setUp(w, h);
        }
    }

    private void setUp(int w, int h) {
        setUp(getPaddingLeft(), w - getPaddingRight(), getPaddingTop(), h - getPaddingBottom());
    }

    private void setUp(int startX, int endX, int startY, int endY) {
        // Inverted bounds, such as padding wider than the view, keep the previous rectangle.
        if (endX < startX || endY < startY) {
            return;
        }

        rectF = new RectF(startX, startY, endX, endY);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Float x is truncated, so 3.9 asks for 3. With no data the method returns before
        // super.refreshContent, and the previous texts stay shown.
        MarkerViewViewModel viewModel = listener.getDataForX((int) e.getX());
        if (viewModel == null) {
            return;
        }

        textMarkerName.setText(viewModel.splitName);
        textMarkerDistance.setText(viewModel.splitDistance);
        if (StringUtil.isNotNullOrEmpty(viewModel.position)) {
            textMarkerPosition.setVisibility(VISIBLE);
            textMarkerPosition.setTextColor(viewModel.registrationStyleColor);
            textMarkerPosition.setText(viewModel.position);
        } else {
            // INVISIBLE rather than GONE keeps the row's layout space.
            textMarkerPosition.setVisibility(INVISIBLE);
        }
        super.refreshContent(e, highlight);
    }

    public interface MarkerDataListener {
        @Nullable
        MarkerViewViewModel getDataForX(int x);
        int getRight();
    }
}

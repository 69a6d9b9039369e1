/*
 * Draws a horizontal progress bar split into one segment per race leg, each filled to show how far
 * that leg is completed. The setDivision overloads turn leg data or raw integer widths into
 * fractions of the total width, store the per-leg completion values and colour flags, and post a
 * redraw. onDraw then walks the segments from left to right. Segments flagged for colour are
 * filled with paintColor, and their unfinished remainder is overlaid with paintOpacity. Unflagged
 * segments take up their width but stay blank.
 */
package com.dornevik.eventapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.livetracking.models.LegSummary;
import com.dornevik.eventapp.livetracking.models.LiveLegSummary;
import com.dornevik.eventapp.livetracking.models.SportType;
import com.dornevik.eventapp.livetracking.util.MultiSportUtil;

import java.util.List;

import nl.sybelix.common.R;

public class LiveTrackingProgressBar extends View {
    /**
     * Completion of each leg as a fraction, where 1 means done, indexed like legsWidthPercentage;
     * onDraw multiplies it directly by the segment width.
     */
    private float[] legsCompletionPercentage;
    /**
     * Each leg's share of the total width; after setDivision these add up to the whole bar.
     */
    private float[] legsWidthPercentage;
    /**
     * True means the segment is painted; false leaves its space empty, as for transitions.
     */
    private boolean[] divisionColors;
    private Paint paintColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintOpacity = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LiveTrackingProgressBar(final Context context)
    {
        super(context);
        init();
    }

    public LiveTrackingProgressBar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LiveTrackingProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Drawing needs width and colour arrays that are both non-null, non-empty and the same length;
     * the completion array is not checked here.
     */
    private boolean hasValidDivisions() {
        if (legsWidthPercentage == null || divisionColors == null || legsWidthPercentage.length == 0 || divisionColors.length == 0) {
            return false;
        } else {
            return (divisionColors.length == legsWidthPercentage.length);
        }
    }

    private void init() {
        paintColor.setColor(getContext().getResources().getColor(R.color.brand_contrast_main));
        paintColor.setStyle(Paint.Style.FILL);
        paintOpacity.setColor(0xAAFFFFFF);
        paintOpacity.setStyle(Paint.Style.FILL);
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (!hasValidDivisions()) {
            return;
        }

        //draw multiple legs
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int prevPos = 0;
        for(int i=0; i<legsWidthPercentage.length;i++) {
            float legWidth = width * legsWidthPercentage[i];
            // The int cast truncates, and the next segment starts at this truncated end, so
            // segments meet with no gaps or overlaps. Example: width 300 and fractions 0.5/0.5
            // give segments 0–150 and 150–300.
            int newPos = (int) (prevPos + legWidth);
            // Only draw colored legs.
            if (divisionColors[i]) {
                canvas.drawRect(prevPos, 0, newPos, height, paintColor);
                // Only the part past the completed fraction is overlaid; with legWidth 150 and
                // completion 0.4, the overlay runs from 60 to 150.
                float endPos = prevPos + legsCompletionPercentage[i] * legWidth;
                canvas.drawRect(endPos, 0, newPos, height, paintOpacity);
            }
            prevPos = newPos;
        }
    }

    public void setColor(int color) {
        paintColor.setColor(color);

        // postInvalidate requests a redraw and may be called off the UI thread.
        postInvalidate();
    }

    public void setDivision(EventRacesModel.EventRaceSummary eventRaceSummary, List<LiveLegSummary> liveLegs) {
        int[] legsWidthPercentage = new int[eventRaceSummary.legs.size()];
        boolean[] divisionColors = new boolean[legsWidthPercentage.length];
        float[] legCompletionPercentage = new float[legsWidthPercentage.length];
        for (int i=0; i<legsWidthPercentage.length; i++) {
            LegSummary leg = eventRaceSummary.legs.get(i);
            // Transitions get no colour, so they appear as gaps in the bar.
            divisionColors[i] = leg.sportType != SportType.TRANSITION;
            legsWidthPercentage[i] = leg.DisplayPercentage;

            LiveLegSummary liveLegSummary = MultiSportUtil.getLegById(liveLegs, leg.Id);
            // Live progress arrives as 0–100 and is divided down to a fraction; a leg with no live
            // entry counts as not started.
            legCompletionPercentage[i] = liveLegSummary != null ? (liveLegSummary.percentageCompleted / 100.0f) : 0;
        }
        setDivision(legsWidthPercentage, legCompletionPercentage, divisionColors);
    }

    /**
     * The completion and colour arrays are stored by reference, so later changes by the caller
     * show up on the next draw.
     */
    public void setDivision(int[] legsWidthPercentage, float[] legsCompletionPercentage, boolean[] divisionColors)
    {
        this.legsCompletionPercentage = legsCompletionPercentage;

        float sum = 0;
        for (int i:legsWidthPercentage) {
            sum += i;
        }

        //rescale from absolute values to fractions of the total
        this.legsWidthPercentage = new float[legsWidthPercentage.length];
        for (int i=0; i<legsWidthPercentage.length; i++)
        {
            // Rescales absolute values, e.g. {30, 10, 60} with sum 100 becomes 0.3, 0.1, 0.6.
            this.legsWidthPercentage[i] = legsWidthPercentage[i] / sum;
        }

        this.divisionColors = divisionColors;

        postInvalidate();
    }

    /**
     * Takes a fraction rather than a percent, because onDraw multiplies it by the full width
     * directly.
     */
    public void setSingleDivision(float completedPercentage) {
        setDivision(new int[] { 100 }, new float[] { completedPercentage }, new boolean[] { true });
    }
}

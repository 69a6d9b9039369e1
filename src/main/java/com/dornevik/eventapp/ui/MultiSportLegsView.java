/*
 * Builds a two-row view of a multisport race, with the sport legs on the top row and the
 * transitions on the bottom row. setLegs derives a Layout from the race with getLayoutForRace.
 * makeLayout then rebuilds the child views and maps each shown id to its view. Each leg with live
 * data is bound through bindLeg or bindTransition, and any id without a mapped view is skipped.
 * Dividers between top-row legs come from TopContainerSeparator, which adds a triangle when
 * transitions are shown.
 */
package com.dornevik.eventapp.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.livetracking.models.LegSummary;
import com.dornevik.eventapp.livetracking.models.LiveLegSummary;
import com.dornevik.eventapp.livetracking.models.SportType;
import com.dornevik.eventapp.livetracking.util.MultiSportUtil;
import com.dornevik.eventapp.scorerun.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.StringFormatter;
import nl.sybelix.common.converters.DpConverter;

import timber.log.Timber;

/**
 * Displays multisport race legs and transitions. Legs are laid out at the top row in up to 3 columns. Transitions are shown on the bottom row, as a centered element, or two elements aligned
 * towards the middle of their cells.
 */
public class MultiSportLegsView extends RelativeLayout {
    /**
     * Horizontal row of leg views, with TopContainerSeparator as its divider between legs.
     */
    private LinearLayout topContainer;
    /**
     * Row placed below topContainer that holds zero, one or two transition views.
     */
    private LinearLayout bottomContainer;

    /**
     * Mapping of leg ids to the views representing those legs.
     */
    private Map<Integer, ViewGroup> legsIdToViewsMap;

    /**
     * Starts empty, so no views exist until the first successful setLegs call.
     */
    private Layout currentLayout = new Layout();

    /**
     * Loaded in init, before any separator exists; it is used for transition backgrounds and for
     * both separator paints.
     */
    private int greyColor;

    /**
     * Represents how the views are organized for the current race.
     */
    private static class Layout {
        /**
         * Empty layout: zero legs and transitions, so makeLayout inflates nothing.
         */
        public Layout() {
            this(0, 0, new LinkedList<Integer>(), new LinkedList<Integer>());
        }

        /**
         * The counts can be smaller than the id lists; for example, transitionIds stays full when
         * transitions are hidden. makeLayout reads only the first legsDisplayed and
         * transitionsDisplayed ids.
         */
        public Layout(int legsDisplayed, int transitionsDisplayed, List<Integer> legIds, List<Integer> transitionIds) {
            this.legsDisplayed = legsDisplayed;
            this.transitionsDisplayed = transitionsDisplayed;
            this.legIds = legIds;
            this.transitionIds = transitionIds;
        }

        public int legsDisplayed;
        public int transitionsDisplayed;
        public List<Integer> legIds;
        public List<Integer> transitionIds;
    }

    public MultiSportLegsView(Context context) {
        super(context);
        init();
    }

    public MultiSportLegsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiSportLegsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public MultiSportLegsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Does nothing for legs without a view, which covers layouts that show nothing or an unmapped
     * id.
     */
    private void bindLeg(LegSummary leg, LiveLegSummary live) {
        if (legsIdToViewsMap == null) {
            return;
        }

        ViewGroup legView = legsIdToViewsMap.get(leg.Id);
        if (legView == null) {
            return;
        }

        // Example: 50% is neither finished nor empty, so the view is fully opaque and shows the
        // current distance. At 0% it is half transparent, and at 100% the distance is not
        // checked-off until this flag marks it.
        boolean finished = live.percentageCompleted >= 100;
        boolean empty = live.percentageCompleted <= 0;

        //set all views to 100% alpha when in progress, 50% when not started
        legView.setAlpha(live.percentageCompleted > 0 ? 1 : 0.5f);

        ImageView sportImage = (ImageView) legView.findViewById(R.id.sport_image_view);
        int iconResId = leg.sportType.getIconResId();
        // -1 means the sport has no icon. INVISIBLE rather than GONE keeps the icon's space, so
        // leg columns stay aligned.
        if (iconResId != -1) {
            sportImage.setImageResource(iconResId);
            sportImage.setVisibility(VISIBLE);
        } else {
            sportImage.setVisibility(INVISIBLE);
        }

        // The current distance is passed only while the leg is in progress; before start and after
        // finish, 0 is passed with the total.
        String distanceText = leg.sportType.formatDistance((!finished && !empty ? live.currentDistanceInM : 0), leg.totalDistanceInM);
        // A dash shows only when progress is exactly 0; otherwise the elapsed time is formatted.
        String time = live.percentageCompleted == 0 ? "-" : RunDataFormatter.secondesToDisplay(live.durationInS, false);

        CheckableTextView distanceTextView = ((CheckableTextView) legView.findViewById(R.id.distance_text_view));
        // The checked state of the distance text marks a finished leg.
        distanceTextView.setChecked(finished);
        distanceTextView.setText(distanceText);
        ((TextView) legView.findViewById(R.id.time_text_view)).setText(time);
    }

    /**
     * transitionNumber is the 1-based number substituted into the title text.
     */
    private void bindTransition(LegSummary transition, LiveLegSummary live, int transitionNumber) {
        if (legsIdToViewsMap == null) {
            return;
        }

        ViewGroup transitionView = legsIdToViewsMap.get(transition.Id);
        if (transitionView == null) {
            return;
        }

        String text = StringFormatter.fromResource(getContext(), R.string.event_timing_card_multisport_splits_transition_no_time)
                .with("number", transitionNumber)
                .format();
        // A zero duration shows a dash, and both texts below use the secondary colour; any
        // recorded time switches them to the primary colour.
        String time = live.durationInS == 0 ? "-" : RunDataFormatter.secondesToDisplay(live.durationInS, false);

        ((TextView) transitionView.findViewById(R.id.transition_title_text_view)).setText(text);
        ((TextView) transitionView.findViewById(R.id.transition_time_text_view)).setText(time);
        ((TextView) transitionView.findViewById(R.id.transition_title_text_view)).setTextColor(
                live.durationInS == 0
                        ? getContext().getResources().getColor(nl.sybelix.common.R.color.text_secondary_dark)
                        : getContext().getResources().getColor(nl.sybelix.common.R.color.text_primary_dark)
        );
        ((TextView) transitionView.findViewById(R.id.transition_time_text_view)).setTextColor(
                live.durationInS == 0
                        ? getContext().getResources().getColor(nl.sybelix.common.R.color.text_secondary_dark)
                        : getContext().getResources().getColor(nl.sybelix.common.R.color.text_primary_dark)
        );
    }

    /**
     * Example: swim, T1, bike, T2, run counts 3 legs and 2 transitions and keeps both rows. Two
     * legs with one transition are kept too.
     */
    private Layout getLayoutForRace(EventRacesModel.EventRaceSummary raceSummary) {
        if (!raceSummary.hasLegs()) {
            return new Layout();
        }

        List<Integer> legIds = new LinkedList<Integer>();
        List<Integer> transitionIds = new LinkedList<Integer>();

        int legs = 0;
        int transitions = 0;
        for (LegSummary leg : raceSummary.legs) {
            if (leg.sportType == SportType.TRANSITION) {
                transitionIds.add(leg.Id);
                transitions += 1;
            } else {
                legIds.add(leg.Id);
                legs += 1;
            }
        }

        // Other configurations show only the legs, or nothing when there are more than 3 legs.
        if ((legs != 3 || transitions != 2) && (legs != 2 || transitions != 1)) {
            if (legs > 3) {
                return new Layout();
            }
            transitions = 0;
        }

        return new Layout(legs, transitions, legIds, transitionIds);
    }

    /**
     * Both rows are created in code. The top row gets an id so the bottom row can be placed BELOW
     * it.
     */
    private void init() {
        greyColor = getResources().getColor(nl.sybelix.common.R.color.sportHiveGreyLight);

        topContainer = new LinearLayout(getContext());
        topContainer.setId(R.id.legs_view_top_container);
        LayoutParams topContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topContainerLayoutParams.addRule(ALIGN_PARENT_TOP);
        topContainer.setOrientation(LinearLayout.HORIZONTAL);
        topContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        addView(topContainer, topContainerLayoutParams);

        bottomContainer = new LinearLayout(getContext());
        LayoutParams bottomContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomContainerLayoutParams.addRule(BELOW, R.id.legs_view_top_container);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        topContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        addView(bottomContainer, bottomContainerLayoutParams);
    }

    /**
     * Constructs the views for the specified layout and maps the leg and transition ids to their views.
     */
    private void makeLayout(Layout layout) {
        // A fresh map replaces the old one, so ids from an earlier race no longer resolve to
        // views.
        currentLayout = layout;
        legsIdToViewsMap = new HashMap<Integer, ViewGroup>();

        // The triangle on the separator is drawn only when a bottom row of transitions exists.
        topContainer.setDividerDrawable(new TopContainerSeparator(layout.transitionsDisplayed > 0));

        // Clearing both rows first stops repeated setLegs calls from stacking duplicate views.
        topContainer.removeAllViews();
        bottomContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // setup top legs
        for (int i = 0; i < layout.legsDisplayed; i++) {
            // Inflating against the container without attaching gives the view the container's
            // layout params; it is then added explicitly.
            ViewGroup legView = (ViewGroup) inflater.inflate(
                    R.layout.multisport_legs_view_leg,
                    topContainer,
                    false);

            // legIds is in race order, so the i-th leg view belongs to the i-th non-transition
            // leg.
            legsIdToViewsMap.put(layout.legIds.get(i), legView);

            topContainer.addView(legView);
        }

        // setup bottom transitions
        for (int i = 0; i < layout.transitionsDisplayed; i++) {
            ViewGroup transitionView = (ViewGroup) inflater.inflate(
                    R.layout.multisport_legs_view_transition,
                    bottomContainer,
                    false);

            legsIdToViewsMap.put(layout.transitionIds.get(i), transitionView);

            transitionView.setBackgroundColor(greyColor);

            bottomContainer.addView(transitionView);
        }

        // Layout transitions: if just one, center it; if two, align the first to its right edge and the second to its left edge.
        if (currentLayout.transitionsDisplayed == 1) {
            // Adjusts the first child inside the inflated transition. Its params are cast to this
            // class's RelativeLayout params, so the transition layout's root must be a
            // RelativeLayout.
            View view = ((ViewGroup) bottomContainer.getChildAt(0)).getChildAt(0);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.addRule(CENTER_HORIZONTAL);
            view.setLayoutParams(layoutParams);
        } else if (currentLayout.transitionsDisplayed == 2) {
            // With two transitions, the first hugs the right of its cell and the second the left
            // of its cell, so both sit near the middle.
            View leftView = ((ViewGroup) bottomContainer.getChildAt(0)).getChildAt(0);
            View rightView = ((ViewGroup) bottomContainer.getChildAt(1)).getChildAt(0);

            LayoutParams leftLayoutParams = (LayoutParams) leftView.getLayoutParams();
            leftLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            // A 12dp margin keeps each transition off the shared centre line.
            leftLayoutParams.rightMargin = DpConverter.dpToPx(12);
            leftView.setLayoutParams(leftLayoutParams);

            LayoutParams rightLayoutParams = (LayoutParams) rightView.getLayoutParams();
            rightLayoutParams.addRule(ALIGN_PARENT_LEFT);
            rightLayoutParams.leftMargin = DpConverter.dpToPx(12);
            rightView.setLayoutParams(rightLayoutParams);
        }
    }

    /**
     * A non-null empty live list, or a race without legs, returns early and keeps the previous
     * views. Otherwise the layout is rebuilt on every call.
     */
    public void setLegs(@NonNull EventRacesModel.EventRaceSummary raceSummary, List<LiveLegSummary> legs) {
        if (legs != null && legs.isEmpty()) {
            return;
        }

        if (!raceSummary.hasLegs()) {
            return;
        }

        makeLayout(getLayoutForRace(raceSummary));

        int transitionNumber = 1;
        for (LegSummary leg : raceSummary.legs) {
            // Legs without live data are skipped and keep their freshly inflated defaults.
            LiveLegSummary liveLeg = MultiSportUtil.getLegById(legs, leg.Id);
            if (liveLeg == null) {
                continue;
            }

            // Transitions are numbered in race order, but only those with live data advance the
            // counter. A transition hidden by the layout is still numbered, and bindTransition
            // then returns early.
            if (leg.sportType == SportType.TRANSITION) {
                bindTransition(leg, liveLeg, transitionNumber);
                transitionNumber++;
            } else {
                bindLeg(leg, liveLeg);
            }
        }
    }

    /**
     * Divider drawable for the top row: a line, plus a small filled triangle that marks the
     * transition row below when drawTriangle is set.
     */
    private class TopContainerSeparator extends Drawable {
        Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

        boolean drawTriangle;

        Path triangle;
        float triangleBottom;

        public TopContainerSeparator(boolean drawTriangle) {
            this.drawTriangle = drawTriangle;

            paintFill.setStyle(Paint.Style.FILL);
            paintStroke.setStyle(Paint.Style.STROKE);

            paintFill.setColor(greyColor);
            paintStroke.setColor(greyColor);

            paintStroke.setStrokeWidth(DpConverter.dpToPx(1));

            // The triangle has its apex at the origin and a base 5dp below it, running from -5dp
            // to +5dp, so it is 10dp wide.
            triangleBottom = DpConverter.dpToPx(5);
            float triangleWidth = DpConverter.dpToPx(5);

            triangle = new Path();
            triangle.moveTo(0, 0);
            triangle.lineTo(triangleWidth, triangleBottom);
            triangle.lineTo(-triangleWidth, triangleBottom);
            triangle.lineTo(0, 0);
        }

        @Override
        public void draw(Canvas canvas) {
            Timber.d(String.format("draw separator canvas size = %s x %s", canvas.getWidth(), canvas.getHeight()));
            Timber.d(String.format("draw separator canvas bounds = %s", getBounds()));

            Rect bounds = getBounds();
            // With triangleBottom at 5dp, the line starts 10dp below the top edge and ends 15dp
            // above the bottom edge of the divider bounds.
            canvas.drawLine(bounds.left, bounds.top + triangleBottom * 2, bounds.right, bounds.bottom - triangleBottom * 3, paintStroke);

            if (drawTriangle) {
                canvas.save();
                // Moves the origin so the apex sits at the left edge, 5dp above the bottom, with
                // the base resting on the bottom edge.
                canvas.translate(bounds.left, bounds.bottom - triangleBottom);
                canvas.drawPath(triangle, paintFill);
                canvas.restore();
            }
        }

        /**
         * Alpha requests are ignored, and the paints keep their own colours.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        /**
         * Colour filters are ignored as well.
         */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because only the line and triangle are painted within the
            // bounds.
            return PixelFormat.TRANSLUCENT;
        }
    }
}

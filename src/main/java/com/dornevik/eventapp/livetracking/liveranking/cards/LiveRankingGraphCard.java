/*
 * Draws a line chart of how the followed registration's rank in one category moved across the
 * race's timing points, with a title naming that category. setData runs an Rx chain: the race id
 * is emitted on a new thread, and the later steps run on the main thread. calculateData turns the
 * rankings into one entry for each matching timeline, and generateLineDataSet styles the entries
 * in the registration's colour. setDataToChartUi then pads and sizes both axes and installs the
 * data together with a GraphMarkerView. The rank axis is inverted, so better ranks appear higher.
 */
package com.dornevik.eventapp.livetracking.liveranking.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingCategory;
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankingsSummary;
import com.dornevik.eventapp.livetracking.liveranking.ui.GraphMarkerView;
import com.dornevik.eventapp.livetracking.liveranking.util.CategoryHelper;
import com.dornevik.eventapp.livetracking.models.EventRacesModel;
import com.dornevik.eventapp.maphelpers.EventRacesModelHelper;
import com.dornevik.eventapp.scorerun.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import nl.sybelix.common.StringFormatter;

import timber.log.Timber;

public class LiveRankingGraphCard extends FrameLayout
{

    private LineChart lineChart;
    private TextView title;
    private final Registration mRegistration;

    public LiveRankingGraphCard(Context context, Registration registration)
    {
        super(context);
        inflate(getContext(), R.layout.live_ranking_card_graph, this);
        lineChart = findViewById(R.id.live_ranking_card_linechart);
        title = findViewById(R.id.live_ranking_card_linechart_title);
        mRegistration = registration;
        // initChart must come after the findViewById calls, because it configures lineChart.
        initChart();
    }

    @NonNull
    private Observable<LineData> generateLineDataSet(ArrayList<Entry> entries)
    {
        // The label is the overall-results string whatever the category; it does not appear
        // because initChart turns the legend off.
        LineDataSet lineDataSet = new LineDataSet(entries, getContext().getResources().getString(R.string.event_timing_results_overall));

        lineDataSet.setColor(mRegistration.getStyleColor());
        lineDataSet.setFillColor(mRegistration.getStyleColor());

        lineDataSet.setLineWidth(3f);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setCircleColor(mRegistration.getStyleColor());
        lineDataSet.setCircleRadius(6f);
        lineDataSet.setCircleHoleRadius(3f);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setHighlightEnabled(true);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setDrawVerticalHighlightIndicator(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineData lineData = new LineData();
        lineData.addDataSet(lineDataSet);
        // Wrapped in an Observable so it fits the flatMap chain in setData.
        return Observable.just(lineData);
    }

    @Nullable
    private ArrayList<EventRacesModel.PointOfInterestSummary> getTimelines(int raceId)
    {
        // Null when the race id has no known summary, which callers treat as having no timelines.
        EventRacesModel.EventRaceSummary eventRaceSummary = EventRacesModelHelper.INSTANCE.getRaceSummary(raceId);
        if(eventRaceSummary != null){
            return eventRaceSummary.getTimelines();
        }
        return null;
    }

    public Observable<ArrayList<Entry>> calculateData(LiveRankingCategory liveRankingCategory, List<LiveRankingsSummary> rankings)
    {
        if (rankings == null) return null;
        ArrayList<Entry> entries = new ArrayList<>();

        ArrayList<EventRacesModel.PointOfInterestSummary> timelines = getTimelines(mRegistration.RaceId);
        if(timelines == null){
            // An empty Observable ends the setData chain without emitting anything, so the chart
            // stays as it was.
            return Observable.empty();
        }

        // Each x value is the timeline's index plus one, so a timeline with no ranking leaves a
        // gap. For example, timelines at 0 m, 5 km and 10 km put the 5 km rank at x=2 and the 10
        // km rank at x=3.
        for (int i = 0; i <= (timelines.size() - 1); i++)
        {
            EventRacesModel.PointOfInterestSummary timeline = timelines.get(i);
            // A timeline at distance 0, the start, is skipped and gets no point.
            if(timeline.DistanceFromStartInM == 0) continue;
            for (LiveRankingsSummary ranking : rankings)
            {
                // Every ranking with this timeline's id adds a point, so duplicate ids give
                // several points at the same x.
                if (timeline.Id == ranking.TimelineId)
                {
                    Entry entry;
                    switch (liveRankingCategory)
                    {
                        case Overall:
                            entry = new Entry(i + 1, ranking.Overall.Rank);
                            break;
                        case Gender:
                            entry = new Entry(i + 1, ranking.Gender.Rank);
                            break;
                        case Age:
                            entry = new Entry(i + 1, ranking.Category.Rank);
                            break;
                        case Custom:
                            entry = new Entry(i + 1, ranking.Custom.Rank);
                            break;
                        default:
                            // Inside the switch, continue goes on to the next ranking without
                            // adding an entry.
                            continue;
                    }
                    entries.add(entry);
                }
            }
        }
        return Observable.just(entries);
    }

    public void initChart()
    {
        lineChart.getLegend().setEnabled(false);
        lineChart.setDescription(null);
        lineChart.setBackgroundColor(lineChart.getContext().getResources().getColor(nl.sybelix.common.R.color.white));
        lineChart.setGridBackgroundColor(lineChart.getContext().getResources().getColor(nl.sybelix.common.R.color.white));
        lineChart.setDrawGridBackground(true);
        lineChart.setDrawMarkers(true);
        lineChart.setExtraRightOffset(15f);
        lineChart.setExtraLeftOffset(15f);
        lineChart.setExtraBottomOffset(-15);

        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setTextColor(lineChart.getContext().getResources().getColor(nl.sybelix.common.R.color.text_secondary_dark));
        lineChart.getXAxis().setGridColor(lineChart.getContext().getResources().getColor(nl.jalnedex.core.R.color.sportHiveGrey));
        lineChart.getXAxis().setDrawLabels(false);

        lineChart.getAxisLeft().setTextColor(lineChart.getContext().getResources().getColor(nl.sybelix.common.R.color.text_secondary_dark));
        lineChart.getAxisLeft().setGridColor(lineChart.getContext().getResources().getColor(nl.jalnedex.core.R.color.sportHiveGrey));
        lineChart.getAxisLeft().setTextSize(10f);
        // Inverted so that rank 1 is drawn at the top.
        lineChart.getAxisLeft().setInverted(true);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getAxisLeft().setValueFormatter((value, axis) ->
        {
            // Leaves the label at the axis minimum blank, for example the 0 produced when the
            // padded minimum is clamped.
            if (value == axis.getAxisMinimum()) return "";
            return String.format("%.0f", value);
        });
    }

    public void setData(LiveRankingCategory liveRankingCategory, List<LiveRankingsSummary> rankings, GraphMarkerView.MarkerDataListener listener)
    {
        // The title comes from a template whose category placeholder is filled with the category's
        // display name for this registration.
        String liveRankingGraphTitle = StringFormatter.fromResource(getContext(), R.string.live_ranking_graph_card_title_template)
                .with("category", CategoryHelper.getDisplayName(liveRankingCategory, mRegistration))
                .format();
        title.setText(liveRankingGraphTitle);
        Observable.just(mRegistration.RaceId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((val) -> Observable.just(EventRacesModelHelper.INSTANCE.getRaceSummary(val)))
                .flatMap((eventRaceSummary) -> calculateData(liveRankingCategory,rankings))
                .flatMap(this::generateLineDataSet)
                .subscribe((lineData) -> setDataToChartUi(lineData, listener), Timber::e);
    }

    public void setDataToChartUi(LineData data, GraphMarkerView.MarkerDataListener markerDataListener)
    {
        // Only the first data set is read; generateLineDataSet adds exactly one.
        ILineDataSet dataSet = data.getDataSetByIndex(0);
        if (dataSet == null)
        {
            Timber.e("Could not set data to live ranking graph.");
            return;
        }
        // Tracks the lowest and highest plotted rank. With no entries, both fall back to 0 below.
        long max = Long.MIN_VALUE;
        long min = Long.MAX_VALUE;
        for (int i = 0; i <= (dataSet.getEntryCount() - 1); i++)
        {
            Entry entry = dataSet.getEntryForIndex(i);
            if (entry.getY() >= max)
            {
                max = (long) entry.getY();
            }

            if (entry.getY() <= min)
            {
                min = (long) entry.getY();
            }
        }
        if (max == Long.MIN_VALUE) max = 0;
        if (min == Long.MAX_VALUE) min = 0;
        // Pad the rank axis by 30% of the (at least 15) rank spread on both sides.
        long diff = max - min;
        if (diff < 15) diff = 15;
        double cutOff = diff * 0.3;
        // Example for ranks 3 to 10: the spread of 7 is raised to 15 and cutOff is 4.5. So newMax
        // = (long)14.5 = 14, and newMin = (long)-1.5 = -1, which is clamped to 0.
        long newMax = (long) (max + cutOff);
        long newMin = (long) (min - cutOff);
        lineChart.getAxisLeft().setAxisMaximum(newMax);
        lineChart.getAxisLeft().setAxisMinimum(newMin >= 0 ? newMin : 0);
        lineChart.getXAxis().setAxisMinimum(0f);

        ArrayList<EventRacesModel.PointOfInterestSummary> timelines = getTimelines(mRegistration.RaceId);
        if(timelines != null) {
            // The x axis starts at 1 when the first timeline is the start point, which
            // calculateData never plots.
            if(timelines.get(0) != null && timelines.get(0).DistanceFromStartInM == 0) {
                lineChart.getXAxis().setAxisMinimum(1f);
            }
            // One x slot per timeline, matching the i + 1 positions used in calculateData.
            lineChart.getXAxis().setAxisMaximum(timelines.size());
            lineChart.getXAxis().setLabelCount(timelines.size() - 1);
        }

        // Chooses the label count from the padded spread: 4 for multiples of 4, otherwise 5 for
        // multiples of 5, 3 for multiples of 3 and 4 for anything else. For example, a spread of
        // 15 gives 5, 21 gives 3 and 17 gives 4.
        if (diff % 4 == 0)
        {
            lineChart.getAxisLeft().setLabelCount(4, true);
        } else if (diff % 5 == 0)
        {
            lineChart.getAxisLeft().setLabelCount(5, true);
        }
        else if (diff % 3 != 0) {
            lineChart.getAxisLeft().setLabelCount(4, true);
        }
        else {
            lineChart.getAxisLeft().setLabelCount(3, true);
        }
        lineChart.setData(data);
        // A new marker view is created on each call and tied to the listener passed in with this
        // data.
        GraphMarkerView mv = new GraphMarkerView(lineChart.getContext(), R.layout.live_ranking_graph_marker_view, markerDataListener);

        lineChart.setMarker(mv);

        // Makes the chart take in the new data and axis limits, then redraw.
        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }
}

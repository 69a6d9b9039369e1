/*
 * Fills MPAndroidChart bar charts from the interval buckets returned by
 * DataPointSafe.getCopyOfIntervals(). setBarChartData draws one bar per bucket for the measure
 * that weergave selects and adds a limit line at their average. setupWorkoutDetailChart only sets
 * how a chart looks. updateTargetBarChart draws speed or heart-rate-zone bars against the
 * registration's goal, colours them through TargetBarDataSet and marks the goal with a line. Both
 * data methods pad the chart to at least ten bars and, when buckets exist, animate the view toward
 * the last one.
 */
package nl.jalnedex.core.ui.chart;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.util.MathUtils;

public class MPAndroidChartWrapper
{
    /**
     * weergave selects the measure: 1 uses each bucket's speed, 2 uses getGemiddeldeHartslag() and
     * 3 uses getGemiddeldeHoogte(); any other value adds no entries, so an empty data set is
     * charted.
     */
    public static void setBarChartData(final BaseApplication application, BarChart chart, int weergave)
	{
		List<IntervalBucket> intervals = DataPointSafe.getCopyOfIntervals();
		ArrayList<BarEntry> yDataSet = new ArrayList<>();
		
		IntervalBucket currentIntervalBucket;
		int hoeveelWaardesToegevoegd = 0;
		int valueSum = 0;

        int minimalAantalIntervallen = 10;
		
		// The loop runs max(intervals.size(), 10) times, so 4 buckets still give 10 bars: indices
		// 0 to 3 carry values and indices 4 to 9 are zero-height padding.
		for (int i = 0; i < 
				(intervals.size() >= minimalAantalIntervallen ? intervals.size() : minimalAantalIntervallen); i++)
		{
		// Geef eerst de 10 tijlinten weer, of meer als je meer hebt
			BarEntry stapel = null;
			
			currentIntervalBucket = null;
			// Only real buckets feed valueSum and the counter, so padding does not pull the
			// average down; buckets of 6, 7 and 8 average 7 even though ten bars are drawn.
			if (i < intervals.size())
			{
				currentIntervalBucket = intervals.get(i);
				valueSum += weergave == 1 ? intervals.get(i).speed : weergave == 2 ? intervals.get(i).getGemiddeldeHartslag() : intervals.get(i).getGemiddeldeHoogte();
				hoeveelWaardesToegevoegd++;
			}
			
			// In each of the three modes exactly one entry is added per index, so a bar's x
			// position always equals its bucket index.
			if (weergave == 1)
			{
				if (currentIntervalBucket != null)
					stapel = new BarEntry(i, (float)currentIntervalBucket.speed);
				else
					stapel = new BarEntry(i, 0);
				
				yDataSet.add(stapel);
				continue;
			}
			else if (weergave == 3)
			{
				if (currentIntervalBucket != null)
					stapel = new BarEntry(i, currentIntervalBucket.getGemiddeldeHoogte());
				else
					stapel = new BarEntry(i, 0);
				
				yDataSet.add(stapel);
				continue;
			}

            if(weergave == 2){
                if(currentIntervalBucket != null)
                    stapel = new BarEntry(i, currentIntervalBucket.getGemiddeldeHartslag());
                else
                    stapel = new BarEntry(i, 0);

                yDataSet.add(stapel);
                continue;
            }
		}

		BarDataSet barDataSet = new BarDataSet(yDataSet, "yDataSet");
				
		barDataSet.setHighlightEnabled(false);
		barDataSet.setColor(application.getResources().getColor(R.color.colorPrimary));
		barDataSet.setHighLightColor(application.getResources().getColor(R.color.colorPrimary));
		

		// Formatters follow the same weergave codes as the bars; an unknown code leaves the
		// library's default formatter in place.
		if(weergave == 1) {
            barDataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // The bar value is a speed, which is turned into a pace in whole seconds; 1200
                    // or more renders as "-", and anything lower is formatted and followed by the
                    // metric or imperial pace unit from the settings.
                    int secondesPerKM = MathUtils.round(RunData.calculatePaceFromSpeed(value));
                    if (secondesPerKM < 1200)
                        return RunDataFormatter.secondesToDisplay(secondesPerKM, false) + " " + (BaseApplication.getBaseApp().getSettings().speedUnitIsMetric() ? BaseApplication.getBaseApp().getString(R.string.pace_metric) : BaseApplication.getBaseApp().getString(R.string.pace_imperial));
                    else
                        return "-";
                }
            });

            barDataSet.setDrawValues(false);

        }else if(weergave == 3){
            barDataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				// Zero-height bars, padding included, get no label.
				if (value == 0)
					return "";
				else
					return MathUtils.round(value) + "m.";
                }
            });
        }else if(weergave == 2){
            barDataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (value == 0)
                        return "";
                    else
                        return "" + MathUtils.round(value);
                }
            });
        }

		
        BarData data = new BarData(barDataSet);

		// A bar width of 0.85 of one x unit leaves a small gap between neighbouring bars.
		data.setBarWidth(0.85f);
		chart.setData(data);
		
		// With no real buckets there is no average, so the line and the recentring are skipped,
		// which also avoids dividing by zero.
		if (hoeveelWaardesToegevoegd != 0)
		{
			// Old limit lines are cleared first so that a repeat call does not stack a second
			// average line.
			chart.getAxisLeft().removeAllLimitLines();
			// This is integer division: valueSum 25 over 3 buckets puts the line at 8.
			LimitLine lijn = new LimitLine(valueSum / hoeveelWaardesToegevoegd);
			lijn.setLineColor(application.getResources().getColor(R.color.white));
			
			lijn.setLineWidth(1.0F);
			
			chart.getAxisLeft().addLimitLine(lijn);
			chart.notifyDataSetChanged();

			// Centres on x = intervals.size(), just right of the last real bar, and on the average
			// against the right axis, animated over 200 ms.
			chart.centerViewToAnimated(intervals.size(), valueSum / hoeveelWaardesToegevoegd, YAxis.AxisDependency.RIGHT, 200);
		}
        chart.notifyDataSetChanged();
        // Shows at most ten x units at once, so more than ten buckets make the chart scrollable;
        // the library derives this range from the loaded data, so it comes after setData.
        chart.setVisibleXRangeMaximum(10);

	}

	/**
	 * Sets no data: it turns off the zoom gestures and hides the axis lines, grid lines, axis
	 * labels, legend and description.
	 */
	public static void setupWorkoutDetailChart(BarChart chart)
	{
		chart.setKeepPositionOnRotation(true);

        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

		chart.setFitBars(true);
		chart.setDrawBorders(false);
		chart.setDrawGridBackground(false);

        // An empty Description replaces the library's default description text.
        chart.setContentDescription("");
        Description d = new Description();
        d.setText("");
        chart.setDescription(d);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setDrawLabels(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisRight().setDrawLabels(false);

        chart.getLegend().setEnabled(false);
	}
	
	/**
	 * Returns without touching the chart when there is no run data or no registration.
	 */
	public static void updateTargetBarChart(BaseApplication application, BarChart chart)
	{
		RunData runData = application.getRunData();
		if (runData == null)
			return;
		
		Inschrijving registration = runData.getInschrijving();
		if (registration == null)
			return;
		
		List<IntervalBucket> intervals = DataPointSafe.getCopyOfIntervals();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yDataSet = new ArrayList<BarEntry>();
		
		IntervalBucket currentIntervalBucket;
		int hoeveelWaardesToegevoegd = 0;
		int valueSum = 0;

        int minimalAantalIntervallen = 10;

		for (int index = 0; index < 
				(intervals.size() >= minimalAantalIntervallen ? intervals.size() : minimalAantalIntervallen); index++)
		{
		// Geef eerst de 10 tijlinten weer, of meer als je meer hebt
			BarEntry stapel = null;
			xVals.add(""+index);
			currentIntervalBucket = null;
			if (index < intervals.size())
			{
				currentIntervalBucket = intervals.get(index);

				// For heart-rate goals, each bucket's average heart rate is mapped to a zone
				// through the settings; a null zone adds 0 but still counts, so zones 2, null and
				// 4 average (2+0+4)/3 = 2.
				if (registration.getDoel() == Inschrijving.DOEL_SNELHEID)
					valueSum += intervals.get(index).speed;
				else if (registration.getDoel() == Inschrijving.DOEL_HARTSLAG) {
                    Integer zone = application.getSettings().getHartslagzone(intervals.get(index).getGemiddeldeHartslag());
                    valueSum += zone == null ? 0 : zone;
                }

				hoeveelWaardesToegevoegd++;
			}
			
			if (registration.getDoel() == Inschrijving.DOEL_SNELHEID)// 3 = snelheid
			{
				if (currentIntervalBucket != null)
					stapel = new BarEntry(index, (float)currentIntervalBucket.speed);
				else
					stapel = new BarEntry(index, 0f);
				
				yDataSet.add(stapel);
			}
			else if (registration.getDoel() == Inschrijving.DOEL_HARTSLAG) // hartslagzone
			{
				if (currentIntervalBucket != null) {
                    Integer zone = application.getSettings().getHartslagzone(currentIntervalBucket.getGemiddeldeHartslag());
					// A bucket whose heart rate maps to no zone gets a zero-height bar, the same
					// as padding.
					stapel = new BarEntry(index, zone != null ? zone : 0);
                    yDataSet.add(stapel);
                } else {
					stapel = new BarEntry(index, 0);
                    yDataSet.add(stapel);
                }
			}
		}

		TargetBarDataSet barDataSet = null;
		if (registration.getDoel() == Inschrijving.DOEL_SNELHEID)
		{
			// The goal value becomes the data set's colour threshold: DoelSnelheid for speed goals
			// and DoelHartslagZone for zone goals.
			barDataSet = new TargetBarDataSet(yDataSet, "yDataSet", registration.DoelSnelheid);
		}
		else if (registration.getDoel() == Inschrijving.DOEL_HARTSLAG)
		{
			barDataSet = new TargetBarDataSet(yDataSet, "yDataSet", registration.DoelHartslagZone);
		}
		
		if (barDataSet != null)
		{
			// Order matters: TargetBarDataSet gives bars below the goal the first colour and bars
			// at or above it the second.
			barDataSet.setColors(new int[]{application.getResources().getColor(R.color.sportHiveRed), 
				application.getResources().getColor(R.color.colorPrimary)});
			barDataSet.setHighlightEnabled(false);
		    barDataSet.setDrawValues(false);
		}
		
		// Any goal other than 3 or 6 leaves barDataSet null, so the chart keeps its previous data.
		if (barDataSet == null || barDataSet.getEntryCount() == 0)
			return;

		if(xVals.size() == 0)
			return;

		ArrayList<IBarDataSet> dataSets = new ArrayList<>();
		dataSets.add(barDataSet);

        BarData data = new BarData(dataSets);
		
		chart.setData(data);
		
			// Cleared before the goal line is added, so repeated calls keep a single line.
			chart.getAxisLeft().removeAllLimitLines();
			
			LimitLine ll = null;
			
			if (registration.getDoel() == Inschrijving.DOEL_HARTSLAG)
				ll = new LimitLine(registration.DoelHartslagZone);
			else if (registration.getDoel() == Inschrijving.DOEL_SNELHEID)
				ll = new LimitLine(registration.DoelSnelheid);
			if (ll != null)
			{
				
				ll.setTextSize(12);
				
				ll.setLineColor(application.getResources().getColor(R.color.colorPrimaryDark));
				ll.setLineWidth(1.0f);
				// The label shows the goal itself: the formatted goal speed, or for example "Zone
				// 3" when the zone goal is 3.
				if (registration.getDoel() == Inschrijving.DOEL_SNELHEID)
					ll.setLabel(RunDataFormatter.getFormattedSpeed(registration.DoelSnelheid, true, false));
				else if (registration.getDoel() == Inschrijving.DOEL_HARTSLAG)
					ll.setLabel("Zone " + registration.DoelHartslagZone);
				
				chart.getAxisLeft().addLimitLine(ll);
				
			}
			
			chart.notifyDataSetChanged();
			int middelpunt;

			// The vertical centre is the average of the real buckets; with none it falls back to
			// the goal, and a speed goal is truncated by the int cast, so 3.7 becomes 3.
			if(hoeveelWaardesToegevoegd != 0) {
                middelpunt = (valueSum / hoeveelWaardesToegevoegd);
            } else {
				if (registration.getDoel() == Inschrijving.DOEL_HARTSLAG)
					middelpunt = registration.DoelHartslagZone;
				else
				{
					middelpunt = (int)registration.DoelSnelheid;
				}
            }

            // Moves to x = max(intervals.size(), 10), just past the last bar, over 300 ms.
            chart.moveViewToAnimated((intervals.size() >= minimalAantalIntervallen ? intervals.size() : minimalAantalIntervallen), middelpunt, YAxis.AxisDependency.RIGHT, 300);

	}
	
}

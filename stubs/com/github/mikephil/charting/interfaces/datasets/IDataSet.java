// Stand-in for com.github.mikephil.charting.interfaces.datasets.IDataSet (MPAndroidChart): what
// a chart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    int getColor(int index);

    boolean isHighlightEnabled();

    boolean isDrawValuesEnabled();

    /** Null: the chart's own number format. */
    IValueFormatter getValueFormatter();

    YAxis.AxisDependency getAxisDependency();
}

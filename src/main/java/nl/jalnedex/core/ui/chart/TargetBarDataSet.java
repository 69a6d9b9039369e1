/*
 * A bar data set that colours each bar by comparing its height with a fixed target.
 */
package nl.jalnedex.core.ui.chart;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class TargetBarDataSet extends BarDataSet
{
	private final float mTarget;

	public TargetBarDataSet(List<BarEntry> yVals, String label, float target)
	{
		super(yVals, label);
		mTarget = target;
	}
	
	/**
	 * Needs at least two colours in mColors; a bar of exactly 5 against a target of 5 is not below
	 * it, so it takes the second colour.
	 */
	@Override
	public int getColor(int index)
	{
		// Onder het doel de eerste kleur, anders de tweede
		return getEntryForIndex(index).getY()<mTarget?
				mColors.get(0): mColors.get(1);
	}
}

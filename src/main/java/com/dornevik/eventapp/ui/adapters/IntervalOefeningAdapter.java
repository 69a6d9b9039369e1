/*
 * Binds one RecyclerView row per IntervalBucket of an interval workout, showing the exercise label
 * with a duration, the distance in kilometres or miles, the formatted speed and a speed bar. Bar
 * lengths are scaled against a running maximum speed kept in mMaxSpeed, which onBindViewHolder
 * raises through refreshMaxSpeed whenever it binds a faster bucket. The bucket flagged active is
 * drawn bold in the primary text colour and shows a shorter duration than the others.
 */
package com.dornevik.eventapp.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;

import java.text.DecimalFormat;
import java.util.LinkedList;

import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.R;
import nl.sybelix.common.util.ScreenUtil;

public class IntervalOefeningAdapter extends RecyclerView.Adapter<IntervalOefeningAdapter.ViewHolder> {


	private LinkedList<IntervalBucket> dataList;
	private final Context mContext;
	/**
	 * Largest bucket speed found so far. It starts at 0 and is recomputed from the whole list only
	 * when a bound bucket exceeds it, so within this class it can only grow.
	 */
	private double mMaxSpeed;
	private final EventApp mApp;

	public IntervalOefeningAdapter(EventApp application, Context mContext, LinkedList<IntervalBucket> list) {
		this.dataList = list;
		this.mContext = mContext;
		this.mApp = application;
	}

	/**
	 * Scans the full list for the highest speed. A null list resets the maximum to 0, and an empty
	 * list also leaves 0.
	 */
	private void refreshMaxSpeed() {
		if(dataList == null) {
			mMaxSpeed = 0;
			return;
		}
		double maxSpeed = 0;
		for (IntervalBucket bucket : dataList) {
			if (bucket.speed > maxSpeed) {
				maxSpeed = bucket.speed;
			}
		}
		mMaxSpeed = maxSpeed;

	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an id belongs to a slot in the list, not to a particular
		// bucket.
		return position;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		IntervalBucket bucket = dataList.get(position);

		// Each bar may use a quarter of the screen width when heart rate data exists and a third
		// otherwise. On a 1080 px wide screen that is 270 or 360 px.
		int width = 0;
		if(mApp.getRunData().hasHeartRateData()){
			width = ScreenUtil.getScreenSize(mContext).x / 4;
		}else {
			width = ScreenUtil.getScreenSize(mContext).x / 3;
		}

		boolean metric = mApp.getSettings().speedUnitIsMetric();
		float metersPerKm = 1000;
		float metersPerMile = 1609.34f;
		String units = metric ? mApp.getString(R.string.kilometers_short) : mApp.getString(R.string.miles_short);
		float convert = metric ? metersPerKm : metersPerMile;

		// Divides metres by the unit size: 2500 m gives 2.5 km, or 2500 / 1609.34 ≈ 1.55 mi after
		// "#.##" rounding.
		float distance = bucket.distanceInBucket / convert;
		holder.lblAfstand.setText(new DecimalFormat("#.##").format(distance) + " " + units);

		holder.lblSpeed.setText(RunDataFormatter.getFormattedSpeed(bucket.speed, true, false));

		// Refresh max speed
		if (bucket.speed > mMaxSpeed) {
			// Raising the maximum before the bar is sized keeps the ratio below at most 1, so this
			// bar never exceeds width. Rows bound earlier keep bars scaled to the older, smaller
			// maximum until they are rebound.
			refreshMaxSpeed();
		}

		double speedWidth = 0;
		// A zero maximum leaves the bar at width 0 instead of dividing by zero.
		if (mMaxSpeed != 0) {
			// Example: speed 10 against a maximum of 12 with width 270 gives a 225 px bar after
			// the int cast.
			speedWidth = (bucket.speed / mMaxSpeed) * width;
		}

		ViewGroup.LayoutParams layoutParams = holder.barSpeed.getLayoutParams();
		layoutParams.width = (int)speedWidth;
		holder.barSpeed.setLayoutParams(layoutParams);

		// Highlight the row of the active exercise
		if (bucket.active) {
			// The active bucket's time is endTime minus (startTime + timeInBucket). With start 0,
			// end 300 and timeInBucket 120 the formatter gets 180.
			holder.lblOefening.setText(RunDataFormatter.secondesToDisplay(bucket.endTime - (bucket.startTime + bucket.timeInBucket), false) + " " + bucket.oefeningName);
			holder.lblOefening.setTypeface(Typeface.DEFAULT_BOLD);
			holder.lblOefening.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
			holder.lblAfstand.setTypeface(Typeface.DEFAULT_BOLD);
			holder.lblAfstand.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
			holder.lblSpeed.setTypeface(Typeface.DEFAULT_BOLD);
			holder.lblSpeed.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
		} else {
			holder.lblOefening.setText(RunDataFormatter.secondesToDisplay(bucket.endTime - bucket.startTime, false) + " " + bucket.oefeningName);
			// Both branches set typeface and colour on every label because ViewHolders are
			// recycled; otherwise a bold style could stay on a reused inactive row.
			holder.lblOefening.setTypeface(Typeface.DEFAULT);
			holder.lblOefening.setTextColor(mContext.getResources().getColor(R.color.text_secondary_dark));
			holder.lblAfstand.setTypeface(Typeface.DEFAULT);
			holder.lblAfstand.setTextColor(mContext.getResources().getColor(R.color.text_secondary_dark));
			holder.lblSpeed.setTypeface(Typeface.DEFAULT);
			holder.lblSpeed.setTextColor(mContext.getResources().getColor(R.color.text_secondary_dark));
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with the parent for its layout params but not attached, since RecyclerView
		// attaches the row itself.
		View view = LayoutInflater.from(mContext).inflate(com.dornevik.eventapp.scorerun.R.layout.workout_split_row_exercize, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Looks up the row's labels and bar once per inflated row, so binding does not search the view
	 * tree again.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		View view;
		TextView lblOefening;
		public TextView lblSpeed;
		TextView lblAfstand;
		public View barSpeed;

		public ViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			lblOefening = (TextView) view.findViewById(com.dornevik.eventapp.scorerun.R.id.oefening);
			lblSpeed = (TextView) view.findViewById(com.dornevik.eventapp.scorerun.R.id.speed);
			barSpeed = view.findViewById(com.dornevik.eventapp.scorerun.R.id.workout_split_row_speed_bar);
			lblAfstand = (TextView) view.findViewById(com.dornevik.eventapp.scorerun.R.id.afstand);
		}
	}
}

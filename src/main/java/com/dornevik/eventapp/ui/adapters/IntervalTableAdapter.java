/*
 * Binds one RecyclerView row per IntervalBucket into a split table. Each row has a primary and a
 * secondary label whose order toggle switches, the formatted speed, a speed bar and, when the run
 * has heart rate data, an average heart rate with its own bar. Both bars are scaled against
 * running maxima in mMaxSpeed and mMaxHeartRate. onBindViewHolder raises these through the two
 * refresh methods whenever it binds a bucket that exceeds them. toggle only flips a flag, so the
 * new order appears as rows are rebound.
 */
package com.dornevik.eventapp.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dornevik.eventapp.scorerun.R;

import java.text.DecimalFormat;
import java.util.LinkedList;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.util.ScreenUtil;

public class IntervalTableAdapter extends RecyclerView.Adapter<IntervalTableAdapter.ViewHolder> {

	/**
	 * Highest average heart rate found so far. It starts at 0 and is recomputed from the full list
	 * only when a bound bucket exceeds it.
	 */
	private double mMaxHeartRate;
	private LinkedList<IntervalBucket> dataList;
	private final BaseApplication mApp;
	private final Context mContext;


	private double mMaxSpeed;

	public IntervalTableAdapter(BaseApplication application, Context mContext, LinkedList<IntervalBucket> list) {
		this.mApp = application;
		this.mContext = mContext;
		this.dataList = list;
	}

	/**
	 * A null list resets the maximum to 0, and an empty list also yields 0.
	 */
	private void refreshMaxHeartRate() {
		if(dataList == null) {
			mMaxHeartRate = 0;
			return;
		}
		double maxheartrate = 0;
		for (IntervalBucket bucket : dataList) {
			if (bucket.getGemiddeldeHartslag() > maxheartrate) {
				maxheartrate = bucket.getGemiddeldeHartslag();
			}
		}
		mMaxHeartRate = maxheartrate;
	}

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
		return position;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		// Each bar gets a quarter of the screen width when the heart rate column is shown and a
		// third otherwise, e.g. 270 or 360 px on a 1080 px wide screen.
		int width = 0;
		if(mApp.getRunData().hasHeartRateData()){
			width = ScreenUtil.getScreenSize(mContext).x / 4;
		}else {
			width = ScreenUtil.getScreenSize(mContext).x / 3;
		}

		IntervalBucket bucket = dataList.get(position);

		// In time-first mode intervalDisplayValue is cast to int and shown as a time. Otherwise it
		// is shown as a distance clamped at 0, so a negative value prints as zero.
		if(showTijdFirst) {
			holder.lblPrimary.setText(RunDataFormatter.secondesToDisplay((int) bucket.intervalDisplayValue, false));
		}
		else{
			holder.lblPrimary.setText(RunDataFormatter.getFormattedDistanceInKmOrMile(Math.max(0L, bucket.intervalDisplayValue), true, new DecimalFormat("#.##")));
		}
		// The secondary label holds whichever of the bucket's distance and timeInBucket the
		// primary label is not showing.
		holder.lblSecondary.setText(showTijdFirst ? RunDataFormatter.getFormattedDistanceInKmOrMile(Math.max(0L, bucket.distanceInBucket), true, new DecimalFormat("#.##")) : RunDataFormatter.secondesToDisplay(bucket.timeInBucket, false));
		holder.lblSpeed.setText(RunDataFormatter.getFormattedSpeed((float)bucket.speed, true, false));

		// Refresh max speed
		if (bucket.speed > mMaxSpeed) {
			// Raising the maximum before sizing keeps bucket.speed / mMaxSpeed at most 1, so this
			// bar fits in width. Rows bound earlier keep their old scale until they are rebound.
			refreshMaxSpeed();
		}

		double speedWidth = 0;
		// A zero maximum leaves the bar at width 0. Otherwise, e.g., speed 8 against a maximum of
		// 10 with width 270 gives 216 px.
		if (mMaxSpeed != 0) {
			speedWidth = width * (bucket.speed / mMaxSpeed) ;
		}
		holder.barSpeed.getLayoutParams().width = (int) speedWidth;
		holder.barSpeed.setLayoutParams(holder.barSpeed.getLayoutParams());

		// Only show the heart rate bar if we have heartrate data
		if(mApp.getRunData().hasHeartRateData()) {

			// Same raise-then-scale order as the speed bar, so this ratio is at most 1.
			if (bucket.getGemiddeldeHartslag() > mMaxHeartRate) {
				refreshMaxHeartRate();
			}

			// If both the maximum and this average are 0, the quotient is NaN, which the int cast
			// below turns into a width of 0.
			double heartrateWith = width * (bucket.getGemiddeldeHartslag() / mMaxHeartRate);

			// The container is shown or hidden on every bind because a recycled row may carry the
			// other state.
			holder.heartRateContainer.setVisibility(View.VISIBLE);
			holder.lblHeartrate.setText("" + bucket.getGemiddeldeHartslag());
			holder.barHeartrate.getLayoutParams().width = (int) heartrateWith;
		} else {
			holder.heartRateContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.workout_split_row, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Rows start in time-first mode until toggle is called.
	 */
	private boolean showTijdFirst = true;

	/**
	 * Any position other than 0 selects distance-first. The adapter is not notified here, so
	 * visible rows change only when they are rebound.
	 */
	public void toggle(int position) {
		showTijdFirst = position == 0;
		Log.i("intervalAdapter", "adapter mode: Tijd first = " + showTijdFirst);
	}

	/**
	 * Holds the row views once per inflated row, including the heart rate container that
	 * onBindViewHolder shows or hides.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		public View view;

		public TextView lblPrimary;
		public TextView lblSecondary;
		public TextView lblSpeed;
		public TextView lblHeartrate;

		public View barSpeed;
		public View barHeartrate;
		public FrameLayout heartRateContainer;

		public ViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			lblPrimary = (TextView) view.findViewById(R.id.primary);
			lblSecondary = (TextView) view.findViewById(R.id.secondary);
			lblSpeed = (TextView) view.findViewById(R.id.speed);
			barSpeed = view.findViewById(R.id.workout_split_row_speed_bar);

			heartRateContainer = (FrameLayout) view.findViewById(R.id.workout_split_heartrate_bar_container);
			lblHeartrate = (TextView) view.findViewById(R.id.heartrate);
			barHeartrate = view.findViewById(R.id.workout_split_row_heartrate_bar);
		}
	}
}

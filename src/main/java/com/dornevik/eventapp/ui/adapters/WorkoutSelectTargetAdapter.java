/*
 * Fills a list of workout targets, and each row shows the target's name and icon from
 * targetViewProperties. The row whose target id equals the goal of the current run's Inschrijving
 * is drawn as selected. It gets bold text, a visible indicator, an icon tinted on Lollipop and
 * later, and a history line that trySetHistoryText builds from stored target settings. Other rows
 * are drawn plain with the history line hidden. getView reuses convertView, so each style set in
 * one branch is reset in the other.
 */
package com.dornevik.eventapp.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.fragments.workout.setuprun.TargetSettingsHelper;
import com.dornevik.eventapp.fragments.workout.setuprun.WorkoutSetupWorkoutFragment;
import com.dornevik.eventapp.scorerun.R;

import java.text.DecimalFormat;
import java.util.List;

import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.util.MathUtils;

public class  WorkoutSelectTargetAdapter extends BaseAdapter {

	private Context mContext;
	private final EventApp mApp;
	private final List<WorkoutSetupWorkoutFragment.targetViewProperties> mTargetlist;

	public WorkoutSelectTargetAdapter(EventApp application, Context context, List<WorkoutSetupWorkoutFragment.targetViewProperties> targetlist) {
		super();
		this.mApp = application;
		this.mContext = context;
		this.mTargetlist = targetlist;
	}

	/**
	 * Reads the stored setting for targetId through TargetSettingsHelper and formats it by target
	 * type.
	 */
	private void trySetHistoryText(TextView historyTextView, int targetId) {
		float value = TargetSettingsHelper.getTargetSetting(mContext, targetId);

		// A stored 0 hides the line for any nonzero targetId. A targetId of 0 skips this check and
		// always reaches the switch.
		if( targetId != 0 && value == 0) {
			historyTextView.setVisibility(View.GONE);
			return;
		}

		switch(targetId) {
			case Inschrijving.DOEL_AFSTAND_TIJD:
				// Free target: show the stored distance and duration together
				float distance = TargetSettingsHelper.getTargetSetting(mContext, 1);
				// This case formats settings 1 and 2 rather than value. Setting 1 is shown as a
				// distance and setting 2 as a duration cast to long, and the line stays hidden
				// unless both are nonzero.
				float duration = TargetSettingsHelper.getTargetSetting(mContext, 2);
				if(distance == 0 || duration == 0) {
					historyTextView.setVisibility(View.GONE);
					return;
				}
				String description = RunDataFormatter.getFormattedDistanceInKmOrMile(distance, true, new DecimalFormat("#.##")) + " in " + RunDataFormatter.secondesToDisplay((long)duration, false);
				historyTextView.setText(description);
				break;
			case Inschrijving.DOEL_AFSTAND:
				String distanceText = RunDataFormatter.getFormattedDistanceInKmOrMile(value, true, new DecimalFormat("#.##"));
				historyTextView.setText(distanceText);
				break;
			case Inschrijving.DOEL_TIJD:
				String durationText = RunDataFormatter.secondesToDisplay((long)value, false);
				historyTextView.setText(durationText);
				break;
			case Inschrijving.DOEL_SNELHEID:
				String speedText = RunDataFormatter.getFormattedSpeed(value, true, true);
				historyTextView.setText(speedText);
				break;
			// Calories and heart rate zone are rounded with MathUtils.round before being shown.
			case Inschrijving.DOEL_CALORIEEN:
				String kcalText = ""+MathUtils.round(value);
				historyTextView.setText(kcalText);
				break;
			case Inschrijving.DOEL_HARTSLAG:
				String zoneText="Zone  "+ MathUtils.round(value);
				historyTextView.setText(zoneText);
				break;
			// For any other target id the text stays as it was on the reused view, but it is still
			// made visible below.
			default:
				break;
		}
		// Reached by every case that did not return, so a filled line is visible even if the
		// recycled row had it hidden.
		historyTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCount() {
		return mTargetlist.size();
	}

	@Override
	public WorkoutSetupWorkoutFragment.targetViewProperties getItem(int position) {
		return mTargetlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A null convertView means no recycled row is offered, so a new one is inflated without a
		// parent.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.workout_select_target_list_item, null);
		}

		View indicatorView = v.findViewById(R.id.workout_select_target_list_item_selected_indicator);
		TextView selectTargetName = (TextView) v.findViewById(R.id.target_list_textview);
		TextView targetHistoryTextView = (TextView) v.findViewById(R.id.target_list_textview_history);
		ImageView targetImageView = (ImageView) v.findViewById(R.id.target_icon);

		if (selectTargetName != null) {
			selectTargetName.setText(mTargetlist.get(position).getName());
		}

		if (targetImageView != null) {
			// Glide loads the image resource id into the icon, replacing whatever a recycled row
			// showed.
			Glide.with(mContext).load(mTargetlist.get(position).getImageResourceId()).into(targetImageView);
		}

		// A row counts as selected only when run data and its Inschrijving both exist and the goal
		// equals this row's target id. Otherwise it falls to the plain branch.
		if( mApp.getRunData() != null &&
			mApp.getRunData().getInschrijving() != null &&
			mApp.getRunData().getInschrijving().getDoel() == (mTargetlist.get(position).getTargetId())) {

			// trySetHistoryText may hide the line, so in this branch visibility depends on the
			// stored settings. The plain branch always hides it.
			trySetHistoryText(targetHistoryTextView, mTargetlist.get(position).getTargetId());

			if (selectTargetName != null) {
				selectTargetName.setTypeface(Typeface.DEFAULT_BOLD);
			}

			if (targetHistoryTextView != null) {
				targetHistoryTextView.setTypeface(Typeface.DEFAULT_BOLD);
				targetHistoryTextView.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
			}

			indicatorView.setVisibility(View.VISIBLE);

			// Icon tinting happens only on Lollipop and later, in both branches. On older versions
			// the icon keeps the colours Glide loaded.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (targetImageView != null) {
					targetImageView.setColorFilter(mContext.getResources().getColor(R.color.colorPrimaryDark));
				}
			}

		} else {

			if (selectTargetName != null) {
				selectTargetName.setTypeface(Typeface.DEFAULT);
			}

			if (targetHistoryTextView != null) {
				targetHistoryTextView.setTypeface(Typeface.DEFAULT);
				targetHistoryTextView.setTextColor(mContext.getResources().getColor(R.color.sportHiveGrey));
				targetHistoryTextView.setVisibility(View.GONE);
			}

			indicatorView.setVisibility(View.INVISIBLE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (targetImageView != null) {
					targetImageView.setColorFilter(mContext.getResources().getColor(R.color.sportHiveGrey));
				}
			}

		}

		return v;
	}
}

/*
 * Shows live workout stats in a data-bound layout, with either a target child fragment or a bar
 * chart. onAttach takes the host activity as both FragmentListener and TargetDialogListener.
 * onViewCreated sets up the chart, adds click listeners that open WorkoutSetTargetDialogFragment,
 * and starts a 2-second repeating refresh on mRefreshHandler, which onDestroyView cancels.
 * onResume builds a TargetBaseFragment subclass from the run's Inschrijving and asks the listener
 * to place it in target_container. updateDisplay shows or hides the heart-rate panel, target
 * container and chart based on the run data.
 */
package com.dornevik.eventapp.fragments.workout;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.activities.WorkoutActivity;
import com.dornevik.eventapp.fragments.workout.setuprun.WorkoutSetTargetDialogFragment;
import com.dornevik.eventapp.fragments.workout.target.BarChartTargetFragment;
import com.dornevik.eventapp.fragments.workout.target.CountdownAdvancedTargetFragment;
import com.dornevik.eventapp.fragments.workout.target.CountdownSimpleTargetFragment;
import com.dornevik.eventapp.fragments.workout.target.TargetBaseFragment;
import com.dornevik.eventapp.fragments.workout.target.TrainingPlanTargetFragment;
import com.dornevik.eventapp.scorerun.R;

import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.ui.chart.MPAndroidChartWrapper;
import nl.jalnedex.core.workout.WorkoutViewModel;
import nl.jalnedex.projectx.events.databinding.WorkoutStatsFragmentBinding;
import nl.sybelix.common.interfaces.FragmentListener;

public class WorkoutStatsFragment extends Fragment {

	private FrameLayout mTargetContainer;
	private BarChart mBarChart;
	private FragmentListener mFragmentListener;
	private TargetBaseFragment mTargetFragment;
	private LinearLayout mHeartRateContainer;
	private WorkoutSetTargetDialogFragment.TargetDialogListener mSetTargetListener;
	/**
	 * Built with the fragment and reused across view re-creations; it carries only the refresh
	 * runnable posted in onViewCreated.
	 */
	private final Handler mRefreshHandler = new Handler();

	/**
	 * Each call creates a new fragment, checking Oefeningen first and then the Doel value. When no
	 * case matches, mTargetFragment keeps its previous value, which may be null.
	 */
	private void createTargetFragment() {
		TargetBaseFragment targetFragment = null;
		RunData runData = EventApp.getApp().getRunData();

		// target types: 0 = advanced, 1 = distance, 2 = time, 3 = speed, 4 = calories, 6 = heart rate
		if (runData.hasInschrijving() && runData.getInschrijving().hasOefeningen()) {
			// Oefeningen take precedence over any Doel set on the same Inschrijving.
			targetFragment = new TrainingPlanTargetFragment();
		} else if (runData.getInschrijving() != null && (runData.getInschrijving().getDoel() == Inschrijving.DOEL_AFSTAND || runData.getInschrijving().getDoel() == Inschrijving.DOEL_TIJD || runData.getInschrijving().getDoel() == Inschrijving.DOEL_CALORIEEN)) {
			targetFragment = new CountdownSimpleTargetFragment();
		} else if (runData.getInschrijving() != null && runData.getInschrijving().getDoel() == Inschrijving.DOEL_AFSTAND_TIJD) {
			targetFragment = new CountdownAdvancedTargetFragment();
		} else if (runData.getInschrijving() != null && (runData.getInschrijving().getDoel() == Inschrijving.DOEL_SNELHEID || runData.getInschrijving().getDoel() == Inschrijving.DOEL_HARTSLAG)) {
			targetFragment = new BarChartTargetFragment();
		} else {
			// Returns without touching mTargetFragment, so a fragment from an earlier resume is
			// placed again.
			return;
		}

		mTargetFragment = targetFragment;
	}

	private void setupTargetClickListeners(View view) {
		LinearLayout speedContainer = view.findViewById(R.id.workout_stats_fragment_speed_container);
		LinearLayout distanceContainer = view.findViewById(R.id.workout_stats_fragment_distance_container);
		LinearLayout heartrateContainer = view.findViewById(R.id.workout_stats_fragment_heartrate_container);
		LinearLayout kcalContainer = view.findViewById(R.id.workout_stats_fragment_kcal_container);
		FrameLayout timeContainer = view.findViewById(R.id.workout_stats_fragment_time_container);

		// Tags hold the target type codes from the comment above (speed 3, distance 1, heart rate
		// 6, kcal 4, time 2), and the shared listener reads them back to pick the dialog.
		speedContainer.setTag(3);
		distanceContainer.setTag(1);
		heartrateContainer.setTag(6);
		kcalContainer.setTag(4);
		timeContainer.setTag(2);

		View.OnClickListener listener = clickedView -> {
			BaseActivity activity = (BaseActivity)getActivity();
			if (activity == null) {
				return;
			}

			// The tag is stored as an Integer and unboxed here; each container was tagged in this
			// method, so it is never null.
			int targetType = (int) clickedView.getTag();

			// don't allow setting of the target when a training plan has been selected
			if (activity instanceof WorkoutActivity) {
				// A workout started from a training plan ignores clicks, so its targets cannot be
				// changed here.
				if (((WorkoutActivity)activity).fromTrainingPlan) {
					return; // possibly move this logic into WorkoutSetTargetDialogFragment.newInstance() ?
				}
			}

			// show the dialog, if there is one
			@Nullable WorkoutSetTargetDialogFragment dialog = WorkoutSetTargetDialogFragment.newInstance(activity, targetType);

			// newInstance may return null for a target type; in that case the click does nothing.
			if (dialog != null) {
				// Passes on the activity's TargetDialogListener, captured in onAttach, so the
				// chosen target reaches the activity.
				dialog.setTargetListener(mSetTargetListener);
				dialog.show(activity.getSupportFragmentManager(), "speed");
			}
		};

		speedContainer.setOnClickListener(listener);
		distanceContainer.setOnClickListener(listener);
		heartrateContainer.setOnClickListener(listener);
		kcalContainer.setOnClickListener(listener);
		timeContainer.setOnClickListener(listener);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Both casts throw ClassCastException unless the host activity implements FragmentListener
		// and TargetDialogListener.
		this.mFragmentListener = (FragmentListener)getActivity();
		this.mSetTargetListener = (WorkoutSetTargetDialogFragment.TargetDialogListener) context;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WorkoutStatsFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.workout_stats_fragment, container, false);
		binding.setWorkoutViewModel(WorkoutViewModel.getInstance());

		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		// Removes the repeating refresh before the view is torn down, so updateDisplay does not
		// keep running against released views.
		mRefreshHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the activity references after detach keeps this fragment from holding on to the
		// activity.
		this.mFragmentListener = null;
		this.mSetTargetListener = null;
	}

	@Override
	public void onResume() {
		// Settings are read before the target fragment is chosen, so the choice sees the current
		// values.
		EventApp.getApp().getSettings().ensureReadSettings();
		createTargetFragment(); // always make sure we have a valid targetfragment

		BaseActivity activity = (BaseActivity)getActivity();

		if (activity != null) {
			if (mTargetFragment != null) {
				// Runs on every resume with the fragment just built by createTargetFragment,
				// replacing whatever target_container held.
				this.mFragmentListener.replaceFragment(R.id.target_container, mTargetFragment, false);
			}
		}

		super.onResume();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// bar chart
		mBarChart = (BarChart)view.findViewById(R.id.workout_stats_fragment_barchart);
		MPAndroidChartWrapper.setupWorkoutDetailChart(mBarChart);

		mTargetContainer = (FrameLayout)view.findViewById(R.id.target_container);
		mHeartRateContainer = (LinearLayout)view.findViewById(R.id.workout_stats_heartrate_panel);
		// Unlike the stat tiles, this opens the dialog for the Inschrijving's current Doel, and
		// only when a Doel is set.
		mTargetContainer.setOnClickListener(clickedView -> {
			BaseActivity activity = (BaseActivity)getActivity();

			if (activity == null) {
				return;
			}

			// training plan selected?
			if (activity instanceof WorkoutActivity) {
				if (((WorkoutActivity)activity).fromTrainingPlan) {
					return; // possibly move this logic into WorkoutSetTargetDialogFragment.newInstance() ?
				}
			}

			if (EventApp.getApp().getRunData().getInschrijving() != null && EventApp.getApp().getRunData().getInschrijving().hasDoel()) {
				WorkoutSetTargetDialogFragment dialog = WorkoutSetTargetDialogFragment.newInstance(activity, EventApp.getApp().getRunData().getInschrijving().getDoel());

				if (dialog != null) {
					dialog.show(activity.getSupportFragmentManager(), "a");
				}
			}
		});

		final android.os.Handler handler = mRefreshHandler;
		// Clearing earlier posts first keeps a re-created view from running two refresh loops at
		// once.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			public void run() {
				updateDisplay();
				// The runnable reposts itself, so updateDisplay runs every 2000 ms until
				// onDestroyView removes it.
				handler.postDelayed(this, 2000);
			}
		}, 2000);

		setupTargetClickListeners(view);

		// call this at the very end (after initialization)
		updateDisplay();
	}

	public void reset() {
		if (mBarChart != null) {
			// Clears only the chart's data; visibility and the target fragment stay as they are.
			mBarChart.clear();
		}
	}

	public void updateDisplay() {
		// Returns early while the fragment is not added, because a refresh tick may arrive after
		// the fragment is removed.
		if (!isAdded()) {
			return;
		}

		RunData runData = EventApp.getApp().getRunData();

		mHeartRateContainer.setVisibility(runData.hasHeartRateData() ? View.VISIBLE : View.GONE);
		// Exactly one of the target container and the bar chart is visible: the target when the
		// run has an Inschrijving, the chart otherwise.
		mTargetContainer.setVisibility(runData.hasInschrijving() ? View.VISIBLE : View.GONE);
		mBarChart.setVisibility(!runData.hasInschrijving() ? View.VISIBLE : View.GONE);

		MPAndroidChartWrapper.setBarChartData(EventApp.getApp(), mBarChart, 1);
	}
}

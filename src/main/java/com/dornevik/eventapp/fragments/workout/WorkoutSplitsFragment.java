/*
 * Shows the current run's interval splits in a RecyclerView, fed by the IntervalCalculator shared
 * through the app's run data. onCreateView binds the views, registers handlerIntervallen with the
 * calculator, reads the audio-coach interval setting and picks an adapter: IntervalOefeningAdapter
 * when the run's Inschrijving has Oefeningen, otherwise IntervalTableAdapter. The calculator then
 * sends messages to the handler, which performs adds and clears through the calculator's
 * do-methods on the thread that built the fragment, then refreshes the list, header labels or
 * scroll position. onDestroy unregisters the handler so the calculator stops posting to this
 * fragment.
 */
package com.dornevik.eventapp.fragments.workout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.ui.adapters.IntervalOefeningAdapter;
import com.dornevik.eventapp.ui.adapters.IntervalTableAdapter;

import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.IntervalCalculator;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.R;
import nl.sybelix.common.ui.SimpleDividerItemDecoration;

import timber.log.Timber;

public class WorkoutSplitsFragment extends Fragment {

	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter adapter;
	private TextView lblEmpty;
	private TextView lblPrimary;
	private TextView lblSecondary;
	private TextView pnlHeaderHeartRate;
	private LinearLayout pnlHeader;
	private LinearLayout pnlOefeningHeader;
	private IntervalCalculator intervalCalculator;
	/**
	 * Uses 0 for time and 1 for distance, the same codes passed to switchToIntervalType.
	 */
	private int intervalTypeFromSettings = 1; // set to "distance" as default
	/**
	 * Holds seconds when the type is 0 and meters when it is 1.
	 */
	private int intervalValueFromSettings = 1000; // set to 1km as default

	/**
	 * Maps the setting string to a type and a value. For example, "1mi" gives type 1 and 1760 *
	 * 0.9144 = 1609.344, rounded to 1609. An unrecognized string leaves both fields as they were.
	 */
	private void loadSelectedIntervalStateFromSettings() {
		String interval = EventApp.getApp().getSettings().getAudioCoachInterval();
		int meters;

		// interval type 0 = time (value in seconds), 1 = distance (value in meters)
		if (interval.equals("1min")) {
			intervalTypeFromSettings = 0;
			// For time intervals this local holds seconds, so "1min" stores 60.
			meters = 60;
		} else if (interval.equals("5min")) {
			intervalTypeFromSettings = 0;
			meters = 60 * 5;
		} else if (interval.equals("500m")) {
			intervalTypeFromSettings = 1;
			meters = 500;
		} else if (interval.equals("1km")) {
			intervalTypeFromSettings = 1;
			meters = 1000;
		} else if (interval.equals("5km")) {
			intervalTypeFromSettings = 1;
			meters = 1000 * 5;
		} else if (interval.equals("10km")) {
			intervalTypeFromSettings = 1;
			meters = 1000 * 10;
		} else if (interval.equals("500yd")) {
			intervalTypeFromSettings = 1;
			meters = (int)Math.round(500 * 0.9144); // 500 yards in meters
		} else if (interval.equals("1mi")) {
			intervalTypeFromSettings = 1;
			// 1760 * 0.9144 = 1609.344 m, which Math.round turns into 1609.
			meters = (int)Math.round(1760 * 0.9144); // 1 mile = 1760 yards in meters
		} else if (interval.equals("5mi")) {
			intervalTypeFromSettings = 1;
			// This cast truncates instead of rounding: 8800 * 0.9144 = 8046.72 becomes 8046.
			meters = (int)(1760 * 5 * 0.9144); // 5 miles in meters
		} else {
			// Returning here keeps the defaults, or the values from an earlier load.
			return; // didn't change
		}

		intervalValueFromSettings = meters;
	}

	/**
	 * Carries the calculator's messages. The add and clear cases delegate to the calculator's
	 * do-methods, so list changes happen on this handler's thread, while the refresh cases only
	 * repaint.
	 */
	final Handler handlerIntervallen = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case IntervalCalculator.MSG_ADD_INTERVAL: // add interval
					// For the three add cases, msg.obj must be an IntervalBucket, or the cast
					// throws ClassCastException.
					intervalCalculator.doAddInterval((IntervalBucket)msg.obj);
					break;

				case IntervalCalculator.MSG_ADD_OEFENING: // add oefening
					intervalCalculator.doAddOefening((IntervalBucket)msg.obj);
					break;

				case IntervalCalculator.MSG_ADD_TUSSENTIJD: // add tussentijd
					intervalCalculator.doAddTussentijd((IntervalBucket)msg.obj);
					break;

				case IntervalCalculator.MSG_REFRESH_LIST: // update view
					adapter.notifyDataSetChanged();
					break;

				case IntervalCalculator.MSG_CLEAR_LIST: // clear intervallen
					intervalCalculator.doClearIntervalList();
					break;

				case IntervalCalculator.MSG_CLEAR_OEFEINGEN_LIST: // clear oefeningen
					intervalCalculator.doClearOefeningenList();
					break;

				case IntervalCalculator.MSG_REFRESH_STATE: // intervals changed
					// Unlike MSG_REFRESH_LIST, this case also updates which headers and empty
					// label are visible, since the number of intervals may have changed.
					updateUiLabels();
					adapter.notifyDataSetChanged();
					break;

				case IntervalCalculator.MSG_SCROLL_BOTTOM: // scroll to last
					scrollMyListViewToBottom();
					break;
			}
		}
	};

	/**
	 * Scrolls list to bottom
	 */
	private void scrollMyListViewToBottom() {
		// Only the interval table scrolls; the Oefening list keeps its position.
		if (adapter instanceof IntervalTableAdapter) {
			// Posting defers the scroll until the RecyclerView has handled its pending updates, so
			// the item count includes the newest row.
			mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					// Select the last row so it will scroll into view...
					if (adapter.getItemCount() > 1) {
						// With zero or one row nothing scrolls; with 5 rows it scrolls to position
						// 4.
						mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
					}
				}
			});
		}
	}

	private void switchToDefaultIntervalType() {
		// Applies the values loaded by loadSelectedIntervalStateFromSettings; without that call
		// these are the field defaults of distance and 1000.
		intervalCalculator.setIntervalValue(intervalValueFromSettings);
		switchToIntervalType(intervalTypeFromSettings);
	}

	/**
	 * Replaces the adapter only when its class differs from the one needed, so repeated calls keep
	 * the same adapter instance. In the Oefeningen branch, intervalType changes no labels but is
	 * still passed to the calculator.
	 */
	private void switchToIntervalType(int intervalType) {
		Timber.d("switchToIntervalType called: " + intervalType);

		// trainingspace with interval based training plan?
		if (EventApp.getApp().getRunData().hasInschrijving() && EventApp.getApp().getRunData().getInschrijving().hasOefeningen()) {
			if (!(adapter instanceof IntervalOefeningAdapter)) {
				Timber.d("switching adapter to Oefeningen");

				adapter = new IntervalOefeningAdapter(
					EventApp.getApp(),
					this.getContext(),
					DataPointSafe.getOefeningen()
				);

				mRecyclerView.setAdapter(adapter);
			}

			// Rebuilds the calculator's intervals from the Inschrijving's Oefeningen on every
			// call, not only when the adapter changes.
			intervalCalculator.initOefeningenAlsIntervallen(EventApp.getApp().getRunData().getInschrijving().Oefeningen, true);
		} else {
			if (!(adapter instanceof IntervalTableAdapter)) {
				Timber.d("switching adapter to Intervallen");

				adapter = new IntervalTableAdapter(
					EventApp.getApp(),
					this.getContext(),
					DataPointSafe.getIntervals()
				);

				mRecyclerView.setAdapter(adapter);
			}

			((IntervalTableAdapter)adapter).toggle(intervalType);

			// Puts the chosen unit first: distance splits show distance as the primary column and
			// time as the secondary one, and time splits do the reverse.
			if (intervalType == IntervalCalculator.TYPE_DISTANCE) {
				this.lblPrimary.setText(getString(R.string.distance));
				this.lblSecondary.setText(getString(R.string.time));
			} else {
				this.lblPrimary.setText(getString(R.string.time));
				this.lblSecondary.setText(getString(R.string.distance));
			}
		}

		// Repaints after the adapter swap or toggle, so rows show the new layout even when the
		// adapter instance stayed the same.
		adapter.notifyDataSetChanged();

		intervalCalculator.setIntervalType(intervalType);
		updateUiLabels();
	}

	/**
	 * Updates the visibility of the headers and the "empty" label.
	 */
	private void updateUiLabels() {
		// Shows the Oefening header when the run has Oefeningen. Otherwise it shows the empty
		// label or the split header, depending on whether any intervals exist.
		if (EventApp.getApp() != null && EventApp.getApp().getRunData().hasInschrijving() && EventApp.getApp().getRunData().getInschrijving().hasOefeningen()) {
			// work with intervallen
			pnlHeader.setVisibility(View.GONE);
			pnlOefeningHeader.setVisibility(View.VISIBLE);
			lblEmpty.setVisibility(View.GONE);
		} else {
			// uninitialized?
			if (pnlOefeningHeader == null || lblEmpty == null) {
				// The views are bound in onCreateView; before that this method returns without
				// changing visibility.
				return;
			}

			pnlOefeningHeader.setVisibility(View.GONE);

			if (DataPointSafe.getIntervalSize() == 0) {
				// no intervals? then show the "empty" message instead of the splits table
				lblEmpty.setVisibility(View.VISIBLE);
				pnlHeader.setVisibility(View.GONE);
			} else {
				lblEmpty.setVisibility(View.GONE);
				pnlHeader.setVisibility(View.VISIBLE);
				// The heart-rate column header appears only when the run has heart-rate data.
				pnlHeaderHeartRate.setVisibility(EventApp.getApp().getRunData().hasHeartRateData() ? View.VISIBLE : View.GONE);
			}
		}
	}

	public void clearAndRemoveAllSessionData() {
		// Returns early while the fragment is not added, because the views and the calculator may
		// not be set yet.
		if (!isAdded()) {
			return;
		}

		Timber.d("clearAndRemoveAllSessionData called");

		// Clears the calculator, then resets to the interval type and value loaded at the last
		// onCreateView; the settings are not read again here.
		intervalCalculator.clear(true);
		adapter.notifyDataSetChanged();
		switchToDefaultIntervalType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(com.dornevik.eventapp.scorerun.R.layout.workout_splits_fragment, container, false);
		AnalyticsWrapper.reportStartScreen(getContext(), getString(R.string.analytics_screen_activity_split));

		mRecyclerView = (RecyclerView)result.findViewById(com.dornevik.eventapp.scorerun.R.id.activitySplitTable);
		lblEmpty = (TextView)result.findViewById(com.dornevik.eventapp.scorerun.R.id.lblEmpty);
		lblPrimary = (TextView)result.findViewById(com.dornevik.eventapp.scorerun.R.id.primary);
		lblSecondary = (TextView)result.findViewById(com.dornevik.eventapp.scorerun.R.id.secondary);
		pnlHeader = (LinearLayout)result.findViewById(com.dornevik.eventapp.scorerun.R.id.pnlHeader);
		pnlHeaderHeartRate = (TextView)result.findViewById(com.dornevik.eventapp.scorerun.R.id.workout_splits_header_heartrate);
		pnlOefeningHeader = (LinearLayout)result.findViewById(com.dornevik.eventapp.scorerun.R.id.pnlOefeningHeader);

		// init interval calculator
		intervalCalculator = EventApp.getApp().getRunData().getIntervalCalculator();
		// Registers the handler so the calculator's messages reach this fragment.
		intervalCalculator.setHandler(handlerIntervallen);

		// define layout type
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// initially empty, used for first time only
		mRecyclerView.setAdapter(adapter);

		// add items divider
		mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

		// init
		loadSelectedIntervalStateFromSettings();
		// The adapter is still null here; switchToDefaultIntervalType creates and sets the first
		// adapter, so it must run after the RecyclerView is configured.
		switchToDefaultIntervalType();

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// clear UI handler stuff
		if (intervalCalculator != null) {
			// Unregistering the handler stops the shared calculator from posting to a destroyed
			// fragment.
			intervalCalculator.setHandler(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (intervalCalculator == null) {
			// Fetches the calculator again if this instance never ran onCreateView.
			intervalCalculator = EventApp.getApp().getRunData().getIntervalCalculator();
		}
	}

	/**
	 * Prepares the splits view for a training
	 */
	public void prepareTraining() {
		Timber.d("prepareTraining called");

		// trainingspace with intervals?
		if (EventApp.getApp() != null && EventApp.getApp().getRunData().hasInschrijving() && EventApp.getApp().getRunData().getInschrijving().hasOefeningen()) {
			// With Oefeningen, the list is cleared and rebuilt through switchToIntervalType using
			// the saved type; for plain intervals only the labels are updated.
			intervalCalculator.clear(); // clear interval/oefening view
			switchToIntervalType(intervalTypeFromSettings); // switch to current (saved) interval type
		}

		updateUiLabels();
	}
}

/*
 * Hosts an ActivityMapView inside a data-bound layout and passes the fragment's lifecycle events
 * on to it, as a Google map view needs. onCreate initializes the Maps SDK before any view exists.
 * onViewCreated finds the map view, creates and initializes it, and pads the Google map once it
 * loads. The other lifecycle callbacks and the two public methods all act on the same mMapView
 * field, and most of them skip the call while it is still null.
 */
package com.dornevik.eventapp.fragments.workout;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapsInitializer;
import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.scorerun.R;

import nl.jalnedex.core.ui.controls.ActivityMapView;
import nl.jalnedex.core.workout.WorkoutViewModel;
import nl.jalnedex.projectx.events.databinding.WorkoutMapFragmentBinding;
import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.converters.DpConverter;

public class WorkoutMapFragment extends Fragment {

	/**
	 * Assigned only in onViewCreated, so it stays null until the view has been created.
	 */
	private ActivityMapView mMapView;

	/**
	 * Clears all cached session data of the map view.
	 */
	public void clearAndRemoveAllSessionData() {
		if (mMapView != null) {
			mMapView.clearAndRemoveAllSessionData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Runs before super.onCreate so the SDK is ready before any map view is created; an
			// initialization failure is only printed and does not stop the fragment.
			MapsInitializer.initialize(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WorkoutMapFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.workout_map_fragment, container, false);
		AnalyticsWrapper.reportStartScreen(getContext(), getString(nl.sybelix.common.R.string.analytics_screen_activity_map));

		// Binds the shared WorkoutViewModel singleton to the layout, so the layout's bound values
		// come from that one instance.
		binding.setWorkoutViewModel(WorkoutViewModel.getInstance());

		return binding.getRoot();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mMapView != null) {
			mMapView.destroy();
		}
	}

	@Override
	public void onLowMemory() {
		if (mMapView != null) {
			// Forwarded before super.onLowMemory so the map can release memory within the same
			// callback.
			mMapView.lowMemory();
		}
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (null != mMapView) {
			mMapView.pause();
		}
	}

	@Override
	public void onResume() {
		mMapView.resume();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mMapView = (ActivityMapView)view.findViewById(R.id.activity_map_view);
		// create must receive the saved state before init and getMapAsync, matching the order the
		// map view's lifecycle expects.
		mMapView.create(savedInstanceState);
		mMapView.init(EventApp.getApp(), null);

		mMapView.getMapView().getMapAsync(googleMap -> {
			if (googleMap == null) {
				return;
			}
			// Pads the map by 80 dp at the top and 50 dp at the bottom, converted to device
			// pixels, so the map's usable area is inset by those margins.
			googleMap.setPadding(0, DpConverter.dpToPx(80), 0, DpConverter.dpToPx(50));
		});
	}

	public void prepareTraining() {
		if (mMapView != null) {
			mMapView.prepareTraining();
		}
	}
}

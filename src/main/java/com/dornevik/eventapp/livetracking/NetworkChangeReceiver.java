/*
 * Broadcast receiver that, once the network is back, stops listening and reruns the overview
 * fragment's search with the current query. A detached fragment is left alone. If the fragment's
 * context still reports no network, a no-connection message is shown and listening starts again,
 * and an empty query is not searched.
 */
package com.dornevik.eventapp.livetracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevik.eventapp.livetracking.fragments.LiveTrackingOverviewFragment;
import com.dornevik.eventapp.livetracking.util.LiveTrackingSearchUtil;

import nl.jalnedex.core.R;
import nl.sybelix.common.api.CacheManager;
import nl.sybelix.common.util.StringUtil;

import timber.log.Timber;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private final LiveTrackingOverviewFragment fragment;

	public NetworkChangeReceiver(LiveTrackingOverviewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isConnected = CacheManager.isNetworkAvailable(context);
		if (isConnected) {
			fragment.stopListenConnectivityChange();
			if (fragment.getMSearchView() != null) {
				if (!fragment.isAdded()) {
					return;
				}

				boolean networkAvailable = CacheManager.isNetworkAvailable(fragment.getContext());
				if (!networkAvailable) {
					fragment.showNoResults(fragment.getString(R.string.dialog_no_internet_connection));
					fragment.startListenConnectivityChange();
					return;
				}

				if (StringUtil.isNullOrEmpty(fragment.getMSearchView().getQuery().toString())) {
					return;
				}
				LiveTrackingSearchUtil.findParticipants(fragment.getMSearchView().getQuery().toString(), false);
				return;
			}
		}
		// Reached only when offline or when the fragment has no search view.
		Timber.e("network change connected = " + String.valueOf(isConnected));
	}
}

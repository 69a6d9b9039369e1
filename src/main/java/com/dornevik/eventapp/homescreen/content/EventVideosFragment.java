/*
 * Loads the event's videos from the event info service into the recycler view inherited from
 * EventMediaFragment. The initial load and pull-to-refresh share one callback. The first load
 * starts in onViewCreated and both calls are canceled in onStop. Each success builds a new adapter
 * and keeps the empty view in sync.
 */
package com.dornevik.eventapp.homescreen.content;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dornevik.eventapp.api.EventInfoServiceApi;
import com.dornevik.eventapp.api.models.EventMediaModel;
import com.dornevik.eventapp.config.ConfigManager;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.R;
import nl.sybelix.common.api.ApiCallback;

import retrofit2.Call;

public class EventVideosFragment extends EventMediaFragment
{
	private Call getEventVideoCall;
	private Call refreshEventVideoCall;

	/**
	 * Shared by both calls. A null getActivity means the fragment is detached, so the UI is not
	 * touched.
	 */
	ApiCallback<EventMediaModel> callback = new ApiCallback<EventMediaModel>()
	{
		@Override
		public void onFailure(Throwable exception)
		{
			if (exception != null)
			{
				// String.valueOf turns a null message into the text "null".
				Log.e("EventVideos", String.valueOf(exception.getMessage()));
			}

			if (getActivity() != null)
			{
				setProgressIndicator(false);
			}
		}

		@Override
		public void onSuccess(EventMediaModel result)
		{
			if (getActivity() == null)
			{
				return;
			}

			setProgressIndicator(false);
			if (result == null)
			{
				return;
			}

			mResult = result;
			// setListVisibility receives true when there are no items.
			EventVideosFragment.this.setListVisibility(mResult.Items.size() == 0);
			final EventMediaAdapter videoAdapter = new EventMediaAdapter(mResult, true, EventVideosFragment.this);
			// Updates the empty state again whenever the adapter reports a full data change.
			videoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
			{
				@Override
				public void onChanged()
				{
					super.onChanged();

					EventVideosFragment.this.setListVisibility(videoAdapter.getItemCount() == 0);
				}
			});
			mRecyclerView.setAdapter(videoAdapter);
		}
	};

	@Override
	public int getActionBarConfig()
	{
		return 2;
	}

	@Override
	public String getActionBarTitle()
	{
		return getString(R.string.event_videos);
	}

	public void getVideos()
	{
		// The Call is kept so onStop can cancel it and onStart can detect that cancellation.
		getEventVideoCall = EventInfoServiceApi.GetEventVideos(ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id, callback);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Starts the first load again if it was cancelled in onStop before a result arrived.
		if (getEventVideoCall != null && getEventVideoCall.isCanceled() && mResult == null)
		{
			setProgressIndicator(true);
			getVideos();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (getEventVideoCall != null)
		{
			getEventVideoCall.cancel();
		}
		if (refreshEventVideoCall != null)
		{
			refreshEventVideoCall.cancel();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		AnalyticsWrapper.reportStartScreen(getContext(), getString(R.string.analytics_screen_event_videos));

		super.setProgressIndicator(true);
		// Written fully qualified because the imported R is the common library's.
		mEmptyView.setText(getString(com.dornevik.eventapp.scorerun.R.string.event_videos_no_videos));
		getVideos();
		mSwipeRefreshLayout.setOnRefreshListener(() -> {
			refreshVideos();
		});
	}

	public void refreshVideos()
	{
		// Replaces the stored refresh call, so onStop cancels only the latest one.
		refreshEventVideoCall = EventInfoServiceApi.RefreshEventVideos(ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id, callback);
	}
}

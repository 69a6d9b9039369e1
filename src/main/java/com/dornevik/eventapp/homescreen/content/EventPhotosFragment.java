/*
 * Photo gallery screen built on EventMediaFragment. onViewCreated shows the spinner and starts
 * loading the photos for the configured event. A swipe requests a refresh through the same
 * callback. onStop cancels both requests. onStart restarts only the first load, and only if it was
 * cancelled before any result arrived. A success builds a new adapter and toggles the empty text.
 */
package com.dornevik.eventapp.homescreen.content;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.EventInfoServiceApi;
import com.dornevik.eventapp.api.models.EventMediaModel;
import com.dornevik.eventapp.config.ConfigManager;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.R;
import nl.sybelix.common.api.ApiCallback;

import retrofit2.Call;

/**
 * Fragment to show a list of Event Photos
 */
public class EventPhotosFragment extends EventMediaFragment {

    public EventPhotosFragment() {
        // Required empty public constructor
    }

    @Override
    public int getActionBarConfig() {
        return 2;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.event_photos);
    }

    /**
     * The two requests are kept separately so that each can be cancelled in onStop.
     */
    private Call getEventPhotosCall;
    private Call refreshEventPhotosCall;

    public void getPhotos() {
        // The event id comes from ConfigManager's loaded configuration, which must exist before
        // photos are fetched.
        getEventPhotosCall = EventInfoServiceApi.GetEventPhotos(ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id, callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the first load again if it was cancelled in onStop before a result arrived.
        if (getEventPhotosCall != null && getEventPhotosCall.isCanceled() && mResult == null) {
            setProgressIndicator(true);
            getPhotos();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getEventPhotosCall != null)
            getEventPhotosCall.cancel();
        if (refreshEventPhotosCall != null)
            refreshEventPhotosCall.cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsWrapper.reportStartScreen(this.getContext(), getString(R.string.analytics_screen_event_photos));
        setProgressIndicator(true);
        mEmptyView.setText(EventApp.getApp().getString(com.dornevik.eventapp.scorerun.R.string.event_photos_no_photos));
        getPhotos();

        // A pull-to-refresh uses RefreshEventPhotos rather than GetEventPhotos; both report to the
        // same callback.
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshPhotos);
    }

    public void refreshPhotos() {
        refreshEventPhotosCall = EventInfoServiceApi.RefreshEventPhotos(ConfigManager.getInstance().getEventConfigurationModel().Configuration.Id, callback);
    }

    public ApiCallback<EventMediaModel> callback = new ApiCallback<EventMediaModel>() {
        @Override
        public void onFailure(Throwable throwable) {
            if (throwable != null)
                Log.e("PhotosFragment", String.valueOf(throwable.getMessage()), throwable);

            // The progress indicator is hidden before the detach check, so it is cleared even when
            // the fragment has left its activity.
            setProgressIndicator(false);

            // Without an activity the fragment is detached, so the views are left untouched.
            if (getActivity() == null)
                return;

            // Keep any list already shown; otherwise show the empty text.
            setListVisibility(mResult == null || mResult.Items.size() == 0);
        }

        @Override
        public void onSuccess(EventMediaModel result) {
            setProgressIndicator(false);

            if (getActivity() == null)
                return;

            // Each success replaces the result and the adapter. This way a refresh shows the new
            // list from the start.
            mResult = result;
            setListVisibility(mResult.Items.size() == 0);

            final EventMediaAdapter eventMediaAdapter = new EventMediaAdapter(mResult, false, EventPhotosFragment.this);
            // The observer updates the empty view if the adapter later reports a data change.
            eventMediaAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    setListVisibility(eventMediaAdapter.getItemCount() == 0);
                }
            });
            mRecyclerView.setAdapter(eventMediaAdapter);
        }
    };
}

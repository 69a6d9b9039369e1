/*
 * Base fragment for media grids. It inflates a two-column RecyclerView with an empty-state text, a
 * progress bar and a swipe-to-refresh layout. Subclasses load the data, then call
 * setProgressIndicator and setListVisibility to switch between loading, list and empty states. As
 * the adapter's listener, it opens YouTube links as a video intent and other links in a
 * BrowserFragment.
 */
package com.dornevik.eventapp.homescreen.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornevik.eventapp.api.models.EventMediaModel;
import com.dornevik.eventapp.fragments.BaseFragment;
import com.dornevik.eventapp.fragments.BrowserFragment;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.util.StringUtil;

/**
 * Base class to show media in the Event-grid (video or pictures)
 */
public abstract class EventMediaFragment extends BaseFragment implements EventMediaAdapter.EventMediaAdapterListener {
    protected EventMediaModel mResult;

    protected RecyclerView mRecyclerView;
    protected TextView mEmptyView;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;

    public EventMediaFragment() {
        // Required empty no-args constructor
    }

    /**
     * Looks up the Toolbar in this fragment's view
     * @return The Toolbar, or null when there is no view
     */
    @Override
    public Toolbar getToolbar() {
        Toolbar toolbar = null;
        View view = getView();
        // getView() is null before onCreateView or after the view is destroyed, so the toolbar
        // lookup is skipped then.
        if (view != null)
            toolbar = (Toolbar) view.findViewById(R.id.shared_toolbar);
        return toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_media_fragment, container, false);
        setTranslucentStatusBar(false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.event_media_recycler_view);
        // Nested scrolling is turned off and setHasFixedSize is set, both tuning how the grid
        // scrolls and measures itself.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        mRecyclerView.setHasFixedSize(true);

        mEmptyView = (TextView) rootView.findViewById(R.id.event_media_grid_empty_view);
        mProgressBar = (ProgressBar) rootView.findViewById(com.sybelix.trainingplans.R.id.shared_progress_bar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources( R.color.brand_background_dark,
                                                     nl.sybelix.common.R.color.brand_contrast_main,
                                                     R.color.brand_background_dark);
        return rootView;
    }

    @Override
    public void onItemClicked(EventMediaModel.EventMediaItem item) {
        if (item != null) {
            // The YouTube branch opens the item's ExternalId as the video id, not its LinkUrl. A
            // null item or an empty link does nothing.
            if (StringUtil.isNotNullOrEmpty(item.LinkUrl) && item.LinkUrl.contains("youtube")) {
                playVideo(item.ExternalId);
            } else if (StringUtil.isNotNullOrEmpty(item.LinkUrl)) {
                // Any other non-empty link replaces the main container with an in-app browser
                // showing the item's title.
                mFragmentListener.replaceFragment(R.id.main_activity_container, BrowserFragment.newInstance(item.Title, item.LinkUrl, false));
            }
        }
    }

    public void playVideo(String videoId) {
        // The video id is appended to a watch URL and opened with ACTION_VIEW, leaving the choice
        // of app to the system.
        Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        startActivity(videoIntent);
    }

    /**
     * Exactly one of the grid and the empty text is visible after each call.
     */
    protected void setListVisibility(boolean shouldShowEmpty) {
        if (shouldShowEmpty) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner and the swipe-refresh indicator are switched together, so a pull-to-refresh
     * spinner is also cleared when a load ends.
     */
    public void setProgressIndicator(boolean showProgress) {
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mSwipeRefreshLayout.setRefreshing(showProgress);
        mProgressBar.setIndeterminate(showProgress);
    }
}

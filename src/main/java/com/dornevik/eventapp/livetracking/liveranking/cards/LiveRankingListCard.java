/*
 * Hosts the live ranking list card. The constructor inflates the card layout and sets up its
 * RecyclerView with a vertical linear layout and dividers. Each setData call builds a new
 * LiveRankingRecyclerViewAdapter from the given entries, the followed registration and the click
 * listener, and it replaces any earlier adapter.
 */
package com.dornevik.eventapp.livetracking.liveranking.cards;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.livetracking.liveranking.adapters.LiveRankingRecyclerViewAdapter;
import com.dornevik.eventapp.livetracking.liveranking.models.LiveRankEntry;
import com.dornevik.eventapp.scorerun.R;

import java.util.List;

import nl.sybelix.common.ui.SimpleDividerItemDecoration;

public class LiveRankingListCard extends FrameLayout
{
    private final Registration mRegistration;
    private RecyclerView recyclerView;
    private final LiveRankingRecyclerViewAdapter.LiveRankingRecyclerViewClickListener listener;

    public LiveRankingListCard(Context context, Registration registration, LiveRankingRecyclerViewAdapter.LiveRankingRecyclerViewClickListener listener)
    {
        super(context);
        inflate(getContext(), R.layout.live_ranking_card_list, this);
        mRegistration = registration;
        this.listener = listener;
        recyclerView = findViewById(R.id.live_ranking_card_list_recycler_view);
        // The layout manager and divider are set only once, here, so repeated setData calls do not
        // add extra decorations.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));
    }

    public void setData(List<LiveRankEntry> liveRankings)
    {
        // The list is passed by reference, so the adapter shows whatever the caller's list holds
        // when rows are bound.
        LiveRankingRecyclerViewAdapter liveRankingRecyclerViewAdapter = new LiveRankingRecyclerViewAdapter(liveRankings, mRegistration, listener);
        recyclerView.setAdapter(liveRankingRecyclerViewAdapter);
    }
}

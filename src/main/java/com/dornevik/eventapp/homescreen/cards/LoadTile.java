/*
 * Callback interface that fills a tile from an event summary.
 */
package com.dornevik.eventapp.homescreen.cards;

import android.content.Context;

import com.dornevik.eventapp.config.models.EventTileSummary;

public interface LoadTile {
    void onLoad(Context context, EventTileSummary summary);
}

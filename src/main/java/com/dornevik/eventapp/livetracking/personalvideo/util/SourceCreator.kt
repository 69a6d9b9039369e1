/*
 * Builds an ExoPlayer DASH media source for a personal video URL, after adding the DASH format
 * option with UrlUtil.
 */
package com.dornevik.eventapp.livetracking.personalvideo.util

import android.net.Uri
import android.os.Handler

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.upstream.DataSource

import timber.log.Timber

class SourceCreator {

    fun buildDashVideoSource(url: String, mediaDataSourceFactory: DataSource.Factory?, mainHandler: Handler?, eventListener: AdaptiveMediaSourceEventListener): DashMediaSource {
        // The raw URL is rewritten first, e.g. "v" becomes "v(format=mpd-time-csf)", and the
        // result is logged.
        val mediaUri = Uri.parse(UrlUtil.prepareDashString(url))
        Timber.d(mediaUri.toString())

        // The same data source factory loads both the manifest and, through
        // DefaultDashChunkSource, the segments; the listener receives adaptive media events on the
        // given handler.
        return DashMediaSource(mediaUri,
                mediaDataSourceFactory,
                DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                mainHandler,
                eventListener)
    }
}

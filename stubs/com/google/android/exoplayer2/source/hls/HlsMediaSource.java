// Stand-in for com.google.android.exoplayer2.source.hls.HlsMediaSource (ExoPlayer 2): an HLS
// stream by playlist uri. Keeps what it is given; loads nothing.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;
    /**
     * Unused in this stub, which loads nothing; ExoPlayer retries a failing playlist or segment
     * load up to this many times before giving an error.
     */
    private final int minLoadableRetryCount;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
            Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
        this.minLoadableRetryCount = minLoadableRetryCount;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}

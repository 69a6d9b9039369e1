/*
 * Builds an ExoPlayer in onStart, with a track selector that adapts to the bandwidth the meter
 * measures, and attaches it to the layout's player view. It prepares the player with an HLS source
 * whose requests carry the app's user agent, and playback starts once the player is ready. onStop
 * releases the player and clears the field, so each start builds a fresh player and no playback
 * position is kept between them.
 */
package com.dornevik.eventapp.standalonevideo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dornevik.eventapp.scorerun.R;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Plays the HLS stream given as the intent's data, full screen with the player's controls. The
 * player lives while the screen is visible.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    private SimpleExoPlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        // The view is looked up once here; each onStart attaches its new player to it.
        mPlayerView = findViewById(R.id.video_player_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        mPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)));
        mPlayerView.setPlayer(mPlayer);
        // The 1 is the minimum retry count for loads; the null handler and listener mean no load
        // events are reported.
        mPlayer.prepare(new HlsMediaSource(getIntent().getData(), new DefaultDataSourceFactory(this, Util.getUserAgent(this, "EventAppAndroid")), 1, null, null));
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayer != null) {
            // Releasing frees the player's decoders and network use; clearing the field lets the
            // next onStart build a new player.
            mPlayer.release();
            mPlayer = null;
        }
    }
}

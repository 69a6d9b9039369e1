/*
 * Plays an HLS live stream through ExoPlayer inside a frame that stacks the player surface, a
 * placeholder image and a centred progress spinner, and sizes its height from the video's aspect
 * ratio. setVideoUrl is the entry point: a changed non-null URL goes through reinitPlayer, which
 * releases any old player and builds a new one with adaptive track selection on a looping HLS
 * source. A player listener then drives the spinner, the volume and the end handling. Play, pause
 * and short taps toggle playWhenReady while keeping an optional control view and the screen-on
 * flag in step. Ending, resetting and rebuilding all release the player through stopAndRelease,
 * and a listener is told about the end of the stream and about errors.
 */
package com.dornevik.eventapp.livevideo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.dornevik.eventapp.livevideo.LiveVideoSettingsHelper;
import com.dornevik.eventapp.scorerun.R;

import nl.sybelix.common.AnalyticsWrapper;

import timber.log.Timber;

/**
 * Video player
 */

public class VideoStreamingView extends FrameLayout {

    /**
     * A single meter shared by all instances; each new player's adaptive track selection reads its
     * bandwidth estimate.
     */
    private final static DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private SimpleExoPlayerView playerView;
    /**
     * Null until initPlayer runs and again after stopAndRelease; the public methods check for null
     * before using it.
     */
    private SimpleExoPlayer player;
    private ProgressBar progressBar;
    private ImageView imageView;

    /**
     * Last URL given to setVideoUrl, compared with the next one so the same stream is not rebuilt;
     * reset clears it so the same URL can start again.
     */
    private String videoUrl;
    /**
     * Only checked in setPlayerListeners; while it is null the control view is not synced there.
     */
    private SurfaceTexture surfaceTexture;
    private VideoStreamingControlView controlView;
    /**
     * Width at index 0 and height at index 1, read by onMeasure; setVideoEnded clears it so the
     * 9/16 default applies again.
     */
    private int[] videoSize;
    /**
     * Kept only so the next state-change log line can show the previous state.
     */
    private int lastPlayerState;
    /**
     * Time of the last ACTION_DOWN in milliseconds, used to tell a tap from a longer press.
     */
    private long lastTouchDown;

    private VideoStreamingEventListener listener;

    public interface VideoStreamingEventListener {
        void onVideoStreamingEnded();
        void onVideoStreamingError();
    }

    /**
     * Turns a player state constant into a label for log output; any other value becomes "?".
     */
    private String getStateString(int state) {
        switch (state){
            case Player.STATE_BUFFERING: return "BUFFERING";
            case Player.STATE_ENDED: return "ENDED";
            case Player.STATE_IDLE: return "IDLE";
            case Player.STATE_READY: return "READY";
        }

        return "?";
    }

    public void setListener(VideoStreamingEventListener listener) {
        this.listener = listener;
    }

    public VideoStreamingView(Context context) {
        this(context, null);
    }

    public VideoStreamingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor ends in init, so the child views exist before any other method runs.
     */
    public VideoStreamingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoStreamingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * Children are added in drawing order: the player surface at the bottom, the placeholder image
     * over it and the spinner on top. The image hides the video until setPlayerListeners or play
     * hides it. The built-in controller is switched off because playback is driven by taps and the
     * external control view.
     */
    private void init() {
        playerView = new SimpleExoPlayerView(getContext());
        playerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerView.setUseController(false);
        playerView.setControllerAutoShow(false);
        addView(playerView);

        imageView = new ImageView(getContext());
        imageView.setId(R.id.video_streaming_image_view);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundResource(R.drawable.live_video_brand_bg);
        imageView.setImageResource(R.drawable.icon_live_video);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView);

        progressBar = new ProgressBar(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.GONE);
        addView(progressBar);

        setBackgroundColor(Color.BLACK);
    }

    /**
     * Sets up a new player with a new videoUrl
     */
    private void initPlayer(final String videoUrl) {
        // Overwrites player without releasing the old one, so callers release first, as
        // reinitPlayer does. The new player starts with playWhenReady true, and the two nulls on
        // the HLS source mean no event handler or listener is attached to it.
        Timber.d(String.format("initPlayer() url = %s", videoUrl));

        imageView.setBackgroundResource(R.drawable.live_video_brand_bg);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Init factory for creating tracks
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

        // Init the track selector
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Create the player
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        Uri mp4VideoUri = Uri.parse(videoUrl);

        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(), "EventAppAndroid");
        // This is the MediaSource representing the media to be played.
        HlsMediaSource hlsMediaSource = new HlsMediaSource(mp4VideoUri, dataSourceFactory, 1, null, null);

        // Wrapping the stream in a looping source restarts it when it reaches its end instead of
        // stopping.
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(hlsMediaSource);

        // Prepare the player with the source.
        player.prepare(loopingMediaSource);

        // Set listeners for the player
        setPlayerListeners();
    }

    /**
     * Wires the player's callbacks to the spinner, the volume and the listener, then hides the
     * placeholder image so the player surface shows. Only the loading, error and state-change
     * callbacks do anything.
     */
    private void setPlayerListeners(){
        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Runs alongside the state handling below, so the spinner follows both loading
                // activity and buffering.
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Timber.d("onPlayerError()");

                // Posted to the view's message queue, so the listener and the spinner are updated
                // on the UI thread after this callback returns.
                VideoStreamingView.this.post(() -> {
                    if (listener != null) {
                        listener.onVideoStreamingError();
                    }

                    progressBar.setVisibility(View.GONE);
                });
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Timber.d(String.format("() state = %s - prev state = %s", getStateString(playbackState), getStateString(lastPlayerState)));

                switch (playbackState) {
                    // Ended playback shows the ended image, informs the listener and releases the
                    // player through onVideoEnded.
                    case Player.STATE_ENDED:
                        progressBar.setVisibility(View.GONE);
                        onVideoEnded();
                        break;
                    case Player.STATE_IDLE:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case Player.STATE_BUFFERING:
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_READY:
                        // The saved audio setting is reapplied each time the player becomes ready.
                        setVolume(LiveVideoSettingsHelper.getAudioOn(getContext()));
                        progressBar.setVisibility(View.GONE);
                        break;
                }

                lastPlayerState = playbackState;
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }
        });

        // Syncs the control view only when a surface texture is set; the flag passed is true when
        // the player is not set to play.
        if (surfaceTexture != null) {
            if (controlView != null) {
                controlView.set(!player.getPlayWhenReady());
            }
        }

        imageView.setVisibility(View.GONE);
    }

    /**
     * Chooses by playWhenReady rather than by the playback state, so a buffering stream counts as
     * playing and a tap pauses it. Each toggle sends a button-press analytics event named after
     * the new action. Does nothing when no player exists.
     */
    private void togglePlay() {
        if (player == null) {
            return;
        }

        Context ctx;
        String eventName;

        if (player.getPlayWhenReady()) {
            pause();

            ctx = getContext();
            eventName = "live_video_pause";
        } else {
            play();

            ctx = getContext();
            eventName = "live_video_play";
        }

        AnalyticsWrapper.sendButtonPressEvent(ctx, eventName);
    }

    /**
     * Gets the current state of the video player
     * @return 0 if not initiated, otherwise the Player.STATE
     */
    public int getState() {
        if (player == null) {
            return 0;
        }

        return player.getPlaybackState();
    }

    public int[] getVideoSize() {
        return videoSize;
    }

    /**
     * True if the player exists and is set to play when ready
     */
    public boolean isPlaying() {
        // Reads the play-when-ready flag, so this is also true while the stream is buffering.
        return player != null && player.getPlayWhenReady();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the height-to-width ratio of the video, or 9/16 when no size is known;
        // for example, width 1080 gives 1080 × 0.5625 = 607.5, truncated to 607.
        float aspectRatio = videoSize != null ? (float) videoSize[1] / (float) videoSize[0] : 9f / 16f;

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = (int) (w * aspectRatio);

        // Both sizes are clamped to at least 1 pixel and then forced to EXACTLY, so the height
        // spec passed in by the parent is replaced.
        if (w <= 0) {
            w = 1;
        }

        if (h <= 0) {
            h = 1;
        }

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Timber.d(String.format("onTouchEvent() ev = %s", ev.getAction()));

        // A press released within 200 ms toggles playback and longer presses do nothing; returning
        // false leaves the event unconsumed.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchDown = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - lastTouchDown < 200) {
                    togglePlay();
                }
                break;
        }

        return false;
    }

    /**
     * When a video ends: shows the ended background, notifies the listener and releases the player
     */
    public void onVideoEnded() {
        // The ended visuals are set and the listener is notified while the player still exists;
        // only then is it released.
        setVideoEnded();

        if (listener != null) {
            listener.onVideoStreamingEnded();
        }

        stopAndRelease();
    }

    public void pause() {
        // The screen-on flag is cleared even with no player; with a player, the control view is
        // told that playback is paused.
        setKeepScreenOn(false);

        if (player == null) {
            return;
        }

        player.setPlayWhenReady(false);

        if (controlView != null) {
            controlView.set(true);
        }
    }

    public void play() {
        Timber.d("play()");

        // Keeps the screen on even when no player exists. With a player, it reapplies the saved
        // volume, restarts from position 0 and hides the placeholder image.
        setKeepScreenOn(true);

        if (player == null) {
            return;
        }

        setVolume(LiveVideoSettingsHelper.getAudioOn(getContext()));

        player.setPlayWhenReady(true);

        if (controlView != null) {
            controlView.set(false);
        }

        player.seekTo(0);
        imageView.setVisibility(View.GONE);
    }

    public void reinitPlayer(String url) {
        // Captured before the release because initPlayer always starts the new player with
        // playWhenReady true. Restoring the flag keeps a paused view paused, and with no previous
        // player the new one starts paused.
        boolean playWhenReady = player != null && player.getPlayWhenReady();
        stopAndRelease();

        initPlayer(url);

        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Resets the player and the videoUrl
     */
    public void reset() {
        // Releasing the player and forgetting the URL means a later setVideoUrl with the same URL
        // builds a new player.
        stopAndRelease();
        videoUrl = null;

        if (controlView != null) {
            controlView.set(true);
        }

        setVolume(LiveVideoSettingsHelper.getAudioOn(getContext()));

        // Restores the placeholder look that init sets up.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.icon_live_video);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void setControlView(VideoStreamingControlView view) {
        controlView = view;
        // A click on the control view toggles playback in the same way as a short tap on this
        // view.
        view.setOnClickListener(v -> togglePlay());
    }

    public void setImageViewBackgroundEnabled() {
        imageView.setBackgroundResource(R.drawable.live_video_brand_bg);
    }

    public void setShowIcon(boolean show) {
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * To be called when the video ends
     */
    public void setVideoEnded() {
        // setControlView must have been called before this runs, because controlView is
        // dereferenced here.
        imageView.setBackgroundResource(R.drawable.live_video_grey_bg);
        imageView.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);

        controlView.setVisibility(View.GONE);

        // Clearing the size makes the next measure use the 9/16 default.
        videoSize = null;
    }

    /**
     * Sets a video url and creates a new player if a new url has been passed, otherwise it does nothing.
     */
    public void setVideoUrl(String videoUrl) {
        Timber.d(String.format("setVideoUrl(%s) videoUrl = %s", videoUrl, this.videoUrl));

        // Null-safe equality: null to null counts as unchanged, while "a" to "b" or null to "a"
        // counts as changed.
        boolean urlHasChanged = !(videoUrl != null ? videoUrl.equals(this.videoUrl) : this.videoUrl == null);

        this.videoUrl = videoUrl;

        // The URL is stored even when it is null, but only a changed non-null URL rebuilds the
        // player.
        if (!urlHasChanged || videoUrl == null) {
            return;
        }

        reinitPlayer(videoUrl);
    }

    /**
     * true sets full volume (1.0) and false silences the player (0.0); every caller passes the
     * saved audio-on setting.
     */
    public void setVolume(boolean mute) {
        if (player == null) {
            return;
        }

        player.setVolume(mute ? 1.0f : 0.0f);
    }

    /**
     * Stops the player and resets the controlview
     */
    public void stopAndRelease() {
        // The control view is reset even when no player exists. stop runs before release, and
        // nulling the field lets the null checks elsewhere see that no player is left.
        if (controlView != null) {
            controlView.set(false);
        }

        if (player == null) {
            return;
        }

        player.stop();
        player.release();
        player = null;
    }
}

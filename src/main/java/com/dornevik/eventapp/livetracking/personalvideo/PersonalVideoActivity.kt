/*
 * Plays a participant's video clips back to back in one ExoPlayer, while a second ExoPlayer plays
 * a separate audio track that is kept in step with the video. onCreate takes the clip list and
 * registration from the companion, fills the overlay, creates both players and prepares the video
 * as either a single source or a concatenated one. After that, the video player's listener
 * callbacks drive the screen: state changes pause the audio, or re-seek and resume it, and place
 * the timeline markers, while track changes refresh the overlay text, start the countdown poll and
 * recolor the contents table. The video player is silenced, so all sound comes from the audio
 * player, whose mute state is toggled by a button and stored through PersonalVideoSettings.
 */
package com.dornevik.eventapp.livetracking.personalvideo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlaybackControlView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.dornevik.eventapp.api.models.Registration
import com.dornevik.eventapp.livetracking.models.photovideo.ParticipantVideoResponse
import com.dornevik.eventapp.livetracking.personalvideo.util.PersonalVideoSettings
import com.dornevik.eventapp.livetracking.personalvideo.util.SourceCreator
import com.dornevik.eventapp.livetracking.personalvideo.views.IntervalTimeBar
import com.dornevik.eventapp.scorerun.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.personal_video_activity.*

import nl.sybelix.common.converters.DpConverter

import timber.log.Timber

/**
 * Acts as its own listener. It is added to the video player, passed to every DASH source through
 * SourceCreator and passed to the audio ExtractorMediaSource, so the load callbacks below may come
 * from video or audio loading.
 */
class PersonalVideoActivity : AppCompatActivity(), Player.EventListener, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {

    /**
     * Shared by all instances and read with !! in composeVideo; an activity created without
     * participantVideoResponse (restored after the process was killed) closes at once.
     */
    companion object {
        private var participantVideoResponse: ParticipantVideoResponse? = null
        /**
         * Nullable, and when it is null setOverlayInfo leaves all overlay text untouched.
         */
        private var registration: Registration? = null

        /**
         * Starts the player on the participant's clips. Both values go through the companion, like
         * the photo model of PhotoDetailActivity; the registration fills the overlay.
         */
        fun startNewInstance(context: Context, participantVideoResponse: ParticipantVideoResponse, registration: Registration?) {
            // The fields are set before startActivity so that onCreate finds them. Because they
            // are shared, a later call replaces the values for any instance that is still open.
            this.participantVideoResponse = participantVideoResponse
            this.registration = registration
            context.startActivity(Intent(context, PersonalVideoActivity::class.java))
        }
    }

    /**
     * Created in initVideoPlayer on the thread running onCreate and given to every DASH source, so
     * source events are posted to that thread's looper.
     */
    private var videoHandler: Handler? = null
    private var videoPlayer: SimpleExoPlayer? = null
    /**
     * Sole source of sound, with volume either 0 or 1, since the video player is fixed at volume
     * 0.
     */
    private var audioPlayer: SimpleExoPlayer? = null
    private var audioHandler: Handler? = null
    /**
     * Built once, on the first READY with playWhenReady; the null check in tryPlayAudioPlayer
     * keeps it from being rebuilt.
     */
    private var audioSource: ExtractorMediaSource? = null
    private var shouldAutoPlay: Boolean = false
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Created in initVideoPlayer and reused by composeVideo and by the audio source, so
     * initVideoPlayer has to run before either of them.
     */
    private var mediaDataSourceFactory: DataSource.Factory? = null

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning before setContentView means none of the view lookups below run for an activity
        // that is closing.
        if (participantVideoResponse == null) {
            finish()
            return
        }

        setContentView(R.layout.personal_video_activity)
        setSupportActionBar(personalVideoToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setupCustomControls()

        // No player exists yet, so the caption stays hidden here until onTracksChanged calls this
        // again.
        setOverlayInfo()

        // Must come before composeVideo, which needs the handler, the data source factory and the
        // player that it prepares.
        if(videoPlayer == null)
            initVideoPlayer()

        if(audioPlayer == null)
            initAudioPlayer()

        composeVideo()

        // The overlay image is loaded only when the response carries a URL.
        participantVideoResponse?.OverlayImageUrl?.run {
            Glide.with(this@PersonalVideoActivity)
                    .load(participantVideoResponse!!.OverlayImageUrl).into(personalVideoOverlayImage)
        }
    }

    /**
     * Creates one DASH source per clip in list order, so window i of the player's timeline is clip
     * i; the overlay, the countdown and the contents table all depend on that mapping. A single
     * clip is prepared directly, and two or more are wrapped in a ConcatenatingMediaSource, e.g.
     * three clips give windows 0, 1 and 2.
     */
    private fun composeVideo() {
        val mediaSources = arrayOfNulls<MediaSource>(participantVideoResponse!!.Clips.size)

        participantVideoResponse!!.Clips.indices.forEach {
            if (!participantVideoResponse!!.Clips[it].NoSeek)
                mediaSources[it] = SourceCreator().buildDashVideoSource(participantVideoResponse!!.Clips[it].StreamUrl, mediaDataSourceFactory, videoHandler, this)
            else
                mediaSources[it] = SourceCreator().buildDashVideoSource(participantVideoResponse!!.Clips[it].StreamUrl, mediaDataSourceFactory, videoHandler, this)
        }

        val videoMediaSource : MediaSource = if(mediaSources.size == 1) mediaSources[0]!! else ConcatenatingMediaSource(*mediaSources.requireNoNulls())

        videoPlayer?.prepare(videoMediaSource)
    }

    /**
     * Chipcode takes precedence over Bibtag, and either is shown with a leading '#', e.g. Chipcode
     * ABC12 shows #ABC12. The line is hidden when neither is set.
     */
    private fun setOverlayInfo()
    {
        if(registration != null) {
            if(registration?.Chipcode != null) {
                personalVideoOverlayChipcode.visibility = View.VISIBLE
                personalVideoOverlayChipcode.text = String.format("#%s", registration!!.Chipcode)
            } else if(registration?.Bibtag != null) {
                personalVideoOverlayChipcode.visibility = View.VISIBLE
                personalVideoOverlayChipcode.text = String.format("#%s", registration!!.Bibtag)
            }
            else
                personalVideoOverlayChipcode.visibility = View.GONE

            // Uses DisplayName when it is non-null, otherwise the given and family names joined by
            // a space.
            personalVideoOverlayName.text = registration!!.DisplayName ?: String.format("%s %s", registration!!.GivenName, registration!!.FamilyName)
            // The caption comes from the clip at the player's current window. It is hidden when
            // there is no player or the clip has no caption.
            val selectedIndex = videoPlayer?.currentWindowIndex
            val clip = if(selectedIndex != null) participantVideoResponse?.Clips?.get(selectedIndex) else null
            if(clip?.Caption != null) {
                personalVideoOverlayParticipantResult.visibility = View.VISIBLE
                personalVideoOverlayParticipantResult.text = clip.Caption
            }
            else
                personalVideoOverlayParticipantResult.visibility = View.GONE
        }
    }

    private fun setOverlayTimeStamp()
    {
        // Polls the countdown of the current clip until it has run out
        var shouldRun = true
        // Ticks every 250 ms, starting at once. takeWhile ends the stream on the first tick after
        // shouldRun turns false, and each call from onTracksChanged starts a poll of its own.
        Observable.interval(0, 250, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .takeWhile { _ -> shouldRun }
                .map{ videoPlayer!!.currentWindowIndex }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ selectedIndex ->
                    val countdown : Int? = participantVideoResponse?.Clips?.get(selectedIndex)?.CountdownToS
                    if(countdown != null) {
                        // Seconds left are CountdownToS minus the whole seconds played in the
                        // current clip, e.g. countdown 10 at 3700 ms gives 10 - 3 = 7. When this
                        // goes negative, or the clip has no countdown, the label is hidden and the
                        // poll stops.
                        val calculatedTime = countdown - (videoPlayer?.currentPosition!! / 1000)

                        if(calculatedTime >= 0) {
                            personalVideoOverlayTimeStamp.text = String.format("%s", calculatedTime)
                            personalVideoOverlayTimeStamp.visibility = View.VISIBLE
                            return@subscribe
                        }
                    }
                    personalVideoOverlayTimeStamp.visibility = View.GONE
                    shouldRun = false
                },
                        //onError
                { error ->
                    shouldRun = false
                    Timber.e(error)
                })
    }

    /**
     * Child 0 of contentLayout is the title row, so clip i sits at child i + 1. That row gets
     * colorPrimary and the other rows the normal text color. Returns early when there is no
     * player.
     */
    private fun setContentTableIndexTextColor()
    {
        val currentIndex = videoPlayer?.currentWindowIndex ?: return

        Timber.d("onPositionDiscontinuity, playing index number %s", currentIndex)

        //selected index reset
        val lastLineIndex = contentLayout.childCount

        for(lineIndex in 1..lastLineIndex) {
            val lineView = contentLayout.getChildAt(lineIndex) as TextView?
            lineView?.run { setTextColor(if (lineIndex == currentIndex + 1) this@PersonalVideoActivity.resources.getColor(R.color.colorPrimary) else this@PersonalVideoActivity.resources.getColor(R.color.text_primary_light)) }
        }
    }

    /**
     * Maps a row back to its clip by subtracting the title row, e.g. child 3 is clip 2, then seeks
     * to the start of that window.
     */
    private fun onContentTableTextClick(repView : TextView)
    {
        val i = contentLayout.indexOfChild(repView) - 1
        Timber.d("clicked index #%s", i)
        videoPlayer?.seekTo(i, 0)
    }

    override fun onLoadingChanged(isLoading: Boolean) {Timber.d("onLoadingChanged: %s", isLoading)}
    override fun onPositionDiscontinuity() {
        Timber.d("onPositionDiscontinuity")
    }
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
        Timber.d("onPlaybackParametersChanged")
    }
    /**
     * Serves as the signal that playback has moved to another clip: it refreshes the caption,
     * restarts the countdown poll and moves the highlighted row.
     */
    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        Timber.d("onTracksChanged")

        setOverlayInfo()

        setOverlayTimeStamp()
        setContentTableIndexTextColor()
    }
    /**
     * Audio follows video: paused while video buffers, ends or is paused, re-synced and resumed
     * when video is ready and playing.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                Timber.d("onPlayerStateChanged: BUFFERING")
                pauseAudioPlayer()
            }
            Player.STATE_ENDED -> {
                Timber.d("onPlayerStateChanged: ENDED")
                pauseAudioPlayer()
            }
            Player.STATE_IDLE -> Timber.d("onPlayerStateChanged: IDLE")
            // Runs on every READY, so the markers are placed again once clip durations are known.
            Player.STATE_READY -> {
                showTimeLines()
                Timber.d("onPlayerStateChanged: READY")
                // A pause from the controls is READY with playWhenReady false.
                if (playWhenReady) tryPlayAudioPlayer() else pauseAudioPlayer()
            }
        }
    }
    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {
        Timber.d("onTimelineChanged")
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        Timber.d("onRepeatModeChanged")
    }

    /**
     * Playback errors are only logged, and nothing is retried.
     */
    override fun onPlayerError(error: ExoPlaybackException?) {
        Timber.d("onPlayerError")
        Timber.e(error)
    }

    override fun onDownstreamFormatChanged(trackType: Int, trackFormat: Format?, trackSelectionReason: Int, trackSelectionData: Any?, mediaTimeMs: Long) {
        Timber.d("onDownstreamFormatChanged")
    }
    override fun onLoadCanceled(dataSpec: DataSpec?, dataType: Int, trackType: Int, trackFormat: Format?, trackSelectionReason: Int, trackSelectionData: Any?, mediaStartTimeMs: Long, mediaEndTimeMs: Long, elapsedRealtimeMs: Long, loadDurationMs: Long, bytesLoaded: Long) {
        Timber.d("onLoadCanceled")
    }

    override fun onLoadCompleted(dataSpec: DataSpec?, dataType: Int, trackType: Int, trackFormat: Format?, trackSelectionReason: Int, trackSelectionData: Any?, mediaStartTimeMs: Long, mediaEndTimeMs: Long, elapsedRealtimeMs: Long, loadDurationMs: Long, bytesLoaded: Long) {
        Timber.d("onLoadCompleted")
    }

    override fun onLoadError(dataSpec: DataSpec?, dataType: Int, trackType: Int, trackFormat: Format?, trackSelectionReason: Int, trackSelectionData: Any?, mediaStartTimeMs: Long, mediaEndTimeMs: Long, elapsedRealtimeMs: Long, loadDurationMs: Long, bytesLoaded: Long, error: IOException?, wasCanceled: Boolean) {
        Timber.d("onLoadError")
        Timber.e(error)
    }

    /**
     * The single-argument callback belongs to ExtractorMediaSource, and the only such source here
     * is the audio one.
     */
    override fun onLoadError(error: IOException?) {
        Timber.d("Error loading audiotrack")
        Timber.e(error)
    }

    override fun onLoadStarted(dataSpec: DataSpec?, dataType: Int, trackType: Int, trackFormat: Format?, trackSelectionReason: Int, trackSelectionData: Any?, mediaStartTimeMs: Long, mediaEndTimeMs: Long, elapsedRealtimeMs: Long) {
        Timber.d("onLoadStarted")
    }

    override fun onUpstreamDiscarded(trackType: Int, mediaStartTimeMs: Long, mediaEndTimeMs: Long) {
        Timber.d("onUpstreamDiscarded")
    }

    /**
     * Uses a track selector separate from the video's. The starting volume follows the stored mute
     * setting, and although playWhenReady is set now, nothing plays until tryPlayAudioPlayer
     * prepares a source.
     */
    private fun initAudioPlayer() {
        audioPlayer = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(this), DefaultTrackSelector(AdaptiveTrackSelection.Factory(DefaultBandwidthMeter())))
        audioPlayer?.volume = if(PersonalVideoSettings.getMuteAudio(this)) 0.toFloat() else 1.toFloat()

        audioPlayer?.playWhenReady = true
    }

    private fun initVideoPlayer() {
        // Shows all clips as one bar; showTimeLines marks the clip boundaries on it.
        personalVideoPlayer.setShowMultiWindowTimeBar(true)
        personalVideoPlayer!!.requestFocus()
        videoHandler = Handler()
        mediaDataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, null))
        val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory(DefaultBandwidthMeter())
        trackSelector = DefaultTrackSelector(adaptiveTrackSelectionFactory)
        videoPlayer = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(this), trackSelector!!)
        // Volume 0 leaves the audio player as the only sound.
        videoPlayer?.volume = 0.toFloat()

        videoPlayer?.playWhenReady = true
        videoPlayer?.addListener(this)
        personalVideoPlayer!!.setPlayer(videoPlayer)
    }

    private fun setupCustomControls()
    {
        personalVideoMuteButton.setImageDrawable(if(PersonalVideoSettings.getMuteAudio(this)) resources.getDrawable(R.drawable.ic_volume_off_white_48dp) else resources.getDrawable(R.drawable.ic_volume_up_white_48dp))
        personalVideoMuteButton.setOnClickListener(object  : View.OnClickListener
        {
            override fun onClick(v: View?) {
                // Toggles between exactly 1 and 0 and stores whether the volume is now 0. The icon
                // is chosen from the new volume.
                audioPlayer?.volume = if(audioPlayer?.volume == 1.toFloat()) 0.toFloat() else 1.toFloat()
                PersonalVideoSettings.setMuteAudio(this@PersonalVideoActivity, audioPlayer?.volume == 0.toFloat())
                personalVideoMuteButton.setImageDrawable(if(audioPlayer?.volume == 1.toFloat()) resources.getDrawable(R.drawable.ic_volume_up_white_48dp) else resources.getDrawable(R.drawable.ic_volume_off_white_48dp))
            }
        })

        videoControlPlayList.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                // While the table is open, a timeout of -1 keeps the controls on screen. Closing
                // restores a 3000 ms timeout and removes the rows, so each opening rebuilds them
                // from the clip list.
                if(contentLayout.visibility == View.VISIBLE) {
                    personalVideoPlayer?.setControllerShowTimeoutMs(3000)
                    contentLayout?.visibility = View.GONE
                    contentLayout?.removeAllViews()
                } else{
                    personalVideoPlayer?.setControllerShowTimeoutMs(-1)
                    createAndShowContentTable()
                    setContentTableIndexTextColor()
                }
            }
        })

        personalVideoPlayer.setControllerVisibilityListener(object : PlaybackControlView.VisibilityListener
        {
            override fun onVisibilityChange(visibility: Int) {
                // The toolbar appears and disappears together with the playback controls.
                personalVideoToolbar.visibility = visibility
            }
        })
    }

    /**
     * Adds a title row, then one row per clip in clip order, which is the child layout that
     * setContentTableIndexTextColor and onContentTableTextClick expect. Rows with a caption are 40
     * dp tall with 12 dp side margins, and rows without one wrap their content.
     */
    private fun createAndShowContentTable()
    {
        val paramsMargin : LinearLayout.LayoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, DpConverter.dpToPx(40f))

        paramsMargin.setMargins(DpConverter.dpToPx(12f), 0, DpConverter.dpToPx(12f), 0)
        participantVideoResponse?.Clips?.let { clips ->
            val titleRep = TextView(this)
            titleRep.setTextColor(titleRep.resources.getColor(nl.sybelix.common.R.color.text_secondary_light))
            titleRep.isAllCaps = true
            titleRep.gravity = Gravity.CENTER_VERTICAL
            titleRep.text = "Video contents"
            titleRep.layoutParams = paramsMargin
            contentLayout.addView(titleRep)

            clips.forEach {
                val repView = TextView(this)
                repView.setTextColor(this.resources.getColor(R.color.text_primary_light))
                repView.text = it.Caption ?: ""
                repView.gravity = Gravity.CENTER_VERTICAL
                repView.layoutParams = if(it.Caption.isNullOrEmpty()) LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT) else paramsMargin
                repView.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?)
                    {
                        onContentTableTextClick(v as TextView)
                    }
                })
                contentLayout.addView(repView)
            }
        }
        contentLayout.visibility = View.VISIBLE
    }

    /**
     * Called on every READY with playWhenReady true. The audio source is created and prepared only
     * the first time, and each call then re-syncs and resumes the audio through resumeAudioPlayer.
     */
    private fun tryPlayAudioPlayer() {
        val extractorsFactory = DefaultExtractorsFactory()

        if(audioSource == null) {
            audioHandler = Handler()
            audioSource = ExtractorMediaSource(Uri.parse("https://audio-stream.example/audiotrack.mp3"), mediaDataSourceFactory, extractorsFactory, audioHandler, this)

            // prepare with resetPosition false and resetState true, matching the call in
            // resumeAudioPlayer.
            audioPlayer?.prepare(audioSource, false, true)
        }

        resumeAudioPlayer()
    }

    private fun pauseAudioPlayer() {
        audioPlayer?.playWhenReady = false
        audioPlayer?.playbackState
    }

    private fun resumeAudioPlayer() {
        // Audio position is the summed duration of the finished clips plus the position in the current one
        var currentPosition: Long = 0
        videoPlayer!!.currentWindowIndex.run {
            var i = 0
            // Walks windows 0 through the current one. Earlier windows add their full durationMs
            // and the current one adds the player's position, e.g. clips of 8000 and 6000 ms with
            // 2500 ms played in the third give 16500 ms.
            while (i <= this) {
                val window = Timeline.Window()
                videoPlayer!!.currentTimeline.getWindow(i, window)

                currentPosition += if (videoPlayer!!.currentWindowIndex != i) (window.durationMs) else videoPlayer!!.currentPosition
                i += 1
            }
        }

        Timber.d("Seeking audioplayer to position %s", currentPosition)
        audioPlayer?.seekTo(currentPosition)

        // Re-prepares the same source without resetting position, after the seek above has set it.
        audioPlayer?.playWhenReady = true
        audioPlayer?.prepare(audioSource, false, true)
    }

    /**
     * Releases both players; the companion values remain set.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayers()
    }

    private fun releasePlayers() {
        if (videoPlayer != null) {
            shouldAutoPlay = videoPlayer!!.playWhenReady
            videoPlayer!!.release()
            videoPlayer = null
            trackSelector = null
        }
        if(audioPlayer != null) {
            audioPlayer!!.release()
            audioPlayer = null
        }
    }

    /**
     * Marker k is the start of clip k + 1, in ms on the combined timeline, and is stored at i - 1
     * so that no marker sits at 0. For example, durations of 8000, 6000 and 5000 ms give markers
     * 8000 and 14000, and the last slot stays 0. The loop stops at the first window whose duration
     * is still unknown, leaving later slots at 0.
     */
    private fun showTimeLines()
    {
        val keyPositions = LongArray(videoPlayer!!.currentTimeline.windowCount)
        var currentPositionSummed = 0.toLong()

        for (i in 0 until videoPlayer!!.currentTimeline.windowCount)
        {
            val window = Timeline.Window()
            videoPlayer!!.currentTimeline.getWindow(i, window)

            if(window.durationUs == C.TIME_UNSET)
                break

            if(i != 0) {
                keyPositions[i - 1] = currentPositionSummed
            }
            currentPositionSummed += C.usToMs(window.durationUs)
        }

        // Hands the array to the IntervalTimeBar registered under the player's standard progress
        // id.
        findViewById<IntervalTimeBar>(R.id.exo_progress).setTimelineMarkerPositionsInMs(keyPositions)
    }
}

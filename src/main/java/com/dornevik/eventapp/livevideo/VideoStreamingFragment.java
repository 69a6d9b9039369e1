/*
 * Hosts the live video player inside a draggable panel that collapses to a small icon or mini
 * player and expands to show the stream with its controls. Callers push each event status into
 * setupVideo, which records the stream URL, shows the panel and handles the stream vanishing or
 * coming back, while VideoStreamingView reports end and error through the listener methods.
 * Expanding the panel for the first time since a reset loads the URL and plays it, and a
 * main-thread handler fades the controls out after a delay. The instance is retained, so its flags
 * outlive view recreation and onResume reapplies them to the new views; onAttach casts the host to
 * VideoStreamingFragmentListener.
 */
package com.dornevik.eventapp.livevideo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.SnackbarContentLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.api.EventApiClient;
import com.dornevik.eventapp.livetracking.models.GetPositionResponse;
import com.dornevik.eventapp.livevideo.views.DraggablePanel;
import com.dornevik.eventapp.livevideo.views.VideoStreamingControlView;
import com.dornevik.eventapp.livevideo.views.VideoStreamingView;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.util.AnimationListenerAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import nl.sybelix.common.AnalyticsWrapper;

import timber.log.Timber;

public class VideoStreamingFragment extends Fragment implements View.OnClickListener, VideoStreamingView.VideoStreamingEventListener {

    private DraggablePanel draggablePanel;
    private VideoStreamingView videoStreamingView;
    private VideoStreamingControlView videoControlView;
    private RelativeLayout controlPanel;
    private RelativeLayout titleContainer;
    /**
     * Set once a video is reported; onCreateView uses it to make a recreated panel visible again.
     */
    private boolean showingPlayer;
    private String videoUrl;

    /**
     * One-shot flags filled by onSaveInstanceState or from the saved bundle, then consumed by
     * onResume to resume playback and re-expand.
     */
    private boolean shouldMaximize;
    private boolean shouldStartPlaying;

    /**
     * Set together with clickedOnPlayer on first expansion, but no close or reset clears it;
     * setupVideo uses it to keep the panel on screen when the stream disappears.
     */
    private boolean clickedOnPlayerOnce;

    /**
     * True once an expansion has loaded and started the stream; the close button and onStop clear
     * it so the next expansion loads the URL again.
     */
    private boolean clickedOnPlayer;


    private VideoStreamingFragmentListener listener;

    /**
     * True from a stream end or error until a different URL arrives; while set, the control view
     * stays hidden and the panel reacts only to handle clicks.
     */
    private boolean videoEnded;

    /**
     * Full height in pixels from setScreenSize; the portrait listener scales the control and title
     * heights against it.
     */
    private int bgFullHeight;


    // listeners
    DraggablePanel.OnStateChangeListener portraitDraggablePanelListener = new DraggablePanelStateChangeListener() {
        @Override
        public void onPercentageChange(float percent) {

            // controlPanel is nulled in onDestroyView, so drag callbacks arriving without a view
            // do nothing.
            if (controlPanel == null) return;

            ViewGroup.LayoutParams layoutParams = controlPanel.getLayoutParams();

            // Height follows the drag: with bgFullHeight 1920 and percent 0.5 the panel is 960 px
            // tall, and at percent 0 the width also drops to 0 so it takes no space.
            layoutParams.height = (int) (percent * bgFullHeight);
            layoutParams.width = (percent > 0) ? ViewGroup.LayoutParams.MATCH_PARENT : 0;

            controlPanel.setLayoutParams(layoutParams);
            controlPanel.setAlpha(percent);

            if(titleContainer == null) return;

            ViewGroup.LayoutParams titleParams = titleContainer.getLayoutParams();

            titleParams.height = (int) (percent * bgFullHeight);
            titleParams.width = (percent > 0) ? ViewGroup.LayoutParams.MATCH_PARENT : 0;

            titleContainer.setLayoutParams(titleParams);
            titleContainer.setAlpha(percent);
        }
    };

    /**
     * In landscape the controls stay full size whenever the panel is not fully collapsed and only
     * fade, while collapse and expand toggle the host's fullscreen mode.
     */
    DraggablePanel.OnStateChangeListener landscapeDraggablePanelListener = new DraggablePanelStateChangeListener() {
        @Override
        public void onCollapsed() {
            super.onCollapsed();

            setFullscreen(false);
        }

        @Override
        public void onExpanded() {
            // The base onExpanded shows the controls, schedules their hiding and starts playback
            // on the first expansion.
            super.onExpanded();

            setFullscreen(true);
        }

        @Override
        public void onPercentageChange(float percent) {

            if (controlPanel == null) return;

            ViewGroup.LayoutParams layoutParams = controlPanel.getLayoutParams();

            layoutParams.height = (percent > 0) ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
            layoutParams.width = (percent > 0) ? ViewGroup.LayoutParams.MATCH_PARENT : 0;

            controlPanel.setLayoutParams(layoutParams);
            controlPanel.setAlpha(percent);
        }
    };

    /**
     * Puts the fragment into the ended state: icon-sized collapse, handle-only clicks (which turn
     * into the retry snackbar), and no stored URL. The toast appears only when wasAvailableBefore
     * is true, so errors and streams that were never shown stay silent.
     */
    private void handleVideoStreamingEnd(boolean wasAvailableBefore) {
        videoEnded = true;

        // With the stream over, the size helper falls back to the icon dimensions rather than the
        // video aspect ratio.
        setDraggablePanelCollapsedSize(R.dimen.draggable_panel_collapsed_icon_width, R.dimen.draggable_panel_collapsed_icon_height);

        if (draggablePanel != null) {
            draggablePanel.collapse();
            draggablePanel.setOnlyHandleClick(true);
        }

        if (videoStreamingView != null) {
            videoStreamingView.setVideoUrl(null);
            videoStreamingView.setVideoEnded();
        }

        videoUrl = null;

        if (getActivity() != null && wasAvailableBefore) {
            Toast.makeText(getActivity(), R.string.live_video_stopped_playing, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Undoes the handle-only mode after a new URL arrives for an ended stream; it does not start
     * playback itself.
     */
    private void handleVideoStreamingRestart() {
        Timber.d("handleVideoStreamingRestart()");
        videoEnded = false;

        if (draggablePanel != null) {
            draggablePanel.setOnlyHandleClick(false);
        }

        if (videoStreamingView != null) {
            videoStreamingView.setImageViewBackgroundEnabled();
        }
    }

    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (controlPanel == null) return;

            // Cancels a fade still running so repeated posts do not stack animations.
            controlPanel.clearAnimation();

            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(750);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the fade the controls are set to GONE so they stop taking touches and
                    // space.
                    setControlsVisibility(false);
                }
            });

            controlPanel.startAnimation(animation);

            // The same animation instance also fades the control view, except when the stream has
            // ended and that view is already hidden.
            if (!videoEnded)
                videoControlView.startAnimation(animation);
        }
    };

    /**
     * Bound to the main looper so the runnable touches views on the UI thread whoever posts it.
     */
    private final Handler hideControlsHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs hideControlsRunnable on the main thread after millis. Each call replaces any pending post.
     */
    private void postHideControls(long millis) {
        // Removing first restarts the timer: a post with 2000 ms at t=0 and another at t=1500
        // hides the controls at 3500, not 2000.
        hideControlsHandler.removeCallbacks(hideControlsRunnable);
        hideControlsHandler.postDelayed(hideControlsRunnable, millis);
    }

    /**
     * The container follows visible, but the video control view stays hidden while videoEnded even
     * when visible is true.
     */
    private void setControlsVisibility(boolean visible) {
        if (controlPanel == null) return;


        controlPanel.setAlpha(visible ? 1.0f : 0f);
        controlPanel.setVisibility(visible ? View.VISIBLE : View.GONE);

        videoControlView.setAlpha((visible && !videoEnded) ? 1.0f : 0f);
        videoControlView.setVisibility((visible && !videoEnded) ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts the dimension resources to pixels; when the video size is known and the view is in
     * state 3 and playing, the height follows the video's aspect ratio. Example: width 320 with a
     * 1280x720 video gives ratio 0.5625 and height 180.
     */
    private void setDraggablePanelCollapsedSize(int width, int height) {
        if (draggablePanel == null) return;

        int newWidth = getResources().getDimensionPixelSize(width);
        int newHeight = getResources().getDimensionPixelSize(height);

        // draggablePanel and videoStreamingView are both nulled in onDestroyView, so the early
        // return above also covers this call.
        int[] originalVideoSize = videoStreamingView.getVideoSize();

        if (originalVideoSize != null && videoStreamingView.getState() == 3 && videoStreamingView.isPlaying()) {
            float ratio = (float) originalVideoSize[1] / originalVideoSize[0];

            newHeight = (int) (newWidth * ratio);
        }

        draggablePanel.setCollapsedSize(newWidth, newHeight);
    }


    private void setFullscreen(boolean fullscreen) {
        if (listener != null) {
            listener.toggleFullscreen(fullscreen);
        }
    }

    /**
     * Chooses the listener by orientation (wider than tall means landscape), installs it and
     * replays the current percentage so sizes are right after rotation without waiting for a drag.
     */
    private void setScreenSize(int width, int height) {

        // Stored first because the replayed portrait callback reads bgFullHeight.
        bgFullHeight = height;

        draggablePanel.setScreenSize(width, height);

        DraggablePanel.OnStateChangeListener changeListener = (width > height) ? landscapeDraggablePanelListener : portraitDraggablePanelListener;

        draggablePanel.setOnStateChangeListener(changeListener);
        changeListener.onPercentageChange(draggablePanel.getPercent());
    }


    private void setTranslucentStatusBar(boolean value) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.setTranslucentStatusFlag(value);
        }
    }

    /**
     * Sets the screen size of the activity, in orientation changes it is a bit more complicated
     * than normal
     *
     * @param view - the view to get the size from
     */
    private void setupScreenSizeComputation(View view) {
        // Landscape uses the real display size where the API offers it, falling back to display
        // metrics. Portrait waits for the first layout of the container and uses its measured
        // size, removing the listener so this runs once.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Point size = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);
                    setScreenSize(size.x, size.y);
                    return;
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    setScreenSize(view.getWidth(), view.getHeight());
                }
            });
        }
    }


    /**
     * The flag lets onCreateView restore visibility on a recreated view.
     */
    private void showPlayer() {
        if (draggablePanel != null) {
            draggablePanel.setVisibility(View.VISIBLE);
        }
        showingPlayer = true;
    }

    /**
     * The stored preference is the source of truth: it is read, flipped, applied to the icon and
     * the player volume, then saved.
     */
    private void toggleAudioButton(View v) {

        Boolean next = !LiveVideoSettingsHelper.getAudioOn(getContext());

        ((ImageView) v).setImageResource(next ? R.drawable.ic_volume_up_white_48dp : R.drawable.ic_volume_off_white_48dp);
        videoStreamingView.setVolume(next);

        LiveVideoSettingsHelper.setAudioOn(getContext(), next);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With setRetainInstance the fields already persist; the bundle covers recreation where
        // the retained instance is lost.
        if (savedInstanceState != null) {
            shouldStartPlaying = savedInstanceState.getBoolean("isPlaying", false);
            shouldMaximize = savedInstanceState.getBoolean("maximize", false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement the listener.
        listener = (VideoStreamingFragmentListener) context;
    }

    /**
     * Returns true when back was used to collapse an open panel, and false otherwise so the caller
     * can handle back normally.
     */
    public boolean onBackPressed() {
        if (draggablePanel != null && !draggablePanel.isCollapsed()) {
            draggablePanel.collapse();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {

        int viewID = v.getId();

        Context context = getContext();
        String eventName = null;

        // Close resets the player and clickedOnPlayer so the next expansion reloads the stream;
        // minimize only collapses and keeps playback state.
        if(viewID == R.id.close_video_streaming_button) {
            videoStreamingView.reset();
            clickedOnPlayer = false;
            setDraggablePanelCollapsedSize(R.dimen.draggable_panel_collapsed_icon_width, R.dimen.draggable_panel_collapsed_icon_height);
            draggablePanel.collapse();

            eventName = "live_video_close_button";

        } else if (viewID == R.id.toggle_audio_button) {
            toggleAudioButton(v);

            eventName = "live_video_toggle_audio";

        } else if ((viewID == R.id.minimize_button) || (viewID == R.id.minimize_text_view)) {
            draggablePanel.collapse();

            eventName = "live_video_minimize";
        }

        // Analytics are sent only for the three handled ids.
        if (eventName != null)
            AnalyticsWrapper.sendButtonPressEvent(context, eventName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields survive rotation while views are rebuilt, which is why onDestroyView drops view
        // references and onResume reapplies state.
        setRetainInstance(true);

        setTranslucentStatusBar(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_streaming_fragment, container, false);

        videoStreamingView = view.findViewById(R.id.video_streaming_view);
        videoControlView = view.findViewById(R.id.video_control_view);
        draggablePanel = view.findViewById(R.id.draggable_panel);
        controlPanel = view.findViewById(R.id.video_controls_container);
        titleContainer = view.findViewById(R.id.video_title_container);

        videoStreamingView.setListener(this);
        videoStreamingView.setControlView(videoControlView);

        view.findViewById(R.id.minimize_button).setOnClickListener(this);
        view.findViewById(R.id.minimize_text_view).setOnClickListener(this);

        ImageView audioButton = view.findViewById(R.id.toggle_audio_button);
        // The icon shows the current preference, the same rule toggleAudioButton applies.
        audioButton.setTag(!LiveVideoSettingsHelper.getAudioOn(getContext()));
        audioButton.setImageResource(LiveVideoSettingsHelper.getAudioOn(getContext()) ? R.drawable.ic_volume_up_white_48dp : R.drawable.ic_volume_off_white_48dp);
        audioButton.setOnClickListener(this);

        View closeButton = view.findViewById(R.id.close_video_streaming_button);
        closeButton.setOnClickListener(this);

        if (showingPlayer) draggablePanel.setVisibility(View.VISIBLE);

        // Sizes come from the activity's container, not from this fragment's view.
        setupScreenSizeComputation(getActivity().findViewById(R.id.main_activity_container));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        draggablePanel = null;
        videoStreamingView = null;
        controlPanel = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views may be new after recreation, so the stored URL is passed again.
        if (videoUrl != null && videoStreamingView != null) videoStreamingView.setVideoUrl(videoUrl);

        // Fullscreen is used only in landscape orientation with the panel open.
        boolean panelOpen = draggablePanel != null && !draggablePanel.isCollapsed();

        setFullscreen(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && panelOpen);

        // While playing, controls hide after 500 ms; if never opened or ended they hide at once;
        // otherwise they are left as they are.
        if (videoStreamingView.isPlaying()) postHideControls(500);
        else if (!clickedOnPlayer || videoEnded) setControlsVisibility(false);

        // Handle-only while ended, so a tap leads to the retry snackbar instead of opening the
        // panel.
        draggablePanel.setOnlyHandleClick(videoEnded);

        // The mini-player size is used only when the player was opened and the stream is live,
        // otherwise the icon size.
        boolean useVideoSize = clickedOnPlayer && !videoEnded;

        setDraggablePanelCollapsedSize(
                useVideoSize ? R.dimen.draggable_panel_collapsed_video_width : R.dimen.draggable_panel_collapsed_icon_width,
                useVideoSize ? R.dimen.draggable_panel_collapsed_video_height : R.dimen.draggable_panel_collapsed_icon_height);

        videoStreamingView.setVolume(LiveVideoSettingsHelper.getAudioOn(getContext()));

        videoStreamingView.setShowIcon(!clickedOnPlayer || videoEnded);

        if (videoEnded) videoStreamingView.setVideoEnded();

        // Both flags are cleared before use so a later resume does not replay them.
        if (shouldStartPlaying) {
            shouldStartPlaying = false;
            videoStreamingView.play();

            if (shouldMaximize) {
                shouldMaximize = false;
                draggablePanel.expand();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Recomputed from the live view: playing with the panel collapsed saves isPlaying true and
        // maximize false.
        shouldStartPlaying = (videoStreamingView != null) && videoStreamingView.isPlaying();
        shouldMaximize = shouldStartPlaying && !draggablePanel.isCollapsed();

        outState.putBoolean("isPlaying", shouldStartPlaying);
        outState.putBoolean("maximize", shouldMaximize);
    }

    @Override
    public void onStop() {
        super.onStop();

        // isChangingConfigurations is true during rotation, so the stream keeps going there;
        // leaving otherwise resets the player and collapses the panel to the icon.
        if (!getActivity().isChangingConfigurations()) {
            // we only stop the stream when not rotating

            videoStreamingView.reset();
            clickedOnPlayer = false;
            setDraggablePanelCollapsedSize(R.dimen.draggable_panel_collapsed_icon_width, R.dimen.draggable_panel_collapsed_icon_height);
            draggablePanel.collapse();
        }
    }

    @Override
    public void onVideoStreamingEnded() {
        // true because the stream was playing, so the stopped toast is shown.
        handleVideoStreamingEnd(true);
    }

    @Override
    public void onVideoStreamingError() {
        // Ends silently, then simulates a close tap (which also sends the close analytics event)
        // to reset the player and clickedOnPlayer, and applies the ended state once more after
        // that reset.
        handleVideoStreamingEnd(false);

        View view = getView();

        if (view != null) view.findViewById(R.id.close_video_streaming_button).performClick();

        handleVideoStreamingEnd(false);
    }

    /**
     * Starts or stops the video, will be either when detected from backend
     * or when buffering error occurs
     *
     * @param position - the position response from the API
     */
    public void setupVideo(GetPositionResponse position) {
        // A change of URL counts as a new stream, including the first one while videoUrl is null;
        // after an end, videoUrl is null again, so any URL triggers a restart.
        if (position.hasVideo) {
            boolean isStreamingNow = !position.videoUrl.equals(videoUrl);

            videoUrl = position.videoUrl;

            // Only an opened player gets the URL now; otherwise onExpanded loads it on the next
            // expansion.
            if (clickedOnPlayer && videoStreamingView != null) {
                // the player was opened before, so pass it the current url

                videoStreamingView.setVideoUrl(videoUrl);
            }

            showPlayer();

            if (isStreamingNow && videoEnded) {
                // when the video is streaming now after it has ended
                handleVideoStreamingRestart();
            }
        } else if (!videoEnded) {
            // the video had not ended yet,
            // but now it is not available anymore

            boolean videoWasAvailable = draggablePanel != null && draggablePanel.getVisibility() == View.VISIBLE;

            // A player the user has opened stays on screen in the ended state; one never opened is
            // hidden completely.
            if (clickedOnPlayerOnce) {
                if (videoStreamingView != null) {
                    videoStreamingView.stopAndRelease();
                    videoStreamingView.setVideoEnded();
                }
            } else {
                showingPlayer = false;

                if (draggablePanel != null) draggablePanel.setVisibility(View.GONE);
            }

            // Sets videoEnded, so further no-video responses skip this branch until a stream
            // returns.
            handleVideoStreamingEnd(videoWasAvailable);
        }
    }

    /**
     * Behaviour shared by both orientations; as an inner class it reads and changes the fragment's
     * fields directly.
     */
    public abstract class DraggablePanelStateChangeListener implements DraggablePanel.OnStateChangeListener {

        @Override
        public void onCollapsed() {

        }

        @Override
        public void onExpanded() {
            // Shows the controls and hides them after 2 s; the first expansion since a reset also
            // loads the URL and plays it.
            setControlsVisibility(true);

            postHideControls(2000);

            if (!clickedOnPlayer) {
                videoStreamingView.setVideoUrl(videoUrl);
                videoStreamingView.play();

                clickedOnPlayer = true;
                clickedOnPlayerOnce = true;
            }

            int width = getResources().getDimensionPixelSize(R.dimen.draggable_panel_collapsed_video_width);
            int height = getResources().getDimensionPixelSize(R.dimen.draggable_panel_collapsed_video_height);

            if (draggablePanel != null) {
                draggablePanel.setCollapsedSize(width, height);
            }

            // Sets the mini-player size once more through the helper, which may replace the height
            // with the video's aspect ratio while it plays.
            setDraggablePanelCollapsedSize(R.dimen.draggable_panel_collapsed_video_width, R.dimen.draggable_panel_collapsed_video_height);
        }

        @Override
        public void onOnlyHandledClickClick() {
            // Only acts while the stream has ended: a retry adds a spinner to the snackbar layout,
            // fetches the status once and feeds it to setupVideo, and errors are only logged.
            if (videoEnded && getActivity() != null) {

                Snackbar.make(getView(), R.string.live_video_not_available, Snackbar.LENGTH_LONG).setAction(R.string.retry, v -> {
                    if (v == null) return;

                    ((SnackbarContentLayout) v.getParent()).addView(new ProgressBar(getContext()));

                    EventApiClient
                            .getLiveService()
                            .getEventStatus(EventApp.getApp().getEventId())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<GetPositionResponse>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(GetPositionResponse getPositionResponse) {
                                    setupVideo(getPositionResponse);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Timber.e(e);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }).show();
            }
        }

        @Override
        public void onTouch() {
            // Touches on a collapsed panel are ignored; otherwise the controls show and the 2 s
            // hide timer restarts.
            if (draggablePanel == null || draggablePanel.isCollapsed()) return;

            setControlsVisibility(true);

            postHideControls(2000);
        }
    }

    public interface VideoStreamingFragmentListener {
        void toggleFullscreen(boolean fullscreen);
    }
}

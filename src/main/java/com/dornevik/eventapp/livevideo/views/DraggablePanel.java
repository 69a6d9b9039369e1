/*
 * Resizes a panel between a small collapsed box and the full screen size as the user drags, swipes
 * or taps it, keeping progress in percent (0 collapsed, 1 expanded). On down, onTouchEvent records
 * the start point and time. On move, it maps the drag through calcPercent into percent and applies
 * it with resizePercent. On up, it tries a swipe, then a quick tap, and otherwise animates to the
 * nearer end with startResizeAnimation, whose frames call resizePercent and whose end listener
 * settles collapsed and percent and notifies the listener. Only collapsed survives instance-state
 * saving.
 */
package com.dornevik.eventapp.livevideo.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.util.AnimationListenerAdapter;
import com.dornevik.eventapp.util.Point;

/**
 * DraggablePanel
 * <p/>
 * A draggable panel with simple interactive animations.
 *
 */
public class DraggablePanel extends FrameLayout {

    /**
     * collapsed is the settled state; dragging spans a handled down until its up or cancel;
     * animating makes onTouchEvent swallow every event and is cleared only when a resize animation
     * ends.
     */
    private boolean collapsed = true, dragging = false, animating = false;
    /**
     * All in pixels; screenW and screenH start as the display size and define the fully expanded
     * size.
     */
    private float screenW, screenH, collapsedW, collapsedH, margin, swipeMinDistancePx;
    private float percent = 0; // 0: collapsed size, 1: expanded size
    /**
     * Raw screen coordinates of the down event, the origin for the drag offset passed to
     * calcPercent.
     */
    private Point draggingStartPoint;
    private long draggingStartTime;
    /**
     * When true, touches never resize the panel and a quick tap only calls
     * onOnlyHandledClickClick.
     */
    private boolean onlyHandleClick = false;

    private OnStateChangeListener onStateChangeListener = null;

    /*
     *------------  BASIC FUNCTIONS   --------------------
     */
    public DraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggablePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Maps the drag offset to percent, scaling the vertical part by 1.3 so a drag of about 77% of
     * the screen height covers the whole range. With screenH 1000: collapsed with y 400 gives
     * 0.52; expanded with y -200 gives 1 - 0.26 = 0.74. Out-of-range offsets leave percent
     * unchanged and return false, a result the touch handler ignores.
     */
    private boolean calcPercent(Point draggingEndPoint) {
        // calc movement
        float dY = (float) draggingEndPoint.y / (float) screenH;
        dY = dY * 1.3f;
        // expand: from 0% to 100%,   collapse: from -100% to 0%
        if (collapsed) {
            if (dY >= 0 && dY <= 1) {
                percent = dY;
                return true;
            } else
                return false;
        } else {
            // Below -1 the percent goes negative; resizePercent then clamps the size to the
            // collapsed box through Math.max.
            if (dY <= 0) {
                percent = 1 + dY;
                return true;
            } else
                return false;
        }
    }

    /**
     * The first resizePercent, reached through setCollapsedSize, runs before margin is read and
     * before the view has layout params, so it only sets the background.
     */
    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        screenW = getContext().getResources().getDisplayMetrics().widthPixels;
        screenH = getContext().getResources().getDisplayMetrics().heightPixels;

        Resources r = getResources();
        this.setCollapsedSize(r.getDimensionPixelSize(R.dimen.draggable_panel_collapsed_icon_width),
                r.getDimensionPixelSize(R.dimen.draggable_panel_collapsed_icon_height));

        margin = getContext().getResources().getDimensionPixelSize(R.dimen.draggable_panel_margin);
        // At density 3 this is 30 px.
        swipeMinDistancePx = 10 * getResources().getDisplayMetrics().density; //10dp,  dp to pixel
    }

    /**
     * Width and height never drop below the collapsed size. The margin shrinks linearly to 0 at
     * full size: margin 16 at newPercent 0.25 gives 12. Without layout params, only the background and the
     * listener are updated.
     */
    private void resizePercent(float newPercent) {

        // On a 1080 x 1920 screen, newPercent 0.5 gives 540 x 960 unless the collapsed size is
        // larger.
        float width = Math.max(screenW * newPercent, collapsedW);
        float height = Math.max(screenH * newPercent, collapsedH);
        int marginDir = (int) (margin * (1 - newPercent));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
            layoutParams.bottomMargin = marginDir;
            layoutParams.rightMargin = marginDir;
            // Reassigning the params requests a new layout so the size and margins take effect.
            setLayoutParams(layoutParams);

            Log.d("DraggablePanel", String.format("resizePercent() new size = %s x %s", width, height));
        }
        // Black dimming with alpha = (int)(240 * newPercent^4) placed in the top byte. For newPercent 0.5 that is
        // 15; for newPercent 1 it is 240. Values over 127 wrap the int negative, which is still the
        // intended ARGB bit pattern.
        setBackgroundColor(((int) (30 * 8 * (Math.pow(newPercent, 4)))) * 0x1000000);

        // Called for every drag event and every animation frame, not only at the end.
        if (onStateChangeListener != null)
            onStateChangeListener.onPercentageChange(newPercent);
    }

    /**
     * A release counts as a swipe only within 200 ms of the down and at least swipeMinDistancePx
     * from the down point. A swipe starts the expand or collapse animation and returns true;
     * otherwise nothing changes and the caller falls back to tap or snap handling.
     */
    private boolean tryHandleSwipe(float endX, float endY) {
        if (System.currentTimeMillis() - draggingStartTime > 200) {
            // the drag was too long (longer than 200 ms); not to be seen as a swipe
            return false;
        }

        // get distance between drag start and swipe end points
        double distance = Math.sqrt(Math.pow(endX - draggingStartPoint.x, 2)
                + Math.pow(endY - draggingStartPoint.y, 2));
        // if the distance didn't exceed the required minimum; the swipe is not valid
        if (distance < swipeMinDistancePx)
            return false;

        // if we got this far, the swipe is valid; let's figure out it's direction by calculation it's angle
        Log.d("DraggablePanel", "similSwipe()");
        // The vector runs from the end back to the start, and screen y grows downward, so a
        // positive angle means the finger moved up. Straight up gives about 1.57 and up-right at
        // 45 degrees about 2.36, both expanding. An up-right move three times wider than tall
        // gives about 2.82 and collapses, as does any downward or purely sideways move.
        double angle = Math.atan2(draggingStartPoint.y - endY, draggingStartPoint.x - endX);
        boolean upwardSwipe = (angle > 0 && angle < 2.5);
        if (upwardSwipe) {
            // upward swipe; expand the view
            startResizeAnimation(false);// expand
        } else {
            // otherwise; collapse the view
            startResizeAnimation(true); // collapse
        }

        return true;
    }

    /**
     * Snaps to the nearer end: percent 0.3 collapses, and 0.5 or more expands.
     */
    private void startResizeAnimation() {
        // If percent < 0.5 : collapse, else : expand
        startResizeAnimation(percent < 0.5f);
    }

    /**
     * Moves the size from the current percent toward 0 or 1, eased by the interpolator. Going from
     * 0.7 to collapsed gives animationPercent -0.7 and a duration of 150 + 105 = 255 ms. The
     * frames do not write percent; it keeps its start value until the end listener sets it.
     */
    private void startResizeAnimation(final boolean toCollapsed) {
        final float startPercent = percent;
        final float animationPercent = toCollapsed ? (-startPercent) : (1 - startPercent);
        Log.d("DraggablePanel", String.format("startResizeAnimation() animationPercent = %.2f", animationPercent));

        Animation resizeAnimation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                float tempPercent = startPercent + animationPercent * interpolatedTime;
                resizePercent(tempPercent);
            }
        };
        resizeAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                collapsed = toCollapsed;
                percent = toCollapsed ? 0 : 1.0f;
                if (onStateChangeListener != null) {
                    if (collapsed)
                        onStateChangeListener.onCollapsed();
                    else
                        onStateChangeListener.onExpanded();
                }
            }
        });
        resizeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        resizeAnimation.setDuration((long) (150 + 150 * Math.abs(animationPercent)));
        startAnimation(resizeAnimation);
    }

    /**
     * While collapsed, the panel takes every gesture from its children so onTouchEvent sees it;
     * when expanded, children get touches first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return collapsed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("DraggablePanel", "onTouchEvent()");
        if (animating) {
            return true;
        }
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Recorded even in click-only mode, because ACTION_UP uses it to detect a tap.
                draggingStartTime = System.currentTimeMillis();
                if (!onlyHandleClick) {
                    dragging = true;
                    draggingStartPoint = new Point(ev.getRawX(), ev.getRawY());
                    if (onStateChangeListener != null)
                        onStateChangeListener.onTouch();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!onlyHandleClick) {
                    if (dragging) {
                        // If the offset points the wrong way for the current state, calcPercent
                        // leaves percent as it was and resizePercent just reapplies it.
                        Point draggingEndPoint = draggingStartPoint.diff(ev.getRawX(), ev.getRawY());
                        calcPercent(draggingEndPoint);
                    }
                    resizePercent(percent);
                }
                break;

            case MotionEvent.ACTION_UP:
                // was this a click or a drag?
                boolean isClick = (System.currentTimeMillis() - draggingStartTime < 250);
                if (dragging && !onlyHandleClick) {
                    // try to handle this touch event as a swipe; if not, handle it as a click or a drag
                    if (!tryHandleSwipe(ev.getRawX(), ev.getRawY())) {
                        // try to handle this event as a click
                        if (isClick && collapsed) {
                            // A quick tap on the collapsed panel starts playback before expanding;
                            // the cast requires the view with this id to be a VideoStreamingView.
                            VideoStreamingView videoStreamingView = (VideoStreamingView) findViewById(R.id.video_streaming_view);
                            videoStreamingView.play();// simulate click on play button
                            expand();
                        } else {
                            startResizeAnimation();
                        }
                    }
                    dragging = false;
                    // Every path above starts a resize animation, so touches are blocked until its
                    // end listener clears this flag.
                    animating = true;
                }
                // try to handle the click, if needed
                else if (onlyHandleClick && isClick) {
                    onStateChangeListener.onOnlyHandledClickClick();
                }
                break;

            // A cancelled drag snaps to the nearer end, just as a release would.
            case MotionEvent.ACTION_CANCEL:
                if (dragging && !onlyHandleClick) {
                    startResizeAnimation();
                    dragging = false;
                    animating = true;
                }
                break;
        }
        return true;
    }

    /*
     *------------------ PUBLIC FUNCTIONS --------------------
     */

    public void setCollapsedSize(int w, int h) {
        Log.d("DraggablePanel", String.format("setCollapsedSize() %s x %s", w, h));
        collapsedW = w;
        collapsedH = h;
        // Reapplies the current percent so the new minimum size shows at once; setScreenSize does
        // the same for the expanded size.
        resizePercent(percent);// repaint
    }

    public void setScreenSize(float w, float h) {
        Log.d("DraggablePanel", String.format("setScreenSize() %s x %s", w, h));
        screenW = w;
        screenH = h;
        resizePercent(percent);// repaint
    }

    public float getPercent() {
        return percent;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Unlike the touch paths, expand and collapse leave animating unchanged, so touches are still
     * handled while they run.
     */
    public void expand() {
        startResizeAnimation(false);
    }

    public void collapse() {
        startResizeAnimation(true);
    }

    public void setOnlyHandleClick(boolean onlyHandleClick) {
        this.onlyHandleClick = onlyHandleClick;
    }

    /*
     *------------------ CALLBACK INTERFACE --------------------
     */

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onPercentageChange(float percentage);

        void onCollapsed();

        void onExpanded();

        void onTouch();

        void onOnlyHandledClickClick();
    }

    /*
     *------------------ For saving instance states --------------------
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // Only collapsed is stored; percent and the sizes are rebuilt from it on restore.
        SavedState state = new SavedState(superState);
        state.collapsed = collapsed;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        collapsed = ss.collapsed;
        // An expanded panel jumps straight to full size, with no animation; a collapsed one is
        // left as it is.
        if (!collapsed) {
            percent = 1;
            resizePercent(percent);
        }
        Log.d("DraggablePanel", String.format("onRestoreInstanceState() collapsed = %s", collapsed));
    }

    /**
     * Writes collapsed as an int, 1 or 0, after the superclass state; the Parcel constructor must
     * read in the same order.
     */
    static class SavedState extends BaseSavedState {
        boolean collapsed;

        SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            collapsed = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(collapsed ? 1 : 0);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

/*
 * Helpers that animate views in and out and set their final visibility once an animation ends.
 * Slide and fade effects run as view animations loaded from resources or built in code, or through
 * the view's property animator, and a listener applies VISIBLE, INVISIBLE or GONE at the end.
 * Circular reveals run only on Lollipop or later; older devices get the end state at once, with no
 * animation. Because visibility is applied in end callbacks, a view keeps its old visibility while
 * an animation is still running.
 */
package nl.sybelix.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import nl.sybelix.common.R;

import timber.log.Timber;

public class AnimationHelper {

    /**
     * The Handler is created on the calling thread's looper, so this must be called from a thread
     * with a looper, normally the main thread. Both animations are loaded and given listeners, but
     * only the one matching visible is started.
     */
    public static void animateFinishButton(Context context, final View buttonView, boolean visible) {
        Handler handler = new Handler();
        final Animation ainmationGoLeft = AnimationUtils.loadAnimation(context, R.anim.setup_run_slide_in_left);
        final Animation ainmationGoAway = AnimationUtils.loadAnimation(context, R.anim.setup_run_slide_out_left);
        ainmationGoLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The button counts as shown only after the slide-in finishes, not when it starts.
                buttonView.setVisibility(View.VISIBLE);
            }
        });

        ainmationGoAway.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                buttonView.setVisibility(View.INVISIBLE);
            }
        });
        // Showing is delayed by 100 ms, while hiding is only posted to the next loop pass with no
        // delay.
        if (visible) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonView.startAnimation(ainmationGoLeft);
                }
            }, 100);

        }
        else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    buttonView.startAnimation(ainmationGoAway);
                }
            });
        }
    }

    /**
     * The button is looked up in viewRoot's parent, so viewRoot must have a parent that is a View
     * or the cast fails. A missing button is skipped. The radius is the view's diagonal, so a
     * circle started from any point inside covers the whole view; for example, 300 by 400 gives
     * 500.
     */
    public static void animateRevealColorFromCoordinates(View viewRoot,
                                                         int x, int y, int buttonId, int color) {
        View buuton = ((View) viewRoot.getParent()).findViewById(buttonId);
        if (buuton != null) {
            buuton.setVisibility(View.VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float finalRadius = (float) Math.hypot(viewRoot.getWidth(), viewRoot.getHeight());
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(viewRoot, x, y, 0, finalRadius);
            // The color is set before start so that the growing circle shows the new background.
            viewRoot.setBackgroundColor(color);
            anim.start();
        }
        else {
            viewRoot.setBackgroundColor(color);
        }
    }

    /**
     * Hiding moves the view up by half its height and fades it to transparent over 300 ms, and
     * showing brings it back to offset 0 and full opacity. The animation starts on its own once
     * built.
     */
    public static void animateSlideDown(final View v, boolean visible) {

        ViewPropertyAnimator animator = visible
                ? v.animate().translationY(0).alpha(1.0f).setDuration(300) :
                v.animate().translationY(0 - (v.getHeight() / 2)).alpha(0.0f).setDuration(300);
        // View.animate() returns the same animator for a view each time, so the listener is set on
        // every call to replace the one from the last call.
        animator.setListener(visible ? new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(View.VISIBLE);
            }
        } : new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.setVisibility(View.GONE);
            }
        });
    }


    /**
     * The view is made invisible first and the reveal is posted so it runs after layout, when
     * width and height are known. The circle grows from the top-right corner (x = width, y = 0)
     * for 250 ms. The listener is attached only on Lollipop or later, so on older devices it is
     * never called.
     */
    @SuppressLint("NewApi")
    public static void cirularReviewFromCoordinates(final View view, final Animator.AnimatorListener list) {
        try {
            view.setVisibility(View.INVISIBLE);
            view.post(new Runnable() {

                @Override
                public void run() {
                    // isAttachedToWindow exists only from KitKat on, so older versions skip this
                    // check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !view.isAttachedToWindow()) {
                        return;
                    }

                    int cx = view.getWidth();
                    int cy = 0;

                    float finalRadius = (float) Math.hypot(view.getWidth(), view.getHeight());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Animator revealAnim =
                                ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
                        revealAnim.addListener(list);
                        revealAnim.setDuration(250);
                        revealAnim.start();
                    }

                    // This line is reached on every version that passes the attach check. On
                    // Lollipop the reveal clip limits what is drawn while it runs.
                    view.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Does nothing if the view already has the target visibility. Otherwise it fades in from 0 to
     * 1 or fades out from 1 to 0 over duration milliseconds, and applies the new visibility when
     * the fade ends.
     */
    public static void fadeView(final View view, final int newVisibility, final int duration) {
        if (view.getVisibility() == newVisibility){
            return;
        }
        AlphaAnimation animation;
        if (newVisibility == View.VISIBLE){
            animation = new AlphaAnimation(0.0f, 1.0f);
        }
        else{
            animation = new AlphaAnimation(1.0f, 0.0f);
        }
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(newVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}

/*
 * Slides a header view out as the content scrolls down and back in as it scrolls up, acting as a
 * CoordinatorLayout behavior. onStartNestedScroll accepts only vertical nested scrolls while
 * enabled, and onNestedPreScroll then adds up the distance scrolled since the last direction
 * change and starts a 200 ms slide out or back. The showAnimating and hideAnimating flags stop the
 * same animation from being restarted on every scroll event. When a slide in one direction is
 * cancelled, the opposite slide starts unless it is already running.
 */
package com.zensatia.wenconv.activity;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class QuickReturnHeaderBehavior extends CoordinatorLayout.Behavior<View> {

    private boolean enabled = true;
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    private boolean showAnimating;
    private boolean hideAnimating;
    /**
     * The dy summed since the last change of direction; positive values mean downward scrolling.
     */
    private int scrollOffset;

    public QuickReturnHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void hideHeader(final View child) {
        hideAnimating = true;
        // leave 2 px of the header visible
        ViewPropertyAnimator animator = child.animate().translationY(-child.getHeight() + 2)
                .setInterpolator(interpolator).setDuration(200L);
        animator.setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {
                    }

                    @Override public void onAnimationEnd(Animator animation) {
                        hideAnimating = false;
                    }

                    @Override public void onAnimationCancel(Animator animation) {
                        hideAnimating = false;
                        // When a hide is cancelled before any show has begun, the header is
                        // brought back so it is not left half hidden.
                        if (!showAnimating) {
                            showHeader(child);
                        }
                    }

                    @Override public void onAnimationRepeat(Animator animation) {
                    }
                });
        animator.start();
    }

    private void showHeader(final View child) {
        showAnimating = true;
        ViewPropertyAnimator animator = child.animate().translationY(0).setInterpolator(interpolator)
                .setDuration(200L);
        animator.setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {
                        // Visibility is set when the animation starts, so a header hidden by other
                        // code is shown while it slides back.
                        child.setVisibility(View.VISIBLE);
                    }

                    @Override public void onAnimationEnd(Animator animation) {
                        showAnimating = false;
                    }

                    @Override public void onAnimationCancel(Animator animation) {
                        showAnimating = false;
                        // If a show is cancelled while no hide is running, a hide starts so the
                        // header does not stop partway.
                        if (!hideAnimating) {
                            hideHeader(child);
                        }
                    }

                    @Override public void onAnimationRepeat(Animator animation) {
                    }
                });
        animator.start();
    }

    public void enable(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy,
                                  int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // When the scroll direction reverses, counting restarts from the reversal point. Turning
        // upward cancels a running hide; turning downward lets a running show finish, so the
        // header hides only after a downward scroll longer than its height.
        if ((dy > 0 && scrollOffset < 0) || (dy < 0 && scrollOffset > 0)) {
            if (dy < 0) {
                child.animate().cancel();
            }
            scrollOffset = 0;
        }
        scrollOffset += dy;
        // With a 56 px header, two downward events of dy 30 bring scrollOffset to 60, past 54, so
        // the hide starts once; later events skip it while hideAnimating holds.
        if (scrollOffset > child.getHeight() - 2 && !hideAnimating) {
            hideHeader(child);
        } else if (scrollOffset < 0 && !showAnimating) {
            showHeader(child);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        // Horizontal or combined axes, or a disabled behavior, return false, so this behavior gets
        // no pre-scroll calls for that gesture.
        return enabled && (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL);
    }
}

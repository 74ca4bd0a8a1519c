/*
 * A microphone control that pulses its background while a progress bar fills over a given time.
 * Two runnables chain through withEndAction, each starting the other's animation, so the pulse
 * repeats until stop cancels the background animation; start shows the view and begins both the
 * pulse and the progress animator.
 */
package com.zensatia.lib.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zensatia.wenconv.R;

public class MicView extends FrameLayout {

    private View background;
    private ProgressBar progressBar;
    private ObjectAnimator animator;

    private Runnable pulseRunnable = new Runnable() {

        @Override
        public void run() {
            // Relaxes to a scale between 1.0 and 1.1 over 100 to 400 ms.
            float duration = 100 + (float) Math.random() * 300;
            float pulseScale = (float) Math.random() * .1f;

            background.animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration((int)duration)
                    .scaleX(1 + pulseScale)
                    .scaleY(1 + pulseScale)
                    .withEndAction(delayedPulseRunnable)
                    .start();
        }
    };

    final Runnable delayedPulseRunnable = new Runnable() {
        @Override
        public void run() {
            // Swells to a scale between 1.1 and 1.2 over 50 to 75 ms, always above the relaxed
            // range.
            float duration = 50 + (float) Math.random() * 25;
            float pulseScale = (float) Math.random() * .1f;
            float delayCandidate = 200 + (float) Math.random() * 100;
            // Start delay is applied only on some of the pulses.
            final float delay = (int) (Math.random() * 4) % 5 != 0 ? 0 : delayCandidate;

            // The delay applies when (int)(Math.random() * 4) is 0, about one pulse in four, since
            // % 5 leaves values 0 to 3 unchanged.
            background.animate()
                    .setInterpolator(new DecelerateInterpolator())
                    .setStartDelay((int)delay)
                    .setDuration((int) duration)
                    .scaleX(1.1f + pulseScale)
                    .scaleY(1.1f + pulseScale)
                    .withEndAction(pulseRunnable)
                    .start();
        }
    };

    public MicView(Context context) {
        super(context);
        initView(context);
    }

    public MicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent and added as this frame's child.
        View view = LayoutInflater.from(context).inflate(R.layout.mic, null);
        background = view.findViewById(R.id.bg);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Pivots at the background's measured center so scaling grows evenly from the middle.
        background.setPivotX(background.getMeasuredWidth()/2);
        background.setPivotY(background.getMeasuredHeight()/2);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go to the background child, not to this frame.
        background.setOnClickListener(l);
    }

    public void start(int duration) {
        setVisibility(VISIBLE);
        background.animate().cancel();
        // Begins the loop with the swell step; the earlier cancel stops any running pulse so two
        // chains do not interleave.
        delayedPulseRunnable.run();
        // Progress runs linearly from 0 to 100 over duration milliseconds.
        animator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void stop() {
        // Ends the pulse loop and the progress animator.
        background.animate().cancel();
        // Null if start was never called.
        if (animator != null) animator.cancel();
        setVisibility(GONE);
    }
}

/*
 * Shows a minutes-and-seconds countdown in a card that pops in and out with a scale, slide and
 * fade animation. The view inflates its layout once, starts hidden and shrunk, and show() and
 * hide() animate it in and out. After setTime() and start(), a handler posts a task each second
 * that lowers the remaining seconds and redraws the digits. pause() keeps the ticks coming but
 * freezes the count, and reaching zero stops ticking and calls the TimerListener. An image layered
 * on top changes color on touch and receives the click listener.
 */
package com.zensatia.lib.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.zensatia.wenconv.R;

public class TimerView extends FrameLayout implements View.OnTouchListener {
    /**
     * Returns false unconditionally.
     */
    public static boolean needActivate() {
        return false;
    }

    public interface TimerListener {
        void onFinished();
    }

    private ImageView touchView, backgroundImage;
    private TextView minText, secText;
    private View separator;
    private ProgressBar progressBar;

    private Handler handler;
    private Runnable tickTask;
    /**
     * shown guards show/hide and running guards start/stop; paused only stops the count from going
     * down while ticks keep being posted.
     */
    private boolean shown = false , running = false, paused = false;
    /**
     * Remaining time in seconds; updateDisplay splits it into minutes and seconds.
     */
    private long time = 0;
    private TimerListener timerListener;

    public TimerView(Context context) {
        super(context);
        init(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.timer, null);
        touchView = (ImageView)contentView.findViewById(R.id.bg0);
        backgroundImage = (ImageView)contentView.findViewById(R.id.bg);
        minText = (TextView)contentView.findViewById(R.id.min);
        secText = (TextView)contentView.findViewById(R.id.sec);
        separator = contentView.findViewById(R.id.sep);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        touchView.setOnTouchListener(this);
        // A Handler made with no arguments posts to the thread that creates the view, normally the
        // main thread, so tick() can update the views.
        handler = new Handler();
        tickTask = new Runnable() {
            @Override
            public void run() {
                tick();
            }
        };

        try {
            Typeface typeface = ResourcesCompat.getFont(context, R.font.roboto_regular);
            minText.setTypeface(typeface,Typeface.BOLD);
            secText.setTypeface(typeface,Typeface.BOLD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        addView(contentView);
        // Starts invisible, collapsed and pushed 100 pixels down, which is the state hide()
        // returns to and show() animates from; the raised elevation keeps it above sibling views.
        ViewCompat.setTranslationZ(this, 100);
        setAlpha(0);
        setScaleX(0);
        setScaleY(0);
        setTranslationY(100);

        updateDisplay();
        // The overlay ignores touches until show() makes it clickable.
        touchView.setClickable(false);
    }

    private void tick() {
        // While paused the count is left alone but the next tick is still scheduled, so after
        // resume() counting continues within a second.
        if( paused ) {

        } else {
            // At zero the timer stops and notifies, and returning here skips rescheduling, so no
            // further ticks run. A time of 3 shows 2, 1 and 0 on three ticks and calls the
            // listener on the fourth.
            if( time <= 0 ) {
                stop();
                notifyFinished();
                return;
            } else {
                time--;
                updateDisplay();
            }
        }
        scheduleTick(1000);
    }

    private void scheduleTick(long t ) {
        try {
            // Any pending tick is removed first, so at most one tick task is queued.
            handler.removeCallbacks(tickTask);
        } catch(Exception e ) {
            e.printStackTrace();
        }
        handler.postDelayed(tickTask, t);
    }

    private void updateDisplay() {
        // For example 125 seconds shows as 02 and 05; minutes are not capped, so 6000 seconds
        // shows as 100 and 00.
        long min = time / 60;
        long sec = time % 60;
        String minStr = String.format("%02d", min);
        String secStr = String.format("%02d", sec);
        minText.setText(minStr);
        secText.setText(secStr);
        // The separator blinks on every update by dropping to transparent and fading back in over
        // half a second.
        separator.setAlpha(0.0f);
        separator.animate().setDuration(500).alpha(1.0f).start();
    }

    public void start() {
        // Repeated calls queue no extra ticks; the first tick comes one second after starting.
        if( running ) return;
        running = true;
        scheduleTick(1000);
    }

    public void stop() {
        if( !running ) return;
        running = false;
        handler.removeCallbacks(tickTask);
    }

    /**
     * The screen is gone, so the tick is not re-posted any more.
     */
    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * Only sets the flag; tick() reads it on each pass.
     */
    public void pause(){
        if( paused ) return;
        paused = true;
    }

    public void resume(){
        if( !paused ) return;
        paused = false;
    }

    /**
     * Replays the refill effect from show(): the background fades out while the progress bar runs
     * from 0 to 100 over the same 750 ms.
     */
    public void regen(){
        final long duration = 750;
        backgroundImage.animate().setInterpolator(new LinearInterpolator()).setDuration(duration).alpha(0.0f).start();
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        anim.setDuration( duration) ;
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    public void show(){
        if( shown ) return;
        shown = true;
        final long duration = 250;
        setVisibility(VISIBLE);
        touchView.setClickable(true);
        touchView.setImageResource(R.color.white);
        // Pivot at the center so the scale animation grows from the middle.
        setPivotX(getMeasuredWidth() / 2);
        setPivotY(getMeasuredHeight() / 2);
        animate().setInterpolator(new DecelerateInterpolator()).setDuration(duration).scaleX(1.0f).scaleY(1.0f).translationY(0).alpha(1.0f).start();

        backgroundImage.animate().setInterpolator(new LinearInterpolator()).setDuration(750).alpha(0.0f).start();

        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        anim.setDuration(750) ;
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    public void hide(){
        if( !shown ) return;
        shown = false;
        final long duration = 250;
        touchView.setClickable(false);
        setPivotX(getMeasuredWidth()/2);
        setPivotY(getMeasuredHeight() / 2);
        animate().setInterpolator(new DecelerateInterpolator()).setDuration(duration).scaleX(0.0f).scaleY(0.0f).translationY(100).alpha(0.0f).start();

        // The background fades back in, reversing the fade from show(); the progress bar is left
        // where it is.
        backgroundImage.animate().setInterpolator(new LinearInterpolator()).setDuration(750).alpha(1.0f).start();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setPivotX(getMeasuredWidth()/2);
        setPivotY(getMeasuredHeight() / 2);
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // Clicks are routed to the top overlay image, which covers the content and also drives the
        // touch highlight.
        touchView.setOnClickListener(clickListener);
    }

    /**
     * Only updates the value and the digits; it does not start or stop the countdown.
     */
    public void setTime(long t) {
        time = t;
        updateDisplay();
        invalidate();
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Pressing tints the overlay with the timer color, and lifting, cancelling or leaving
        // restores white; returning false lets the click listener still receive the gesture.
        if( view == touchView ) {
            if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                touchView.setImageResource(R.color.timer_bg);
            } else
            if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL  ) {
                touchView.setImageResource(R.color.white);
            }
        }
        return false;
    }

    private void notifyFinished() {
        // With no listener set, finishing is silent.
        if( timerListener == null ) return;
        timerListener.onFinished();
    }

    public void setTimerListener(TimerListener listener) {
        this.timerListener = listener;
    }

}

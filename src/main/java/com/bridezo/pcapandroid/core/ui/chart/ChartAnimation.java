/*
 * Drives a subclass's animate callback with progress from 0 to 1 over duration milliseconds,
 * posting frames on a caller-supplied Handler. setAnimationHandler must be called before start.
 * start runs at most once per instance and tells the listener, and finish reports the end at most
 * once.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.os.Handler;
import android.view.animation.AnimationUtils;

public abstract class ChartAnimation {

    public static final long DEFAULT_DURATION = 250;

    private boolean started;
    private boolean ended;
    private long startTime;
    private Handler handler;
    private ChartAnimationListener listener;
    private long duration = DEFAULT_DURATION; //animation time in milliseconds

    /**
     * Each frame divides elapsed time by duration, capped at 1: 125 ms into 250 ms gives 0.5. A
     * frame where elapsed equals duration still reposts, so the loop ends on the first frame past
     * duration, after animate(1).
     */
    private Runnable animationRunnable = new Runnable() {

        @Override
        public void run() {
            long currentTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
            float position = Math.min(currentTime / (float) duration, 1);

            animate(position);
            if (currentTime > duration) {
                finish();
            } else {
                // 1000/60 is integer division, so frames are posted 16 ms apart.
                handler.postDelayed(this, 1000/60); //run at approximately 60 fps
            }
        }

    };

    public abstract void animate(float position);

    public interface ChartAnimationListener {
        void onAnimationStarted();
        void onAnimationEnded();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("duration cannot be less than zero");
        }
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean hasStarted() {
        return started;
    }

    public boolean hasEnded() {
        return ended;
    }

    /**
     * Specify the handler to update the UI with the animation.
     */
    public void setAnimationHandler(Handler handler) {
        this.handler = handler;
    }

    public void setChartAnimationListener(ChartAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false with no handler or once started, and started is never reset.
     */
    public boolean start() {
        if (handler != null && !started) {
            started = true;
            if (listener != null) {
                listener.onAnimationStarted();
            }
            startTime = AnimationUtils.currentAnimationTimeMillis();
            handler.post(animationRunnable);
            return true;
        }
        return false;
    }

    public void finish() {
        if (ended) {
            return;
        }

        ended = true;
        if (listener != null) {
            listener.onAnimationEnded();
        }
    }
}

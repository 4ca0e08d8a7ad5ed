package com.bridezo.pcapandroid.core.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown driven by Handler messages. The cancelled flag stops a message that is already
 * queued or being handled from ticking again.
 */
public abstract class CancellableCountDownTimer {

    public final long mMillisInFuture;
    public final long mCountdownInterval;
    public long mStopTimeInFuture;
    public boolean mCancelled = false;

    public CancellableCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        mHandler.removeMessages(MSG);
        mCancelled = true;
    }

    /**
     * Start the countdown.
     */
    public synchronized final CancellableCountDownTimer start() {
        // A zero or negative duration calls onFinish synchronously with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        // start and handleMessage lock the same monitor, so the handler cannot see the old
        // cancelled value.
        mCancelled = false;
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    private static final int MSG = 1;


    // handles counting down
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CancellableCountDownTimer.this) {
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if(mCancelled)
                    return;

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}

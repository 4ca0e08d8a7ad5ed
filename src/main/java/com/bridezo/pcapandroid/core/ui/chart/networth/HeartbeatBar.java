/*
 * Adds a moving pulse on top of the plain bar. A HeartbeatDrawable three gutters wide slides right
 * 10px per posted step, starting from the left edge, and keeps going while the filled width still
 * lies ahead of it. setColor(color, start, end) must be called before drawing or animating,
 * because onDraw and the animation both use the pulse drawable it creates.
 */
package com.bridezo.pcapandroid.core.ui.chart.networth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.drawables.RectDrawable;
import com.bridezo.pcapandroid.util.UIUtils;

public class HeartbeatBar extends Bar {

    public static final int HEARTBEAT_SPEED = 10;
    public HeartbeatDrawable mHeartbeatDrawable = null;
    public HeartBeatRunnable mHeartBeatRunnable = null;
    public int width;

    public HeartbeatBar(Context context) {
        super(context);
        width = UIUtils.getDimension(context, R.dimen.gutter)*3;
    }

    public void setColor(int color, int pulseStartColor, int pulseEndColor) {
        drawable = new RectDrawable(color, color, 0);
        mHeartbeatDrawable = new HeartbeatDrawable(pulseStartColor, pulseEndColor);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mHeartbeatDrawable.draw(canvas);
    }

    public void playHeartbeatAnimation() {
        Rect bounds = mHeartbeatDrawable.getBounds();
        // Restarting at x 0 keeps the old vertical bounds; updateHeartBeatDrawable then resets
        // them to the full view height.
        mHeartbeatDrawable.setBounds(0, bounds.top, width, bounds.bottom);
        updateHeartBeatDrawable();
    }

    public void updateHeartBeatDrawable() {
        Rect bounds = mHeartbeatDrawable.getBounds();
        if (bounds == null) {
            return;
        }

        int startPoint = bounds.left;
        double percent = currentValue / 100;
        int endPoint = (int)(Math.round(getWidth() * percent));

        mHeartbeatDrawable.setTarget(endPoint);

        mHeartbeatDrawable.setBounds(startPoint+HEARTBEAT_SPEED, 0, startPoint+HEARTBEAT_SPEED+width, getHeight());
        invalidate();

        // Stops once another step would pass the filled width: with endPoint 200 the pulse's left
        // edge moves from 190 to 200 and reposts, then moves from 200 to 210 and stops.
        boolean restart = endPoint >= startPoint + HEARTBEAT_SPEED;
        if (restart) {
            if (mHeartBeatRunnable == null) {
                mHeartBeatRunnable = new HeartBeatRunnable();
            }
            post(mHeartBeatRunnable);
        }
    }

    public class HeartBeatRunnable implements Runnable {
        private HeartBeatRunnable() {}

        @Override
        public void run() {
            updateHeartBeatDrawable();
        }
    }
}

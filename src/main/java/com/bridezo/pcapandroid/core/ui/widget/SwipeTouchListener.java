/*
 * Detects horizontal swipes and passes them to a callback whose return value says whether the
 * swipe was consumed. There are two paths. For a ListView, onTouch records the down and up events
 * itself and judges distance, vertical drift and duration. For any other view, events go to a
 * GestureDetector, which calls onFling, where distance, drift and fling speed are judged. The
 * public fields hold the last down and up positions and times from the ListView path.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SwipeTouchListener implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * The distances are raw pixels, the time is in milliseconds and the velocity is in pixels per
     * second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_TIME = 500;

    private GestureDetector gestureDetector;
    private SwipeCallBackListener listener;

    public float downX, upX;
    public float downY, upY;
    public long startTime;
    public long endTime;

    public SwipeTouchListener(Context context, SwipeCallBackListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, this);
    }

    public interface SwipeCallBackListener {
        boolean swipedLeft();

        boolean swipedRight();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Vertical drift above 250px rules out a horizontal swipe.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            return false;
        }

        // A left swipe moves at least 121px leftward and faster than 200px/s horizontally. For
        // example, going from x=400 to x=250 covers 150px.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            return listener.swipedLeft();
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            return listener.swipedRight();
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false on the ListView path lets the list still handle the touch, such as
        // scrolling or row taps.
        if (!(view instanceof ListView)) {
            return gestureDetector.onTouchEvent(motionEvent);
        }

        switch (motionEvent.getAction()) {        //when user first touches the screen we get x and y coordinate
            case MotionEvent.ACTION_DOWN: {
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                startTime = motionEvent.getEventTime();
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = motionEvent.getX();
                upY = motionEvent.getY();
                endTime = motionEvent.getEventTime();

                //swipe vertical?
                if (Math.abs(downY - upY) > SWIPE_MAX_OFF_PATH) {
                    break;
                }

                //swipe time too long?
                if (Math.abs(startTime - endTime) > SWIPE_MAX_TIME) {
                    break;
                }

                //left or right
                if (Math.abs(downX - upX) > SWIPE_MIN_DISTANCE) {
                    // The sign of down minus up gives the direction. For example, down at 100 and
                    // up at 300 gives -200, which is a right swipe.
                    if (downX - upX < 0) {
                        //RIGHT SWIPE
                        return listener.swipedRight();
                    } else if (downX - upX > 0) {
                        //LEFT SWIPE
                        return listener.swipedLeft();
                    }
                }
                break;
            }
        }
        // Unconsumed events return false so the view processes them normally.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }
}

/*
 * Paints the slanted pulse shape used by HeartbeatBar. It fills the shape with a horizontal
 * gradient while the shape is within the target width, and makes it fully transparent once past
 * it. setTarget supplies that limit before each draw.
 */
package com.bridezo.pcapandroid.core.ui.chart.networth;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.PCColors;

public class HeartbeatDrawable extends Drawable {

    private int mStartColor;
    private int mEndColor;
    private Paint mPaint;
    private int mTarget;

    public HeartbeatDrawable(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // The shape is drawn to the left of bounds.left and spans one bounds width back from it:
        // with left 100 and width 48 its corners sit at x 100, 68, 52 and 84.
        int left = bounds.left - width;
        Path path = new Path();
        path.moveTo(left + width, 0);
        path.lineTo(left + width/3, 0);
        path.lineTo(left, height);
        path.lineTo(left + width*2/3, height);
        path.lineTo(left + width, 0);

        if (mTarget >= bounds.left) {
            mPaint.setShader(new LinearGradient(0, 0, width, 0, mStartColor, PCColors.colorWithAlpha(mEndColor, 0.8f), Shader.TileMode.MIRROR));
        } else {
            // Both gradient colours are 0, which in Android ARGB ints is fully transparent, so the
            // shape vanishes past the target.
            mPaint.setShader(new LinearGradient(left, 0, left + width, 0, 0, 0, Shader.TileMode.MIRROR));
        }

        canvas.drawPath(path, mPaint);
    }

    public void setTarget(int target) {
        mTarget = target;
    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}

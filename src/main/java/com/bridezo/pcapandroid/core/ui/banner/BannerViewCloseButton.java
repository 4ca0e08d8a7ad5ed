/*
 * A borderless button that draws its own X-shaped close mark with a stroke paint, inset by its
 * padding; displayCanvas toggles the mark off or on and forces a redraw.
 */
package com.bridezo.pcapandroid.core.ui.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatButton;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.ViewUtils;

public class BannerViewCloseButton extends AppCompatButton {

    private boolean isClearCanvas;
    public Paint paint;

    public BannerViewCloseButton(Context context) {
        this(context, Color.WHITE);
    }

    /**
     * The stroke width comes from the banner_stroke_size dimension; the one-argument constructor
     * uses white.
     */
    public BannerViewCloseButton(Context context, int color) {
        super(context);

        setId(ViewUtils.generateViewId());
        setBackground(null);

        float strokeSize = getResources().getDimension(R.dimen.banner_stroke_size);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeSize);
        paint.setColor(color);

        this.isClearCanvas = false;
    }

    /**
     * The two diagonals run between the padded corners. With width 48 and padding 12 on all sides,
     * they go from (12,12) to (36,36) and from (36,12) to (12,36).
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.isClearCanvas) {
            float lPad = this.getPaddingLeft();
            float tPad = this.getPaddingTop();
            float rPad = this.getPaddingRight();
            float bPad = this.getPaddingBottom();

            float cWidth = this.getWidth() - rPad;
            float cHeight = this.getHeight() - bPad;

            canvas.drawLine(lPad, tPad, cWidth, cHeight, paint);
            canvas.drawLine(cWidth, tPad, lPad, cHeight, paint);
        }
    }

    /**
     * Passing true hides the X on the next draw; invalidate is needed because changing the flag
     * alone does not trigger onDraw.
     */
    public void displayCanvas(boolean isClearCanvas) {
        this.isClearCanvas = isClearCanvas;
        this.invalidate();
    }
}

/*
 * Draws a stroked rectangle the full size of the view with a plus sign inside it, in the link
 * color on a transparent background. The constructor prepares the paint and the inset once, and
 * onDraw reuses them on every draw.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class AddGoalButton extends View {
    private Paint paint;
    private int margin;

    public AddGoalButton(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        Resources res = context.getResources();
        // The plus arms are inset by half the gutter dimension. For example, a 16px gutter gives
        // 8px, so each arm stops 8px short of the edges.
        margin = res.getDimensionPixelSize(R.dimen.gutter) / 2;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UIUtils.dpToPixel(context,2));
        paint.setColor(FlavorUtils.getLinkColor());
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(0,0, w, h, paint);
        // drawLines reads groups of x0, y0, x1, y1, so this four-value array is one vertical
        // segment through the center.
        float lines[] = {w/2, margin, w/2, h - margin};
        canvas.drawLines(lines, paint);
        float hlines[] = {margin, h/2, w - margin, h/2};
        canvas.drawLines(hlines, paint);
    }

}

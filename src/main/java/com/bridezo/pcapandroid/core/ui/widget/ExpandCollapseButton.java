/*
 * Draws a two-segment chevron stroked in the link colour, pointing down when expanded and up when
 * collapsed. setExpanded stores the state and redraws only when it changes. onDraw rebuilds the
 * path from the current width and height on each pass.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class ExpandCollapseButton extends View {
    private Paint paint;
    private boolean isExpanded = false;
    private int margin;

    public ExpandCollapseButton(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        Resources resources = context.getResources();

        // Half a gutter of horizontal inset keeps the chevron's ends off the view's edges.
        margin = resources.getDimensionPixelSize(R.dimen.gutter) / 2;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UIUtils.dpToPixel(context, 2));
        paint.setColor(FlavorUtils.getLinkColor());
    }

    public void setExpanded(boolean expanded) {
        if (isExpanded != expanded) {
            isExpanded = expanded;
            invalidate();
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path path = new Path();

        final float width = getWidth();
        final float height = getHeight();
        // (h - h/3) / 2 equals h/3, so the chevron spans the middle third of the height. For a 90
        // px tall view edgePadding is 30, and the points sit at y 30 and y 60.
        final float edgePadding = (height - height / 3.f) / 2;

        // When expanded, both ends sit on the upper line with the tip on the lower one, forming a
        // downward V; the collapsed branch flips it upward.
        if (isExpanded) {
            path.moveTo(margin, edgePadding);
            path.lineTo(width / 2, height - edgePadding);
            path.lineTo(width - margin, edgePadding);
        } else {
            path.moveTo(margin, height - edgePadding);
            path.lineTo(width / 2, edgePadding);
            path.lineTo(width - margin, height - edgePadding);
        }

        canvas.drawPath(path, paint);
    }
}

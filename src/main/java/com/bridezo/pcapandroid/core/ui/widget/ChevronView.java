/*
 * Draws an open chevron as two stroked line segments whose point faces the chosen direction, using
 * a 1dp anti-aliased stroke in the subtitle colour. onDraw rebuilds the three-point path from the
 * current width and height on every pass. setDirection stores the new direction and asks for a
 * redraw.
 */
package com.bridezo.pcapandroid.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class ChevronView extends View {
    private Paint paint;
    private Path path;
    /**
     * Assigning this field directly does not redraw the view. setDirection also calls invalidate.
     */
    public ChevronViewDirection direction;

    public enum ChevronViewDirection {
        LEFT, UP, RIGHT, DOWN
    }

    public ChevronView(Context context) {
        super(context);
        this.setId(ViewUtils.generateViewId());
        this.setBackgroundColor(Color.TRANSPARENT);

        // Default disclosure to right direction
        this.direction = ChevronViewDirection.RIGHT;

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(UIUtils.dpToPixel(ApplicationUtils.getApplicationContext(), 1));
        this.paint.setStrokeCap(Paint.Cap.SQUARE);
        this.paint.setColor(PCColors.subtitleColor());

        this.path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The same Path object is reused on every draw, so it must be reset or the old segments
        // would pile up.
        this.path.reset();

        // Coordinates are kept 1px in from each edge so the stroke's centre line stays inside the
        // view bounds.
        float x1 = 1F;
        float y1 = 1F;

        // Only LEFT and UP change the start point. RIGHT and DOWN keep the top-left corner (1,1).
        switch (this.direction) {
            case LEFT:
                x1 = this.getWidth() - 1;
                y1 = 1F;
                break;
            case UP:
                x1 = 1F;
                y1 = this.getHeight() - 1;
                break;
        }

        this.path.moveTo(x1, y1);

        float x2 = 1F;
        float y2 = 1F;
        // Chooses the tip of the chevron. For RIGHT on a 20x30 view the path runs from (1,1) to
        // the tip (19,15) and on to (1,29).
        switch (this.direction) {
            case LEFT:
                x2 = 1F;
                y2 = this.getHeight() / 2F;
                break;
            case UP:
                x2 = this.getWidth() / 2F;
                y2 = 1F;
                break;
            case RIGHT:
                x2 = this.getWidth() - 1;
                y2 = this.getHeight() / 2F;
                break;
            case DOWN:
            default:
                x2 = this.getWidth() / 2F;
                y2 = this.getHeight() - 1;
                break;
        }

        this.path.lineTo(x2, y2);

        float x3 = 1F;
        float y3 = 1F;
        // LEFT and UP both end at the bottom-right corner. DOWN ends at the top-right, so on a
        // 20x30 view it goes (1,1), (10,29), (19,1).
        switch (this.direction) {
            case LEFT:
                x3 = this.getWidth() - 1;
                y3 = this.getHeight() - 1;
                break;
            case UP:
                x3 = this.getWidth() - 1;
                y3 = this.getHeight() - 1;
                break;
            case RIGHT:
                x3 = 1F;
                y3 = this.getHeight() - 1;
                break;
            case DOWN:
            default:
                x3 = this.getWidth() - 1;
                y3 = 1F;
                break;
        }

        this.path.lineTo(x3, y3);
        canvas.drawPath(this.path, this.paint);
    }


    public void setDirection(ChevronViewDirection direction) {
        this.direction = direction;
        this.invalidate();
    }
}

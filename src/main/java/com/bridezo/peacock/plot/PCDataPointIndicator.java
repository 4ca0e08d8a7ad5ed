/*
 * Describes and draws the marker placed on a plotted data point: a shape with an optional stroke,
 * fill and shadow, and a pixel size. The setters copy incoming style objects into instances the
 * indicator owns, reusing existing ones through their set methods, while the constructors store
 * the given references directly. render centers the shape on a point and paints the fill and then
 * the outline with one reusable Paint.
 */
package com.bridezo.peacock.plot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCShadow;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCUIUtils;

import java.io.Serializable;

public class PCDataPointIndicator implements Serializable {

    public PCDataPointIndicatorShape shape;
    public PCStroke stroke;
    public PCFill fill;
    public PCShadow shadow;
    public PCSize size;

    /**
     * Transient, so it is null after deserialization; render recreates it before drawing.
     */
    public transient Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public PCDataPointIndicator(PCDataPointIndicatorShape shape, PCStroke stroke, PCFill fill, PCShadow shadow, PCSize size) {
        super();
        this.shape = shape;
        this.stroke = stroke;
        this.fill = fill;
        this.shadow = shadow;
        this.size = size;
    }


    /**
     * Goes through the main constructor, so the copy shares the source's stroke, fill, shadow and
     * size objects instead of duplicating them.
     */
    public PCDataPointIndicator(PCDataPointIndicator pcDataPointIndicator) {
        this(pcDataPointIndicator.getShape(), pcDataPointIndicator.getStroke(), pcDataPointIndicator.getFill(), pcDataPointIndicator.getShadow(), pcDataPointIndicator.getSize());
    }


    /**
     * The shape is ignored; every shape gets a 7 dp square converted to pixels.
     */
    public static PCSize defaultSizeForShape(Context context, PCDataPointIndicatorShape shape) {
        int size = PCUIUtils.dpToPixel(context,7);
        return new PCSize(size, size);
    }


    /**
     * The style objects are copied through the setters, and the size values are copied into this
     * indicator's existing size.
     */
    public void set(PCDataPointIndicator pcDataPointIndicator) {
        this.setShape(pcDataPointIndicator.getShape());
        this.setStroke(pcDataPointIndicator.getStroke());
        this.setFill(pcDataPointIndicator.getFill());
        this.setShadow(pcDataPointIndicator.getShadow());
        this.setSize(pcDataPointIndicator.getSize());
    }


    public void setShape(PCDataPointIndicatorShape shape) {
        this.shape = shape;
    }


    public PCDataPointIndicatorShape getShape() {
        return shape;
    }


    /**
     * Null clears the stroke; otherwise the argument is copied into a new PCStroke or into the one
     * already held, and is never stored itself.
     */
    public void setStroke(PCStroke stroke) {
        if ( stroke == null ) {
            this.stroke = null;
        } else if ( this.stroke == null ) {
            this.stroke = new PCStroke(stroke);
        } else {
            this.stroke.set(stroke);
        }
    }


    public PCStroke getStroke() {
        return stroke;
    }


    public void setFill(PCFill fill) {
        if ( fill == null ) {
            this.fill = null;
        } else if ( this.fill == null ) {
            this.fill = new PCFill(fill);
        } else {
            this.fill.set(fill);
        }
    }


    public PCFill getFill() {
        return fill;
    }


    public void setShadow(PCShadow shadow) {
        if ( shadow == null ) {
            this.shadow = null;
        } else if ( this.shadow == null ) {
            this.shadow = new PCShadow(shadow);
        } else {
            this.shadow.set(shadow);
        }
    }

    public PCShadow getShadow() {
        return shadow;
    }


    /**
     * The current size object must be non-null, because the argument's values are copied into it.
     */
    public void setSize(PCSize size) {
        this.size.set(size);
    }


    public PCSize getSize() {
        return size;
    }


    public float getWidth() {
        return this.size.getWidth();
    }


    public float getHeight() {
        return this.size.getHeight();
    }


    /**
     * Only CIRCLE is drawn, as an oval filling the size box centered on point; point (100,50) with
     * size 14×14 gives the rect (93,43,107,57).
     */
    public void render(Canvas canvas, PointF point) {

        if ( getShape() == PCDataPointIndicatorShape.CIRCLE ) {
            if ( this.paint == null ) {
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            Path path = new Path();

            if ( getShadow() != null ) {
                getShadow().setShadow(this.paint);
            }

            if ( getFill() != null ) {
                getFill().setFill(this.paint, true);
            }

            float width = getWidth();
            float height = getHeight();

            float left = point.x - width / 2;
            float top = point.y - height / 2;
            float right = left + width;
            float bottom = top + height;
            RectF rect = new RectF(left, top, right, bottom);
            path.addOval(rect, Path.Direction.CW);
            if ( getFill() != null ) {
                canvas.drawPath(path, this.paint);
            }

            // The stroke reconfigures the same paint after the fill pass, so the outline is drawn
            // over the filled area.
            if ( getStroke() != null ) {
                getStroke().setStroke(this.paint, true);
                canvas.drawPath(path, this.paint);
            }
        }

    }

}

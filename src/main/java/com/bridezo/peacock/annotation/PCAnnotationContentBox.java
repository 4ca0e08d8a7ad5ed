/*
 * Draws an annotation callout: a stack of PCAnnotationItem rows, optionally wrapped in a filled,
 * stroked or shadowed box that can carry a triangular pointer on one side. sizeWithMaxWidth
 * rejects the OUTSIDE placements, and annotationContentBoxPlacement reduces a placement set to one
 * of the four plain sides it accepts. render takes that same side to shape the pointer and lay out
 * the items. Measuring and rendering add the same amounts of stroke thickness, indicatorSize,
 * contentInset and verticalPadding, so a change to one layout rule must be made in both.
 */
package com.bridezo.peacock.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCInset;
import com.bridezo.peacock.core.PCShadow;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCUIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

public class PCAnnotationContentBox implements Serializable {
    public PCFill fill;
    public PCStroke stroke;
    public PCShadow shadow;
    /**
     * Gap in pixels between consecutive items. It is only added between items, so a single item
     * gets none. The constructor sets it to 5dp.
     */
    public int verticalPadding = 0;
    public ArrayList<PCAnnotationItem> items = new ArrayList<PCAnnotationItem>();
    /**
     * Depth in pixels of the pointer triangle. A value of 0 or less draws a plain rectangle and
     * reserves no room for a pointer.
     */
    public float indicatorSize = 0;
    /**
     * Padding between the box edge, inside the stroke, and the items. sizeWithMaxWidth and render
     * read it without a null check, so it must stay non-null while there are items.
     */
    public PCInset contentInset = null;

    /**
     * Converts the default paddings from dp so they scale with screen density: 5dp between items
     * and 4dp inset on every side.
     */
    public PCAnnotationContentBox(Context context) {
        verticalPadding = PCUIUtils.dpToPixel(context, 5);
        float inset = PCUIUtils.dpToPixel(context, 4);
        contentInset = new PCInset(inset, inset, inset, inset);
    }

    public ArrayList<PCAnnotationItem> getAnnotationItems() {
        return this.items;
    }

    /**
     * Replaces the contents of the existing list rather than the list itself, so a reference
     * obtained from getAnnotationItems stays live.
     */
    public void setAnnotationItems(Collection<PCAnnotationItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Null removes the stroke. Otherwise the caller's object itself is never stored: a new
     * PCStroke is built from it, or the one already held is updated with set.
     */
    public void setStroke(PCStroke stroke) {
        if (stroke == null) {
            this.stroke = null;
        }
        else {
            if (this.stroke == null) {
                this.stroke = new PCStroke(stroke);
            } else {
                this.stroke.set(stroke);
            }
        }
    }

    /**
     * Follows the same ownership rule as setStroke. Null removes the fill; otherwise the box
     * builds or updates its own PCFill instead of keeping the argument.
     */
    public void setFill(PCFill fill) {
        if (fill == null) {
            this.fill = null;
        } else {
            if (this.fill == null) {
                this.fill = new PCFill(fill);
            } else {
                this.fill.set(fill);
            }
        }
    }

    public void setIndicatorSize(float indicatorSize) {
        this.indicatorSize = indicatorSize;
    }

    public PCInset getContentInset() {
        return contentInset;
    }

    /**
     * Reuses the existing PCInset when there is one, and creates a new one if the public field was
     * set to null.
     */
    public void setContentInset(float left, float top, float right, float bottom) {
        if (this.contentInset == null) {
            this.contentInset = new PCInset(left, top, right, bottom);
        } else {
            this.contentInset.set(left, top, right, bottom);
        }
    }

    /**
     * Null or empty text removes all items. Any other text replaces every item with a single item
     * that uses the default font and the given color.
     */
    public void setAnnotationText(Context context, String annotationText, int textColor) {
        if (annotationText == null || annotationText.isEmpty()) {
            this.items.clear();
        } else {
            PCAnnotationItem item = new PCAnnotationItem(context, annotationText, textColor);
            this.setAnnotationItem(item);
        }
    }

    /**
     * Drops all existing items, leaving exactly this one.
     */
    public void setAnnotationItem(PCAnnotationItem item) {
        this.items.clear();
        this.items.add(item);
    }

    /**
     * Checks for null because items is a public field that can be reassigned. Both measuring and
     * rendering do nothing when this returns false.
     */
    public boolean hasAnnotationContent() {
        return (this.items != null && !this.items.isEmpty());
    }

    /**
     * Chooses the one side on which the box sits relative to the annotated point. An X axis
     * prefers LEFT, then RIGHT, then TOP, then BOTTOM, and maps TOP_OUTSIDE and BOTTOM_OUTSIDE to
     * TOP and BOTTOM. Any other axis prefers TOP, BOTTOM, LEFT, RIGHT and ignores the OUTSIDE
     * flags. For example, {TOP, RIGHT} gives RIGHT on an X axis but TOP otherwise. An empty set,
     * or a non-X set holding only OUTSIDE flags, throws IllegalArgumentException.
     */
    public static PCAnnotationPlacement annotationContentBoxPlacement(PCAxis axis, EnumSet<PCAnnotationPlacement> placement) {
        if (axis.type() == PCAxisType.X) {
            if (placement.contains(PCAnnotationPlacement.LEFT)) {
                return PCAnnotationPlacement.LEFT;
            } else if (placement.contains(PCAnnotationPlacement.RIGHT)) {
                return PCAnnotationPlacement.RIGHT;
            } else if (placement.contains(PCAnnotationPlacement.TOP_OUTSIDE) || placement.contains(PCAnnotationPlacement.TOP)) {
                return PCAnnotationPlacement.TOP;
            } else if (placement.contains(PCAnnotationPlacement.BOTTOM_OUTSIDE) || placement.contains(PCAnnotationPlacement.BOTTOM)) {
                return PCAnnotationPlacement.BOTTOM;
            } else {
                throw new IllegalArgumentException("PCAnnotationContentBox annotationContentBoxPlacement(PCAxis axis, PCAnnotationPlacement placement): invalid placement");
            }
        } else {
            if (placement.contains(PCAnnotationPlacement.TOP)) {
                return PCAnnotationPlacement.TOP;
            } else if (placement.contains(PCAnnotationPlacement.BOTTOM)) {
                return PCAnnotationPlacement.BOTTOM;
            } else if (placement.contains(PCAnnotationPlacement.LEFT)) {
                return PCAnnotationPlacement.LEFT;
            } else if (placement.contains(PCAnnotationPlacement.RIGHT)) {
                return PCAnnotationPlacement.RIGHT;
            } else {
                throw new IllegalArgumentException("PCAnnotationContentBox annotationContentBoxPlacement(PCAxis axis, PCAnnotationPlacement placement): invalid placement");
            }
        }
    }

    /**
     * Returns the outer size render needs for the same side, or an empty PCSize when there are no
     * items. Width is the widest item and height is the sum of item heights; gaps, stroke, pointer
     * and inset are then added. Example: items 50x20 and 40x30, verticalPadding 5, stroke 1,
     * indicatorSize 6 on TOP, inset 4 all round. The steps give 50x55, then 52x57, then 52x63,
     * then 60x71.
     */
    public PCSize sizeWithMaxWidth(float maxWidth, PCAnnotationPlacement annotationContentPlacement) {
        // Only the four plain sides are accepted here.
        if (annotationContentPlacement == PCAnnotationPlacement.TOP_OUTSIDE) {
            throw new IllegalArgumentException("PCAnnotationContentBox sizeWithMaxWidth(float maxWidth, PCAnnotationPlacement annotationPlacement): PCAnnotationPlacement.TOP should have been passed annotationContentPlacement instead of PCAnnotationPlacement.TOP_OUTSIDE");
        } else if (annotationContentPlacement == PCAnnotationPlacement.BOTTOM_OUTSIDE) {
            throw new IllegalArgumentException("PCAnnotationContentBox sizeWithMaxWidth(float maxWidth, PCAnnotationPlacement annotationPlacement): PCAnnotationPlacement.BOTTOM should have been passed for annotationContentPlacement instead of PCAnnotationPlacement.BOTTOM_OUTSIDE");
        }

        PCSize size = new PCSize();
        if (this.hasAnnotationContent()) {
            PCSize itemsSize = new PCSize();
            for (PCAnnotationItem item : this.items) {
                // Each item is measured against the full maxWidth; the inset and stroke are not
                // subtracted first.
                PCSize itemSize = item.sizeWithMaxWidth(maxWidth);
                size.set(Math.max(size.getWidth(), itemSize.getWidth()), size.getHeight() + itemSize.getHeight());
            }
            // n items have n - 1 gaps.
            size.offset(0, verticalPadding * (this.items.size() - 1));
            if (stroke != null) {
                // Stroke thickness is added twice per axis because render keeps the full stroke
                // thickness clear on both sides of the content.
                size.offset(stroke.getThickness()*2, stroke.getThickness()*2);
            }
            // The pointer adds to the height when the box sits above or below the point, and to
            // the width when it sits left or right.
            if (indicatorSize > 0) {
                if (annotationContentPlacement == PCAnnotationPlacement.TOP || annotationContentPlacement == PCAnnotationPlacement.BOTTOM) {
                    size.offset(0, indicatorSize);
                } else {
                    size.offset(indicatorSize, 0);
                }
            }
            size.offset(this.contentInset.getLeft() + this.contentInset.getRight(), this.contentInset.getTop() + this.contentInset.getBottom());
        }
        return size;
    }

    /**
     * Draws the background shape first and then the items, so the items sit on top of the fill.
     * Items fit exactly when bounds has the size sizeWithMaxWidth returned for the same side,
     * because render removes the same stroke, inset and pointer amounts from bounds.
     */
    public void render(Canvas canvas, RectF bounds, EnumSet<PCAnnotationPlacement> annotationPlacement, PCAnnotationPlacement annotationContentPlacement) {
        if (this.hasAnnotationContent()) {
            Path rectPath = new Path();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boolean rect = false;
            // Space taken from each edge by the stroke. It stays 0 without a stroke, so the items
            // then start at the inset.
            float contentBoxWrapPadding = 0;
            if (fill != null) {
                rect = true;
            }
            if (stroke != null) {
                rect = true;
                contentBoxWrapPadding = stroke.getThickness();
            }
            // A stroke straddles its path, so placing the path half a thickness inside bounds
            // keeps the whole stroke within bounds.
            float indicatorWrapPadding = contentBoxWrapPadding / 2;
            if (shadow != null) {
                rect = true;
            }
            // A shape is built only when a fill, a stroke or a shadow is set.
            if (rect) {
                if (indicatorSize > 0) {
                    // TOP means the box sits above the point, with the pointer on the bottom edge.
                    // The path goes up the left side from the pointer's base line, across the top
                    // and down the right side. It then runs along the base to the tip at the
                    // bottom centre and back.
                    if (annotationContentPlacement == PCAnnotationPlacement.TOP) {
                        rectPath.moveTo(bounds.left + indicatorWrapPadding, bounds.bottom - indicatorSize);
                        rectPath.lineTo(bounds.left + indicatorWrapPadding, bounds.bottom - bounds.height() + indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding, bounds.bottom - bounds.height() + indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding, bounds.bottom - indicatorSize);
                        // The pointer base is 1.5 times its depth, centred horizontally. Example:
                        // width 60, indicatorSize 6, no stroke. The base is 9 and arrowInset is
                        // 25.5, so the base corners are at x 34.5 and 25.5 from the left and the
                        // tip is at 30.
                        float arrowSize = indicatorSize * 1.5f;
                        float arrowInset = (bounds.width() - arrowSize)/2f;
                        // When the base would be as wide as the box or wider, the base corners are
                        // skipped and the path runs straight from the box corners to the tip.
                        if (arrowSize < bounds.width()) {
                            rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding - arrowInset, bounds.bottom - indicatorSize);
                        }
                        rectPath.lineTo(bounds.left + bounds.width()/2f, bounds.bottom - indicatorWrapPadding);
                        if (arrowSize < bounds.width()) {
                            rectPath.lineTo(bounds.left + arrowInset, bounds.bottom - indicatorSize);
                        }
                        rectPath.lineTo(bounds.left + indicatorWrapPadding, bounds.bottom - indicatorSize);
                    }
                    else if (annotationContentPlacement == PCAnnotationPlacement.BOTTOM) {
                        // BOTTOM mirrors TOP: the box sits below the point, with the pointer on
                        // the top edge and the box's top edge lowered by indicatorSize.
                        rectPath.moveTo(bounds.left + indicatorWrapPadding, bounds.top + indicatorSize);
                        rectPath.lineTo(bounds.left + indicatorWrapPadding, bounds.bottom - indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding, bounds.bottom - indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding, bounds.top + indicatorSize);
                        float arrowSize = indicatorSize * 1.5f;
                        float arrowInset = (bounds.width() - arrowSize)/2f;
                        if (arrowSize < bounds.width()) {
                            rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding - arrowInset, bounds.top + indicatorSize);
                        }
                        rectPath.lineTo(bounds.left + bounds.width()/2f, bounds.top + indicatorWrapPadding);
                        if (arrowSize < bounds.width()) {
                            rectPath.lineTo(bounds.left + arrowInset, bounds.top + indicatorSize);
                        }
                        rectPath.lineTo(bounds.left + indicatorWrapPadding, bounds.top + indicatorSize);
                    }
                    else if (annotationContentPlacement == PCAnnotationPlacement.LEFT) {
                        // LEFT means the box sits left of the point, with the pointer on the right
                        // edge. The right edge is pulled in by indicatorSize and the tip sits at
                        // the vertical centre of the full width. The base follows the same 1.5x
                        // rule, measured against the height.
                        rectPath.moveTo(bounds.left + indicatorWrapPadding, bounds.top + indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + indicatorWrapPadding, bounds.top + bounds.height() - indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding - indicatorSize, bounds.top + bounds.height() - indicatorWrapPadding);
                        float arrowSize = indicatorSize * 1.5f;
                        float arrowInset = (bounds.height() - arrowSize)/2f;
                        if (arrowSize < bounds.height()) {
                            rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding - indicatorSize, bounds.top + bounds.height() - indicatorWrapPadding - arrowInset);
                        }
                        float sideX = bounds.left + bounds.width() - indicatorWrapPadding;
                        rectPath.lineTo(sideX, bounds.top + bounds.height()/2f);
                        if (arrowSize < bounds.height()) {
                            // sideX moves back to the pulled-in edge only when base corners exist.
                            // Otherwise the closing segment runs from the tip to the top-right
                            // corner at the full width.
                            sideX = bounds.left + bounds.width() - indicatorWrapPadding - indicatorSize;
                            rectPath.lineTo(sideX, bounds.top + arrowInset);
                        }
                        rectPath.lineTo(sideX, bounds.top + indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + indicatorWrapPadding, bounds.top + indicatorWrapPadding);
                    }
                    else if (annotationContentPlacement == PCAnnotationPlacement.RIGHT) {
                        // RIGHT mirrors LEFT: the box sits right of the point, with the pointer on
                        // the left edge and the box's left edge moved in by indicatorSize. The
                        // path starts at the top-right corner.
                        rectPath.moveTo(bounds.left + bounds.width() - indicatorWrapPadding, bounds.top + indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding, bounds.top + bounds.height() - indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + indicatorSize, bounds.top + bounds.height() - indicatorWrapPadding);
                        float arrowSize = indicatorSize * 1.5f;
                        float arrowInset = (bounds.height() - arrowSize)/2f;
                        if (arrowSize < bounds.height()) {
                            rectPath.lineTo(bounds.left + indicatorSize, bounds.top + bounds.height() - indicatorWrapPadding - arrowInset);
                        }
                        float sideX = bounds.left + indicatorWrapPadding;
                        rectPath.lineTo(sideX, bounds.top + bounds.height()/2f);
                        if (arrowSize < bounds.height()) {
                            sideX = bounds.left + indicatorSize;
                            rectPath.lineTo(sideX, bounds.top + arrowInset);
                        }
                        rectPath.lineTo(sideX, bounds.top + indicatorWrapPadding);
                        rectPath.lineTo(bounds.left + bounds.width() - indicatorWrapPadding, bounds.top + indicatorWrapPadding);
                    }
                }
                else {
                    // Without a pointer, the shape is a plain rectangle inset by half the stroke.
                    rectPath.addRect(bounds.left + indicatorWrapPadding, bounds.top + indicatorWrapPadding, bounds.right - indicatorWrapPadding, bounds.bottom - indicatorWrapPadding, Path.Direction.CW);
                }

                if (rect) {
                    if (fill != null) {
                        Path fillRectPath = new Path(rectPath);
                        // The same Paint serves the fill and then the stroke. The shadow is
                        // cleared after the fill so it is cast once, not again by the stroke.
                        fill.setFill(paint, true);
                        if (shadow != null) {
                            shadow.setShadow(paint);
                        }
                        canvas.drawPath(fillRectPath, paint);
                        if (shadow != null) {
                            PCShadow.clearShadow(paint);
                        }
                    }
                    if (stroke != null) {
                        stroke.setStroke(paint, true);
                        // The shadow goes on the stroke only when there is no fill, so exactly one
                        // of the two casts it.
                        if (shadow != null && fill == null) {
                            shadow.setShadow(paint);
                        }
                        canvas.drawPath(rectPath, paint);
                        if (shadow != null && fill == null) {
                            PCShadow.clearShadow(paint);
                        }
                        PCStroke.clearStroke(paint);
                    }
                }
            }

            // The item area starts inside the stroke and the inset. The path is inset by half the
            // stroke, but the content skips the full thickness.
            float itemRectY = bounds.top + contentBoxWrapPadding + contentInset.getTop();
            float itemRectX = bounds.left  + contentBoxWrapPadding + contentInset.getLeft();
            float contentWidth = bounds.width() - (contentBoxWrapPadding * 2) - contentInset.getLeft() - contentInset.getRight();
            if (indicatorSize > 0) {
                // The pointer takes space from the content area on its own side. BOTTOM pushes the
                // items down, LEFT narrows them from the right, and RIGHT shifts them right and
                // narrows them. TOP needs no change because the items are laid out from the top
                // and the pointer lies below them.
                if (annotationContentPlacement == PCAnnotationPlacement.TOP) {
                    //nothing to do
                }
                else if (annotationContentPlacement == PCAnnotationPlacement.BOTTOM) {
                    itemRectY += indicatorSize;
                }
                else if (annotationContentPlacement == PCAnnotationPlacement.LEFT) {
                    contentWidth -= indicatorSize;
                }
                else if (annotationContentPlacement == PCAnnotationPlacement.RIGHT) {
                    itemRectX += indicatorSize;
                    contentWidth -= indicatorSize;
                }
            }
            for (int i = 0; i < this.items.size(); i++) {
                PCAnnotationItem item = this.items.get(i);
                // Only the height is used. Each row gets the full content width, and the next row
                // starts after this height plus verticalPadding.
                PCSize itemSize = item.sizeWithMaxWidth(contentWidth);
                RectF itemRect = new RectF(itemRectX, itemRectY, itemRectX + contentWidth, itemRectY + itemSize.getHeight());
                item.render(canvas, itemRect, annotationPlacement, annotationContentPlacement);
                itemRectY += itemSize.getHeight() + verticalPadding;
            }
        }
    }
}

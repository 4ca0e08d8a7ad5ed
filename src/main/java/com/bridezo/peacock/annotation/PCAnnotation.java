/*
 * Holds one chart annotation, a marker line or shaded band tied to an axis value plus a content
 * box of text or items, and draws both onto an Android Canvas. Every constructor creates the
 * content box; the richer constructors also set the anchor point, the placement flags and a
 * default stroke and box fill. Setters and public fields adjust these before drawing. Each render
 * call turns the stored value into canvas coordinates through the axis, draws the fill band and
 * then the stroke line if either is set, then works out a RectF for the content box from the
 * placement flags and hands it to the box's own render. The one-axis render serves both X and Y
 * value axes, while the two-axis render places a vertical marker from the x axis, by label index
 * via getLinearDataPointIndex when the scale is ONE_TO_ONE, and takes heights from getYPosition.
 */
package com.bridezo.peacock.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisDataLabel;
import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCPoint;
import com.bridezo.peacock.core.PCSize;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCColorUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * Fields are public and render reads them directly, so writing a field or calling its setter has
 * the same effect on the next draw.
 */
public class PCAnnotation implements Serializable {
    /**
     * Optional identifier, null by default; no drawing code in this class reads it.
     */
    public String annotationId = null;

    /**
     * Set of placement flags that render tests by membership; flags combine, so TOP together with
     * LEFT puts the box beside the upper end of the line rather than centred over it.
     */
    public EnumSet<PCAnnotationPlacement> placement = EnumSet.of(PCAnnotationPlacement.TOP);
    /**
     * Stores a clone of the EnumSet, so later edits to the caller's set do not move this
     * annotation.
     */
    public void setPlacement(EnumSet<PCAnnotationPlacement> placement) {
        this.placement = placement.clone();
    }

    /**
     * Gap between the marker line and the content box, added or subtracted in most box and line
     * positioning branches of both render methods.
     */
    public double contentOffset = 0;

    /**
     * Width limit handed to the content box's sizeWithMaxWidth; the default is the largest float.
     */
    public float maxContentWidth = Float.MAX_VALUE;

    // Stroke of the value marker line
    public PCStroke valueStroke = null;

    // The fill of the value marker
    public PCFill valueFill = null;

    // Value the marker fill extends to on a value axis
    public Double boundaryValue;

    // The actual position associated with the point if available
    public PCPoint dataPoint = new PCPoint();

    /**
     * Created by every constructor; render asks it whether it has content, how large it is for the
     * chosen placement, and finally draws it into the computed rect.
     */
    public PCAnnotationContentBox contentBox;
    public PCAnnotationContentBox getContentBox() {
        return this.contentBox;
    }

    /**
     * Static default text colour; nothing in this class calls it.
     */
    public static int defaultAxisAnnotationTextColor() {
        return Color.WHITE;
    }

    /**
     * Builds only the content box, so valueStroke and valueFill stay null and render draws no line
     * or band until one is set.
     */
    public PCAnnotation(Context context){
        this.contentBox = new PCAnnotationContentBox(context);
    }

    /**
     * Anchors the annotation to one value on one axis: for an X axis the value becomes the point's
     * x, otherwise its y, and the other coordinate gets a sentinel.
     */
    public PCAnnotation(Context context, String info, int dataLabel, double referenceValue, PCAxis axis, EnumSet<PCAnnotationPlacement> placement) {
        this(context);

        // Use the reference position passed in
        if (axis.type() == PCAxisType.X) {
            // Float.MAX_VALUE in y is the sentinel hasDataPoint checks, so annotations built this
            // way report no data point and render falls back to the axis position.
            this.dataPoint.set(referenceValue, Float.MAX_VALUE);
        } else {
            // Long.MAX_VALUE in x is the matching sentinel for a Y-axis annotation, which also
            // makes hasDataPoint return false.
            this.dataPoint.set(Long.MAX_VALUE, referenceValue);
        }

        this.setPlacement(placement);

        // One colour, given alpha 153 by colorWithAlpha, is used for both the 1.0-wide marker
        // stroke and the box fill.
        int annotationDefaultColor = PCColorUtils.colorWithAlpha(0xFF333E48, 153);
        this.valueStroke = new PCStroke(annotationDefaultColor, 1.0f);

        // The text and the dataLabel integer go straight to the content box, which owns their
        // layout.
        this.contentBox.setAnnotationText(context, info, dataLabel);
        this.contentBox.setFill(new PCFill(annotationDefaultColor));
    }

    /**
     * Anchors the annotation to a full point and fills the box with items instead of text; no
     * sentinel is written, so hasDataPoint depends on the point passed in.
     */
    public PCAnnotation(Context context, Collection<PCAnnotationItem> items, PCPoint dataPoint, EnumSet<PCAnnotationPlacement> placement) {
        this(context);

        // Passes the point to set on the annotation's own PCPoint rather than replacing the field.
        this.dataPoint.set(dataPoint);
        this.setPlacement(placement);

        int annotationDefaultColor = PCColorUtils.colorWithAlpha(0xFF333E48, 153);
        this.valueStroke = new PCStroke(annotationDefaultColor, 1.0f);
        this.contentBox.setAnnotationItems(items);
        this.contentBox.setFill(new PCFill(annotationDefaultColor));
    }

    public String getAnnotationId() {
        return this.annotationId;
    }

    /**
     * Null clears the id; any other value is stored as a new String built from the argument.
     */
    public void setAnnotationId(String annotationId) {
        if (annotationId == null) {
            this.annotationId = null;
        } else {
            this.annotationId = new String(annotationId);
        }
    }

    /**
     * Returns the held instance itself, so changing its coordinates changes where the next render
     * draws.
     */
    public PCPoint getDataPoint() {
        return this.dataPoint;
    }

    /**
     * Writes through set on the existing PCPoint instead of replacing the field.
     */
    public void setDataPoint(PCPoint dataPoint) {
        this.dataPoint.set(dataPoint);
    }

    /**
     * False when either sentinel is present: x equal to Long.MAX_VALUE or y equal to
     * Float.MAX_VALUE, as written by the single-value constructor.
     */
    public boolean hasDataPoint() {
        return (this.dataPoint.x != Long.MAX_VALUE && this.dataPoint.y != Float.MAX_VALUE);
    }

    public boolean containsPlacement(PCAnnotationPlacement placement) {
        return this.placement.contains(placement);
    }

    public void setContentOffset(double contentOffset) {
        this.contentOffset = contentOffset;
    }

    public PCStroke getValueStroke() {
        return this.valueStroke;
    }

    /**
     * Null removes the line; otherwise builds a new PCStroke from the argument when none is held,
     * or passes the argument to set on the held one.
     */
    public void setValueStroke(PCStroke valueStroke) {
        if (valueStroke == null) {
            this.valueStroke = null;

        } else {
            if (this.valueStroke == null) {
                this.valueStroke = new PCStroke(valueStroke);

            } else {
                this.valueStroke.set(valueStroke);
            }
        }
    }

    /**
     * Same pattern as setValueStroke: null removes the band, otherwise a new PCFill is built or
     * the held one is updated through set.
     */
    public void setValueFill(PCFill valueFill) {
        if (valueFill == null) {
            this.valueFill = null;

        } else {
            if (this.valueFill == null) {
                this.valueFill = new PCFill(valueFill);

            } else {
                this.valueFill.set(valueFill);
            }
        }
    }

    public Double getBoundaryValue() {
        return this.boundaryValue;
    }

    /**
     * Only the Y-axis branch of the one-axis render reads this value, as the far edge of the fill
     * band; null makes the band reach the bottom of the content rect.
     */
    public void setBoundaryValue(Double boundaryValue) {
        this.boundaryValue = boundaryValue;
    }

    public void setAnnotationItems (Collection<PCAnnotationItem>items) {
        this.contentBox.setAnnotationItems(items);
    }

    /**
     * Canvas y grows downward, so the scaled distance from the axis minimum is subtracted from the
     * axis start. For example, start 500, minimum 0, scale 2 and value 100 give 500 - 100*2 = 300.
     */
    public static float getYPosition(RectF contentRect, PCAxis yAxis, double value) {
        return (float) (yAxis.getContentStartingPointForRect(contentRect) - (value - yAxis.getMinimumValue()) * yAxis.getScaleForRect(contentRect));
    }

    /**
     * Binary search over axis labels that expects ascending values, returning the position of the
     * label whose span contains pointNum, where a span reaches halfway to each neighbour. The
     * index argument is the offset of this sublist in the full list, so recursive calls return
     * full-list positions. Values beyond either end clamp to the first or last label. For labels
     * 0, 10, 20, 30 and pointNum 24, the middle label 20 spans 15 to 25, so the result is 2.
     */
    public static long getLinearDataPointIndex(long pointNum, List<PCAxisDataLabel> dataLabels, long index) {
        // Returns list index for input value
        long listIndex = -1;
        // A null list is treated like an empty one.
        int nCount = (dataLabels != null) ? dataLabels.size() : 0;

        // End condition
        if (nCount == 0) {
            // Minus one means no labels; the two-axis render stops drawing when it sees it.
            listIndex = -1;

        } else if (nCount == 1) {
            PCAxisDataLabel label = dataLabels.get(0);
            // A single remaining label is returned whatever pointNum is, which is how values
            // outside every span clamp to the nearest end.
            listIndex = index;

        } else {
            // Divide list in half
            int halfwayPtIndex = nCount/2;

            // Check mid and neighbor labels to see if the pointNum falls between range of labels
            PCAxisDataLabel label = dataLabels.get(halfwayPtIndex);
            // The cast drops any fractional part of the label value before the half-gap is
            // applied.
            long startAxis = (long)label.getValue();
            if (halfwayPtIndex > 0) {
                PCAxisDataLabel previousLabel = dataLabels.get(halfwayPtIndex-1);
                // Half the gap to the left neighbour, rounded: labels 10 and 20 give 20 -
                // round(5.0) = 15.
                startAxis = startAxis - Math.round((label.getValue() - previousLabel.getValue())/2.0);
            }
            long endAxis = (long)label.getValue();
            if (halfwayPtIndex+1 < nCount) {
                PCAxisDataLabel nextLabel = dataLabels.get(halfwayPtIndex+1);
                endAxis = endAxis + Math.round((nextLabel.getValue() - label.getValue())/2.0);
            }

            // Both bounds are inclusive, so a value exactly on a shared midpoint matches the
            // middle label tested first.
            if (pointNum >= startAxis && pointNum <= endAxis) {
                // Value found
                listIndex = index + halfwayPtIndex;

            } else {
                // Direction is chosen against the label value itself, not the span, so a value
                // below the span goes left and one above goes right.
                if (pointNum < label.getValue()) {
                    // Move to left side of the list
                    if (halfwayPtIndex <= 0) {
                        listIndex = index;

                    } else {
                        // The left half starts at the same position as the current list, so the
                        // offset stays unchanged.
                        listIndex = getLinearDataPointIndex(pointNum, dataLabels.subList(0, halfwayPtIndex), index);
                    }

                } else {
                    // Move to right side of the list
                    if (halfwayPtIndex+1 >= nCount) {
                        // No labels to the right, so a larger value clamps to this last label:
                        // with labels 0 and 10, pointNum 50 returns index + 1.
                        listIndex = index + halfwayPtIndex;

                    } else {
                        // The right half starts just after the middle label, so the offset grows
                        // by halfwayPtIndex + 1. For labels 0, 10, 20, 30 and pointNum 100 this
                        // recurses on the last label alone and returns 3.
                        listIndex = getLinearDataPointIndex(pointNum, dataLabels.subList(halfwayPtIndex+1, nCount), index+halfwayPtIndex+1);
                    }
                }
            }
        }

        return listIndex;
    }

    /**
     * Draws the annotation against one value axis. For an X axis the marker is vertical at the
     * value's x position; otherwise it is horizontal at the value's y position. The line runs from
     * (contentLeftValue, contentTopValue) to (contentRightValue, contentBottomValue), and the same
     * four values later anchor the content box.
     */
    public void render(Canvas context, RectF contentRect, PCAxis valueAxis) {
        boolean hasDataPoint = this.hasDataPoint();
        boolean hasValueLine = (this.valueStroke != null || this.valueFill != null);
        boolean hasContent = this.contentBox.hasAnnotationContent();
        boolean hasTopPlacement = this.containsPlacement(PCAnnotationPlacement.TOP);
        boolean hasBottomPlacement = this.containsPlacement(PCAnnotationPlacement.BOTTOM);
        boolean hasLeftPlacement = this.containsPlacement(PCAnnotationPlacement.LEFT);
        boolean hasRightPlacement = this.containsPlacement(PCAnnotationPlacement.RIGHT);
        // Axis start and scale convert a value into a canvas coordinate along this axis, by adding
        // for X and by subtracting for Y.
        float startLinePosition = valueAxis.getContentStartingPointForRect(contentRect);
        double scaleFactor = valueAxis.getScaleForRect(contentRect);
        float contentTopValue = contentRect.top;
        float contentLeftValue = contentRect.left;
        float contentRightValue = contentRect.right;
        // End point of the value line
        float contentBottomValue;
        // The box layout placement is derived from the axis and the flag set, and the size is
        // measured for it before any positioning, because several branches offset by the box width
        // or height.
        PCAnnotationPlacement contentPlacement = PCAnnotationContentBox.annotationContentBoxPlacement(valueAxis, this.placement);
        PCSize contentSize = this.contentBox.sizeWithMaxWidth(this.maxContentWidth, contentPlacement);
        boolean isVerticalContent = (hasLeftPlacement || hasRightPlacement);
        boolean hasHorizontalContent = (hasTopPlacement || hasBottomPlacement);
        float dataPointX;
        // Without a data point the line's right end defaults to the content rect's right edge and
        // its lower end to the top edge; the axis branches below override most of these.
        if (hasDataPoint) {
            dataPointX = (float) this.dataPoint.x;
        } else {
            dataPointX = contentRightValue;
        }
        if (hasDataPoint) {
            contentBottomValue = (float) this.dataPoint.y;
        } else {
            contentBottomValue = contentTopValue;
        }

        // Vertical marker: the x position comes from dataPoint.x on the axis scale, and
        // contentRightValue is set to the same x in every sub-branch so the line stays vertical.
        if (valueAxis.getType() == PCAxisType.X) {
            // Position of the value along the axis
            contentLeftValue = (float)(startLinePosition + (this.dataPoint.x - valueAxis.getMinimumValue()) * scaleFactor);

            // Outside-top placement draws the line from the rect top to its bottom and puts the
            // box above the rect later.
            if (this.containsPlacement(PCAnnotationPlacement.TOP_OUTSIDE)) {
                contentBottomValue = contentRect.bottom;
                contentRightValue = contentLeftValue;

            } else if (this.containsPlacement(PCAnnotationPlacement.TOP)) {
                // Without a line, only the box matters; contentTopValue becomes the rect's bottom
                // edge, which the TOP box branches with LEFT or RIGHT then use as the box's top.
                if (!hasValueLine) {
                    contentRightValue = contentLeftValue;
                    contentTopValue = contentRect.bottom;

                } else if (isVerticalContent) {
                    // Line runs over the full height, content is beside it
                    contentRightValue = contentLeftValue;
                    contentBottomValue = contentRect.bottom;

                } else {
                    // Start the line below the content area
                    contentRightValue = contentLeftValue;
                    // Leaves room for the box above the line: with top 0, box height 20 and offset
                    // 4, the line starts at 24.
                    contentTopValue = (float)(contentTopValue + contentSize.getHeight() + this.contentOffset);
                    contentBottomValue = contentRect.bottom;
                }

            } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM_OUTSIDE)) {
                contentBottomValue = contentRect.bottom;
                contentRightValue = contentLeftValue;

            } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM)) {
                if (!hasValueLine) {
                    contentRightValue = contentLeftValue;
                    contentTopValue = contentRect.bottom;

                } else if (isVerticalContent) {
                    // Line runs over the full height, content is beside it
                    contentRightValue = contentLeftValue;
                    contentBottomValue = contentRect.bottom;

                } else {
                    // End the line above the content area
                    contentRightValue = contentLeftValue;
                    // Leaves room for the box below the line: with bottom 300, box height 20 and
                    // offset 4, the line ends at 276.
                    contentBottomValue = (float)(contentRect.bottom - contentSize.getHeight() - this.contentOffset);
                }

            } else {
                if (!hasValueLine) {
                    contentRightValue = contentLeftValue;
                    contentTopValue = contentRect.bottom;

                } else {
                    contentRightValue = contentLeftValue;
                    contentBottomValue = contentRect.bottom;
                }
            }

        } else {
            // Position of the value along the axis
            contentTopValue = (float)(startLinePosition - (this.dataPoint.y - valueAxis.getMinimumValue()) * scaleFactor);

            // Horizontal marker: the y position comes from dataPoint.y, and contentBottomValue is
            // set equal to it in every sub-branch so the line stays level.
            if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                if (!hasValueLine) {
                    contentBottomValue = contentTopValue;
                    // With no line drawn, the right end moves to the data point x, or stays at the
                    // rect's right edge without a data point.
                    contentRightValue = dataPointX;

                } else if (hasHorizontalContent) {
                    contentLeftValue = contentRect.left;
                    contentBottomValue = contentTopValue;

                } else {
                    // Start the line next to the content area
                    contentLeftValue = (float)(contentRect.left + contentSize.getWidth() + this.contentOffset);
                    // The line starts past the box at the left edge: with left 0, box width 60 and
                    // offset 5, it starts at 65.
                    contentBottomValue = contentTopValue;
                }

            } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                if (!hasValueLine) {
                    contentBottomValue = contentTopValue;
                    contentRightValue = dataPointX;

                } else if (hasHorizontalContent) {
                    contentLeftValue = contentRect.left;
                    contentBottomValue = contentTopValue;

                } else {
                    // End the line next to the content area
                    contentLeftValue = contentRect.left;
                    // The line stops short of the box at the right edge: with right 400, box width
                    // 60 and offset 5, it ends at 335.
                    contentRightValue = (float)(contentRightValue - contentSize.getWidth() - this.contentOffset);
                    contentBottomValue = contentTopValue;
                }

            } else {
                if (!hasValueLine) {
                    contentBottomValue = contentTopValue;
                    contentRightValue = dataPointX;

                } else {
                    // Line runs from the left boundary
                    contentLeftValue = contentRect.left;
                    // With no side flag the line spans the full width from the rect's left edge to
                    // its right edge.
                    contentBottomValue = contentTopValue;
                }
            }
        }

        // One anti-aliased Paint is reused; setFill and setStroke reconfigure it before each draw,
        // and the fill is drawn first so the stroke lands on top of it.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (hasValueLine) {
            // Fill area if marker is set
            if (this.valueFill != null) {
                Path fillPath = new Path();
                if (valueAxis.getType() == PCAxisType.X) {
                    // On an X axis the band shades from the rect's left edge to the marker x,
                    // between the line's top and bottom.
                    fillPath.addRect(contentRect.left, contentTopValue, contentRightValue, contentBottomValue, Path.Direction.CW);
                } else {
                    // On a Y axis the band runs between the marker y and a far edge, which is the
                    // boundary value scaled from the rect's bottom or the rect's bottom itself.
                    float fillStart = contentRect.bottom;
                    float fillEnd;
                    if (this.boundaryValue != null) {
                        if (this.boundaryValue >= 0) {
                            fillEnd = (float)(fillStart - (this.boundaryValue - valueAxis.getMinimumValue()) * valueAxis.getScaleForRect(contentRect));
                        } else {
                            fillEnd = (float)(fillStart - (this.boundaryValue - valueAxis.getMinimumValue()) * valueAxis.getScaleForRect(contentRect));
                        }
                    } else {
                        fillEnd = contentRect.bottom;
                    }
                    // Min and max order the vertical edges, so the band is the same whether the
                    // boundary lies above or below the marker.
                    fillPath.addRect(contentLeftValue, Math.min(contentTopValue, fillEnd), contentRightValue, Math.max(contentTopValue, fillEnd), Path.Direction.CW);
                }

                this.valueFill.setFill(paint, true);
                context.drawPath(fillPath, paint);
            }

            // Draw marker if set
            if (this.valueStroke != null) {
                Path linePath = new Path();
                // The stroke follows the endpoints chosen above, vertical for an X axis and
                // horizontal otherwise.
                linePath.moveTo(contentLeftValue, contentTopValue);
                linePath.lineTo(contentRightValue, contentBottomValue);

                this.valueStroke.setStroke(paint, true);
                context.drawPath(linePath, paint);
            }
        }

        // Box positioning reuses the line endpoints computed above, adjusted by the box size and
        // contentOffset.
        if (hasContent) {

            RectF rect = null;
            if (valueAxis.getType() == PCAxisType.X) {
                if (this.containsPlacement(PCAnnotationPlacement.TOP_OUTSIDE)) {
                    if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                        // Outside-top boxes sit above the rect with their bottom on
                        // contentTopValue, which is still the rect top here; LEFT places the box's
                        // right edge on the marker x.
                        rect = new RectF(contentRightValue-contentSize.getWidth(), contentTopValue-contentSize.getHeight(), contentRightValue, contentTopValue);

                    } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                        rect = new RectF(contentRightValue, contentTopValue-contentSize.getHeight(), contentSize.getWidth()+contentRightValue, contentTopValue);

                    } else {
                        // Without a side flag the box is centred on the marker x: x 200 and width
                        // 60 give 170 to 230.
                        float centeredX = contentRightValue - contentSize.getWidth()/2;
                        rect = new RectF(centeredX, contentTopValue-contentSize.getHeight(), centeredX+contentSize.getWidth(), contentTopValue);
                    }

                } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM_OUTSIDE)) {
                    if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                        // Outside-bottom boxes hang below the rect, starting at
                        // contentBottomValue, which this branch set to the rect bottom.
                        rect = new RectF(contentRightValue-contentSize.getWidth(), contentBottomValue, contentRightValue, contentBottomValue+contentSize.getHeight());

                    } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                        rect = new RectF(contentRightValue, contentBottomValue, contentSize.getWidth()+contentRightValue, contentBottomValue+contentSize.getHeight());

                    } else {
                        float centeredX = contentRightValue - contentSize.getWidth()/2;
                        rect = new RectF(centeredX, contentBottomValue, centeredX + contentSize.getWidth(), contentBottomValue + contentSize.getHeight());
                    }
                } else {
                    // With a data point, the stored point's x and y are used directly as canvas
                    // positions for the box.
                    if (hasDataPoint) {
                        contentRightValue = (float)this.dataPoint.x;
                        contentBottomValue = (float)this.dataPoint.y;
                    }
                    if (this.containsPlacement(PCAnnotationPlacement.TOP)) {
                        if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                            rect = new RectF((float) (contentRightValue - contentSize.getWidth() - this.contentOffset), contentTopValue, contentRightValue, contentTopValue+contentSize.getHeight());

                        } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                            rect = new RectF((float) (contentRightValue + this.contentOffset), contentTopValue, contentSize.getWidth()+(float)(contentRightValue + this.contentOffset), contentTopValue+contentSize.getHeight());

                        } else {
                            float centeredX = contentRightValue - contentSize.getWidth()/2;
                            // Centred top boxes anchor to the rect top rather than to
                            // contentTopValue, which was pushed down past the box. With top 0,
                            // height 20 and offset 4 the box spans 0 to 20 and the line starts at
                            // 24.
                            rect = new RectF(centeredX, contentRect.top, centeredX + contentSize.getWidth(), contentRect.top + contentSize.getHeight());
                        }

                    } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM)) {
                        if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                            // This box's left edge is the anchor x minus half the width minus the
                            // offset: x 200, width 60 and offset 5 give 165 to 225.
                            rect = new RectF((float) (contentRightValue - contentSize.getWidth()/2 - this.contentOffset), contentBottomValue-contentSize.getHeight(), contentSize.getWidth()+(float)(contentRightValue - contentSize.getWidth()/2 - this.contentOffset), contentBottomValue);

                        } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                            rect = new RectF((float) (contentRightValue + this.contentOffset), contentBottomValue-contentSize.getHeight(), contentSize.getWidth()+(float)(contentRightValue + this.contentOffset), contentBottomValue);

                        } else {
                            float centeredX = contentRightValue - contentSize.getWidth()/2;
                            // The centred bottom box starts at contentBottomValue and extends
                            // downward by its height.
                            rect = new RectF(centeredX, contentBottomValue, centeredX+contentSize.getWidth(), contentBottomValue+contentSize.getHeight());
                        }
                    } else  {
                        // Default to border (matching horizontal annotations)
                        if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                            // With only a side flag the box is centred vertically on
                            // contentBottomValue and sits beside the anchor x, separated by
                            // contentOffset; with neither LEFT nor RIGHT the rect stays null.
                            float toX = (float) (contentRightValue - contentSize.getWidth() - this.contentOffset);
                            float toY = contentBottomValue - contentSize.getHeight()/2;
                            rect = new RectF(toX, toY, contentRightValue, toY + contentSize.getHeight());

                        } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                            float toX = (float) (contentRightValue + this.contentOffset);
                            float toY = contentBottomValue - contentSize.getHeight()/2;
                            rect = new RectF(toX, toY, toX+contentSize.getWidth(), toY + contentSize.getHeight());
                        }
                    }
                }

            } else {

                // For a Y-axis marker the box anchors on the data point when one exists, otherwise
                // on the line's right end and level.
                if (hasDataPoint) {
                    contentRightValue = (float)this.dataPoint.x;
                    contentBottomValue = (float)this.dataPoint.y;
                }
                if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                    if (this.containsPlacement(PCAnnotationPlacement.TOP)) {
                        float toY = (float) (contentBottomValue - this.contentOffset - contentSize.getHeight());
                        // LEFT with TOP places the box above the line, starting at
                        // contentLeftValue, with its bottom contentOffset above the anchor y.
                        rect = new RectF(contentLeftValue, toY, contentLeftValue + contentSize.getWidth(), toY + contentSize.getHeight());

                    } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM)) {
                        rect = new RectF(contentLeftValue, contentBottomValue, contentLeftValue + contentSize.getWidth(), contentBottomValue + contentSize.getHeight());

                    } else {
                        // LEFT alone puts the box's right edge at contentLeftValue. With a line
                        // and no TOP or BOTTOM, left 0, width 60 and offset 5 give a line from 65
                        // and a box from 5 to 65; with no line the box ends at the rect's left
                        // edge.
                        float toX = contentLeftValue - contentSize.getWidth();
                        float toY = contentBottomValue - contentSize.getHeight()/2;
                        rect = new RectF(toX, toY, contentLeftValue, toY + contentSize.getHeight());
                    }

                } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                    if (this.containsPlacement(PCAnnotationPlacement.TOP)) {
                        // RIGHT with TOP or BOTTOM aligns the box's right edge with the anchor x,
                        // above or below the anchor y.
                        float toX = contentRightValue - contentSize.getWidth();
                        float toY = (float) (contentBottomValue - this.contentOffset - contentSize.getHeight());
                        rect = new RectF(toX, toY, toX+contentSize.getWidth(), toY + contentSize.getHeight());

                    } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM)) {
                        float toX = contentRightValue - contentSize.getWidth();
                        float toY = contentBottomValue;
                        rect = new RectF(toX, toY, toX + contentSize.getWidth(), toY + contentSize.getHeight());

                    } else {
                        // RIGHT alone places the box after the anchor x, with contentOffset as the
                        // gap, centred vertically on the anchor y.
                        float toX = (float) (contentRightValue + this.contentOffset);
                        float toY = contentBottomValue - contentSize.getHeight()/2;
                        rect = new RectF(toX, toY, toX + contentSize.getWidth(), toY + contentSize.getHeight());
                    }

                } else {
                    // Without a side flag the box is centred horizontally on the anchor x; if
                    // neither TOP nor BOTTOM is set the rect stays null.
                    float toX = contentRightValue - contentSize.getWidth()/2;
                    if (this.containsPlacement(PCAnnotationPlacement.TOP)) {
                        float toY = (float) (contentBottomValue - this.contentOffset - contentSize.getHeight());
                        rect = new RectF(toX, toY, toX + contentSize.getWidth(), toY + contentSize.getHeight());

                    } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM)) {
                        float toY = (float) (contentBottomValue + this.contentOffset);
                        rect = new RectF(toX, toY, toX + contentSize.getWidth(), toY + contentSize.getHeight());
                    }
                }
            }

            // The rect, possibly null, goes to the box together with the raw flags and the derived
            // layout placement.
            contentBox.render(context, rect, this.placement, contentPlacement);
        }
    }

    /**
     * Draws a vertical marker for a point on a two-axis chart: x comes from xAxis, either scaled
     * from the value or by label index for ONE_TO_ONE axes, and heights come from yAxis through
     * getYPosition. The fill and line always reach from the computed top to the computed bottom at
     * that x.
     */
    public void render(Canvas context, RectF contentRect, PCAxis xAxis, PCAxis yAxis) {
        boolean hasDataPoint = this.hasDataPoint();
        boolean hasValueLine = (this.valueStroke != null || this.valueFill != null);
        boolean hasContent = this.contentBox.hasAnnotationContent();
        boolean hasLeftPlacement = this.containsPlacement(PCAnnotationPlacement.LEFT);
        boolean hasRightPlacement = this.containsPlacement(PCAnnotationPlacement.RIGHT);
        float startLinePosition = xAxis.getContentStartingPointForRect(contentRect);
        double scaleFactor = xAxis.getScaleForRect(contentRect);
        float contentTopValue = contentRect.top;
        float contentLeftValue;
        // End point of the value line
        float contentBottomValue;
        PCAnnotationPlacement contentPlacement = PCAnnotationContentBox.annotationContentBoxPlacement(xAxis, this.placement);
        PCSize contentSize = this.contentBox.sizeWithMaxWidth(this.maxContentWidth, contentPlacement);
        boolean isVerticalContent = (hasLeftPlacement || hasRightPlacement);

        // Without a data point the lower end starts at the rect top; the placement branches below
        // usually move it to the rect bottom.
        if (hasDataPoint) {
            contentBottomValue = getYPosition(contentRect, yAxis, this.dataPoint.y);
        } else {
            contentBottomValue = contentTopValue;
        }
        // On a ONE_TO_ONE axis, positions step by label index rather than by value, so a value
        // between labels snaps to the label whose span holds it.
        if (xAxis.getAxisScaleType() == PCAxisScaleType.ONE_TO_ONE) {
            long linearPoint = getLinearDataPointIndex((long)this.dataPoint.x, xAxis.getDataLabels(), 0);
            // No labels means no position, so nothing is drawn at all, not even the box.
            if (linearPoint == -1) {
                return;
            }
            // With axis start 50, scale 40 and label index 2, the marker sits at 50 + 2*40 = 130.
            contentLeftValue = (float)(startLinePosition + linearPoint*scaleFactor);

        } else {
            // Adjust the width based on axis scale
            contentLeftValue = (float)(startLinePosition + (this.dataPoint.x - xAxis.getMinimumValue()) * scaleFactor);
        }

        // Placement handling matches the X-axis branch of the one-axis render, except that only
        // the vertical endpoints change, because the x position is already fixed.
        if (this.containsPlacement(PCAnnotationPlacement.TOP_OUTSIDE)) {
            contentBottomValue = contentRect.bottom;

        } else if (this.containsPlacement(PCAnnotationPlacement.TOP)) {
            if (!hasValueLine) {
                // Without a line, contentTopValue becomes the rect bottom, which the TOP box
                // branches with LEFT or RIGHT then use as the box's top.
                contentTopValue = contentRect.bottom;

            } else if (isVerticalContent) {
                // Line runs over the full height, content is beside it
                contentBottomValue = contentRect.bottom;

            } else {
                // Start the line below the content area
                contentTopValue = (float)(contentTopValue + contentSize.getHeight() + this.contentOffset);
                contentBottomValue = contentRect.bottom;
            }

        } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM_OUTSIDE)) {
            contentBottomValue = contentRect.bottom;

        } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM)) {
            if (!hasValueLine) {
                contentTopValue = contentRect.bottom;

            } else if (isVerticalContent) {
                // Line runs over the full height, content is beside it
                contentBottomValue = contentRect.bottom;

            } else {
                // End the line above the content area
                contentBottomValue = (float)(contentRect.bottom - contentSize.getHeight() - this.contentOffset);
            }

        } else {
            if (!hasValueLine) {
                contentTopValue = contentRect.bottom;

            } else {
                contentBottomValue = contentRect.bottom;
            }
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (hasValueLine) {
            // Fill area if marker is set
            if (this.valueFill != null) {
                Path fillPath = new Path();
                // The band shades from the rect's left edge to the marker x, between the computed
                // top and bottom.
                fillPath.addRect(contentRect.left, contentTopValue, contentLeftValue, contentBottomValue, Path.Direction.CW);

                this.valueFill.setFill(paint, true);
                context.drawPath(fillPath, paint);
            }

            // Draw marker if set
            if (this.valueStroke != null) {
                Path linePath = new Path();
                linePath.moveTo(contentLeftValue, contentTopValue);
                // Both ends share contentLeftValue, so the line is always vertical.
                linePath.lineTo(contentLeftValue, contentBottomValue);

                this.valueStroke.setStroke(paint, true);
                context.drawPath(linePath, paint);
            }
        }

        if (hasContent) {
            RectF rect;
            float centeredX;
            float toX;
            float toY;
            // Outside placements put the box above or below the rect, aligned with or centred on
            // the marker x.
            if (this.containsPlacement(PCAnnotationPlacement.TOP_OUTSIDE)) {
                if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                    rect = new RectF(contentLeftValue-contentSize.getWidth(), contentTopValue-contentSize.getHeight(), contentLeftValue, contentTopValue);

                } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                    rect = new RectF(contentLeftValue, contentTopValue-contentSize.getHeight(), contentSize.getWidth()+contentLeftValue, contentTopValue);

                } else {
                    centeredX = contentLeftValue-contentSize.getWidth()/2;
                    rect = new RectF(centeredX, contentTopValue-contentSize.getHeight(), centeredX+contentSize.getWidth(), contentTopValue);
                }

            } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM_OUTSIDE)) {
                if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                    rect = new RectF(contentLeftValue-contentSize.getWidth(), contentBottomValue, contentLeftValue, contentBottomValue+contentSize.getHeight());

                } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                    rect = new RectF(contentLeftValue, contentBottomValue, contentSize.getWidth()+contentLeftValue, contentBottomValue+contentSize.getHeight());

                } else {
                    centeredX = contentLeftValue-contentSize.getWidth()/2;
                    rect = new RectF(centeredX, contentBottomValue, centeredX+contentSize.getWidth(), contentBottomValue+contentSize.getHeight());
                }
            } else {
                if (hasDataPoint) {
                    // With a data point, the box x is recomputed from the value using the linear
                    // formula unless the scale is ONE_TO_ONE, and y is recomputed from the y axis.
                    if (xAxis.getAxisScaleType() != PCAxisScaleType.ONE_TO_ONE) {
                        contentLeftValue = (float)(startLinePosition + (this.dataPoint.x - xAxis.getMinimumValue()) * scaleFactor);
                    }
                    contentBottomValue = getYPosition(contentRect, yAxis, this.dataPoint.y);
                }

                if (this.containsPlacement(PCAnnotationPlacement.TOP)) {
                    if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                        rect = new RectF((float) (contentLeftValue - contentSize.getWidth() - this.contentOffset), contentTopValue, contentLeftValue, contentTopValue + contentSize.getHeight());

                    } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                        rect = new RectF((float) (contentLeftValue + this.contentOffset), contentTopValue, contentSize.getWidth()+(float)(contentLeftValue + this.contentOffset), contentTopValue + contentSize.getHeight());

                    } else {
                        centeredX = contentLeftValue - contentSize.getWidth()/2;
                        // The centred TOP box sits directly above contentBottomValue, which is the
                        // point's height when a data point exists.
                        toY = contentBottomValue - contentSize.getHeight();
                        rect = new RectF(centeredX, toY, centeredX + contentSize.getWidth(), toY + contentSize.getHeight());
                    }

                } else if (this.containsPlacement(PCAnnotationPlacement.BOTTOM)) {
                    if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                        // As in the one-axis render, the left edge is the marker x minus half the
                        // width minus the offset: x 130, width 60 and offset 5 give 95 to 155.
                        rect = new RectF((float) (contentLeftValue - contentSize.getWidth()/2 - this.contentOffset), contentBottomValue-contentSize.getHeight(), contentSize.getWidth()+(float)(contentLeftValue - contentSize.getWidth()/2 - this.contentOffset), contentBottomValue);

                    } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                        rect = new RectF((float) (contentLeftValue + this.contentOffset), contentBottomValue-contentSize.getHeight(), contentSize.getWidth()+(float)(contentLeftValue + this.contentOffset), contentBottomValue);

                    } else {
                        centeredX = contentLeftValue - contentSize.getWidth()/2;
                        rect = new RectF(centeredX, contentBottomValue, centeredX+contentSize.getWidth(), contentBottomValue+contentSize.getHeight());
                    }
                } else  {
                    // Default to border (matching horizontal annotations)
                    if (this.containsPlacement(PCAnnotationPlacement.LEFT)) {
                        // Side-only boxes are centred vertically on contentBottomValue, with
                        // contentOffset as the gap from the marker x.
                        toX = (float) (contentLeftValue - contentSize.getWidth() - this.contentOffset);
                        toY = contentBottomValue - contentSize.getHeight()/2;
                        rect = new RectF(toX, toY, contentLeftValue, toY + contentSize.getHeight());

                    } else if (this.containsPlacement(PCAnnotationPlacement.RIGHT)) {
                        toX = (float) (contentLeftValue + this.contentOffset);
                        toY = contentBottomValue - contentSize.getHeight()/2;
                        rect = new RectF(toX, toY, toX+contentSize.getWidth(), toY + contentSize.getHeight());

                    } else {
                        // With no TOP, BOTTOM, LEFT or RIGHT flag there is no box position, and
                        // null is passed on to the box's render.
                        rect = null;
                    }
                }
            }

            // The layout placement was derived from xAxis, matching the one used to measure
            // contentSize.
            contentBox.render(context, rect, this.placement, contentPlacement);
        }
    }
}

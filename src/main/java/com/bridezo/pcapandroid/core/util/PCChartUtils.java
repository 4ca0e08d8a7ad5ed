/*
 * Supplies default placement, colors, strokes and annotations for charts built with the charting
 * library, plus the empty-state messages of DefaultPCXYChart. The axis helpers switch on
 * PCAxisType and treat the X axis differently from every other axis type. The stroke, fill and
 * annotation item helpers construct a new object on each call, so a caller can change the result
 * without affecting others. addDefaultSelectionAnnotation is the one that changes a chart: it adds
 * an annotation under SELECTED_DATA_POINTS_MARKER_ID, chooses its side from where the selected
 * time falls on the X axis, and styles it one way when there are items to show and another way
 * when there are none. The last three methods read strings and a drawable from resources and set
 * them on the chart.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.annotation.PCAnnotation;
import com.bridezo.peacock.annotation.PCAnnotationItem;
import com.bridezo.peacock.annotation.PCAnnotationPlacement;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisLabelPlacement;
import com.bridezo.peacock.axis.PCAxisPlacement;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCPoint;
import com.bridezo.peacock.core.PCShadow;
import com.bridezo.peacock.core.PCStroke;
import com.bridezo.peacock.core.utils.PCColorUtils;
import com.bridezo.peacock.core.utils.PCDateUtils;
import com.bridezo.peacock.core.utils.PCUIUtils;

import java.util.Collection;
import java.util.EnumSet;

public class PCChartUtils {


    /**
     * Id passed to addAnnotationWithId for every selection annotation, so all selections use this
     * one id.
     */
    public static String SELECTED_DATA_POINTS_MARKER_ID = "selected_data_points";

    // Default Axis
	public static PCAxisPlacement defaultAxisPlacement(PCAxisType axisType) {
		// The X axis goes on the POST side; every other axis type goes on PRE.
		PCAxisPlacement axisPlacement;
		if (axisType == PCAxisType.X) {
			axisPlacement = PCAxisPlacement.POST;
		} else {
			axisPlacement = PCAxisPlacement.PRE;
		}
		return axisPlacement;
	}

    /**
     * X-axis labels share the axis side, while Y-axis labels take the opposite side: a Y axis at
     * PRE gets POST labels. Any placement other than PRE or POST yields NONE for both axis types.
     */
    public static PCAxisLabelPlacement defaultAxisDataLabelsPlacement(PCAxisType axisType, PCAxisPlacement axisPlacement) {
        PCAxisLabelPlacement axisLabelPlacement;
        if (axisType == PCAxisType.X) {
            if (axisPlacement == PCAxisPlacement.PRE) {
                axisLabelPlacement = PCAxisLabelPlacement.PRE;
            } else if (axisPlacement == PCAxisPlacement.POST) {
                axisLabelPlacement = PCAxisLabelPlacement.POST;
            } else {
                axisLabelPlacement = PCAxisLabelPlacement.NONE;
            }
        } else { // Y axis
            if (axisPlacement == PCAxisPlacement.PRE) {
                axisLabelPlacement = PCAxisLabelPlacement.POST;
            } else if (axisPlacement == PCAxisPlacement.POST) {
                axisLabelPlacement = PCAxisLabelPlacement.PRE;
            } else {
                axisLabelPlacement = PCAxisLabelPlacement.NONE;
            }
        }
        return axisLabelPlacement;
    }

    public static int defaultDataLabelTextColor(PCAxisType axisType) {
        int textColor;
        if (axisType == PCAxisType.X) {
            // X labels use a fixed opaque ARGB color; other axes defer to
            // PCColors.defaultTextColor.
            textColor = 0xFF7E8B91;
        } else {
            textColor = PCColors.defaultTextColor();
        }
        return textColor;
    }

    public static int defaultAxisLineStrokeColor() {
        // The base color is given 0.6 alpha, so axis and grid lines are partly transparent.
        return PCColors.colorWithAlpha(0xFFDAE0E2, 0.6f);
    }

	public static PCStroke defaultAxisMajorGridLineStroke(Context context, PCAxisType axisType) {
        // The X axis gets no major grid line (null); other axes get the grid stroke with the
        // default dash lengths.
        if (axisType == PCAxisType.X) {
            return null;
        } else {
            PCStroke stroke;
            stroke = defaultAxisGridLineStroke(context);
            if (stroke != null) {
                stroke.setDashLengths(PCStroke.defaultDashLengths(context));
            }
            return stroke;
        }
	}

	public static PCStroke defaultAxisGridLineStroke(Context context) {
		// A new stroke is built on each call, so the dash lengths set by
		// defaultAxisMajorGridLineStroke touch only that caller's copy.
		return new PCStroke(defaultAxisLineStrokeColor(), PCAxis.defaultGridLineThickness(context));
	}

    public static PCStroke comparisonStrokeWithColorAndThickness(Context context, int color, float thickness) {
        PCStroke stroke = new PCStroke(color, thickness);
        stroke.setDashPhase(PCStroke.defaultDashPhase());
        // The cast applies to thickness before the division, so this is integer division:
        // thickness 5.0 gives 5 / 2 = 2. Both dash and gap are then dpToPixel(2).
        int dashThickness = (int)thickness / 2;
        float dashThicknessF = PCUIUtils.dpToPixel(context, dashThickness);
        stroke.setDashLengths(new float[] {dashThicknessF, dashThicknessF});
        return stroke;
    }

    public static float defaultAxisTickMarkLength(Context context, PCAxisType axisType) {
        // Only the X axis has tick marks, 3 dp long; other axes get 0, meaning no ticks.
        if (axisType == PCAxisType.X) {
            return UIUtils.dpToPixel(context, 3);
        }
        return 0.0f;
    }

	public static PCShadow defaultFilledLineSeriesShadow(Context context, int position) {
        return null;
    }

    public static PCStroke defaultFilledLineSeriesStroke(Context context, int position) {
        return null;
    }

    public static PCFill defaultValueFillForDateMarker() {
        // Builds a new translucent fill from a fixed marker color with alpha argument 25.
        return new PCFill(PCColorUtils.colorWithAlpha(0xFF2B6CFC, 25));
    }


    // Annotation
    public static PCAnnotationItem defaultTextAnnotation(Context context, String textValue) {
        return new PCAnnotationItem(context, textValue);
    }

	public static PCAnnotationItem defaultAnnotationForTimeInterval(Context context, long dateMS, String valueString) {
        // M/d/yyyy leaves out leading zeros; the label reads as the formatted date, then ": ",
        // then the value string.
        String dateString = PCDateUtils.dateToString(dateMS, "M/d/yyyy", false);
        String fullString = dateString + ": " + valueString;
        return new PCAnnotationItem(context, fullString);
	}

    public static PCAnnotation addDefaultSelectionAnnotation(PCXYChart chart, long time, Collection<PCAnnotationItem> annotationItems, PCAnnotationPlacement annotationPlacement, boolean forceColorsToHighlight) {
        // middleTime is half the axis span, measured from the minimum rather than as an absolute
        // time, so time is also taken relative to the minimum. With axis 1000..3000, middleTime is
        // 1000; time 1500 gives offset 500 < 1000, so the annotation is placed RIGHT, while time
        // 2500 gives 1500 and is placed LEFT.
        long middleTime = (long)((chart.getxAxis().getMaximumValue() - chart.getxAxis().getMinimumValue()) / 2.0);
        PCAnnotationPlacement xPlacement = ((long)(time - chart.getxAxis().getMinimumValue()) < middleTime) ? PCAnnotationPlacement.RIGHT : PCAnnotationPlacement.LEFT;
        Context context = chart.getContext();
        int selectedMarkerColor = 0xFFA4DFFF;
        // The anchor's y is Float.MAX_VALUE rather than a data value, and the placement set pairs
        // the computed horizontal side with the placement passed in.
        PCAnnotation annotation = chart.addAnnotationWithId(SELECTED_DATA_POINTS_MARKER_ID, annotationItems, new PCPoint(time, Float.MAX_VALUE), EnumSet.of(xPlacement, annotationPlacement), true);
        // With null or empty items, only a value stroke in the selected section-header color is
        // set, and the content box is left unstyled.
        if (annotationItems == null || annotationItems.isEmpty()) {
            annotation.setValueStroke(new PCStroke(PCColors.tableSectionHeaderBackgroundSelectedColor(), PCStroke.defaultThickness(chart.getContext())));
        } else {
            // Anchor dot
			annotation.getContentBox().setIndicatorSize(PCUIUtils.dpToPixel(context, 12));

			// forceColorsToHighlight picks full opacity (1.0) over 0.95 for the value line, box
			// fill and box border alike.
			annotation.setValueStroke(new PCStroke(PCColorUtils.colorWithAlpha(selectedMarkerColor, forceColorsToHighlight ? 1.0f : 0.95f), PCUIUtils.dpToPixel(context, 1)));

			float horizontalInset;
            float verticalInset;
            horizontalInset = PCUIUtils.dpToPixel(context, 5);
            verticalInset = PCUIUtils.dpToPixel(context, 3);
            annotation.setContentOffset(PCUIUtils.dpToPixel(context, 4));
			// The horizontal inset is passed first and third and the vertical inset second and
			// fourth, giving 5 dp and 3 dp.
			annotation.getContentBox().setContentInset(horizontalInset, verticalInset, horizontalInset, verticalInset);

			annotation.getContentBox().setFill(new PCFill(PCColorUtils.colorWithRGBA(255,255,255,forceColorsToHighlight ? 1f : 0.95f)));

            annotation.getContentBox().setStroke(new PCStroke(PCColorUtils.colorWithAlpha(selectedMarkerColor, forceColorsToHighlight ? 1.0f : 0.95f), PCUIUtils.dpToPixel(context, 1)));
        }
        return annotation;
    }

    /**
     * These overloads default to no forced highlight and TOP placement.
     */
    public static PCAnnotation addDefaultSelectionAnnotation(PCXYChart chart, long time, Collection<PCAnnotationItem> annotationItems) {
        return addDefaultSelectionAnnotation(chart, time, annotationItems, false);
    }
    public static PCAnnotation addDefaultSelectionAnnotation(PCXYChart chart, long time, Collection<PCAnnotationItem> annotationItems, boolean forceColorsToHighlight) {
        return addDefaultSelectionAnnotation(chart, time, annotationItems, PCAnnotationPlacement.TOP, forceColorsToHighlight);
    }

    // Custom Chart Messages
    public static void setDefaultNoBalanceData(DefaultPCXYChart chart) {
        Resources resources = chart.getResources();
        String noDataForRangeString = resources.getString(R.string.no_data_balance_date_range);
        chart.setNoDataString(noDataForRangeString);
    }

    public static void setDefaultNoBalanceForTodayData(DefaultPCXYChart chart) {
        Resources resources = chart.getResources();
        String noDataTodayString = resources.getString(R.string.no_data_balance_today);
        chart.setNoDataForTodayString(noDataTodayString);
    }

    public static void setDefaultInsufficientBalanceForTodayData(DefaultPCXYChart chart) {
        // Min and max are both set to 1, so the count range given to the chart covers that single
        // value.
        chart.setInsufficientDataForTodayCountMin(1);
        chart.setInsufficientDataForTodayCountMax(1);
        Resources resources = chart.getResources();
        // ContextCompat resolves the drawable against the chart's context on every API level.
        Drawable drawable = ContextCompat.getDrawable(chart.getContext(), R.drawable.ic_icon_sun);
        chart.setInsufficientDataForTodayImage(drawable);
        String insufficientDataString = resources.getString(R.string.insufficient_data_balance_today);
        chart.setInsufficientDataForTodayString(insufficientDataString);
    }

}

/*
 * Renders the retirement forecast chart: filled median and poor portfolio lines plus one small
 * stacked bar per life goal, placed at the age the goal starts. Callers fill the lines with the
 * update methods, rebuild goal bars with updateGoalDataSeries and place the retirement label with
 * updateRetirementMarker. The bar width is shared state: updateXAxisIncrement starts it at 10 dp
 * and narrows it to the pixels per year when years are tighter. postInitializeDataSeries then uses
 * that width to inset the x axis and to scale bar heights. selectedAge selects by age instead of
 * by touch.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.ui.chart.AnnotatedProjectionChart;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProjection;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendationSeries;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.annotation.PCAnnotation;
import com.bridezo.peacock.annotation.PCAnnotationItem;
import com.bridezo.peacock.annotation.PCAnnotationPlacement;
import com.bridezo.peacock.axis.PCAxisDataLabel;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.core.PCLabel;
import com.bridezo.peacock.core.PCRectCorner;
import com.bridezo.peacock.core.utils.PCStringUtils;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCBarDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeriesAxisOffsetRenderStyle;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ForecastProjectedPortfolioChart extends AnnotatedProjectionChart.ProjectionChart {
    /**
     * Goal bars carry this stack group id; postInitializeDataSeries treats any series with a
     * non-empty group id as a goal bar.
     */
    public static final String GOALS_STACK_GROUP_SERIES_ID = "goals";
    /**
     * Lets updateRetirementMarker remove the previous marker before adding a new one, so only one
     * is ever shown.
     */
    public static final String PROJECTION_RETIREMENT_MARKER_ID = "retirement";
    public static final int GOALS_STACK_GROUP_BAR_WIDTH = 10; // dp
    /**
     * Pixels per year of age, set by updateXAxisIncrement; stays 0 when either bound is not
     * positive or the data rect is missing or empty.
     */
    private int xAxisIncrement = 0;
    private float retirementIconWidth = 0; // This is the width as well as height of the retirement icon
    /**
     * Starts at 10 dp in pixels and is only ever narrowed from that, down to xAxisIncrement.
     */
    private float goalDataSeriesBarWidth; // Compute this from the number of age increments

    // Ctor

    public ForecastProjectedPortfolioChart(Context context) {
        super(context);
        setIsSelectionRedrawManual(true);
        setIsSelectionRestrictedToPath(false);
        setIsSelectionDraggable(true);
        setIsMultiSelectionAllowed(true);
        setOnlyRenderFirstLastXAxisLabels(true);
        setEmptyTouchClearsSelection(true);
        // Bar series are stacked, which lets goal bars sharing an age and the goals group stack
        // rather than draw over each other.
        setStackBarSeries(true);

        goalDataSeriesBarWidth = UIUtils.dpToPixel(context, GOALS_STACK_GROUP_BAR_WIDTH);

        // Median data series
        int medianSeriesColor = MyLifeProjection.forecastMedianPortfolioScenarioColor();
        PCLineDataSeries medianSeries = new PCLineDataSeries(
                MyLifeProjection.medianSeriesId(),
                PCChartUtils.defaultFilledLineSeriesStroke(context, medianSeriesColor),
                new PCFill(medianSeriesColor),
                PCChartUtils.defaultFilledLineSeriesShadow(context, medianSeriesColor)
        );
        medianSeries.setAnnotationColor(medianSeriesColor);
        // Both lines are selectable, so a touch or selectedAge highlights their values.
        medianSeries.setIsSelectable(true);
        medianSeries.setAxisOffsetRenderStyle(PCDataSeriesAxisOffsetRenderStyle.PERSIST);

        // Poor data series
        int poorSeriesColor = MyLifeProjection.forecastPoorPortfolioScenarioColor();
        PCLineDataSeries poorSeries = new PCLineDataSeries(
                MyLifeProjection.poorSeriesId(),
                PCChartUtils.defaultFilledLineSeriesStroke(context, poorSeriesColor),
                new PCFill(poorSeriesColor),
                PCChartUtils.defaultFilledLineSeriesShadow(context, poorSeriesColor)
        );
        poorSeries.setAnnotationColor(poorSeriesColor);
        poorSeries.setIsSelectable(true);
        poorSeries.setAxisOffsetRenderStyle(PCDataSeriesAxisOffsetRenderStyle.PERSIST);

        // Add
        addDataSeries(medianSeries);
        addDataSeries(poorSeries);
    }

    //////////////////////////
    // Overrides
    //////////////////////////

    @Override
    public void initializeDirtyXAxis() {
        // The increment is recomputed from the series only when the axis is flagged dirty.
        if (!isxAxisDirty()) {
            return;
        }
        // Initialize X axis
        getxAxis().setAxisIncrementFromDataSeries(getDataSeries());
    }

    @Override
    public float initializeXAxisOffset(RectF rect) {
        // Half the current bar width; postInitializeDataSeries applies it as the x axis content
        // offset so bars centred on the first or last age have room.
        return goalDataSeriesBarWidth / 2f;
    }

    @Override
    public void postInitializeDataSeries() {
        super.postInitializeDataSeries();

        // Ensure we set the right xAxisIncrement.
        this.updateXAxisIncrement((int) getxAxis().getMinimumValue(), (int) getxAxis().getMaximumValue());

        // Inset the x axis labels into the projection area
        getxAxis().setAxisContentOffset(initializeXAxisOffset(getDataSeriesRect()));
        getxAxis().createDataLabelsFromDataSeries(this.getDataSeries(), true);

        // On the x axis, we need first and last to be inset
        if (getxAxis().getDataLabels() != null && getxAxis().getDataLabels().size() > 1) {
            getxAxis().getDataLabels().get(0).setTextAlignment(Paint.Align.LEFT);
            getxAxis().getDataLabels().get(getxAxis().getDataLabels().size() - 1).setTextAlignment(Paint.Align.RIGHT);
        }

        // Force the bar to be the correct y relative width
        double yRange = getyAxis().getMaximumValue() - getyAxis().getMinimumValue();
        RectF dataRect = getDataSeriesRect();
        if (dataRect == null || dataRect.isEmpty()) {
            return;
        }
        // Converts the bar width from pixels into y units: a range of 1,000,000 over a 500 px rect
        // with 20 px bars gives 40,000, so a goal point of 1.0 scaled by it matches the bar width
        // in height.
        double yMultiplier = (yRange / dataRect.height()) * goalDataSeriesBarWidth;
        for (PCDataSeries dataSeries : getDataSeries()) {
            // Only goal bars have a stack group id; line points keep their own scale.
            if (!TextUtils.isEmpty(dataSeries.getStackGroupSeriesId())) {
                for (PCDataPoint dataPoint : dataSeries.getDataPoints()) {
                    dataPoint.setyMultiplier(yMultiplier);
                }
            }
        }
    }

    //////////////////////////
    // Public
    //////////////////////////

    public void updateMedianDataSeries(List<MyLifeProjection.MyLifeProjectionDataPoint> dataPoints) {
        String series = MyLifeProjection.medianSeriesId();
        // The median series added in the constructor is expected here; age becomes x and portfolio
        // value y, and the old points are replaced.
        PCDataSeries medianDataSeries = getDataSeriesWithId(series);
        List<PCDataPoint> internalDataPoints = new ArrayList<>(dataPoints.size());
        for (MyLifeProjection.MyLifeProjectionDataPoint dataPoint : dataPoints) {
            internalDataPoints.add(new PCDataPoint(
                    PCDataSeriesType.LINE,
                    series,
                    dataPoint.age,
                    dataPoint.value
            ));
        }
        medianDataSeries.setDataPoints(internalDataPoints);
    }

    /**
     * Writes the same median series as updateMedianDataSeries from recommendation points, so
     * whichever of the two runs last is what is drawn.
     */
    public void updateRecommendedMedianDataSeries(List<MyLifeRecommendationSeries.MyLifeRecommendationSeriesDataPoint> dataPoints) {
        String series = MyLifeProjection.medianSeriesId();
        PCDataSeries medianDataSeries = getDataSeriesWithId(series);
        List<PCDataPoint> internalDataPoints = new ArrayList<>(dataPoints.size());
        for (MyLifeRecommendationSeries.MyLifeRecommendationSeriesDataPoint dataPoint : dataPoints) {
            internalDataPoints.add(new PCDataPoint(
                    PCDataSeriesType.LINE,
                    series,
                    dataPoint.x,
                    dataPoint.y
            ));
        }
        medianDataSeries.setDataPoints(internalDataPoints);
    }


    public void updatePoorDataSeries(List<MyLifeProjection.MyLifeProjectionDataPoint> dataPoints) {
        String series = MyLifeProjection.poorSeriesId();
        PCDataSeries poorDataSeries = getDataSeriesWithId(series);
        List<PCDataPoint> internalDataPoints = new ArrayList<>(dataPoints.size());
        for (MyLifeProjection.MyLifeProjectionDataPoint dataPoint : dataPoints) {
            internalDataPoints.add(new PCDataPoint(
                    PCDataSeriesType.LINE,
                    series,
                    dataPoint.age,
                    dataPoint.value
            ));
        }
        poorDataSeries.setDataPoints(internalDataPoints);
    }

    public int getxAxisIncrement() {
        return xAxisIncrement;
    }

    public void updateXAxisIncrement(int minValue, int maxValue) {
        boolean useFirstLastAxisLabels = false;
        // First and last bounds must both be positive; e.g. ages 0 to 90 leave the increment at 0
        // and the bar at its default width.
        if (minValue > 0 && maxValue > 0) {
            useFirstLastAxisLabels = true;
        }
        // Reset on every call so a narrow bar from an earlier, tighter range does not persist.
        goalDataSeriesBarWidth = UIUtils.dpToPixel(getContext(), GOALS_STACK_GROUP_BAR_WIDTH);
        xAxisIncrement = 0;
        if (useFirstLastAxisLabels) {
            RectF dataRect = getDataSeriesRect();
            if (dataRect == null || dataRect.isEmpty()) {
                return;
            }
            // The cast applies to the width before integer division: a 600.7 px rect over ages 30
            // to 90 gives 600 / 60 = 10 px per year, and with 20 px bars the bar shrinks to 10.
            xAxisIncrement = (int) dataRect.width() / (maxValue - minValue);
            if (xAxisIncrement < goalDataSeriesBarWidth) {
                goalDataSeriesBarWidth = xAxisIncrement;
            }
        }
    }

    public float getRetirementIconWidth() {
        return retirementIconWidth;
    }

    public void updateGoalDataSeries(MyLifeProfile myLifeProfile, int ageMin, int ageMax) {
        // The width is settled before any goal series is built because each bar copies it.
        updateXAxisIncrement(ageMin, ageMax);
        PCDataSeries medianDataSeries = getDataSeriesWithId(MyLifeProjection.medianSeriesId());
        PCDataSeries poorDataSeries = getDataSeriesWithId(MyLifeProjection.poorSeriesId());
        // Clears every series and restores only the two lines, dropping goal bars from an earlier
        // call.
        this.removeAllDataSeries();
        this.addDataSeries(medianDataSeries);
        this.addDataSeries(poorDataSeries);

        int ownerBirthYear = myLifeProfile.birthday.year();
        int spouseBirthYear = myLifeProfile.spouseBirthday.year();
        boolean isMarried = myLifeProfile.isMarried();

        for (MyLifeGoal goal : myLifeProfile.goals) {
            // Which goal types do we display?
            // Let's only include the ones that are starting within our age range.
            if (!goal.isValidForStartingAge(ageMin, ageMax)) {
                continue;
            }

            // Goal filter
            if (!isMarried && MyLifeGoal.isSpouseGoal(goal.goalCategoryKey)) {
                continue;
            }

            int startAge = goal.startAge;
            // Income goals use the positive colour and every other goal the negative colour.
            int fillColor = goal.isIncomeGoal() ? PCColors.POSITIVE_COLOR : PCColors.NEGATIVE_COLOR;
            PCFill goalFill = new PCFill(fillColor);
            PCBarDataSeries dataSeries = new PCBarDataSeries(
                    goal.goalKey,
                    null,
                    goalFill,
                    null
            );
            dataSeries.setStackGroupSeriesId(GOALS_STACK_GROUP_SERIES_ID);
            dataSeries.setSelectedFill(new PCFill(fillColor));
            dataSeries.setRoundedCorners(PCRectCorner.ALL);
            dataSeries.setBarWidth(goalDataSeriesBarWidth);
            // Spouse goal start ages line up with spouse's birth year, not owner's.
            if (MyLifeGoal.isIncomeType(MyLifeGoal.MyLifeGoalIncome.SPOUSE_SOCIAL_SECURITY_INCOME, goal.goalCategoryKey)) {
                int ageAdjust = spouseBirthYear - ownerBirthYear;
                startAge += ageAdjust;
            }
            // Goals that start before the visible range are drawn at its first age.
            if (startAge < ageMin) {
                startAge = ageMin;
            }
            // Every goal is one point of height 1.0, so all bars get the same height once
            // postInitializeDataSeries sets the multiplier.
            PCDataPoint point = new PCDataPoint(
                    PCDataSeriesType.BAR, goal.goalKey, startAge, 1.0f
            );
            dataSeries.addDataPoint(point);
            addDataSeries(dataSeries);
        }
    }

    public void updateRetirementMarker(int retirementAge, int minY, int maxY) {
        getxAxis().removeAnnotationWithId(PROJECTION_RETIREMENT_MARKER_ID);
        // An age outside the range only removes the old marker and zeroes the icon width.
        if (retirementAge < minY || retirementAge > maxY) {
            retirementIconWidth = 0;
            return;
        }
        Context context = getContext();
        EnumSet<PCAnnotationPlacement> options = EnumSet.of(PCAnnotationPlacement.BOTTOM_OUTSIDE);
        boolean hasBothMinAndMax = minY > 0 && maxY > 0;
        if (hasBothMinAndMax) {
            // The midpoint uses integer division: with 30 to 90 it is 30 + 30 = 60, so age 55 gets
            // RIGHT and age 65 gets LEFT, keeping the label on the chart's wider side.
            if ((float) retirementAge < (minY + (maxY - minY) / 2)) {
                options.add(PCAnnotationPlacement.RIGHT);
            } else {
                options.add(PCAnnotationPlacement.LEFT);
            }
        }
        String retirementAnnotationText = StringUtils.getResourceString(R.string.retirement_age_x, retirementAge);
        PCAnnotation annotation = getxAxis().addTextAnnotation(context, retirementAnnotationText, retirementAge, options);
        annotation.setAnnotationId(PROJECTION_RETIREMENT_MARKER_ID);
        annotation.setValueStroke(null);
        annotation.setValueFill(PCChartUtils.defaultValueFillForDateMarker());

        // The text label sits in the first item of the annotation's content box and takes the axis
        // label font and colour.
        PCLabel retirementAgeLabel = annotation.getContentBox().getAnnotationItems().get(0).getTextLabel();
        retirementAgeLabel.setFont(PCAxisDataLabel.defaultDataLabelFont(context));
        retirementAgeLabel.setTextColor(PCChartUtils.defaultDataLabelTextColor(PCAxisType.X));
        annotation.getContentBox().setFill(null);
        annotation.getContentBox().setStroke(null);
        // Only the top inset is set, equal to the axis padding.
        annotation.getContentBox().getContentInset().set(0, getxAxis().getAxisPadding(), 0, 0);
        // Takes the text height of the label font, matching the field's rule that width equals
        // height.
        retirementIconWidth = PCStringUtils.getFontMetrics(retirementAnnotationText, retirementAgeLabel.getFont()).size.getHeight();
    }

    public float getGoalDataSeriesBarWidth() {
        return goalDataSeriesBarWidth;
    }

    public void selectedAge(int age) {
        // Age 0 means no selection: every selected value is cleared and the chart renders at once.
        if (age == 0) {
            clearAllSelectedValuesAndRenderImmediately(true, true);
            return;
        }
        // Finds the median line's point at that age and feeds it through the touch selection path,
        // so multi-selection picks the matching values on the other series too.
        PointF pointF = getDataPointPoint(age, MyLifeProjection.medianSeriesId());
        findSelectedDataPointsWithTouchPoint(pointF.x, pointF.y);
    }
}

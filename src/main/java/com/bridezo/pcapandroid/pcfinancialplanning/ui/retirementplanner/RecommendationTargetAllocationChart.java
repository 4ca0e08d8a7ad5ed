/*
 * Draws two filled line series, the portfolio projection for the current allocation and for the
 * target allocation, plotted by age, with a header legend and a two-segment toggle between the
 * median and poor scenarios. createHeader sets up the legend and the toggle, and createChart
 * creates both series under their fixed ids. setTargetAllocationRecommendation stores the
 * projection and its age range, then calls updateProjection. updateProjection recolours the
 * current series, loads the chosen scenario's points, reorders the series and renders. It relies
 * on toggleBar, both series and projection already existing, and each tab selection runs it again.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.ui.widget.PCSegmentControl;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProjection;
import com.bridezo.peacock.core.PCFill;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCDataSeriesAxisOffsetRenderStyle;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chart whose current-allocation series changes colour and data with the scenario toggle, while
 * the target series keeps its target colour.
 */
public class RecommendationTargetAllocationChart extends RecommendationSummaryChart {
    private MyLifeProjection projection;
    private PCSegmentControl toggleBar;

    public RecommendationTargetAllocationChart(Context context) {
        super(context);
    }

    /**
     * Returns half of the longer screen dimension, so the height is the same in portrait and
     * landscape: a 1080 by 1920 display gives 1920 / 2 = 960 pixels. Without a context it returns
     * 0.
     */
    @Override
    public int getDefaultChartHeight() {
        Context context =  getContext();
        if(context == null) return 0;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return Math.max(metrics.widthPixels, metrics.heightPixels) / 2;
    }

    @Override
    public void createHeader(Context context) {
        super.createHeader(context);
        // The casts below require header to be a ForecastProjectedPortfolioChartHeader. The legend
        // labels are the same strings used as series ids in createChart and updateProjection.
        header.getCurrentValueLabel().setText(StringUtils.getResourceString(R.string.projected_portfolio_value));
        ((ForecastProjectedPortfolioChartHeader) header).getCurrentLegendView().setLabelText(MyLifeProjection.currentSeriesId());
        ((ForecastProjectedPortfolioChartHeader) header).getCurrentLegendView().setLegendColor(MyLifeProjection.forecastMedianPortfolioScenarioColor());

        ((ForecastProjectedPortfolioChartHeader) header).getTrendLegendView().setLabelText(MyLifeProjection.targetSeriesId());
        ((ForecastProjectedPortfolioChartHeader) header).getTrendLegendView().setLegendColor(MyLifeProjection.forecastTargetPortfolioScenarioColor());

        // Segment order matters: updateProjection treats index 0 as the median scenario and any
        // other index as the poor one.
        List<String> segments = Arrays.asList(context.getString(R.string.median_scenario),
                context.getString(R.string.poor_scenario));

        toggleBar = new PCSegmentControl(context);
        toggleBar.setupSegmentControl(segments);
        addView(toggleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Every tab change rebuilds the chart's data, so projection must be set before the user
        // can switch tabs.
        toggleBar.setTabSelectedListener(new PCSegmentControl.TabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull PCSegmentControl segmentControl, int index) {
                updateProjection();
            }
        });
    }

    @Override
    public void createChart(Context context) {
        super.createChart(context);

        // Drops any series added by the superclass, so the chart holds only the two series below,
        // which updateProjection later finds by id.
        chart.removeAllDataSeries();

        int targetColor = MyLifeProjection.forecastTargetPortfolioScenarioColor();
        PCDataSeries targetDataSeries = new PCLineDataSeries(MyLifeProjection.targetSeriesId(),
                PCChartUtils.defaultFilledLineSeriesStroke(context, targetColor),
                new PCFill(targetColor),
                PCChartUtils.defaultFilledLineSeriesShadow(context, targetColor));
        targetDataSeries.setAnnotationColor(targetColor);
        targetDataSeries.setIsSelectable(true);
        targetDataSeries.setAxisOffsetRenderStyle(PCDataSeriesAxisOffsetRenderStyle.PERSIST);

        int currentColor = MyLifeProjection.forecastMedianPortfolioScenarioColor();
        PCDataSeries currentDataSeries = new PCLineDataSeries(MyLifeProjection.currentSeriesId(),
                PCChartUtils.defaultFilledLineSeriesStroke(context, currentColor),
                new PCFill(currentColor),
                PCChartUtils.defaultFilledLineSeriesShadow(context, currentColor));
        currentDataSeries.setAnnotationColor(currentColor);
        currentDataSeries.setIsSelectable(true);
        currentDataSeries.setAxisOffsetRenderStyle(PCDataSeriesAxisOffsetRenderStyle.PERSIST);

        // This first order is temporary; updateProjection re-adds the two series ordered by their
        // ending values.
        chart.addDataSeries(targetDataSeries);
        chart.addDataSeries(currentDataSeries);
    }

    /**
     * Both scenarios share the age range taken from the median series. With 0 or 1 median points
     * the start and end ages keep their previous values. Points at ages 30 through 95 give a start
     * of 30 and an end of 95.
     */
    public void setTargetAllocationRecommendation(MyLife myLife) {
        projection = myLife.projection;
        if(projection.medianSeries.size() > 1) {
            startingProjectionAge = myLife.projection.medianSeries.get(0).age;
            endingProjectionAge = myLife.projection.medianSeries.get(myLife.projection.medianSeries.size() - 1).age;
        }
        updateProjection();
    }

    /**
     * Redraws the chart for the selected scenario. The series are looked up by id before
     * removeAllDataSeries, so the references survive the removal and are added back below with new
     * points.
     */
    private void updateProjection() {
        Context context = getContext();

        boolean isMedianSelected = toggleBar.getIndexForSelection() == 0;

        // Set the Chart Axes for the given series
        // Reset the Y Axis minimum and maximum values
        chart.getyAxis().clearMinimumMaximumValues();
        // Clearing the bounds makes the y axis fit the new scenario's points rather than the
        // previous ones; 0.0 is then passed as the highest minimum value.
        chart.getyAxis().setHighestMinimumValue(0.0, true);

        String targetSeriesId = MyLifeProjection.targetSeriesId();
        PCDataSeries targetLineDataSeries = chart.getDataSeriesWithId(targetSeriesId);

        String currentSeriesId = MyLifeProjection.currentSeriesId();
        PCDataSeries currentLineDataSeries = chart.getDataSeriesWithId(currentSeriesId);

        // Set color
        int currentColor = isMedianSelected ? MyLifeProjection.forecastMedianPortfolioScenarioColor() :
                MyLifeProjection.forecastPoorPortfolioScenarioColor();
        ((ForecastProjectedPortfolioChartHeader) header).getCurrentLegendView().setLegendColor(currentColor);

        // Only the current series takes the scenario colour, median or poor, matching the legend
        // colour set just above. The target series keeps the colour given in createChart.
        currentLineDataSeries.setStroke(PCChartUtils.defaultFilledLineSeriesStroke(context, currentColor));
        currentLineDataSeries.setFill(new PCFill(currentColor));
        currentLineDataSeries.setShadow(PCChartUtils.defaultFilledLineSeriesShadow(context, currentColor));
        currentLineDataSeries.setAnnotationColor(currentColor);

        // These ending values stay 0 when the matching list is empty. They only decide the add
        // order further down.
        double currentSeriesEndingValue = 0;
        double targetSeriesEndingValue = 0;

        // Remove all existing data series
        chart.removeAllDataSeries();

        if(isMedianSelected) {
            // Set the Data Points
            currentSeriesEndingValue =  projection.medianSeries.isEmpty() ? 0 : projection.medianSeries.get(projection.medianSeries.size()-1).value;
            targetSeriesEndingValue = projection.medianTargetSeries.isEmpty() ? 0 : projection.medianTargetSeries.get(projection.medianTargetSeries.size()-1).value;

            // Each projection point becomes a line point with its age as x and its value as y,
            // tagged with the series id.
            ArrayList<PCDataPoint> dataPoints = new ArrayList<PCDataPoint>(projection.medianSeries.size());
            for(MyLifeProjection.MyLifeProjectionDataPoint forecastDataPoint : projection.medianSeries)
                dataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, currentSeriesId, forecastDataPoint.age, forecastDataPoint.value));
            currentLineDataSeries.setDataPoints(dataPoints);

            dataPoints = new ArrayList<PCDataPoint>(projection.medianTargetSeries.size());
            for(MyLifeProjection.MyLifeProjectionDataPoint forecastDataPoint : projection.medianTargetSeries)
                dataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, targetSeriesId, forecastDataPoint.age, forecastDataPoint.value));
            targetLineDataSeries.setDataPoints(dataPoints);
        }
        else {
            // Set the Data Points
            currentSeriesEndingValue = projection.worseSeries.isEmpty() ? 0 : projection.worseSeries.get(projection.worseSeries.size()-1).value;
            targetSeriesEndingValue = projection.worseTargetSeries.isEmpty() ? 0 : projection.worseTargetSeries.get(projection.worseTargetSeries.size()-1).value;

            ArrayList<PCDataPoint> dataPoints = new ArrayList<PCDataPoint>(projection.worseSeries.size());
            for(MyLifeProjection.MyLifeProjectionDataPoint forecastDataPoint : projection.worseSeries)
                dataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, currentSeriesId, forecastDataPoint.age, forecastDataPoint.value));
            currentLineDataSeries.setDataPoints(dataPoints);

            dataPoints = new ArrayList<PCDataPoint>(projection.worseTargetSeries.size());
            for(MyLifeProjection.MyLifeProjectionDataPoint forecastDataPoint : projection.worseTargetSeries)
                dataPoints.add(new PCDataPoint(PCDataSeriesType.LINE, targetSeriesId, forecastDataPoint.age, forecastDataPoint.value));
            targetLineDataSeries.setDataPoints(dataPoints);
        }

        // Attach data series; the series with the higher ending value is added first
        if(targetSeriesEndingValue >= currentSeriesEndingValue) {
            // A tie puts target first. For example, a target ending at 1,200,000 and a current
            // ending at 900,000 adds target first; if current ends at 1,500,000 instead, current
            // goes first.
            chart.addDataSeries(targetLineDataSeries);
            chart.addDataSeries(currentLineDataSeries);
        }
        else {
            chart.addDataSeries(currentLineDataSeries);
            chart.addDataSeries(targetLineDataSeries);
        }

        // Update X Axis Increment
        ((ForecastProjectedPortfolioChart) this.chart).updateXAxisIncrement(this.startingProjectionAge, this.endingProjectionAge);

        // Rendering happens only after the points, colours and series order are all in place.
        chart.renderChart();
    }
}

/*
 * Shows a retirement projection chart with a two-row header, and acts as the data source for the
 * labels on both axes. A profile and a projection are passed into setMyLifeProfile, which records
 * the retirement age and the first and last projected ages. It then pushes the median and poor
 * series, the optional goal columns and the retirement marker into the
 * ForecastProjectedPortfolioChart, and refreshes the selected point. axisDataLabelText reads those
 * stored ages to label only the two ends of the x axis, and labels the y axis as currency. The
 * header stays invisible until setData first supplies values.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bridezo.pcapandroid.core.ui.chart.AnnotatedProjectionChart;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProjection;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisDataLabel;
import com.bridezo.peacock.axis.PCAxisDataSource;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.core.utils.PCStringUtils;

public class ForecastProjectedPortfolioView extends AnnotatedProjectionChart implements PCAxisDataSource {

    /**
     * The projection ages hold the x values of the first and last points of a series. They stay 0
     * until setMyLifeProfile finds a series with at least two points.
     */
    private int retirementAge;
    public int startingProjectionAge;
    public int endingProjectionAge;
    /**
     * When false, setMyLifeProfile skips the goal columns. It must be set before the profile is
     * applied to take effect.
     */
    private boolean renderGoals;

    public ForecastProjectedPortfolioView(Context context) {
        super(context);
        renderGoals = true;

        ViewUtils.setDefaultBackgroundColor(this);
        setOrientation(VERTICAL);

        retirementAge = 0;
        startingProjectionAge = 0;
        endingProjectionAge = 0;
    }

    public void setRenderGoals(boolean renderGoals) {
        this.renderGoals = renderGoals;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutParams();
    }

    /**
     * Returns 2/5 of the display height using integer maths: for 1921 px, 1921 / 5 = 384 and 384 *
     * 2 = 768. It returns 0 when the view has no context.
     */
    public int getDefaultChartHeight() {
        Context appContext = getContext();
        if (appContext == null) {
            return 0;
        }

        // Get Screen Attributes
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Set Default Chart Height to 2/5 of total screen height
        return displayMetrics.heightPixels / 5 * 2;
    }

    /**
     * Overwrites the height on the layout params already attached to this view, so the view must
     * have been added to a parent first. It runs on every configuration change, so the height
     * follows the new display height.
     */
    public void updateLayoutParams() {
        if (getContext() == null) {
            return;
        }
        ViewGroup.LayoutParams chartLayoutParams = getLayoutParams();
        chartLayoutParams.height = getDefaultChartHeight();
    }

    @Override
    public void createChart(Context context) {
        this.chart = new ForecastProjectedPortfolioChart(context);
    }

    @Override
    public void initializeChart(Context context) {
        // The super call runs first so that the chart exists; both axes then ask this view for
        // every label through axisDataLabelText.
        super.initializeChart(context);
        this.chart.getxAxis().setDataSource(this);
        this.chart.getyAxis().setDataSource(this);
    }

    @Override
    public void createHeader(Context context) {
        // The value colours are set to the median and poor scenario colours, the same pair the
        // header's legends use.
        currentValueColor = MyLifeProjection.forecastMedianPortfolioScenarioColor();
        trendValueColor = MyLifeProjection.forecastPoorPortfolioScenarioColor();
        this.header = new ForecastProjectedPortfolioChartHeader(context);
        this.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The header is hidden until setData provides values, so an empty header is never shown.
        this.header.setVisibility(View.INVISIBLE);
    }

    public void setData(String currentX, Double currentValue, String trendX, Double trendValue) {
        super.setData(currentX, currentValue, trendX, trendValue);
        this.header.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if either argument is null. Otherwise it derives the age range before pushing
     * any series, because the goal columns, the retirement marker and the x-axis labels all depend
     * on it.
     */
    public void setMyLifeProfile(MyLifeProfile myLifeProfile, MyLifeProjection myLifeProjection) {
        if (myLifeProfile == null || myLifeProjection == null) {
            return;
        }

        retirementAge = myLifeProfile.retirementAge;
        startingProjectionAge = 0;
        endingProjectionAge = 0;

        // Get the age of the first and last scenario value in our data series
        boolean didSetAge = false;
        // The median series is preferred whenever it has more than one point.
        if (myLifeProjection.medianSeries != null && myLifeProjection.medianSeries.size() > 1) {
            didSetAge = true;
            startingProjectionAge = myLifeProjection.medianSeries.get(0).age;
            endingProjectionAge = myLifeProjection.medianSeries.get(myLifeProjection.medianSeries.size() - 1).age;
        }

        // The worse series is used only when the median series could not supply the ages. If
        // neither series has two points, both ages stay 0.
        if (!didSetAge && (myLifeProjection.worseSeries != null && myLifeProjection.worseSeries.size() > 1)) {
            startingProjectionAge = myLifeProjection.worseSeries.get(0).age;
            endingProjectionAge = myLifeProjection.worseSeries.get(myLifeProjection.worseSeries.size() - 1).age;
        }

        // Refresh the lowest possible Y Axis Maximum value Force it to refresh its datasource description
        chart.getyAxis().clearMinimumMaximumValues();
        // The y-axis limits are cleared and then set to 1000.0 and 0.0 each time a profile
        // arrives, before the new series are added.
        chart.getyAxis().setLowestMaximumHighestMinimumValues(1000.0, 0.0, true);

        // Set the data series on this chart.
        ((ForecastProjectedPortfolioChart) chart).updateMedianDataSeries(myLifeProjection.medianSeries);
        ((ForecastProjectedPortfolioChart) chart).updatePoorDataSeries(myLifeProjection.worseSeries);

        // Update the columns
        if (renderGoals) {
            ((ForecastProjectedPortfolioChart) chart).updateGoalDataSeries(myLifeProfile, startingProjectionAge, endingProjectionAge);
        }

        // Update Retirement Marker
        ((ForecastProjectedPortfolioChart) chart).updateRetirementMarker(retirementAge, startingProjectionAge, endingProjectionAge);

        // Refresh the annotation of the selected data point
        if (getSelectedX() <= 0) {
            // A selected x of zero or less counts as no selection, so the handler is called with
            // no data points.
            xyChartDidSelectDataPoints(chart, null);
        } else {
            // An existing selection is applied again so that its annotation shows values from the
            // new series.
            setSelectedX(getSelectedX(), true);
        }

        // The chart is invalidated to trigger a redraw with the new series and marker.
        chart.invalidate();
    }

    /**
     * On the x axis, only the starting and ending ages get text, and either one may be blanked to
     * leave room for the retirement label. On the y axis, every value is formatted as currency.
     */
    @Override
    public String axisDataLabelText(PCAxis pcAxis, int labelIndex, double value) {
        if (pcAxis.getType() == PCAxisType.X) {
            Context context = getContext();
            // The start check compares the truncated int, while the end check below compares the
            // raw double value.
            int age = (int)value;
            if (age == startingProjectionAge) {
                String startAge = StringUtils.getResourceString(R.string.age_x, startingProjectionAge);
                // When retirement comes before the start of the projection, nothing can crowd the
                // start label, so it is always shown.
                if (retirementAge < startingProjectionAge) {
                    return startAge;
                }

                // Hide starting age to make room for retirement label if there isnt enough space to display both
                int projectionAgeIncrement = ((ForecastProjectedPortfolioChart) chart).getxAxisIncrement();
                // An increment of 0 means there is no spacing to measure, so the label is shown
                // without a check.
                if (projectionAgeIncrement != 0) {
                    float retirementIconWidth = ((ForecastProjectedPortfolioChart) chart).getRetirementIconWidth();
                    float startingAgeTextWidth = PCStringUtils.getFontMetrics(startAge, PCAxisDataLabel.defaultDataLabelFont(context)).size.getWidth();
                    // The division is done on ints before the result is stored as a float. For
                    // ages 30 to 95, (95 - 30) / 2 = 32, which gives a middle age of 62.
                    float middleAge = (startingProjectionAge + (endingProjectionAge - startingProjectionAge) / 2);
                    float retirementAgeTextWidth = 0.0f;
                    if (retirementAge >= middleAge) {
                        retirementAgeTextWidth = PCStringUtils.getFontMetrics(StringUtils.getResourceString(R.string.retirement_age_x, retirementAge), PCAxisDataLabel.defaultDataLabelFont(context)).size.getWidth();
                    }
                    // This is the room left between the start label and the retirement icon. With
                    // ages 30 to 65 and an increment of 10, the gap is 350, minus the label widths
                    // and half the icon width. A negative result hides the start label.
                    float x = ((retirementAge - startingProjectionAge) * projectionAgeIncrement) - startingAgeTextWidth - retirementAgeTextWidth - retirementIconWidth / 2.0f;
                    if (x < 0) {
                        return "";
                    }
                }

                return startAge;
            } else if (value == endingProjectionAge) {
                String endAge = StringUtils.getResourceString(R.string.age_x, endingProjectionAge);
                // When retirement comes after the end of the projection, the end label cannot
                // collide with it and is always shown.
                if (retirementAge > endingProjectionAge) {
                    return endAge;
                }

                // Hide ending age to make room for retirement label if there isnt enough space to display both
                int projectionAgeIncrement = ((ForecastProjectedPortfolioChart) chart).getxAxisIncrement();
                if (projectionAgeIncrement != 0) {
                    float retirementIconWidth = ((ForecastProjectedPortfolioChart) chart).getRetirementIconWidth();
                    float endingAgeTextWidth = PCStringUtils.getFontMetrics(endAge, PCAxisDataLabel.defaultDataLabelFont(context)).size.getWidth();
                    float middleAge = (startingProjectionAge + (endingProjectionAge - startingProjectionAge) / 2);
                    float retirementAgeTextWidth = 0.0f;
                    // This mirrors the start case: the retirement text width counts only when
                    // retirement falls before the middle age.
                    if (retirementAge < middleAge) {
                        retirementAgeTextWidth = PCStringUtils.getFontMetrics(StringUtils.getResourceString(R.string.retirement_age_x, retirementAge), PCAxisDataLabel.defaultDataLabelFont(context)).size.getWidth();
                    }
                    float x = ((endingProjectionAge - retirementAge) * projectionAgeIncrement) - endingAgeTextWidth - retirementAgeTextWidth - retirementIconWidth / 2.0f;
                    if (x < 0) {
                        return "";
                    }
                }

                return endAge;
            } else {
                // Every x value other than the two end ages is left blank.
                return "";
            }
        } else {
            return pcAxis.getCurrencyLabelForValue(value, true, true, false);
        }
    }
}

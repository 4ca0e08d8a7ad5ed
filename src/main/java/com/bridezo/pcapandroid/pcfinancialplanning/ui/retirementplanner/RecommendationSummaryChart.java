/*
 * Base chart for recommendation summaries: a projected-portfolio view with tap and drag selection
 * turned off. Its header shows only the value and legend parts. Axis labels show only the start
 * and end projection ages on x and currency values on y. Subclasses override setRecommendation to
 * add data; here it does nothing, so this fallback chart stays empty.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeRecommendation;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisType;

public class RecommendationSummaryChart extends ForecastProjectedPortfolioView {
    public RecommendationSummaryChart(final Context context) {
        super(context);
        setId(R.id.recommendation_chart);
    }

    @Override
    public void initializeChart(Context context) {
        super.initializeChart(context);

        // Disable selection interactions with the chart.
        chart.setIsSelectionTappable(false);
        chart.setIsSelectionDraggable(false);
    }

    @Override
    public void createHeader(Context context) {
        super.createHeader(context);
        // The header is made visible, and the date and trend value labels are hidden.
        header.setVisibility(View.VISIBLE);
        header.getCurrentDateLabel().setVisibility(View.GONE);
        header.getTrendValueLabel().setVisibility(View.GONE);
        header.getTrendValueLabel().setVisibility(View.GONE);
    }

    @Override
    public String axisDataLabelText(PCAxis axis, int legendValueLabelIndex, double value)
    {
        // On the x axis every tick other than the two stored ages gets an empty string; with ages
        // 45 and 90, only those two ticks get the age_x text.
        if (axis.getType() == PCAxisType.X) {
            // Only return the labels for the starting and ending projection ages.
            if ((int) value == startingProjectionAge) {
                return StringUtils.getResourceString(R.string.age_x, startingProjectionAge);
            } else if (value == endingProjectionAge) {
                return StringUtils.getResourceString(R.string.age_x, endingProjectionAge);
            }

            return "";
        } else {
            // y-axis values are formatted as currency by the axis itself.
            return (axis.getCurrencyLabelForValue(value, true, true, false));
        }
    }

    /**
     * Empty on purpose in this base class; types with no specific chart show no lines.
     */
    public void setRecommendation(final MyLifeRecommendation recommendation) {
    }
}

/*
 * Shows net worth history for one chosen net worth type as an annotated line chart.
 * setNetWorthType is the entry point: it recolours the chart, clears it and its axes, loads the
 * series for the date range currently selected for this chart, and renders. setData then flips the
 * sign of trend values for liability types before the base class displays them. Both methods read
 * the networthType field, so it must be set before setData runs for the sign to come out right.
 */
package com.bridezo.pcapandroid.core.ui.chart.networth;

import android.content.Context;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.ui.chart.AnnotatedPCXYChart;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.util.Date;

public class AnnotatedNetworthChart extends AnnotatedPCXYChart {

    /**
     * Defaults to NETWORTH, which setData leaves unnegated.
     */
    public NetworthType networthType = NetworthType.NETWORTH;

    public AnnotatedNetworthChart(Context context) {
        super(context);
    }

    @Override
    public void initializeChart(Context context) {
        super.initializeChart(context);
        // Multiple data points cannot be selected at once on this chart.
        chart.setIsMultiSelectionAllowed(false);
    }

    @Override
    public void setCurrentValueColor(int color) {
        this.currentValueColor = color;
    }

    public void setNetWorthType(NetworthType nwType) {
        this.networthType = nwType;
        this.setCurrentValueColor(NetworthType.getColorForNetworthHistory(nwType));

        // Old series and axis limits are cleared first so the previous type's range does not
        // constrain the new data.
        chart.removeAllDataSeries();
        chart.getyAxis().clearMinimumMaximumValues();
        chart.getxAxis().clearMinimumMaximumValues();

        PCDateRange dateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(this.dateRangeType());
        PCLineDataSeries dataSeries = AccountManager.getInstance(getContext()).getNetWorthHistoryData(this.networthType, dateRange, "Balance", currentValueColor);

        if (dataSeries == null) {
            // With no series the y-axis maximum is kept at 1000 or more, so the empty chart still
            // has a scale.
            chart.getyAxis().setLowestMaximumValue(1000, true);
        } else {
            chart.addDataSeries(dataSeries);
        }
        if (AccountManager.getInstance(getContext()).dateForFirstCreatedAccountForNetWorthType(this.networthType) != null) {
            chart.setNoDataForTodayString(null);
        } else {
            // When no account of this type has a creation date, the default no-balance marker is
            // shown and the x-axis is pinned to the full selected range.
            PCChartUtils.setDefaultNoBalanceForTodayData(chart);
            Date startDate = dateRange.getStartDate(true);
            Date endDate = dateRange.getEndDate(true);
            chart.getxAxis().setLowestMaximumHighestMinimumValues(
                    DateUtils.convertDateToLong(startDate), DateUtils.convertDateToLong(endDate), true);
        }

        chart.renderChart();
        // If rendering left no selection marker, a null selection is reported through
        // xyChartDidSelectDataPoints.
        if (chart.getAnnotationWithId(PCChartUtils.SELECTED_DATA_POINTS_MARKER_ID) == null) {
            xyChartDidSelectDataPoints(chart, null);
        }
    }

    @Override
    public void setData(String currentDate, Double currentValue, String trendDate, Double trendValue) {
        // For the four liability types the trend value is negated, e.g. 2500 becomes -2500. A null
        // value passes through unchanged.
        if (trendValue != null
                && ( this.networthType == NetworthType.CREDIT || this.networthType == NetworthType.LOAN
                || this.networthType == NetworthType.MORTGAGE || this.networthType == NetworthType.OTHER_LIABILITIES)) {
            trendValue = -trendValue;
        }
        super.setData(currentDate, currentValue, trendDate, trendValue);
    }
}

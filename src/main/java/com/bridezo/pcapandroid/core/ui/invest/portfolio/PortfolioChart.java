/*
 * Builds a vertical view for an investment portfolio chart: header views supplied by subclasses,
 * then a chart with a loading spinner centered over it. updateChart reads the selected investment
 * date range and the per-account line series from shared manager singletons, refreshes the header,
 * empties the chart and draws it again. The view registers itself as the chart's delegate, so
 * selections come back to xyChartDidSelectDataPoints. That method builds one total-value
 * annotation plus one labelled marker per selected point. Subclasses customise the header and the
 * render callback by overriding the empty hook methods.
 */
package com.bridezo.pcapandroid.core.ui.invest.portfolio;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.java.util.PCArrayList;
import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountHistoryManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCXYChart;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.annotation.PCAnnotationItem;
import com.bridezo.peacock.axis.PCAxisScaleType;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.chart.PCXYChartDelegate;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;
import com.bridezo.peacock.plot.dataseries.PCLineDataSeries;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class PortfolioChart extends LinearLayout implements PCXYChartDelegate {

    /**
     * Created once in the constructor and reused by every updateChart call, which empties and
     * refills it rather than replacing it.
     */
    public DefaultPCXYChart chartView;

    /**
     * Drawn over the chart inside the same FrameLayout; it starts stopped and is switched on and
     * off through displayLoader.
     */
    public PCProgressBar loadingView;

    public PortfolioChart(@NonNull Context context) {
        super(context);

        setId(ViewUtils.generateViewId());
        setOrientation(LinearLayout.VERTICAL);

        // Runs before the chart container is added, so any views a subclass adds here sit above
        // the chart. As with any overridable call from a constructor, a subclass override runs
        // before that subclass's own field initializers.
        configureHeader(context);

        FrameLayout chartContainer = new FrameLayout(context);
        chartContainer.setId(ViewUtils.generateViewId());

        chartView = new DefaultPCXYChart(context);
        chartView.setId(ViewUtils.generateViewId());
        // Overwritten on every updateChart call according to the number of points.
        chartView.setOnlyRenderFirstLastXAxisLabels(true);
        chartView.setxAxisLabelDateFormat("d"); // day

        chartView.getxAxis().setAxisScaleType(PCAxisScaleType.LINEAR);
        PCChartUtils.setDefaultNoBalanceData(chartView);
        PCChartUtils.setDefaultInsufficientBalanceForTodayData(chartView);
        // Routes render and selection callbacks to this view's delegate methods.
        chartView.setDelegate(this);
        FrameLayout.LayoutParams lpChart = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        chartContainer.addView(chartView, lpChart);

        loadingView = new PCProgressBar(context);
        loadingView.animate(false);
        // The sizes are raw pixels, not dp, so the spinner's on-screen size changes with screen
        // density.
        FrameLayout.LayoutParams lpLoadingView = new FrameLayout.LayoutParams(150, 150, Gravity.CENTER);
        loadingView.setLayoutParams(lpLoadingView);
        chartContainer.addView(loadingView);

        // Zero height with weight 1 lets the container take all the vertical space left after the
        // header views.
        LayoutParams lpChartContainer = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        lpChartContainer.topMargin = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        addView(chartContainer, lpChartContainer);
    }

    public void updateChart(HashSet<Long> accountIdsSet) {
        AccountHistoryManager accountHistoryManager = AccountHistoryManager.getInstance();
        // This is the same investment range that getDateRangeLabel reads, so the header text and
        // the plotted data describe one period.
        final PCDateRange selectedDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
        updateHeader(accountHistoryManager, selectedDateRange, accountIdsSet);

        // Clearing the series and both axes' bounds keeps the previous range or account set from
        // carrying over into the new scale.
        chartView.removeAllDataSeries();
        chartView.getxAxis().clearMinimumMaximumValues();
        chartView.getyAxis().clearMinimumMaximumValues();

        int totalDatapoints = 0;
        ArrayList<PCLineDataSeries> data = accountHistoryManager.getInvestmentPortfolioDataForAccounts(accountIdsSet, selectedDateRange, true);
        if (data != null && !data.isEmpty()) {
            // Only the first series is counted, and the label rule below applies that count to the
            // whole chart.
            totalDatapoints = data.get(0).getDataPoints().size();
            chartView.addMultipleDataSeries(data);
        } else {
            // With no data, sets a lowest maximum of 1000 on the y axis so the empty chart still
            // has a scale to draw.
            chartView.getyAxis().setLowestMaximumValue(1000, true);
        }

        // Example: 249 points in the first series leaves only the first and last x labels. 248 or
        // fewer, including the empty case, renders every label.
        chartView.setOnlyRenderFirstLastXAxisLabels(totalDatapoints > 248);
        chartView.renderChart();
    }

    @NonNull
    public String getDateRangeLabel() {
        PCDateRange datRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
        PCDateRange.DateRangeValue dateRangeValue = datRange.getDateRangeValue();
        Resources resources = getContext().getResources();
        String dateRangeString;
        // The 90-day value uses a fixed count; the final else falls back to the range's own day
        // count for any value not listed.
        if (dateRangeValue == PCDateRange.DateRangeValue.DAYS_90) {
            String value = "90";
            dateRangeString = resources.getString(R.string.daterangevalue_last_n_days, Integer.valueOf(value));
        } else if (dateRangeValue == PCDateRange.DateRangeValue.YEAR_THIS) {
            dateRangeString = resources.getString(R.string.daterangevalue_this_year);
        } else if (dateRangeValue == PCDateRange.DateRangeValue.YEAR_LAST) {
            dateRangeString = resources.getString(R.string.daterangevalue_last_year);
        } else if (dateRangeValue == PCDateRange.DateRangeValue.ONE_YEAR) {
            dateRangeString = resources.getString(R.string.daterangevalue_1_year);
        } else {
            String value = String.valueOf(datRange.getNumDays());
            dateRangeString = resources.getString(R.string.daterangevalue_last_n_days, Integer.valueOf(value));
        }

        return dateRangeString;
    }

    public void configureHeader(Context context) {
        // override and customize
    }

    public void updateHeader(AccountHistoryManager accountHistoryManager, PCDateRange pcDateRange, HashSet<Long> accountIdsSet) {
        // override and customize
    }

    public void displayLoader(boolean shouldDisplay) {
        loadingView.animate(shouldDisplay);
    }

    // Peacock

    @Override
    public void xyChartDidFinishRender(PCXYChart chart) {
        // override and customize
    }

    @Override
    public void xyChartDidSelectDataPoints(PCXYChart chart, PCArrayList<PCDataPoint> selectedDataPoints) {
        // A null or empty selection removes the marker annotation instead of drawing one.
        if (selectedDataPoints == null || selectedDataPoints.isEmpty()) {
            chart.removeAnnotationWithId(PCChartUtils.SELECTED_DATA_POINTS_MARKER_ID, true);
            return;
        }

        // Room for one header annotation plus one marker per selected point.
        ArrayList<PCAnnotationItem> annotations = new ArrayList<>(selectedDataPoints.size() + 1);
        long selectedXValue = -1;
        for (int index = 0; index < selectedDataPoints.size(); index++) {
            PCDataPoint point = selectedDataPoints.get(index);
            // Only the first point sets the x position and the header annotation; the x of later
            // points is never read.
            if (index == 0) {
                selectedXValue = point.getX();

                // Adding the stack offset gives the stacked top of the point. For example, y 100
                // on an offset of 400 shows 500 in the header, while the per-series markers below
                // show the plain y.
                double totalY = point.getY() + point.getStackOffsetY();
                String annotationText = FormatNumberUtils.formatCurrency(totalY, true, false, 0);
                PCAnnotationItem annotationRangeItem = PCChartUtils.defaultAnnotationForTimeInterval(getContext(), selectedXValue, annotationText);
                annotations.add(annotationRangeItem);
            }

            String selectedDataPointSeriesId = point.getSeriesId();
            for (PCDataSeries series : chart.getDataSeries()) {
                String seriesId = series.getSeriesId();

                // Series or points without an id get no marker.
                if (seriesId == null || selectedDataPointSeriesId == null) {
                    continue;
                }

                // Every series whose id matches adds its own marker, coloured with that series'
                // annotation color.
                if (seriesId.equals(selectedDataPointSeriesId)) {
                    // Found the series associated to the data point
                    String text = FormatNumberUtils.formatCurrency(point.getY(), true, false, 0);
                    PCAnnotationItem annotationMarkerItem = PCChartUtils.defaultTextAnnotation(getContext(), seriesId + ": " + text);
                    annotationMarkerItem.setIconColor(series.getAnnotationColor());

                    annotations.add(annotationMarkerItem);
                }
            }
        }

        // Add the selected data-point marker annotation
        PCChartUtils.addDefaultSelectionAnnotation(chart, selectedXValue, annotations);
    }
}

/*
 * Stacks a header view above an XY chart in a vertical layout and keeps the header in step with
 * the chart's selection, acting as the chart's delegate. The constructor either takes a ready
 * chart or calls createChart, then always runs initializeChart and createHeader before adding the
 * chart, so the header comes first and the chart fills the height left below it. While points are
 * selected, the header shows the first point's date and stacked value. When the selection clears,
 * it shows the first series' latest value, its change across the series, and the selected date
 * range's title. Subclasses reshape this by overriding createChart, initializeChart, setData and
 * dateRangeType.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.java.util.PCArrayList;
import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.chart.PCXYChartDelegate;
import com.bridezo.peacock.core.utils.PCDateUtils;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.ArrayList;

public class AnnotatedPCXYChart extends LinearLayout implements PCXYChartDelegate {

    public interface AnnotatedPCXYChartDelegate {
        void selectChartData(@Nullable PCArrayList<PCDataPoint> selectedDataPoints);
    }

    public DefaultPCXYChart chart;
    public AnnotatedChartHeaderView header;

    @Nullable
    public AnnotatedPCXYChartDelegate delegate = null;
    public int currentValueColor = PCColors.defaultTextColor();

    public AnnotatedPCXYChart(Context context) {
        this(context, null);
    }

    public AnnotatedPCXYChart(Context context, DefaultPCXYChart chart) {
        super(context);
        ViewUtils.generateViewId();

        setOrientation(LinearLayout.VERTICAL);
        ViewUtils.setDefaultBackgroundColor(this);

        if (chart != null) {
            this.chart = chart;
        } else {
            createChart(context);
        }
        initializeChart(context);
        createHeader(context);

        int gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        // Zero height with weight 1 gives the chart all height left after the wrap-content header,
        // and the top margin of two gutters separates the two.
        LinearLayout.LayoutParams chartLP = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        chartLP.setMargins(0, gutter * 2, 0, 0);
        addView(this.chart, chartLP);
    }

    public DefaultPCXYChart getChart() {
        return chart;
    }

    /**
     * Called from the base constructor only when no chart is passed in, so it runs before any
     * subclass field initializers; overrides may rely only on fields declared here.
     */
    public void createChart(Context context) {
        chart = new DefaultPCXYChart(context);
    }

    /**
     * Sets this view as delegate and enables draggable multi-point selection that an empty tap
     * clears. The PCChartUtils placeholder defaults and the 1000 y-axis lowest maximum are applied
     * here too, so a subclass that skips super loses all of them.
     */
    public void initializeChart(Context context) {
        PCChartUtils.setDefaultNoBalanceData(chart);
        PCChartUtils.setDefaultInsufficientBalanceForTodayData(chart);

        chart.setDelegate(this);
        chart.setIsSelectionDraggable(true);
        chart.setIsMultiSelectionAllowed(true);
        chart.setEmptyTouchClearsSelection(true);
        chart.setIsSelectionRestrictedToPath(false);

        chart.getxAxis().setMajorTickMarkLength(PCChartUtils.defaultAxisTickMarkLength(context, chart.getxAxis().getType()));
        chart.getyAxis().setLowestMaximumValue(1000.0, true);
    }

    public void createHeader(Context context) {
        header = new AnnotatedChartHeaderView(context);
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCurrentValueColor(int currentValueColor) {
        this.currentValueColor = currentValueColor;
        header.getCurrentValueLabel().setTextColor(this.currentValueColor);
    }

    /**
     * Specialty charts can override this to change how the trend value is colored.
     */
    public DateRangeType dateRangeType() {
        return DateRangeType.DEFAULT;
    }

    /**
     * currentDate picks one of two header modes. With a date, the header shows that date and the
     * value and hides both trend labels. Without one, it hides the date and shows the trend date
     * and trend value. Null values become empty text.
     */
    public void setData(String currentDate, Double currentValue, String trendDate, Double trendValue) {
        
        if (!TextUtils.isEmpty(currentDate)) {
            header.getCurrentDateLabel().setText(currentDate);
            header.getCurrentDateLabel().setVisibility(View.VISIBLE);
            header.getTrendDateLabel().setVisibility(View.GONE);
            header.getTrendValueLabel().setVisibility(View.GONE);
        } else {
            header.getCurrentDateLabel().setVisibility(View.GONE);
            header.getTrendDateLabel().setVisibility(View.VISIBLE);
            header.getTrendValueLabel().setVisibility(View.VISIBLE);
        }

        header.getCurrentValueLabel().setText(currentValue == null ? "" : FormatNumberUtils.formatCurrency(currentValue, true, false, true, 2));
        header.getTrendDateLabel().setText(((trendDate == null) ? "" : trendDate));

        // A trend date shows only with a trend value: a null trendValue clears both trend labels
        // even when trendDate was given.
        if(trendValue == null) {
            header.getTrendValueLabel().setText("");
            header.getTrendDateLabel().setText("");
        } else {
            header.getTrendValueLabel().setText(FormatNumberUtils.formatCurrency(trendValue, true, true, true, 0));

            // Investment-style ranges take their color from investmentPerformanceColor. Other
            // ranges go by sign alone: for example, -250.0 gets NEGATIVE_PERFORMANCE_COLOR and
            // exactly 0 keeps the default text color.
            if (this.dateRangeType() == DateRangeType.INVESTMENT ||
            		this.dateRangeType() == DateRangeType.STRATEGY_PERFORMANCE) {
                header.getTrendValueLabel().setTextColor(PCColors.investmentPerformanceColor(trendValue, 1.0f));
            } else {
                if (trendValue > 0) {
                    header.getTrendValueLabel().setTextColor(PCColors.INCOME_COLOR);
                } else if (trendValue < 0) {
                    header.getTrendValueLabel().setTextColor(PCColors.NEGATIVE_PERFORMANCE_COLOR);
                } else {
                    header.getTrendValueLabel().setTextColor(PCColors.defaultTextColor());
                }
            }

            header.getTrendDateLabel().setText(((trendDate == null) ? "" : trendDate));
        }
    }

    @Override
    public void xyChartDidFinishRender(PCXYChart xyChart) {
        // do nothing
    }

    @Override
    public void xyChartDidSelectDataPoints(PCXYChart xyChart, PCArrayList<PCDataPoint> selectedPoints) {

        // Clearing the previous marker first means a moved or cleared selection leaves no stale
        // marker behind.
        xyChart.removeAnnotationWithId(PCChartUtils.SELECTED_DATA_POINTS_MARKER_ID, true);

        if (selectedPoints != null && !selectedPoints.isEmpty()) {

            // Only the first selected point drives the header and marker; the delegate still
            // receives the whole list.
            PCDataPoint selectedDataPoint = selectedPoints.get(0);
            long xValue = selectedDataPoint.getX();
            PCChartUtils.addDefaultSelectionAnnotation(xyChart, xValue, new ArrayList<>());

            // Axes whose labels use "MMM" get a month-and-year header date; all others get a full
            // day.
            String dateFormat = "M/d/yyyy";
            if (chart.xAxisLabelDateFormat.equalsIgnoreCase("MMM")) {
                dateFormat = "MMM yyyy";
            }
            String dateLabel = PCDateUtils.dateToString(xValue, dateFormat, false);
            // The stack offset is added so the header shows the top of the point's stack rather
            // than its own segment. Passing no trend keeps the header in date mode.
            setData(dateLabel, new Double(selectedDataPoint.getY() + selectedDataPoint.getStackOffsetY()), null, null);

            if (delegate != null) {
                delegate.selectChartData(selectedPoints);
            }
        } else {
            if (delegate != null) {
                delegate.selectChartData(selectedPoints);
            }

            // With nothing selected, the values come from the first series, stack offsets
            // included: the current value is its last point and the trend is last minus first.
            // Points at 1000 and 1250 show 1250 with a trend of 250, and a single point gives no
            // trend.
            Double currentValue = null;
            Double trendValue = null;
            
            if (xyChart.getDataSeries() != null && !xyChart.getDataSeries().isEmpty()) {
                PCDataSeries currentDataSeries = xyChart.getDataSeries().firstElement();
                if (currentDataSeries.getDataPoints() != null && !currentDataSeries.getDataPoints().isEmpty()) {
                    PCDataPoint lastPoint = currentDataSeries.getDataPoints().get(currentDataSeries.getDataPoints().size() - 1);
                    currentValue = new Double(lastPoint.getY() + lastPoint.getStackOffsetY());
                    
                    if (currentDataSeries.getDataPoints().size() > 1) {
                        PCDataPoint firstPoint = currentDataSeries.getDataPoints().get(0);
                        trendValue = (currentValue - new Double(firstPoint.getY() + firstPoint.getStackOffsetY()));
                    }
                }
            }
            
            // The null date switches the header to trend mode, titled by the range currently
            // selected for this chart's range type.
            setData(null, currentValue, DateUtils.titleForDateRange(xyChart.getContext(), DateRangeSelectionManager
                    .getInstance().getSelectedDateRange(this.dateRangeType())), trendValue);
        }
    }
}

/*
 * Configures a chart view's x and y axes, supplies the text of their labels, and draws an
 * empty-state image or message over the finished chart. The constructor sets selection behaviour,
 * insets and axis styling, and registers the chart as the data source of both axes. Before labels
 * are built, initializeDirtyXAxis compares the first series' point count with
 * minimumDataPointsForTickMarks. The result is stored in onlyRenderFirstLastXAxisLabels, which
 * axisDataLabelText then reads together with the date format, the device class and the bound
 * fields. render draws the base chart, counts the distinct x values, and centers the chosen image
 * and text in the plot area.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import androidx.collection.ArraySet;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCChartUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.UIUtils;
import com.bridezo.peacock.axis.PCAxis;
import com.bridezo.peacock.axis.PCAxisDataSource;
import com.bridezo.peacock.axis.PCAxisLabelPlacement;
import com.bridezo.peacock.axis.PCAxisPlacement;
import com.bridezo.peacock.axis.PCAxisType;
import com.bridezo.peacock.chart.PCXYChart;
import com.bridezo.peacock.chart.PCXYChartDelegate;
import com.bridezo.peacock.core.utils.PCDateUtils;
import com.bridezo.peacock.core.utils.PCStringUtils;
import com.bridezo.peacock.core.utils.PCUIUtils;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.bridezo.peacock.plot.dataseries.PCDataSeries;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DefaultPCXYChart extends PCXYChart implements PCAxisDataSource {
    /**
     * Replaced in the constructor by 248 on tablets and 90 on handsets. If the first series has
     * this many points or more, only the first and last x labels are kept, and in daily mode
     * counts below it label only Sundays.
     */
    public int minimumDataPointsForTickMarks = 0;
    /**
     * When true, only the axis minimum and maximum get a label, written as M/d/yyyy, and the x
     * major tick length is 0.
     */
    public boolean onlyRenderFirstLastXAxisLabels = false;
    /** 
     * Used to manually control this feature.
     */
    public boolean onlyRenderFirstLastXAxisLabelsManuallySet = false;
    /**
     * Tick length restored when first/last mode is off. The constructor sets it to 0, so unless it
     * is changed later both modes end up with 0.
     */
    public float defaultxAxisTickMarkLength = 0;
    /*
     * xAxisLabel*** properties determine the behavior of axisDataLabelText.
     * If the variable name contains 'Tablet', it applies when the device is a tablet.
     * If the variable name contains 'Handset', it applies when the device is not a tablet.
     */
    public String xAxisLabelDateFormat = "d";
    /**
     * Indexed by Calendar.MONTH, so index 0 is January.
     */
    private static String[] VERY_SHORT_MONTH_SYMBOLS = {"J", "F", "M", "A", "M", "J", "J", "A", "S", "O", "N", "D"};
    /**
     * When true, monthly labels use the one-letter symbols even on a tablet.
     */
    public boolean forceVeryShortMonthSymbols = false;

    /**
     * Every bound below is compared with the label's point count using a strict less-than, except
     * this one, which uses less-than-or-equal.
     */
    public int xAxisLabelVeryShortMonthHandsetBound = 18;
    public int xAxisLabelMonthlyTabletLowerBound = 37;
    public int xAxisLabelMonthlyHandsetLowerBound = 13;
    public int xAxisLabelMonthlyTabletUpperound = 73;
    public int xAxisLabelMonthlyHandsetUpperound = 25;
    public int xAxisLabelDailyTabletBound = 28;
    public int xAxisLabelDailyHandsetBound = 8;

    /**
     * Each image/string pair turns on its empty state when either member is non-null.
     */
    public Drawable noDataImage = null;
    public String noDataString = null;
    public Drawable noDataForTodayImage = null;
    public String noDataForTodayString = null;
    public Drawable insufficientDataForTodayImage = null;
    public String insufficientDataForTodayString = null;
    /**
     * Both counts are -1 until set, and -1 means the insufficient-data message is off.
     */
    public int insufficientDataForTodayCountMin;
    public int insufficientDataForTodayCountMax;

    /**
     * Rebuilt on each render that draws a message, with the width of the message area.
     */
    public DynamicLayout emptyMessageLayout;
    public boolean isThumbnail = false;

    public DefaultPCXYChart(Context context) {
        super(context);
        ViewUtils.generateViewId();
        // Tablets need far more points before the x labels collapse to first and last.
        this.minimumDataPointsForTickMarks = DeviceUtils.isTablet(context)? 248 : 90;
        // Starts the insufficient-data message switched off.
        this.clearInsufficientDataForTodayCount();
        
        this.setIsSelectionRedrawManual(true);
        this.setIsSelectionRestrictedToPath(false);
        this.setIsSelectionDraggable(true); // Drag
        this.setIsMultiSelectionAllowed(true); // Zoom
        this.setEmptyTouchClearsSelection(true);
        
        float g = this.getResources().getDimensionPixelSize(R.dimen.gutter);
        // The top inset is twice the gutter; the other three sides get one gutter.
        this.getInset().set(g, g * 2, g, g); // LTBR
        
        PCAxis xAxis = this.getxAxis();
        // With the chart as data source, axisDataLabelText supplies the label text for this axis
        // and for the y axis.
        xAxis.setDataSource(this);
        PCAxisType xAxisType = xAxis.getType();
        xAxis.setPlacement(PCChartUtils.defaultAxisPlacement(xAxisType));
        xAxis.setDataLabelPlacement(PCChartUtils.defaultAxisDataLabelsPlacement(xAxisType, xAxis.getPlacement()));
        xAxis.setDataLabelTextColor(PCChartUtils.defaultDataLabelTextColor(xAxisType));
        xAxis.setZeroDataLabelTextColor(PCChartUtils.defaultDataLabelTextColor(xAxisType));
        // Stored so that leaving first/last mode restores this length. Both tick lengths start at
        // 0.
        this.defaultxAxisTickMarkLength = 0;
        xAxis.setMajorTickMarkLength(this.defaultxAxisTickMarkLength);
        xAxis.setZeroTickMarkLength(this.defaultxAxisTickMarkLength);
        xAxis.setAxisStroke(PCChartUtils.defaultAxisGridLineStroke(context));
        xAxis.setMajorGridLineStroke(PCChartUtils.defaultAxisMajorGridLineStroke(context, xAxisType));
        
        PCAxis yAxis = this.getyAxis();
        yAxis.setDataSource(this);
        PCAxisType yAxisType = yAxis.getType();
        yAxis.setPlacement(PCChartUtils.defaultAxisPlacement(yAxisType));
        yAxis.setDataLabelPlacement(PCChartUtils.defaultAxisDataLabelsPlacement(yAxisType, yAxis.getPlacement()));
        yAxis.setDataLabelTextColor(PCChartUtils.defaultDataLabelTextColor(yAxisType));
        yAxis.setZeroDataLabelTextColor(PCChartUtils.defaultDataLabelTextColor(yAxisType));
        yAxis.setMajorTickMarkLength(0);
        yAxis.setZeroTickMarkLength(0);
        // The y axis draws no axis line, only its grid lines.
        yAxis.setAxisStroke(null);
        yAxis.setMajorGridLineStroke(PCChartUtils.defaultAxisMajorGridLineStroke(context, yAxisType));
    }
    /**
     * Sets the mode and the manual flag to the same value. A true call pins the mode, so
     * initializeDirtyXAxis stops recomputing it, while a false call hands the choice back to the
     * automatic rule.
     */
    public void setOnlyRenderFirstLastXAxisLabels(boolean onlyRenderFirstLastXAxisLabels) {
        this.onlyRenderFirstLastXAxisLabels = onlyRenderFirstLastXAxisLabels;
        this.onlyRenderFirstLastXAxisLabelsManuallySet = onlyRenderFirstLastXAxisLabels;
        this.getxAxis().setMajorTickMarkLength(this.onlyRenderFirstLastXAxisLabels ? 0 : this.defaultxAxisTickMarkLength);
    }
    public void setxAxisLabelDateFormat(String xAxisLabelDateFormat) { 
        this.xAxisLabelDateFormat = new String(xAxisLabelDateFormat);
    }
    public int getMinimumDataPointsForTickMarks() {
        return this.minimumDataPointsForTickMarks;
    }
    public void setForceVeryShortMonthSymbols(boolean forceVeryShortMonthSymbols) { 
        this.forceVeryShortMonthSymbols = forceVeryShortMonthSymbols;
    }
    public Drawable getNoDataImage() {
        return this.noDataImage;
    }
    public void setNoDataImage(Drawable noDataImage) {
        this.noDataImage = noDataImage;
    }
    public String getNoDataString() {
        return this.noDataString;
    }
    public void setNoDataString(String noDataString) {
        if(noDataString == null) {
            this.noDataString = noDataString;
        }
        else {
            this.noDataString = new String(noDataString);
        }
    }

    public Drawable getNoDataForTodayImage() {
        return this.noDataForTodayImage;
    }
    public void setNoDataForTodayImage(Drawable noDataForTodayImage) {
        this.noDataForTodayImage = noDataForTodayImage;
    }
    public String getNoDataForTodayString() {
        return this.noDataForTodayString;
    }
    public void setNoDataForTodayString(String noDataForTodayString) {
        if(noDataForTodayString == null) {
            this.noDataForTodayString = noDataForTodayString;
        }
        else {
            this.noDataForTodayString = new String(noDataForTodayString);
        }
    }
    public int getInsufficientDataForTodayCountMin() {
        return this.insufficientDataForTodayCountMin;
    }
    public void setInsufficientDataForTodayCountMin(int insufficientDataForTodayCountMin) {
        this.insufficientDataForTodayCountMin = insufficientDataForTodayCountMin;
    }
    public int getInsufficientDataForTodayCountMax() {
        return this.insufficientDataForTodayCountMax;
    }
    public void setInsufficientDataForTodayCountMax(int insufficientDataForTodayCountMax) {
        this.insufficientDataForTodayCountMax = insufficientDataForTodayCountMax;
    }
    public Drawable getInsufficientDataForTodayImage() {
        return this.insufficientDataForTodayImage;
    }
    public void setInsufficientDataForTodayImage(Drawable insufficientDataForTodayImage) {
        this.insufficientDataForTodayImage = insufficientDataForTodayImage;
    }
    public String getInsufficientDataForTodayString() {
        return this.insufficientDataForTodayString;
    }
    public void setInsufficientDataForTodayString(String insufficientDataForTodayString) {
        if(insufficientDataForTodayString == null) {
            this.insufficientDataForTodayString = insufficientDataForTodayString;
        } else {
            this.insufficientDataForTodayString = new String(insufficientDataForTodayString);
        }
    }
    public boolean isThumbnail() {
        return this.isThumbnail;
    }
    /**
     * Turning thumbnail mode on removes labels, grid lines and the delegate. Turning it off
     * restores none of them.
     */
    public void setThumbnail(boolean isThumbnail) {
        if(isThumbnail) {
            this.getxAxis().setDataLabelPlacement(PCAxisLabelPlacement.NONE);
            this.getyAxis().setDataLabelPlacement(PCAxisLabelPlacement.NONE);
            this.getxAxis().setMajorGridLineStroke(null);
            this.getyAxis().setMajorGridLineStroke(null);
            // Runs while isThumbnail is still false, so the override passes the null through and
            // the current delegate is cleared.
            this.setDelegate(null);
        }
        this.isThumbnail = isThumbnail;
    }
    @Override
    public void setDelegate(PCXYChartDelegate delegate) {
        // While in thumbnail mode every delegate assignment is ignored.
        if (!this.isThumbnail) {
            super.setDelegate(delegate);
        }
    }

    public boolean shouldDisplayNoData() {
        return (this.noDataImage != null || this.noDataString != null);
    }
    public boolean shouldDisplayNoDataForToday() {
        return (this.noDataForTodayImage != null || this.noDataForTodayString != null);
    }
    public void clearInsufficientDataForTodayCount() {
        this.insufficientDataForTodayCountMax = this.insufficientDataForTodayCountMin = -1;
    }
    public boolean shouldDisplayInsufficientDataForToday() {
        // Both counts must be set, meaning non-negative, to turn this message on.
        return (this.insufficientDataForTodayCountMin >= 0 && this.insufficientDataForTodayCountMax >= 0);
    }

    public static int defaultRoundedCornerRadius(Context context) {
        // Two density-independent pixels converted to pixels.
        return UIUtils.dpToPixel(context, 2);
    }

    @Override
    public void initializeDirtyXAxis() {
        // The automatic decision is skipped when the x labels were set by hand, or when first/last
        // mode was forced on through the setter.
        if(!this.getxAxis().hasManualDataLabelValues() && !(this.onlyRenderFirstLastXAxisLabels && this.onlyRenderFirstLastXAxisLabelsManuallySet)) {
            // The first series' point count decides whether only the first and last labels are rendered.
            PCDataSeries firstSeries = this.hasDataSeries()
                    ? this.getDataSeries().get(0) : null;
            int firstSeriesDataCount = (firstSeries != null) ? firstSeries.getDataPoints().size() : 0;
            // Example on a handset with a threshold of 90: 120 points turn the mode on, 30 points
            // turn it off.
            this.setOnlyRenderFirstLastXAxisLabels(firstSeriesDataCount >= this.minimumDataPointsForTickMarks);
            // The setter just marked the mode as manual, so it is reset here to keep the next
            // recompute automatic.
            this.onlyRenderFirstLastXAxisLabelsManuallySet = false;
            this.getxAxis().setMajorTickMarkLength(this.onlyRenderFirstLastXAxisLabels ? 0 : this.defaultxAxisTickMarkLength);
        }

        // The base class builds the labels; the alignments below need them to exist.
        super.initializeDirtyXAxis();

        // Aligning the first label left and the last label right keeps both inside the axis span.
        // At least two labels are needed so one label doesn't get both alignments.
        if (this.onlyRenderFirstLastXAxisLabels && this.getxAxis().getDataLabels().size() > 1) {
            this.getxAxis().getDataLabels().get(0).setTextAlignment(Paint.Align.LEFT);
            this.getxAxis().getDataLabels().get(this.getxAxis().getDataLabels().size() - 1).setTextAlignment(Paint.Align.RIGHT);
        }
    }

    @Override
    public void render(Canvas canvas, RectF bounds) {
        // The base chart is drawn first, so any message is painted over it.
        super.render(canvas, bounds);

        if (this.shouldDisplayNoData() || this.shouldDisplayNoDataForToday() || this.shouldDisplayInsufficientDataForToday()) {
            // The axis values are epoch milliseconds.
            Date minDate = new Date((long)this.getxAxis().getMinimumValue());
            Date maxDate = new Date((long)this.getxAxis().getMaximumValue());
            Date todaysDate = DateUtils.dateWithoutHMS(DateUtils.getTodayDate());

            // The check is inclusive at both ends, so today counts as in range when it equals the
            // minimum or maximum.
            boolean isTodayInRange = todaysDate.compareTo(minDate) >= 0 && todaysDate.compareTo(maxDate) <= 0;

            // Get the number of unique x values over all series datapoints
            ArraySet<Long> uniqueXValues = new ArraySet<>();
            // Each series is scanned from its last point backward. The scan of that series stops
            // once the count passes insufficientDataForTodayCountMax. Example: with a max of 3 and
            // a series of 10 distinct dates, the count stops at 4. With the max at -1 the scan
            // stops after the first value.
            for(PCDataSeries series : this.getDataSeries()) {
                for(int i = series.getDataPoints().size() - 1; i >= 0; i--) {
                    PCDataPoint point = series.getDataPoints().get(i);
                    uniqueXValues.add(new Long(point.getX()));
                    if (uniqueXValues.size() > insufficientDataForTodayCountMax) {
                        break;
                    }
                }
            }

            // If series data exists, we will determine what message to display in place of the chart.
            // Otherwise we'll return w/o any action
            if (this.getDataSeries().isEmpty()) {
                // Without any series no message is drawn, and only the base chart stays on the
                // canvas.
                return;
            }

            Drawable imageToDraw = null;
            String stringToDraw = null;

            // A zero count means series exist but all are empty. Either chosen member may be null,
            // and if both are, nothing is drawn.
            if (uniqueXValues.size() == 0) {
                // noDataForToday or noData
                imageToDraw = isTodayInRange ? noDataForTodayImage : noDataImage;
                stringToDraw = isTodayInRange ? noDataForTodayString : noDataString;
            } else {
                // insufficientDataForToday
                if (isTodayInRange
                        && uniqueXValues.size() >= insufficientDataForTodayCountMin
                        && uniqueXValues.size() <= insufficientDataForTodayCountMax) {
                    imageToDraw = insufficientDataForTodayImage;
                    stringToDraw = insufficientDataForTodayString;
                }
            }

            // Annotations are removed and the background fill, if set, is applied before the
            // message is drawn.
            if (imageToDraw != null || stringToDraw != null) {
                this.removeAllAnnotations(false);
                if (this.getBackgroundFill() != null) {
                    this.getBackgroundFill().setFill(canvas);
                }

                // The plot area is used when known, otherwise the full bounds.
                RectF clientRect = this.getDataSeriesRect();
                if (clientRect == null) {
                    clientRect = new RectF(bounds);
                }
                // When the y axis sits before the plot with its labels after it, the message area
                // starts right of the y-axis rect. Otherwise it starts at the left of the plot
                // area. Both cases keep 10 dp of padding on each side.
                RectF axisRect = this.getAxisRect(PCAxisType.Y);
                float padding = PCUIUtils.dpToPixel(this.getContext(), 10);
                RectF rect = this.getyAxis().getPlacement() == PCAxisPlacement.PRE && this.getyAxis().getDataLabelPlacement() == PCAxisLabelPlacement.POST && axisRect != null
                        ? ((this.getInset().getTop() > this.getInset().getBottom()) ? new RectF(axisRect.right + padding, clientRect.top, clientRect.right - padding, clientRect.bottom) : new RectF(axisRect.right + padding, clientRect.top, clientRect.right - padding, clientRect.bottom))
                        : ((this.getInset().getTop() > this.getInset().getBottom()) ? new RectF(clientRect.left + padding, clientRect.top, clientRect.right - padding, clientRect.bottom) : new RectF(clientRect.left + padding, clientRect.top, clientRect.right - padding, clientRect.bottom));

                float imageWidth = 0f;
                float imageHeight = 0f;
                float stringHeight = 0f;

                if (imageToDraw != null) {
                    imageWidth = imageToDraw.getIntrinsicWidth();
                    imageHeight = imageToDraw.getIntrinsicHeight();
                }

                if (stringToDraw != null) {
                    // The paint is centered, so each line of the layout is drawn around its left
                    // x; that is why the canvas is later moved to the area's horizontal middle.
                    TextPaint paint = new TextPaint(PCStringUtils.getDefaultPaintTextFlags());
                    paint.bgColor = Color.TRANSPARENT;
                    paint.setColor(PCColors.defaultTextColor());
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(PCUIUtils.dpToPixel(this.getContext(), 14));
                    // Wrapping at the message area's width keeps the text within its padding, and
                    // its height feeds the vertical centering.
                    this.emptyMessageLayout = new DynamicLayout(stringToDraw, paint, (int) rect.width(), Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
                    stringHeight = this.emptyMessageLayout.getHeight();
                }

                // Centers image plus text vertically. Example: rect height 400, image 100 and text
                // 60 give startTop 120 below the rect's top.
                float startTop = rect.top + (rect.height() - imageHeight - stringHeight) / 2;

                if (imageToDraw != null) {
                    canvas.save();
                    // Example: an area 300 wide and an image 100 wide put the image 100 right of
                    // the area's left edge.
                    float startLeft = rect.left + (rect.width() - imageWidth) / 2;
                    imageToDraw.setBounds((int) startLeft, (int) startTop, (int) (startLeft + imageWidth), (int) (startTop + imageHeight));
                    imageToDraw.draw(canvas);
                    canvas.restore();
                    // The text then starts directly below the image.
                    startTop += imageHeight;
                }

                if (stringToDraw != null) {
                    canvas.save();
                    // Moving to the horizontal center makes the centered paint center each line in
                    // the area.
                    canvas.translate(rect.left + rect.width() / 2, startTop);
                    this.emptyMessageLayout.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }
    /**
     * On a tablet, if # of monthly data points is at or under this bound, short month names are used;
     * otherwise (or on a handset) very short month symbols are used.
     */
    public void setxAxisLabelVeryShortMonthHandsetBound(int xAxisLabelVeryShortMonthHandsetBound) {
        this.xAxisLabelVeryShortMonthHandsetBound = xAxisLabelVeryShortMonthHandsetBound;
    }
    /**
     * If # of monthly data points is under this bound on a tablet,
     * all months are shown.
     */
    public void setxAxisLabelMonthlyTabletLowerBound(int xAxisLabelMonthlyTabletLowerBound) {
        this.xAxisLabelMonthlyTabletLowerBound = xAxisLabelMonthlyTabletLowerBound;
    }
    /**
     * If # of monthly data points is under this bound on a handset,
     * all months are shown.
     */
    public void setxAxisLabelMonthlyHandsetLowerBound(int xAxisLabelMonthlyHandsetLowerBound) {
        this.xAxisLabelMonthlyHandsetLowerBound = xAxisLabelMonthlyHandsetLowerBound;
    }
    /**
     * If # of monthly data points is under this bound (and not under the lower bound) on a tablet,
     * only odd months (Jan, Mar, ..., etc.) are shown on the x-axis.
     */
    public void setxAxisLabelMonthlyTabletUpperound(int xAxisLabelMonthlyTabletUpperound) {
        this.xAxisLabelMonthlyTabletUpperound = xAxisLabelMonthlyTabletUpperound;
    }
    /**
     * If # of monthly data points is under this bound (and not under the lower bound) on a handset,
     * only odd months (Jan, Mar, ..., etc.) are shown on the x-axis.
     */
    public void setxAxisLabelMonthlyHandsetUpperound(int xAxisLabelMonthlyHandsetUpperound) {
        this.xAxisLabelMonthlyHandsetUpperound = xAxisLabelMonthlyHandsetUpperound;
    }
    /**
     * If # of daily data points is under this bound on a tablet,
     * we display all labels on dates measured.
     */
    public void setxAxisLabelDailyTabletBound(int xAxisLabelDailyTabletBound) {
        this.xAxisLabelDailyTabletBound = xAxisLabelDailyTabletBound;
    }
    /**
     * If # of daily data points is under this bound on a handset,
     * we display all labels on dates measured.
     */
    public void setxAxisLabelDailyHandsetBound(int xAxisLabelDailyHandsetBound) {
        this.xAxisLabelDailyHandsetBound = xAxisLabelDailyHandsetBound;
    }
    @Override
    public String axisDataLabelText(PCAxis axis, int index, double val) {
        // X labels are dates read from epoch-millisecond values. Y labels come from the axis's
        // currency formatting.
        if (axis.getType() == PCAxisType.X) {
            // Only the exact minimum and maximum get text; every other label is empty.
            if (onlyRenderFirstLastXAxisLabels) {
                if (val == axis.getMinimumValue() || val == axis.getMaximumValue()) {
                    return PCDateUtils.dateToString((long)val, "M/d/yyyy", false);
                }
                return "";
            }
            else {
                // When the labels were set by hand, their count is used; otherwise the first
                // series' point count is used.
                PCDataSeries series = this.hasDataSeries() ? this.getDataSeries().firstElement() : null;
                int pointsCount = axis.hasManualDataLabelValues() 
                        ? (axis.getDataLabels() != null ? axis.getDataLabels().size() : 0) 
                        : (series != null ? series.getDataPoints().size() : 0);

                if (this.xAxisLabelDateFormat.equals("MMM")) {
                    Calendar c = DateUtils.getCalendar(true);
                    c.setTime(new Date((long)val));
                    int month = c.get(Calendar.MONTH);
                    // Locale short month names are used only on a tablet, when they aren't forced
                    // off and the count is at or under the bound (18 by default). Every other case
                    // uses the one-letter symbols.
                    String shortMonthName = (!this.forceVeryShortMonthSymbols 
                                    && DeviceUtils.isTablet(this.getContext()) 
                                    && pointsCount <= this.xAxisLabelVeryShortMonthHandsetBound)
                            ? c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
                            : DefaultPCXYChart.VERY_SHORT_MONTH_SYMBOLS[month];
                    // January is always labeled, followed by an apostrophe and the two-digit year.
                    if (month == 0) {
                        return shortMonthName + "'" + DateUtils.convertDateToFormattedString(c.getTime(), "yy", false);
                    }
                    else if ((DeviceUtils.isTablet(this.getContext()) && pointsCount < this.xAxisLabelMonthlyTabletLowerBound)
                            || (!DeviceUtils.isTablet(this.getContext()) && pointsCount < this.xAxisLabelMonthlyHandsetLowerBound)) {
                        // show all months
                        return shortMonthName;
                    }
                    else if (((DeviceUtils.isTablet(this.getContext()) && pointsCount < this.xAxisLabelMonthlyTabletUpperound)
                            || (!DeviceUtils.isTablet(this.getContext()) && pointsCount < this.xAxisLabelMonthlyHandsetUpperound))
                                    && month % 2 == 0) {
                        // only odd months shown
                        return shortMonthName;
                    }
                }
                else {
                    // Example on a handset: 5 points is under 8, so every date is formatted.
                    if ((DeviceUtils.isTablet(this.getContext()) && pointsCount < this.xAxisLabelDailyTabletBound)
                            || (!DeviceUtils.isTablet(this.getContext()) && pointsCount < this.xAxisLabelDailyHandsetBound)) {
                        return PCDateUtils.dateToString((long)val, this.xAxisLabelDateFormat, false);
                    }
                    else if (pointsCount < this.minimumDataPointsForTickMarks) {
                        Calendar c = DateUtils.getCalendar(false);
                        c.setTime(new Date((long)val));
                        return c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                                ? PCDateUtils.dateToString((long)val, this.xAxisLabelDateFormat, false)
                                : "";
                    }
                    else if (val == axis.getMinimumValue() || val == axis.getMaximumValue()) {
                        return PCDateUtils.dateToString((long)val, "M/d/yyyy", false);
                    }
                    return "";
                }
            }
        }
        else {
            return axis.getCurrencyLabelForValue(val, true, true, false);
        }
        // Reached when no monthly case matched, which gives an empty label.
        return "";
    }
}

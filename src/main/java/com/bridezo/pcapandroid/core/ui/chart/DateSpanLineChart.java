/*
 * Layers a line chart, two date labels and a loading spinner in one frame, passing display
 * settings and series through to PCLineChartView. The chart fills the frame except for a 20 dp
 * bottom margin, and the start and end date labels sit in that strip at the bottom corners. The
 * spinner is added last, so it draws centered above the chart. setDateRange fills the labels, and
 * addSeries derives a stroke and a darker fill from one color.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * A Line Graph that allows for custom X-axis labels
 */
public class DateSpanLineChart extends FrameLayout {

    public DefaultTextView dateLabelStart;
    
    public DefaultTextView dateLabelEnd;

    public PCLineChartView chartView;

    public PCProgressBar loadingView;

    /**
     * Copied to chartView by its setter, so the two match only while changes go through
     * setDisplayZero; yAxisType follows the same rule.
     */
    public boolean displayZero = false;

    public int yAxisType = AbstractXYChartView.YAxisType.DOLLAR;

    // Constants
    public static final int BOTTOM_MARGIN = 20;
    /**
     * Amount taken off each RGB channel to get a series' fill color from its base color.
     */
    public static final int STROKE_COLOR_DIFFERENTIAL = 50;

    /**
     * With these prefixes, -12 formats as "-$12" and 12 as "$12"; whole numbers get no decimal
     * point.
     */
    public DecimalFormat formatter = null;

    public DateSpanLineChart(Context context) {
        super(context, null);
        
        setId(ViewUtils.generateViewId());
        
        formatter = new DecimalFormat();
        formatter.setDecimalSeparatorAlwaysShown(false);
        formatter.setNegativePrefix("-$");
        formatter.setPositivePrefix("$");

        createChart(context);
        createDateLabels(context);

        // FrameLayout sizes are pixels, so the spinner is 150 by 150 pixels at every screen
        // density.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(150, 150);
        lp.gravity = Gravity.CENTER;
        
        loadingView = new PCProgressBar(context);
        // The spinner starts idle, and displayLoader turns it on and off.
        loadingView.animate(false);
        addView(loadingView, lp);
    }
    
    public boolean getDisplayZero() {return displayZero;}
    public void setDisplayZero(boolean displayZeroFlag) {displayZero = displayZeroFlag; chartView.setDisplayZero(displayZero);}
    
    public int getYAxisType() {return yAxisType;}
    public void setYAxisType(int type) {yAxisType = type; chartView.setYAxisType(yAxisType);}

    public void createChart(Context context) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.bottomMargin = UIUtils.dpToPixel(context, BOTTOM_MARGIN);
        chartView = new PCLineChartView (context, false, true, 0);
        // Runs in the constructor, so chartView gets the default displayZero and yAxisType.
        // setDisplayZero and setYAxisType later pass their new values on to chartView.
        chartView.setDisplayZero(displayZero);
        chartView.setYAxisType(yAxisType);

        addView(chartView, lp);
    }

    public void createDateLabels(Context context) {
        // beginning date label
        dateLabelStart = new DefaultTextView(context, false);
        dateLabelStart.setLabelTextSize();
        dateLabelStart.setTextColor(PCColors.CHART_TEXT_COLOR);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // LEFT and RIGHT rather than START and END, so the labels keep their sides in
        // right-to-left layouts.
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        addView(dateLabelStart, lp);

        // end date label
        dateLabelEnd  = new DefaultTextView(context, false);
        dateLabelEnd.setLabelTextSize();
        dateLabelEnd.setTextColor(PCColors.CHART_TEXT_COLOR);
        lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.gutter);
        addView(dateLabelEnd, lp);
    }

    public void popAllSeries(boolean animated) {
        chartView.popAllSeries(animated);
    }

    /**
     * The stroke is the color made opaque, and the fill lowers each channel by 50, floored at 0,
     * also opaque. Red 200, green 30, blue 100 gives a stroke of (200, 30, 100) and a fill of
     * (150, 0, 50). Any alpha in the input is dropped.
     */
    public void addSeries(PCXYSeries series, int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int strokeColor = Color.argb(255, red, green, blue);

        int darkenedRed = Math.max(red-STROKE_COLOR_DIFFERENTIAL, 0);
        int darkenedGreen = Math.max(green-STROKE_COLOR_DIFFERENTIAL, 0);
        int darkenedBlue = Math.max(blue-STROKE_COLOR_DIFFERENTIAL, 0);

        int fillColor = Color.argb(255, darkenedRed, darkenedGreen, darkenedBlue);

        addSeries(series, fillColor, strokeColor);
    }

    public void addSeries(PCXYSeries series, int fillColor, int strokeColor) {
        // PCLineChartView gets stroke before fill, the reverse of this method's parameter order.
        chartView.addSeries(series, strokeColor, fillColor);
    }

    public void createChartFromData() {
        chartView.createChartFromData();
    }

    /**
     * Sets the X-axis range labels.
     * Uses "M/d/yyyy" format
     */
    public void setDateRange(Date startTime, Date endTime) {
        setDateRange(startTime, endTime, "M/d/yyyy");
    }

    /**
     * Both labels use the same pattern.
     */
    public void setDateRange(Date startTime, Date endTime, String dateFormat) {
        String startDateLabel = DateUtils.convertDateToFormattedString(startTime, dateFormat, true);
        String endDateLabel = DateUtils.convertDateToFormattedString(endTime, dateFormat, true);

        dateLabelStart.setText(startDateLabel);
        dateLabelEnd.setText(endDateLabel);
    }

    public void displayLoader(boolean display) {
        loadingView.animate(display);
    }

}

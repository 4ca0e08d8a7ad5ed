/*
 * Builds a line chart card: a vertical layout whose chart takes all leftover height, with a row
 * below holding a left-aligned minimum x label and a right-aligned maximum x label. Series colors
 * are kept in two parallel lists, line and fill, which the color constructors or setColor fill.
 * Each setChartData call clears the chart's series, writes both labels, adds each series with the
 * colors at its index and then rebuilds the chart.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYSeries;

public class AbstractLineChartView extends LinearLayout {

    public Context context;
    public Resources resources;
    public PCLineChartView chart;
    public DefaultTextView xLabelMin;
    public DefaultTextView xLabelMax;

    public ArrayList<Integer> lineColors = new ArrayList<>();
    public ArrayList<Integer> fillColors = new ArrayList<>();

    public AbstractLineChartView(Context context) {
        super(context);
        initialize(context);
    }

    public AbstractLineChartView(Context context, int lineColor, boolean displayFill) {
        // When fill is off, -1 is passed as the fill color instead of a translucent copy of the
        // line color.
        this(context, lineColor, displayFill ? PCColors.colorWithAlpha(lineColor, PCLineChart.FILL_ALPHA) : -1);
    }

    public AbstractLineChartView(Context context, int lineColor, float fillAlpha) {
        this(context, lineColor, PCColors.colorWithAlpha(lineColor, fillAlpha));
    }

    /**
     * All color constructors end here, so each leaves one line color and one fill color at index
     * 0. The context-only constructor leaves both lists empty, so setChartData throws on get(0)
     * until setColor is called.
     */
    public AbstractLineChartView(Context context, int lineColor, int fillColor) {
        this(context);
        lineColors.add(lineColor);
        fillColors.add(fillColor);
    }

    public void initialize(Context context) {
        this.setId(ViewUtils.generateViewId());
        this.context = context;

        this.resources = context.getResources();

        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);
        int textColor = PCColors.CHART_TEXT_COLOR;

        setOrientation(LinearLayout.VERTICAL);
        setPadding(gutter, gutter, gutter, gutter);

        LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f);

        chart = new PCLineChartView(context, false, true, 0);
        chart.setYAxisType(AbstractXYChartView.YAxisType.DOLLAR);
        chart.setDisplayZero(true);
        chart.setId(ViewUtils.generateViewId());
        addView(chart, chartParams);

        LinearLayout.LayoutParams labelsParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f);
        // The label row's right margin copies the chart's y margin as read right after
        // construction, so both share the same right inset; later setMarginY calls do not move the
        // labels.
        labelsParams.setMargins(0, 0, chart.getMarginY(), 0);

        LinearLayout labelLayout = new LinearLayout(context);
        labelLayout.setGravity(Gravity.CENTER_VERTICAL);
        labelLayout.setOrientation(HORIZONTAL);
        labelLayout.setId(ViewUtils.generateViewId());
        addView(labelLayout, labelsParams);

        xLabelMin = new DefaultTextView(context, false);
        xLabelMin.setTextColor(textColor);
        xLabelMin.setTextSize(12f);
        xLabelMin.setGravity(Gravity.LEFT);
        // Both labels get zero width and equal weight, so each takes half the row and its gravity
        // pins the text to one edge.
        LinearLayout.LayoutParams labelMinParams = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1.0f);
        labelLayout.addView(xLabelMin, labelMinParams);

        xLabelMax = new DefaultTextView(context, false);
        xLabelMax.setTextColor(textColor);
        xLabelMax.setTextSize(12f);
        xLabelMax.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams labelMaxParams = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1.0f);
        labelLayout.addView(xLabelMax, labelMaxParams);
    }

    public PCLineChartView getChart() {
        return chart;
    }

    /**
     * Replaces any earlier colors with a single pair, the fill being the line color at
     * PCLineChart.FILL_ALPHA, so afterwards only one series can be colored.
     */
    public void setColor(int lineColor) {
        lineColors.clear();
        fillColors.clear();
        int fillColor = PCColors.colorWithAlpha(lineColor, PCLineChart.FILL_ALPHA);
        lineColors.add(lineColor);
        fillColors.add(fillColor);
    }

    public void setChartData(XYSeries newSeries, String xMinLabel, String xMaxLabel) {
        // Old series are dropped without a redraw, because createChartFromData below rebuilds the
        // view and recomputes the y range from the new series.
        chart.popAllSeries(false);
        xLabelMin.setText(xMinLabel);
        xLabelMax.setText(xMaxLabel);
        chart.addSeries(newSeries, lineColors.get(0), fillColors.get(0));
        chart.createChartFromData();
    }

    public void setChartData(List<XYSeries> newSeries, String xMinLabel, String xMaxLabel) {
        chart.popAllSeries(false);
        xLabelMin.setText(xMinLabel);
        xLabelMax.setText(xMaxLabel);

        // Series i takes the colors at index i, so both color lists need at least as many entries
        // as newSeries; an empty list still rebuilds an empty chart.
        for (int i = 0; i < newSeries.size(); i++) {
            chart.addSeries(newSeries.get(i), lineColors.get(i), fillColors.get(i));
        }
        chart.createChartFromData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}

// Stand-in for AChartEngine's chart renderer settings (org.achartengine, a chart renderer not
// served by Maven Central): holds the chart's settings and its list of series renderers (one
// per series, same order). It has one Y scale.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer implements Serializable {
    private static final int SCALES = 1;

    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<>();

    private float mScale = 1f;
    private boolean mAntialiasing = true;
    private boolean mClickEnabled;
    private boolean mPanXEnabled = true, mPanYEnabled = true;
    private boolean mZoomXEnabled = true, mZoomYEnabled = true;
    private boolean mZoomButtonsVisible;
    private boolean mShowLegend = true;
    private int mLegendHeight;
    private boolean mInScroll;
    private final Paint.Align[] mYAxisAlign = {Paint.Align.CENTER};
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private int mLabelsColor = Color.LTGRAY;
    private int mXLabelsColor = Color.LTGRAY;
    private final int[] mYLabelsColor = {Color.LTGRAY};
    private double mXAxisMin = Double.MAX_VALUE, mXAxisMax = -Double.MAX_VALUE;
    private double mYAxisMin = Double.MAX_VALUE, mYAxisMax = -Double.MAX_VALUE;
    private int mBackgroundColor;
    private int mGridColor = Color.argb(75, 200, 200, 200);
    private int mXLabels = 5, mYLabels = 5;
    private boolean mShowGridX, mShowGridY;
    private float mLabelsTextSize = 10f;
    private int[] mMargins = {20, 30, 10, 20};

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setAntialiasing(boolean antialiasing) {
        mAntialiasing = antialiasing;
    }

    public void setClickEnabled(boolean enabled) {
        mClickEnabled = enabled;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        mPanXEnabled = enabledX;
        mPanYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        mZoomXEnabled = enabledX;
        mZoomYEnabled = enabledY;
    }

    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    public void setLegendHeight(int height) {
        mLegendHeight = height;
    }

    public void setInScroll(boolean inScroll) {
        mInScroll = inScroll;
    }

    public void setYAxisAlign(Paint.Align align, int scale) {
        mYAxisAlign[scale] = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public void setXLabelsAlign(Paint.Align align) {
        mXLabelsAlign = align;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor[scale] = color;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.remove(renderer);
    }

    public void removeAllRenderers() {
        mRenderers.clear();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public int getScalesCount() {
        return SCALES;
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public void setShowGridX(boolean showGrid) {
        mShowGridX = showGrid;
    }

    public void setShowGridY(boolean showGrid) {
        mShowGridY = showGrid;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }
}

package com.bridezo.pcapandroid.core.ui.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Line chart of PCLineChartView: one line per series of the dataset, in the color of the renderer
 * at the same index. The Y axis is divided into NUM_TICKS_Y intervals, and fills below a line use
 * FILL_ALPHA of the line color.
 */
public class PCLineChart extends AbstractChart {
    private static final long serialVersionUID = 1L;

    public static int NUM_TICKS_Y = 4;
    public static float FILL_ALPHA = 0.3f;

    public XYMultipleSeriesDataset dataset;
    public PCXYMultipleSeriesRenderer renderer;
    public boolean displayZero;

    public PCLineChart(XYMultipleSeriesDataset dataset, PCXYMultipleSeriesRenderer renderer, int yAxisType, boolean displayZero) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.displayZero = displayZero;
    }

    /**
     * Draws every series into the rectangle (x, y, width, height), all on one scale spanning the
     * smallest and largest values of the dataset (and zero when displayZero is set).
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int count = dataset.getSeriesCount();
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            XYSeries series = dataset.getSeriesAt(i);
            if (series.getItemCount() == 0) {
                continue;
            }
            minX = Math.min(minX, series.getMinX());
            maxX = Math.max(maxX, series.getMaxX());
            minY = Math.min(minY, series.getMinY());
            maxY = Math.max(maxY, series.getMaxY());
        }
        if (minX > maxX) {
            return;
        }
        if (displayZero) {
            minY = Math.min(minY, 0);
            maxY = Math.max(maxY, 0);
        }
        double spanX = maxX > minX ? maxX - minX : 1;
        double spanY = maxY > minY ? maxY - minY : 1;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        for (int i = 0; i < count; i++) {
            XYSeries series = dataset.getSeriesAt(i);
            Path path = new Path();
            for (int k = 0; k < series.getItemCount(); k++) {
                float px = (float) (x + (series.getX(k) - minX) / spanX * width);
                float py = (float) (y + height - (series.getY(k) - minY) / spanY * height);
                if (k == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            SimpleSeriesRenderer seriesRenderer = i < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(i) : null;
            if (seriesRenderer instanceof XYSeriesRenderer && ((XYSeriesRenderer) seriesRenderer).isFillBelowLine() && series.getItemCount() > 0) {
                // The area under the line, down to the bottom of the chart.
                Path fill = new Path(path);
                fill.lineTo((float) (x + (series.getX(series.getItemCount() - 1) - minX) / spanX * width), y + height);
                fill.lineTo((float) (x + (series.getX(0) - minX) / spanX * width), y + height);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(((XYSeriesRenderer) seriesRenderer).getFillBelowLineColor());
                canvas.drawPath(fill, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
            if (seriesRenderer != null) {
                paint.setColor(seriesRenderer.getColor());
            }
            canvas.drawPath(path, paint);
        }
    }
}

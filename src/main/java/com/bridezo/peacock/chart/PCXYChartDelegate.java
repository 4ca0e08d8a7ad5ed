/*
 * Listener for chart events: end of a render pass and data point selection.
 */
package com.bridezo.peacock.chart;

import com.java.util.PCArrayList;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;

public interface PCXYChartDelegate {
    void xyChartDidFinishRender(PCXYChart chart);

    void xyChartDidSelectDataPoints(PCXYChart chart, PCArrayList<PCDataPoint> dataPoints);
}

// Stand-in for AChartEngine's dataset (org.achartengine, a chart renderer not served by Maven
// Central): the ordered list of a chart's series.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {
    private final List<XYSeries> mSeries = new ArrayList<>();

    public synchronized void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public synchronized void removeSeries(int index) {
        mSeries.remove(index);
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }

    public synchronized int getSeriesCount() {
        return mSeries.size();
    }
}

// Stand-in for AChartEngine's chart view (org.achartengine, a chart renderer not served by
// Maven Central): a plain View that holds its chart; it draws nothing.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.chart.AbstractChart;

public class GraphicalView extends View {
    private final AbstractChart chart;

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        this.chart = chart;
    }
}

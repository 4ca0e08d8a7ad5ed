// Stand-in for AChartEngine's chart view (org.achartengine, a chart renderer not served by
// Maven Central): a plain View that holds its chart and has it draw into the view's bounds.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;

public class GraphicalView extends View {
    private final AbstractChart chart;

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), new Paint());
    }
}

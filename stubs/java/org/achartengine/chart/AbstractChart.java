// Stand-in for AChartEngine's chart base class (org.achartengine, a chart renderer not served
// by Maven Central): a plain base for the app's charts, each of which draws itself into the
// rectangle its view gives.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

public abstract class AbstractChart implements Serializable {
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}

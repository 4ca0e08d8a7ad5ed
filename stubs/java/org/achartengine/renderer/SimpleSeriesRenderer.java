// Stand-in for AChartEngine's series renderer (org.achartengine, a chart renderer not served by
// Maven Central): holds how one series looks; here only its colour.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

public class SimpleSeriesRenderer implements Serializable {
    private int mColor = Color.BLUE;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}

// Stand-in for AChartEngine's XY series renderer (org.achartengine, a chart renderer not served
// by Maven Central): holds how one line series looks (fill below the line, line width).
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private boolean mFillBelowLine;
    private int mFillBelowLineColor;
    private float mLineWidth = 1f;

    public void setFillBelowLine(boolean fill) {
        mFillBelowLine = fill;
    }

    public void setFillBelowLineColor(int color) {
        mFillBelowLineColor = color;
    }

    public boolean isFillBelowLine() {
        return mFillBelowLine;
    }

    public int getFillBelowLineColor() {
        return mFillBelowLineColor;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }
}

// Stand-in for AChartEngine's chart base class (org.achartengine, a chart renderer not served
// by Maven Central): a plain base for the app's charts. No renderer is rebuilt here, so it
// draws nothing.
package org.achartengine.chart;

import java.io.Serializable;

public abstract class AbstractChart implements Serializable {
}

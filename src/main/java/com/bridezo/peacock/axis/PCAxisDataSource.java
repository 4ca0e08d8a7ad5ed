/*
 * Callback that supplies the text shown for each axis data label.
 */
package com.bridezo.peacock.axis;

public interface PCAxisDataSource {
    String axisDataLabelText(PCAxis axis, int labelIndex, double valueAtLabelIndex);
}

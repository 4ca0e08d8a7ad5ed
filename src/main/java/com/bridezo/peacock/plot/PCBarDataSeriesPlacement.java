/*
 * Two placement choices for bar data series: center and right.
 */
package com.bridezo.peacock.plot;

public enum PCBarDataSeriesPlacement {

    CENTER,
    RIGHT,

}

/*
 * Series kinds a data point can carry, with UNKNOWN as the default.
 */
package com.bridezo.peacock.plot;

public enum PCDataSeriesType {

    UNKNOWN,

    LINE,
    BAR,
    STEPPED,
    CIRCLE,

}

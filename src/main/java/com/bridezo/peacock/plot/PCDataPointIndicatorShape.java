/*
 * Lists indicator shapes; CIRCLE is the single shape available.
 */
package com.bridezo.peacock.plot;

public enum PCDataPointIndicatorShape {

    CIRCLE,

}

/*
 * Scale kinds an axis can use: linear or one-to-one.
 */
package com.bridezo.peacock.axis;

public enum PCAxisScaleType {
    LINEAR,
    ONE_TO_ONE
}

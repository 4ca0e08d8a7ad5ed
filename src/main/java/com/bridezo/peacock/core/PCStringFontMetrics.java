package com.bridezo.peacock.core;

/**
 * Structure that holds key font metrics.
 */
public class PCStringFontMetrics {
    //region Fields
    public PCSize size = new PCSize();
    public float top = 0.0f;
    public float ascent = 0.0f;
    public float descent = 0.0f;
    public float bottom = 0.0f;

    //endregion
}

/*
 * Selects whether a line series extends its ends to the content edges (PERSIST) or not (NONE).
 */
package com.bridezo.peacock.plot.dataseries;

public enum PCDataSeriesAxisOffsetRenderStyle {
	NONE, PERSIST
}

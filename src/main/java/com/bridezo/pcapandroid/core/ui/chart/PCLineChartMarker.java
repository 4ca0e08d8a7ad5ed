/*
 * Holds a serializable line-chart marker: its label, its x position, and its colors, stroke width
 * and label size, which start at default values.
 */
package com.bridezo.pcapandroid.core.ui.chart;

import android.graphics.Color;

import com.bridezo.pcapandroid.core.util.PCColors;

import java.io.Serializable;

public class PCLineChartMarker implements Serializable {
	private static final long serialVersionUID = 7443096483606036560L;
	public int markerColor = Color.BLACK;
	public int labelColor = PCColors.defaultTextColor();
	public double valueX = 0;
	public String label = "";
	public float strokeWidth = 2;
	public float labelSize = 18;

	public PCLineChartMarker(String label) {
		this.label = label;
	}

	public PCLineChartMarker(String label, double valueX) {
		this(label);
		this.valueX = valueX;
	}
}

/*
 * One point of a projection series, a value at an age; clone copies both fields into a new point.
 */
package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;

public class ProjectionSeriesDataPoint implements Serializable, Cloneable {
	public int age = 0;
	public double value = 0;
	
	@Override
	public Object clone() {
		ProjectionSeriesDataPoint projectionSeriesDataPoint = new ProjectionSeriesDataPoint();
		projectionSeriesDataPoint.age = this.age;
		projectionSeriesDataPoint.value = this.value;
		
		return projectionSeriesDataPoint;
	}
}

/*
 * A serializable point in a grant's history: a date, aggregate, snapshot-price and what-if values,
 * and balances keyed by long ids; the string constants hold those fields' names.
 */
package com.bridezo.pcapandroid.core.model;

import android.util.LongSparseArray;

import java.io.Serializable;
import java.util.Date;

public class GrantHistory implements Serializable
{
	public static final String DATE = "date";
	public static final String AGGREGATE_VALUE = "aggregateValue";
	public static final String SNAPSHOT_PRICE = "snapshotPrice";
	public static final String WHAT_IF_VALUE = "whatIfValue";
	public Date date;
	public double aggregateValue = 0.0d;
	public double snapshotPrice = 0.0d;
	public double whatIfValue = 0.0d;
	public LongSparseArray<Double> balances = new LongSparseArray<Double>();
}

/*
 * Serializable row giving a label, a name, and the current, recommended and difference values.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model;

import java.io.Serializable;

public class StrategyRecommendationAllocationComparison implements Serializable {
    public String label;
    public String name;
    public double difference;
    public double current;
    public double recommended;
}

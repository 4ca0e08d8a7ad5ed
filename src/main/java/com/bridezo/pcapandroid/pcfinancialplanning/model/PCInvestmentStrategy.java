/*
 * Serializable holder pairing a list of allocation comparison rows with text takeaways, compared
 * and hashed by both lists.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class PCInvestmentStrategy implements Serializable {
    public List<StrategyRecommendationAllocationComparison> allocationSet;
    public List<String> takeaways;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PCInvestmentStrategy that = (PCInvestmentStrategy) o;
        // StrategyRecommendationAllocationComparison does not override equals, so comparison
        // entries match only when they are the same instances, not when their fields are equal.
        return Objects.equals(allocationSet, that.allocationSet) &&
                Objects.equals(takeaways, that.takeaways);
    }

    @Override
    public int hashCode() {
        return Objects.hash(allocationSet, takeaways);
    }

    @NonNull
    @Override
    public String toString() {
        return "PCInvestmentStrategy{" +
                "allocationSet=" + allocationSet +
                ", takeaways=" + takeaways +
                '}';
    }
}

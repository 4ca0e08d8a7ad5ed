/*
 * Serializable fund holding entry with symbol, source asset id, description and percentage,
 * compared by value on all four fields. hashCode covers the same fields, so equal items hash
 * alike.
 */
package com.bridezo.pcapandroid.pcempowermtr.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

public class PCFundHoldingItem implements Serializable {
    public String symbol;
    public String sourceAssetId;
    public String description;
    public double percentage;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PCFundHoldingItem that = (PCFundHoldingItem) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // the boxed Double hash in Objects.hash, keeping equals and hashCode consistent.
        return Double.compare(that.percentage, percentage) == 0 &&
                Objects.equals(symbol, that.symbol) &&
                Objects.equals(sourceAssetId, that.sourceAssetId) &&
                Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, sourceAssetId, description, percentage);
    }

    @NonNull
    @Override
    public String toString() {
        return "PCFundHoldingItem{" +
                "symbol='" + symbol + '\'' +
                ", sourceAssetId='" + sourceAssetId + '\'' +
                ", description='" + description + '\'' +
                ", percentage=" + percentage +
                '}';
    }
}

/*
 * Serializable row of three doubles named aum, quarterly and rate, with value equality over all
 * three.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

public class FeeItem implements Serializable {
    public double aum;
    public double quarterly;
    public double rate;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        FeeItem feeItem = (FeeItem) o;
        // Double.compare is used for each field, so NaN matches NaN and 0.0 differs from -0.0,
        // keeping equals consistent with the boxed values hashed below.
        return Double.compare(feeItem.aum, aum) == 0 &&
                Double.compare(feeItem.quarterly, quarterly) == 0 &&
                Double.compare(feeItem.rate, rate) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(aum, quarterly, rate);
    }

    @NonNull
    @Override
    public String toString() {
        return "FeeItem{" +
                "aum=" + aum +
                ", quarterly=" + quarterly +
                ", rate=" + rate +
                '}';
    }
}

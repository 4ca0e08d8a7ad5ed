/*
 * Serializable holder grouping a list of Estimate values, a list of FeeItem rows and a list of
 * text takeaways. Equality and hashing cover all three lists and rely on each element's own equals
 * and hashCode.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Fee implements Serializable {
    public List<Estimate> estimate;
    public List<FeeItem> feeTable;
    public List<String> takeaways;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Fee fee = (Fee) o;
        // Objects.equals treats two null lists as equal, so two Fee objects with every field null
        // are equal.
        return Objects.equals(estimate, fee.estimate) &&
                Objects.equals(feeTable, fee.feeTable) &&
                Objects.equals(takeaways, fee.takeaways);
    }

    @Override
    public int hashCode() {
        return Objects.hash(estimate, feeTable, takeaways);
    }

    @NonNull
    @Override
    public String toString() {
        return "Fee{" +
                "estimate=" + estimate +
                ", feeTable=" + feeTable +
                ", takeaways=" + takeaways +
                '}';
    }
}

/*
 * Serializable value holding one quarterly amount, with equality, hashing and text output all
 * built from that single field.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

public class Estimate implements Serializable {
    public double quarterly;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Estimate estimate = (Estimate) o;
        // Double.compare makes NaN equal NaN and keeps 0.0 apart from -0.0, which matches the
        // boxed Double hashed below.
        return Double.compare(estimate.quarterly, quarterly) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(quarterly);
    }

    @NonNull
    @Override
    public String toString() {
        return "Estimate{" +
                "quarterly=" + quarterly +
                '}';
    }
}

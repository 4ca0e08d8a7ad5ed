/*
 * Serializable pair of fund holding lists, current and recommended, compared by value. Two
 * holdings are equal when both lists are equal element by element, with null matching only null.
 * hashCode uses the same two fields, so it agrees with equals.
 */
package com.bridezo.pcapandroid.pcempowermtr.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class PCFundHolding implements Serializable {
    public List<PCFundHoldingItem> current;
    public List<PCFundHoldingItem> recommended;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PCFundHolding that = (PCFundHolding) o;

        // List equality depends on order, so the same items in a different order are not equal.
        return Objects.equals(current, that.current) &&
                Objects.equals(recommended, that.recommended);
    }

    @Override
    public int hashCode() {
        return Objects.hash(current, recommended);
    }

    @NonNull
    @Override
    public String toString() {
        return "PCFundHolding{" +
                "current=" + current +
                ", recommended=" + recommended +
                '}';
    }
}

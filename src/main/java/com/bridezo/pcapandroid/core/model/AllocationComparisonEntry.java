/*
 * Holds one category's target and user allocation and a difference value for comparison, with a
 * clone that copies each of these fields.
 */
package com.bridezo.pcapandroid.core.model;

import android.text.TextUtils;

import java.io.Serializable;

public class AllocationComparisonEntry implements Serializable, Cloneable {
    public String name = "";
    public double targetAllocation = 0;
    public double userAllocation = 0;
    public double difference;

    @Override
    public Object clone() {
        AllocationComparisonEntry newEntry = new AllocationComparisonEntry();

        // A null or empty name leaves the copy's default empty string, so a clone never has a null
        // name.
        if(!TextUtils.isEmpty(this.name)) {
            newEntry.name = new String(this.name);
        }

        newEntry.targetAllocation = this.targetAllocation;
        newEntry.userAllocation = this.userAllocation;
        newEntry.difference = this.difference;

        return newEntry;
    }
}

/*
 * Holds an asset class allocation result: a summary, a list of allocation comparison entries, and
 * explanation and takeaway text. clone produces a copy whose summary and entry list are new
 * objects, and the display check passes through to the summary.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import com.bridezo.pcapandroid.core.model.AllocationComparisonEntry;
import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyLifeAssetClassAllocation implements Serializable, Cloneable {
    public MyLifeAssetClassAllocationSummary summary;
    public List<AllocationComparisonEntry> allocationSet;
    public String explanation;
    public String takeaway;

    /**
     * The delegate clones the summary with its own clone. It rebuilds allocationSet as a new
     * ArrayList, sized to the source list, that holds each entry's clone in the same order. Null
     * source fields are skipped and stay null in the copy.
     */
    public Object clone() {
        MyLifeAssetClassAllocation allocation = new MyLifeAssetClassAllocation();

        ModelUtils.cloneModelFromFields(this, allocation, MyLifeAssetClassAllocation.class.getDeclaredFields(), new ModelUtils.CloneModelFromUnhandledFieldDelegate() {
            @Override
            public void onCloneModelFromUnhandledField(Object fromModel, Object toModel, Field field) {
                try {
                    Object object = field.get(fromModel);
                    if (object == null) {
                        return;
                    }

                    if (field.getType().equals(MyLifeAssetClassAllocationSummary.class)) {
                        field.set(toModel, ((MyLifeAssetClassAllocationSummary) object).clone());
                    } else if (object == allocationSet) {
                        List<AllocationComparisonEntry> list = new ArrayList<AllocationComparisonEntry>(allocationSet.size());
                        for (int i = 0; i < allocationSet.size(); ++i) {
                            AllocationComparisonEntry entry = allocationSet.get(i);
                            list.add((AllocationComparisonEntry) entry.clone());
                        }
                        field.set(toModel, list);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        return allocation;
    }

    /**
     * False when there is no summary.
     */
    public boolean shouldDisplayTargetAllocationRecommendation() {
        if (summary != null) {
            return summary.shouldDisplayTargetAllocationRecommendation();
        }

        return false;
    }
}

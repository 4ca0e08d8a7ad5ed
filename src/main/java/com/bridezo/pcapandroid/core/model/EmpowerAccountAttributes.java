/*
 * Holds an account's context id, plan id, pension income goal key and type. It copies itself field
 * by field and checks whether it is a TRS pension goal for a given key.
 */
package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;

public class EmpowerAccountAttributes implements Serializable, Cloneable {
    public String contextId;
    public String planId;
    public String pensionIncomeGoalKey;
    public String type;

    @Override
    public Object clone() {
        // Strings are immutable, so sharing the references gives an independent copy, and null
        // fields simply stay null.
        EmpowerAccountAttributes clonedObject = new EmpowerAccountAttributes();
        if (this.contextId != null) {
            clonedObject.contextId = this.contextId;
        }

        if (this.planId != null) {
            clonedObject.planId = this.planId;
        }

        if (this.pensionIncomeGoalKey != null) {
            clonedObject.pensionIncomeGoalKey = this.pensionIncomeGoalKey;
        }

        if (this.type != null) {
            clonedObject.type = this.type;
        }

        return clonedObject;
    }

    /**
     * Type matches "TRS" in any letter case, but the goal key must match exactly; a null goalKey
     * gives false.
     */
    public boolean isTRSPensionGoal(String goalKey) {
        return (type != null
                && pensionIncomeGoalKey != null
                && type.equalsIgnoreCase("TRS")
                && pensionIncomeGoalKey.equals(goalKey));
    }

}

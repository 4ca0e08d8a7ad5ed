/*
 * Holds up to three income amounts as nullable Doubles, where null means the amount is not set.
 * getJsonString writes the amounts as a JSON fragment under a tag chosen by the caller. copy keeps
 * nulls as null and boxes each set value anew.
 */
package com.bridezo.pcapandroid.core.model.person;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;
import java.util.Locale;

public class IncomeValue implements Serializable {
    public static final String SALARY = "salary";
    public static final String OTHER_EMPLOYMENT_INCOME = "otherEmploymentIncome";
    public static final String OTHER_NONEMPLOYMENT_INCOME = "otherNonEmploymentIncome";

    public Double salary;
    public Double otherEmploymentIncome;
    public Double otherNonEmploymentIncome;

    public IncomeValue copy() {
        IncomeValue newValue = new IncomeValue();
        if (this.salary != null) newValue.salary = new Double(this.salary);
        if (this.otherEmploymentIncome != null) newValue.otherEmploymentIncome = new Double(this.otherEmploymentIncome);
        if (this.otherNonEmploymentIncome != null) newValue.otherNonEmploymentIncome = new Double(this.otherNonEmploymentIncome);
        return newValue;
    }

    public boolean equals(Object obj) {
        return ModelUtils.isEqual(this, obj);
    }

    /**
     * Builds a key and value pair rather than a whole object. For example, tag "income" with only
     * salary 50000 gives "income":{"salary":50000.000000}. Null amounts are skipped, and commas go
     * only between the amounts present, so three nulls give "income":{}. Locale.US keeps the
     * decimal separator a dot.
     */
    public String getJsonString(String tag) {
        String str = "";
        if (this.salary != null) {
            str += String.format(Locale.US, "\"%s\":%f", SALARY, this.salary);
        }
        if (this.otherEmploymentIncome != null) {
            if (str.length() > 0) str += ",";
            str += String.format(Locale.US, "\"%s\":%f", OTHER_EMPLOYMENT_INCOME, this.otherEmploymentIncome);
        }
        if (this.otherNonEmploymentIncome != null) {
            if (str.length() > 0) str += ",";
            str += String.format(Locale.US, "\"%s\":%f", OTHER_NONEMPLOYMENT_INCOME, this.otherNonEmploymentIncome);
        }

        return String.format("\"%s\":{%s}", tag, str);
    }
}

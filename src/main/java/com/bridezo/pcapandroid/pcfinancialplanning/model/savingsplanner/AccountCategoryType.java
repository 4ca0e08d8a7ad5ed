/*
 * Lists the four account categories, each pairing a string resource id for its display label with
 * a color from PCColors, so a category's label and color always travel together.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner;

import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

/**
 * AccountCategoryType enumeration
 */

public enum AccountCategoryType {
    TAXABLE(R.string.tax_status_taxable, PCColors.TAX_STATUS_TAXABLE),
    TAX_DEFERRED(R.string.tax_status_tax_deferred, PCColors.TAX_STATUS_TAX_DEFERRED),
    TAX_FREE(R.string.tax_status_tax_free, PCColors.TAX_STATUS_TAX_FREE),
    EDUCATION(R.string.tax_status_education, PCColors.TAX_STATUS_EDUCATION);

    /**
     * Set once per constant by the constructor and returned unchanged by the getters below.
     */
    public int stringResourceId;
    public int color;

    AccountCategoryType(int stringResourceId, int color) {
        this.stringResourceId = stringResourceId;
        this.color = color;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }

    public int getColor() {
        return color;
    }
}

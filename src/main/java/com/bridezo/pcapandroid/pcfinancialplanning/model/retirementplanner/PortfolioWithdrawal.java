/*
 * Maps one named withdrawal bucket onto an AccountCategoryType, for its label and chart color.
 * Only four names are known; any other name gives -1.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.retirementplanner;

import com.bridezo.pcapandroid.pcfinancialplanning.model.savingsplanner.AccountCategoryType;

import java.io.Serializable;

public class PortfolioWithdrawal implements Serializable {
    public String name;
    public double plan;
    public double withdrawal;

    /**
     * Returns the string resource of the matching category. The names are matched exactly and are
     * case-sensitive.
     */
    public int getStringId() {
        switch (name) {
            case "taxFree":
                return AccountCategoryType.TAX_FREE.getStringResourceId();
            case "taxable":
                return AccountCategoryType.TAXABLE.getStringResourceId();
            case "taxDeferred":
                return AccountCategoryType.TAX_DEFERRED.getStringResourceId();
            case "education":
                return AccountCategoryType.EDUCATION.getStringResourceId();
            default:
                return -1;
        }
    }

    /**
     * Returns the color of the matching category, using the same four names as getStringId.
     */
    public int getColor() {
        switch (name) {
            case "taxFree":
                return AccountCategoryType.TAX_FREE.getColor();
            case "taxable":
                return AccountCategoryType.TAXABLE.getColor();
            case "taxDeferred":
                return AccountCategoryType.TAX_DEFERRED.getColor();
            case "education":
                return AccountCategoryType.EDUCATION.getColor();
            default:
                return -1;
        }
    }
}

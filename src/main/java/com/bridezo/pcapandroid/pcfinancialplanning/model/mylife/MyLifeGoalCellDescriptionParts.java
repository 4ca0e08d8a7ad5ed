/*
 * Display parts for a goal cell: an icon name, a tint, and preformatted title, amount, repetition,
 * date and tax strings. The defaults are a null icon, a tint of -1 and empty strings, so text
 * fields start non-null. clone copies through ModelUtils with no delegate.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.model.mylife;

import com.bridezo.pcapandroid.core.util.ModelUtils;

import java.io.Serializable;

public class MyLifeGoalCellDescriptionParts implements Serializable, Cloneable {
    public MyLifeGoalCellDescriptionParts() {
        iconImageName = null;
        tint = -1;
        titleString = "";
        amountString = "";
        amountRepetitionString = "";
        dateString = "";
        taxString = "";
    }

    public Object clone() {
        MyLifeGoalCellDescriptionParts parts = new MyLifeGoalCellDescriptionParts();
        ModelUtils.cloneModelFromFields(this, parts, MyLifeGoalCellDescriptionParts.class.getDeclaredFields(), null);
        return parts;
    }

    public String iconImageName;
    public int tint;
    public String titleString;
    public String amountString;
    public String amountRepetitionString;
    public String dateString;
    public String taxString;
}

/*
 * Tablet grant row. createMiddleListItems adds two right-aligned vested and unvested columns, each
 * with a value title and a quantity subtitle. setGrant fills those, the inherited name and total
 * columns, and the colour chicklet.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.model.Grant;
import com.bridezo.pcapandroid.core.ui.widget.StackedListItem;

public class ESOGListItem extends com.bridezo.pcapandroid.core.ui.account.ESOGListItem {

    /**
     * Null until createMiddleListItems runs, and setGrant dereferences both fields, so that method
     * must have run before any grant is bound.
     */
    public StackedListItem vestedListItem;
    public StackedListItem unvestedListItem;

    public ESOGListItem(Context context) {
        super(context);
    }

    /**
     * Width 0 with weight 1 matches the sort header's Vested and Unvested items, so the row's
     * columns line up under their headings.
     */
    public void createMiddleListItems(Context context) {
        vestedListItem = new StackedListItem(context);
        vestedListItem.setAlignmentGravity(Gravity.RIGHT);
        addView(vestedListItem, new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        unvestedListItem = new StackedListItem(context);
        unvestedListItem.setAlignmentGravity(Gravity.RIGHT);
        addView(unvestedListItem, new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }


    public void setGrant(Grant grant, int color) {
        chicklet.setBackgroundColor(color);

        nameListItem.setTitle(grant.grantName);
        nameListItem.setSubtitle(grant.getFormattedTotalQuantityAndExercisePrice());

        vestedListItem.setTitle(grant.getFormattedVestedValue());
        vestedListItem.setSubtitle(grant.getFormattedVestedQuantity());

        unvestedListItem.setTitle(grant.getFormattedUnvestedValue());
        unvestedListItem.setSubtitle(grant.getFormattedUnvestedQuantity());

        valueListItem.setTitle(grant.getFormattedTotalValue());
        valueListItem.setSubtitle(grant.getFormattedTotalQuantity());
    }
}

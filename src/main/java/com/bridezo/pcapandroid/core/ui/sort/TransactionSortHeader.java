/*
 * Builds the header for a transaction table with date, description, account and amount columns,
 * whose widths use the weights PCTransactionsTabletRow supplies. It starts sorted by date
 * descending and widens the description column when the account column is hidden.
 */
package com.bridezo.pcapandroid.core.ui.sort;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.tablet.widget.PCTransactionsTabletRow;
import com.bridezo.pcapandroid.core.util.StringUtils;

public class TransactionSortHeader extends SortHeader {
    public TransactionSortHeader(Context context) {
        super(context);

        Resources resources = context.getResources();

        // Width 0 with a weight gives each column a share of the row in proportion to its weight.
        this.addSortHeaderItem(resources.getString(R.string.date), false, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, PCTransactionsTabletRow.getColumnWidthPercentDate()));
        this.addSortHeaderItem(resources.getString(R.string.description), false, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, PCTransactionsTabletRow.getColumnWidthPercentDescription(false)));
        this.addSortHeaderItem(resources.getString(R.string.account), false, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, PCTransactionsTabletRow.getColumnWidthPercentAccount()));
        this.addSortHeaderItem(resources.getString(R.string.amount), true, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, PCTransactionsTabletRow.getColumnWidthPercentAmount()));

        // Runs before any listener can be set, so this only marks the arrow and index.
        this.setSort(0, SortHeaderItem.SortDirection.SORT_DESCENDING);
    }

@Override
public void hideSortWithText(String text){
    super.hideSortWithText(text);
    // The text is compared case-insensitively with the localized account title, as the base method
    // does when choosing what to hide.
    if(text.equalsIgnoreCase(StringUtils.getResourceString(R.string.account)))
    {
        //resize the description because the account column is now gone
        for(int i=0; i<sortItemView.getChildCount(); ++i){
            SortHeaderItem item = (SortHeaderItem)sortItemView.getChildAt(i);
            if(item.getText().equalsIgnoreCase(StringUtils.getResourceString(R.string.description)))
            {
                // Replaces the layout params with the weight returned for true, the case this
                // check reserves for a hidden account column.
                item.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, PCTransactionsTabletRow.getColumnWidthPercentDescription(true)));
                break;
            }
        }
    }
}
}

/*
 * Draws the tablet spending category list, one ListItemView per item, and reuses recycled rows
 * when it can. The row at position 0 shows only a name, with no amount and no accessory. Every
 * other row shows the amount as currency. Its accessory arrow is visible only while categories,
 * not merchants, are listed.
 */
package com.bridezo.pcapandroid.core.ui.tablet.spending;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.ui.widget.ListItemView;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class SpendingCategoryListAdapter extends com.bridezo.pcapandroid.core.ui.spending.SpendingCategoryListAdapter {

    public SpendingCategoryListAdapter(Context context) {
        super(context);
        // Stores the context in the inherited field, which getView uses to build new rows.
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        ListItemView listItemView;

        // A recycled view is reused only when it is a ListItemView. Otherwise a new row is built
        // and styled once here.
        if (convertView instanceof ListItemView) {
            listItemView = (ListItemView) convertView;
        } else {
            listItemView = new ListItemView(context);
            // The rows are two thirds of the standard table row height, so a 60px row height gives
            // 40px.
            listItemView.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT) * 2 / 3);
            listItemView.setStyle(ListItemView.ListItemViewStyle.VALUE1);
            listItemView.getSubtitleLabel().setDefaultTextColor();
            listItemView.getSubtitleLabel().setListLabelTextSize();
        }

        // Items that are not TransactionCategorySummary are returned as the row unchanged, keeping
        // whatever it showed before.
        if (item instanceof TransactionCategorySummary) {
            TransactionCategorySummary categorySummary = (TransactionCategorySummary) item;

            if (position == 0) {
                listItemView.getAccessoryIndicator().setVisibility(View.INVISIBLE);
                listItemView.setData(categorySummary.name, "");
            } else {
                listItemView.getAccessoryIndicator().setVisibility(isDisplayingMerchants ? View.INVISIBLE : View.VISIBLE);
                // Copies amount into timeIntervalAmount on the adapter's own summary object, then
                // formats that field.
                categorySummary.timeIntervalAmount = categorySummary.amount;
                listItemView.setData(categorySummary.name, FormatNumberUtils.formatCurrency(categorySummary.timeIntervalAmount, true, false, true, 2));
            }
            // The tag holds the category name.
            listItemView.setTag(categorySummary.name);
        }

        return listItemView;
    }
}

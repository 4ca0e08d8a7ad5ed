/*
 * Renders each spending category as a CashFlowCategoryListItem showing its name, transaction
 * count, amount and percent. A passed-in view is reused only when it is already a
 * CashFlowCategoryListItem. Only TransactionCategorySummary items get setData; the row for any
 * other item is returned without new data.
 */
package com.bridezo.pcapandroid.core.ui.phone.spending;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.ui.phone.cashflow.CashFlowCategoryListItem;
import com.bridezo.pcapandroid.core.ui.widget.DefaultListItem;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class SpendingCategoryListAdapter extends com.bridezo.pcapandroid.core.ui.spending.SpendingCategoryListAdapter {
    public SpendingCategoryListAdapter(Context context) {
        super(context);
    }
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        Object item = getItem(position);

        // Reuse requires a matching type; null or any other view leads to a fresh row.
        DefaultListItem spendingCategoryListItem = (view instanceof CashFlowCategoryListItem) ? (CashFlowCategoryListItem) view : new CashFlowCategoryListItem(context);

        if (item instanceof TransactionCategorySummary) {
            TransactionCategorySummary transactionSummary = (TransactionCategorySummary) item;

            // Tags the row with the category id as text, so id 17 yields the tag "17".
            AutomationUtils.setAutomationTagForComponent(String.valueOf(transactionSummary.transactionCategoryId), spendingCategoryListItem);
            // Copies the total amount into timeIntervalAmount before formatting; this writes to
            // the summary object held by the adapter, not to a copy.
            transactionSummary.timeIntervalAmount = transactionSummary.amount;
            // The transaction count is passed twice to getQuantityStrings, once as the quantity
            // that picks the plural form and once as its format argument.
            spendingCategoryListItem.setData(
                    transactionSummary.name,
                    StringUtils.getQuantityStrings(R.plurals.dynamic_transactions, transactionSummary.numberOfTransactions, transactionSummary.numberOfTransactions),
                    FormatNumberUtils.formatCurrency(transactionSummary.timeIntervalAmount, true, false, true, 2),
                    FormatNumberUtils.formatPercent(transactionSummary.percent, true, false, 2)
            );

        }

        return spendingCategoryListItem;
    }
}

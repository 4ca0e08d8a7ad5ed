/*
 * Renders cash-flow category rows for the phone layout. It replaces the parent adapter's row only
 * when the item is a TransactionCategorySummary, and hands every other item type to the parent.
 * For a summary, it reuses or creates a CashFlowCategoryListItem, recomputes the summary's
 * timeIntervalAmount for the selected date through the parent's getCashFlowSelectedDateValue, and
 * then fills the row. Day intervals show the transaction count, the interval amount and a phrase
 * comparing against the parent's dateRangeComparisonString. Other intervals show the total amount
 * with a month label and put the interval amount in the extra bottom-right label.
 */
package com.bridezo.pcapandroid.core.ui.phone.cashflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.util.AutomationUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class CashFlowCategoryListAdapter extends com.bridezo.pcapandroid.core.ui.cashflow.CashFlowCategoryListAdapter
{
    public CashFlowCategoryListAdapter(Context context) { super(context); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Object model = getItem(position);
        if (model instanceof TransactionCategorySummary)
        {
            CashFlowCategoryListItem item;
            // A recycled view is reused only when it is this row type, because a view built for
            // the parent's other rows has no bottomRightValueLabel.
            if (convertView instanceof CashFlowCategoryListItem)
            {
                item = (CashFlowCategoryListItem) convertView;
            }
            else
            {
                item = new CashFlowCategoryListItem(context);
            }

            TransactionCategorySummary summary = (TransactionCategorySummary) model;

            // The row is tagged with the category id on every bind, so a recycled row never keeps
            // the tag of the category it showed before.
            AutomationUtils.setAutomationTagForComponent(String.valueOf(summary.transactionCategoryId), item);

            if (timeIntervalType == TimeIntervalType.DAY)
            {
                // The result is written back into the summary model, so the recomputed amount
                // stays on that object after this call. The flag is true only on this day branch.
                summary.timeIntervalAmount = getCashFlowSelectedDateValue(summary, true);

                // A null delta means no comparison is available and zero gives the "same" phrase.
                // Otherwise the sign picks the "over" or "under" phrase and only the absolute
                // value is shown, so -12.5 formats as the amount 12.5 followed by the under text.
                Double delta = getCashFlowComparision(summary);
                String deltaString;
                if (delta == null)
                {
                    deltaString = context.getString(R.string.data_not_available);
                }
                else if (delta == 0)
                {
                    deltaString = context.getString(R.string.cash_flow_monthly_category_comparison_same, dateRangeComparisonString);
                }
                else
                {
                    String deltaLabel = FormatNumberUtils.formatCurrency(Math.abs(delta), true, false, true, 2);
                    if (delta > 0)
                    {
                        deltaString = deltaLabel + " " + context.getString(
                            R.string.cash_flow_monthly_category_comparison_over,
                            dateRangeComparisonString);
                    }
                    else
                    {
                        deltaString = deltaLabel + " " + context.getString(
                            R.string.cash_flow_monthly_category_comparison_under,
                            dateRangeComparisonString);
                    }
                }

                // Cleared because a recycled row may still hold a value written by the non-day
                // branch below.
                item.bottomRightValueLabel().setText("");
                item.setData(
                    summary.name,
                    StringUtils.getQuantityStrings(R.plurals.dynamic_transactions, summary.numberOfTransactions, summary.numberOfTransactions),
                    FormatNumberUtils.formatCurrency(summary.timeIntervalAmount, true, false, true, 2),
                    deltaString);
            }
            else
            {
                summary.timeIntervalAmount = getCashFlowSelectedDateValue(summary, false);

                String amountString = FormatNumberUtils.formatCurrency(summary.timeIntervalAmount, true, false, true, 2);
                item.bottomRightValueLabel().setText(amountString);

                // The label is the "this month" string when selectedDate falls in today's month,
                // and otherwise the date formatted as "MMM yyyy".
                boolean isCurrentMonth = DateUtils.isSameMonth(selectedDate, DateUtils.getTodayDate());
                String dateValue = isCurrentMonth ?
                    context.getString(R.string.daterangevalue_this_month) :
                    DateUtils.convertDateToFormattedString(selectedDate, "MMM yyyy", true);

                // The subtitle is blanked here, and the right value shows the summary's overall
                // amount rather than the interval amount.
                item.setData(
                    summary.name,
                    "",
                    FormatNumberUtils.formatCurrency(summary.amount, true, false, true, 2),
                    dateValue);
            }

            return item;
        }
        else
        {
            return super.getView(position, convertView, parent);
        }
    }
}

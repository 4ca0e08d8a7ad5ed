/*
 * Renders one category row by reusing the account-list row layout. The name column shows the
 * category and, on DAY intervals, a transaction count. A middle column built by
 * createMiddleListItems holds two right-aligned text lines, and the balance column shows a
 * currency amount. setData writes into the text views that createMiddleListItems creates, so that
 * method must have run before any bind.
 */
package com.bridezo.pcapandroid.core.ui.tablet.cashflow;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.tablet.account.AccountManagerListItem;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

public class CashFlowCategoryListItem extends AccountManagerListItem {

	public DefaultTextView monthlyAmountTextView;

	public DefaultTextView comparisonTextView;

	public CashFlowCategoryListItem(Context context) {
		super(context);
		// Zero width with weight 1 makes the balance column share spare width with the middle
		// column, which is added with the same weight.
		accountBalanceListItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		// The inherited edit button is hidden and disabled, so category rows offer no edit action.
		editButton.setVisibility(GONE);
		editButton.setEnabled(false);
	}

	/**
	 * Padding is a full gutter left and right and half a gutter top and bottom, using integer
	 * division: a 15 px gutter gives 7 px vertically. Both text views get generated ids and end
	 * ellipsizing, so long amounts stay on one line.
	 */
	public void createMiddleListItems(Context context){
		Resources res = context.getResources();
		int gutter = (int)(res.getDimension(R.dimen.gutter));
		int halfGutter = gutter / 2;
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setMinimumHeight(res.getDimensionPixelSize(R.dimen.STYLE_TABLE_ROW_HEIGHT));
		layout.setPadding(gutter, halfGutter, gutter, halfGutter);

		//Amount this month
		monthlyAmountTextView = new DefaultTextView(context);
		monthlyAmountTextView.setListLabelTextSize();
		monthlyAmountTextView.setId(ViewUtils.generateViewId());
		monthlyAmountTextView.setSingleLine();
		monthlyAmountTextView.setEllipsize(TextUtils.TruncateAt.END);
		monthlyAmountTextView.setGravity(Gravity.RIGHT);
		layout.addView(monthlyAmountTextView);

		//Daily comparison
		comparisonTextView = new DefaultTextView(context);
		comparisonTextView.setListLabelTextSize();
		comparisonTextView.setSubtitleTextColor();
		comparisonTextView.setId(ViewUtils.generateViewId());
		comparisonTextView.setSingleLine();
		comparisonTextView.setEllipsize(TextUtils.TruncateAt.END);
		comparisonTextView.setGravity(Gravity.RIGHT);
		layout.addView(comparisonTextView);

		addView(layout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * On DAY intervals the middle column shows the comparison and the balance column shows the
	 * selected-date amount. Otherwise the middle column shows timeIntervalAmount and the balance
	 * column the total amount, and the subtitle and comparison line are removed.
	 */
	public void setData(TransactionCategorySummary categorySummary, Double comparisionAmount,
			TransactionFilterType transactionFilterType, TimeIntervalType timeIntervalType) {

		Context context = getContext();

		accountNameListItem.setFirmName(categorySummary.name);

		if (timeIntervalType == TimeIntervalType.DAY) {

			accountNameListItem.setAccountName(StringUtils.getQuantityStrings(R.plurals.dynamic_transactions,
					categorySummary.numberOfTransactions, categorySummary.numberOfTransactions));

			// A null comparison shows the not-available text and blanks the second line, so text
			// from an earlier bind of this recycled row does not linger.
			if (comparisionAmount == null) {
				monthlyAmountTextView.setText(context.getString(R.string.data_not_available));
				comparisonTextView.setText("");
			} else {
				// The amount is shown unsigned and its sign picks the label below it. For example,
				// -12.5 is formatted from 12.5 with under, 12.5 gets over, and 0 gets same.
				String monthlyAmount = FormatNumberUtils.formatCurrency(Math.abs(comparisionAmount), true, false, true, 2);
				monthlyAmountTextView.setText(monthlyAmount);

				if (comparisionAmount == 0) {
					comparisonTextView.setText(context.getString(R.string.same));
				} else if (comparisionAmount > 0) {
					comparisonTextView.setText(context.getString(R.string.over));
				} else {
					comparisonTextView.setText(context.getString(R.string.under));
				}
			}

			// Visibility is restored here because the other branch sets the comparison line to
			// GONE and the adapter recycles rows.
			monthlyAmountTextView.setDefaultTextColor();
			comparisonTextView.setVisibility(View.VISIBLE);

			accountBalanceListItem.setAccountBalance(FormatNumberUtils.formatCurrency(
					categorySummary.timeIntervalAmount, true, false, true, 2));
			accountBalanceListItem.setAccountRefreshedDate(" ");

		} else {

			accountNameListItem.setAccountName(null);
			monthlyAmountTextView.setText(FormatNumberUtils.formatCurrency(categorySummary.timeIntervalAmount, true, false, true, 2));
			comparisonTextView.setVisibility(GONE);

			accountBalanceListItem.setAccountBalance(FormatNumberUtils.formatCurrency(categorySummary.amount, true, false, true, 2));
			accountBalanceListItem.setAccountRefreshedDate(null);
		}
	}
}

/*
 * Scrolls the transaction list when the transaction adapter reports a new sort; the fragment sets
 * this list as that adapter's sort delegate. A null first-item date scrolls to the top. Otherwise
 * the row for that date is selected and the delegate is told the list's new selectedDate. The
 * footer padding is recalculated in both cases.
 */
package com.bridezo.pcapandroid.core.ui.tablet.cashflow;

import android.content.Context;

import com.bridezo.pcapandroid.core.ui.cashflow.InteractiveTransactionListView;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;

import java.util.Date;

public class CashFlowListView extends InteractiveTransactionListView 
	implements CashFlowTransactionListAdapter.CashFlowTransactionListAdapterSortDelegate {

	public CashFlowListView(Context context, InteractiveTransactionListViewDelegate delegate) {
		super(context, delegate);
	}
	
	@Override
	public void onCashFlowTransactionListAdapterSortChanged(
			CashFlowTransactionListAdapter cashFlowTransactionListAdapter, int sortIndex,
			SortHeaderItem.SortDirection sortDirection, Date firstItemTransactionDateOfSort) {

		//If firstItemTransactionDateOfSort is null select the top row.
		if (firstItemTransactionDateOfSort == null) {
			//Scroll to the top.
			setSelectionFromTop(0,0);
		}
		else {
			//Scroll to the selection.
			setSelectedDate(firstItemTransactionDateOfSort, false);
			delegate.onInteractiveTransactionListViewSelectionChanged(this,
					selectedDate);
		}
		updateFooterPadding();
	}
}

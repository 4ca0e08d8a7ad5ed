/*
 * Binds cash-flow category rows on tablets and keeps them in the order chosen on the category sort
 * header. Before binding, getView fills each TransactionCategorySummary's timeIntervalAmount from
 * inherited helpers, and on DAY intervals its comparisonAmount too. It then hands the summary to a
 * reused or new CashFlowCategoryListItem; other rows go to the parent adapter. When the header
 * calls onSortHeaderSortSelected, the column and direction are stored in sortIndex and
 * sortDirection, and sort reorders the inherited categories list in place.
 */
package com.bridezo.pcapandroid.core.ui.tablet.cashflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.util.AutomationUtils;

import java.util.Collections;
import java.util.Comparator;

public class CashFlowCategoryListAdapter extends com.bridezo.pcapandroid.core.ui.cashflow.CashFlowCategoryListAdapter
implements SortHeader.OnSortHeaderListener {

	/**
	 * Column index as numbered by CashFlowCategorySortHeader: 0 name, 1 selected-date amount, 2
	 * amount. The default of 2, descending, matches the defaultSort of 2 that the fragment gives
	 * the header.
	 */
	public int sortIndex = 2;
	public SortHeaderItem.SortDirection sortDirection = SortHeaderItem.SortDirection.SORT_DESCENDING;
	
	public CashFlowCategoryListAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object object = getItem(position);
		// Transaction Category Summary
		if (object instanceof TransactionCategorySummary) {
			
			CashFlowCategoryListItem listItem;
			
			// convertView may be a row built by the parent adapter, so it is reused only when it
			// is already a category item.
			if (convertView instanceof CashFlowCategoryListItem) {
				listItem = (CashFlowCategoryListItem)convertView;
			} else {
				listItem = new CashFlowCategoryListItem(context);
			}
			
			TransactionCategorySummary summary = (TransactionCategorySummary)object;
			
			if (timeIntervalType == TimeIntervalType.DAY) {
				
				summary.comparisonAmount = getCashFlowComparision(summary);
				summary.timeIntervalAmount = getCashFlowSelectedDateValue(summary, true);
				
			} else {
				summary.timeIntervalAmount = getCashFlowSelectedDateValue(summary, false);
			}
			
			// The comparison is passed only on DAY intervals; elsewhere it is null and the item
			// hides the comparison line.
			listItem.setData(summary, timeIntervalType == TimeIntervalType.DAY ? summary.comparisonAmount : null,
					filterType, timeIntervalType);
			
			AutomationUtils.setAutomationTagForComponent(String.valueOf(summary.transactionCategoryId), listItem);
			
			return listItem;
			
		} else {
			return super.getView(position, convertView, parent);
		}
	}

	public void onSortHeaderSortSelected(SortHeader sortHeader, int index, SortHeaderItem.SortDirection direction) {
		sortIndex = index;
		sortDirection = direction;
		sort(true);
	}

	/**
	 * Does nothing when categories is null or empty. Column 1 sorts by comparison on DAY intervals
	 * and by time-interval amount otherwise. An index outside 0 to 2 leaves compare null, so
	 * Collections.sort falls back to natural ordering. Passing false re-sorts without notifying
	 * the list.
	 */
	public void sort(boolean forceUIUpdate) {
		if (categories != null && !categories.isEmpty()) {
			Comparator<TransactionCategorySummary> compare = null;
			if (sortIndex == 0) {
				compare = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ?
						TransactionCategorySummary.SORT_NAME : Collections.reverseOrder(TransactionCategorySummary.SORT_NAME);
			} else if (sortIndex == 1) {
				if (timeIntervalType == TimeIntervalType.DAY) {
					compare = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ?
							TransactionCategorySummary.SORT_COMPARISON : Collections.reverseOrder(TransactionCategorySummary.SORT_COMPARISON);
				} else {
					compare = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ?
							TransactionCategorySummary.SORT_TIME_INTERVAL_AMOUNT : Collections.reverseOrder(TransactionCategorySummary.SORT_TIME_INTERVAL_AMOUNT);
				}
			} else if (sortIndex == 2) {
				compare = sortDirection == SortHeaderItem.SortDirection.SORT_ASCENDING ?
						TransactionCategorySummary.SORT_AMOUNT : Collections.reverseOrder(TransactionCategorySummary.SORT_AMOUNT);
			}
			Collections.sort(categories, compare);
			if (forceUIUpdate) {
				notifyDataSetChanged();
			}
		}
	}
}

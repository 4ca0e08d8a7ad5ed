/*
 * Builds the category sort header with three columns: category, selected date and date range, at
 * layout weights 1, 2 and 1. Their indexes 0, 1 and 2 are the sortIndex values that
 * CashFlowCategoryListAdapter switches on. A positive defaultSort preselects that column in
 * descending order, while 0 or less preselects none. The two setters rename columns 1 and 2 as the
 * date selection changes.
 */
package com.bridezo.pcapandroid.core.ui.tablet.cashflow;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;

public class CashFlowCategorySortHeader extends SortHeader {

	public CashFlowCategorySortHeader(Context context, String selectedDateText, String dateRangeDateText, int defaultSort) {
		super(context);

		addSortHeaderItem(context.getResources().getString(R.string.category), false,
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		addSortHeaderItem(selectedDateText, true,
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
		addSortHeaderItem(dateRangeDateText, true,
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (defaultSort > 0) {
            setSort(defaultSort, SortHeaderItem.SortDirection.SORT_DESCENDING);
        }

	}

	public void setSelectedDateHeaderText(String text)
	{
		setSortText(1, text);
	}

	public void setDateRangeHeaderText(String text)
	{
		setSortText(2, text);
	}
}

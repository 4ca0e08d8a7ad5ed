/*
 * Sets up the tablet cash-flow screen: a CashFlowListView, a FrameLayout stacking a transaction
 * sort header over a category sort header, and tablet adapters for transactions and categories.
 * setTransactionFilterType shows one header at a time, and onResume attaches each header to its
 * adapter. updateUI and onCashFlowYearlyChartSelectionChanged rewrite the category header titles
 * from the selected cash-flow date range. The header fields are used without null checks, so
 * createListViewHeader must run before those methods. The account selector menu item feeds the
 * chosen account ids into TransactionManager's account filter and the transaction adapter.
 */
package com.bridezo.pcapandroid.core.ui.tablet.cashflow;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.ui.chart.cashflow.CashFlowYearlyChart;
import com.bridezo.pcapandroid.core.ui.sort.TransactionSortHeader;
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsDialogFragment;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CashFlowFragment extends com.bridezo.pcapandroid.core.ui.cashflow.CashFlowFragment
implements SelectAccountsDialogFragment.SelectAccountsDialogFragmentListener {

	/**
	 * Both headers share one FrameLayout slot, and their visibility decides which one is shown.
	 */
	public TransactionSortHeader transactionSortHeader;
	public CashFlowCategorySortHeader categorySortHeader;

	/**
	 * The casts hold only while createListAdapters and createListView build the tablet adapter and
	 * list view types.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Let the list view scroll to the first sorted transaction when the transaction sort changes.
		((CashFlowTransactionListAdapter)transactionsListAdapter).setSortDelegate((CashFlowListView)listView);
	}

	public void onResume() {
		super.onResume();
		// A listener is attached only when none is set, so repeated resumes keep the existing one.
		if (transactionSortHeader.getListener() == null) {
			transactionSortHeader.setListener((CashFlowTransactionListAdapter)transactionsListAdapter);
		}
		if (categorySortHeader.getListener() == null){
			categorySortHeader.setListener((CashFlowCategoryListAdapter)categoryListAdapter);
		}
	}

	public void createListView(Context context) {
		// The fragment is the list's delegate. Zero height with weight 1 lets the list and its
		// empty view take the remaining vertical space.
		listView = new CashFlowListView(context, this);
		listView.setEmptyTitleText(R.string.transaction_list_empty_text);
		listView.setEmptyViewLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				0, 1f));

		containerView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				0, 1f));
	}

	public void createListViewHeader(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		transactionSortHeader = new TransactionSortHeader(context);
		// Column titles start empty and are filled by updateUI. defaultSort 2 matches the
		// adapter's initial sortIndex and direction, so the header indicator and the first
		// ordering agree.
		categorySortHeader = new CashFlowCategorySortHeader(context, "", "", 2);
		frameLayout.addView(categorySortHeader, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(transactionSortHeader, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		containerView.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void createListAdapters(Context context){
		transactionsListAdapter = new CashFlowTransactionListAdapter(context);
		categoryListAdapter = new CashFlowCategoryListAdapter(context);
		categoryListAdapter.setDelegate(this);
	}

	public void setTransactionFilterType(TransactionFilterType type, boolean animated, boolean transactionListIsHeightConstrained) {
		super.setTransactionFilterType(type, animated, transactionListIsHeightConstrained);

		// The category header shows only at the top level of a non-CashManager filter. Once a
		// category is selected, or under CashManager, the transaction header replaces it.
		if (!hasTransactionCategoryId() && transactionFilterType != TransactionFilterType.CashManager) {
			transactionSortHeader.setVisibility(View.GONE);
			categorySortHeader.setVisibility(View.VISIBLE);

		} else {
			categorySortHeader.setVisibility(View.GONE);
			transactionSortHeader.setVisibility(View.VISIBLE);
		}
	}

	public void setTimeIntervalType(TimeIntervalType type) {
		super.setTimeIntervalType(type);
		transactionsListAdapter.setTimeIntervalType(getTimeIntervalType());
	}

	public void setTransactionCategoryId(long transactionCategoryId)
	{
		transactionsListAdapter.setTransactionCategoryId(transactionCategoryId);
		super.setTransactionCategoryId(transactionCategoryId);
	}

	public void updateUI(boolean animated, boolean transactionListIsHeightConstrained) {
		super.updateUI(animated, transactionListIsHeightConstrained);
		PCDateRange cashflowDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);

		// Titles are rewritten only for Income and Expense when no category is selected.
		if (!hasTransactionCategoryId() && (transactionFilterType == TransactionFilterType.Income || transactionFilterType == TransactionFilterType.Expense)) {
			Date selectedDate = cashFlowChartViewsContainer.getSelectedDate(cashflowDateRange);
			Context context = getActivity();
			if (getTimeIntervalType() == TimeIntervalType.DAY) {

				// In the current month, column 2 reads this month and column 1 compares against
				// this day last month.
				if (DateUtils.isThisMonth(cashflowDateRange)) {
					categorySortHeader.setDateRangeHeaderText(context.getString(R.string.daterangevalue_this_month));
					categorySortHeader
							.setSelectedDateHeaderText(context.getString(R.string.cash_flow_dynamic_vs,
									context.getString(R.string.this_day) + " "
											+ context.getString(R.string.daterangevalue_last_month)));
				} else {
					Date date = cashflowDateRange.getStartDate(true);
					if (DateUtils.isLastMonth(cashflowDateRange)) {
						categorySortHeader.setDateRangeHeaderText(context.getString(R.string.daterangevalue_last_month));
					} else {
						String monthString = DateUtils.convertDateToFormattedString(date, "MMM yyyy", false);
						categorySortHeader.setDateRangeHeaderText(monthString);
					}

					// Column 1 names the month before the range start: one month is subtracted and
					// the day is set to 1. So a range starting in March gives February of the same
					// year, and one starting in January rolls back to December of the year before.
					Calendar calendar = DateUtils.getCalendar(true);
					calendar.setTime(date);
					calendar.add(Calendar.MONTH, -1);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					Date priorMonthDate = DateUtils.dateWithoutHMS(calendar);

					String priorMonthString = DateUtils.convertDateToFormattedString(priorMonthDate,
							"MMM yyyy", false);

					categorySortHeader.setSelectedDateHeaderText(context.getString(R.string.cash_flow_dynamic_vs,
							priorMonthString));
				}
			} else {

				// if date range is year_this or 1_year
				if (cashflowDateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_THIS ||
						cashflowDateRange.getDateRangeValue() == PCDateRange.DateRangeValue.ONE_YEAR) {

					// Yearly ranges title column 2 after the range and column 1 after the chart's
					// selected month, using this month when that is the current month.
					if (cashflowDateRange.getDateRangeValue() == PCDateRange.DateRangeValue.ONE_YEAR) {
						categorySortHeader.setDateRangeHeaderText(context.getString(R.string.daterangevalue_1_year));
					} else {
						categorySortHeader.setDateRangeHeaderText(context.getString(R.string.daterangevalue_this_year));
					}

					// if the current month
					if (DateUtils.isSameMonth(selectedDate, DateUtils.getTodayDate())) {
						categorySortHeader.setSelectedDateHeaderText(context
								.getString(R.string.daterangevalue_this_month));
					} else {
						String dateString = DateUtils
								.convertDateToFormattedString(selectedDate, "MMM yyyy", false);
						categorySortHeader.setSelectedDateHeaderText(dateString);
					}
				} else {
					// Any other range titles column 2 as last year, or as the start and end months
					// joined by a dash. Column 1 keeps its earlier title in this branch.
					if (cashflowDateRange.getDateRangeValue() == PCDateRange.DateRangeValue.YEAR_LAST) {
						categorySortHeader.setDateRangeHeaderText(context.getString(R.string.daterangevalue_last_year));
					} else {
						String firstMonthString = DateUtils.convertDateToFormattedString(
								cashflowDateRange.getStartDate(true),
								"MMM yyyy", false);
						String secondMonthString = DateUtils.convertDateToFormattedString(
								cashflowDateRange.getEndDateSpanningFuture(),
								"MMM yyyy", false);
						categorySortHeader.setDateRangeHeaderText(firstMonthString + " - " + secondMonthString);
					}
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);

		// Adds the account selector item with this fragment as the listener for the dialog
		// callbacks below.
		SelectAccountsDialogFragment.addAccountSelectorMenuItem(getActivity(), menu, this);
	}

	/////////////////////////
	// Select Account Methods
	/////////////////////////


	@Override
	public void onSelectAccountsDialogFragmentFinished(HashSet<Long> userAccountIds, boolean showAllAccounts) {
		// Choosing all accounts stores null, which clears the TransactionManager filter; otherwise
		// the chosen id set becomes the filter. The transaction adapter gets the same value, and
		// the screen redraws only while isActive.
		if (showAllAccounts) {
			selectedUserAccountIds = null;
			TransactionManager.getInstance(getActivity().getApplicationContext()).setAccountFilter(null);
		}
		else {
			selectedUserAccountIds = userAccountIds;
			TransactionManager.getInstance(getActivity().getApplicationContext()).setAccountFilter(selectedUserAccountIds);
		}
		transactionsListAdapter.setUserAccountIds(selectedUserAccountIds);
		if (isActive) {
			updateUI(true, true);
		}
	}

	@Override
	public Map<ProductType, List<Account>> getSelectAccountsDialogFragmentData(SelectAccountsDialogFragment selectAccountsDialogFragment) {

		PCDateRange pcDateRange = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
		// Accounts offered in the dialog are grouped by product type for the selected cash-flow
		// range.
		return AccountManager.getInstance(getActivity()).getAccountsByType(ProductType
                .setExcludingInvalidAndOtherAccounts(), true, true, pcDateRange);
	}

	@Override
	public PCDateRange getSelectorAccountsDialogFragmentDateRange(SelectAccountsDialogFragment selectAccountsDialogFragment) {
		return DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.CASHFLOW);
	}


	@Override
	public HashSet<Long> preselectSelectAccountsDialogFragment(SelectAccountsDialogFragment selectAccountsDialogFragment) {
		// Returns null when all accounts are selected, matching what the finished callback stores.
		return selectedUserAccountIds;
	}

	public void onCashFlowYearlyChartSelectionChanged(CashFlowYearlyChart chartView, Date newSelectedDate) {
		super.onCashFlowYearlyChartSelectionChanged(chartView, newSelectedDate);
		// Applies the same month-title rule as the yearly branch of updateUI. It runs only on a
		// non-DAY interval when the category header is the visible one.
		if (getTimeIntervalType() != TimeIntervalType.DAY && !hasTransactionCategoryId()
				&& transactionFilterType != TransactionFilterType.CashManager) {
			Context context = chartView.getContext();
			if (DateUtils.isSameMonth(newSelectedDate, DateUtils.getTodayDate())) {
				categorySortHeader.setSelectedDateHeaderText(context
						.getString(R.string.daterangevalue_this_month));
			} else {
				String dateString = DateUtils
						.convertDateToFormattedString(newSelectedDate, "MMM yyyy", false);
				categorySortHeader.setSelectedDateHeaderText(dateString);
			}
		}
	}
}

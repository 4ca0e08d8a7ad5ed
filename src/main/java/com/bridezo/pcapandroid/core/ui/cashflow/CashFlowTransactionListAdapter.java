/*
 * Feeds a cash flow transaction list whose rows are grouped into dated sections, each a header row
 * followed by its transactions, and answers the list view's questions about those sections.
 * populate can narrow the transactions to one category of the income or expense summary. It hands
 * them to the base adapter, then rebuilds transactionMapInfo from the base adapter's
 * transactionMap. That rebuild measures one header row and one item row and assumes every row has
 * those heights, recording for each section its row index range and estimated pixel top and
 * bottom. The lookup methods read only transactionMapInfo, so they reflect the last populate.
 */
package com.bridezo.pcapandroid.core.ui.cashflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.TimeIntervalType;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionFilterType;
import com.bridezo.pcapandroid.core.model.cashflow.CashFlowDataType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaryAggregate;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionTypeSummary;
import com.bridezo.pcapandroid.core.ui.phone.account.TransactionListAdapter;
import com.bridezo.pcapandroid.core.ui.phone.widget.PCTransactionListItem;
import com.bridezo.pcapandroid.core.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class CashFlowTransactionListAdapter extends TransactionListAdapter implements InteractiveTransactionListView.InteractiveTransactionListViewDataSource {

    /**
     * One section of the list: firstIndex is its header row, lastIndex its last transaction row,
     * and top and bottom its estimated pixel span; all stay -1 until refreshTransactionMapInfo
     * fills them.
     */
    public class DateGroupedTransactionInfo {
        public Date date;
        public int firstIndex = -1;
        public int lastIndex = -1;
        public int top        = -1;
        public int bottom     = -1;
    }

    /**
     * Ascending date order; refreshTransactionMapInfo reverses it when sortDateDescending is set,
     * so the section map iterates in the same order as the rows.
     */
    public static Comparator<Date> SORT_DATE = new Comparator<Date>() {
        @Override
        public int compare(Date lhs, Date rhs) {
            return lhs.compareTo(rhs);
        }
    };

    /**
     * Pixel height counted once per row, header included, when estimating section heights.
     */
    public int dividerHeight = 0;
    /**
     * Any value other than DAY makes refreshTransactionMapInfo merge dates into one section per
     * month.
     */
    public TimeIntervalType timeIntervalType = TimeIntervalType.DAY;
    public TreeMap<Date, DateGroupedTransactionInfo> transactionMapInfo;

    /**
     * Last value returned by getFooterPaddingHeight.
     */
    public int footerPaddingHeight = 0;

    public CashFlowTransactionListAdapter(Context context) {
        super(context, DateRangeType.CASHFLOW, TransactionFilterType.CashManager, false);
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    /**
     * Stores the interval that refreshTransactionMapInfo reads when grouping, before the base
     * adapter populates.
     */
    public void populate(TimeIntervalType timeIntervalType, boolean shouldRefreshServer) {
        this.timeIntervalType = timeIntervalType;
        super.populate(shouldRefreshServer);
    }

    @Override
    public void populate(List<Transaction> transactionList, boolean shouldRefreshServer) {
        List<Transaction> useList = transactionList;

        // -1 means no category filter. Otherwise the rows are replaced by every transaction of the
        // matching category, taken from the income summary when the filter type is Income and from
        // the expense summary otherwise. If no summary or category matches, the given list is used
        // unchanged.
        if (transactionCategoryId != -1) {
            TransactionSummaries transactionSummaries = transactionManager.transactionSummariesForType(CashFlowDataType.CASHFLOW);
            TransactionTypeSummary currTransactionTypeSummary = null;
            if (transactionSummaries != null) {
                currTransactionTypeSummary = transactionFilterType == TransactionFilterType.Income ? transactionSummaries.income : transactionSummaries.expense;
            }
            if (currTransactionTypeSummary != null && currTransactionTypeSummary.categories != null) {
                for (TransactionCategorySummary currCategorySummary : currTransactionTypeSummary.categories) {
                    if (currCategorySummary.transactionCategoryId == transactionCategoryId) {
                        useList = new ArrayList<Transaction>();
                        for (TransactionSummaryAggregate currAggregate : currCategorySummary.aggregates) {
                            useList.addAll(currAggregate.transactions);
                        }
                        // Only the first category with this id is used.
                        break;
                    }
                }
            }
        }

        super.populate(useList, shouldRefreshServer);
        // Runs after super.populate so the sections are built from the transactions just handed to
        // the base adapter.
        refreshTransactionMapInfo();
    }

    @Override
    public void setTransactionData(PCTransactionListItem item, Transaction transaction) {
        // An account name is passed only when transactionCategoryId is positive; -1 or 0 shows
        // none.
        if (transactionCategoryId <= 0) {
            item.setTransaction(transaction, null, false, getSearchText());
        } else {
            item.setTransaction(transaction, transaction.accountName, false, getSearchText());
        }
    }

    public void refreshTransactionMapInfo() {
        TreeMap<Date, DateGroupedTransactionInfo> newMapInfo = new TreeMap<>(sortDateDescending ? Collections.reverseOrder(SORT_DATE) : SORT_DATE);
        if (transactionMap != null) {
            int currentIndex = 0;
            int currentTop = 0;

            // An UNSPECIFIED width lets the sample rows take their natural width; only their
            // heights are used.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // Measure header of 1st section
            View dummyView = getView(0, null, null);
            int childHeightSpec;
            ViewGroup.LayoutParams lp = dummyView.getLayoutParams();
            // A fixed layout height is measured exactly; otherwise the view gets wrap-content
            // params and is measured at its natural height.
            if(lp != null && lp.height > 0) {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
            } else {
                dummyView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            dummyView.measure(desiredWidth, childHeightSpec);
            int headerHeight = dummyView.getMeasuredHeight();

            // Measure item in 1st section (Needs 2 transactions), assuming same for all items
            dummyView = getView(1, null, null);
            lp = dummyView.getLayoutParams();
            if(lp != null && lp.height > 0) {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
            } else {
                dummyView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            dummyView.measure(desiredWidth, childHeightSpec);
            int itemHeight = dummyView.getMeasuredHeight();

            // Walks transactionMap's keys, taking their order as row order. A group with 3
            // transactions starting at index 0 gets firstIndex 0 and lastIndex 3, and the next
            // group starts at 4. Its height is one header, 3 items and 4 dividers. In month mode,
            // later groups of the same month reuse the existing entry, keeping its firstIndex and
            // top while extending lastIndex and bottom.
            for (Date currentDate : transactionMap.keySet()) {
                Date actualDate = timeIntervalType != TimeIntervalType.DAY ? DateUtils.getFirstDayOfMonthDate(currentDate) : currentDate;
                List<Transaction> transactionSet = transactionMap.get(currentDate);
                int transactionCount = transactionSet.size();
                DateGroupedTransactionInfo transactionInfo = newMapInfo.get(actualDate);
                if (transactionInfo == null) {
                    transactionInfo = new DateGroupedTransactionInfo();
                    transactionInfo.date = actualDate;
                    transactionInfo.firstIndex = currentIndex;
                    transactionInfo.top = currentTop;
                    newMapInfo.put(actualDate, transactionInfo);
                }
                transactionInfo.lastIndex = currentIndex + transactionCount;
                currentTop += headerHeight + (transactionCount * itemHeight) + (dividerHeight * (transactionCount + 1));
                transactionInfo.bottom = currentTop;

                currentIndex += transactionCount + 1; // + 1 for header
            }
        }
        transactionMapInfo = newMapInfo;
    }

    @Override
    public int startingItemIndexForDate(Date date) {
        // Before the first populate there are no sections, so the top row is returned.
        if (transactionMapInfo == null) {
            return 0;
        }

        DateGroupedTransactionInfo currentInfo = transactionMapInfo.get(date);
        if (currentInfo != null) {
            return currentInfo.firstIndex;
        }
        // With no exact match, walks sections in list order, stops at the first one lying past the
        // date, and returns the section before it. Example, ascending, with Jan 1 at row 0 and Jan
        // 5 at row 4: Jan 3 returns 0, Jan 9 returns 4, and a date before Jan 1 returns 0.
        Date prevDate = null;

        for (Date currDate : transactionMapInfo.keySet()) {
            int compareResult = date.compareTo(currDate);
            if (sortDateDescending) {
                if (compareResult > 0) {
                    if (prevDate == null) {
                        return 0;
                    } else {
                        return transactionMapInfo.get(prevDate).firstIndex;
                    }
                }
            } else {
                if (compareResult < 0) {
                    if (prevDate == null) {
                        return 0;
                    } else {
                        return transactionMapInfo.get(prevDate).firstIndex;
                    }
                }
            }
            prevDate = (Date)currDate.clone();
        }
        if (prevDate == null) {
            return 0;
        }
        return transactionMapInfo.get(prevDate).firstIndex;
    }

    /**
     * Height of the section shown last, or 0 when there are none; lastEntry follows the map's
     * comparator, so this is the oldest section when sorted descending.
     */
    public int getLastSectionHeight() {
        int height = 0;
        if (transactionMapInfo != null && !transactionMapInfo.isEmpty()) {
            DateGroupedTransactionInfo lastSection = transactionMapInfo.lastEntry().getValue();
            return lastSection.bottom - lastSection.top;
        }
        return height;
    }

    @Override
    public int getFooterPaddingHeight(int availableHeight) {
        int lastSectionHeight = getLastSectionHeight();
        // Padding lets the last section scroll up to the top of the list: with 1000 px available
        // and a 300 px last section it is 700. A section taller than the space, or no section at
        // all, gets none.
        if (lastSectionHeight != 0 && lastSectionHeight <= availableHeight) {
            footerPaddingHeight = availableHeight - lastSectionHeight;
        } else {
            footerPaddingHeight = 0;
        }
        return footerPaddingHeight;
    }

    @Override
    public Date sectionDateIndex(int index) {
        // Linear scan for the section whose range holds the index, header row included; a row past
        // every section, such as the footer, yields null.
        if (transactionMapInfo != null && !transactionMapInfo.isEmpty()) {
            Set<Date> allDates = transactionMapInfo.keySet();
            for (Date currDate : allDates) {
                DateGroupedTransactionInfo currInfo = transactionMapInfo.get(currDate);
                if ((index >= currInfo.firstIndex) && (index <= currInfo.lastIndex)) {
                    return currDate;
                }
            }
        }
        return null;
    }

    /**
     * InteractiveTransactionListViewDataSource Methods
     */
    @Override
    public boolean isSortedByDate() {
        // Always true, which turns on the date tracking, date scrolling and footer padding in
        // InteractiveTransactionListView.
        return true;
    }
}

package com.bridezo.pcapandroid.core.ui.cashflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.LongSparseArray;

import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.PCTransactionSplit;
import com.bridezo.pcapandroid.core.model.cashflow.CashFlowDataType;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionSummaries;
import com.bridezo.pcapandroid.core.util.CashFlowUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The cash-flow summaries the app computes on the device (res/raw/gettransactionsummaries through the
 * JavaScript engine), for January and February 2024 of a small set whose totals are known.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionSummariesScriptTest {
    private static final long PAY = 1, GROCERIES = 10, RESTAURANTS = 11;
    private final LongSparseArray<Transaction> transactions = new LongSparseArray<>();

    private Transaction add(String date, double amount, boolean credit, long category, boolean cashManager) {
        Transaction t = new Transaction();
        t.userTransactionId = transactions.size() + 1;
        t.userAccountId = 1001;
        t.transactionDate = date;
        t.amount = amount;
        t.isCredit = credit;
        t.categoryId = category;
        t.description = "T" + t.userTransactionId;
        t.merchantId = t.description;
        t.includeInCashManager = cashManager;
        t.isIncome = category == PAY;
        t.isSpending = cashManager && category != PAY;
        t.splits = new ArrayList<>();
        transactions.put(t.userTransactionId, t);
        return t;
    }

    private static PCTransactionSplit split(double amount, long category) {
        PCTransactionSplit s = new PCTransactionSplit();
        s.amount = amount;
        s.categoryId = category;
        return s;
    }

    private static TransactionCategory category(long id, String name) {
        TransactionCategory c = new TransactionCategory();
        c.transactionCategoryId = id;
        c.name = name;
        return c;
    }

    @Test
    public void incomeExpenseCategoriesAndMonthsAddUp() throws Exception {
        add("2024-01-05", 3000, true, PAY, true);
        add("2024-01-10", 200, false, GROCERIES, true);
        add("2024-01-20", 50, false, RESTAURANTS, true);
        add("2024-02-05", 3000, true, PAY, true);
        add("2024-02-12", 150, false, GROCERIES, true);
        add("2024-02-13", 30, true, GROCERIES, true);            // a refund lowers the expense
        add("2024-02-15", 100, false, GROCERIES, true).splits.add(split(60, GROCERIES));
        transactions.get(7).splits.add(split(40, RESTAURANTS));  // split over two categories
        add("2024-02-20", 500, false, RESTAURANTS, false);        // not cash-manager: left out
        add("2024-03-01", 999, true, PAY, true);                  // after the range

        CashFlowUtils.getJSTransactionSummaries(RuntimeEnvironment.getApplication());
        Vector<TransactionCategory> categories = new Vector<>();
        categories.add(category(PAY, "Paychecks"));
        categories.add(category(GROCERIES, "Groceries"));
        categories.add(category(RESTAURANTS, "Restaurants"));
        CashFlowUtils.setTransactionCategories(categories);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles")); // the app's dates are Pacific days
        PCDateRange range = new PCDateRange(day.parse("2024-01-01"), day.parse("2024-02-29"));

        TransactionSummaries[] result = new TransactionSummaries[1];
        CashFlowUtils.fetchJSTransactionSummaries(range, transactions, null, EnumSet.of(CashFlowDataType.CASHFLOW, CashFlowDataType.SPENDING),
                summaries -> result[0] = summaries);
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TransactionSummaries s = result[0];
        assertNotNull(s);

        assertEquals(6000, s.income.total, 0.001);
        assertEquals(470, s.expense.total, 0.001);
        assertEquals(470, s.budgeting.total, 0.001);
        assertEquals(380, TransactionCategorySummary.getCashFlowCategory(GROCERIES, s.expense.categories).amount, 0.001);
        assertEquals(90, TransactionCategorySummary.getCashFlowCategory(RESTAURANTS, s.expense.categories).amount, 0.001);
        assertEquals("Groceries", TransactionCategorySummary.getCashFlowCategory(GROCERIES, s.expense.categories).name);

        assertEquals(2, s.expense.aggregates.size());
        assertEquals("2024-01-01", day.format(s.expense.aggregates.get(0).date));
        assertEquals(250, s.expense.aggregates.get(0).amount, 0.001);
        assertEquals(220, s.expense.aggregates.get(1).amount, 0.001);
        assertEquals(470, s.expense.aggregates.get(1).cumulativeAmount, 0.001);
        assertEquals(3000, s.income.aggregates.get(1).amount, 0.001);
    }
}

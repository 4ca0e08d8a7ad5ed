package com.bridezo.pcapandroid.core.ui.spending;

import static com.zalromex.Pcap.driver.AppDriver.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.ui.chart.spending.SpendingRingChart;
import com.bridezo.pcapandroid.core.ui.chart.spending.TargetSpendingChart;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 11: this month's spending against the monthly budget, a category's detail, setting the budget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BudgetingTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    /** The server's spending transactions of this month up to today. */
    private List<JsonObject> spendingThisMonth() {
        LocalDate today = a.app.server.state().today();
        String from = today.withDayOfMonth(1).toString(), to = today.toString();
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject t : a.user().transactions()) {
            String d = Json.str(t, "transactionDate");
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0 && Json.bool(t, "isSpending")) out.add(t);
        }
        return out;
    }

    private static double spent(List<JsonObject> transactions) {
        double sum = 0;
        for (JsonObject t : transactions) sum += (Json.bool(t, "isCredit") ? -1 : 1) * Json.num(t, "amount");
        return sum;
    }

    private static String money(double amount) {
        return FormatNumberUtils.formatCurrency(amount, true, false, true, 2);
    }

    /** Taps the ring chart's edit button, which opens the set-budget screen. */
    private void openSetBudget() throws Exception {
        a.tap(a.first(SpendingRingChart.class).getEditButton());
    }

    @Test
    public void spendingAgainstTheBudgetAndACategorysDetail() throws Exception {
        a.signIn().start("startBudgeting");
        List<String> shown = a.texts();
        assertTrue(shown.toString(), shown.contains(money(spent(spendingThisMonth()))));
        assertTrue(shown.contains("of " + FormatNumberUtils.formatCurrency(Json.num(a.user().targetSpending(), "monthlyTarget"), true, false, 0)));

        ListView list = a.list();
        List<TransactionCategorySummary> categories = items(list, TransactionCategorySummary.class);
        long groceries = Json.lng(a.user().categoryByName("Groceries"), "transactionCategoryId");
        a.tapRow(list, categories.indexOf(TransactionCategorySummary.getCashFlowCategory(groceries, categories)));

        Set<Long> expected = new HashSet<>();
        for (JsonObject t : spendingThisMonth()) if (Json.lng(t, "categoryId") == groceries) expected.add(Json.lng(t, "userTransactionId"));
        Set<Long> listed = new HashSet<>();
        for (Transaction t : items(a.list(), Transaction.class)) listed.add(t.userTransactionId);
        assertFalse(expected.isEmpty());
        assertEquals(expected, listed);
        assertTrue(a.texts().contains("Groceries"));
    }

    @Test
    public void settingTheMonthlyBudgetIsStoredAndShown() throws Exception {
        a.signIn().start("startBudgeting");
        openSetBudget();
        // the chart's monthly income/spending come from the summaries JavaScript on a worker thread
        assertTrue(a.waitUntil(() -> !a.first(TargetSpendingChart.class).expenseDataSeries().getDataPoints().isEmpty(), 20));
        a.typeAmount("6500");
        Activity setBudget = a.app.screen;
        a.menu(R.id.menu_accept);
        assertTrue(a.waitUntil(setBudget::isFinishing, 20));
        assertEquals(6500, Json.num(a.user().targetSpending(), "monthlyTarget"), 0.001);
        assertTrue(a.texts().contains("of $6,500"));
    }
}

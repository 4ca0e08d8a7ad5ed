package com.bridezo.pcapandroid.core.ui.cashflow;

import static com.zalromex.Pcap.driver.AppDriver.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.ui.chart.DefaultPCPositiveNegativeChart;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.peacock.plot.PCDataSeriesType;
import com.bridezo.peacock.plot.datapoint.PCDataPoint;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 10: cash flow of this month (the screen's first range), income and expense by category. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CashFlowTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    /** The server's cash-manager transactions of this month up to today that pass a test. */
    private List<JsonObject> thisMonth(java.util.function.Predicate<JsonObject> test) {
        LocalDate today = a.app.server.state().today();
        String from = today.withDayOfMonth(1).toString(), to = today.toString();
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject t : a.user().transactions()) {
            String d = Json.str(t, "transactionDate");
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0 && Json.bool(t, "includeInCashManager") && test.test(t)) out.add(t);
        }
        return out;
    }

    private static double signedSum(List<JsonObject> transactions) {
        double sum = 0;
        for (JsonObject t : transactions) sum += (Json.bool(t, "isCredit") ? 1 : -1) * Json.num(t, "amount");
        return sum;
    }

    private static String money(double amount) {
        return FormatNumberUtils.formatCurrency(amount, true, false, true, 2);
    }

    @Test
    public void netIncomeAndACategorysTransactionsComeFromTheServersTransactions() throws Exception {
        a.signIn().start("startCashflow");
        assertTrue(a.texts().contains(money(signedSum(thisMonth(t -> true)))));

        a.tap("Income");
        List<JsonObject> income = thisMonth(t -> Json.bool(t, "isIncome"));
        assertFalse(income.isEmpty());
        assertTrue(a.texts().contains(money(signedSum(income))));

        ListView list = a.list();
        List<TransactionCategorySummary> categories = items(list, TransactionCategorySummary.class);
        long paychecks = Json.lng(a.user().categoryByName("Paychecks/Salary"), "transactionCategoryId");
        int row = categories.indexOf(TransactionCategorySummary.getCashFlowCategory(paychecks, categories));
        a.tapRow(list, row);
        Set<Long> expected = new HashSet<>();
        for (JsonObject t : income) if (Json.lng(t, "categoryId") == paychecks) expected.add(Json.lng(t, "userTransactionId"));
        Set<Long> shown = new HashSet<>();
        for (Transaction t : items(a.list(), Transaction.class)) shown.add(t.userTransactionId);
        assertFalse(expected.isEmpty());
        assertEquals(expected, shown);
        assertTrue(a.texts().contains("Paychecks/Salary"));
    }

    @Test
    public void theExpenseStartOpensOnItsTabWithTheServersExpensesByCategory() throws Exception {
        // A transfer out of checking today: neither income nor expense.
        for (JsonObject t : a.user().transactions()) {
            if (!Json.str(t, "description").equals("Transfer to Summit Brokerage")) continue;
            t.addProperty("transactionDate", a.app.server.state().today().toString());
            break;
        }
        a.signIn().start("startCashFlowExpense");
        assertEquals(2, a.fragment(CashFlowFragment.class).tabBar.getIndexForSelection());
        List<JsonObject> expenses = thisMonth(t -> !Json.bool(t, "isIncome"));
        assertTrue(a.texts().contains(money(-signedSum(expenses))));
        Set<Long> expected = new HashSet<>();
        for (JsonObject t : expenses) expected.add(Json.lng(t, "categoryId"));
        Set<Long> listed = new HashSet<>();
        for (TransactionCategorySummary c : items(a.list(), TransactionCategorySummary.class)) {
            listed.add(c.transactionCategoryId);
        }
        assertEquals(expected, listed);
    }

    /** On a tablet the account filter narrows cash flow to the chosen accounts. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletAccountFilterNarrowsTheCashFlowToTheChosenAccount() throws Exception {
        a.signIn().start("startCashflow");
        a.menu(R.id.menu_filter_accounts);
        a.tap("All accounts");
        a.tap("Rewards Visa");
        a.tap("Done");
        long card = Json.lng(a.account("Rewards Visa"), "userAccountId");
        String net = money(signedSum(thisMonth(t -> Json.lng(t, "userAccountId") == card)));
        assertTrue(a.texts().toString(), a.waitUntil(() -> a.texts().contains(net), 20));
        List<Transaction> listed = items(a.list(), Transaction.class);
        assertFalse(listed.isEmpty());
        for (Transaction t : listed) assertEquals(card, t.userAccountId);
    }

    /** A cash-flow bar chart given income only, after income and expenses: the net line follows the new bars. */
    @Test
    public void theNetLineFollowsBarsWithOneSideEmpty() {
        DefaultPCPositiveNegativeChart chart = new DefaultPCPositiveNegativeChart(RuntimeEnvironment.getApplication());
        chart.setRenderNetLine(true);
        String positive = DefaultPCPositiveNegativeChart.positiveDataSeriesId();
        chart.setDataPoints(Collections.singletonList(new PCDataPoint(PCDataSeriesType.BAR, positive, 1, 500)),
                Collections.singletonList(new PCDataPoint(PCDataSeriesType.BAR, DefaultPCPositiveNegativeChart.negativeDataSeriesId(), 1, -200)));
        chart.setDataPoints(Collections.singletonList(new PCDataPoint(PCDataSeriesType.BAR, positive, 1, 400)), null);
        List<PCDataPoint> net = chart.getDataSeriesWithId(DefaultPCPositiveNegativeChart.netDataSeriesId()).getDataPoints();
        assertEquals(1, net.size());
        assertEquals(400, net.get(0).getY(), 0.001);
    }
}

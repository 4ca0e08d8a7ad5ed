package com.bridezo.pcapandroid.core.ui.spending;

import static com.bridezo.pcapandroid.core.ui.MoneyViews.first;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.items;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.tap;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.tapRow;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.texts;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.ui.MoneyHost;
import com.bridezo.pcapandroid.core.ui.chart.spending.SpendingRingChart;
import com.bridezo.pcapandroid.core.ui.chart.spending.TargetSpendingChart;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.server.Json;
import com.zalromex.Pcap.server.UserState;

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
    private final MoneyHost app = new MoneyHost();

    @After
    public void stop() {
        app.stopServer();
    }

    private UserState user() {
        return app.server.state().mainUser();
    }

    /** The server's spending transactions of this month up to today. */
    private List<JsonObject> spendingThisMonth() {
        LocalDate today = app.server.state().today();
        String from = today.withDayOfMonth(1).toString(), to = today.toString();
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject t : user().transactions()) {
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
        tap(first(app.screen, SpendingRingChart.class).getEditButton());
        app.waitForLoading();
        app.openStartedScreen();
    }

    @Test
    public void spendingAgainstTheBudgetAndACategorysDetail() throws Exception {
        app.signIn();
        app.call("startBudgeting");
        List<String> shown = texts(app.screen);
        assertTrue(shown.toString(), shown.contains(money(spent(spendingThisMonth()))));
        assertTrue(shown.contains("of " + FormatNumberUtils.formatCurrency(Json.num(user().targetSpending(), "monthlyTarget"), true, false, 0)));

        ListView list = first(app.screen, ListView.class);
        List<TransactionCategorySummary> categories = items(list, TransactionCategorySummary.class);
        long groceries = Json.lng(user().categoryByName("Groceries"), "transactionCategoryId");
        tapRow(list, categories.indexOf(TransactionCategorySummary.getCashFlowCategory(groceries, categories)));
        app.waitForLoading();

        Set<Long> expected = new HashSet<>();
        for (JsonObject t : spendingThisMonth()) if (Json.lng(t, "categoryId") == groceries) expected.add(Json.lng(t, "userTransactionId"));
        Set<Long> listed = new HashSet<>();
        for (Transaction t : items(first(app.screen, ListView.class), Transaction.class)) listed.add(t.userTransactionId);
        assertFalse(expected.isEmpty());
        assertEquals(expected, listed);
        assertTrue(texts(app.screen).contains("Groceries"));
    }

    @Test
    public void settingTheMonthlyBudgetIsStoredAndShown() throws Exception {
        app.signIn();
        app.call("startBudgeting");
        openSetBudget();
        // the chart's monthly income/spending come from the summaries JavaScript on a worker thread
        assertTrue(app.waitFor(() -> !first(app.screen, TargetSpendingChart.class).expenseDataSeries().getDataPoints().isEmpty()));
        EditText amount = first(app.screen, EditText.class);
        touch(amount);
        amount.setText("6500");
        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(app.screen).clickMenuItem(R.id.menu_accept);
        assertTrue(app.waitFor(() -> app.screen.isFinishing()));
        assertEquals(6500, Json.num(user().targetSpending(), "monthlyTarget"), 0.001);
        app.returnToPrevious();
        assertTrue(texts(app.screen).contains("of $6,500"));
    }
}

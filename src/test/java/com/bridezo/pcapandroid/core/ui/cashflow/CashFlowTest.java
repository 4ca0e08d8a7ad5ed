package com.bridezo.pcapandroid.core.ui.cashflow;

import static com.bridezo.pcapandroid.core.ui.MoneyViews.dialog;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.first;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.fragment;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.items;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.menu;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.tap;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.tapRow;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.tapRowShowing;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.text;
import static com.bridezo.pcapandroid.core.ui.MoneyViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.cashflow.TransactionCategorySummary;
import com.bridezo.pcapandroid.core.ui.MoneyHost;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.google.gson.JsonObject;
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

/** Job 10: cash flow of this month (the screen's first range), income and expense by category. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CashFlowTest {
    private final MoneyHost app = new MoneyHost();

    @After
    public void stop() {
        app.stopServer();
    }

    /** The server's cash-manager transactions of this month up to today that pass a test. */
    private List<JsonObject> thisMonth(java.util.function.Predicate<JsonObject> test) {
        LocalDate today = app.server.state().today();
        String from = today.withDayOfMonth(1).toString(), to = today.toString();
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject t : app.server.state().mainUser().transactions()) {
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
        app.signIn();
        app.call("startCashflow");
        assertTrue(texts(app.screen).contains(money(signedSum(thisMonth(t -> true)))));

        tap(text(app.screen, "Income"));
        app.waitForLoading();
        List<JsonObject> income = thisMonth(t -> Json.bool(t, "isIncome"));
        assertFalse(income.isEmpty());
        assertTrue(texts(app.screen).contains(money(signedSum(income))));

        ListView list = first(app.screen, ListView.class);
        List<TransactionCategorySummary> categories = items(list, TransactionCategorySummary.class);
        long paychecks = Json.lng(app.server.state().mainUser().categoryByName("Paychecks/Salary"), "transactionCategoryId");
        int row = categories.indexOf(TransactionCategorySummary.getCashFlowCategory(paychecks, categories));
        tapRow(list, row);
        app.waitForLoading();
        Set<Long> expected = new HashSet<>();
        for (JsonObject t : income) if (Json.lng(t, "categoryId") == paychecks) expected.add(Json.lng(t, "userTransactionId"));
        Set<Long> shown = new HashSet<>();
        for (Transaction t : items(first(app.screen, ListView.class), Transaction.class)) shown.add(t.userTransactionId);
        assertFalse(expected.isEmpty());
        assertEquals(expected, shown);
        assertTrue(texts(app.screen).contains("Paychecks/Salary"));
    }

    @Test
    public void theExpenseStartOpensOnItsTabWithTheServersExpensesByCategory() throws Exception {
        // A transfer out of checking today: neither income nor expense.
        for (JsonObject t : app.server.state().mainUser().transactions()) {
            if (!Json.str(t, "description").equals("Transfer to Summit Brokerage")) continue;
            t.addProperty("transactionDate", app.server.state().today().toString());
            break;
        }
        app.signIn();
        app.call("startCashFlowExpense");
        assertEquals(2, fragment(app.screen, CashFlowFragment.class).tabBar.getIndexForSelection());
        List<JsonObject> expenses = thisMonth(t -> !Json.bool(t, "isIncome") && !Json.str(t, "categoryType").equals("TRANSFER"));
        assertTrue(texts(app.screen).contains(money(-signedSum(expenses))));
        Set<Long> expected = new HashSet<>();
        for (JsonObject t : expenses) expected.add(Json.lng(t, "categoryId"));
        Set<Long> listed = new HashSet<>();
        for (TransactionCategorySummary c : items(first(app.screen, ListView.class), TransactionCategorySummary.class)) {
            listed.add(c.transactionCategoryId);
        }
        assertEquals(expected, listed);
    }

    /** On a tablet the account filter narrows cash flow to the chosen accounts. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletAccountFilterNarrowsTheCashFlowToTheChosenAccount() throws Exception {
        app.signIn();
        app.call("startCashflow");
        menu(app.screen, R.id.menu_filter_accounts);
        app.waitForLoading();
        tap(text(dialog(), "All accounts"));
        app.waitForLoading();
        tapRowShowing(dialog(), "Rewards Visa");
        app.waitForLoading();
        tap(text(dialog(), "Done"));
        long card = Json.lng(app.server.state().mainUser().accountByName("Rewards Visa"), "userAccountId");
        String net = money(signedSum(thisMonth(t -> Json.lng(t, "userAccountId") == card)));
        assertTrue(texts(app.screen).toString(), app.waitFor(() -> texts(app.screen).contains(net)));
        List<Transaction> listed = items(first(app.screen, ListView.class), Transaction.class);
        assertFalse(listed.isEmpty());
        for (Transaction t : listed) assertEquals(card, t.userAccountId);
    }
}

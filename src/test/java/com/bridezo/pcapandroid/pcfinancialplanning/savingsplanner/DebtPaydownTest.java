package com.bridezo.pcapandroid.pcfinancialplanning.savingsplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridezo.pcapandroid.pcfinancialplanning.ui.savingsplanner.SPMissingInfoEditAccountFragment;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Job 19: remaining debt, its change this year, the liabilities chart and the debts by interest rate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DebtPaydownTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    @Test
    public void remainingDebtItsChangeTheChartAndTheDebts() throws Exception {
        a.signIn();
        a.start("startSavingsPlannerDebtPaydown");
        List<String> texts = a.texts();
        // The card, the loan and the mortgage the user owes (the loan from parents is not a tracked debt).
        double owed = Json.num(a.account("Rewards Visa"), "balance") + Json.num(a.account("Auto Loan"), "balance")
                + Json.num(a.account("Home Mortgage"), "balance");
        assertEquals(328228.96, owed, 0.001);
        assertTrue(texts.toString(), texts.contains("$328,229"));
        assertTrue(texts.contains("Remaining debt *") && texts.contains("Debt change this year *"));
        // Paid down this year: the debts' payments less their charges since January 1, as the server sums them.
        String january = a.app.server.state().today().withDayOfYear(1).toString();
        double paid = 0;
        for (String name : List.of("Rewards Visa", "Auto Loan", "Home Mortgage")) {
            long ua = Json.lng(a.account(name), "userAccountId");
            for (JsonObject t : a.user().transactions()) {
                if (Json.lng(t, "userAccountId") == ua && Json.str(t, "transactionDate").compareTo(january) > 0
                        && !"pending".equalsIgnoreCase(Json.str(t, "status", ""))) {
                    paid += Json.bool(t, "isCredit") ? Json.num(t, "amount") : -Json.num(t, "amount");
                }
            }
        }
        assertTrue(texts.toString(), texts.contains(String.format("$%,.0f", paid)));
        assertEquals(13, a.plotted());
        int card = texts.indexOf("Rewards Visa"), loan = texts.indexOf("Auto Loan"), mortgage = texts.indexOf("Home Mortgage");
        assertTrue(texts.toString(), card > 0 && card < loan && loan < mortgage);
        assertTrue(texts.contains("21.99%") && texts.contains("$312,400"));
    }

    @Test
    public void missingInfoStepSurvivesARotationOnTheAccountEdit() throws Exception {
        JsonObject prefs = a.user().data().getAsJsonObject("uiPreferences");
        prefs.getAsJsonObject("uiPreferences").addProperty("firstTimePersonalSavingsStrategyWizard", true);
        prefs.getAsJsonArray("enabledFPTopicsList").add("Personal Savings Strategy");
        a.signIn();
        a.start("startSavingsPlanner");
        a.open("#/savings-strategy-wizard");
        a.tap("Auto Loan");
        a.fragment(SPMissingInfoEditAccountFragment.class);
        Activity rotated = a.app.screen;
        a.rotate();
        assertTrue(a.texts().toString(), a.app.screen != rotated && a.texts().contains("Accounts missing an owner"));
    }
}

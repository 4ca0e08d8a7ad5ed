package com.bridezo.pcapandroid.pcfinancialplanning.savingsplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertTrue(texts.contains("$12,750"));
        assertEquals(13, a.plotted());
        int card = texts.indexOf("Rewards Visa"), loan = texts.indexOf("Auto Loan"), mortgage = texts.indexOf("Home Mortgage");
        assertTrue(texts.toString(), card > 0 && card < loan && loan < mortgage);
        assertTrue(texts.contains("21.99%") && texts.contains("$312,400"));
    }
}

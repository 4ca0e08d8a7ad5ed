package com.bridezo.pcapandroid.pcfinancialplanning.savingsplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 18: the emergency fund's cash against 3 to 6 months of the budget, its accounts and its budgeting wizard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EmergencyFundTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    @Test
    public void cashAgainstTheTargetFollowsItsAccountsAndBudget() throws Exception {
        a.signIn();
        a.start("startSavingsPlannerEmergencyFund");
        assertTrue(a.texts().toString(), a.texts().contains("$50,287"));
        assertTrue(a.texts().contains("$24,000 to $48,000"));
        assertEquals(13, a.plotted());

        // Everyday Checking no longer counts toward the fund.
        a.menu(R.id.menu_edit_accounts);
        a.tap("Everyday Checking");
        a.menu(R.id.menu_accept);
        assertTrue(Json.bool(a.account("Everyday Checking"), "isExcludeFromEmergencyFund"));
        assertTrue(a.texts().toString(), a.texts().contains("$33,057"));

        // The budgeting wizard (a planner link): a smaller monthly budget lowers the 3 to 6 months target.
        a.open("#/emergency-fund-wizard");
        assertTrue(a.texts().toString(), a.texts().contains("Confirm your monthly budget"));
        a.typeAmount("4000");
        a.tap("View results");
        a.settle();
        assertEquals(4000, Json.num(a.user().targetSpending(), "monthlyTarget"), 0.001);
        assertTrue(a.texts().toString(), a.texts().contains("$12,000 to $24,000"));
    }
}

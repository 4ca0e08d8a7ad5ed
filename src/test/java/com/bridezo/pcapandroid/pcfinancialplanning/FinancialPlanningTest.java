package com.bridezo.pcapandroid.pcfinancialplanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** The financial planning hub (startFinancialPlanning): the dashboard's cards and the planners they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FinancialPlanningTest extends AppDriver {

    @Test
    public void dashboardCardsShowTheServersFiguresAndOpenTheirPlanners() throws Exception {
        UserState main = user("main");
        start(main, "startFinancialPlanning");
        List<String> cards = texts();
        assertEquals("85%", cards.get(cards.indexOf("Retirement Planner") - 1));
        assertEquals("on track", cards.get(cards.indexOf("Success rate") + 1));
        double debt = 0;
        for (JsonObject a : main.accounts()) {
            if (Arrays.asList("CREDIT_CARD", "LOAN", "MORTGAGE").contains(a.get("productType").getAsString())) {
                debt += a.get("balance").getAsDouble();
            }
        }
        assertEquals(String.format(java.util.Locale.US, "$%,d remaining", Math.round(debt)), cards.get(cards.size() - 1));

        String[][] planners = {{"Retirement Planner", "Events and goals"}, {"Retirement Savings", "Saved this year *"},
                {"Education", "Educational goals"}, {"Emergency Fund", "Emergency fund *"}, {"Debt Paydown", "Remaining debt *"}};
        for (String[] planner : planners) {
            tap(planner[0]);
            assertTrue(planner[0] + ": " + texts(), shows(planner[1]));
            back();
            assertTrue(shows("Financial planning"));
        }
    }
}

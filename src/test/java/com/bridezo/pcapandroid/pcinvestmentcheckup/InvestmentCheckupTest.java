package com.bridezo.pcapandroid.pcinvestmentcheckup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Investment checkup (startInvestmentCheckup): hub, allocation, stocks and costs, and the complete-profile path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InvestmentCheckupTest extends AppDriver {

    @Test
    public void checkupShowsTheSectionsComputedFromTheStoredRiskProfile() throws Exception {
        UserState main = user("main");
        main.self().addProperty("userRiskTolerance", "HIGH_RISK");
        start(main, "startInvestmentCheckup");
        assertTrue(texts().toString(), textContaining("Your portfolio is").endsWith("the aggressive target is 81.0%."));
        for (String row : new String[]{"Overall alternative allocation", "Historical performance", "Future projections", "Risk and return"}) {
            assertTrue(row, shows(row));
        }
    }

    @Test
    public void allocationDetailsCompareTheMixWithTheTarget() throws Exception {
        start(user("main"), "startInvestmentCheckup");
        tap("Risk and return");
        List<String> risk = texts();
        assertEquals("16.0%", risk.get(risk.indexOf("* 100% U.S. stocks") + 2));
        back();
        tap("Overall alternative allocation");
        List<String> comparison = texts();
        assertEquals("21.1%", comparison.get(comparison.indexOf("U.S. Stocks") + 1));
    }

    @Test
    public void stocksCompareSectorsWithTheBenchmarkTheUserPicks() throws Exception {
        start(user("main"), "startInvestmentCheckup");
        tap("Check your stocks");
        assertTrue(texts().toString(), shows("Your largest stock, AAPL, is 2.6% of your portfolio."));
        tap("Sector");
        List<String> tactical = texts();
        assertEquals("26.0%", tactical.get(tactical.indexOf("Technology") + 2));
        tap("* S&P 500");
        List<String> sp500 = texts();
        assertEquals("30.0%", sp500.get(sp500.indexOf("Technology") + 2));
        assertTrue(textContaining("Your stocks lean most to technology").endsWith("than the S&P 500."));
        // The section's action leads to the target allocation table and its asset-class detail.
        tap("Check your allocation");
        tap("U.S. Stocks");
        List<String> usStocks = texts();
        assertEquals("64.1%", usStocks.get(usStocks.indexOf("Current allocation") + 1));
        assertEquals("43.0%", usStocks.get(usStocks.indexOf("Target allocation") + 1));
        // The table's "Edit profile" asks the investment profile's questions (the app's router).
        back();
        tap("Edit profile");
        expect("Personal information");
    }

    @Test
    public void costsListTheFundsByExpenseRatio() throws Exception {
        start(user("main"), "startInvestmentCheckup");
        tap("Review your fund fees");
        List<String> costs = texts();
        assertEquals("0.49%", costs.get(costs.indexOf("TRRKX") + 2));
        assertEquals("$416.09", costs.get(costs.indexOf("TRRKX") + 3));
        assertTrue(costs.indexOf("TRRKX") < costs.indexOf("PTTRX") && costs.indexOf("PTTRX") < costs.indexOf("FXAIX"));
        assertFalse("single stocks have no fund fees", costs.contains("AAPL"));
        tap("Fees per year");
        List<String> byFees = texts();
        assertTrue(byFees.indexOf("VTI") < byFees.indexOf("VXUS") && costs.indexOf("VXUS") < costs.indexOf("VTI"));
        back();
        List<String> hub = texts();
        assertEquals("An advisor can go over your checkup with you and answer your questions.", hub.get(hub.indexOf("Schedule a call") - 1));
    }

    @Test
    public void incompleteProfileIsCompletedThroughTheProfileSteps() throws Exception {
        UserState empty = user("empty");
        // An investment account without holdings: a user without one sees the checkup's zero-data screen.
        empty.data().getAsJsonArray("accounts").add(user("main").account(1003).deepCopy());
        start(empty, "startInvestmentCheckup");
        assertTrue(texts().toString(), shows("Complete your investment profile"));
        tap("Complete your profile");
        expect("Personal information");
        type("Retirement age", 1, "65");
        select("Tax filing status", 1, "Single");
        select("State of residence", 0, "California");
        tap("Continue");
        expect("Saving and spending");
        // The account's holdings, as the server sums them, still show after the first step's update.
        List<String> saving = texts();
        assertEquals("$89336", saving.get(saving.indexOf("Investable assets *") + 1));
        type("Annual savings *", "6000");
        type("Monthly spending goal *", "3000");
        tap("Continue");
        expect("Income sources");
        type("Annual income *", "70000");
        tap("Continue");
        expect("Link an investment account to check your allocation.");
        assertFalse(texts().toString(), shows("Complete your investment profile"));
        assertEquals(65, empty.self().get("retirementAge").getAsInt());
        start(empty, "startInvestmentCheckup");
        expect("Link an investment account to check your allocation.");
    }
}

package com.bridezo.pcapandroid.pcfinancialplanning.savingsplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.core.ui.accountselector.SelectAccountView;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 17: the savings-strategy wizard from its employer-match step to the updated yearly plan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavingsWizardTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    @Test
    public void employerMatchStepStoresTheMatchAndLeadsToTheYearlyPlan() throws Exception {
        // The user's first visit to the planner: the savings-strategy wizard is offered.
        JsonObject prefs = a.user().data().getAsJsonObject("uiPreferences");
        prefs.getAsJsonObject("uiPreferences").addProperty("firstTimePersonalSavingsStrategyWizard", true);
        prefs.getAsJsonArray("enabledFPTopicsList").add("Personal Savings Strategy");
        a.signIn();
        a.start("startSavingsPlanner");
        a.open("#/employer-plan-analysis");
        assertTrue(a.texts().toString(), a.texts().contains("Does your employer match your contributions?"));
        a.tap("Yes");
        assertTrue(Json.bool(a.user().data().getAsJsonObject("_sponsorMatch"), "sponsorMatchMaximized"));

        // The user's plan matches 50% of contributions up to $6,000 a year.
        a.tapView(SelectAccountView.class);
        a.tap("Acme Corp 401(k) Plan");
        a.type("Match percentage", "50");
        a.all(PCSpinner.class).get(a.all(PCSpinner.class).size() - 1).setSelection(1);
        a.settle();
        a.type("Match limit", "6000");
        a.menu(R.id.menu_next);
        JsonObject plan = a.account("Acme Corp 401(k) Plan");
        assertEquals("Y", Json.str(plan, "hasSponsorMatch"));
        assertEquals(50, Json.num(plan, "matchPercentOfContribution"), 0.001);
        assertEquals(6000, Json.num(plan, "maxMatchDollarValue"), 0.001);
        assertTrue(Json.bool(plan, "isCurrentSponsor"));

        // The spouse has no current employer plan.
        assertTrue(a.texts().toString(), a.texts().contains("Sam's employer match"));
        a.tapView(SelectAccountView.class);
        a.tap("Not applicable");
        a.menu(R.id.menu_next);
        assertTrue(Json.bool(a.user().data().getAsJsonObject("_sponsorMatch"), "noCurrentSponsor-5002"));

        // The monthly budget, then the yearly savings plan, which the wizard saves.
        assertTrue(a.texts().toString(), a.texts().contains("Confirm your monthly budget"));
        a.menu(R.id.menu_accept);
        assertTrue(a.texts().toString(), a.texts().contains("Yearly savings plan"));
        a.type("Outside contributions", "10000");
        a.menu(R.id.menu_accept);
        assertEquals(24950, Json.num(a.user().data().getAsJsonObject("_targetSaving"), "target"), 0.001);
        assertFalse(Json.bool(a.user().data().getAsJsonObject("uiPreferences").getAsJsonObject("uiPreferences"),
                "firstTimePersonalSavingsStrategyWizard"));
    }

    @Test
    public void aStoredPercentMatchLimitReopensAsAPercent() throws Exception {
        JsonObject plan = a.account("Acme Corp 401(k) Plan");
        plan.addProperty("hasSponsorMatch", "Y");
        plan.addProperty("matchPercentOfContribution", 50);
        plan.addProperty("maxMatchPercentOfSalary", 6);
        plan.addProperty("employerMatchLimitType", "percent");
        a.signIn();
        a.start("startSavingsPlanner");
        a.open("#/employer-plan-analysis");
        a.tap("Yes");
        a.tapView(SelectAccountView.class);
        a.tap("Acme Corp 401(k) Plan");
        assertEquals("6.00", a.field("Match limit").getText().toString());
    }
}

package com.bridezo.pcapandroid.pcfinancialplanning.savingsplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 17: the savings-strategy wizard's missing-info step sets an account's owner (a class of its
 * own: the wizard's steps keep state between tests of one JVM).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavingsMissingInfoTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    @Test
    public void missingOwnerIsSetFromTheMissingInfoStep() throws Exception {
        // The user's first visit to the planner: the savings-strategy wizard is offered.
        JsonObject prefs = a.user().data().getAsJsonObject("uiPreferences");
        prefs.getAsJsonObject("uiPreferences").addProperty("firstTimePersonalSavingsStrategyWizard", true);
        prefs.getAsJsonArray("enabledFPTopicsList").add("Personal Savings Strategy");
        a.signIn();
        a.start("startSavingsPlanner");
        a.open("#/savings-strategy-wizard");
        assertTrue(a.texts().toString(), a.texts().contains("Accounts missing an owner") && a.texts().contains("Auto Loan"));

        // The loan's edit screen offers its owner: individually owned by Alex.
        a.tap("Auto Loan");
        List<PCSpinner> choices = a.all(PCSpinner.class);
        choices.get(choices.size() - 2).setSelection(0);
        a.settle();
        choices = a.all(PCSpinner.class);
        assertEquals("Alex J Morgan", choices.get(choices.size() - 1).getItemAtPosition(0).toString());
        choices.get(choices.size() - 1).setSelection(0);
        a.settle();
        a.app.screenshot("sp_missing_owner_chosen");
        a.menu(R.id.menu_accept);
        long loan = Json.lng(a.account("Auto Loan"), "userAccountId");
        JsonObject owner = null;
        for (JsonObject pa : Json.objects(a.user().data().getAsJsonArray("personAccounts"))) {
            if (Json.lng(pa, "userAccountId") == loan) owner = pa;
        }
        assertEquals(a.user().personId(), Json.lng(owner, "personId"));
        assertEquals("PRIMARY", Json.str(owner, "role"));
        assertEquals("INDIVIDUAL", Json.str(a.account("Auto Loan"), "ownershipType"));
        assertFalse(a.texts().toString(), a.texts().contains("Auto Loan"));

        // A later visit no longer flags the loan.
        a.open("#/savings-strategy-wizard");
        a.app.screenshot("sp_missing_owner_revisit");
        assertTrue(a.texts().toString(), a.texts().contains("Home Mortgage") && !a.texts().contains("Auto Loan"));
    }
}

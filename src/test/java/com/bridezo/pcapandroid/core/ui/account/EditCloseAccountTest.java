package com.bridezo.pcapandroid.core.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 5: fixing a broken account, editing, closing and removing accounts. */
@RunWith(RobolectricTestRunner.class)
public class EditCloseAccountTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    @Test
    public void brokenAccountIssueIsReportedAndAcknowledged() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Joint Checking");
        a.tap("Report issue");
        assertEquals(1, a.user().supportTickets().size());
        assertTrue(a.texts().toString(), a.texts().contains("Thanks, we are looking into Coastal Federal."));
    }

    @Test
    public void brokenAccountReconnectsWithNewCredentials() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Joint Checking");
        a.tap("Fix account");
        a.type("Password", "new-secret");
        a.tap("Continue");
        assertEquals("NONE", Json.str(a.account("Joint Checking").getAsJsonObject("nextAction"), "action"));
    }

    @Test
    public void brokenAccountVisitsItsSiteAndIsRefreshed() throws Exception {
        JsonObject nextAction = a.account("Joint Checking").getAsJsonObject("nextAction");
        nextAction.addProperty("action", "VISIT_SITE");
        nextAction.remove("prompts");
        a.signIn().start("startNetWorth");
        a.tapAccount("Joint Checking");
        a.tap("Visit site");
        a.menu(R.id.menu_next);
        assertEquals("NONE", Json.str(a.account("Joint Checking").getAsJsonObject("nextAction"), "action"));
        assertFalse(a.listed("Joint Checking").hasVisitSiteError());
    }

    @Test
    public void neverAggregatedBrokenAccountIsRemovedFromItsDialog() throws Exception {
        a.account("Joint Checking").addProperty("lastRefreshed", 0);
        a.signIn().start("startNetWorth");
        a.tapAccount("Joint Checking");
        a.tap("Remove account");
        a.tap("Remove");
        assertNull(a.account("Joint Checking"));
        assertNull(a.listed("Joint Checking"));
    }

    @Test
    public void suggestedClosingMarksTheAccountClosed() throws Exception {
        a.account("Joint Checking").getAsJsonObject("nextAction").addProperty("action", "CLOSE_ACCOUNT");
        a.signIn().start("startNetWorth");
        a.tapAccount("Joint Checking");
        a.tap("Mark as closed");
        a.tap("Mark as closed");
        a.positive();
        assertEquals(a.app.server.state().today().toString(), Json.str(a.account("Joint Checking"), "closedDate"));
        assertTrue(a.listed("Joint Checking").isClosed());
        assertTrue(a.texts().toString(), a.texts().contains(NetWorthTest.networth(a)));
    }

    @Test
    public void editedNameIsStoredAndListed() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Everyday Checking");
        a.menu(R.id.menu_edit_account);
        a.type("Account name", "Bills Checking");
        a.menu(R.id.menu_accept);
        assertEquals("Bills Checking", Json.str(a.user().account(1001), "name"));
        a.back();
        assertTrue(a.listedAccounts().toString(), a.listedAccounts().contains("Bills Checking"));
    }

    @Test
    public void homeValueIsEditedWithItsZestimateSwitchShown() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("250 Harbor Way");
        assertTrue(a.texts().toString(), a.texts().contains("Use Zillow Zestimate®"));
        a.type("Balance", "950000");
        a.menu(R.id.menu_accept);
        assertEquals(950000, Json.num(a.account("250 Harbor Way"), "balance"), 0.001);
    }

    @Test
    public void stockOptionsAccountIsRenamed() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Acme Corp Stock Options");
        a.menu(R.id.menu_edit_account);
        a.type("Company name", "Acme Options");
        a.menu(R.id.menu_accept);
        assertNotNull(a.account("Acme Options"));
        assertTrue(a.texts().toString(), a.texts().contains("Acme Options"));
    }

    @Test
    public void removedAccountLeavesTheServerAndTheList() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Everyday Checking");
        a.menu(R.id.menu_edit_account);
        a.tap("Remove");
        a.tap("Remove");
        assertNull(a.account("Everyday Checking"));
        assertTrue(a.listedAccounts().toString(), !a.listedAccounts().contains("Everyday Checking"));
    }

    /** A tablet's account details whose account was removed while they were covered go back to net worth on return. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletDetailsOfAnAccountRemovedMeanwhileGoBack() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Individual Brokerage");
        ActivityController<?> screen = a.shown();
        screen.pause();
        AccountManager accounts = AccountManager.getInstance(a.app.screen);
        accounts.removeAccount(accounts.getAccountWithUserAccountId(Json.lng(a.account("Individual Brokerage"), "userAccountId")).accountId, new AccountManager.AccountRemoveListener() {
            @Override
            public void onAccountRemoveComplete() {}

            @Override
            public void onAccountRemoveError(String errorMsg) {}
        });
        a.settle();
        assertNull(a.account("Individual Brokerage"));
        screen.resume();
        a.settle();
        assertTrue(a.texts().toString(), a.texts().contains("Net worth"));
    }
}

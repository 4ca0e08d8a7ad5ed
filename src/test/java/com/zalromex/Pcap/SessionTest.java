package com.zalromex.Pcap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.host.HostExample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Sign-in, sign-out, UI preferences and the other-accounts card, through the module as the host calls it. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final HostExample app = new HostExample();
    private final List<String> broadcasts = new ArrayList<>();

    private void listen(String channel) {
        PCBroadcastUtils.observe(channel, new PCObserver<Object>() {
            @Override public void onChanged(Object o) { broadcasts.add(channel); }
        });
    }

    @After
    public void stop() {
        app.stopServer();
    }

    @Test
    public void signInStartsTheSession() {
        listen("USER_SESSION_DID_START");
        HostExample.Result login = app.signIn();
        assertEquals("SSO Login Completed", login.value);
        assertTrue(app.server.state().mainUser().isSignedIn());
        assertTrue(broadcasts.contains("USER_SESSION_DID_START"));
    }

    @Test
    public void wrongSamlResponseIsRejectedWithTheServersMessage() {
        HostExample.Result login = app.signIn("not-a-user");
        assertTrue(login.settled);
        assertTrue(login.error, login.error.startsWith("SSO Login Error: ") && login.error.length() > "SSO Login Error: ".length());
        assertFalse(app.server.state().mainUser().isSignedIn());
    }

    @Test
    public void signOutEndsTheServerSession() throws Exception {
        app.signIn();
        listen("USER_SESSION_DID_END");
        app.call("signOut");
        assertFalse(app.server.state().mainUser().isSignedIn());
        assertTrue(broadcasts.contains("USER_SESSION_DID_END"));
    }

    @Test
    public void preferencesAreReadAndStoredByTheServer() throws Exception {
        app.signIn();
        WritableMap prefs = (WritableMap) app.call("getUIPreferences").value;
        for (String flag : new String[]{"empowerCrossSellConsent", "showInvestmentIncomeInCashFlow", "firstTimeForecastExperience",
                "firstTimePersonalSavingsStrategyWizard", "optedToAggregation"}) {
            assertEquals(flag, app.server.state().mainUser().uiPreference(flag), prefs.getBoolean(flag));
        }
        boolean flipped = !prefs.getBoolean("showInvestmentIncomeInCashFlow");
        app.call("updateShowInvestmentIncomeInCashFlowPreference", flipped);
        assertEquals(flipped, app.server.state().mainUser().uiPreference("showInvestmentIncomeInCashFlow"));
        assertEquals(flipped, ((WritableMap) app.call("getUIPreferences").value).getBoolean("showInvestmentIncomeInCashFlow"));
    }

    @Test
    public void otherAccountsCardSumsTheOpenAccountsPerType() throws Exception {
        app.signIn();
        WritableMap card = (WritableMap) app.call("getOtherAccountsCardData").value;
        assertEquals("SUCCESS", card.getString("status"));
        assertEquals(sum("BANK"), card.getDouble("cash"), 0.005);
        assertEquals(sum("MORTGAGE"), Math.abs(card.getDouble("mortgage")), 0.005);
        assertEquals(sum("OTHER_ASSETS"), card.getDouble("otherAssets"), 0.005);
    }

    private double sum(String productType) {
        double total = 0;
        for (JsonObject a : app.server.state().mainUser().accounts()) {
            boolean open = !a.has("closedDate") || a.get("closedDate").isJsonNull() || a.get("closedDate").getAsString().isEmpty();
            if (open && productType.equals(a.get("productType").getAsString())) total += a.get("balance").getAsDouble();
        }
        return total;
    }
}

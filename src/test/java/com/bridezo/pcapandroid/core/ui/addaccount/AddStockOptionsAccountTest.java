package com.bridezo.pcapandroid.core.ui.addaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 8: a stock options account from its own form (the app offers that form on tablets). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class AddStockOptionsAccountTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    @Test
    public void stockOptionsAccountIsAddedFromItsForm() throws Exception {
        a.signIn().start("startLinkAccount");
        a.tap("Add manual account");
        a.tap("Stock options");
        a.type("Account name", "Globex Options");
        a.type("Company name", "Globex");
        a.type("Ticker", "GLBX");
        assertTrue(a.texts().toString(), a.texts().contains("Only track unvested"));
        a.tap("Continue");

        // The form names a stock options account after its company.
        JsonObject created = a.account("Globex");
        assertNotNull(created);
        assertTrue(Json.bool(created, "isEsog"));
        assertEquals("GLBX", Json.str(created, "ticker"));
    }
}

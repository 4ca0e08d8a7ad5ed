package com.bridezo.pcapandroid.core.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 6: the grants of a stock options account (a tablet lays out the grant editor). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class StockGrantsTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    private JsonObject grant(String name) {
        for (JsonObject g : Json.objects(a.user().grants())) {
            if (name.equals(Json.str(g, "grantName"))) return g;
        }
        return null;
    }

    private void openGrants() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Acme Corp Stock Options");
    }

    @Test
    public void addedGrantIsStoredAndListed() throws Exception {
        openGrants();
        a.menu(R.id.menu_add_grant);
        a.first(PCSpinner.class).setSelection(1);
        a.type("Description", "2026 Refresh grant");
        a.type("Shares granted", "1000");
        a.type("Exercise price", "40");
        a.menu(R.id.menu_accept);

        JsonObject g = grant("2026 Refresh grant");
        assertNotNull(g);
        assertEquals(1000, Json.num(g, "totalShares"), 0.001);
        assertEquals(40, Json.num(g, "exercisePrice"), 0.001);
        assertTrue(a.texts().toString(), a.texts().contains("2026 Refresh grant"));
    }

    @Test
    public void grantWithoutANameIsRefused() throws Exception {
        openGrants();
        int before = a.user().grants().size();
        a.menu(R.id.menu_add_grant);
        a.first(PCSpinner.class).setSelection(1);
        a.type("Description", "");
        a.type("Shares granted", "1000");
        a.type("Exercise price", "40");
        a.menu(R.id.menu_accept);

        assertTrue(a.texts().toString(), a.texts().contains("Please fill in all fields of the grant."));
        assertEquals(before, a.user().grants().size());
    }

    /** Shares at cliff typed for a custom schedule that was refused are not kept when a preset schedule is picked instead. */
    @Test
    public void presetScheduleAfterARefusedCustomOneAddsTheGrantWithoutCliffShares() throws Exception {
        openGrants();
        a.menu(R.id.menu_add_grant);
        a.select("Vesting schedule", "Custom");
        a.type("Length of grant (months)", "48");
        a.type("Length of cliff (months)", "12");
        a.type("Shares granted at cliff", "250");
        a.type("Vesting interval (months)", "1");
        a.type("Description", "");
        a.type("Shares granted", "1000");
        a.type("Exercise price", "40");
        a.menu(R.id.menu_accept);
        assertTrue(a.texts().toString(), a.texts().contains("Please fill in all fields of the grant."));
        a.positive();

        a.select("Vesting schedule", "4 years, monthly");
        a.type("Description", "2026 Refresh grant");
        a.menu(R.id.menu_accept);
        JsonObject g = grant("2026 Refresh grant");
        assertNotNull(g);
        assertEquals(48, Json.num(g, "vestingTotalMonth"), 0.001);
        assertEquals(0, Json.num(g, "vestingCliffQuantity"), 0.001);
    }

    @Test
    public void grantIsRenamedWithFewerVestedSharesThenRemoved() throws Exception {
        openGrants();
        a.tap("2023 Refresh grant");
        a.type("Description", "2023 Retention grant");
        a.type("Shares vested", "100");
        a.menu(R.id.menu_accept);
        assertEquals(100, Json.num(grant("2023 Retention grant"), "vestedShares"), 0.001);
        assertTrue(a.texts().toString(), a.texts().contains("2023 Retention grant"));

        a.tap("2023 Retention grant");
        a.menu(R.id.menu_delete);
        a.tap("Remove");
        assertNull(grant("2023 Retention grant"));
        assertTrue(a.texts().toString(), !a.texts().contains("2023 Retention grant"));
        a.app.screen.onBackPressed();
        a.settle();
        assertTrue(a.texts().toString(), a.texts().contains(NetWorthTest.networth(a)));
    }
}

package com.bridezo.pcapandroid.core.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.Holding;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 7: the holdings of a manual portfolio and of a crypto account. */
@RunWith(RobolectricTestRunner.class)
public class ManualHoldingsTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    private JsonObject holding(String account, String ticker) {
        for (JsonObject h : a.user().holdingsOf(Json.lng(a.account(account), "userAccountId"))) {
            if (ticker.equals(Json.str(h, "ticker"))) return h;
        }
        return null;
    }

    private List<String> listedTickers() {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = a.list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Holding) out.add(((Holding) adapter.getItem(i)).ticker);
        }
        return out;
    }

    @Test
    public void addedHoldingIsFoundByTickerStoredAndListed() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Other Holdings");
        a.menu(R.id.menu_add_holding);
        a.type("Holding", "VTI");
        a.type("Shares", "10");
        assertEquals("Vanguard Total Stock Market ETF", a.field("Description").getText().toString());
        a.menu(R.id.menu_accept);

        JsonObject vti = holding("Other Holdings", "VTI");
        assertNotNull(vti);
        assertEquals(10, Json.num(vti, "quantity"), 0.001);
        assertTrue(listedTickers().toString(), listedTickers().contains("VTI"));
        a.app.screen.onBackPressed();
        a.settle();
        assertTrue(a.texts().toString(), a.texts().contains(NetWorthTest.networth(a)));
    }

    @Test
    public void holdingIsEditedThenRemoved() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Other Holdings");
        a.tap("VNQ");
        a.type("Shares", "100");
        a.menu(R.id.menu_accept);
        assertEquals(100, Json.num(holding("Other Holdings", "VNQ"), "quantity"), 0.001);

        a.tap("VNQ");
        a.tap("Remove");
        a.tap("Remove");
        assertNull(holding("Other Holdings", "VNQ"));
        assertFalse(listedTickers().contains("VNQ"));
        a.app.screen.onBackPressed();
        a.settle();
        assertTrue(a.texts().toString(), a.texts().contains(NetWorthTest.networth(a)));
    }

    @Test
    public void cryptoHoldingIsEdited() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Crypto Wallet");
        a.tap("ETH");
        a.type("Quantity", "3");
        a.menu(R.id.menu_accept);

        assertEquals(3, Json.num(holding("Crypto Wallet", "ETH.COIN"), "quantity"), 0.001);
        assertTrue(a.texts().toString(), a.texts().stream().anyMatch(t -> t.startsWith("3.00 @ ")));
    }

    @Test
    public void cryptoIsAddedWithTheCoinPicker() throws Exception {
        a.signIn().start("startNetWorth");
        a.tapAccount("Crypto Wallet");
        a.menu(R.id.menu_add_holding);
        a.touchField("Symbol");
        assertTrue(a.texts().toString(), a.texts().contains("Search currencies"));
        a.tap("SOL");
        a.type("Quantity", "5");
        a.menu(R.id.menu_accept);

        JsonObject sol = null;
        for (JsonObject h : a.user().holdingsOf(Json.lng(a.account("Crypto Wallet"), "userAccountId"))) {
            if (Json.str(h, "ticker").startsWith("SOL")) sol = h;
        }
        assertNotNull(sol);
        assertEquals(5, Json.num(sol, "quantity"), 0.001);
    }

    /** On a tablet, the holdings' account filter dialog left open while the screen rotates is closed, not rebuilt without its data. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletAccountFilterOpenWhileRotatingIsClosed() throws Exception {
        a.signIn().start("startPortfolio");
        a.menu(R.id.menu_filter_accounts);
        assertTrue(a.dialogTexts().toString(), a.dialogTexts().contains("Other Holdings"));
        a.rotate();
        assertNull(a.dialog());
        assertTrue(a.texts().toString(), a.texts().contains("Other Holdings"));
    }
}

package com.bridezo.pcapandroid.core.ui.invest;

import static com.zalromex.Pcap.driver.AppDriver.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.AccountSummary;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.Holding;
import com.bridezo.pcapandroid.core.ui.chart.treemap.AssetAllocationItemView;
import com.bridezo.pcapandroid.core.ui.chart.treemap.AssetAllocationTreeMap;
import com.bridezo.pcapandroid.core.ui.chart.treemap.AssetAllocationTreeMapNode;
import com.bridezo.pcapandroid.core.ui.widget.BasePortfolioChicklet;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Job 12: investment accounts, an account's holdings, holdings (market movers), allocation and US sectors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PortfolioTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    /** The open investment accounts of the server. */
    private List<JsonObject> investmentAccounts() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject acc : a.user().accounts()) {
            if ("INVESTMENT".equals(Json.str(acc, "productType")) && !Json.bool(acc, "isClosed") && !acc.has("closedDate")) out.add(acc);
        }
        return out;
    }

    /** The holdings of the open investment accounts, summed per key. */
    private Map<String, Double> holdingValuesBy(Function<JsonObject, String> key) {
        Set<Long> accounts = new HashSet<>();
        for (JsonObject acc : investmentAccounts()) accounts.add(Json.lng(acc, "userAccountId"));
        Map<String, Double> out = new HashMap<>();
        for (JsonObject h : a.user().holdings()) {
            String k = key.apply(h);
            if (k != null && accounts.contains(Json.lng(h, "userAccountId"))) out.merge(k, Json.num(h, "value"), Double::sum);
        }
        return out;
    }

    /** A field of the data file's security of a holding (asset class and sector are kept there). */
    private String security(JsonObject holding, String field) {
        for (JsonElement s : a.app.server.state().shared("securities")) {
            if (Json.str(s.getAsJsonObject(), "ticker").equals(Json.str(holding, "ticker"))) return Json.str(s.getAsJsonObject(), field, null);
        }
        return null;
    }

    /** Opens holdings as a link of the app does (#/portfolio/holdings), from the portfolio. */
    private void openHoldings() throws Exception {
        a.signIn().start("startPortfolio");
        a.open("#/portfolio/holdings");
    }

    /** Picks a screen in the holdings / allocation / US sectors switcher. */
    private void switchTo(String feature) throws Exception {
        a.menu(R.id.menu_switch_feature);
        a.tap(feature);
    }

    private Map<String, Double> listedClassifications() {
        Map<String, Double> out = new HashMap<>();
        for (Classification c : items(a.list(), Classification.class)) out.put(c.classificationTypeName, c.value);
        return out;
    }

    @Test
    public void portfolioListsTheInvestmentAccountsAndAnAccountsHoldings() throws Exception {
        a.signIn().start("startPortfolio");
        Map<Long, Double> expected = new HashMap<>();
        double total = 0;
        for (JsonObject acc : investmentAccounts()) {
            expected.put(Json.lng(acc, "userAccountId"), Json.num(acc, "balance"));
            total += Json.num(acc, "balance");
        }
        Map<Long, Double> listed = new HashMap<>();
        for (AccountSummary s : items(a.list(), AccountSummary.class)) listed.put(s.userAccountId, s.currentBalance);
        assertEquals(expected, listed);
        // The header total is the last day of the balance history; its cents may round the other way.
        double header = FormatNumberUtils.getNumberFromString(a.texts().get(1));
        assertEquals(total, header, 0.011);

        List<AccountSummary> rows = items(a.list(), AccountSummary.class);
        long brokerage = Json.lng(a.user().accountByName("Individual Brokerage"), "userAccountId");
        int row = 0;
        while (rows.get(row).userAccountId != brokerage) row++;
        a.tapRow(a.list(), row);
        Set<String> tickers = new HashSet<>();
        for (JsonObject h : a.user().holdingsOf(brokerage)) tickers.add(Json.str(h, "ticker"));
        Set<String> shown = new HashSet<>();
        for (ListView l : a.all(ListView.class)) for (Holding h : items(l, Holding.class)) shown.add(h.ticker);
        assertFalse(tickers.isEmpty());
        assertEquals(tickers, shown);
    }

    @Test
    public void holdingsShowEachSecuritysValueAcrossTheAccounts() throws Exception {
        openHoldings();
        Map<String, Double> expected = holdingValuesBy(h -> Json.str(h, "ticker"));
        Map<String, Double> listed = new HashMap<>();
        for (Holding h : items(a.list(), Holding.class)) listed.merge(h.ticker, h.value, Double::sum);
        assertEquals(expected.keySet(), listed.keySet());
        for (String ticker : expected.keySet()) assertEquals(ticker, expected.get(ticker), listed.get(ticker), 0.01);
    }

    @Test
    public void allocationShowsTheAssetClassesOfTheHoldings() throws Exception {
        openHoldings();
        switchTo("Allocation");
        assertTrue(a.texts().contains("Allocation"));
        Map<String, Double> expected = holdingValuesBy(h -> Json.bool(h, "isCrypto") ? "Alternatives" : security(h, "_assetClass"));
        Map<String, Double> listed = listedClassifications();
        for (String assetClass : new String[]{"U.S. Stocks", "U.S. Bonds", "Intl Stocks"}) {
            assertEquals(assetClass, expected.get(assetClass), listed.get(assetClass), 0.01);
        }
    }

    @Test
    public void usSectorsShowTheStockSectorsOfTheHoldings() throws Exception {
        openHoldings();
        switchTo("US sectors");
        assertTrue(a.texts().contains("US sectors"));
        Map<String, Double> expected = holdingValuesBy(h -> security(h, "_sector"));
        Map<String, Double> listed = listedClassifications();
        assertTrue(expected.get("Technology") > 0);
        assertEquals(expected.get("Technology"), listed.get("Technology"), 0.01);
        assertEquals(expected.get("Financial Services"), listed.get("Financial Services"), 0.01);
    }

    @Test
    public void drillingIntoAnAssetClassListsItsHoldings() throws Exception {
        openHoldings();
        switchTo("Allocation");
        AssetAllocationFragment allocation = a.fragment(AssetAllocationFragment.class);
        assertTrue(allocation.isRoot());
        a.tap("U.S. Stocks");
        assertFalse(allocation.isRoot());
        assertTrue(a.texts().contains("U.S. Stocks"));
        Set<String> shown = new HashSet<>();
        for (Holding h : items(a.list(), Holding.class)) shown.add(h.ticker);
        assertEquals(holdingValuesBy(h -> "U.S. Stocks".equals(security(h, "_assetClass")) ? Json.str(h, "ticker") : null).keySet(), shown);
    }

    /** On a tablet the holdings can be grouped by account: one section per account (keyed by its id) with its holdings. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletHoldingsGroupedByAccount() throws Exception {
        openHoldings();
        a.first(PCSpinner.class).setSelection(1);
        a.settle();
        MarketMoverHoldingsListAdapter adapter = a.fragment(MarketMoverHoldingsFragment.class).listAdapter;
        Map<String, Set<String>> expected = new HashMap<>();
        for (JsonObject acc : investmentAccounts()) {
            Set<String> tickers = new HashSet<>();
            for (JsonObject h : a.user().holdingsOf(Json.lng(acc, "userAccountId"))) tickers.add(Json.str(h, "ticker"));
            expected.put(String.valueOf(Json.lng(acc, "userAccountId")), tickers);
        }
        Map<String, Set<String>> grouped = new HashMap<>();
        for (int i = 0; i < adapter.getSectionCount(); i++) {
            MarketMoverHoldingsListAdapter.ClassificationSection section = (MarketMoverHoldingsListAdapter.ClassificationSection) adapter.getSection(i);
            Set<String> tickers = new HashSet<>();
            for (Holding h : section.getItems()) tickers.add(h.ticker);
            grouped.put(section.getClassification().classificationTypeName, tickers);
        }
        assertEquals(expected, grouped);
    }

    /** A tree map given its holdings before its first layout, then reloaded with one other holding: one tile per holding, with that holding's id. */
    @Test
    public void treeMapTilesFollowTheHoldingsGiven() {
        List<Holding> holdings = new ArrayList<>();
        for (String id : new String[]{"a", "b", "c"}) {
            Holding h = new Holding();
            h.sourceAssetId = id;
            h.value = 100;
            holdings.add(h);
        }
        AssetAllocationTreeMap treeMap = new AssetAllocationTreeMap(RuntimeEnvironment.getApplication());
        treeMap.setDataSource(new AssetAllocationTreeMap.AssetAllocationTreeMapDataSource() {
            public List<? extends Object> valuesForTreeMap(AssetAllocationTreeMap tree) { return holdings; }
            public String labelForTreeMapNode(AssetAllocationTreeMapNode node) { return node.holding.sourceAssetId; }
            public double valueForTreeMapNode(AssetAllocationTreeMapNode node) { return node.holding.value; }
            public int colorForTreeMapNode(AssetAllocationTreeMapNode node) { return 0; }
            public int textColorForTreeMapNode(AssetAllocationTreeMapNode node) { return 0; }
        });
        treeMap.layout(0, 0, 300, 200);
        assertEquals(3, treeMap.getChildCount());

        holdings.subList(0, 2).clear();
        treeMap.reloadData();
        assertEquals(1, treeMap.getChildCount());
        assertEquals("c", ((AssetAllocationItemView) treeMap.getChildAt(0)).getUniqueId());
    }

    /** A chicklet figure hidden while its data was missing shows again once data arrives. */
    @Test
    public void chickletFigureShowsAgainOnceItsDataArrives() throws Exception {
        openHoldings();
        BasePortfolioChicklet you = a.fragment(MarketMoverHoldingsFragment.class).chartView.chickletContainer.leftChicklet;
        you.setRightDataLabelData("", null);
        you.setRightDataLabelData("1 day", 0.5);
        assertEquals(View.VISIBLE, you.rightDataLabel.getVisibility());
        assertEquals("1 day", you.rightDataLabel.dayLabel.getText().toString());
    }
}

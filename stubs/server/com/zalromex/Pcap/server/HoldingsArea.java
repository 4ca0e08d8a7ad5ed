// Stands in for the app's server: holdings, securities and quotes APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holdings (fields of the app's Holding model) of the user's investment accounts, the securities
 * and market indices of the data file ("securities": ticker, longName, last, previousClose, cusip,
 * holdingType, server-only _assetClass, _sector, _growth, _swing).
 * <ul>
 * <li>{@code api/invest/getHoldings} userAccountIds?, classificationStyles? (type, allocation,
 * account, sector), excludeHoldings?: the holdings of the open investment accounts asked for, and
 * per style a classification tree (typeSixBox, allocationSevenBox, account, usStockSector) with
 * values and shares of the total summed from them.</li>
 * <li>{@code api/account/addHolding} / {@code updateHolding} userAccountId, ticker, description,
 * quantity, price, costBasis, sourceAssetId (update): holdings of manual portfolios; the account
 * balance follows. {@code api/account/removeHolding} userAccountId, sourceAssetId.</li>
 * <li>{@code api/invest/searchSecurity} resolveSearchTerm: {symbol ("" when unknown), description,
 * currentPrice, cusip}.</li>
 * <li>{@code api/invest/getCryptoCoins}: the coin codes of the ".COIN" securities.</li>
 * <li>{@code api/invest/getQuotes} quoteSymbols, includeHistory, includeYOUHistory, startDate,
 * endDate, userAccountIds?: latest quotes, the user's portfolio as a quote, and per day the
 * cumulative percent change of each symbol and of the portfolio ("YOU") since startDate.</li>
 * </ul>
 */
final class HoldingsArea implements Area {
    static final List<String> TYPES = Arrays.asList("Cash", "Bond", "Stock", "Fund", "ETF", "Other");
    static final List<String> ALLOCATIONS = Arrays.asList("Cash", "Intl Bonds", "U.S. Bonds", "Intl Stocks",
            "U.S. Stocks", "Alternatives", "Unclassified");
    static final List<String> SECTORS = Arrays.asList("Basic Materials", "Communication Services",
            "Consumer Cyclical", "Consumer Defensive", "Energy", "Financial Services", "Healthcare", "Industrials",
            "Technology", "Utilities", "Unknown");

    @Override
    public void register(Routes r) {
        r.on("api/invest/getHoldings", this::getHoldings);
        r.on("api/account/addHolding", c -> saveHolding(c, true));
        r.on("api/account/updateHolding", c -> saveHolding(c, false));
        r.on("api/account/removeHolding", this::removeHolding);
        r.on("api/invest/searchSecurity", this::searchSecurity);
        r.on("api/invest/getCryptoCoins", this::cryptoCoins);
        r.on("api/invest/getQuotes", this::quotes);
    }

    /** Open investment accounts asked for (all when the filter is absent); unknown ids are an error. */
    static List<JsonObject> investmentAccounts(Call c) {
        List<Long> ids = c.longListParam("userAccountIds");
        List<JsonObject> out = new ArrayList<>();
        if (ids != null) {
            for (long id : ids) {
                JsonObject a = c.user().account(id);
                if (a == null) throw ApiError.notFound("account", id);
                out.add(a);
            }
            return out;
        }
        for (JsonObject a : c.user().accounts()) {
            if (Accounts.INVESTMENT.equals(Json.str(a, "productType")) && !Accounts.isClosed(a)) out.add(a);
        }
        return out;
    }

    private static String typeOf(JsonObject h) {
        String t = Json.str(h, "holdingType", "Other");
        for (String x : TYPES) if (x.equalsIgnoreCase(t)) return x;
        return "Other";
    }

    private static String allocationOf(ServerState s, JsonObject h) {
        if ("Cash".equalsIgnoreCase(Json.str(h, "holdingType", ""))) return "Cash";
        if (Json.bool(h, "isCrypto")) return "Alternatives";
        JsonObject sec = Holdings.security(s, Json.str(h, "ticker"));
        String a = Json.str(h, "_assetClass", Json.str(sec, "_assetClass", "Unclassified"));
        return ALLOCATIONS.contains(a) ? a : "Unclassified";
    }

    private static String sectorOf(ServerState s, JsonObject h) {
        JsonObject sec = Holdings.security(s, Json.str(h, "ticker"));
        String x = Json.str(h, "_sector", Json.str(sec, "_sector", "Unknown"));
        return SECTORS.contains(x) ? x : "Unknown";
    }

    private JsonElement getHoldings(Call c) {
        UserState u = c.user();
        List<JsonObject> accounts = investmentAccounts(c);
        List<JsonObject> holdings = new ArrayList<>();
        for (JsonObject a : accounts) holdings.addAll(u.holdingsOf(Json.lng(a, "userAccountId")));
        double total = 0;
        for (JsonObject h : holdings) total += Json.num(h, "value");
        JsonArray list = new JsonArray();
        for (JsonObject h : holdings) {
            JsonObject x = h.deepCopy();
            x.addProperty("percentOfTMV", total == 0 ? 0 : Json.round(Json.num(h, "value") / total * 100, 4));
            list.add(x);
        }
        List<String> styles = c.listParam("classificationStyles");
        if (styles == null) styles = List.of();
        JsonArray classifications = new JsonArray();
        for (String style : styles) {
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            String rootName;
            switch (style.toLowerCase(Locale.ROOT)) {
                case "type":
                    rootName = "typeSixBox";
                    for (String t : TYPES) groups.put(t, new ArrayList<>());
                    for (JsonElement h : list) groups.get(typeOf(h.getAsJsonObject())).add(h.getAsJsonObject());
                    break;
                case "allocation":
                    rootName = "allocationSevenBox";
                    for (String t : ALLOCATIONS) groups.put(t, new ArrayList<>());
                    for (JsonElement h : list) groups.get(allocationOf(c.state, h.getAsJsonObject())).add(h.getAsJsonObject());
                    break;
                case "sector":
                    rootName = "usStockSector";
                    for (String t : SECTORS) groups.put(t, new ArrayList<>());
                    for (JsonElement h : list) {
                        JsonObject ho = h.getAsJsonObject();
                        if (typeOf(ho).equals("Stock") || typeOf(ho).equals("ETF") || typeOf(ho).equals("Fund")) {
                            groups.get(sectorOf(c.state, ho)).add(ho);
                        }
                    }
                    break;
                case "account":
                    rootName = "account";
                    for (JsonObject a : accounts) groups.put(String.valueOf(Json.lng(a, "userAccountId")), new ArrayList<>());
                    for (JsonElement h : list) {
                        groups.get(String.valueOf(Json.lng(h.getAsJsonObject(), "userAccountId"))).add(h.getAsJsonObject());
                    }
                    break;
                default:
                    throw ApiError.badParam("classificationStyles", "has an unknown style " + style);
            }
            classifications.add(classification(rootName, groups, total));
        }
        JsonObject d = new JsonObject();
        d.add("classifications", classifications);
        if (!c.boolParam("excludeHoldings", false)) d.add("holdings", list);
        return d;
    }

    private static JsonObject classification(String name, Map<String, List<JsonObject>> groups, double total) {
        JsonObject root = new JsonObject();
        root.addProperty("classificationTypeName", name);
        JsonArray children = new JsonArray();
        double rootValue = 0, rootChange = 0;
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            double value = 0, change = 0;
            JsonArray assets = new JsonArray();
            for (JsonObject h : g.getValue()) {
                value += Json.num(h, "value");
                change += Json.num(h, "oneDayValueChange");
            }
            for (JsonObject h : g.getValue()) {
                JsonObject x = h.deepCopy();
                x.addProperty("percentOfParent", value == 0 ? 0 : Json.round(Json.num(h, "value") / value * 100, 4));
                assets.add(x);
            }
            JsonObject child = new JsonObject();
            child.addProperty("classificationTypeName", g.getKey());
            fill(child, value, change, total, total);
            child.add("assets", assets);
            children.add(child);
            rootValue += value;
            rootChange += change;
        }
        fill(root, rootValue, rootChange, total, total);
        root.add("classifications", children);
        return root;
    }

    private static void fill(JsonObject c, double value, double change, double total, double parent) {
        c.addProperty("value", Json.money(value));
        c.addProperty("percentOfTMV", total == 0 ? 0 : Json.round(value / total * 100, 4));
        c.addProperty("percentOfParent", parent == 0 ? 0 : Json.round(value / parent * 100, 4));
        c.addProperty("oneDayValueChange", Json.money(change));
        c.addProperty("oneDayPercentChange", value - change == 0 ? 0 : Json.round(change / (value - change) * 100, 4));
    }

    // ---------------------------------------------------------------- manual holdings

    private static JsonObject manualAccount(Call c) {
        long ua = c.requireLong("userAccountId");
        JsonObject a = c.user().account(ua);
        if (a == null) throw ApiError.notFound("account", ua);
        if (!Json.bool(a, "isManualPortfolio")) {
            throw new ApiError(ApiError.INVALID_REQUEST, "Holdings can only be edited in a manual portfolio");
        }
        return a;
    }

    private JsonElement saveHolding(Call c, boolean add) {
        UserState u = c.user();
        JsonObject a = manualAccount(c);
        long ua = Json.lng(a, "userAccountId");
        JsonObject h = null;
        if (c.has("sourceAssetId")) {
            for (JsonObject x : u.holdingsOf(ua)) {
                if (c.param("sourceAssetId").equals(Json.str(x, "sourceAssetId"))) h = x;
            }
            if (h == null && !add) throw ApiError.notFound("holding", c.param("sourceAssetId"));
        } else if (!add) {
            throw ApiError.badParam("sourceAssetId", "is required");
        }
        // Everything is checked before the holding changes.
        Double quantity = c.has("quantity") ? nonNegative(c, "quantity") : null;
        Double price = c.has("price") ? nonNegative(c, "price") : null;
        Double costBasis = c.has("costBasis") ? nonNegative(c, "costBasis") : null;
        String ticker = c.param("ticker", Json.str(h, "ticker", "")).trim().toUpperCase(Locale.ROOT);
        JsonObject sec = Holdings.security(c.state, ticker);
        boolean created = h == null;
        if (created && quantity == null) throw ApiError.badParam("quantity", "is required");
        if (created && price == null && sec == null) {
            throw ApiError.badParam("price", "is required for a security without a market price");
        }
        if (created) {
            h = new JsonObject();
            h.addProperty("userAccountId", ua);
            h.addProperty("sourceAssetId", "USER_" + c.state.nextId());
        }
        h.addProperty("ticker", ticker);
        if (c.has("description")) h.addProperty("description", c.param("description").trim());
        if (!h.has("description")) h.addProperty("description", sec != null ? Json.str(sec, "longName", ticker) : ticker);
        if (quantity != null) h.addProperty("quantity", quantity);
        if (price != null) {
            h.addProperty("price", price);
            h.addProperty("priceSource", "USER");
        }
        if (costBasis != null) h.addProperty("costBasis", costBasis);
        if (!h.has("holdingType")) {
            h.addProperty("holdingType", ticker.endsWith(".COIN") ? "Other"
                    : sec != null ? Json.str(sec, "holdingType", "Stock") : "Other");
        }
        if (created) u.holdingsArray().add(h);
        Holdings.derive(u, h);
        Accounts.derive(u, a);
        u.recordChange(created ? "USER_HOLDING_ADDED" : "USER_HOLDING_UPDATED", ua);
        if (c.has("lastServerChangeId")) {
            c.header("SP_DATA_CHANGES", u.changesAfter(c.longParam("lastServerChangeId", -1), c.session().firstChangeId));
        }
        JsonObject d = new JsonObject();
        d.add("holding", h);
        return d;
    }

    private static double nonNegative(Call c, String name) {
        double v = c.requireDouble(name);
        if (v < 0) throw ApiError.badParam(name, "must not be negative");
        return v;
    }

    private JsonElement removeHolding(Call c) {
        UserState u = c.user();
        JsonObject a = manualAccount(c);
        long ua = Json.lng(a, "userAccountId");
        String id = c.require("sourceAssetId");
        JsonObject h = null;
        for (JsonObject x : u.holdingsOf(ua)) if (id.equals(Json.str(x, "sourceAssetId"))) h = x;
        if (h == null) throw ApiError.notFound("holding", id);
        Json.remove(u.holdingsArray(), h);
        Accounts.derive(u, a);
        u.recordChange("USER_HOLDING_REMOVED", ua);
        JsonObject d = new JsonObject();
        d.add("holding", h);
        return d;
    }

    private JsonElement searchSecurity(Call c) {
        String term = c.require("resolveSearchTerm").trim();
        JsonObject sec = Holdings.security(c.state, term);
        JsonObject d = new JsonObject();
        if (sec == null) {
            d.addProperty("symbol", "");
            d.addProperty("description", "");
            d.addProperty("currentPrice", 0);
            d.addProperty("cusip", "");
        } else {
            d.addProperty("symbol", Json.str(sec, "ticker"));
            d.addProperty("description", Json.str(sec, "longName", ""));
            d.addProperty("currentPrice", Json.num(sec, "last"));
            d.addProperty("cusip", Json.str(sec, "cusip", ""));
        }
        return d;
    }

    private JsonElement cryptoCoins(Call c) {
        JsonArray coins = new JsonArray();
        for (JsonObject sec : Json.objects(c.state.shared("securities"))) {
            String t = Json.str(sec, "ticker", "");
            if (t.endsWith(".COIN")) coins.add(t.substring(0, t.indexOf('.')));
        }
        return coins;
    }

    // ---------------------------------------------------------------- quotes

    private static JsonObject quote(JsonObject sec) {
        JsonObject q = new JsonObject();
        double last = Json.num(sec, "last");
        double prev = Json.num(sec, "previousClose", last);
        q.addProperty("ticker", Json.str(sec, "ticker"));
        q.addProperty("longName", Json.str(sec, "longName", ""));
        q.addProperty("last", last);
        q.addProperty("close", last);
        q.addProperty("previousClose", prev);
        q.addProperty("change", Json.round(last - prev, 4));
        q.addProperty("percentChange", prev == 0 ? 0 : Json.round((last - prev) / prev * 100, 4));
        q.addProperty("high", Math.max(last, prev));
        q.addProperty("low", Math.min(last, prev));
        q.addProperty("delay", 0);
        return q;
    }

    private JsonElement quotes(Call c) {
        UserState u = c.user();
        List<String> symbols = c.listParam("quoteSymbols");
        if (symbols == null) symbols = List.of();
        List<JsonObject> secs = new ArrayList<>();
        JsonArray latest = new JsonArray();
        for (String s : symbols) {
            JsonObject sec = Holdings.security(c.state, s);
            if (sec == null) continue; // unknown symbols have no quote, as for a real feed
            secs.add(sec);
            latest.add(quote(sec));
        }
        List<JsonObject> accounts = investmentAccounts(c);
        double value = 0, change = 0;
        for (JsonObject a : accounts) {
            value += Json.num(a, "balance");
            for (JsonObject h : u.holdingsOf(Json.lng(a, "userAccountId"))) change += Json.num(h, "oneDayValueChange");
        }
        JsonObject you = new JsonObject();
        you.addProperty("ticker", "YOU");
        you.addProperty("longName", "Your portfolio");
        you.addProperty("last", Json.money(value));
        you.addProperty("change", Json.money(change));
        you.addProperty("previousClose", Json.money(value - change));
        you.addProperty("percentChange", value - change == 0 ? 0 : Json.round(change / (value - change) * 100, 4));
        JsonObject d = new JsonObject();
        d.add("latestQuotes", latest);
        d.add("latestPortfolio", you);
        JsonArray histories = new JsonArray();
        if (c.boolParam("includeHistory", false)) {
            LocalDate today = c.today();
            LocalDate start = c.dateParam("startDate", today.minusDays(90));
            LocalDate end = c.dateParam("endDate", today);
            if (end.isAfter(today)) end = today;
            boolean withYou = c.boolParam("includeYOUHistory", false);
            long kStart = ChronoUnit.DAYS.between(start, today);
            for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
                long k = ChronoUnit.DAYS.between(day, today);
                JsonObject row = new JsonObject();
                row.addProperty("date", day.toString());
                for (JsonObject sec : secs) {
                    row.addProperty(Json.str(sec, "ticker"), Json.round((Accounts.marketIndex(sec, k) / Accounts.marketIndex(sec, kStart) - 1) * 100, 4));
                }
                if (withYou) {
                    double weighted = 0, weight = 0;
                    for (JsonObject a : accounts) {
                        double w = Math.abs(Json.num(a, "balance"));
                        weighted += w * (Accounts.marketIndex(a, k) / Accounts.marketIndex(a, kStart) - 1);
                        weight += w;
                    }
                    row.addProperty("YOU", weight == 0 ? 0 : Json.round(weighted / weight * 100, 4));
                }
                histories.add(row);
            }
        }
        d.add("histories", histories);
        return d;
    }
}

// Stands in for the app's server: holding rules of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonObject;

/**
 * How the server fills a holding (a JSON object with the fields of the app's Holding model):
 * market-priced holdings take the price of their security from the shared "securities" list, and
 * value, one-day change and account name follow.
 */
final class Holdings {
    private Holdings() {
    }

    static JsonObject security(ServerState s, String ticker) {
        if (ticker == null || ticker.isEmpty()) return null;
        for (JsonObject sec : Json.objects(s.shared("securities"))) {
            if (ticker.equalsIgnoreCase(Json.str(sec, "ticker"))) return sec;
        }
        return null;
    }

    static void derive(UserState u, JsonObject h) {
        String ticker = Json.str(h, "ticker", "");
        JsonObject sec = security(u.server(), ticker);
        boolean crypto = ticker.endsWith(".COIN");
        h.addProperty("isCrypto", crypto);
        if (crypto) h.addProperty("cryptocurrency", ticker.substring(0, ticker.indexOf('.')));
        if (sec != null && !"USER".equalsIgnoreCase(Json.str(h, "priceSource", ""))) {
            h.addProperty("price", Json.num(sec, "last"));
            h.addProperty("priceSource", "MARKET");
            if (!h.has("description") || Json.str(h, "description", "").isEmpty()) {
                h.addProperty("description", Json.str(sec, "longName", ticker));
            }
            if (!h.has("cusip")) h.addProperty("cusip", Json.str(sec, "cusip", ""));
            if (!h.has("holdingType")) h.addProperty("holdingType", Json.str(sec, "holdingType", "Stock"));
            if (sec.has("fundFees") && !h.has("fundFees")) h.addProperty("fundFees", Json.num(sec, "fundFees"));
        }
        double qty = Json.num(h, "quantity");
        double price = Json.num(h, "price");
        double value = Json.money(qty * price);
        h.addProperty("value", value);
        double prev = sec != null ? Json.num(sec, "previousClose", price) : price;
        double change = Json.money(qty * (price - prev));
        h.addProperty("oneDayValueChange", change);
        h.addProperty("oneDayPercentChange", prev == 0 ? 0 : Json.round((price - prev) / prev * 100, 4));
        if (Json.num(h, "fundFees", -1) >= 0) {
            h.addProperty("feesPerYear", Json.money(value * Json.num(h, "fundFees")));
        }
        JsonObject a = u.account(Json.lng(h, "userAccountId"));
        if (a != null) h.addProperty("accountName", Json.str(a, "name", ""));
        if (!h.has("source")) h.addProperty("source", a != null && Json.bool(a, "isManual") ? "USER" : "MARKET");
    }
}

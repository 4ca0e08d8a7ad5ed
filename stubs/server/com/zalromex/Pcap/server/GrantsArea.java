// Stands in for the app's server: stock option grant (ESOG) APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Grants of stock option accounts (fields of the app's Grant model; the server-only
 * {@code _userAccountId} ties a grant to its account). Vesting is computed from vestingStartDate,
 * vestingTotalMonth, vestingCliffMonth (with vestingCliffQuantity), vestingIntervalMonth; an
 * option is worth the price above its exercisePrice. The price is the security's (by the account's
 * ticker) when there is one, else the account's currentPrice. The account balance is the vested
 * value.
 * <ul>
 * <li>{@code api/esog/getGrantHistories} userAccountId, currentPrice?, whatIfPrice?: summaries,
 * grants and monthly histories {date, aggregateValue, snapshotPrice, whatIfValue, grantId: value}
 * from the first vesting start to the last vesting end.</li>
 * <li>{@code api/esog/addGrant} userAccountId, grantName, vestingStartDate, vestingTotalMonth,
 * vestingCliffMonth, vestingIntervalMonth, exercisePrice, currentPrice, totalShares, grantType,
 * vestingCliffQuantity?.</li>
 * <li>{@code api/esog/updateGrant} grantId, grantName, vestedShares, currentPrice;
 * {@code api/esog/removeGrant} grantId.</li>
 * </ul>
 */
final class GrantsArea implements Area {
    @Override
    public void register(Routes r) {
        r.on("api/esog/getGrantHistories", this::histories);
        r.on("api/esog/addGrant", this::add);
        r.on("api/esog/updateGrant", this::update);
        r.on("api/esog/removeGrant", this::remove);
    }

    static List<JsonObject> grantsOf(UserState u, long userAccountId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : Json.objects(u.grants())) {
            if (Json.lng(g, "_userAccountId") == userAccountId) out.add(g);
        }
        return out;
    }

    /** The account's security, if its ticker has one. */
    private static JsonObject security(UserState u, JsonObject account) {
        return Holdings.security(u.server(), Json.str(account, "ticker", ""));
    }

    static double price(UserState u, JsonObject account) {
        JsonObject sec = security(u, account);
        return sec != null ? Json.num(sec, "last") : Json.num(account, "currentPrice");
    }

    /** Shares vested on a day. */
    static double vested(JsonObject g, LocalDate day) {
        if (g.has("_vestedShares")) return Json.num(g, "_vestedShares");
        double total = Json.num(g, "totalShares");
        String start = Json.str(g, "vestingStartDate", "");
        if (start.length() < 10) return total;
        long months = ChronoUnit.MONTHS.between(LocalDate.parse(start.substring(0, 10)), day);
        long all = Math.max(1, Json.lng(g, "vestingTotalMonth", 48));
        long cliff = Math.max(0, Json.lng(g, "vestingCliffMonth", 0));
        long interval = Math.max(1, Json.lng(g, "vestingIntervalMonth", 1));
        if (months < cliff || months < 0) return 0;
        if (months >= all) return total;
        double cliffQty = Json.num(g, "vestingCliffQuantity", 0);
        long steps = (months - cliff) / interval * interval;
        if (cliffQty > 0) {
            return Math.floor(cliffQty + (total - cliffQty) * steps / Math.max(1, all - cliff));
        }
        return Math.floor(total * (cliff + steps) / all);
    }

    private static double perShare(JsonObject g, double price) {
        if ("RSU".equalsIgnoreCase(Json.str(g, "grantType", ""))) return price;
        return Math.max(0, price - Json.num(g, "exercisePrice"));
    }

    /** Fills the grant's computed values for today at this price. */
    static void value(JsonObject g, LocalDate today, double price) {
        double total = Json.num(g, "totalShares");
        double vested = Math.min(total, vested(g, today));
        g.addProperty("vestedShares", vested);
        g.addProperty("unvestedShares", total - vested);
        g.addProperty("currentPrice", price);
        g.addProperty("vestedValue", Json.money(vested * perShare(g, price)));
        g.addProperty("unvestedValue", Json.money((total - vested) * perShare(g, price)));
        g.addProperty("totalValue", Json.money(total * perShare(g, price)));
        g.addProperty("lastRefreshDate", today.toString());
    }

    /** Recomputes the grants and the account balance (the vested value). */
    static void revalue(UserState u, JsonObject account) {
        double price = price(u, account);
        double vestedValue = 0;
        for (JsonObject g : grantsOf(u, Json.lng(account, "userAccountId"))) {
            value(g, u.server().today(), price);
            vestedValue += Json.num(g, "vestedValue");
        }
        account.addProperty("currentPrice", price);
        account.addProperty("isMarketPriced", security(u, account) != null);
        if (!grantsOf(u, Json.lng(account, "userAccountId")).isEmpty()) {
            account.addProperty("balance", Json.money(vestedValue));
        }
    }

    private static JsonObject esogAccount(Call c) {
        long ua = c.requireLong("userAccountId");
        JsonObject a = c.user().account(ua);
        if (a == null) throw ApiError.notFound("account", ua);
        if (!Json.bool(a, "isEsog")) throw new ApiError(ApiError.INVALID_REQUEST, "This is not a stock option account");
        return a;
    }

    private static JsonObject grant(Call c) {
        long id = c.requireLong("grantId");
        JsonObject g = Json.findById(c.user().grants(), "grantId", id);
        if (g == null) throw ApiError.notFound("grant", id);
        return g;
    }

    private static void userPrice(Call c, JsonObject account) {
        // A typed price counts only for accounts without a market price.
        if (c.has("currentPrice") && security(c.user(), account) == null) {
            double p = c.requireDouble("currentPrice");
            if (p < 0) throw ApiError.badParam("currentPrice", "must not be negative");
            account.addProperty("currentPrice", p);
        }
    }

    private JsonElement histories(Call c) {
        UserState u = c.user();
        JsonObject a = esogAccount(c);
        userPrice(c, a);
        revalue(u, a);
        double price = Json.num(a, "currentPrice");
        double whatIf = c.has("whatIfPrice") ? c.requireDouble("whatIfPrice") : price;
        List<JsonObject> grants = grantsOf(u, Json.lng(a, "userAccountId"));
        LocalDate today = c.today();
        JsonObject summaries = new JsonObject();
        double vs = 0, us = 0, vv = 0, uv = 0;
        JsonArray list = new JsonArray();
        LocalDate first = null, last = null;
        for (JsonObject g : grants) {
            vs += Json.num(g, "vestedShares");
            us += Json.num(g, "unvestedShares");
            vv += Json.num(g, "vestedValue");
            uv += Json.num(g, "unvestedValue");
            list.add(g);
            String s = Json.str(g, "vestingStartDate", "");
            if (s.length() >= 10) {
                LocalDate start = LocalDate.parse(s.substring(0, 10));
                LocalDate end = start.plusMonths(Json.lng(g, "vestingTotalMonth", 48));
                if (first == null || start.isBefore(first)) first = start;
                if (last == null || end.isAfter(last)) last = end;
            }
        }
        summaries.addProperty("isMarketPriced", security(u, a) != null);
        summaries.addProperty("currentPrice", price);
        summaries.addProperty("totalVestedShares", vs);
        summaries.addProperty("totalUnvestedShares", us);
        summaries.addProperty("totalVestedValue", Json.money(vv));
        summaries.addProperty("totalUnvestedValue", Json.money(uv));
        summaries.addProperty("totalValue", Json.money(vv + uv));
        JsonArray histories = new JsonArray();
        if (first != null) {
            for (LocalDate d = first; !d.isAfter(last); d = d.plusMonths(1)) {
                long k = ChronoUnit.DAYS.between(d, today);
                JsonObject sec = security(u, a);
                double snapshot = k > 0 && sec != null
                        ? Json.round(price * Accounts.marketIndex(sec, k), 4) : price;
                JsonObject row = new JsonObject();
                row.addProperty("date", d.toString());
                double aggregate = 0, whatIfValue = 0;
                for (JsonObject g : grants) {
                    double shares = Math.min(Json.num(g, "totalShares"), vested(g, d));
                    double v = Json.money(shares * perShare(g, snapshot));
                    row.addProperty(String.valueOf(Json.lng(g, "grantId")), v);
                    aggregate += v;
                    whatIfValue += shares * perShare(g, whatIf);
                }
                row.addProperty("aggregateValue", Json.money(aggregate));
                row.addProperty("snapshotPrice", snapshot);
                row.addProperty("whatIfValue", Json.money(whatIfValue));
                histories.add(row);
            }
        }
        JsonObject d = new JsonObject();
        d.add("summaries", summaries);
        d.add("grants", list);
        d.add("histories", histories);
        return d;
    }

    private JsonElement add(Call c) {
        UserState u = c.user();
        JsonObject a = esogAccount(c);
        String name = c.require("grantName").trim();
        LocalDate start = c.dateParam("vestingStartDate", null);
        if (start == null) throw ApiError.badParam("vestingStartDate", "is required");
        long total = c.requireLong("vestingTotalMonth");
        long cliff = c.longParam("vestingCliffMonth", 0);
        long interval = c.longParam("vestingIntervalMonth", 1);
        if (total <= 0 || cliff < 0 || cliff > total || interval <= 0) {
            throw new ApiError(ApiError.INVALID_PARAMETER, "The vesting schedule is not valid");
        }
        double shares = c.requireDouble("totalShares");
        double exercise = c.requireDouble("exercisePrice");
        if (shares <= 0) throw ApiError.badParam("totalShares", "must be positive");
        if (exercise < 0) throw ApiError.badParam("exercisePrice", "must not be negative");
        userPrice(c, a);
        JsonObject g = new JsonObject();
        g.addProperty("grantId", c.state.nextId());
        g.addProperty("_userAccountId", Json.lng(a, "userAccountId"));
        g.addProperty("grantName", name);
        g.addProperty("grantType", c.param("grantType", "ISO"));
        g.addProperty("totalShares", shares);
        g.addProperty("exercisePrice", exercise);
        g.addProperty("vestingStartDate", start.toString());
        g.addProperty("vestingTotalMonth", total);
        g.addProperty("vestingCliffMonth", cliff);
        g.addProperty("vestingIntervalMonth", interval);
        if (c.has("vestingCliffQuantity")) g.addProperty("vestingCliffQuantity", c.requireDouble("vestingCliffQuantity"));
        u.grants().add(g);
        revalue(u, a);
        u.recordChange("USER_ACCOUNT_UPDATED", Json.lng(a, "userAccountId"));
        return g;
    }

    private JsonElement update(Call c) {
        UserState u = c.user();
        JsonObject g = grant(c);
        JsonObject a = u.account(Json.lng(g, "_userAccountId"));
        if (c.has("grantName")) g.addProperty("grantName", c.param("grantName").trim());
        if (c.has("vestedShares")) {
            double v = c.requireDouble("vestedShares");
            if (v < 0 || v > Json.num(g, "totalShares")) {
                throw ApiError.badParam("vestedShares", "must be between 0 and the grant's total shares");
            }
            g.addProperty("_vestedShares", v);
        }
        if (a != null) {
            userPrice(c, a);
            revalue(u, a);
            u.recordChange("USER_ACCOUNT_UPDATED", Json.lng(a, "userAccountId"));
        }
        return g;
    }

    private JsonElement remove(Call c) {
        UserState u = c.user();
        JsonObject g = grant(c);
        Json.remove(u.grants(), g);
        JsonObject a = u.account(Json.lng(g, "_userAccountId"));
        if (a != null) {
            revalue(u, a);
            if (grantsOf(u, Json.lng(a, "userAccountId")).isEmpty()) a.addProperty("balance", 0.0);
            u.recordChange("USER_ACCOUNT_UPDATED", Json.lng(a, "userAccountId"));
        }
        return g;
    }
}

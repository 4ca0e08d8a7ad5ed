// Stands in for the app's server: account rules of the stub server (grouping, totals, balance history).
package com.zalromex.Pcap.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How the server sees an account (a JSON object with the fields of the app's Account model):
 * which total it counts in, whether it is open, and its balance on past days, rolled back from
 * today's balance through its posted transactions (and, for market accounts, the server-only
 * {@code _growth} per year and {@code _swing} amplitude of a smooth market curve).
 */
final class Accounts {
    static final String BANK = "BANK", INVESTMENT = "INVESTMENT", CREDIT_CARD = "CREDIT_CARD", LOAN = "LOAN",
            MORTGAGE = "MORTGAGE", OTHER_ASSETS = "OTHER_ASSETS", OTHER_LIABILITIES = "OTHER_LIABILITIES";

    /** Total names of getAccounts2 (…AccountsTotal) and of networth histories (total…). */
    static final String[] GROUPS = {"cash", "investment", "creditCard", "loan", "mortgage", "empower", "otherAsset", "otherLiabilities"};

    private Accounts() {
    }

    /**
     * Fills what the server derives: accountId, liability flag, balance of investment holdings (or
     * of stock option grants), prior balance of investment accounts, nextAction.
     */
    static void derive(UserState u, JsonObject a) {
        String accountId = Json.str(a, "accountId", "");
        if (accountId.isEmpty()) {
            a.addProperty("accountId", Json.lng(a, "userSiteId") + "_" + Json.lng(a, "userProductId") + "_"
                    + Json.lng(a, "userAccountId"));
        }
        String pt = Json.str(a, "productType", "");
        if (!a.has("isLiability")) {
            a.addProperty("isLiability", isLiabilityType(pt));
        }
        // An investment account is worth its holdings (manual portfolios even when empty).
        List<JsonObject> holdings = u.holdingsOf(Json.lng(a, "userAccountId"));
        if (INVESTMENT.equals(pt) && !Json.bool(a, "isEsog") && (Json.bool(a, "isManualPortfolio") || !holdings.isEmpty())) {
            double sum = 0;
            for (JsonObject h : holdings) sum += Json.num(h, "value");
            a.addProperty("balance", Json.money(sum));
        }
        if (Json.bool(a, "isEsog")) GrantsArea.revalue(u, a);
        // Investment accounts show yesterday's closing balance beside today's.
        if (INVESTMENT.equals(pt) && !Json.bool(a, "isEsog")) {
            double prior = balanceOn(u, a, u.server().today().minusDays(1));
            if (!Double.isNaN(prior)) a.addProperty("priorBalance", prior);
        }
        // Manual accounts show and edit their balance as currentBalance (the field of their prompts).
        if (Json.bool(a, "isManual")) a.addProperty("currentBalance", Json.num(a, "balance"));
        if (CREDIT_CARD.equals(pt)) {
            a.addProperty("currentBalance", Json.num(a, "balance"));
            if (a.has("creditLimit")) {
                a.addProperty("availableCredit", Json.money(Json.num(a, "creditLimit") - Json.num(a, "balance")));
            }
        }
        if (!a.has("nextAction")) {
            JsonObject na = new JsonObject();
            na.addProperty("action", "NONE");
            na.addProperty("iconType", "NONE");
            a.add("nextAction", na);
        }
        if (!a.has("originalName")) a.addProperty("originalName", Json.str(a, "name", ""));
        if (!a.has("originalFirmName")) a.addProperty("originalFirmName", Json.str(a, "firmName", ""));
    }

    static boolean isLiabilityType(String productType) {
        return CREDIT_CARD.equals(productType) || LOAN.equals(productType) || MORTGAGE.equals(productType)
                || OTHER_LIABILITIES.equals(productType);
    }

    static boolean isLiability(JsonObject a) {
        return a.has("isLiability") ? Json.bool(a, "isLiability") : isLiabilityType(Json.str(a, "productType", ""));
    }

    static boolean isClosed(JsonObject a) {
        String c = Json.str(a, "closedDate", "");
        return !c.isEmpty();
    }

    static LocalDate closedDate(JsonObject a) {
        return isClosed(a) ? LocalDate.parse(Json.str(a, "closedDate").substring(0, 10)) : null;
    }

    static LocalDate createdDate(JsonObject a) {
        long ms = Json.lng(a, "createdDate", 0);
        return ms > 0 ? ServerState.dateOfMillis(ms) : null;
    }

    /** Which total the account counts in (see {@link #GROUPS}). */
    static String group(JsonObject a) {
        if (Json.bool(a, "isEmpower")) return "empower";
        switch (Json.str(a, "productType", "")) {
            case BANK:
                return "cash";
            case INVESTMENT:
                return "investment";
            case CREDIT_CARD:
                return "creditCard";
            case LOAN:
                return "loan";
            case MORTGAGE:
                return "mortgage";
            case OTHER_LIABILITIES:
                return "otherLiabilities";
            case OTHER_ASSETS:
            default:
                return isLiability(a) ? "otherLiabilities" : "otherAsset";
        }
    }

    static boolean isLiabilityGroup(String group) {
        return group.equals("creditCard") || group.equals("loan") || group.equals("mortgage")
                || group.equals("otherLiabilities");
    }

    /**
     * Sums balances per group: {group: total}. Balances of liabilities are positive amounts owed,
     * as the accounts hold them.
     */
    static Map<String, Double> groupTotals(List<JsonObject> accounts, Map<JsonObject, Double> balances) {
        Map<String, Double> t = new HashMap<>();
        for (String g : GROUPS) t.put(g, 0d);
        for (JsonObject a : accounts) {
            Double b = balances == null ? Double.valueOf(Json.num(a, "balance")) : balances.get(a);
            if (b == null || b.isNaN()) continue;
            t.merge(group(a), b, Double::sum);
        }
        return t;
    }

    static double assets(Map<String, Double> t) {
        double s = 0;
        for (String g : GROUPS) if (!isLiabilityGroup(g)) s += t.get(g);
        return s;
    }

    static double liabilities(Map<String, Double> t) {
        double s = 0;
        for (String g : GROUPS) if (isLiabilityGroup(g)) s += t.get(g);
        return s;
    }

    /** Effect of a posted transaction on the account's balance (liabilities grow with debits). */
    static double effect(JsonObject account, JsonObject t) {
        double amt = Json.num(t, "amount");
        boolean credit = Json.bool(t, "isCredit");
        double signed = credit ? amt : -amt;
        return isLiability(account) ? -signed : signed;
    }

    /** The smooth market index (of an account or security) k days ago, 1 today. */
    static double marketIndex(JsonObject a, long k) {
        double growth = Json.num(a, "_growth", 0);
        double swing = Json.num(a, "_swing", 0);
        return Math.exp(-growth * k / 365.0) * (1 + swing * Math.sin(k / 11.0) * Math.min(1.0, k / 30.0));
    }

    /**
     * Balance per day from start to end (inclusive, end capped at today); NaN on days the account
     * did not exist (before its createdDate) or was closed.
     */
    static double[] balances(UserState u, JsonObject a, LocalDate start, LocalDate end) {
        LocalDate today = u.server().today();
        if (end.isAfter(today)) end = today;
        int n = (int) ChronoUnit.DAYS.between(start, end) + 1;
        double[] out = new double[Math.max(n, 0)];
        if (n <= 0) return out;
        java.util.Arrays.fill(out, Double.NaN);
        LocalDate closed = closedDate(a);
        LocalDate anchor = closed != null ? closed.minusDays(1) : today;
        LocalDate created = createdDate(a);
        long ua = Json.lng(a, "userAccountId");
        Map<LocalDate, Double> flows = new HashMap<>();
        for (JsonObject t : u.transactions()) {
            if (Json.lng(t, "userAccountId") != ua) continue;
            if ("pending".equalsIgnoreCase(Json.str(t, "status", ""))) continue;
            LocalDate d = Transactions.date(t);
            if (d == null) continue;
            flows.merge(d, effect(a, t), Double::sum);
        }
        double b = Json.num(a, "balance");
        LocalDate d = anchor;
        // Walk back from the anchor day to the start of the range.
        while (!d.isBefore(start)) {
            if (!d.isAfter(end) && (created == null || !d.isBefore(created))) {
                out[(int) ChronoUnit.DAYS.between(start, d)] = Json.money(b);
            }
            if (created != null && d.isBefore(created)) break;
            long k = ChronoUnit.DAYS.between(d, today);
            double flow = flows.getOrDefault(d, 0d);
            b = (b - flow) * marketIndex(a, k + 1) / marketIndex(a, k);
            d = d.minusDays(1);
        }
        return out;
    }

    /** Balance on one day (NaN when the account did not exist or was closed then). */
    static double balanceOn(UserState u, JsonObject a, LocalDate day) {
        double[] b = balances(u, a, day, day);
        return b.length == 0 ? Double.NaN : b[0];
    }
}

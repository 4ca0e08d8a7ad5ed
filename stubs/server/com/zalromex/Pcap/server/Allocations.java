// Stands in for the app's server: asset-class rules shared by the investment checkup and My Total Retirement areas.
package com.zalromex.Pcap.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * How the server classifies holdings into the app's seven asset classes (names as the app's
 * Classification reads them: cash, intlBonds, usBonds, intlStocks, usStocks, alternatives,
 * unclassified), the target allocation of a risk profile, and the plain capital-market figures
 * (expected return, risk, a fixed ten-year history) the checkup and the managed-account advice
 * are computed from. Percentages are 0–100.
 */
final class Allocations {
    static final String[] CLASSES = {"cash", "intlBonds", "usBonds", "intlStocks", "usStocks", "alternatives"};
    static final String UNCLASSIFIED = "unclassified";
    static final String DEFAULT_RISK = "MEDIUM_RISK";

    private static final Map<String, String> LABELS = new LinkedHashMap<>();
    private static final Map<String, double[]> MARKET = new LinkedHashMap<>();
    private static final Map<String, double[]> TARGETS = new LinkedHashMap<>();
    private static final Map<String, String> PROFILE_NAMES = new LinkedHashMap<>();
    /** Yearly deviation from the expected return, in units of risk, for the last ten years (index 0 = last year). */
    private static final double[] EQUITY_YEARS = {0.55, -1.1, 0.9, 0.35, -0.15, 1.2, 0.4, -0.6, 0.8, 0.2};
    private static final double[] BOND_YEARS = {0.3, 0.5, -0.8, 0.6, 0.1, -1.0, 0.4, 0.9, -0.2, 0.2};

    static {
        LABELS.put("cash", "Cash");
        LABELS.put("intlBonds", "Intl Bonds");
        LABELS.put("usBonds", "U.S. Bonds");
        LABELS.put("intlStocks", "Intl Stocks");
        LABELS.put("usStocks", "U.S. Stocks");
        LABELS.put("alternatives", "Alternatives");
        LABELS.put(UNCLASSIFIED, "Unclassified");
        // expected annual return, risk (standard deviation), both in percent
        MARKET.put("cash", new double[]{2.0, 0.5});
        MARKET.put("intlBonds", new double[]{3.0, 6.0});
        MARKET.put("usBonds", new double[]{3.5, 5.0});
        MARKET.put("intlStocks", new double[]{7.0, 18.0});
        MARKET.put("usStocks", new double[]{8.0, 16.0});
        MARKET.put("alternatives", new double[]{6.0, 20.0});
        MARKET.put(UNCLASSIFIED, new double[]{5.0, 15.0});
        // target weights in the order of CLASSES
        TARGETS.put("NO_RISK", new double[]{20, 10, 50, 5, 15, 0});
        TARGETS.put("LOW_RISK", new double[]{10, 10, 45, 10, 25, 0});
        TARGETS.put("SOME_RISK", new double[]{5, 7, 38, 15, 35, 0});
        TARGETS.put("MEDIUM_RISK", new double[]{3, 5, 27, 20, 43, 2});
        TARGETS.put("HIGH_RISK", new double[]{2, 3, 10, 26, 55, 4});
        PROFILE_NAMES.put("NO_RISK", "Very conservative");
        PROFILE_NAMES.put("LOW_RISK", "Conservative");
        PROFILE_NAMES.put("SOME_RISK", "Moderately conservative");
        PROFILE_NAMES.put("MEDIUM_RISK", "Moderate");
        PROFILE_NAMES.put("HIGH_RISK", "Aggressive");
    }

    private Allocations() {
    }

    static String label(String assetClass) {
        return LABELS.getOrDefault(assetClass, "Unclassified");
    }

    /** The user's (SELF person's) risk tolerance, MEDIUM_RISK when unknown. */
    static String riskTolerance(UserState u) {
        String r = Json.str(u.self(), "userRiskTolerance", DEFAULT_RISK);
        return TARGETS.containsKey(r) ? r : DEFAULT_RISK;
    }

    static String riskProfileName(UserState u) {
        return PROFILE_NAMES.get(riskTolerance(u));
    }

    /** Target weights per class (CLASSES order, then unclassified at 0) of the user's risk profile. */
    static Map<String, Double> target(UserState u) {
        double[] w = TARGETS.get(riskTolerance(u));
        Map<String, Double> out = new LinkedHashMap<>();
        for (int i = 0; i < CLASSES.length; i++) out.put(CLASSES[i], w[i]);
        out.put(UNCLASSIFIED, 0d);
        return out;
    }

    /** The asset class of a holding: cash holdings, crypto as alternatives, else its security's class. */
    static String classOf(ServerState s, JsonObject h) {
        if ("Cash".equalsIgnoreCase(Json.str(h, "holdingType", "")) || "CASH".equalsIgnoreCase(Json.str(h, "ticker", ""))) {
            return "cash";
        }
        if (Json.bool(h, "isCrypto")) return "alternatives";
        JsonObject sec = Holdings.security(s, Json.str(h, "ticker"));
        String c = Json.str(h, "_assetClass", Json.str(sec, "_assetClass", ""));
        switch (c) {
            case "Cash":
                return "cash";
            case "Intl Bonds":
                return "intlBonds";
            case "U.S. Bonds":
                return "usBonds";
            case "Intl Stocks":
                return "intlStocks";
            case "U.S. Stocks":
                return "usStocks";
            case "Alternatives":
                return "alternatives";
            default:
                return UNCLASSIFIED;
        }
    }

    static boolean isStockClass(String assetClass) {
        return "usStocks".equals(assetClass) || "intlStocks".equals(assetClass);
    }

    /** Open investment accounts of the user, or those asked for (an unknown id is an error). */
    static List<JsonObject> investmentAccounts(UserState u, List<Long> ids) {
        List<JsonObject> out = new ArrayList<>();
        if (ids != null) {
            for (long id : ids) {
                JsonObject a = u.account(id);
                if (a == null) throw ApiError.notFound("account", id);
                out.add(a);
            }
            return out;
        }
        for (JsonObject a : u.accounts()) {
            if (Accounts.INVESTMENT.equals(Json.str(a, "productType")) && !Accounts.isClosed(a)) out.add(a);
        }
        return out;
    }

    static List<JsonObject> holdings(UserState u, List<JsonObject> accounts) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : accounts) out.addAll(u.holdingsOf(Json.lng(a, "userAccountId")));
        return out;
    }

    static double total(List<JsonObject> holdings) {
        double t = 0;
        for (JsonObject h : holdings) t += Json.num(h, "value");
        return t;
    }

    /** Value per class (CLASSES order, then unclassified). */
    static Map<String, Double> values(ServerState s, List<JsonObject> holdings) {
        Map<String, Double> out = new LinkedHashMap<>();
        for (String c : CLASSES) out.put(c, 0d);
        out.put(UNCLASSIFIED, 0d);
        for (JsonObject h : holdings) out.merge(classOf(s, h), Json.num(h, "value"), Double::sum);
        return out;
    }

    /** Shares of the total in percent, rounded to two places; all 0 when the total is 0. */
    static Map<String, Double> percents(Map<String, Double> values) {
        double total = 0;
        for (double v : values.values()) total += v;
        Map<String, Double> out = new LinkedHashMap<>();
        for (Map.Entry<String, Double> e : values.entrySet()) {
            out.put(e.getKey(), total == 0 ? 0 : Json.round(e.getValue() / total * 100, 2));
        }
        return out;
    }

    /** Expected annual return (percent) of a mix given in percent. */
    static double expectedReturn(Map<String, Double> pct) {
        double r = 0;
        for (Map.Entry<String, Double> e : pct.entrySet()) r += e.getValue() / 100 * MARKET.get(e.getKey())[0];
        return Json.round(r, 2);
    }

    /** Annual risk (standard deviation, percent) of a mix, with fixed correlations between groups. */
    static double risk(Map<String, Double> pct) {
        double var = 0;
        for (Map.Entry<String, Double> a : pct.entrySet()) {
            for (Map.Entry<String, Double> b : pct.entrySet()) {
                var += a.getValue() / 100 * b.getValue() / 100 * MARKET.get(a.getKey())[1] * MARKET.get(b.getKey())[1]
                        * correlation(a.getKey(), b.getKey());
            }
        }
        return Json.round(Math.sqrt(Math.max(0, var)), 2);
    }

    private static String group(String c) {
        if (c.equals("cash")) return "cash";
        return c.endsWith("Bonds") ? "bond" : "equity";
    }

    private static double correlation(String a, String b) {
        if (a.equals(b)) return 1;
        String ga = group(a), gb = group(b);
        if (ga.equals("cash") || gb.equals("cash")) return 0;
        if (ga.equals(gb)) return ga.equals("bond") ? 0.6 : 0.8;
        return 0.2;
    }

    /** The return (percent) of a mix in the year that lies yearsAgo (1–10) back. */
    static double historicalReturn(Map<String, Double> pct, int yearsAgo) {
        double r = 0;
        for (Map.Entry<String, Double> e : pct.entrySet()) {
            double[] m = MARKET.get(e.getKey());
            String g = group(e.getKey());
            double dev = g.equals("cash") ? 0 : (g.equals("bond") ? BOND_YEARS : EQUITY_YEARS)[(yearsAgo - 1) % 10];
            r += e.getValue() / 100 * (m[0] + m[1] * dev);
        }
        return r;
    }

    /** A mix of two classes, weight of the first in percent. */
    static Map<String, Double> mix(String first, double firstPct, String second) {
        Map<String, Double> out = new LinkedHashMap<>();
        for (String c : CLASSES) out.put(c, 0d);
        out.put(UNCLASSIFIED, 0d);
        out.put(first, firstPct);
        out.put(second, 100 - firstPct);
        return out;
    }

    /** Whole years from the SELF person's birthday (or stored age) to today. */
    static int age(UserState u, LocalDate today) {
        JsonObject self = u.self();
        JsonObject b = Json.child(self, "birthday");
        try {
            LocalDate born = LocalDate.of(Integer.parseInt(Json.str(b, "year", "")),
                    Integer.parseInt(Json.str(b, "month", "")), Integer.parseInt(Json.str(b, "day", "")));
            return java.time.Period.between(born, today).getYears();
        } catch (RuntimeException e) {
            return (int) Json.lng(self, "age", 40);
        }
    }

    static int retirementAge(UserState u) {
        return (int) Json.lng(u.self(), "retirementAge", 65);
    }

    static String money(double v) {
        return String.format(Locale.US, "$%,.0f", v);
    }

    static String pct(double v) {
        return String.format(Locale.US, "%.1f%%", v);
    }
}

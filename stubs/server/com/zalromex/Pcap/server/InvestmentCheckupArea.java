// Stands in for the app's server: investment checkup APIs (checkup sections, fund fee projection) of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Both replies are computed from the holdings of the user's open investment accounts (values and
 * classes from the securities of the data file) and the user's risk tolerance, whose target
 * allocation is the comparison point (see {@link Allocations}).
 * <ul>
 * <li>{@code api/invest/getInvestmentCheckup} userAccountIds ("[]" or absent = all open investment
 * accounts): spData {allocation, stock, cost} with the fields of the app's InvestmentCheckup model:
 * target vs current allocation per asset class, a ten-year history of both mixes, median and
 * 10%-worst projections to retirement age, risk and return of both mixes with the stocks/bonds
 * frontier, the largest individual stocks, sector and style weights against the S&amp;P 500 and a
 * tactical weighting (funds count as the market, single stocks by their sector), and the yearly fund fees; each section has a main takeaway and actions.</li>
 * <li>{@code api/fundfee/getFeeProjectionData}: spData {feeProjectionData[{year, fees}]}, the fund
 * fees paid in total after 0–30 years, the fund balance growing 5% a year.</li>
 * </ul>
 */
final class InvestmentCheckupArea implements Area {
    static final double FEE_GROWTH = 0.05;
    static final int FEE_YEARS = 30;

    /** App field name of each sector name of the securities. */
    private static final Map<String, String> SECTORS = new LinkedHashMap<>();
    private static final Map<String, Double> SP500_SECTORS = new LinkedHashMap<>();
    private static final Map<String, Double> TACTICAL_SECTORS = new LinkedHashMap<>();
    private static final String[] STYLES = {"largeCapValue", "largeCapCore", "largeCapGrowth", "midCapValue",
            "midCapCore", "midCapGrowth", "smallCapValue", "smallCapCore", "smallCapGrowth"};
    private static final double[] SP500_STYLES = {28, 33, 34, 1.5, 1.5, 1.5, 0.2, 0.1, 0.2};
    private static final double[] TACTICAL_STYLES = {25, 30, 25, 5, 5, 5, 2, 1, 2};
    /** How a broad stock fund spreads over the style grid. */
    private static final double[] FUND_STYLES = {24, 24, 24, 6, 6, 6, 3.34, 3.33, 3.33};

    static {
        SECTORS.put("Basic Materials", "materials");
        SECTORS.put("Communication Services", "communication");
        SECTORS.put("Consumer Cyclical", "consumerCyclicals");
        SECTORS.put("Consumer Defensive", "consumerDefensive");
        SECTORS.put("Energy", "energy");
        SECTORS.put("Financial Services", "financials");
        SECTORS.put("Healthcare", "healthCare");
        SECTORS.put("Industrials", "industrials");
        SECTORS.put("Technology", "technology");
        SECTORS.put("Utilities", "utilities");
        double[] sp = {4.5, 9.0, 10.5, 6.0, 4.0, 13.0, 12.0, 8.5, 30.0, 2.5};
        double[] tactical = {4, 8, 10, 7, 5, 14, 13, 10, 26, 3};
        int i = 0;
        for (String f : SECTORS.values()) {
            SP500_SECTORS.put(f, sp[i]);
            TACTICAL_SECTORS.put(f, tactical[i]);
            i++;
        }
    }

    @Override
    public void register(Routes r) {
        r.on("api/invest/getInvestmentCheckup", this::checkup);
        r.on("api/fundfee/getFeeProjectionData", this::feeProjection);
    }

    private static List<JsonObject> holdings(Call c) {
        return Allocations.holdings(c.user(), Allocations.investmentAccounts(c.user(), c.longListParam("userAccountIds")));
    }

    private JsonElement checkup(Call c) {
        UserState u = c.user();
        List<JsonObject> holdings = holdings(c);
        JsonObject d = new JsonObject();
        d.add("allocation", allocation(c, u, holdings));
        d.add("stock", stock(c, holdings));
        d.add("cost", cost(holdings));
        return d;
    }

    // ---------------------------------------------------------------- allocation

    private static JsonObject allocation(Call c, UserState u, List<JsonObject> holdings) {
        double total = Allocations.total(holdings);
        Map<String, Double> current = Allocations.percents(Allocations.values(c.state, holdings));
        Map<String, Double> target = Allocations.target(u);
        String profile = Allocations.riskProfileName(u);
        boolean managed = isManaged(u);

        JsonObject a = new JsonObject();
        double stocksNow = current.get("usStocks") + current.get("intlStocks");
        double stocksTarget = target.get("usStocks") + target.get("intlStocks");
        a.addProperty("mainTakeaway", total == 0
                ? "Link an investment account to check your allocation."
                : "Your portfolio is " + Allocations.pct(stocksNow) + " stocks; the " + profile.toLowerCase()
                + " target is " + Allocations.pct(stocksTarget) + ".");
        a.add("actions", allocationActions(u, managed));

        JsonObject summary = sub("Your " + profile.toLowerCase() + " target: " + Allocations.pct(stocksTarget) + " stocks, "
                        + Allocations.pct(target.get("usBonds") + target.get("intlBonds")) + " bonds, "
                        + Allocations.pct(target.get("cash")) + " cash.",
                "The target follows your risk tolerance (" + profile + "). It spreads your savings over asset classes that "
                        + "tend to move differently, so one market does not decide your outcome.");
        a.add("targetAllocationSummary", summary);

        // ten years of both mixes, from the current balance
        int year = c.today().getYear();
        JsonArray userSeries = new JsonArray(), targetSeries = new JsonArray();
        double uv = total, tv = total;
        for (int back = 10; back >= 0; back--) {
            if (back < 10) {
                uv *= 1 + Allocations.historicalReturn(current, back + 1) / 100;
                tv *= 1 + Allocations.historicalReturn(target, back + 1) / 100;
            }
            userSeries.add(point("year", year - back, "value", Json.money(uv)));
            targetSeries.add(point("year", year - back, "value", Json.money(tv)));
        }
        JsonObject hist = sub(Allocations.money(total) + " invested 10 years ago in your mix would be "
                        + Allocations.money(uv) + " today; in the target mix " + Allocations.money(tv) + ".",
                "Both lines start from your current balance and apply each year's asset-class returns to the mix.");
        JsonObject histData = new JsonObject();
        histData.add("userSeries", userSeries);
        histData.add("targetSeries", targetSeries);
        hist.add("data", histData);
        a.add("historicalAssetClassPerformance", hist);

        // projections to retirement
        int years = Math.max(1, Allocations.retirementAge(u) - Allocations.age(u, c.today()));
        JsonObject mc = sub("By age " + Allocations.retirementAge(u) + " your portfolio could reach "
                        + Allocations.money(median(total, current, years)) + " in a median market, "
                        + Allocations.money(median(total, target, years)) + " with the target mix.",
                "Projections over " + years + " years from your current balance, without further savings. The 10% worst "
                        + "outcome is what 9 in 10 markets would beat.");
        JsonObject mcData = new JsonObject();
        mcData.add("medianScenario", scenario(median(total, current, years), median(total, target, years)));
        mcData.add("unfavorableScenario", scenario(unfavorable(total, current, years), unfavorable(total, target, years)));
        mc.add("data", mcData);
        a.add("monteCarlo", mc);

        // risk and return
        JsonObject userPoint = riskPoint(current), targetPoint = riskPoint(target);
        JsonObject ef = sub("Your mix: " + Allocations.pct(Json.num(userPoint, "expectedReturn")) + " expected return at "
                        + Allocations.pct(Json.num(userPoint, "risk")) + " risk; target: "
                        + Allocations.pct(Json.num(targetPoint, "expectedReturn")) + " at "
                        + Allocations.pct(Json.num(targetPoint, "risk")) + ".",
                "Risk is the yearly swing of returns. The curve joins all mixes of U.S. bonds and U.S. stocks.");
        JsonObject efData = new JsonObject();
        efData.add("stocksPoint", riskPoint(Allocations.mix("usStocks", 100, "usBonds")));
        efData.add("bondsPoint", riskPoint(Allocations.mix("usBonds", 100, "usStocks")));
        efData.add("targetPoint", targetPoint);
        efData.add("userPoint", userPoint);
        JsonArray series = new JsonArray();
        for (int s = 0; s <= 100; s += 10) series.add(riskPoint(Allocations.mix("usStocks", s, "usBonds")));
        efData.add("series", series);
        ef.add("data", efData);
        a.add("efficientFrontier", ef);

        // per asset class
        JsonObject set = new JsonObject();
        String over = null, under = null;
        double maxOver = 0, maxUnder = 0;
        for (String cls : current.keySet()) {
            JsonObject e = new JsonObject();
            double diff = Json.round(current.get(cls) - target.get(cls), 2);
            e.addProperty("name", Allocations.label(cls));
            e.addProperty("userAllocation", current.get(cls));
            e.addProperty("targetAllocation", target.get(cls));
            e.addProperty("difference", diff);
            set.add(cls, e);
            if (diff > maxOver) {
                maxOver = diff;
                over = cls;
            }
            if (diff < maxUnder) {
                maxUnder = diff;
                under = cls;
            }
        }
        JsonObject aca = sub(over == null && under == null ? "Your allocation matches your target."
                        : "Most overweight: " + (over == null ? "none" : Allocations.label(over) + " (+" + Allocations.pct(maxOver) + ")")
                        + "; most underweight: " + (under == null ? "none" : Allocations.label(under) + " (" + Allocations.pct(maxUnder) + ")") + ".",
                "Each bar shows how far an asset class is from its target share.");
        JsonObject acaData = new JsonObject();
        acaData.add("allocationSet", set);
        aca.add("data", acaData);
        a.add("assetClassAllocation", aca);
        return a;
    }

    /** Enrolled in a managed program (MTR or online advice), as the funnel attributes tell. */
    static boolean isManaged(UserState u) {
        String s = Json.str(u.funnelAttributes(), "maEnrollmentStatus", "");
        return "MTR".equals(s) || "ONLINE_ADVICE".equals(s);
    }

    private static JsonArray allocationActions(UserState u, boolean managed) {
        JsonArray actions = new JsonArray();
        if (!managed && Json.bool(u.funnelAttributes(), "offerMtr")) {
            actions.add(action("MTR", "Get your plan managed", "#/my-total-retirement",
                    "We can keep your retirement plan at its target allocation for you."));
        }
        actions.add(action("STOCKS", "Check your stocks", "#/investment-checkup/stocks",
                "See how concentrated your stocks are and how they compare with the market."));
        actions.add(action("COSTS", "Review your fund fees", "#/investment-checkup/costs",
                "See what your funds cost you each year."));
        return actions;
    }

    private static double median(double total, Map<String, Double> mix, int years) {
        return Json.money(total * Math.pow(1 + Allocations.expectedReturn(mix) / 100, years));
    }

    private static double unfavorable(double total, Map<String, Double> mix, int years) {
        double r = (Allocations.expectedReturn(mix) - 1.2816 * Allocations.risk(mix) / Math.sqrt(years)) / 100;
        return Json.money(total * Math.pow(1 + r, years));
    }

    private static JsonObject scenario(double user, double target) {
        JsonObject o = new JsonObject();
        o.addProperty("userBalance", user);
        o.addProperty("targetBalance", target);
        return o;
    }

    private static JsonObject riskPoint(Map<String, Double> mix) {
        JsonObject o = new JsonObject();
        o.addProperty("risk", Allocations.risk(mix));
        o.addProperty("expectedReturn", Allocations.expectedReturn(mix));
        return o;
    }

    // ---------------------------------------------------------------- stocks

    private static JsonObject stock(Call c, List<JsonObject> holdings) {
        double total = Allocations.total(holdings);
        JsonObject s = new JsonObject();

        List<JsonObject> stocks = new ArrayList<>();
        for (JsonObject h : holdings) {
            if ("Stock".equalsIgnoreCase(Json.str(h, "holdingType", "")) && !Json.bool(h, "isCrypto")) stocks.add(h);
        }
        stocks.sort(Comparator.comparingDouble((JsonObject h) -> Json.num(h, "value")).reversed());
        JsonArray top = new JsonArray();
        for (JsonObject h : stocks.subList(0, Math.min(10, stocks.size()))) {
            JsonObject t = new JsonObject();
            t.addProperty("ticker", Json.str(h, "ticker", ""));
            t.addProperty("percentage", total == 0 ? 0 : Json.round(Json.num(h, "value") / total * 100, 2));
            top.add(t);
        }
        JsonObject concentration;
        if (top.size() == 0) {
            concentration = sub("You hold no individual stocks; your stocks come through funds.",
                    "Funds spread each dollar over many companies, so no single company can sink your portfolio.");
        } else {
            JsonObject first = top.get(0).getAsJsonObject();
            double p = Json.num(first, "percentage");
            concentration = sub("Your largest stock, " + Json.str(first, "ticker") + ", is " + Allocations.pct(p)
                            + " of your portfolio" + (p > 7 ? ", a high concentration." : "."),
                    "A single stock above 7% of your portfolio ties your outcome to one company; above 3% deserves a look.");
        }
        concentration.add("topHoldings", top);
        s.add("concentration", concentration);

        // sector and style weights of the stock part
        Map<String, Double> sectorValues = new LinkedHashMap<>();
        for (String f : SECTORS.values()) sectorValues.put(f, 0d);
        double[] styleValues = new double[STYLES.length];
        double stockTotal = 0;
        for (JsonObject h : holdings) {
            if (!Allocations.isStockClass(Allocations.classOf(c.state, h))) continue;
            double v = Json.num(h, "value");
            stockTotal += v;
            String sector = sectorOf(c.state, h);
            if (!"Stock".equalsIgnoreCase(Json.str(h, "holdingType", ""))) {
                // a fund holds the market: its value spreads like the S&P 500 sectors
                for (Map.Entry<String, Double> e : SP500_SECTORS.entrySet()) {
                    sectorValues.merge(e.getKey(), v * e.getValue() / 100, Double::sum);
                }
            } else if (sector != null) {
                sectorValues.merge(sector, v, Double::sum);
            }
            double[] spread = styleSpread(h, sector);
            for (int i = 0; i < STYLES.length; i++) styleValues[i] += v * spread[i] / 100;
        }
        JsonObject userSectors = new JsonObject();
        double sectorTotal = 0;
        for (double v : sectorValues.values()) sectorTotal += v;
        for (Map.Entry<String, Double> e : sectorValues.entrySet()) {
            userSectors.addProperty(e.getKey(), sectorTotal == 0 ? 0 : Json.round(e.getValue() / sectorTotal * 100, 2));
        }
        JsonObject sector = market(userSectors, toJson(TACTICAL_SECTORS), toJson(SP500_SECTORS), "sector");
        s.add("sector", sector);

        JsonObject userStyles = new JsonObject(), tactical = new JsonObject(), sp500 = new JsonObject();
        for (int i = 0; i < STYLES.length; i++) {
            userStyles.addProperty(STYLES[i], stockTotal == 0 ? 0 : Json.round(styleValues[i] / stockTotal * 100, 2));
            tactical.addProperty(STYLES[i], TACTICAL_STYLES[i]);
            sp500.addProperty(STYLES[i], SP500_STYLES[i]);
        }
        s.add("marketCap", market(userStyles, tactical, sp500, "style"));

        s.addProperty("mainTakeaway", top.size() == 0 ? Json.str(concentration, "takeaway")
                : Json.str(concentration, "takeaway") + " " + Json.str(sector, "takeaway"));
        JsonArray actions = new JsonArray();
        actions.add(action("ALLOCATION", "Check your allocation", "#/investment-checkup/allocation",
                "Compare your asset classes with your target."));
        s.add("actions", actions);
        return s;
    }

    private static String sectorOf(ServerState s, JsonObject h) {
        JsonObject sec = Holdings.security(s, Json.str(h, "ticker"));
        return SECTORS.get(Json.str(h, "_sector", Json.str(sec, "_sector", "")));
    }

    /** Style grid weights (percent) of one stock holding: funds spread over the grid, single stocks sit in one cell. */
    private static double[] styleSpread(JsonObject h, String sector) {
        String type = Json.str(h, "holdingType", "");
        double[] out = new double[STYLES.length];
        if (!"Stock".equalsIgnoreCase(type)) return FUND_STYLES.clone();
        int cell;
        if ("technology".equals(sector) || "communication".equals(sector) || "consumerCyclicals".equals(sector)) {
            cell = 2; // large cap growth
        } else if ("industrials".equals(sector) || sector == null) {
            cell = 4; // mid cap core
        } else {
            cell = 0; // large cap value
        }
        out[cell] = 100;
        return out;
    }

    /** A sector or style subsection: takeaways name the largest overweight against each comparison. */
    private static JsonObject market(JsonObject user, JsonObject tactical, JsonObject sp500, String what) {
        JsonObject o = new JsonObject();
        o.addProperty("takeaway", overweight(user, tactical, what, "the tactical weighting"));
        o.addProperty("explanation", "Tactical weighting is our view of a balanced " + what + " mix for the years ahead.");
        o.addProperty("takeawaySP500", overweight(user, sp500, what, "the S&P 500"));
        o.addProperty("explanationSP500", "The S&P 500 weights each " + what + " by the market value of its companies.");
        o.add("user", user);
        o.add("tactical", tactical);
        o.add("SP500", sp500);
        return o;
    }

    private static String overweight(JsonObject user, JsonObject compare, String what, String name) {
        String best = null;
        double max = 0, sum = 0;
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            double d = e.getValue().getAsDouble() - Json.num(compare, e.getKey());
            sum += e.getValue().getAsDouble();
            if (d > max) {
                max = d;
                best = e.getKey();
            }
        }
        if (sum == 0) return "You hold no stocks to compare by " + what + ".";
        if (best == null) return "Your stocks are spread like " + name + ".";
        return "Your stocks lean most to " + readable(best) + ": " + Allocations.pct(max) + " more than " + name + ".";
    }

    private static String readable(String field) {
        StringBuilder sb = new StringBuilder();
        for (char ch : field.toCharArray()) {
            if (Character.isUpperCase(ch)) sb.append(' ').append(Character.toLowerCase(ch));
            else sb.append(ch);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- costs

    /** Yearly fees and fund value of the holdings that have an expense ratio. */
    private static double[] fees(List<JsonObject> holdings) {
        double fees = 0, value = 0;
        for (JsonObject h : holdings) {
            double er = Json.num(h, "fundFees", -1);
            if (er > 0) {
                fees += Json.num(h, "value") * er;
                value += Json.num(h, "value");
            }
        }
        return new double[]{fees, value};
    }

    private static JsonObject cost(List<JsonObject> holdings) {
        double[] f = fees(holdings);
        double ratio = f[1] == 0 ? 0 : f[0] / f[1] * 100;
        JsonObject cost = new JsonObject();
        cost.addProperty("mainTakeaway", f[1] == 0 ? "None of your holdings charges fund fees."
                : "You pay about " + Allocations.money(f[0]) + " a year in fund fees.");
        JsonArray actions = new JsonArray();
        actions.add(action("HOLDINGS", "See your holdings", "#/portfolio/holdings", "Review every holding and its fees."));
        cost.add("actions", actions);
        JsonObject fundFees = sub(f[1] == 0 ? "You pay no fund fees."
                        : "Your funds cost " + String.format(java.util.Locale.US, "%.2f%%", ratio) + " a year on average, about "
                        + Allocations.money(f[0]) + ".",
                "Over " + FEE_YEARS + " years, with your funds growing 5% a year, these fees add up to "
                        + Allocations.money(cumulativeFees(f, FEE_YEARS)) + ".");
        cost.add("fundFees", fundFees);
        return cost;
    }

    /** Fees paid in total after the given number of years, the fund value growing FEE_GROWTH a year. */
    static double cumulativeFees(double[] feesAndValue, int years) {
        double ratio = feesAndValue[1] == 0 ? 0 : feesAndValue[0] / feesAndValue[1];
        double sum = 0;
        for (int k = 1; k <= years; k++) sum += feesAndValue[1] * Math.pow(1 + FEE_GROWTH, k) * ratio;
        return Json.money(sum);
    }

    private JsonElement feeProjection(Call c) {
        double[] f = fees(holdings(c));
        JsonArray list = new JsonArray();
        for (int y = 0; y <= FEE_YEARS; y++) list.add(point("year", y, "fees", cumulativeFees(f, y)));
        JsonObject d = new JsonObject();
        d.add("feeProjectionData", list);
        return d;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject sub(String takeaway, String explanation) {
        JsonObject o = new JsonObject();
        o.addProperty("takeaway", takeaway);
        o.addProperty("explanation", explanation);
        return o;
    }

    private static JsonObject action(String key, String title, String url, String summary) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("title", title);
        o.addProperty("url", url);
        o.addProperty("summary", summary);
        return o;
    }

    private static JsonObject point(String xName, int x, String yName, double y) {
        JsonObject o = new JsonObject();
        o.addProperty(xName, x);
        o.addProperty(yName, y);
        return o;
    }

    private static JsonObject toJson(Map<String, Double> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Double> e : m.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }
}

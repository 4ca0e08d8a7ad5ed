// Stands in for the app's server: the retirement planner API of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The retirement plan ({@link Planning}): {@code api/invest/getMyLifeInput}, {@code getMyLife}
 * (whatIf: a profile to project instead of the stored one), {@code saveMyLifeGoals} (goals: the
 * plan's goals; new ones, without a key or with the app's own "goalKey_…", get a key), {@code removeMyLifeGoals} (goals: keys), {@code saveMyLifePlan}
 * (input: the profile whose assumptions are kept), {@code getRecommendation}, and the yearly
 * retirement withdrawal plan {@code api/account/getRetirementCashFlow} / {@code setRetirementCashFlow}
 * (target ≥ 0, syncWithRP). The plan's replies carry the investments' asset-class mix against
 * the target of the risk profile.
 */
final class RetirementPlannerArea implements Area {
    private static final List<String> CATEGORIES;

    static {
        String[] all = Arrays.copyOf(Planning.INCOME_CATEGORIES, Planning.INCOME_CATEGORIES.length + Planning.SPENDING_CATEGORIES.length);
        System.arraycopy(Planning.SPENDING_CATEGORIES, 0, all, Planning.INCOME_CATEGORIES.length, Planning.SPENDING_CATEGORIES.length);
        CATEGORIES = Arrays.asList(all);
    }

    @Override
    public void register(Routes r) {
        r.on("api/invest/getMyLifeInput", this::getMyLifeInput);
        r.on("api/invest/getMyLife", this::getMyLife);
        r.on("api/invest/saveMyLifeGoals", this::saveMyLifeGoals);
        r.on("api/invest/removeMyLifeGoals", this::removeMyLifeGoals);
        r.on("api/invest/saveMyLifePlan", this::saveMyLifePlan);
        r.on("api/invest/getRecommendation", this::getRecommendation);
        r.on("api/account/getRetirementCashFlow", this::getRetirementCashFlow);
        r.on("api/account/setRetirementCashFlow", this::setRetirementCashFlow);
    }

    /** First use: the profile the questions start from, without a projection. */
    private JsonElement getMyLifeInput(Call c) {
        JsonObject profile = Planning.profile(c.user(), c.today());
        JsonObject out = new JsonObject();
        out.add("profile", profile);
        out.add("whatIf", profile.deepCopy());
        return out;
    }

    private JsonElement getMyLife(Call c) {
        // The app asks for the plan (not its input) once the first-use questions are answered:
        // the built-in goals take the answers, and the first-use state ends.
        Planning.endFirstUse(c.user(), c.today());
        JsonObject profile = Planning.profile(c.user(), c.today());
        JsonObject whatIf = null;
        if (c.has("whatIf")) {
            JsonElement e = Planning.jsonParam(c, "whatIf");
            if (!e.isJsonObject()) throw ApiError.badParam("whatIf", "is not a profile");
            whatIf = e.getAsJsonObject();
            for (JsonObject g : Json.objects(Json.array(whatIf, "goals"))) checkGoal(g);
        }
        return withAllocation(c, Planning.myLifeResult(profile, whatIf, c.today()));
    }

    /**
     * The plan's asset-class part: the investment accounts' mix (the checkup's classes and market
     * figures) against the target of the risk profile. A mix with more risk than the target's by 2
     * points is TOO_AGGRESSIVE; one whose expected return is 1 point (0.25) below it is
     * TOO_CONSERVATIVE (CONSERVATIVE), and then the target spending potential is the plan's plus
     * what the target mix's return adds over the current one's. Nothing without holdings.
     */
    private static JsonObject withAllocation(Call c, JsonObject result) {
        UserState u = c.user();
        List<JsonObject> holdings = Allocations.holdings(u, Allocations.investmentAccounts(u, null));
        if (Allocations.total(holdings) <= 0) return result;
        Map<String, Double> current = Allocations.percents(Allocations.values(c.state, holdings)), target = Allocations.target(u);
        double userReturn = Allocations.expectedReturn(current), targetReturn = Allocations.expectedReturn(target);
        double userRisk = Allocations.risk(current), targetRisk = Allocations.risk(target);
        String type = userRisk > targetRisk + 2 ? "TOO_AGGRESSIVE" : userReturn < targetReturn - 1 ? "TOO_CONSERVATIVE"
                : userReturn < targetReturn - 0.25 ? "CONSERVATIVE" : "ON_TARGET";
        JsonObject set = new JsonObject();
        for (String k : current.keySet()) {
            JsonObject e = new JsonObject();
            e.addProperty("userAllocation", current.get(k));
            e.addProperty("targetAllocation", target.get(k));
            e.addProperty("difference", Json.round(target.get(k) - current.get(k), 2));
            set.add(k, e);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("userExpectedReturn", userReturn);
        summary.addProperty("userStandardDeviation", userRisk);
        summary.addProperty("targetExpectedReturn", targetReturn);
        summary.addProperty("targetStandardDeviation", targetRisk);
        summary.addProperty("targetAllocationLabel", Allocations.riskProfileName(u));
        summary.addProperty("targetAllocationDescription", String.format(Locale.US,
                "A %s mix expects %.1f%% a year at %.1f%% risk; yours expects %.1f%% at %.1f%% risk.",
                Allocations.riskProfileName(u).toLowerCase(Locale.ROOT), targetReturn, targetRisk, userReturn, userRisk));
        summary.addProperty("returnType", type);
        JsonObject data = new JsonObject();
        data.add("allocationSet", set);
        data.add("summary", summary);
        JsonObject allocation = new JsonObject();
        allocation.add("data", data);
        allocation.addProperty("takeaway", "ON_TARGET".equals(type) ? "Your investments are in line with your target mix."
                : "Your investments differ from your target mix.");
        allocation.addProperty("explanation", "Current and target shares of each asset class of your investment accounts.");
        result.add("assetClassAllocation", allocation);
        // The plan projected with the target mix's return (and 2.5 points less for the poor case).
        JsonObject shown = result.getAsJsonObject("whatIf");
        JsonObject pd = result.getAsJsonObject("projection").getAsJsonObject("data");
        int age = (int) Json.lng(shown, "age", 40);
        double[] m = Planning.run(shown, c.today(), Planning.realReturn(shown, targetReturn / 100), -1);
        double[] w = Planning.run(shown, c.today(), Planning.realReturn(shown, targetReturn / 100 - 0.025), -1);
        JsonArray medianTarget = new JsonArray(), worseTarget = new JsonArray();
        for (int i = 0; i < m.length; i++) {
            medianTarget.add(Planning.point(age + i, m[i]));
            worseTarget.add(Planning.point(age + i, w[i]));
        }
        pd.add("medianTargetSeries", medianTarget);
        pd.add("worseTargetSeries", worseTarget);
        if (type.endsWith("CONSERVATIVE")) {
            JsonObject td = result.getAsJsonObject("thermometer").getAsJsonObject("data");
            double gain = potential(shown, c.today(), targetReturn / 100) - potential(shown, c.today(), userReturn / 100);
            td.addProperty("annualTargetRetirementSpendingPotential",
                    Math.max(0, (int) Math.floor(Json.num(td, "annualRetirementSpendingPotential") + gain)));
        }
        return result;
    }

    /** The highest retirement spending the plan carries to the end at a nominal return. */
    private static double potential(JsonObject profile, LocalDate today, double nominal) {
        double real = Planning.realReturn(profile, nominal), lo = 0, hi = 1_000_000;
        for (int i = 0; i < 40; i++) {
            double mid = (lo + hi) / 2;
            if (Planning.lasts(Planning.run(profile, today, real, mid))) lo = mid;
            else hi = mid;
        }
        return lo;
    }

    private static void checkGoal(JsonObject g) {
        String cat = Json.str(g, "goalCategoryKey", "");
        if (!CATEGORIES.contains(cat)) throw ApiError.badParam("goals", "has an unknown goal category " + cat);
        JsonElement amount = g.get("annualAmount");
        if (amount == null || amount.isJsonNull() || Json.num(g, "annualAmount", -1) < 0) {
            throw new ApiError(ApiError.INVALID_PARAMETER, "Please enter an amount for " + Planning.label(cat) + ".");
        }
    }

    private JsonElement saveMyLifeGoals(Call c) {
        UserState u = c.user();
        JsonElement e = Planning.jsonParam(c, "goals");
        if (!e.isJsonArray()) throw ApiError.badParam("goals", "is not a JSON array");
        List<JsonObject> sent = Json.objects(e.getAsJsonArray());
        for (JsonObject g : sent) {
            checkGoal(g);
            String key = Json.str(g, "goalKey", "");
            if (!Planning.isNewGoalKey(key) && Planning.goal(u, c.today(), key) == null) throw ApiError.notFound("goal", key);
        }
        JsonArray goals = Planning.goals(u, c.today());
        for (JsonObject g : sent) {
            JsonObject stored = g.deepCopy();
            stored.remove("class");
            String key = Json.str(g, "goalKey", "");
            if (Planning.isNewGoalKey(key) && Planning.goal(u, c.today(), key) == null) {
                stored.addProperty("goalKey", Planning.nextGoalKey(u));
                goals.add(stored);
            } else {
                JsonObject old = Planning.goal(u, c.today(), key);
                goals.set(indexOf(goals, old), stored);
            }
        }
        return null;
    }

    private static int indexOf(JsonArray a, JsonObject item) {
        for (int i = 0; i < a.size(); i++) if (a.get(i) == item) return i;
        return -1;
    }

    private JsonElement removeMyLifeGoals(Call c) {
        UserState u = c.user();
        List<String> keys = c.listParam("goals");
        if (keys == null) throw ApiError.badParam("goals", "is required");
        for (String key : keys) {
            JsonObject g = Planning.goal(u, c.today(), key);
            if (g == null) throw ApiError.notFound("goal", key);
            if (Planning.isBuiltIn(Json.str(g, "goalCategoryKey"))) {
                throw new ApiError(ApiError.INVALID_REQUEST, "The goal " + key + " can not be removed.");
            }
        }
        for (String key : keys) Json.remove(Planning.goals(u, c.today()), Planning.goal(u, c.today(), key));
        return null;
    }

    /** Keeps the assumptions of the profile sent (and the retirement age, a person's field). */
    private JsonElement saveMyLifePlan(Call c) {
        UserState u = c.user();
        JsonElement e = Planning.jsonParam(c, "input");
        if (!e.isJsonObject()) throw ApiError.badParam("input", "is not a profile");
        JsonObject input = e.getAsJsonObject();
        JsonObject stored = Planning.stored(u, c.today());
        double tax = Json.num(input, "taxRate", Json.num(stored, "taxRate"));
        double inflation = Json.num(input, "inflationRate", Json.num(stored, "inflationRate"));
        if (tax < 0 || tax > 100) throw ApiError.badParam("input", "has a tax rate out of range: " + tax);
        if (inflation < 0 || inflation > 20) throw ApiError.badParam("input", "has an inflation rate out of range: " + inflation);
        stored.addProperty("taxRate", tax);
        stored.addProperty("inflationRate", inflation);
        for (String k : new String[]{"savingsIncreaseRate", "safeWithdrawRate"}) {
            if (input.has(k) && !input.get(k).isJsonNull()) stored.addProperty(k, Json.num(input, k));
        }
        String risk = Json.str(input, "riskTolerance", "");
        if (!risk.isEmpty()) stored.addProperty("riskTolerance", risk);
        int retirementAge = (int) Json.lng(input, "retirementAge", -1);
        if (retirementAge > 0 && u.self() != null) u.self().addProperty("retirementAge", retirementAge);
        return withAllocation(c, Planning.myLifeResult(Planning.profile(u, c.today()), null, c.today()));
    }

    /**
     * Idle cash: cash beyond six months of retirement spending, kept at 0.5% against invested at
     * the plan's return until retirement.
     */
    private JsonElement getRecommendation(Call c) {
        UserState u = c.user();
        LocalDate today = c.today();
        JsonObject profile = Planning.profile(u, today);
        double cash = 0;
        for (JsonObject a : Planning.openAccounts(u)) {
            if (Accounts.BANK.equals(Json.str(a, "productType"))) cash += Json.num(a, "balance");
        }
        double reserve = Json.num(profile, "annualRetirementSpending") / 2;
        double idle = Json.money(Math.max(0, cash - reserve));
        JsonObject out = new JsonObject();
        JsonArray actions = new JsonArray();
        out.add("actions", actions);
        if (idle <= 0) {
            out.addProperty("mainTakeaway", "Your cash is in line with your emergency needs.");
            return out;
        }
        int age = (int) Json.lng(profile, "age", 40);
        int retirementAge = Math.max(age + 1, (int) Json.lng(profile, "retirementAge", 65));
        double invested = Planning.realReturn(profile, Planning.nominalReturn(Json.str(profile, "riskTolerance")));
        double kept = Planning.realReturn(profile, 0.005);
        JsonArray series = new JsonArray();
        series.add(series("Kept in cash", age, retirementAge, idle, kept));
        series.add(series("Invested", age, retirementAge, idle, invested));
        double gain = idle * (Math.pow(1 + invested, retirementAge - age) - Math.pow(1 + kept, retirementAge - age));
        JsonObject rec = new JsonObject();
        rec.addProperty("type", "IDLE_CASH");
        rec.addProperty("takeaway", String.format(Locale.US, "Investing $%,.0f of idle cash could add $%,.0f by age %d.",
                idle, gain, retirementAge));
        rec.addProperty("explanation", String.format(Locale.US, "You hold $%,.0f in cash; six months of retirement spending is $%,.0f.",
                cash, reserve));
        JsonObject sub = new JsonObject();
        sub.addProperty("tag", "Idle cash");
        sub.addProperty("type", "single_value");
        JsonObject number = new JsonObject();
        number.addProperty("format", "currency");
        number.addProperty("value", idle);
        sub.add("number", number);
        rec.add("subheader", sub);
        rec.add("series", series);
        out.add("IDLE_CASH", rec);
        out.addProperty("mainTakeaway", String.format(Locale.US, "You have $%,.0f of idle cash.", idle));
        JsonObject action = new JsonObject();
        action.addProperty("type", "URL");
        action.addProperty("label", "Review emergency fund");
        action.addProperty("key", "EMERGENCY_FUND");
        action.addProperty("url", "#/savings-planner/emergency-fund");
        actions.add(action);
        return out;
    }

    private static JsonObject series(String name, int from, int to, double start, double rate) {
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        JsonArray data = new JsonArray();
        for (int age = from; age <= to; age++) {
            JsonObject p = new JsonObject();
            p.addProperty("x", age);
            p.addProperty("y", Json.money(start * Math.pow(1 + rate, age - from)));
            data.add(p);
        }
        s.add("data", data);
        return s;
    }

    // ---------------------------------------------------------------- yearly withdrawal plan

    static JsonObject cashFlowState(UserState u) {
        return Json.childOrNew(u.data(), "_retirementCashFlow");
    }

    /** Withdrawals this year: money taken out of investment accounts (debits that are not fees). */
    static double withdrawnThisYear(UserState u, JsonObject account, LocalDate today) {
        double s = 0;
        long id = Json.lng(account, "userAccountId");
        for (JsonObject t : u.transactions()) {
            if (Json.lng(t, "userAccountId") != id || Json.bool(t, "isCredit") || Json.bool(t, "isCost")) continue;
            if (!Transactions.within(t, today.withDayOfYear(1), today)) continue;
            s += Json.num(t, "amount");
        }
        return s;
    }

    private JsonElement getRetirementCashFlow(Call c) {
        UserState u = c.user();
        LocalDate today = c.today();
        JsonObject profile = Planning.profile(u, today);
        JsonObject st = cashFlowState(u);
        double spending = c.has("annualRetirementSpending") ? c.requireDouble("annualRetirementSpending")
                : Json.num(profile, "annualRetirementSpending");
        double income = Json.num(profile, "socialSecurityAmount") + Json.num(profile, "spouseSocialSecurityAmount", 0);
        double rpWithdrawal = Json.money(Math.max(0, spending - income));
        boolean sync = !st.has("syncWithRP") || Json.bool(st, "syncWithRP");
        double target = sync ? rpWithdrawal : Json.num(st, "target");
        double[] plan = new double[3], withdrawn = new double[3];
        String[] names = {"taxable", "taxDeferred", "taxFree"};
        double total = 0;
        for (JsonObject a : Planning.openAccounts(u)) {
            if (!Accounts.INVESTMENT.equals(Json.str(a, "productType"))) continue;
            int k = Arrays.asList(names).indexOf(SavingsPlannerArea.taxCategory(a));
            if (k < 0) continue;
            plan[k] += Json.num(a, "balance");
            total += Json.num(a, "balance");
            withdrawn[k] += withdrawnThisYear(u, a, today);
        }
        JsonArray portfolio = new JsonArray();
        double current = 0;
        for (int k = 0; k < 3; k++) {
            JsonObject p = new JsonObject();
            p.addProperty("name", names[k]);
            p.addProperty("plan", Json.money(total == 0 ? 0 : target * plan[k] / total));
            p.addProperty("withdrawal", Json.money(withdrawn[k]));
            current += withdrawn[k];
            portfolio.add(p);
        }
        JsonObject out = new JsonObject();
        out.addProperty("target", Json.money(target));
        out.addProperty("syncWithRP", sync);
        out.addProperty("RPWithdrawal", rpWithdrawal);
        out.addProperty("isClient", Json.bool(u.funnelAttributes(), "isClient"));
        out.addProperty("current", Json.money(current));
        out.add("portfolio", portfolio);
        out.addProperty("isRetired", Json.bool(u.self(), "isRetired"));
        return out;
    }

    private JsonElement setRetirementCashFlow(Call c) {
        JsonObject st = cashFlowState(c.user());
        String raw = c.param("target", "").replace("$", "").replace(",", "").trim();
        double target;
        try {
            target = Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.INVALID_PARAMETER, "Please enter a yearly withdrawal target.");
        }
        if (target < 0) throw new ApiError(ApiError.INVALID_PARAMETER, "The yearly withdrawal target can not be negative.");
        st.addProperty("target", Json.money(target));
        st.addProperty("syncWithRP", c.boolParam("syncWithRP", false));
        return null;
    }
}

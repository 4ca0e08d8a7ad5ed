// Stands in for the app's server: the planning rules of the stub server (retirement plan, its
// projection, education goals), shared by the planner areas.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The retirement plan of a user (the app's MyLifeProfile: people-derived fields, assumptions and
 * goals) and a plain deterministic projection of it. The stored part lives in the user's data under
 * {@code _plan} (assumptions, goals, next goal id); ages, marital status, income and investable
 * assets are read from the people and accounts on every call, so their changes show at once.
 *
 * <p>Projection (today's dollars, one step a year from the current age to the life expectancy):
 * balance = balance × (1 + real return) + incomes − expenses of the year, where the real return
 * comes from the risk tolerance and the inflation rate; spending in retirement beyond the incomes
 * is grossed up by the tax rate. The "median" series uses the expected return, the "poor" one 2.5
 * points less. The chance of success is the share of 20 return scenarios (expected − 4 to + 3
 * points) whose balance never runs out.
 */
final class Planning {
    static final String SAVINGS = "ANNUAL_SAVINGS", SOCIAL_SECURITY = "SOCIAL_SECURITY_INCOME",
            SPOUSE_SOCIAL_SECURITY = "SPOUSE_SOCIAL_SECURITY_INCOME", RETIREMENT_SPENDING = "RETIREMENT_SPENDING",
            EDUCATION = "EDUCATION";
    /** Ids 1..100 are left to what-if goals of previews (the app reads a new goal's result under id 1). */
    static final long FIRST_GOAL_ID = 101;
    static final String[] INCOME_CATEGORIES = {SAVINGS, SOCIAL_SECURITY, SPOUSE_SOCIAL_SECURITY, "ANNUITY_INCOME",
            "INHERITANCE", "PENSION_INCOME", "RENTAL_INCOME", "PROPERTY_SALE", "WORK_INCOME", "OTHER_INCOME"};
    static final String[] SPENDING_CATEGORIES = {RETIREMENT_SPENDING, "CHARITY_GIFT", "DEPENDENT_SUPPORT", EDUCATION,
            "HEALTH_CARE", "HOME_PURCHASE", "RENOVATION", "VACATION", "VEHICLE", "WEDDING", "OTHER_EXPENSE"};

    private Planning() {
    }

    // ---------------------------------------------------------------- people and accounts

    static int age(JsonObject person, LocalDate today) {
        if (person == null) return -1;
        JsonObject b = Json.child(person, "birthday");
        int year = b == null ? 0 : parseInt(Json.str(b, "year", ""), 0);
        if (year <= 0) return (int) Json.lng(person, "age", -1);
        int month = parseInt(Json.str(b, "month", ""), 1), day = parseInt(Json.str(b, "day", ""), 1);
        int age = today.getYear() - year;
        if (today.getMonthValue() < month || (today.getMonthValue() == month && today.getDayOfMonth() < day)) age--;
        return age;
    }

    static int birthYear(JsonObject person, LocalDate today) {
        JsonObject b = person == null ? null : Json.child(person, "birthday");
        int year = b == null ? 0 : parseInt(Json.str(b, "year", ""), 0);
        return year > 0 ? year : today.getYear() - Math.max(0, age(person, today));
    }

    static boolean isMarried(UserState u) {
        JsonObject self = u.self();
        return self != null && "MARRIED".equals(Json.str(self, "maritalStatus")) && u.spouse() != null;
    }

    /** An owned value with a user/calculated preference: {calculatedValuePreference, userInputX}. */
    static Double userInput(JsonObject person, String key, String userKey) {
        JsonObject v = person == null ? null : Json.child(person, key);
        if (v == null || !"USER_INPUT".equals(Json.str(v, "calculatedValuePreference"))) return null;
        return v.has(userKey) ? Json.num(v, userKey) : null;
    }

    static double salary(JsonObject person) {
        JsonObject income = person == null ? null : Json.child(person, "income");
        return income == null ? 0 : Json.num(income, "salary");
    }

    static List<JsonObject> openAccounts(UserState u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : u.accounts()) if (!Accounts.isClosed(a)) out.add(a);
        return out;
    }

    /** The user's investable assets as entered, else the cash and investment accounts (what a plan can draw on). */
    static double investableAssets(UserState u) {
        Double entered = userInput(u.self(), "investableAssets", "userInputInvestableAssets");
        if (entered != null) return entered;
        double s = 0;
        for (JsonObject a : openAccounts(u)) {
            String pt = Json.str(a, "productType", "");
            if (Accounts.BANK.equals(pt) || Accounts.INVESTMENT.equals(pt)) s += Json.num(a, "balance");
        }
        return Json.money(s);
    }

    static double annualSavings(JsonObject self) {
        Double user = userInput(self, "annualSavings", "userInputAnnualSavings");
        if (user != null) return user;
        JsonObject v = Json.child(self, "annualSavings");
        if (v != null && v.has("aggregatedAnnualSavings")) return Json.num(v, "aggregatedAnnualSavings");
        return Json.money(salary(self) * 0.1);
    }

    /** Social Security estimate: 25% of salary, at most 36,000 a year. */
    static double socialSecurity(JsonObject person) {
        return Json.money(Math.min(36000, salary(person) * 0.25));
    }

    // ---------------------------------------------------------------- the stored plan

    /** The stored part of the plan, created on first use. */
    static JsonObject stored(UserState u, LocalDate today) {
        JsonObject data = u.data();
        if (data.has("_plan")) return data.getAsJsonObject("_plan");
        JsonObject self = u.self();
        JsonObject p = new JsonObject();
        p.addProperty("taxRate", 22.0);
        p.addProperty("inflationRate", 2.5);
        p.addProperty("savingsIncreaseRate", 0.0);
        p.addProperty("safeWithdrawRate", 4.0);
        String risk = Json.str(self, "userRiskTolerance", "MEDIUM_RISK");
        p.addProperty("riskTolerance", risk);
        Double goal = userInput(self, "annualSpendingGoal", "userInputAnnualSpendingGoal");
        double spending = goal != null ? goal : Json.money(Math.max(40000, salary(self) * 0.7));
        p.addProperty("nextGoalId", FIRST_GOAL_ID);
        JsonArray goals = new JsonArray();
        p.add("goals", goals);
        data.add("_plan", p);
        goals.add(newGoal(u, SAVINGS, "INCOME", annualSavings(self), null));
        goals.add(newGoal(u, RETIREMENT_SPENDING, "EXPENSE", spending, null));
        goals.add(newGoal(u, SOCIAL_SECURITY, "INCOME", socialSecurity(self), null));
        goals.get(2).getAsJsonObject().addProperty("startAge", 67);
        // Goals the data file seeds (_planGoals) join the plan with keys of their own.
        for (JsonObject g : Json.objects(Json.array(data, "_planGoals"))) {
            JsonObject x = g.deepCopy();
            x.addProperty("goalKey", nextGoalKey(u));
            goals.add(x);
        }
        return p;
    }

    /** Ends the first-use state: on leaving it, the built-in goals take the people's answers. */
    static void endFirstUse(UserState u, LocalDate today) {
        JsonObject prefs = Json.childOrNew(u.uiPreferences(), "uiPreferences");
        if (Json.bool(prefs, "firstTimeForecastExperience")) resetFromPeople(u, today);
        prefs.addProperty("firstTimeForecastExperience", false);
    }

    /**
     * The built-in goals' amounts from the people again (annual savings, retirement spending goal,
     * Social Security), as after the first-use questions.
     */
    static void resetFromPeople(UserState u, LocalDate today) {
        JsonObject self = u.self();
        for (JsonObject g : Json.objects(goals(u, today))) {
            switch (Json.str(g, "goalCategoryKey", "")) {
                case SAVINGS:
                    g.addProperty("annualAmount", annualSavings(self));
                    break;
                case RETIREMENT_SPENDING:
                    Double goal = userInput(self, "annualSpendingGoal", "userInputAnnualSpendingGoal");
                    if (goal != null) g.addProperty("annualAmount", goal);
                    break;
                case SOCIAL_SECURITY:
                    g.addProperty("annualAmount", socialSecurity(self));
                    break;
                case SPOUSE_SOCIAL_SECURITY:
                    if (u.spouse() != null) g.addProperty("annualAmount", socialSecurity(u.spouse()));
                    break;
                default:
            }
        }
    }

    static JsonObject newGoal(UserState u, String category, String type, double amount, Integer duration) {
        JsonObject g = new JsonObject();
        g.addProperty("goalKey", nextGoalKey(u));
        g.addProperty("goalCategoryKey", category);
        g.addProperty("goalCategory", category);
        g.addProperty("goalType", type);
        g.addProperty("annualAmount", amount);
        if (duration != null) g.addProperty("duration", duration);
        g.add("additionalAttributes", new JsonObject());
        return g;
    }

    static String nextGoalKey(UserState u) {
        JsonObject p = u.data().getAsJsonObject("_plan");
        long id = Json.lng(p, "nextGoalId", FIRST_GOAL_ID);
        p.addProperty("nextGoalId", id + 1);
        return "goal-" + id;
    }

    /** A key the app gives a goal it has just made ("goalKey_<ms>"); the server gives it one of its own. */
    static boolean isNewGoalKey(String goalKey) {
        return goalKey == null || goalKey.isEmpty() || goalKey.startsWith("goalKey_");
    }

    /** The numeric id of a goal key ("goal-105" → 105); 0 when it has none. */
    static long goalId(String goalKey) {
        if (goalKey == null || !goalKey.startsWith("goal-")) return 0;
        return parseInt(goalKey.substring(5), 0);
    }

    static JsonArray goals(UserState u, LocalDate today) {
        return stored(u, today).getAsJsonArray("goals");
    }

    static JsonObject goal(UserState u, LocalDate today, String goalKey) {
        return Json.findByString(goals(u, today), "goalKey", goalKey);
    }

    static boolean isBuiltIn(String category) {
        return SAVINGS.equals(category) || RETIREMENT_SPENDING.equals(category) || SOCIAL_SECURITY.equals(category)
                || SPOUSE_SOCIAL_SECURITY.equals(category);
    }

    /**
     * The MyLifeProfile the app reads: people-derived fields, the stored assumptions and the goals
     * (built-in goals take their ages from the people).
     */
    static JsonObject profile(UserState u, LocalDate today) {
        JsonObject p = stored(u, today);
        JsonObject self = u.self(), spouse = u.spouse();
        boolean married = isMarried(u);
        JsonObject out = new JsonObject();
        out.add("birthday", self != null && self.has("birthday") ? self.get("birthday").deepCopy() : emptyDate());
        int age = age(self, today);
        out.addProperty("age", age);
        int retirementAge = (int) Json.lng(self, "retirementAge", 65);
        out.addProperty("retirementAge", retirementAge);
        out.addProperty("lifeExpectancy", Math.max(age + 1, (int) Json.lng(self, "lifeExpectancy", 92)));
        out.addProperty("maritalStatus", Json.str(self, "maritalStatus", "SINGLE"));
        out.add("spouseBirthday", married && spouse.has("birthday") ? spouse.get("birthday").deepCopy() : emptyDate());
        out.addProperty("spouseAge", married ? age(spouse, today) : -1);
        out.addProperty("spouseRetirementAge", married ? (int) Json.lng(spouse, "retirementAge", 65) : -1);
        out.addProperty("annualIncome", Json.money(salary(self) + (married ? salary(spouse) : 0)));
        out.addProperty("investibleAsset", investableAssets(u));
        for (String k : new String[]{"taxRate", "inflationRate", "savingsIncreaseRate", "safeWithdrawRate", "riskTolerance"}) {
            out.add(k, p.get(k).deepCopy());
        }
        out.addProperty("expectedReturn", Json.round(nominalReturn(Json.str(p, "riskTolerance")) * 100, 2));
        out.addProperty("portfolioType", "CURRENT");
        JsonArray goals = new JsonArray();
        boolean hasSpouseSocialSecurity = false;
        for (JsonObject g : Json.objects(p.getAsJsonArray("goals"))) {
            JsonObject x = g.deepCopy();
            String cat = Json.str(x, "goalCategoryKey", "");
            switch (cat) {
                case SAVINGS:
                    x.addProperty("startAge", age);
                    x.addProperty("duration", Math.max(1, retirementAge - age));
                    JsonObject attrs = Json.childOrNew(x, "additionalAttributes");
                    attrs.addProperty("investibleAssetPreference", "CALCULATED");
                    attrs.addProperty("investibleAssetAmount", String.valueOf(investableAssets(u)));
                    attrs.addProperty("savingsIncreaseRate", Json.str(p, "savingsIncreaseRate", "0"));
                    out.addProperty("annualSavings", Json.num(x, "annualAmount"));
                    break;
                case RETIREMENT_SPENDING:
                    x.addProperty("startAge", retirementAge);
                    if (married) Json.childOrNew(x, "additionalAttributes").addProperty("spouseRetirementAge",
                            String.valueOf(Json.lng(spouse, "retirementAge", 65)));
                    out.addProperty("annualRetirementSpending", Json.num(x, "annualAmount"));
                    break;
                case SOCIAL_SECURITY:
                    out.addProperty("socialSecurityAmount", Json.num(x, "annualAmount"));
                    out.addProperty("socialSecurityStartAge", Json.lng(x, "startAge", 67));
                    break;
                case SPOUSE_SOCIAL_SECURITY:
                    if (!married) continue;
                    hasSpouseSocialSecurity = true;
                    out.addProperty("spouseSocialSecurityAmount", Json.num(x, "annualAmount"));
                    out.addProperty("spouseSocialSecurityStartAge", Json.lng(x, "startAge", 67));
                    break;
                default:
            }
            if (!x.has("goalName")) x.addProperty("goalName", label(cat));
            if (!x.has("goalDescription")) x.addProperty("goalDescription", label(cat));
            goals.add(x);
        }
        if (married && !hasSpouseSocialSecurity) {
            // A spouse gets a Social Security goal as soon as the household is married.
            JsonObject g = newGoal(u, SPOUSE_SOCIAL_SECURITY, "INCOME", socialSecurity(spouse), null);
            g.addProperty("startAge", 67);
            p.getAsJsonArray("goals").add(g);
            return profile(u, today);
        }
        out.add("goals", goals);
        return out;
    }

    static JsonObject emptyDate() {
        JsonObject d = new JsonObject();
        d.addProperty("day", "");
        d.addProperty("month", "");
        d.addProperty("year", "");
        return d;
    }

    /** "ANNUAL_SAVINGS" → "Annual Savings" (the app drops the generic words for built-in goals). */
    static String label(String category) {
        StringBuilder b = new StringBuilder();
        for (String w : category.toLowerCase(Locale.ROOT).split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- projection

    static double nominalReturn(String riskTolerance) {
        String r = riskTolerance == null ? "" : riskTolerance.toUpperCase(Locale.ROOT);
        if (r.startsWith("LOW") || r.contains("CONSERVATIVE")) return 0.05;
        if (r.startsWith("HIGH") || r.contains("AGGRESSIVE")) return 0.08;
        return 0.065;
    }

    /** The user's age in the year a goal starts (education goals count from the student's birth year). */
    static int startAgeOf(JsonObject goal, int age, LocalDate today) {
        int start = (int) Json.lng(goal, "startAge", age);
        if (EDUCATION.equals(Json.str(goal, "goalCategoryKey"))) {
            JsonObject attrs = Json.child(goal, "additionalAttributes");
            int birth = parseInt(Json.str(attrs, "studentBirthYear", ""), 0);
            if (birth > 0) return age + (birth + start - today.getYear());
        }
        return start;
    }

    /** Years a goal lasts: null (every year) is for life, 1 is once. */
    static int durationOf(JsonObject goal) {
        JsonElement d = goal.get("duration");
        if (d == null || d.isJsonNull()) return Integer.MAX_VALUE;
        try {
            int n = d.getAsInt();
            return n <= 0 ? Integer.MAX_VALUE : n;
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Balance by age (index 0 = current age … life expectancy) for a real return and a retirement spending. */
    static double[] run(JsonObject profile, LocalDate today, double realReturn, double retirementSpending) {
        int age = (int) Json.lng(profile, "age", 40);
        int life = Math.max(age + 1, (int) Json.lng(profile, "lifeExpectancy", 92));
        int retirementAge = (int) Json.lng(profile, "retirementAge", 65);
        double tax = Json.num(profile, "taxRate", 22) / 100.0;
        double increase = Json.num(profile, "savingsIncreaseRate", 0) / 100.0;
        double balance = Json.num(profile, "investibleAsset");
        double[] out = new double[life - age + 1];
        JsonArray goals = Json.array(profile, "goals");
        for (int y = age; y <= life; y++) {
            out[y - age] = balance;
            double in = 0, spend = 0, retireSpend = 0;
            if (goals != null) {
                for (JsonObject g : Json.objects(goals)) {
                    String cat = Json.str(g, "goalCategoryKey", "");
                    double amount = Json.num(g, "annualAmount");
                    int start = startAgeOf(g, age, today);
                    int years = durationOf(g);
                    if (SAVINGS.equals(cat)) {
                        if (y >= age && y < retirementAge) in += amount * Math.pow(1 + increase, y - age);
                        continue;
                    }
                    if (RETIREMENT_SPENDING.equals(cat)) {
                        if (y >= retirementAge) retireSpend += retirementSpending >= 0 ? retirementSpending : amount;
                        continue;
                    }
                    if (y < start || (long) y - start >= years) continue;
                    if ("INCOME".equals(Json.str(g, "goalType"))) in += amount;
                    else spend += amount;
                }
            }
            double net = in - spend;
            if (retireSpend > 0) {
                double gap = retireSpend - Math.max(0, net);
                net = gap > 0 ? -gap / (1 - tax) : net - retireSpend;
            }
            balance = balance * (1 + realReturn) + net;
        }
        return out;
    }

    static double realReturn(JsonObject profile, double nominal) {
        double inflation = Json.num(profile, "inflationRate", 2.5) / 100.0;
        return (1 + nominal) / (1 + inflation) - 1;
    }

    static boolean lasts(double[] balances) {
        for (double b : balances) if (b < 0) return false;
        return true;
    }

    /** The MyLifeResult spData for a profile (and an optional what-if profile, which is projected instead). */
    static JsonObject myLifeResult(JsonObject profile, JsonObject whatIf, LocalDate today) {
        JsonObject shown = whatIf != null ? whatIf : profile;
        double nominal = nominalReturn(Json.str(shown, "riskTolerance"));
        double median = realReturn(shown, nominal), poor = realReturn(shown, nominal - 0.025);
        int age = (int) Json.lng(shown, "age", 40);
        double[] m = run(shown, today, median, -1), w = run(shown, today, poor, -1);
        JsonArray medianSeries = new JsonArray(), worseSeries = new JsonArray();
        for (int i = 0; i < m.length; i++) {
            medianSeries.add(point(age + i, m[i]));
            worseSeries.add(point(age + i, w[i]));
        }
        int success = 0;
        for (int k = 0; k < 20; k++) {
            double r = realReturn(shown, nominal - 0.04 + k * 0.07 / 19);
            if (lasts(run(shown, today, r, -1))) success += 5;
        }
        // Highest retirement spending the median scenario can carry to the end.
        double lo = 0, hi = 1_000_000;
        for (int i = 0; i < 40; i++) {
            double mid = (lo + hi) / 2;
            if (lasts(run(shown, today, median, mid))) lo = mid;
            else hi = mid;
        }
        int potential = (int) Math.floor(lo);
        String shape = success >= 90 ? "VERY_GOOD" : success >= 75 ? "GOOD" : success >= 55 ? "FAIR" : "POOR";

        JsonObject projection = new JsonObject();
        JsonObject pd = new JsonObject();
        pd.add("medianSeries", medianSeries);
        pd.add("worseSeries", worseSeries);
        projection.add("data", pd);
        JsonObject thermometer = new JsonObject();
        JsonObject td = new JsonObject();
        td.addProperty("percentageOfMiss", 100 - success);
        td.addProperty("targetPercentageOfMiss", 100 - success);
        td.addProperty("age", age);
        td.addProperty("retirementAge", Json.lng(shown, "retirementAge", 65));
        td.addProperty("lifeExpectancy", Json.lng(shown, "lifeExpectancy", 92));
        td.addProperty("annualRetirementSpendingPotential", potential);
        td.addProperty("annualTargetRetirementSpendingPotential", potential);
        td.addProperty("shape", shape);
        td.addProperty("targetShape", shape);
        td.addProperty("recommendationFlag", !"VERY_GOOD".equals(shape));
        thermometer.add("data", td);

        JsonObject out = new JsonObject();
        out.add("profile", profile);
        out.add("whatIf", shown.deepCopy());
        out.add("projection", projection);
        out.add("thermometer", thermometer);
        out.addProperty("mainTakeaway", String.format(Locale.US,
                "<p>You have a %d%% chance of affording the retirement you want. You could spend up to $%,d a month"
                        + " in retirement; you plan to spend $%,d.</p>",
                Math.min(99, success), potential / 12,
                Math.round(Json.num(shown, "annualRetirementSpending") / 12)));
        out.addProperty("explanation", "Projections use your balances, savings, goals and assumptions, in today's dollars.");
        out.addProperty("footer", "Projections are estimates and are not guaranteed.");
        return out;
    }

    static JsonObject point(int age, double value) {
        JsonObject p = new JsonObject();
        p.addProperty("age", age);
        p.addProperty("value", Json.money(Math.max(0, value)));
        return p;
    }

    // ---------------------------------------------------------------- parameters

    /** A JSON parameter the app writes by hand (goals, profiles); JsonParser is lenient enough. */
    static JsonElement jsonParam(Call c, String name) {
        String v = c.require(name);
        try {
            return Json.parse(v);
        } catch (JsonParseException e) {
            throw ApiError.badParam(name, "is not JSON: " + e.getMessage());
        }
    }

    static int parseInt(String s, int def) {
        if (s == null) return def;
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

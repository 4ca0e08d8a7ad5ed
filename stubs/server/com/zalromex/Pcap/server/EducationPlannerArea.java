// Stands in for the app's server: the education (college) planner API of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.time.LocalDate;
import java.util.Locale;

/**
 * Education goals are the retirement plan's EDUCATION goals ({@link Planning}); their college
 * details, savings and the accounts funding them travel as JSON strings in the goal's
 * additionalAttributes (collegeGoalDetail, collegeAccountSummary, personAccounts).
 * <ul>
 * <li>{@code api/financialplanner/getStateAverageTuitions} (state, default the main person's):
 * the data file's {@code stateAverageTuitions}.</li>
 * <li>{@code searchCollege} (collegeSearchString): colleges of the data file's {@code colleges}
 * whose name contains the text; an empty text finds nothing.</li>
 * <li>{@code runCollegePlanner} (whatIfGoal: a goal to preview, id 1): per goal, today's savings
 * and the yearly contributions grown at a 5% return against the yearly cost × years, in today's
 * dollars (costs grow 3% a year); shortfall or surplus, savings needed, taxable comparison.</li>
 * <li>{@code saveCollegePlanner} (whatIfGoal): stores the goal (new goals get a key) and answers
 * the planner with the stored goal as whatIfGoal.</li>
 * <li>{@code api/newaccount/getPersonAccounts} (roles): the accounts assigned to students by the
 * goals, and the accounts' owners (PRIMARY, SECONDARY) stored by savePersonAccounts.</li>
 * </ul>
 */
final class EducationPlannerArea implements Area {
    static final double RETURN = 0.05, COST_GROWTH = 0.03, TAX_ON_GAINS = 0.2;
    static final long PREVIEW_ID = 1;

    @Override
    public void register(Routes r) {
        r.on("api/financialplanner/getStateAverageTuitions", this::getStateAverageTuitions);
        r.on("api/financialplanner/searchCollege", this::searchCollege);
        r.on("api/financialplanner/runCollegePlanner", this::runCollegePlanner);
        r.on("api/financialplanner/saveCollegePlanner", this::saveCollegePlanner);
        r.on("api/newaccount/getPersonAccounts", this::getPersonAccounts);
    }

    static String homeState(UserState u) {
        JsonObject address = Json.child(u.self(), "address");
        return Json.str(address, "state", "CA");
    }

    private JsonElement getStateAverageTuitions(Call c) {
        String state = c.param("state", homeState(c.user()));
        for (JsonObject s : Json.objects(c.state.shared("stateAverageTuitions"))) {
            if (state.equalsIgnoreCase(Json.str(s, "stateAbbr")) || state.equalsIgnoreCase(Json.str(s, "state"))) {
                JsonObject out = new JsonObject();
                out.add("averageTuitions", s.deepCopy());
                return out;
            }
        }
        throw ApiError.notFound("state", state);
    }

    private JsonElement searchCollege(Call c) {
        String text = c.param("collegeSearchString", "").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        if (!text.isEmpty()) {
            for (JsonObject college : Json.objects(c.state.shared("colleges"))) {
                if (Json.str(college, "collegeName", "").toLowerCase(Locale.ROOT).contains(text)) list.add(college.deepCopy());
                if (list.size() == 20) break;
            }
        }
        JsonObject out = new JsonObject();
        out.add("collegeList", list);
        return out;
    }

    // ---------------------------------------------------------------- goals

    static JsonObject parseString(String json) {
        if (json == null || json.isEmpty()) return new JsonObject();
        try {
            JsonElement e = Json.parse(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    static JsonArray parseArray(String json) {
        if (json == null || json.isEmpty()) return new JsonArray();
        try {
            JsonElement e = Json.parse(json);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (JsonParseException e) {
            return new JsonArray();
        }
    }

    static JsonObject savings(double calculated, double user, String preference) {
        JsonObject s = new JsonObject();
        s.addProperty("calculatedValue", Json.money(calculated));
        s.addProperty("userInputValue", Json.money(user));
        s.addProperty("calculatedValuePreference", preference);
        s.addProperty("empty", false);
        return s;
    }

    /** Today's value of the accounts a goal draws on (each account's balance × its percentage). */
    static double accountsValue(UserState u, JsonArray personAccounts) {
        double s = 0;
        for (JsonObject pa : Json.objects(personAccounts)) {
            JsonObject a = u.account(Json.lng(pa, "userAccountId"));
            if (a != null && !Accounts.isClosed(a)) s += Json.num(a, "balance") * Json.num(pa, "percentage") / 100.0;
        }
        return Json.money(s);
    }

    /** The college planner goal (collegeGoal + accountSummary) of an EDUCATION goal under an id. */
    static JsonObject collegeGoal(UserState u, JsonObject goal, long id, LocalDate today) {
        JsonObject attrs = Json.childOrNew(goal, "additionalAttributes");
        JsonObject detail = parseString(Json.str(attrs, "collegeGoalDetail", ""));
        long personId = Json.lng(goal, "personId", Json.lng(detail, "personId", 0));
        JsonObject person = u.person(personId);
        int birthYear = Planning.parseInt(Json.str(attrs, "studentBirthYear", ""), 0);
        if (birthYear <= 0) birthYear = Planning.birthYear(person, today);
        int startAge = Planning.parseInt(Json.str(attrs, "studentSchoolStartAge", ""), (int) Json.lng(goal, "startAge", 18));
        int duration = Planning.durationOf(goal) == Integer.MAX_VALUE ? 4 : Planning.durationOf(goal);
        double cost = Json.num(goal, "annualAmount");
        JsonObject cg = new JsonObject();
        cg.addProperty("collegeName", Json.str(detail, "collegeName", ""));
        cg.addProperty("collegeState", Json.str(detail, "collegeState", ""));
        cg.addProperty("userId", u.personId());
        cg.addProperty("personId", personId);
        cg.addProperty("mylifeGoalId", id);
        cg.addProperty("mylifePlanId", 1);
        String key = Json.str(goal, "goalKey", "");
        if (!key.isEmpty()) cg.addProperty("mylifeGoalKey", key);
        cg.addProperty("mylifeGoalDescription", Json.str(goal, "goalDescription", "Education"));
        cg.addProperty("educationType", Json.str(attrs, "educationType", "HIGHER_EDUCATION"));
        cg.addProperty("age", today.getYear() - birthYear);
        cg.addProperty("birthYear", birthYear);
        JsonObject birthday = person != null && person.has("birthday") ? person.getAsJsonObject("birthday").deepCopy() : Planning.emptyDate();
        birthday.addProperty("year", String.valueOf(birthYear));
        cg.add("birthday", birthday);
        cg.addProperty("collegeStartAge", startAge);
        cg.addProperty("annualCostGrowthRate", String.valueOf(COST_GROWTH * 100));
        String collegeState = Json.str(detail, "collegeState", "");
        cg.addProperty("inState", String.valueOf(collegeState.isEmpty() || collegeState.equalsIgnoreCase(homeState(u))));
        cg.addProperty("collegeAnnualCost", String.valueOf(cost));
        cg.addProperty("collegeDuration", duration);
        cg.addProperty("annualCostToBeCovered", cost);
        cg.addProperty("personName", person == null ? "" : Json.str(Json.child(person, "name"), "firstName", ""));

        JsonObject summary = parseString(Json.str(attrs, "collegeAccountSummary", ""));
        JsonObject as = new JsonObject();
        as.addProperty("userId", u.personId());
        as.addProperty("mylifeGoalId", id);
        JsonObject contributions = Json.child(summary, "annualCollegeSavings");
        as.add("annualCollegeSavings", contributions != null ? contributions.deepCopy() : savings(0, 0, "USER_INPUT"));
        as.addProperty("annualReturn", RETURN * 100);
        as.addProperty("inflation", COST_GROWTH * 100);
        as.addProperty("contributionFrequency", Json.str(summary, "contributionFrequency", "MONTHLY"));
        as.addProperty("weightBond", 0.4);
        as.addProperty("weightStock", 0.6);
        as.add("notes", new JsonArray());
        JsonObject current = Json.child(summary, "currentAccountValues");
        JsonArray personAccounts = parseArray(Json.str(attrs, "personAccounts", ""));
        if (current == null) current = savings(0, 0, "USER_INPUT");
        else current = current.deepCopy();
        if ("CALCULATED".equals(Json.str(current, "calculatedValuePreference")) || personAccounts.size() > 0) {
            current = savings(accountsValue(u, personAccounts), 0, "CALCULATED");
        }
        as.add("currentAccountValues", current);

        JsonObject out = new JsonObject();
        out.add("collegeGoal", cg);
        out.add("accountSummary", as);
        return out;
    }

    static double savedToday(JsonObject collegeGoal) {
        JsonObject current = collegeGoal.getAsJsonObject("accountSummary").getAsJsonObject("currentAccountValues");
        return "USER_INPUT".equals(Json.str(current, "calculatedValuePreference"))
                ? Json.num(current, "userInputValue") : Json.num(current, "calculatedValue");
    }

    /** Adds one goal's results (keyed by its id) to the result maps. */
    static void compute(JsonObject collegeGoal, JsonObject result, LocalDate today) {
        JsonObject cg = collegeGoal.getAsJsonObject("collegeGoal");
        JsonObject as = collegeGoal.getAsJsonObject("accountSummary");
        String id = String.valueOf(Json.lng(cg, "mylifeGoalId"));
        double real = (1 + RETURN) / (1 + COST_GROWTH) - 1;
        int years = Math.max(0, (int) (Json.lng(cg, "birthYear") + Json.lng(cg, "collegeStartAge") - today.getYear()));
        double cost = Json.num(cg, "annualCostToBeCovered");
        int duration = (int) Json.lng(cg, "collegeDuration", 4);
        double total = cost * duration;
        double saved = savedToday(collegeGoal);
        double contribution = Json.num(as.getAsJsonObject("annualCollegeSavings"), "userInputValue");
        double growth = Math.pow(1 + real, years);
        double annuity = years == 0 ? 0 : (growth - 1) / real;
        double current = saved * growth, future = contribution * annuity;
        double projected = current + future;
        double surplus = projected - total;
        double ratio = total == 0 ? 1 : projected / total;
        String shape = ratio < 0.8 ? "POOR" : ratio < 0.95 ? "FAIR" : ratio < 1.1 ? "ON_TRACK" : "VERY_GOOD";

        JsonObject costDetail = new JsonObject();
        costDetail.addProperty("totalCost", Json.money(total));
        costDetail.addProperty("fundNowAmount", Json.money(total / growth));
        costDetail.addProperty("annualSavingNeeded", Json.money(annuity == 0 ? 0 : Math.max(0, (total - current) / annuity)));
        double inflated = 0;
        for (int k = 0; k < duration; k++) inflated += cost * Math.pow(1 + COST_GROWTH, years + k);
        costDetail.addProperty("inflatedTotalCost", Json.money(inflated));
        result.getAsJsonObject("collegeCostDetails").add(id, costDetail);

        JsonObject rc = new JsonObject();
        rc.addProperty("educationGoalShape", shape);
        rc.addProperty("currentSavingsValue", Json.money(current));
        rc.addProperty("futureSavingsValue", Json.money(future));
        rc.addProperty("savingGoalsValue", Json.money(surplus));
        rc.addProperty("totalCostValue", Json.money(total));
        rc.addProperty("currentSavingsPercentage", total == 0 ? 0 : Json.round(current / total * 100, 2));
        rc.addProperty("futureSavingsPercentage", total == 0 ? 0 : Json.round(future / total * 100, 2));
        rc.addProperty("savingGoalsPercentage", total == 0 ? 0 : Json.round(surplus / total * 100, 2));
        double shortfallToday = Math.max(0, -surplus) / growth;
        rc.addProperty("lumpSumContributionNeeded", Json.money(current + shortfallToday));
        double extra = annuity == 0 ? Math.max(0, -surplus) : Math.max(0, -surplus) / annuity;
        rc.addProperty("additionalAnnualSavingsNeeded", Json.money(extra));
        rc.addProperty("additionalMonthlySavingsNeeded", Json.money(extra / 12));
        rc.addProperty("surplusShortfallRate", Json.round(ratio, 4));
        JsonArray takeaways = new JsonArray();
        takeaways.add(String.format(Locale.US, "Projected funding of $%,.0f against a target of $%,.0f.", projected, total));
        rc.add("takeaways", takeaways);
        result.getAsJsonObject("resultComputations").add(id, rc);

        // Year by year until college: in a 529 plan (tax free) and in a taxable account.
        JsonArray plan = new JsonArray(), taxable = new JsonArray();
        double afterTaxReturn = RETURN * (1 - TAX_ON_GAINS);
        for (int p = 0; p <= years; p++) {
            double deflator = Math.pow(1 + COST_GROWTH, p);
            double v = saved * Math.pow(1 + RETURN, p) + contribution * (p == 0 ? 0 : (Math.pow(1 + RETURN, p) - 1) / RETURN);
            double t = saved * Math.pow(1 + afterTaxReturn, p)
                    + contribution * (p == 0 ? 0 : (Math.pow(1 + afterTaxReturn, p) - 1) / afterTaxReturn);
            JsonObject a = new JsonObject();
            a.addProperty("period", p);
            a.addProperty("value", Json.money(v));
            a.addProperty("inflationAdjustedValue", Json.money(v / deflator));
            plan.add(a);
            JsonObject b = new JsonObject();
            b.addProperty("period", p);
            b.addProperty("value", Json.money(v));
            b.addProperty("afterTaxValue", Json.money(t));
            b.addProperty("inflationAdjustedAfterTaxValue", Json.money(t / deflator));
            b.addProperty("bondValue", Json.money(t * 0.4));
            b.addProperty("stockValue", Json.money(t * 0.6));
            double gain = Math.max(0, v - saved - contribution * p);
            b.addProperty("capitalGainValue", Json.money(gain));
            b.addProperty("bondFederalTax", Json.money((v - t) * 0.4));
            b.addProperty("stockFederalTax", Json.money((v - t) * 0.6));
            b.addProperty("capitalGainFederalTax", 0);
            b.addProperty("bondStateTax", 0);
            b.addProperty("stockStateTax", 0);
            b.addProperty("capitalGainStateTax", 0);
            taxable.add(b);
        }
        result.getAsJsonObject("accountProjections").add(id, plan);
        result.getAsJsonObject("accountTaxableProjections").add(id, taxable);
        result.getAsJsonObject("projectedAccountValues").addProperty(id, Json.money(projected));
        result.getAsJsonObject("accountValuesAtCollege").addProperty(id, Json.money(projected));
    }

    static JsonObject planner(UserState u, LocalDate today, JsonObject whatIfGoal) {
        JsonArray stored = new JsonArray(), whatIf = new JsonArray();
        String whatIfKey = whatIfGoal == null ? "" : Json.str(whatIfGoal, "goalKey", "");
        if (whatIfGoal != null) whatIf.add(collegeGoal(u, whatIfGoal, PREVIEW_ID, today));
        for (JsonObject g : Json.objects(Planning.goals(u, today))) {
            if (!Planning.EDUCATION.equals(Json.str(g, "goalCategoryKey"))) continue;
            JsonObject cg = collegeGoal(u, g, Planning.goalId(Json.str(g, "goalKey")), today);
            stored.add(cg);
            if (!whatIfKey.equals(Json.str(g, "goalKey"))) whatIf.add(cg.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.addProperty("userId", u.personId());
        for (String k : new String[]{"collegeCostDetails", "accountProjections", "accountTaxableProjections",
                "projectedAccountValues", "accountValuesAtCollege", "resultComputations"}) {
            result.add(k, new JsonObject());
        }
        for (JsonObject cg : Json.objects(whatIfGoal != null ? whatIf : stored)) compute(cg, result, today);
        String state = homeState(u);
        result.addProperty("stateRecommendation", "<p>Savings in a 529 plan grow tax free when spent on education."
                + " Residents of " + state + " can use their state's plan or any other state's.</p>");
        JsonObject out = new JsonObject();
        out.add("profile", profile(u, stored));
        out.add("whatIf", profile(u, whatIfGoal != null ? whatIf : stored.deepCopy()));
        out.add("result", result);
        return out;
    }

    static JsonObject profile(UserState u, JsonArray goals) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", u.personId());
        p.addProperty("state", homeState(u));
        p.add("collegeGoals", goals);
        return p;
    }

    static JsonObject goalParam(Call c) {
        JsonElement e = Planning.jsonParam(c, "whatIfGoal");
        if (!e.isJsonObject()) throw ApiError.badParam("whatIfGoal", "is not a goal");
        JsonObject g = e.getAsJsonObject().deepCopy();
        g.remove("class");
        if (!Planning.EDUCATION.equals(Json.str(g, "goalCategoryKey"))) {
            throw ApiError.badParam("whatIfGoal", "is not an education goal");
        }
        if (Json.num(g, "annualAmount", -1) < 0) {
            throw new ApiError(ApiError.INVALID_PARAMETER, "Please enter how much of the cost you want to cover.");
        }
        String key = Json.str(g, "goalKey", "");
        if (Planning.goal(c.user(), c.today(), key) == null) {
            if (!Planning.isNewGoalKey(key)) throw ApiError.notFound("goal", key);
            g.remove("goalKey");
        }
        return g;
    }

    private JsonElement runCollegePlanner(Call c) {
        JsonObject whatIfGoal = c.has("whatIfGoal") ? goalParam(c) : null;
        JsonObject out = planner(c.user(), c.today(), whatIfGoal);
        if (whatIfGoal != null) out.add("whatIfGoal", whatIfGoal);
        return out;
    }

    private JsonElement saveCollegePlanner(Call c) {
        UserState u = c.user();
        LocalDate today = c.today();
        JsonObject goal = goalParam(c);
        JsonArray goals = Planning.goals(u, today);
        String key = Json.str(goal, "goalKey", "");
        if (key.isEmpty()) {
            key = Planning.nextGoalKey(u);
            goal.addProperty("goalKey", key);
        }
        goal.addProperty("goalType", "EXPENSE");
        JsonObject attrs = Json.childOrNew(goal, "additionalAttributes");
        JsonObject detail = collegeGoal(u, goal, Planning.goalId(key), today).getAsJsonObject("collegeGoal");
        attrs.addProperty("collegeGoalDetail", detail.toString());
        if (!attrs.has("version")) attrs.addProperty("version", "2");
        JsonObject old = Planning.goal(u, today, key);
        if (old == null) {
            goals.add(goal.deepCopy());
        } else {
            for (int i = 0; i < goals.size(); i++) if (goals.get(i) == old) goals.set(i, goal.deepCopy());
        }
        JsonObject out = planner(u, today, null);
        out.add("whatIfGoal", goal);
        return out;
    }

    private JsonElement getPersonAccounts(Call c) {
        UserState u = c.user();
        java.util.List<String> roles = c.listParam("roles");
        JsonArray out = new JsonArray();
        for (JsonObject g : Json.objects(Planning.goals(u, c.today()))) {
            if (!Planning.EDUCATION.equals(Json.str(g, "goalCategoryKey"))) continue;
            JsonObject attrs = Json.child(g, "additionalAttributes");
            String role = "PRE_COLLEGE".equals(Json.str(attrs, "educationType")) ? "PRE_COLLEGE_SAVING" : "COLLEGE_SAVING";
            for (JsonObject pa : Json.objects(parseArray(Json.str(attrs, "personAccounts", "")))) {
                JsonObject x = pa.deepCopy();
                if (Json.str(x, "role", "").isEmpty()) x.addProperty("role", role);
                if (roles != null && !roles.contains(Json.str(x, "role"))) continue;
                JsonObject person = u.person(Json.lng(x, "personId"));
                if (person != null && !x.has("personName")) x.add("personName", person.get("name").deepCopy());
                x.addProperty("userId", u.personId());
                out.add(x);
            }
        }
        for (JsonObject a : c.user().accounts()) {
            for (JsonObject pa : Json.objects(AccountsArea.personAccounts(u, Json.lng(a, "userAccountId")))) {
                if (roles == null || roles.contains(Json.str(pa, "role"))) out.add(pa);
            }
        }
        JsonObject data = new JsonObject();
        data.add("result", out);
        return data;
    }
}

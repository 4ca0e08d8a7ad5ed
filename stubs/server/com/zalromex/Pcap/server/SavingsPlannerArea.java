// Stands in for the app's server: the savings planner API of the stub server (retirement savings,
// yearly savings target, employer match, emergency fund, debt paydown).
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Computed from the accounts, their transactions and the stored targets:
 * <ul>
 * <li>{@code api/financialplanner/getCashFlowPlannerInput}: every open account's planner info
 * (balance, this year's savings and target, interest rate, tax category, missing-info errors:
 * MISSING_APR for debts without a rate, MISSING_ACCOUNT_OWNER for accounts without an owner).</li>
 * <li>{@code runCashFlowPlanner}: this year's savings (contributions less withdrawals of investment
 * accounts) by tax category against the yearly target, and the yearly savings that put the
 * retirement plan at a 75%–90% chance of success.</li>
 * <li>{@code api/account/getTargetSaving} / {@code setTargetSaving} (target, or outsideValue for
 * plan participants: required, not negative; syncWithRP also makes it the plan's annual savings).</li>
 * <li>{@code updateSponsorMatchInfo} (sponsorMatchMaximized / hasSponsorMatch, or the match terms
 * of accountId), {@code updateSponsor} (an owner's current employer plan), {@code get401kPlannerInput}.</li>
 * <li>{@code getEmergencySavingsHistory}: cash of the bank accounts counted in the fund, its
 * month-end history over a year, and a target of 3 to 6 months of the monthly budget.</li>
 * <li>{@code getDebtPaymentHistory}: debts paid down since January 1 and month-end total
 * liabilities over a year.</li>
 * </ul>
 */
final class SavingsPlannerArea implements Area {

    @Override
    public void register(Routes r) {
        r.on("api/financialplanner/getCashFlowPlannerInput", this::getCashFlowPlannerInput);
        r.on("api/financialplanner/runCashFlowPlanner", this::runCashFlowPlanner);
        r.on("api/financialplanner/getEmergencySavingsHistory", this::getEmergencySavingsHistory);
        r.on("api/financialplanner/getDebtPaymentHistory", this::getDebtPaymentHistory);
        r.on("api/financialplanner/updateSponsorMatchInfo", this::updateSponsorMatchInfo);
        r.on("api/financialplanner/updateSponsor", this::updateSponsor);
        r.on("api/financialplanner/get401kPlannerInput", this::get401kPlannerInput);
        r.on("api/account/getTargetSaving", this::getTargetSaving);
        r.on("api/account/setTargetSaving", this::setTargetSaving);
    }

    // ---------------------------------------------------------------- accounts

    /** TAXABLE, TAX_DEFERRED, TAX_FREE or EDUCATION of an investment account; null for others. */
    static String category(JsonObject a) {
        if (!Accounts.INVESTMENT.equals(Json.str(a, "productType"))) return null;
        String group = Json.str(a, "accountTypeGroup", "");
        String subtype = Json.str(a, "accountTypeSubtype", "");
        if ("EDUCATIONAL".equals(group) || "EDUCATION".equals(group)) return "EDUCATION";
        if ("RETIREMENT".equals(group)) return "ROTH".equals(subtype) ? "TAX_FREE" : "TAX_DEFERRED";
        return "TAXABLE";
    }

    /** The name a retirement cash flow uses for the category (taxable, taxDeferred, taxFree, education). */
    static String taxCategory(JsonObject a) {
        String c = category(a);
        if (c == null) return null;
        switch (c) {
            case "TAX_DEFERRED":
                return "taxDeferred";
            case "TAX_FREE":
                return "taxFree";
            case "EDUCATION":
                return "education";
            default:
                return "taxable";
        }
    }

    static boolean isTransfer(UserState u, JsonObject t) {
        JsonObject c = u.category(Json.lng(t, "categoryId"));
        return c != null && "TRANSFER".equals(Json.str(c, "type"));
    }

    /** Contributions less withdrawals (transfer transactions) of an account between two days. */
    static double savings(UserState u, JsonObject a, LocalDate from, LocalDate to) {
        long id = Json.lng(a, "userAccountId");
        double s = 0;
        for (JsonObject t : u.transactions()) {
            if (Json.lng(t, "userAccountId") != id || !Transactions.within(t, from, to) || !isTransfer(u, t)) continue;
            s += Json.bool(t, "isCredit") ? Json.num(t, "amount") : -Json.num(t, "amount");
        }
        return Json.money(s);
    }

    /** Whole dollars as the app shows them (from the cents, half up), e.g. $1,234. */
    static String dollars(double v) {
        return String.format(Locale.US, "$%,.0f", Json.money(v));
    }

    static JsonObject value(double v) {
        JsonObject o = new JsonObject();
        o.addProperty("value", Json.money(v));
        return o;
    }

    static JsonObject accountInfo(UserState u, JsonObject a, LocalDate today, double target) {
        JsonObject x = new JsonObject();
        x.addProperty("userAccountId", Json.lng(a, "userAccountId"));
        x.addProperty("balance", Json.num(a, "balance"));
        x.addProperty("cashBalance", Accounts.BANK.equals(Json.str(a, "productType")) ? Json.num(a, "balance") : 0);
        x.add("ytdAccountSavings", value(category(a) == null ? 0 : savings(u, a, today.withDayOfYear(1), today)));
        x.add("targetSavings", value(target));
        double january = Accounts.balanceOn(u, a, today.withDayOfYear(1));
        x.addProperty("balanceChange", Double.isNaN(january) ? 0 : Json.money(Json.num(a, "balance") - january));
        x.addProperty("firmName", Json.str(a, "firmName", ""));
        x.addProperty("accountName", Json.str(a, "name", ""));
        x.addProperty("interestRate", rate(a));
        JsonObject errors = new JsonObject();
        if (Accounts.isLiability(a) && !Accounts.OTHER_LIABILITIES.equals(Json.str(a, "productType")) && rate(a) <= 0) {
            errors.addProperty("MISSING_APR", "MISSING_APR");
        }
        if (Json.str(a, "ownershipType", "").isEmpty() && !Json.bool(a, "isManual") && Json.lng(a, "ownerPersonId", 0) == 0
                && !hasOwner(u, Json.lng(a, "userAccountId"))) {
            errors.addProperty("MISSING_ACCOUNT_OWNER", "MISSING_ACCOUNT_OWNER");
        }
        x.add("accountErrors", errors);
        x.addProperty("isBankAccountTreatedAsInvestment", false);
        x.addProperty("lastRefreshed", Json.lng(a, "lastRefreshed", 0));
        String cat = category(a);
        if (cat != null) x.addProperty("accountCategoryType", cat);
        x.addProperty("productType", Json.str(a, "productType", ""));
        return x;
    }

    /** Whether a PRIMARY owner is stored for the account. */
    static boolean hasOwner(UserState u, long userAccountId) {
        for (JsonObject pa : Json.objects(AccountsArea.personAccounts(u, userAccountId))) {
            if ("PRIMARY".equals(Json.str(pa, "role"))) return true;
        }
        return false;
    }

    /** Interest rate of a debt (apr, interestRate) in percent. */
    static double rate(JsonObject a) {
        for (String k : new String[]{"apr", "interestRate"}) if (a.has(k) && Json.num(a, k) > 0) return Json.num(a, k);
        return 0;
    }

    // ---------------------------------------------------------------- retirement savings

    private JsonElement getCashFlowPlannerInput(Call c) {
        UserState u = c.user();
        JsonObject out = new JsonObject();
        JsonObject input = new JsonObject();
        input.add("accountInfos", accountInfos(u, c.today(), null));
        out.add("input", input);
        return out;
    }

    /** Infos of the open accounts (of one product-type test when given); the target share goes to investment accounts. */
    private JsonArray accountInfos(UserState u, LocalDate today, java.util.function.Predicate<JsonObject> only) {
        double target = targetSavings(u, today);
        double invested = 0;
        for (JsonObject a : Planning.openAccounts(u)) if (category(a) != null) invested += Math.max(0, Json.num(a, "balance"));
        JsonArray infos = new JsonArray();
        for (JsonObject a : Planning.openAccounts(u)) {
            if (only != null && !only.test(a)) continue;
            double share = category(a) == null || invested == 0 ? 0 : target * Math.max(0, Json.num(a, "balance")) / invested;
            infos.add(accountInfo(u, a, today, share));
        }
        return infos;
    }

    private JsonElement runCashFlowPlanner(Call c) {
        UserState u = c.user();
        LocalDate today = c.today();
        double taxable = 0, deferred = 0, free = 0, education = 0;
        for (JsonObject a : Planning.openAccounts(u)) {
            String cat = category(a);
            if (cat == null) continue;
            double s = savings(u, a, today.withDayOfYear(1), today);
            switch (cat) {
                case "TAX_DEFERRED":
                    deferred += s;
                    break;
                case "TAX_FREE":
                    free += s;
                    break;
                case "EDUCATION":
                    education += s;
                    break;
                default:
                    taxable += s;
            }
        }
        double target = targetSavings(u, today);
        double[] needed = neededSavings(u, today);
        double saved = taxable + deferred + free + education;
        JsonObject result = new JsonObject();
        result.addProperty("ytdCashFlowTaxable", Json.money(taxable));
        result.addProperty("ytdCashFlowTaxDeferred", Json.money(deferred));
        result.addProperty("ytdCashFlowTaxFree", Json.money(free));
        result.addProperty("ytdCashFlowEducation", Json.money(education));
        result.addProperty("ytdCashFlowInvestment", Json.money(taxable + deferred + free));
        result.addProperty("annualSavingsNeededFrom", needed[0]);
        result.addProperty("annualSavingsNeededTo", needed[1]);
        result.addProperty("targetSavings", Json.money(target));
        JsonArray takeaways = new JsonArray();
        takeaways.add(String.format(Locale.US, "You have saved %s of your %s target this year.", dollars(saved), dollars(target)));
        result.add("takeaways", takeaways);
        JsonObject headline = new JsonObject();
        JsonArray summaries = new JsonArray();
        summaries.add(saved >= target
                ? String.format(Locale.US, "You have reached this year's savings target of %s.", dollars(target))
                : String.format(Locale.US, "Save %s more this year to reach your target.", dollars(target - saved)));
        headline.add("summaries", summaries);
        headline.add("takeaways", new JsonArray());
        result.add("headline", headline);
        JsonObject out = new JsonObject();
        JsonObject whatIf = new JsonObject();
        whatIf.add("accountInfos", accountInfos(u, today, a -> category(a) != null));
        out.add("whatIf", whatIf);
        out.add("result", result);
        return out;
    }

    /** Yearly savings that give the plan a 75% and a 90% chance of success. */
    private static double[] neededSavings(UserState u, LocalDate today) {
        JsonObject profile = Planning.profile(u, today);
        JsonObject savings = Json.findByString(Json.array(profile, "goals"), "goalCategoryKey", Planning.SAVINGS);
        if (savings == null) return new double[]{0, 0};
        double[] out = new double[2];
        int[] levels = {75, 90};
        for (int i = 0; i < 2; i++) {
            double lo = 0, hi = 500_000;
            for (int k = 0; k < 30; k++) {
                double mid = (lo + hi) / 2;
                savings.addProperty("annualAmount", mid);
                if (success(profile, today) >= levels[i]) hi = mid;
                else lo = mid;
            }
            out[i] = Math.round(hi / 100) * 100.0;
        }
        return out;
    }

    private static int success(JsonObject profile, LocalDate today) {
        double nominal = Planning.nominalReturn(Json.str(profile, "riskTolerance"));
        int success = 0;
        for (int k = 0; k < 20; k++) {
            if (Planning.lasts(Planning.run(profile, today, Planning.realReturn(profile, nominal - 0.04 + k * 0.07 / 19), -1))) {
                success += 5;
            }
        }
        return success;
    }

    // ---------------------------------------------------------------- yearly savings target

    static JsonObject targetState(UserState u) {
        return Json.childOrNew(u.data(), "_targetSaving");
    }

    static boolean isPlanParticipant(UserState u) {
        return "ENROLLED".equals(Json.str(u.funnelAttributes(), "enrollmentStatus"));
    }

    /** Employee contributions (or the employer match) to employer plans over the last year. */
    static double inPlan(UserState u, LocalDate today, boolean employer) {
        double s = 0;
        for (JsonObject a : Planning.openAccounts(u)) {
            JsonObject attrs = Json.child(a, "empowerAttributes");
            if (attrs == null || !"DC".equals(Json.str(attrs, "type"))) continue;
            long id = Json.lng(a, "userAccountId");
            for (JsonObject t : u.transactions()) {
                if (Json.lng(t, "userAccountId") != id || !Json.bool(t, "isCredit") || !isTransfer(u, t)) continue;
                if (!Transactions.within(t, today.minusDays(364), today)) continue;
                boolean match = Json.str(t, "description", "").toLowerCase(Locale.ROOT).contains("employer");
                if (match == employer) s += Json.num(t, "amount");
            }
        }
        return Json.money(s);
    }

    static double planSavings(UserState u, LocalDate today) {
        JsonObject g = Json.findByString(Planning.goals(u, today), "goalCategoryKey", Planning.SAVINGS);
        return g == null ? 0 : Json.num(g, "annualAmount");
    }

    /** This year's target: the plan's annual savings while synced, else the stored target. */
    static double targetSavings(UserState u, LocalDate today) {
        JsonObject st = targetState(u);
        boolean sync = !st.has("syncWithRP") || Json.bool(st, "syncWithRP");
        return sync || !st.has("target") ? planSavings(u, today) : Json.num(st, "target");
    }

    private JsonElement getTargetSaving(Call c) {
        UserState u = c.user();
        LocalDate today = c.today();
        JsonObject st = targetState(u);
        double plan = planSavings(u, today);
        double employee = inPlan(u, today, false), employer = inPlan(u, today, true);
        boolean sync = !st.has("syncWithRP") || Json.bool(st, "syncWithRP");
        JsonObject out = new JsonObject();
        out.addProperty("currentYearTargetSavings", Json.money(targetSavings(u, today)));
        out.addProperty("annualSavings", plan);
        out.addProperty("syncWithRP", sync);
        double outside = Math.max(0, plan - employee);
        out.addProperty("annualSavingsOutsideValue", Json.money(outside));
        out.addProperty("currentYearTargetSavingsOutsideValue",
                Json.money(st.has("outsideValue") && !sync ? Json.num(st, "outsideValue") : outside));
        out.addProperty("inPlanEmployeeContribution", employee);
        out.addProperty("inPlanEmployerMatch", employer);
        return out;
    }

    /** A dollar amount ("$1,234" allowed): required, not negative. label is lower case ("outside contributions"). */
    static double amount(Call c, String name, String label) {
        String raw = c.param(name, "").replace("$", "").replace(",", "").trim();
        if (raw.isEmpty()) throw new ApiError(ApiError.INVALID_PARAMETER, "Please enter your " + label + ".");
        double v;
        try {
            v = Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.INVALID_PARAMETER, "Please enter your " + label + " as a number.");
        }
        String cap = Character.toUpperCase(label.charAt(0)) + label.substring(1);
        if (v < 0) throw new ApiError(ApiError.INVALID_PARAMETER, cap + " can not be negative.");
        if (v > 999_999_999) throw new ApiError(ApiError.INVALID_PARAMETER, cap + " is too large.");
        return Json.money(v);
    }

    private JsonElement setTargetSaving(Call c) {
        UserState u = c.user();
        LocalDate today = c.today();
        JsonObject st = targetState(u);
        boolean participant = isPlanParticipant(u);
        boolean sync = c.boolParam("syncWithRP", true);
        double target;
        if (participant) {
            double outside = amount(c, "outsideValue", "outside contributions");
            st.addProperty("outsideValue", outside);
            target = outside + inPlan(u, today, false);
        } else {
            target = amount(c, "target", "yearly savings target");
        }
        st.addProperty("target", Json.money(target));
        st.addProperty("syncWithRP", sync);
        if (sync) {
            // A synced target is also the retirement plan's annual savings (and the person's).
            JsonObject g = Json.findByString(Planning.goals(u, today), "goalCategoryKey", Planning.SAVINGS);
            if (g != null) g.addProperty("annualAmount", Json.money(target));
            JsonObject self = u.self();
            if (self != null) {
                JsonObject s = Json.childOrNew(self, "annualSavings");
                s.addProperty("calculatedValuePreference", "USER_INPUT");
                s.addProperty("userInputAnnualSavings", Json.money(target));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- employer match

    private JsonElement updateSponsorMatchInfo(Call c) {
        UserState u = c.user();
        if (c.has("accountId")) {
            long id = c.requireLong("accountId");
            JsonObject a = u.account(id);
            if (a == null) throw ApiError.notFound("account", id);
            String has = c.require("hasSponsorMatch");
            if (!has.equals("Y") && !has.equals("N")) throw ApiError.badParam("hasSponsorMatch", "must be Y or N");
            a.addProperty("hasSponsorMatch", has);
            if (has.equals("Y")) {
                double pct = percent(c, "matchPercentOfContribution");
                a.addProperty("matchPercentOfContribution", pct);
                if (c.has("maxMatchPercentOfSalary")) {
                    a.addProperty("maxMatchPercentOfSalary", percent(c, "maxMatchPercentOfSalary"));
                    a.addProperty("employerMatchLimitType", "percent");
                    a.remove("maxMatchDollarValue");
                } else if (c.has("maxMatchDollarValue")) {
                    a.addProperty("maxMatchDollarValue", amount(c, "maxMatchDollarValue", "match limit"));
                    a.addProperty("employerMatchLimitType", "dollar");
                    a.remove("maxMatchPercentOfSalary");
                } else {
                    throw ApiError.badParam("maxMatchPercentOfSalary", "or maxMatchDollarValue is required");
                }
            }
            u.recordChange("USER_ACCOUNT_UPDATED", id);
            return null;
        }
        // The wizard's first question: is the employer match maximized / is there a match at all.
        String maximized = c.require("sponsorMatchMaximized");
        JsonObject st = Json.childOrNew(u.data(), "_sponsorMatch");
        st.addProperty("sponsorMatchMaximized", "true".equalsIgnoreCase(maximized));
        if (c.has("hasSponsorMatch")) st.addProperty("hasSponsorMatch", c.param("hasSponsorMatch"));
        return null;
    }

    private static double percent(Call c, String name) {
        double v = c.requireDouble(name);
        if (v < 0 || v > 100) throw ApiError.badParam(name, "must be between 0 and 100");
        return v;
    }

    private JsonElement updateSponsor(Call c) {
        UserState u = c.user();
        long owner = c.requireLong("ownerPersonId");
        if (u.person(owner) == null) throw ApiError.notFound("person", owner);
        boolean current = c.boolParam("isCurrent", false) && !"false".equalsIgnoreCase(c.param("hasCurrent", "true"));
        for (JsonObject a : u.accounts()) {
            if (Json.lng(a, "ownerPersonId", 0) == owner) a.addProperty("isCurrentSponsor", false);
        }
        if (current) {
            long id = c.requireLong("accountId");
            JsonObject a = u.account(id);
            if (a == null) throw ApiError.notFound("account", id);
            a.addProperty("ownerPersonId", owner);
            a.addProperty("isCurrentSponsor", true);
            u.recordChange("USER_ACCOUNT_UPDATED", id);
        } else {
            Json.childOrNew(u.data(), "_sponsorMatch").addProperty("noCurrentSponsor-" + owner, true);
        }
        return null;
    }

    private JsonElement get401kPlannerInput(Call c) {
        UserState u = c.user();
        JsonObject accounts = new JsonObject();
        for (JsonObject a : Planning.openAccounts(u)) {
            if (!Json.bool(a, "is401kEligible")) continue;
            JsonObject p = new JsonObject();
            long id = Json.lng(a, "userAccountId");
            p.addProperty("userAccountId", id);
            long owner = Json.lng(a, "ownerPersonId", 0);
            if (owner > 0) p.addProperty("ownerPersonId", owner);
            accounts.add(String.valueOf(id), p);
        }
        JsonObject input = new JsonObject();
        input.add("plannerAccounts", accounts);
        JsonObject out = new JsonObject();
        out.add("input", input);
        return out;
    }

    // ---------------------------------------------------------------- emergency fund, debt paydown

    static List<LocalDate> monthEnds(LocalDate today) {
        List<LocalDate> out = new ArrayList<>();
        for (int i = 12; i >= 1; i--) {
            LocalDate d = today.minusMonths(i);
            out.add(d.withDayOfMonth(d.lengthOfMonth()));
        }
        out.add(today);
        return out;
    }

    static double monthlyBudget(UserState u, LocalDate today) {
        double target = Json.num(u.targetSpending(), "monthlyTarget", 0);
        if (target > 0) return target;
        // Without a budget: the average monthly spending of the last three months.
        double spent = 0;
        for (JsonObject t : u.transactions()) {
            if (!Json.bool(t, "isSpending") || !Transactions.within(t, today.minusMonths(3), today)) continue;
            spent += Json.bool(t, "isCredit") ? -Json.num(t, "amount") : Json.num(t, "amount");
        }
        return Json.money(Math.max(0, spent / 3));
    }

    private JsonElement getEmergencySavingsHistory(Call c) {
        UserState u = c.user();
        LocalDate today = c.today();
        List<JsonObject> cash = new ArrayList<>();
        for (JsonObject a : Planning.openAccounts(u)) {
            if (Accounts.BANK.equals(Json.str(a, "productType")) && !Json.bool(a, "isExcludeFromEmergencyFund")) cash.add(a);
        }
        JsonArray histories = new JsonArray();
        LocalDate from = today.minusMonths(12).withDayOfMonth(1);
        double current = 0;
        List<double[]> series = new ArrayList<>();
        for (JsonObject a : cash) series.add(Accounts.balances(u, a, from, today));
        for (LocalDate d : monthEnds(today)) {
            int i = (int) ChronoUnit.DAYS.between(from, d);
            double s = 0;
            for (double[] b : series) if (i >= 0 && i < b.length && !Double.isNaN(b[i])) s += b[i];
            JsonObject row = new JsonObject();
            row.addProperty("date", d.toString());
            row.addProperty("aggregateCashBalance", Json.money(s));
            histories.add(row);
        }
        for (JsonObject a : cash) current += Json.num(a, "balance");
        double budget = monthlyBudget(u, today);
        double from3 = Json.money(budget * 3), to6 = Json.money(budget * 6);
        JsonObject result = new JsonObject();
        result.addProperty("emergencyFundCurrent", Json.money(current));
        result.addProperty("emergencyFundTargetFrom", from3);
        result.addProperty("emergencyFundTargetTo", to6);
        result.add("cashInBankAccountsHistories", histories);
        JsonArray takeaways = new JsonArray();
        double months = budget == 0 ? 0 : current / budget;
        takeaways.add(String.format(Locale.US, "Your cash covers %.1f months of your %s monthly budget.", months, dollars(budget)));
        takeaways.add(current < from3 ? String.format(Locale.US, "Save %s more to reach 3 months.", dollars(from3 - current))
                : current > to6 ? String.format(Locale.US, "You have %s more than 6 months of expenses.", dollars(current - to6))
                : "Your emergency fund is on target.");
        result.add("takeaways", takeaways);
        result.add("actions", new JsonArray());
        JsonObject whatIf = new JsonObject();
        JsonArray infos = new JsonArray();
        for (JsonObject a : cash) infos.add(accountInfo(u, a, today, 0));
        whatIf.add("accountInfos", infos);
        JsonObject out = new JsonObject();
        out.add("whatIf", whatIf);
        out.add("result", result);
        return out;
    }

    private JsonElement getDebtPaymentHistory(Call c) {
        UserState u = c.user();
        LocalDate today = c.today();
        List<JsonObject> debts = new ArrayList<>();
        for (JsonObject a : Planning.openAccounts(u)) {
            String pt = Json.str(a, "productType");
            if (Accounts.CREDIT_CARD.equals(pt) || Accounts.LOAN.equals(pt) || Accounts.MORTGAGE.equals(pt)) debts.add(a);
        }
        LocalDate from = today.minusMonths(12).withDayOfMonth(1);
        List<double[]> series = new ArrayList<>();
        for (JsonObject a : debts) series.add(Accounts.balances(u, a, from, today));
        JsonArray histories = new JsonArray();
        for (LocalDate d : monthEnds(today)) {
            int i = (int) ChronoUnit.DAYS.between(from, d);
            double s = 0;
            for (double[] b : series) if (i >= 0 && i < b.length && !Double.isNaN(b[i])) s += b[i];
            JsonObject row = new JsonObject();
            row.addProperty("date", d.toString());
            row.addProperty("totalLiabilities", Json.money(s));
            histories.add(row);
        }
        double now = 0, january = 0;
        for (JsonObject a : debts) {
            now += Json.num(a, "balance");
            double b = Accounts.balanceOn(u, a, today.withDayOfYear(1));
            if (!Double.isNaN(b)) january += b;
        }
        double paid = Json.money(january - now);
        JsonObject result = new JsonObject();
        result.addProperty("ytdCashFlowDebt", paid);
        result.add("debtHistoriesArray", histories);
        JsonArray takeaways = new JsonArray();
        takeaways.add(paid >= 0 ? String.format(Locale.US, "You have paid down %s of debt this year.", dollars(paid))
                : String.format(Locale.US, "Your debt grew by %s this year.", dollars(-paid)));
        takeaways.add(String.format(Locale.US, "You owe %s in total.", dollars(now)));
        result.add("takeaways", takeaways);
        JsonObject whatIf = new JsonObject();
        JsonArray infos = new JsonArray();
        for (JsonObject a : debts) infos.add(accountInfo(u, a, today, 0));
        whatIf.add("accountInfos", infos);
        JsonObject out = new JsonObject();
        out.add("whatIf", whatIf);
        out.add("result", result);
        return out;
    }
}

// Stands in for the app's server: managed-account (My Total Retirement, online advice) APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's Empower plan accounts (accounts with isEmpower, not closed) can be enrolled in My
 * Total Retirement (MTR, professionally managed) or online advice (ONLINE_ADVICE, recommendations
 * the user implements), or unenrolled (UNENROLL). The status of each account is kept in the user's
 * state ({@code _mtr.enrollments}); the funnel attributes' maEnrollmentStatus follows it (MTR if any
 * account is MTR, else ONLINE_ADVICE, else UNENROLL, else null). An account's sponsor is the SELF
 * person's empowerContextProfile whose empowerContextId is the account's
 * empowerAttributes.contextId; the sponsor key is its empowerSponsorId. The recommended strategy is
 * the target allocation of the user's risk tolerance ({@link Allocations}) spread over the funds
 * the plan account holds (individual stocks stay outside the advice as restricted assets).
 * <ul>
 * <li>{@code api/mtr/getEnrollmentStatusBySponsor} userAccountIds?: {sponsorKey: [{sponsorName,
 * pcapUserAccountId, enrollmentStatus, offerMtr, offerOnlineAdvice, …}]}.</li>
 * <li>{@code api/mtr/getEnrollmentConfirmationBySponsor} maEnrollmentStatus (MTR|ONLINE_ADVICE),
 * userAccountIds?: per sponsor the strategy (allocationSet, takeaways) and the fee table of each
 * account, the disclaimer and the footer texts.</li>
 * <li>{@code api/mtr/updateEnrollmentStatus} maEnrollmentStatus (MTR|ONLINE_ADVICE|UNENROLL),
 * userAccountIds: stores the status; answers {userAccountEnrollmentStatus[{userAccountId,
 * confirmationNumber, statusEffectiveDate}]}.</li>
 * <li>{@code api/mtr/getEnrolledConfirmationBySponsor} maEnrollmentStatus=MTR, userAccountIds: per
 * sponsor the welcome texts and the recommended funds of the MTR-enrolled accounts.</li>
 * <li>{@code api/mtr/getMyTotalRetirement} sections?: {headline{titles, takeaways, actions},
 * enrollmentStatus, investmentStrategy{userAccountId: {riskProfileDisplayName, allocationSet,
 * fundAllocation{current, recommended}}}} of the enrolled accounts; an online-advice user whose
 * advice is not implemented gets the "Implement advice" action.</li>
 * <li>{@code api/mtr/executeTransaction} solicitedTradeFlagIndicator: implements the advice of the
 * online-advice accounts; answers {confirmationId, affectedAccountIds, effectiveTimeStamp}.</li>
 * </ul>
 */
public final class MTRArea implements Area {
    public static final String MTR = "MTR", ONLINE_ADVICE = "ONLINE_ADVICE", UNENROLL = "UNENROLL";
    static final String IMPLEMENT_ADVICE_URL = "#/my-total-retirement/implement-advice";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US);

    @Override
    public void register(Routes r) {
        r.on("api/mtr/getEnrollmentStatusBySponsor", this::statusBySponsor);
        r.on("api/mtr/getEnrollmentConfirmationBySponsor", this::confirmationBySponsor);
        r.on("api/mtr/updateEnrollmentStatus", this::updateStatus);
        r.on("api/mtr/getEnrolledConfirmationBySponsor", this::enrolledConfirmation);
        r.on("api/mtr/getMyTotalRetirement", this::myTotalRetirement);
        r.on("api/mtr/executeTransaction", this::executeTransaction);
    }

    // ---------------------------------------------------------------- state

    private static JsonObject state(UserState u) {
        return Json.childOrNew(u.data(), "_mtr");
    }

    /** The stored status of a plan account (MTR, ONLINE_ADVICE, UNENROLL) or null. */
    public static String status(UserState u, long userAccountId) {
        return Json.str(Json.childOrNew(state(u), "enrollments"), String.valueOf(userAccountId));
    }

    /** Sets an account's status and the funnel attributes' maEnrollmentStatus that follows from all accounts. */
    public static void setStatus(UserState u, long userAccountId, String status) {
        Json.childOrNew(state(u), "enrollments").addProperty(String.valueOf(userAccountId), status);
        boolean mtr = false, oa = false, un = false;
        for (JsonObject a : planAccounts(u)) {
            String s = status(u, Json.lng(a, "userAccountId"));
            mtr |= MTR.equals(s);
            oa |= ONLINE_ADVICE.equals(s);
            un |= UNENROLL.equals(s);
        }
        String overall = mtr ? MTR : oa ? ONLINE_ADVICE : un ? UNENROLL : null;
        if (overall == null) u.funnelAttributes().add("maEnrollmentStatus", JsonNull.INSTANCE);
        else u.funnelAttributes().addProperty("maEnrollmentStatus", overall);
    }

    /** The user's open Empower plan accounts. */
    static List<JsonObject> planAccounts(UserState u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : u.accounts()) {
            if (Json.bool(a, "isEmpower") && !Accounts.isClosed(a)) out.add(a);
        }
        return out;
    }

    private static JsonObject planAccount(UserState u, long id) {
        for (JsonObject a : planAccounts(u)) {
            if (Json.lng(a, "userAccountId") == id) return a;
        }
        throw ApiError.notFound("plan account", id);
    }

    /** The plan accounts asked for (all when the parameter is absent). */
    private static List<JsonObject> asked(Call c, boolean required) {
        List<Long> ids = c.longListParam("userAccountIds");
        if (ids == null) {
            if (required) throw ApiError.badParam("userAccountIds", "is required");
            return planAccounts(c.user());
        }
        List<JsonObject> out = new ArrayList<>();
        for (long id : ids) out.add(planAccount(c.user(), id));
        return out;
    }

    /** The sponsor (empowerContextProfile) of a plan account, or null. */
    private static JsonObject sponsor(UserState u, JsonObject account) {
        String ctx = Json.str(Json.child(account, "empowerAttributes"), "contextId", "");
        for (JsonObject p : Json.objects(Json.array(u.self(), "empowerContextProfiles"))) {
            if (ctx.equals(Json.str(p, "empowerContextId"))) return p;
        }
        return null;
    }

    private static String sponsorKey(UserState u, JsonObject account) {
        JsonObject s = sponsor(u, account);
        return s != null ? Json.str(s, "empowerSponsorId", "") : "sponsor-" + Json.lng(account, "userAccountId");
    }

    private static String sponsorName(UserState u, JsonObject account) {
        JsonObject s = sponsor(u, account);
        return s != null ? Json.str(s, "sponsorName", Json.str(account, "name")) : Json.str(account, "name");
    }

    /** Accounts grouped by sponsor key, in account order. */
    private static Map<String, List<JsonObject>> bySponsor(UserState u, List<JsonObject> accounts) {
        Map<String, List<JsonObject>> out = new LinkedHashMap<>();
        for (JsonObject a : accounts) out.computeIfAbsent(sponsorKey(u, a), k -> new ArrayList<>()).add(a);
        return out;
    }

    private static String program(UserState u, String status) {
        JsonObject f = u.funnelAttributes();
        return ONLINE_ADVICE.equals(status) ? Json.str(f, "onlineAdviceProgramName", "Online Advice")
                : Json.str(f, "mtrProgramName", "My Total Retirement");
    }

    private static String enrollStatusParam(Call c, boolean allowUnenroll) {
        String s = c.require("maEnrollmentStatus");
        if (MTR.equals(s) || ONLINE_ADVICE.equals(s) || (allowUnenroll && UNENROLL.equals(s))) return s;
        throw ApiError.badParam("maEnrollmentStatus", "is not a status that can be asked for: " + s);
    }

    private static String names(List<JsonObject> accounts) {
        List<String> n = new ArrayList<>();
        for (JsonObject a : accounts) n.add(Json.str(a, "name", ""));
        return String.join(", ", n);
    }

    // ---------------------------------------------------------------- strategy

    /** Value of the account's holdings per class and the funds (unrestricted holdings) of each class. */
    static JsonObject strategy(ServerState s, UserState u, JsonObject account) {
        List<JsonObject> holdings = u.holdingsOf(Json.lng(account, "userAccountId"));
        double total = Allocations.total(holdings);
        Map<String, Double> current = Allocations.percents(Allocations.values(s, holdings));
        Map<String, Double> target = Allocations.target(u);

        JsonArray allocationSet = new JsonArray();
        for (Map.Entry<String, Double> e : target.entrySet()) {
            String cls = e.getKey();
            if (cls.equals(Allocations.UNCLASSIFIED) && current.get(cls) <= 0) continue;
            JsonObject x = new JsonObject();
            x.addProperty("name", cls);
            x.addProperty("label", Allocations.label(cls));
            x.addProperty("recommended", e.getValue());
            x.addProperty("current", current.get(cls));
            x.addProperty("difference", Json.round(current.get(cls) - e.getValue(), 2));
            allocationSet.add(x);
        }

        // the plan's funds per class; single stocks stay outside the managed part
        Map<String, List<JsonObject>> funds = new LinkedHashMap<>();
        List<JsonObject> restricted = new ArrayList<>();
        for (JsonObject h : holdings) {
            if ("Stock".equalsIgnoreCase(Json.str(h, "holdingType", ""))) {
                restricted.add(h);
            } else {
                funds.computeIfAbsent(Allocations.classOf(s, h), k -> new ArrayList<>()).add(h);
            }
        }
        double weightWithFunds = 0;
        for (Map.Entry<String, Double> e : target.entrySet()) {
            if (funds.containsKey(e.getKey())) weightWithFunds += e.getValue();
        }
        JsonArray recommended = new JsonArray(), currentFunds = new JsonArray();
        double assigned = 0;
        JsonObject last = null;
        for (Map.Entry<String, Double> e : target.entrySet()) {
            List<JsonObject> list = funds.get(e.getKey());
            if (list == null || e.getValue() <= 0 || weightWithFunds == 0) continue;
            double each = Json.round(e.getValue() / weightWithFunds * 100 / list.size(), 2);
            for (JsonObject h : list) {
                JsonObject item = fund(h, each, false);
                recommended.add(item);
                assigned += each;
                last = item;
            }
        }
        if (last != null) {
            // the rounding rest goes to the last fund, so the managed part adds up to 100%
            last.addProperty("percentage", Json.round(Json.num(last, "percentage") + 100 - assigned, 2));
        }
        for (JsonObject h : restricted) {
            recommended.add(fund(h, total == 0 ? 0 : Json.round(Json.num(h, "value") / total * 100, 2), true));
        }
        for (JsonObject h : holdings) {
            currentFunds.add(fund(h, total == 0 ? 0 : Json.round(Json.num(h, "value") / total * 100, 2),
                    "Stock".equalsIgnoreCase(Json.str(h, "holdingType", ""))));
        }
        JsonObject fundAllocation = new JsonObject();
        fundAllocation.add("current", currentFunds);
        fundAllocation.add("recommended", recommended);

        JsonObject st = new JsonObject();
        st.addProperty("riskProfileDisplayName", Allocations.riskProfileName(u));
        st.add("allocationSet", allocationSet);
        st.add("fundAllocation", fundAllocation);
        return st;
    }

    private static JsonObject fund(JsonObject h, double percentage, boolean restricted) {
        JsonObject o = new JsonObject();
        o.addProperty("symbol", Json.str(h, "ticker", ""));
        o.addProperty("description", Json.str(h, "description", Json.str(h, "ticker", "")));
        o.addProperty("percentage", percentage);
        o.addProperty("balance", Json.money(Json.num(h, "value")));
        o.addProperty("restricted", restricted);
        return o;
    }

    private static String strategyTakeaway(UserState u, JsonObject account) {
        Map<String, Double> t = Allocations.target(u);
        return "Your " + Allocations.riskProfileName(u).toLowerCase() + " strategy for " + Json.str(account, "name")
                + ": " + Allocations.pct(t.get("usStocks") + t.get("intlStocks")) + " stocks, "
                + Allocations.pct(t.get("usBonds") + t.get("intlBonds")) + " bonds, "
                + Allocations.pct(t.get("cash")) + " cash, " + Allocations.pct(t.get("alternatives")) + " alternatives.";
    }

    // ---------------------------------------------------------------- fees

    /** MTR fee tiers: up to $100k 0.45%, the next $150k 0.35%, over $250k 0.25% a year. */
    private static final double[][] TIERS = {{100000, 0.45}, {150000, 0.35}, {250000, 0.25}};

    static double yearlyFee(double balance) {
        double fee = 0, rest = balance;
        for (int i = 0; i < TIERS.length && rest > 0; i++) {
            double part = i == TIERS.length - 1 ? rest : Math.min(rest, TIERS[i][0]);
            fee += part * TIERS[i][1] / 100;
            rest -= part;
        }
        return Json.money(fee);
    }

    private static JsonObject fee(UserState u, JsonObject account, boolean onlineAdvice) {
        double balance = Allocations.total(u.holdingsOf(Json.lng(account, "userAccountId")));
        JsonArray table = new JsonArray();
        JsonArray takeaways = new JsonArray();
        if (onlineAdvice) {
            table.add(feeItem(balance, 0, 0));
            takeaways.add("Online advice has no fee for " + Json.str(account, "name") + ".");
        } else {
            for (double[] t : TIERS) table.add(feeItem(t[0], 0, t[1]));
            double yearly = yearlyFee(balance);
            takeaways.add("For your balance of " + Allocations.money(balance) + " in " + Json.str(account, "name")
                    + " the fee is about " + Allocations.money(yearly) + " a year, "
                    + Allocations.money(Json.money(yearly / 4)) + " a quarter.");
        }
        JsonObject o = new JsonObject();
        o.add("estimate", new JsonArray());
        o.add("feeTable", table);
        o.add("takeaways", takeaways);
        return o;
    }

    private static JsonObject feeItem(double aum, double quarterly, double rate) {
        JsonObject o = new JsonObject();
        o.addProperty("aum", aum);
        o.addProperty("quarterly", quarterly);
        o.addProperty("rate", rate);
        return o;
    }

    private static JsonObject texts(String listName, String... items) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        for (String s : items) a.add(s);
        o.add(listName, a);
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement statusBySponsor(Call c) {
        UserState u = c.user();
        JsonObject f = u.funnelAttributes();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> e : bySponsor(u, asked(c, false)).entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonObject a : e.getValue()) {
                JsonObject x = new JsonObject();
                x.addProperty("sponsorName", sponsorName(u, a));
                x.addProperty("maEnrollmentEligibility", Json.bool(f, "maEnrollmentEligibility"));
                x.addProperty("offerMtr", Json.bool(f, "offerMtr"));
                x.addProperty("offerOnlineAdvice", Json.bool(f, "offerOnlineAdvice"));
                x.addProperty("mtrProgramName", program(u, MTR));
                x.addProperty("onlineAdviceProgramName", program(u, ONLINE_ADVICE));
                x.addProperty("offerDOLAdvice", false);
                x.addProperty("disclosureText", Json.str(f, "disclosureText", ""));
                x.addProperty("pcapUserAccountId", Json.lng(a, "userAccountId"));
                x.addProperty("pcapUserId", u.personId());
                String s = status(u, Json.lng(a, "userAccountId"));
                if (s == null) x.add("enrollmentStatus", JsonNull.INSTANCE);
                else x.addProperty("enrollmentStatus", s);
                list.add(x);
            }
            out.add(e.getKey(), list);
        }
        return out;
    }

    private JsonElement confirmationBySponsor(Call c) {
        UserState u = c.user();
        String status = enrollStatusParam(c, false);
        boolean oa = ONLINE_ADVICE.equals(status);
        String program = program(u, status);
        JsonObject out = new JsonObject();
        List<JsonObject> enrolled = asked(c, false);
        for (Map.Entry<String, List<JsonObject>> e : bySponsor(u, enrolled).entrySet()) {
            List<JsonObject> accounts = e.getValue();
            String sponsorName = sponsorName(u, accounts.get(0));
            JsonObject conf = new JsonObject();
            conf.addProperty("sponsorName", sponsorName);
            JsonObject headline = texts("titles", program);
            headline.add("takeaways", new JsonArray());
            headline.add("actions", new JsonArray());
            conf.add("headline", headline);
            JsonObject strategies = new JsonObject(), fees = new JsonObject();
            for (JsonObject a : accounts) {
                String id = String.valueOf(Json.lng(a, "userAccountId"));
                JsonObject st = strategy(c.state, u, a);
                JsonObject ps = new JsonObject();
                ps.add("allocationSet", st.get("allocationSet"));
                ps.add("takeaways", texts("t", strategyTakeaway(u, a)).get("t"));
                strategies.add(id, ps);
                fees.add(id, fee(u, a, oa));
            }
            conf.add("investmentStrategy", strategies);
            conf.add("fee", fees);
            conf.add("disclaimer", texts("takeaways",
                    program + " is an advisory service. Investing involves risk, including the loss of principal; "
                            + "past performance does not guarantee future results.",
                    Json.str(u.funnelAttributes(), "disclosureText", "")));
            JsonObject footer = texts("takeaways",
                    "By selecting I agree, you enroll " + names(enrolled) + " in " + program
                            + " and accept the advisory agreement.",
                    oa ? sponsorName + ": recommendations are updated every quarter."
                            : sponsorName + ": fees are taken from your plan balance every quarter.");
            footer.add("actions", new JsonArray());
            conf.add("footer", footer);
            out.add(e.getKey(), conf);
        }
        if (out.size() == 0) throw new ApiError(ApiError.INVALID_REQUEST, "No plan account to enroll.");
        return out;
    }

    private JsonElement updateStatus(Call c) {
        UserState u = c.user();
        String status = enrollStatusParam(c, true);
        List<JsonObject> accounts = asked(c, true);
        if (accounts.isEmpty()) throw ApiError.badParam("userAccountIds", "names no account");
        JsonObject f = u.funnelAttributes();
        for (JsonObject a : accounts) {
            long id = Json.lng(a, "userAccountId");
            String now = status(u, id);
            if (MTR.equals(status) && !Json.bool(f, "offerMtr")) {
                throw new ApiError(ApiError.INVALID_REQUEST, "My Total Retirement is not offered for account " + id);
            }
            if (ONLINE_ADVICE.equals(status) && !Json.bool(f, "offerOnlineAdvice")) {
                throw new ApiError(ApiError.INVALID_REQUEST, "Online advice is not offered for account " + id);
            }
            if (UNENROLL.equals(status) && !MTR.equals(now) && !ONLINE_ADVICE.equals(now)) {
                throw new ApiError(ApiError.INVALID_REQUEST, "Account " + id + " is not enrolled");
            }
        }
        JsonArray results = new JsonArray();
        String date = c.today().format(DATE);
        for (JsonObject a : accounts) {
            long id = Json.lng(a, "userAccountId");
            setStatus(u, id, status);
            if (ONLINE_ADVICE.equals(status)) Json.childOrNew(state(u), "advice").remove(String.valueOf(id));
            JsonObject r = new JsonObject();
            r.addProperty("userAccountId", id);
            r.addProperty("confirmationNumber", "EN" + c.state.nextId());
            r.addProperty("statusEffectiveDate", date);
            results.add(r);
        }
        JsonObject d = new JsonObject();
        d.add("userAccountEnrollmentStatus", results);
        return d;
    }

    private JsonElement enrolledConfirmation(Call c) {
        UserState u = c.user();
        if (!MTR.equals(c.require("maEnrollmentStatus"))) {
            throw ApiError.badParam("maEnrollmentStatus", "must be MTR");
        }
        List<JsonObject> accounts = asked(c, true);
        for (JsonObject a : accounts) {
            if (!MTR.equals(status(u, Json.lng(a, "userAccountId")))) {
                throw new ApiError(ApiError.INVALID_REQUEST, "Account " + Json.lng(a, "userAccountId") + " is not enrolled in My Total Retirement");
            }
        }
        String program = program(u, MTR);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> e : bySponsor(u, accounts).entrySet()) {
            JsonObject conf = new JsonObject();
            conf.addProperty("enrollmentStatus", MTR);
            conf.addProperty("sponsorName", sponsorName(u, e.getValue().get(0)));
            conf.add("headline", texts("titles", "<b>Welcome to " + program + "</b>",
                    "We are moving " + names(e.getValue()) + " to your " + Allocations.riskProfileName(u).toLowerCase()
                            + " strategy."));
            conf.add("disclaimer", texts("takeaways"));
            conf.add("footer", texts("takeaways", "We rebalance your plan every quarter.",
                    "You get a statement of the changes each quarter.", "You can unenroll at any time."));
            JsonObject strategies = new JsonObject();
            for (JsonObject a : e.getValue()) {
                JsonObject fa = new JsonObject();
                JsonArray rec = new JsonArray();
                for (JsonObject fund : Json.objects(Json.array(Json.child(strategy(c.state, u, a), "fundAllocation"), "recommended"))) {
                    JsonObject x = new JsonObject();
                    x.addProperty("percentage", Json.num(fund, "percentage"));
                    x.addProperty("description", Json.str(fund, "description"));
                    x.addProperty("restricted", Json.bool(fund, "restricted"));
                    rec.add(x);
                }
                fa.add("recommended", rec);
                JsonObject is = new JsonObject();
                is.add("fundAllocation", fa);
                strategies.add(String.valueOf(Json.lng(a, "userAccountId")), is);
            }
            conf.add("investmentStrategy", strategies);
            out.add(e.getKey(), conf);
        }
        return out;
    }

    /** Whether the online advice of the account was implemented (executeTransaction). */
    public static boolean adviceImplemented(UserState u, long userAccountId) {
        return Json.childOrNew(state(u), "advice").has(String.valueOf(userAccountId));
    }

    /** Plan accounts whose status is one of the managed programs. */
    private static List<JsonObject> enrolled(UserState u, String only) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : planAccounts(u)) {
            String s = status(u, Json.lng(a, "userAccountId"));
            if (only != null ? only.equals(s) : (MTR.equals(s) || ONLINE_ADVICE.equals(s))) out.add(a);
        }
        return out;
    }

    private JsonElement myTotalRetirement(Call c) {
        UserState u = c.user();
        List<String> sections = c.listParam("sections");
        String overall = Json.str(u.funnelAttributes(), "maEnrollmentStatus");
        List<JsonObject> enrolled = enrolled(u, null);
        JsonObject d = new JsonObject();
        if (overall == null) d.add("enrollmentStatus", JsonNull.INSTANCE);
        else d.addProperty("enrollmentStatus", overall);

        if (sections == null || sections.contains("headline")) {
            JsonObject headline = new JsonObject();
            JsonArray titles = new JsonArray(), takeaways = new JsonArray(), actions = new JsonArray();
            if (MTR.equals(overall)) {
                titles.add(program(u, MTR));
                takeaways.add("<b>Your retirement plan is professionally managed.</b> We keep " + names(enrolled(u, MTR))
                        + " at your " + Allocations.riskProfileName(u).toLowerCase() + " strategy.");
            } else if (ONLINE_ADVICE.equals(overall)) {
                titles.add(program(u, ONLINE_ADVICE));
                List<JsonObject> pending = new ArrayList<>();
                JsonObject advice = Json.childOrNew(state(u), "advice");
                for (JsonObject a : enrolled(u, ONLINE_ADVICE)) {
                    if (!advice.has(String.valueOf(Json.lng(a, "userAccountId")))) pending.add(a);
                }
                if (pending.isEmpty()) {
                    takeaways.add("Your plan follows your recommended funds.");
                } else {
                    takeaways.add("Your fund recommendations for " + names(pending) + " are ready. Implement them to follow your "
                            + Allocations.riskProfileName(u).toLowerCase() + " strategy.");
                    JsonObject action = new JsonObject();
                    action.addProperty("type", "URL");
                    action.addProperty("label", "Implement advice");
                    action.addProperty("key", "IMPLEMENT_ADVICE");
                    action.addProperty("url", IMPLEMENT_ADVICE_URL);
                    actions.add(action);
                }
            } else {
                takeaways.add("Enroll your plan to get a strategy built for you.");
            }
            headline.add("titles", titles);
            headline.add("takeaways", takeaways);
            headline.add("actions", actions);
            d.add("headline", headline);
        }
        if (sections == null || sections.contains("investmentStrategy")) {
            JsonObject strategies = new JsonObject();
            for (JsonObject a : enrolled) {
                strategies.add(String.valueOf(Json.lng(a, "userAccountId")), strategy(c.state, u, a));
            }
            d.add("investmentStrategy", strategies);
        }
        return d;
    }

    private JsonElement executeTransaction(Call c) {
        UserState u = c.user();
        List<JsonObject> accounts = enrolled(u, ONLINE_ADVICE);
        if (accounts.isEmpty()) {
            throw new ApiError(ApiError.INVALID_REQUEST, "No account has online advice to implement.");
        }
        long confirmationId = 7000000 + c.state.nextId();
        long time = System.currentTimeMillis();
        JsonObject advice = Json.childOrNew(state(u), "advice");
        JsonArray ids = new JsonArray();
        for (JsonObject a : accounts) {
            long id = Json.lng(a, "userAccountId");
            JsonObject done = new JsonObject();
            done.addProperty("confirmationId", confirmationId);
            done.addProperty("effectiveTimeStamp", time);
            done.addProperty("solicitedTradeFlagIndicator", c.boolParam("solicitedTradeFlagIndicator", false));
            advice.add(String.valueOf(id), done);
            ids.add(id);
        }
        JsonObject d = new JsonObject();
        d.addProperty("confirmationId", confirmationId);
        d.add("affectedAccountIds", ids);
        d.addProperty("effectiveTimeStamp", time);
        return d;
    }
}

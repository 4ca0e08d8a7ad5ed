// Stands in for the app's server: profile completeness meter APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The profile completeness meter is computed from the user's state: linked accounts (a bank, an
 * investment and a credit card account), the profile (birthday, mobile and home phone, income) and
 * the planners used (retirement and savings planner; education planning among the user's planning
 * topics). A tip is COMPLETED when its condition holds,
 * SKIPPED when the user skipped it ({@code _completeness.skipped}), otherwise INCOMPLETE; the score
 * is the share of completed tips among those not skipped. Fields are those of the app's
 * CompletenessMeterInfo model.
 * <ul>
 * <li>{@code api/completeness/getMeterInfo2} appVersion?: spData {meterInfo}.</li>
 * <li>{@code api/completeness/updateMeterInfo} action=SKIP_TIP, key: skips an incomplete tip;
 * answers the new meterInfo.</li>
 * </ul>
 * Changes made through other APIs of this server that move the score are logged as
 * COMPLETENESS_METER_UPDATED, which the app learns through querySession.
 */
final class CompletenessArea implements Area {
    /** step key, step title, then per tip: key, summary, action title, action url. */
    private static final String[][][] STEPS = {
            {{"ACCOUNTS", "Link your accounts"},
                    {"LINK_BANK", "Link a bank account to see your cash flow.", "Link a bank account", "#/accounts/add"},
                    {"LINK_INVESTMENT", "Link an investment account to check your investments.", "Link an investment account", "#/accounts/add"},
                    {"LINK_CREDIT", "Link a credit card to track your spending.", "Link a credit card", "#/accounts/add"}},
            {{"PROFILE", "Complete your profile"},
                    {"BIRTHDAY", "Add your birthday to plan for your retirement age.", "Add your birthday", "#/settings/profile"},
                    {"PHONE", "Add a mobile phone number so we can reach you.", "Add a phone number", "#/settings/profile"},
                    {"HOME_PHONE", "Add a home phone number as a second way to reach you.", "Add a home phone", "#/settings/profile"},
                    {"INCOME", "Add your income to see how much you can save.", "Add your income", "#/settings/profile"}},
            {{"PLANNING", "Plan your future"},
                    {"RETIREMENT_PLANNER", "Check whether you are on track for retirement.", "Open the retirement planner", "#/retirement-planner"},
                    {"SAVINGS_PLANNER", "Find out how much to save each year.", "Open the savings planner", "#/savings-planner"},
                    {"EDUCATION_PLANNER", "Plan for the cost of college.", "Open the education planner", "#/education-planner"}}
    };

    @Override
    public void register(Routes r) {
        r.on("api/completeness/getMeterInfo2", c -> reply(c.state, c.user()));
        r.on("api/completeness/updateMeterInfo", this::update);
    }

    private static JsonObject state(UserState u) {
        return Json.childOrNew(u.data(), "_completeness");
    }

    private static boolean skipped(UserState u, String key) {
        for (JsonElement e : Json.arrayOrNew(state(u), "skipped")) {
            if (key.equals(e.getAsString())) return true;
        }
        return false;
    }

    private static boolean hasAccount(UserState u, String productType) {
        for (JsonObject a : u.accounts()) {
            if (productType.equals(Json.str(a, "productType")) && !Accounts.isClosed(a)) return true;
        }
        return false;
    }

    /** Whether the condition of a tip holds for the user. */
    static boolean completed(UserState u, String key) {
        JsonObject self = u.self();
        switch (key) {
            case "LINK_BANK":
                return hasAccount(u, Accounts.BANK);
            case "LINK_INVESTMENT":
                return hasAccount(u, Accounts.INVESTMENT);
            case "LINK_CREDIT":
                return hasAccount(u, Accounts.CREDIT_CARD);
            case "BIRTHDAY":
                JsonObject b = Json.child(self, "birthday");
                return !Json.str(b, "year", "").isEmpty() && !Json.str(b, "month", "").isEmpty() && !Json.str(b, "day", "").isEmpty();
            case "PHONE":
                return Json.str(self, "phone", "").replaceAll("\\D", "").length() == 10;
            case "HOME_PHONE":
                return Json.str(self, "homePhone", "").replaceAll("\\D", "").length() == 10;
            case "INCOME":
                if (Json.num(Json.child(self, "income"), "salary") > 0) return true;
                for (JsonObject p : Json.objects(Json.array(self, "empowerContextProfiles"))) {
                    if (Json.num(p, "salary") > 0) return true;
                }
                return false;
            case "RETIREMENT_PLANNER":
                return !u.uiPreference("firstTimeForecastExperience");
            case "SAVINGS_PLANNER":
                return !u.uiPreference("firstTimePersonalSavingsStrategyWizard");
            case "EDUCATION_PLANNER":
                for (JsonElement t : Json.arrayOrNew(u.uiPreferences(), "enabledFPTopicsList")) {
                    if ("EDUCATION".equals(t.getAsString())) return true;
                }
                return false;
            default:
                return false;
        }
    }

    static JsonObject meterInfo(UserState u) {
        int done = 0, counted = 0;
        JsonArray steps = new JsonArray();
        for (String[][] step : STEPS) {
            JsonObject s = new JsonObject();
            s.addProperty("key", step[0][0]);
            s.addProperty("title", step[0][1]);
            JsonArray tips = new JsonArray();
            boolean stepDone = true;
            for (int i = 1; i < step.length; i++) {
                String[] t = step[i];
                String status = completed(u, t[0]) ? "COMPLETED" : skipped(u, t[0]) ? "SKIPPED" : "INCOMPLETE";
                if (!status.equals("SKIPPED")) counted++;
                if (status.equals("COMPLETED")) done++;
                if (status.equals("INCOMPLETE")) stepDone = false;
                JsonObject tip = new JsonObject();
                tip.addProperty("key", t[0]);
                tip.addProperty("summary", t[1]);
                tip.addProperty("status", status);
                tip.addProperty("skipText", "Skip this step? It will no longer count towards your profile.");
                JsonArray actions = new JsonArray();
                JsonObject action = new JsonObject();
                action.addProperty("key", t[0]);
                action.addProperty("title", t[2]);
                action.addProperty("url", t[3]);
                actions.add(action);
                tip.add("actions", actions);
                tips.add(tip);
            }
            s.addProperty("status", stepDone ? "COMPLETED" : "INCOMPLETE");
            s.addProperty("summary", step[0][1]);
            s.add("tips", tips);
            steps.add(s);
        }
        int score = counted == 0 ? 100 : Math.round(done * 100f / counted);
        JsonObject m = new JsonObject();
        m.addProperty("meterTitle", "Your financial profile");
        m.addProperty("meterSummary", "Complete your profile to get advice that fits you.");
        m.addProperty("scorePercentage", score);
        m.addProperty("scoreTitle", score + "% complete");
        m.add("steps", steps);
        return m;
    }

    static int score(ServerState s, UserState u) {
        return (int) Json.num(meterInfo(u), "scorePercentage");
    }

    /** Logs COMPLETENESS_METER_UPDATED when the score moved away from the one before a change. */
    static void noteChange(ServerState s, UserState u, int before) {
        if (score(s, u) != before) u.recordChange("COMPLETENESS_METER_UPDATED", u.personId());
    }

    private static JsonObject reply(ServerState s, UserState u) {
        JsonObject d = new JsonObject();
        d.add("meterInfo", meterInfo(u));
        return d;
    }

    private JsonElement update(Call c) {
        UserState u = c.user();
        String action = c.require("action");
        String key = c.require("key");
        if (!"SKIP_TIP".equals(action)) throw ApiError.badParam("action", "is not known: " + action);
        boolean known = false;
        for (String[][] step : STEPS) {
            for (int i = 1; i < step.length; i++) known |= step[i][0].equals(key);
        }
        if (!known) throw ApiError.notFound("tip", key);
        if (completed(u, key)) throw new ApiError(ApiError.INVALID_REQUEST, "The tip " + key + " is already done");
        if (!skipped(u, key)) Json.arrayOrNew(state(u), "skipped").add(key);
        return reply(c.state, u);
    }
}

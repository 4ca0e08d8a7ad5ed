// Stands in for the app's server: profile APIs (UI preferences, funnel attributes, email) of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * <ul>
 * <li>{@code api/profile/getUIPreferences}: spData {uiPreferences{…}, features{…},
 * participantPreferences{…}, enabledFPTopicsList[]} from the user's state.</li>
 * <li>{@code api/profile/updateUIPreferences} {@code <flag>=true|false}: sets those flags of
 * uiPreferences and answers the whole preferences like getUIPreferences.</li>
 * <li>{@code api/profile/getFunnelAttributes}: the user's funnel attributes.</li>
 * <li>{@code api/profile/emailUs}: records the message.</li>
 * </ul>
 */
final class ProfileArea implements Area {
    /** The flags the app knows; any flag already in the user's uiPreferences is accepted too. */
    static final Set<String> FLAGS = new LinkedHashSet<>(Arrays.asList("showInvestmentIncomeInCashFlow",
            "firstTimeForecastExperience", "firstTimePersonalSavingsStrategyWizard", "optedToAggregation",
            "empowerCrossSellConsent"));

    @Override
    public void register(Routes r) {
        r.on("api/profile/getUIPreferences", c -> c.user().uiPreferences());
        r.on("api/profile/updateUIPreferences", this::update);
        r.on("api/profile/getFunnelAttributes", c -> c.user().funnelAttributes());
        r.on("api/profile/emailUs", this::emailUs);
    }

    private JsonElement update(Call c) {
        JsonObject flags = Json.childOrNew(c.user().uiPreferences(), "uiPreferences");
        int changed = 0;
        for (Map.Entry<String, String> p : c.params().entrySet()) {
            String name = p.getKey();
            if (!FLAGS.contains(name) && !flags.has(name)) continue;
            String v = p.getValue() == null ? "" : p.getValue().trim();
            if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) {
                throw ApiError.badParam(name, "must be true or false");
            }
            boolean value = Boolean.parseBoolean(v.toLowerCase());
            boolean before = Json.bool(flags, name);
            flags.addProperty(name, value);
            changed++;
            if (name.equals("showInvestmentIncomeInCashFlow") && before != value) {
                c.user().recordChange("SHOW_INVESTMENT_INCOME_CHANGE", c.user().personId());
            }
        }
        if (changed == 0) {
            throw new ApiError(ApiError.INVALID_PARAMETER, "No UI preference given. Known: " + FLAGS);
        }
        return c.user().uiPreferences();
    }

    private JsonElement emailUs(Call c) {
        JsonObject mail = new JsonObject();
        for (String k : new String[]{"firstName", "lastName", "phoneNumber", "subject", "description", "destination"}) {
            if (c.has(k)) mail.addProperty(k, c.param(k));
        }
        if (!mail.has("description") && !mail.has("subject")) {
            throw ApiError.badParam("description", "is required");
        }
        mail.addProperty("date", c.today().toString());
        c.user().emails().add(mail);
        return null;
    }
}

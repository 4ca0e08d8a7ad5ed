// Stands in for the app's server: people APIs (the user, spouse, dependents) of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * <ul>
 * <li>{@code api/person/getPersons}: the user's people (fields of the app's Person model); the
 * user's calculated net worth, investable assets, annual spending and savings (with the in-plan
 * contributions and employer match) are summed from the accounts and the last 12 months of
 * transactions.</li>
 * <li>{@code api/person/updatePerson} personId, person (JSON of the changed fields): merges the
 * fields into that person and answers it as getPersons does; the user's answers to every profile
 * question end the first-use state (uiPreferences firstTimeForecastExperience).</li>
 * <li>{@code api/person/createPerson} person: adds a person (relationship from the JSON, else
 * personRole) and answers it; a new spouse and the user get each other's id as spouseId.</li>
 * <li>{@code api/person/deletePerson} personId: removes a person other than the user.</li>
 * </ul>
 */
final class PersonsArea implements Area {
    @Override
    public void register(Routes r) {
        r.on("api/person/getPersons", this::persons);
        r.on("api/person/updatePerson", this::update);
        r.on("api/person/createPerson", this::create);
        r.on("api/person/deletePerson", this::delete);
    }

    /**
     * The people, the user's calculated values (net worth, investable assets, spending and savings
     * over the last 12 months) summed from the accounts and transactions.
     */
    private JsonElement persons(Call c) {
        UserState u = c.user();
        JsonArray out = new JsonArray();
        for (JsonObject p : Json.objects(u.persons())) {
            out.add(answer(c, p));
        }
        return out;
    }

    /** The person as the app reads it: its age and, for the user, the calculated values. */
    private static JsonObject answer(Call c, JsonObject p) {
        JsonObject x = p.deepCopy();
        age(c.today(), x);
        if ("SELF".equals(Json.str(p, "relationship"))) calculated(c, c.user(), x);
        return x;
    }

    /** Age in whole years on today's date, from the birthday {day, month, year}. */
    private static void age(LocalDate today, JsonObject person) {
        JsonObject b = Json.child(person, "birthday");
        try {
            LocalDate born = LocalDate.of(Integer.parseInt(Json.str(b, "year", "")),
                    Integer.parseInt(Json.str(b, "month", "")), Integer.parseInt(Json.str(b, "day", "")));
            person.addProperty("age", java.time.Period.between(born, today).getYears());
        } catch (RuntimeException e) {
            // no (complete) birthday: the stored age stands
        }
    }

    private static void calculated(Call c, UserState u, JsonObject self) {
        JsonObject totals = AccountsArea.accountsReply(u, java.util.List.of());
        Json.childOrNew(self, "networth").addProperty("netWorth", Json.num(totals, "networth"));
        double investable = Json.num(totals, "cashAccountsTotal") + Json.num(totals, "investmentAccountsTotal")
                + Json.num(totals, "empowerAccountsTotal");
        Json.childOrNew(self, "investableAssets").addProperty("investableAssets", Json.money(investable));
        LocalDate from = c.today().minusYears(1);
        double spending = 0, income = 0;
        for (JsonObject t : u.transactions()) {
            if (!Transactions.within(t, from, c.today())) continue;
            if (Json.bool(t, "isSpending")) spending -= Transactions.signed(t);
            if (Json.bool(t, "isIncome") && Json.bool(t, "isCredit")) income += Json.num(t, "amount");
        }
        Json.childOrNew(self, "annualSpending").addProperty("aggregatedAnnualSpending", Json.money(spending));
        JsonObject savings = Json.childOrNew(self, "annualSavings");
        savings.addProperty("aggregatedAnnualSavings", Json.money(Math.max(0, income - spending)));
        savings.addProperty("inPlanEmployeeContribution", SavingsPlannerArea.inPlan(u, c.today(), false));
        savings.addProperty("inPlanEmployerMatch", SavingsPlannerArea.inPlan(u, c.today(), true));
    }

    private JsonObject person(Call c) {
        long id = c.requireLong("personId");
        JsonObject p = c.user().person(id);
        if (p == null) throw ApiError.notFound("person", id);
        return p;
    }

    private JsonElement update(Call c) {
        JsonObject p = person(c);
        JsonObject changes = c.jsonObjectParam("person");
        changes.remove("id");
        Json.merge(p, changes);
        if ("SELF".equals(Json.str(p, "relationship")) && answersProfile(p)) Planning.endFirstUse(c.user(), c.today());
        return answer(c, p);
    }

    /**
     * Whether the user holds every answer of the profile questions (as the checkup's profile path
     * stores them): then the first-use state ends as the plan's first reading ends it.
     */
    private static boolean answersProfile(JsonObject self) {
        for (String answer : new String[]{"retirementAge", "taxFilingStatus", "annualSavings", "annualSpendingGoal", "income"}) {
            if (!self.has(answer)) return false;
        }
        return true;
    }

    private JsonElement create(Call c) {
        JsonObject changes = c.jsonObjectParam("person");
        JsonObject p = new JsonObject();
        p.addProperty("id", c.state.nextId());
        String relationship = Json.str(changes, "relationship", c.param("personRole", "OTHER"));
        if ("SELF".equals(relationship) && c.user().self() != null) {
            throw new ApiError(ApiError.INVALID_REQUEST, "The user already exists as SELF");
        }
        p.addProperty("relationship", relationship);
        changes.remove("id");
        Json.merge(p, changes);
        c.user().persons().add(p);
        JsonObject self = c.user().self();
        if ("SPOUSE".equals(relationship) && self != null) {
            // The user and the new spouse point at each other, as the seeded couples do.
            self.addProperty("spouseId", Json.lng(p, "id"));
            p.addProperty("spouseId", Json.lng(self, "id"));
        }
        return p;
    }

    private JsonElement delete(Call c) {
        JsonObject p = person(c);
        if ("SELF".equals(Json.str(p, "relationship"))) {
            throw new ApiError(ApiError.INVALID_REQUEST, "The user cannot be deleted");
        }
        Json.remove(c.user().persons(), p);
        if ("SPOUSE".equals(Json.str(p, "relationship"))) {
            JsonObject self = c.user().self();
            if (self != null) self.addProperty("spouseId", -1);
        }
        return p;
    }
}

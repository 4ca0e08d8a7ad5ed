// Stands in for the app's server: people APIs (the user, spouse, dependents) of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * <ul>
 * <li>{@code api/person/getPersons}: the user's people (fields of the app's Person model).</li>
 * <li>{@code api/person/updatePerson} personId, person (JSON of the changed fields): merges the
 * fields into that person and answers it.</li>
 * <li>{@code api/person/createPerson} person: adds a person (relationship from the JSON, else
 * personRole) and answers it.</li>
 * <li>{@code api/person/deletePerson} personId: removes a person other than the user.</li>
 * </ul>
 */
final class PersonsArea implements Area {
    @Override
    public void register(Routes r) {
        r.on("api/person/getPersons", c -> c.user().persons());
        r.on("api/person/updatePerson", this::update);
        r.on("api/person/createPerson", this::create);
        r.on("api/person/deletePerson", this::delete);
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
        return p;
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

// Stands in for the app's server: participant contact and employment-context profile APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * The user's (SELF person's) contact data and employment-context profiles (the person's
 * empowerContextProfiles, fields of the app's EmpowerContextProfile model).
 * <ul>
 * <li>{@code api/epcxs/updateUserContact} address?, mailingAddress? (Address JSON), email?, phone?,
 * homePhone? (10 digits), internationalPhone? (JSON {callingCode, phoneNumber}): stores the fields
 * given (email as emailAddress; the address also as the first home address of each non-PDI context
 * profile) and answers the person.</li>
 * <li>{@code api/epcxs/participantProfile/updateUserContextProfile} userContextProfile (JSON with
 * empowerContextId, empowerSponsorId, empowerPersonId and the changed salary,
 * additionalCompensation, homeAddresses{key: Address}): merges the changes into that profile and
 * answers it.</li>
 * </ul>
 * Both tell the app through the change log when the profile completeness meter moved.
 */
final class EmpowerProfileArea implements Area {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String[] ADDRESS_FIELDS = {"address1", "address2", "city", "state", "country", "postalCode"};

    @Override
    public void register(Routes r) {
        r.on("api/epcxs/updateUserContact", this::updateContact);
        r.on("api/epcxs/participantProfile/updateUserContextProfile", this::updateContextProfile);
    }

    private static JsonObject self(Call c) {
        JsonObject self = c.user().self();
        if (self == null) throw new ApiError(ApiError.INVALID_REQUEST, "The user has no profile");
        return self;
    }

    /** An Address JSON parameter, with only the address fields and city/street required. */
    private static JsonObject address(Call c, String name) {
        JsonObject in = c.jsonObjectParam(name);
        JsonObject out = new JsonObject();
        for (String f : ADDRESS_FIELDS) out.addProperty(f, Json.str(in, f, ""));
        if (Json.str(out, "address1", "").trim().isEmpty() || Json.str(out, "city", "").trim().isEmpty()) {
            throw ApiError.badParam(name, "needs a street and a city");
        }
        String country = Json.str(out, "country", "");
        if ((country.isEmpty() || "US".equals(country))
                && (Json.str(out, "state", "").isEmpty() || !Json.str(out, "postalCode", "").matches("\\d{5}(\\d{4})?"))) {
            throw ApiError.badParam(name, "needs a state and a 5 or 9 digit ZIP code in the US");
        }
        return out;
    }

    private static String phone(Call c, String name) {
        String digits = c.param(name).replaceAll("\\D", "");
        if (digits.length() != 10) throw ApiError.badParam(name, "must have 10 digits");
        return digits;
    }

    private JsonElement updateContact(Call c) {
        JsonObject self = self(c);
        int before = CompletenessArea.score(c.state, c.user());
        JsonObject changes = new JsonObject();
        if (c.has("address")) changes.add("address", address(c, "address"));
        if (c.has("mailingAddress")) changes.add("mailingAddress", address(c, "mailingAddress"));
        if (c.has("email")) {
            String email = c.param("email").trim();
            if (!EMAIL.matcher(email).matches()) throw ApiError.badParam("email", "is not an email address");
            changes.addProperty("emailAddress", email);
        }
        if (c.has("phone")) changes.addProperty("phone", phone(c, "phone"));
        if (c.has("homePhone")) changes.addProperty("homePhone", phone(c, "homePhone"));
        if (c.has("internationalPhone")) {
            JsonObject p = c.jsonObjectParam("internationalPhone");
            String code = Json.str(p, "callingCode", "").replaceAll("\\D", "");
            String number = Json.str(p, "phoneNumber", "").replaceAll("\\D", "");
            if (code.isEmpty() || number.length() < 4) {
                throw ApiError.badParam("internationalPhone", "needs a calling code and a number");
            }
            JsonObject ip = new JsonObject();
            ip.addProperty("countryCode", Json.str(p, "countryCode", ""));
            ip.addProperty("callingCode", code);
            ip.addProperty("phoneNumber", number);
            changes.add("internationalPhone", ip);
        }
        if (changes.size() == 0) throw new ApiError(ApiError.INVALID_PARAMETER, "No contact field given");
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) self.add(e.getKey(), e.getValue());
        // The residential address is also the home address the user's (non-PDI) plans keep, which
        // the contact form of a DC customer shows.
        for (JsonObject p : Json.objects(Json.array(self, "empowerContextProfiles"))) {
            JsonObject homes = Json.child(p, "homeAddresses");
            if (changes.has("address") && !Json.bool(p, "pdiFlag") && homes != null && homes.size() > 0) {
                homes.add(homes.keySet().iterator().next(), changes.get("address"));
            }
        }
        CompletenessArea.noteChange(c.state, c.user(), before);
        return self;
    }

    private JsonElement updateContextProfile(Call c) {
        JsonObject self = self(c);
        JsonObject in = c.jsonObjectParam("userContextProfile");
        String contextId = Json.str(in, "empowerContextId", "");
        JsonObject profile = null;
        for (JsonObject p : Json.objects(Json.array(self, "empowerContextProfiles"))) {
            if (contextId.equals(Json.str(p, "empowerContextId"))) profile = p;
        }
        if (profile == null) throw ApiError.notFound("employment context", contextId);
        int before = CompletenessArea.score(c.state, c.user());
        for (String money : new String[]{"salary", "additionalCompensation"}) {
            if (!in.has(money)) continue;
            double v = Json.num(in, money, -1);
            if (v < 0) throw ApiError.badParam("userContextProfile." + money, "must be a positive amount");
            profile.addProperty(money, Json.money(v));
        }
        JsonObject addresses = Json.child(in, "homeAddresses");
        if (addresses != null) {
            JsonObject stored = Json.childOrNew(profile, "homeAddresses");
            for (Map.Entry<String, JsonElement> e : addresses.entrySet()) {
                if (!e.getValue().isJsonObject()) throw ApiError.badParam("userContextProfile.homeAddresses", "holds no address");
                JsonObject a = new JsonObject();
                for (String f : ADDRESS_FIELDS) a.addProperty(f, Json.str(e.getValue().getAsJsonObject(), f, ""));
                stored.add(e.getKey(), a);
            }
        }
        CompletenessArea.noteChange(c.state, c.user(), before);
        return profile;
    }
}

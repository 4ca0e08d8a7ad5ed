// Stands in for the app's server: linking accounts through a site's own sign-in page (OAuth) in the
// stub server, with that site's consent page served by the stub server itself.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * OAuth linking of a site whose {@code isOAuth} is true. Each consent is kept with its user under the
 * server-only key {@code _oauthConsents}: {consentId, siteId, userSiteId, status, code}, status going
 * PENDING (getConsent) → ACKNOWLEDGED (acknowledgeConsent) → LINKED or DENIED (the site's answer).
 * <ul>
 * <li>{@code api/oauthaccount/getConsent} siteId (a new link) or userSiteId (reconnecting linked
 * accounts): a new consent naming what the site will share (one scope per account type it
 * offers).</li>
 * <li>{@code api/oauthaccount/acknowledgeConsent} consentId: the authorizationUrl of the site's
 * page, {@value #AUTHORIZE_PAGE} on this server.</li>
 * <li>{@value #AUTHORIZE_PAGE}?consentId (a web page, no session): the site asks the user to allow
 * or deny; each choice links to the redirect below (allow with a fresh one-time code).</li>
 * <li>{@value #REDIRECT_PAGE}?consentId&amp;code or &amp;error (a web page, no session): with the
 * right code the site's accounts are linked (a new link adds one account per account type the site
 * offers, or the site's {@code _accounts} templates; a reconnect clears the accounts' errors) and
 * USER_SITE_ADDED / USER_SITE_UPDATED is recorded; a denial records USER_SITE_AGGR_FAILED. The app
 * learns either through querySession.</li>
 * <li>{@code api/newaccount/getAssociatedAccounts} userSiteId: the user's accounts of that
 * linked site.</li>
 * </ul>
 */
final class OAuthArea implements Area {
    static final String AUTHORIZE_PAGE = "oauth/provider/authorize";
    /** The app ends its web view when the page address contains "getYodleeAuthorizationCode". */
    static final String REDIRECT_PAGE = "oauth/getYodleeAuthorizationCode";
    static final String CONSENTS = "_oauthConsents";

    @Override
    public void register(Routes r) {
        r.on("api/oauthaccount/getConsent", this::getConsent);
        r.on("api/oauthaccount/acknowledgeConsent", this::acknowledgeConsent);
        r.on("api/newaccount/getAssociatedAccounts", this::associatedAccounts);
        r.onPublic(AUTHORIZE_PAGE, this::authorizePage);
        r.onPublic(REDIRECT_PAGE, this::redirectPage);
    }

    // ---------------------------------------------------------------- consent

    private JsonElement getConsent(Call c) {
        UserState u = c.user();
        JsonObject site;
        long userSiteId = -1;
        if (c.has("userSiteId")) {
            userSiteId = c.requireLong("userSiteId");
            List<JsonObject> accounts = accountsOfSite(u, userSiteId);
            if (accounts.isEmpty()) throw ApiError.notFound("linked site", userSiteId);
            site = site(c.state, Json.lng(accounts.get(0), "siteId"));
            if (site == null) throw ApiError.notFound("site", Json.lng(accounts.get(0), "siteId"));
        } else {
            long siteId = c.requireLong("siteId");
            site = site(c.state, siteId);
            if (site == null) throw ApiError.notFound("site", siteId);
        }
        String name = Json.str(site, "name", "This site");
        if (!Json.bool(site, "isOAuth")) {
            throw new ApiError(ApiError.INVALID_REQUEST, name + " does not link through its own sign-in page.");
        }

        JsonObject record = new JsonObject();
        long consentId = c.state.nextId();
        record.addProperty("consentId", consentId);
        record.addProperty("siteId", Json.lng(site, "siteId"));
        record.addProperty("userSiteId", userSiteId);
        record.addProperty("status", "PENDING");
        Json.arrayOrNew(u.data(), CONSENTS).add(record);

        JsonObject consent = new JsonObject();
        consent.addProperty("consentId", consentId);
        consent.addProperty("title", "Share your " + name + " accounts");
        consent.addProperty("titleBody", name + " will ask you to sign in and will then share the following with us. "
                + "You can stop sharing at any time by removing the accounts.");
        JsonArray scopes = new JsonArray();
        for (String type : accountTypes(site)) {
            JsonObject scope = new JsonObject();
            scope.addProperty("title", typeLabel(type) + " accounts");
            JsonArray body = new JsonArray();
            body.add("Account name, type and number");
            body.add("Balances");
            body.add(Accounts.INVESTMENT.equals(type) ? "Holdings and transactions" : "Transactions");
            scope.add("titleBody", body);
            scopes.add(scope);
        }
        consent.add("scope", scopes);
        JsonObject out = new JsonObject();
        out.add("consent", consent);
        return out;
    }

    private JsonElement acknowledgeConsent(Call c) {
        long consentId = c.requireLong("consentId");
        JsonObject record = Json.findById(Json.arrayOrNew(c.user().data(), CONSENTS), "consentId", consentId);
        if (record == null) throw ApiError.notFound("consent", consentId);
        String status = Json.str(record, "status", "");
        if (!status.equals("PENDING") && !status.equals("ACKNOWLEDGED")) {
            throw new ApiError(ApiError.INVALID_REQUEST, "This consent was already answered (" + status + ").");
        }
        record.addProperty("status", "ACKNOWLEDGED");
        JsonObject out = new JsonObject();
        out.addProperty("authorizationUrl", c.rootUrl() + AUTHORIZE_PAGE + "?consentId=" + consentId);
        return out;
    }

    // ---------------------------------------------------------------- the site's pages

    private JsonElement authorizePage(Call c) {
        long consentId = c.requireLong("consentId");
        Owner owner = owner(c.state, consentId);
        if (owner == null || !"ACKNOWLEDGED".equals(Json.str(owner.record, "status", ""))) {
            c.page(page("Link expired", "<p>This request is not waiting for an answer. Go back to the app and start again.</p>"));
            return null;
        }
        JsonObject site = site(c.state, Json.lng(owner.record, "siteId"));
        String name = Json.str(site, "name", "This site");
        String code = c.state.token(8);
        owner.record.addProperty("code", code);
        String redirect = c.rootUrl() + REDIRECT_PAGE + "?consentId=" + consentId;
        c.page(page(name + ": share your accounts",
                "<p>Signed in as <b>" + esc(owner.user.username()) + "</b>.</p>"
                        + "<p>Allow the dashboard to see your " + esc(name) + " accounts, their balances and transactions?</p>"
                        + "<p><a id=\"allow\" href=\"" + redirect + "&amp;code=" + code + "\">Allow</a></p>"
                        + "<p><a id=\"deny\" href=\"" + redirect + "&amp;error=access_denied\">Deny</a></p>"));
        return null;
    }

    private JsonElement redirectPage(Call c) {
        long consentId = c.requireLong("consentId");
        Owner owner = owner(c.state, consentId);
        if (owner == null || !"ACKNOWLEDGED".equals(Json.str(owner.record, "status", ""))) {
            c.page(page("Link expired", "<p>This request was already answered. Go back to the app.</p>"));
            return null;
        }
        JsonObject record = owner.record;
        UserState u = owner.user;
        JsonObject site = site(c.state, Json.lng(record, "siteId"));
        long userSiteId = Json.lng(record, "userSiteId");
        String code = c.param("code", "");
        if (c.has("error") || code.isEmpty() || !code.equals(Json.str(record, "code", ""))) {
            record.addProperty("status", "DENIED");
            record.remove("code");
            u.recordChange("USER_SITE_AGGR_FAILED", userSiteId > 0 ? userSiteId : Json.lng(site, "siteId"));
            c.page(page("Not linked", "<p>" + esc(Json.str(site, "name", "The site")) + " did not share your accounts.</p>"));
            return null;
        }
        record.addProperty("status", "LINKED");
        record.remove("code");
        if (userSiteId > 0) {
            for (JsonObject a : accountsOfSite(u, userSiteId)) {
                JsonObject na = new JsonObject();
                na.addProperty("action", "NONE");
                na.addProperty("iconType", "NONE");
                a.add("nextAction", na);
                a.addProperty("lastRefreshed", System.currentTimeMillis());
            }
            u.recordChange("USER_SITE_UPDATED", userSiteId);
        } else {
            userSiteId = link(c, u, site);
            record.addProperty("userSiteId", userSiteId);
            u.recordChange("USER_SITE_ADDED", userSiteId);
        }
        c.page(page("Linked", "<p>Your " + esc(Json.str(site, "name", "")) + " accounts are linked. Return to the app.</p>"));
        return null;
    }

    /** Adds the site's accounts for the user under one new user site; returns its id. */
    static long link(Call c, UserState u, JsonObject site) {
        long userSiteId = c.state.nextId();
        JsonArray templates = Json.array(site, "_accounts");
        List<JsonObject> accounts = new ArrayList<>();
        if (templates != null && templates.size() > 0) {
            for (JsonObject t : Json.objects(templates)) {
                JsonObject a = AccountsArea.newAccount(c, site, Json.str(t, "productType", Accounts.BANK));
                Json.merge(a, t);
                accounts.add(a);
            }
        } else {
            for (String type : accountTypes(site)) {
                JsonObject a = AccountsArea.newAccount(c, site, type);
                a.addProperty("name", Json.str(site, "name", "") + " " + typeLabel(type));
                accounts.add(a);
            }
        }
        for (JsonObject a : accounts) {
            a.addProperty("userSiteId", userSiteId);
            a.addProperty("isManual", false);
            u.accountsArray().add(a);
            Accounts.derive(u, a);
        }
        return userSiteId;
    }

    // ---------------------------------------------------------------- associated accounts

    private JsonElement associatedAccounts(Call c) {
        long userSiteId = c.requireLong("userSiteId");
        List<JsonObject> accounts = accountsOfSite(c.user(), userSiteId);
        if (accounts.isEmpty()) throw ApiError.notFound("linked site", userSiteId);
        return AccountsArea.accountsReply(c.user(), accounts);
    }

    // ---------------------------------------------------------------- helpers

    private static final class Owner {
        final UserState user;
        final JsonObject record;

        Owner(UserState user, JsonObject record) {
            this.user = user;
            this.record = record;
        }
    }

    private static Owner owner(ServerState state, long consentId) {
        for (UserState u : state.users()) {
            JsonObject r = Json.findById(Json.arrayOrNew(u.data(), CONSENTS), "consentId", consentId);
            if (r != null) return new Owner(u, r);
        }
        return null;
    }

    private static JsonObject site(ServerState state, long siteId) {
        for (String list : new String[]{"popularSites", "searchSites"}) {
            JsonObject s = Json.findById(state.shared(list), "siteId", siteId);
            if (s != null) return s;
        }
        return null;
    }

    static List<JsonObject> accountsOfSite(UserState u, long userSiteId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : u.accounts()) {
            if (Json.lng(a, "userSiteId") == userSiteId) out.add(a);
        }
        return out;
    }

    private static List<String> accountTypes(JsonObject site) {
        List<String> out = new ArrayList<>();
        JsonArray types = Json.array(site, "accountTypes");
        if (types != null) {
            for (JsonElement t : types) out.add(t.getAsString().toUpperCase(Locale.ROOT));
        }
        if (out.isEmpty()) out.add(Accounts.BANK);
        return out;
    }

    private static String typeLabel(String type) {
        switch (type) {
            case Accounts.BANK: return "Checking";
            case Accounts.INVESTMENT: return "Investment";
            case Accounts.CREDIT_CARD: return "Credit card";
            case Accounts.LOAN: return "Loan";
            case Accounts.MORTGAGE: return "Mortgage";
            default: return "Other";
        }
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

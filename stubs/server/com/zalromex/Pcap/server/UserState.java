// Stands in for the app's server: one user's data in the stub server's in-memory state.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * One user of the data file: sign-in identity, people, accounts, transactions, holdings,
 * categories and tags, UI preferences, funnel attributes, messages, plus what the server recorded
 * (tracking events, support tickets, emails). Field names inside the JSON objects are the field
 * names of the app's model classes (Account, Transaction, Holding, Person, ...), which Gson maps
 * one to one.
 */
public final class UserState {
    private final ServerState state;
    private final JsonObject data;
    private final List<JsonObject> changes = new ArrayList<>();

    UserState(ServerState state, JsonObject data) {
        this.state = state;
        this.data = data;
        // Categories and system tags are shared lists in the data file; each user gets a copy it
        // can change, followed by the user's own custom ones.
        JsonArray cats = state.shared("categories").deepCopy();
        for (JsonElement c : Json.arrayOrNew(data, "customCategories")) cats.add(c);
        data.add("categories", cats);
        data.remove("customCategories");
        JsonArray tags = state.shared("tags").deepCopy();
        for (JsonElement t : Json.arrayOrNew(data, "customTags")) tags.add(t);
        data.add("tags", tags);
        data.remove("customTags");
        for (String k : new String[]{"persons", "accounts", "transactions", "holdings", "grants",
                "userMessages", "trackingEvents", "supportTickets", "emails"}) {
            Json.arrayOrNew(data, k);
        }
        Json.childOrNew(data, "uiPreferences");
        Json.childOrNew(data, "funnelAttributes");
        Json.childOrNew(data, "targetSpending");
        for (JsonObject h : holdings()) Holdings.derive(this, h);
        for (JsonObject a : accounts()) Accounts.derive(this, a);
        for (JsonObject t : transactions()) Transactions.derive(this, t);
    }

    ServerState server() {
        return state;
    }

    /** The raw JSON of this user (as loaded, then changed by calls). */
    public JsonObject data() {
        return data;
    }

    public String key() {
        return Json.str(data, "key");
    }

    public String samlResponse() {
        return Json.str(data, "samlResponse");
    }

    public String username() {
        return Json.str(data, "username");
    }

    public String userGuid() {
        return Json.str(data, "userGuid");
    }

    public String userStage() {
        return Json.str(data, "userStage");
    }

    /** Id of the SELF person (the spHeader's personId). */
    public long personId() {
        JsonObject self = self();
        return self == null ? Json.lng(data, "personId", -1) : Json.lng(self, "id");
    }

    public boolean isSignedIn() {
        return state.isSignedIn(this);
    }

    // ---------------------------------------------------------------- people

    public JsonArray persons() {
        return Json.arrayOrNew(data, "persons");
    }

    public JsonObject person(long id) {
        return Json.findById(persons(), "id", id);
    }

    public JsonObject self() {
        return Json.findByString(persons(), "relationship", "SELF");
    }

    public JsonObject spouse() {
        return Json.findByString(persons(), "relationship", "SPOUSE");
    }

    // ---------------------------------------------------------------- accounts

    public List<JsonObject> accounts() {
        return Json.objects(accountsArray());
    }

    JsonArray accountsArray() {
        return Json.arrayOrNew(data, "accounts");
    }

    public JsonObject account(long userAccountId) {
        return Json.findById(accountsArray(), "userAccountId", userAccountId);
    }

    /** By the app's accountId string ("userSiteId_userProductId_userAccountId"). */
    public JsonObject accountById(String accountId) {
        return Json.findByString(accountsArray(), "accountId", accountId);
    }

    public JsonObject accountByName(String name) {
        return Json.findByString(accountsArray(), "name", name);
    }

    // ---------------------------------------------------------------- transactions

    public List<JsonObject> transactions() {
        return Json.objects(transactionsArray());
    }

    JsonArray transactionsArray() {
        return Json.arrayOrNew(data, "transactions");
    }

    public JsonObject transaction(long userTransactionId) {
        return Json.findById(transactionsArray(), "userTransactionId", userTransactionId);
    }

    public List<JsonObject> categories() {
        return Json.objects(categoriesArray());
    }

    JsonArray categoriesArray() {
        return Json.arrayOrNew(data, "categories");
    }

    public JsonObject category(long id) {
        return Json.findById(categoriesArray(), "transactionCategoryId", id);
    }

    public JsonObject categoryByName(String name) {
        for (JsonObject c : categories()) {
            if (name.equalsIgnoreCase(Json.str(c, "name"))) return c;
        }
        return null;
    }

    public List<JsonObject> tags() {
        return Json.objects(tagsArray());
    }

    JsonArray tagsArray() {
        return Json.arrayOrNew(data, "tags");
    }

    public JsonObject tag(long tagId) {
        return Json.findById(tagsArray(), "tagId", tagId);
    }

    public JsonObject tagByName(String name) {
        return Json.findByString(tagsArray(), "tagName", name);
    }

    /** {"monthlyTarget": number} as set by setTargetSpending. */
    public JsonObject targetSpending() {
        return Json.childOrNew(data, "targetSpending");
    }

    // ---------------------------------------------------------------- holdings

    public List<JsonObject> holdings() {
        return Json.objects(holdingsArray());
    }

    JsonArray holdingsArray() {
        return Json.arrayOrNew(data, "holdings");
    }

    public List<JsonObject> holdingsOf(long userAccountId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : holdings()) {
            if (Json.lng(h, "userAccountId") == userAccountId) out.add(h);
        }
        return out;
    }

    public JsonArray grants() {
        return Json.arrayOrNew(data, "grants");
    }

    // ---------------------------------------------------------------- profile

    /** The getUIPreferences spData: {uiPreferences{…}, features{…}, participantPreferences{…}, enabledFPTopicsList[]}. */
    public JsonObject uiPreferences() {
        return Json.childOrNew(data, "uiPreferences");
    }

    /** One of the five uiPreferences flags (showInvestmentIncomeInCashFlow, optedToAggregation, …). */
    public boolean uiPreference(String name) {
        return Json.bool(Json.child(uiPreferences(), "uiPreferences"), name);
    }

    public boolean feature(String name) {
        return Json.bool(Json.child(uiPreferences(), "features"), name);
    }

    public JsonObject funnelAttributes() {
        return Json.childOrNew(data, "funnelAttributes");
    }

    // ---------------------------------------------------------------- messages

    public JsonArray userMessages() {
        return Json.arrayOrNew(data, "userMessages");
    }

    public JsonObject message(long userMessageId) {
        return Json.findById(userMessages(), "userMessageId", userMessageId);
    }

    // ---------------------------------------------------------------- recorded by the server

    /** Tracking events posted by the app: {eventName, component, eventDate, groupId, properties}. */
    public JsonArray trackingEvents() {
        return Json.arrayOrNew(data, "trackingEvents");
    }

    /** Support tickets submitted for broken accounts: {accountId, userAccountId, date}. */
    public JsonArray supportTickets() {
        return Json.arrayOrNew(data, "supportTickets");
    }

    /** Messages sent with emailUs. */
    public JsonArray emails() {
        return Json.arrayOrNew(data, "emails");
    }

    // ---------------------------------------------------------------- change log

    /**
     * Records a server-side change that the app learns about through querySession's
     * spHeader.SP_DATA_CHANGES ({eventType, serverChangeId, details{id}}).
     */
    public void recordChange(String eventType, long detailId) {
        JsonObject c = new JsonObject();
        c.addProperty("eventType", eventType);
        c.addProperty("serverChangeId", state.nextChangeId());
        JsonObject details = new JsonObject();
        details.add("id", new JsonPrimitive(detailId));
        c.add("details", details);
        changes.add(c);
    }

    public List<JsonObject> changes() {
        return new ArrayList<>(changes);
    }

    /** Changes newer than both lastSeen and the start of the session. */
    JsonArray changesAfter(long lastSeen, long sessionStart) {
        JsonArray out = new JsonArray();
        for (JsonObject c : changes) {
            long id = Json.lng(c, "serverChangeId");
            if (id > lastSeen && id > sessionStart) out.add(c.deepCopy());
        }
        return out;
    }
}

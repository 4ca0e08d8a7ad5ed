// Stands in for the app's server: account APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accounts and their totals (GetAccountsEntity: networth, assets, liabilities, one
 * {@code <type>AccountsTotal} per group, accounts[]), all summed from the user's open accounts.
 * <ul>
 * <li>{@code api/newaccount/getAccounts2} accountIds (JSON array of accountId strings; absent =
 * all): the accounts asked for (ids that do not exist are left out, which tells the app they are
 * gone).</li>
 * <li>{@code api/account/getAccountTypes2}: the account type tree of the data file.</li>
 * <li>{@code api/newaccount/updateAccount} / {@code updateAggregatedAccount} accountId + Account
 * fields (accountType carries the product type of manual accounts, currentBalance the balance):
 * changes the account.</li>
 * <li>{@code api/newaccount/updateCredentials} accountId, credentials: a plain stand-in for the
 * bank link; new credentials clear the account's error.</li>
 * <li>{@code api/newaccount/closeAccount} accountId, closedDate, closedComment.</li>
 * <li>{@code api/newaccount/removeAccounts} accountIds: removes the accounts with their
 * transactions and holdings.</li>
 * <li>{@code api/newaccount/refreshAccounts} accountId, type: marks the account refreshed now (a
 * site-visit error is resolved by then).</li>
 * <li>{@code api/profile/submitSupportTicket} accountId: reports a broken account.</li>
 * <li>{@code api/newaccount/createAccounts2} productId (a manual site of "customProducts"),
 * manualCredentials (JSON of the prompt values: name, firmName, currentBalance, …), name?,
 * isEsog?, trackVestedOptions?: adds a manual account.</li>
 * <li>{@code api/newaccount/createAggregatedAccount} siteId, credentials: a plain stand-in for
 * linking a bank: adds the accounts the data file lists for that site (server-only
 * {@code _accounts}), else one per account type the site offers, already refreshed; a site whose
 * server-only {@code _password} differs from the credentials' PASSWORD finds no accounts.</li>
 * <li>{@code api/newaccount/savePersonAccounts} userAccountId, role, personAccounts: sets the
 * account's owner in that role (also listed by getPersonAccounts).</li>
 * </ul>
 */
final class AccountsArea implements Area {
    static final Set<String> PRODUCT_TYPES = new HashSet<>(Arrays.asList(Accounts.BANK, Accounts.INVESTMENT,
            Accounts.CREDIT_CARD, Accounts.LOAN, Accounts.MORTGAGE, Accounts.OTHER_ASSETS, Accounts.OTHER_LIABILITIES));
    static final Set<String> NUMBER_FIELDS = new HashSet<>(Arrays.asList("apy", "balance", "availableBalance",
            "principalBalance", "currentPrice", "interestRate", "originalLoanAmount", "payoffAmount", "amountDue",
            "minPaymentDue", "apr", "currentBalance", "creditLimit", "availableCash", "matchPercentOfContribution",
            "maxMatchPercentOfSalary", "maxMatchDollarValue"));
    static final Set<String> BOOLEAN_FIELDS = new HashSet<>(Arrays.asList("treatedAsMortgage", "treatedAsLoan",
            "useHomeValuation", "isExcludeFromHousehold", "isExcludeFromEmergencyFund", "trackVestedOptions",
            "isMarketPriced"));
    static final Set<String> STRING_FIELDS = new HashSet<>(Arrays.asList("firmName", "ticker", "stopVestingDate",
            "productType", "accountType", "accountTypeGroup", "accountTypeNew", "accountTypeSubtype", "name",
            "accountNumber", "routingNumber", "payoffDate", "billingCycle", "dueDate", "propertyType", "addressline",
            "city", "zip", "state", "make", "model", "year", "description", "sponsorMatchMaximized", "hasSponsorMatch",
            "ownershipType", "employerMatchLimitType"));

    @Override
    public void register(Routes r) {
        r.on("api/newaccount/getAccounts2", this::getAccounts);
        r.on("api/account/getAccountTypes2", c -> c.state.shared("accountTypes"));
        r.on("api/newaccount/updateAccount", this::update);
        r.on("api/newaccount/updateAggregatedAccount", this::update);
        r.on("api/newaccount/updateCredentials", this::updateCredentials);
        r.on("api/newaccount/closeAccount", this::close);
        r.on("api/newaccount/removeAccounts", this::remove);
        r.on("api/newaccount/refreshAccounts", this::refresh);
        r.on("api/profile/submitSupportTicket", this::supportTicket);
        r.on("api/newaccount/createAccounts2", this::createManual);
        r.on("api/newaccount/createAggregatedAccount", this::createAggregated);
        r.on("api/newaccount/savePersonAccounts", this::savePersonAccounts);
    }

    /** The account owners: links {userId, personId, userAccountId, role PRIMARY/SECONDARY, percentage}. */
    static JsonArray personAccounts(UserState u) {
        return Json.arrayOrNew(u.data(), "personAccounts");
    }

    /** The owner links of one account (all roles). */
    static JsonArray personAccounts(UserState u, long userAccountId) {
        JsonArray out = new JsonArray();
        for (JsonObject pa : Json.objects(personAccounts(u))) {
            if (Json.lng(pa, "userAccountId") != userAccountId) continue;
            JsonObject x = pa.deepCopy();
            JsonObject person = u.person(Json.lng(pa, "personId"));
            if (person != null && person.has("name")) x.add("personName", person.get("name").deepCopy());
            out.add(x);
        }
        return out;
    }

    /**
     * userAccountId, role (PRIMARY or SECONDARY), personAccounts (JSON array of {personId,
     * userAccountId, role, percentage}): replaces the account's owners in that role; answers the
     * account's owner links.
     */
    private JsonElement savePersonAccounts(Call c) {
        UserState u = c.user();
        long ua = c.requireLong("userAccountId");
        String role = c.require("role");
        if (u.account(ua) == null) throw ApiError.notFound("account", ua);
        if (!"PRIMARY".equals(role) && !"SECONDARY".equals(role)) throw ApiError.badParam("role", "must be PRIMARY or SECONDARY");
        JsonArray given = c.jsonArrayParam("personAccounts");
        List<JsonObject> links = new ArrayList<>();
        for (JsonElement e : given) {
            if (!e.isJsonObject()) throw ApiError.badParam("personAccounts", "holds a non-object");
            JsonObject pa = e.getAsJsonObject();
            long personId = Json.lng(pa, "personId", -1);
            if (u.person(personId) == null) throw ApiError.notFound("person", personId);
            if (Json.lng(pa, "userAccountId", ua) != ua || !role.equals(Json.str(pa, "role", role))) {
                throw ApiError.badParam("personAccounts", "must be of account " + ua + " in role " + role);
            }
            double percentage = pa.has("percentage") ? Json.num(pa, "percentage") : 100;
            if (percentage <= 0 || percentage > 100) throw ApiError.badParam("percentage", "must be above 0 and at most 100");
            JsonObject link = new JsonObject();
            link.addProperty("userId", u.personId());
            link.addProperty("personId", personId);
            link.addProperty("userAccountId", ua);
            link.addProperty("role", role);
            link.addProperty("percentage", percentage);
            links.add(link);
        }
        JsonArray all = personAccounts(u);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject pa = all.get(i).getAsJsonObject();
            if (Json.lng(pa, "userAccountId") == ua && role.equals(Json.str(pa, "role"))) all.remove(i);
        }
        for (JsonObject link : links) all.add(link);
        u.recordChange("USER_ACCOUNT_UPDATED", ua);
        JsonObject out = new JsonObject();
        out.add("result", personAccounts(u, ua));
        return out;
    }

    /** The GetAccountsEntity spData: totals of all open accounts plus the given accounts. */
    static JsonObject accountsReply(UserState u, List<JsonObject> accounts) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject a : u.accounts()) if (!Accounts.isClosed(a)) open.add(a);
        Map<String, Double> t = Accounts.groupTotals(open, null);
        JsonObject d = new JsonObject();
        double assets = Json.money(Accounts.assets(t));
        double liabilities = Json.money(Accounts.liabilities(t));
        d.addProperty("networth", Json.money(assets - liabilities));
        d.addProperty("assets", assets);
        d.addProperty("liabilities", liabilities);
        for (String g : Accounts.GROUPS) d.addProperty(g + "AccountsTotal", Json.money(t.get(g)));
        JsonArray list = new JsonArray();
        for (JsonObject a : accounts) list.add(a);
        d.add("accounts", list);
        return d;
    }

    private JsonElement getAccounts(Call c) {
        List<String> ids = c.listParam("accountIds");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : c.user().accounts()) {
            if (ids == null || ids.contains(Json.str(a, "accountId"))) out.add(a);
        }
        return accountsReply(c.user(), out);
    }

    static JsonObject account(Call c) {
        String id = c.require("accountId");
        JsonObject a = c.user().accountById(id);
        if (a == null) throw ApiError.notFound("account", id);
        return a;
    }

    private JsonElement update(Call c) {
        JsonObject a = account(c);
        int changed = 0;
        for (Map.Entry<String, String> p : c.params().entrySet()) {
            String k = p.getKey();
            String v = p.getValue() == null ? "" : p.getValue().trim();
            if (k.equals("accountType") && PRODUCT_TYPES.contains(v)) {
                a.addProperty("productType", v);
                a.addProperty("isLiability", Accounts.isLiabilityType(v));
                changed++;
            } else if (k.equals("currentBalance") || k.equals("balance")) {
                double b = number(k, v);
                a.addProperty("balance", Json.money(b));
                a.addProperty("currentBalance", Json.money(b));
                changed++;
            } else if (NUMBER_FIELDS.contains(k)) {
                if (v.isEmpty()) {
                    a.remove(k); // the app's "not given" (its default NaN)
                } else {
                    a.addProperty(k, number(k, v));
                }
                changed++;
            } else if (BOOLEAN_FIELDS.contains(k)) {
                a.addProperty(k, "true".equalsIgnoreCase(v));
                changed++;
            } else if (STRING_FIELDS.contains(k)) {
                if (k.equals("name") && v.isEmpty()) throw ApiError.badParam("name", "must not be empty");
                if (k.equals("productType")) a.addProperty("isLiability", Accounts.isLiabilityType(v));
                a.addProperty(k, v);
                changed++;
            }
        }
        if (changed == 0) throw new ApiError(ApiError.INVALID_PARAMETER, "Nothing to update");
        Accounts.derive(c.user(), a);
        rederive(c.user(), a);
        c.user().recordChange("USER_ACCOUNT_UPDATED", Json.lng(a, "userAccountId"));
        return accountsReply(c.user(), List.of(a));
    }

    /** Transactions and holdings carry the account's name; refresh them after an edit. */
    static void rederive(UserState u, JsonObject a) {
        long ua = Json.lng(a, "userAccountId");
        for (JsonObject t : u.transactions()) if (Json.lng(t, "userAccountId") == ua) Transactions.derive(u, t);
        for (JsonObject h : u.holdingsOf(ua)) Holdings.derive(u, h);
    }

    private static double number(String name, String v) {
        try {
            return Double.parseDouble(v.replace(",", "").replace("$", "").trim());
        } catch (NumberFormatException e) {
            throw ApiError.badParam(name, "is not a number: " + v);
        }
    }

    private JsonElement updateCredentials(Call c) {
        JsonObject a = account(c);
        String credentials = c.require("credentials");
        if (credentials.trim().isEmpty() || credentials.trim().equals("{}") || credentials.trim().equals("[]")) {
            throw ApiError.badParam("credentials", "is empty");
        }
        JsonObject na = new JsonObject();
        na.addProperty("action", "NONE");
        na.addProperty("iconType", "NONE");
        a.add("nextAction", na);
        a.addProperty("lastRefreshed", System.currentTimeMillis());
        c.user().recordChange("USER_ACCOUNT_UPDATED", Json.lng(a, "userAccountId"));
        return accountsReply(c.user(), List.of(a));
    }

    private JsonElement close(Call c) {
        JsonObject a = account(c);
        if (Accounts.isClosed(a)) throw new ApiError(ApiError.INVALID_REQUEST, "The account is already closed");
        LocalDate date = c.dateParam("closedDate", c.today());
        if (date.isAfter(c.today())) throw ApiError.badParam("closedDate", "is in the future");
        LocalDate created = Accounts.createdDate(a);
        if (created != null && date.isBefore(created)) {
            throw ApiError.badParam("closedDate", "is before the account was created (" + created + ")");
        }
        a.addProperty("closedDate", date.toString());
        a.addProperty("closedComment", c.param("closedComment", ""));
        c.user().recordChange("USER_ACCOUNT_CLOSED", Json.lng(a, "userAccountId"));
        return accountsReply(c.user(), List.of(a));
    }

    private JsonElement remove(Call c) {
        List<String> ids = c.listParam("accountIds");
        if (ids == null) throw ApiError.badParam("accountIds", "is required");
        List<JsonObject> doomed = new ArrayList<>();
        for (String id : ids) {
            JsonObject a = c.user().accountById(id);
            if (a == null) throw ApiError.notFound("account", id);
            doomed.add(a);
        }
        UserState u = c.user();
        for (JsonObject a : doomed) {
            long ua = Json.lng(a, "userAccountId");
            Json.remove(u.accountsArray(), a);
            for (JsonObject t : u.transactions()) {
                if (Json.lng(t, "userAccountId") == ua) Json.remove(u.transactionsArray(), t);
            }
            for (JsonObject h : u.holdingsOf(ua)) Json.remove(u.holdingsArray(), h);
            u.recordChange("USER_ACCOUNT_REMOVED", ua);
        }
        return accountsReply(u, new ArrayList<>());
    }

    private JsonElement refresh(Call c) {
        JsonObject a = account(c);
        if (!Json.bool(a, "isManual")) a.addProperty("lastRefreshed", System.currentTimeMillis());
        // The user has visited the site as it asked, so this refresh gets through.
        if ("VISIT_SITE".equals(Json.str(Json.child(a, "nextAction"), "action", ""))) {
            JsonObject na = new JsonObject();
            na.addProperty("action", "NONE");
            na.addProperty("iconType", "NONE");
            a.add("nextAction", na);
        }
        if ("refetch_transaction".equals(c.param("type"))) a.addProperty("isRefetchTransactionEligible", false);
        return accountsReply(c.user(), List.of(a));
    }

    private JsonElement supportTicket(Call c) {
        JsonObject a = account(c);
        JsonObject na = Json.child(a, "nextAction");
        String action = Json.str(na, "action", "NONE");
        JsonObject out = new JsonObject();
        if (action.equals("NONE") || action.equals("WAIT") || action.isEmpty()) {
            out.addProperty("isSuccess", false);
            out.addProperty("message", "This account has no problem to report.");
        } else if ("REPORTED".equalsIgnoreCase(Json.str(na, "reportAction", ""))) {
            out.addProperty("isSuccess", false);
            out.addProperty("message", "This problem has already been reported.");
        } else {
            na.addProperty("reportAction", "REPORTED");
            JsonObject ticket = new JsonObject();
            ticket.addProperty("accountId", Json.str(a, "accountId"));
            ticket.addProperty("userAccountId", Json.lng(a, "userAccountId"));
            ticket.addProperty("date", c.today().toString());
            c.user().supportTickets().add(ticket);
            c.user().recordChange("USER_ACCOUNT_UPDATED", Json.lng(a, "userAccountId"));
            out.addProperty("isSuccess", true);
            out.addProperty("message", "Thanks, we are looking into " + Json.str(a, "firmName", "this account") + ".");
        }
        return out;
    }

    private static JsonObject credentials(Call c, String name) {
        JsonObject creds = c.jsonObjectParam(name);
        if (creds.size() == 0) throw ApiError.badParam(name, "holds no values");
        return creds;
    }

    /** A new account with fresh ids, open and refreshed now. */
    static JsonObject newAccount(Call c, JsonObject site, String productType) {
        long now = System.currentTimeMillis();
        JsonObject a = new JsonObject();
        a.addProperty("userAccountId", c.state.nextId());
        a.addProperty("userSiteId", c.state.nextId());
        a.addProperty("userProductId", c.state.nextId());
        a.addProperty("siteId", Json.lng(site, "siteId"));
        a.addProperty("productId", Json.lng(site, "productId"));
        a.addProperty("firmName", Json.str(site, "name", ""));
        a.addProperty("productType", productType);
        a.addProperty("createdDate", now);
        a.addProperty("lastRefreshed", now);
        a.addProperty("homeUrl", Json.str(site, "homeUrl", ""));
        a.addProperty("loginUrl", Json.str(site, "loginUrl", ""));
        a.addProperty("isOnUs", false);
        a.addProperty("isEmpower", false);
        a.addProperty("balance", 0.0);
        return a;
    }

    private JsonElement createManual(Call c) {
        long productId = c.requireLong("productId");
        JsonObject site = Json.findById(c.state.shared("customProducts"), "productId", productId);
        if (site == null) throw ApiError.notFound("manual product", productId);
        JsonObject creds = credentials(c, "manualCredentials");
        JsonArray types = Json.array(site, "accountTypes");
        String productType = types != null && types.size() > 0 ? types.get(0).getAsString() : Accounts.OTHER_ASSETS;
        JsonObject a = newAccount(c, site, productType);
        a.addProperty("isManual", true);
        for (String flag : new String[]{"isManualPortfolio", "isCrypto", "isEsog", "isHome"}) {
            if (Json.bool(site, flag) || c.boolParam(flag, false)) a.addProperty(flag, true);
        }
        if (Json.bool(a, "isEsog")) a.addProperty("trackVestedOptions", c.boolParam("trackVestedOptions", false));
        // The prompt values are Account fields (name, firmName, currentBalance, ticker, ...).
        for (java.util.Map.Entry<String, JsonElement> e : creds.entrySet()) {
            String k = e.getKey();
            String v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString().trim();
            if (k.equals("currentBalance") || k.equals("balance")) {
                if (!v.isEmpty()) a.addProperty("balance", Json.money(number(k, v)));
            } else if (NUMBER_FIELDS.contains(k)) {
                if (!v.isEmpty()) a.addProperty(k, number(k, v));
            } else if (BOOLEAN_FIELDS.contains(k)) {
                a.addProperty(k, "true".equalsIgnoreCase(v));
            } else if (STRING_FIELDS.contains(k) && !k.equals("productType")) {
                a.addProperty(k, v);
            } else if (k.equals("companyName")) {
                a.addProperty("firmName", v);
            } else if (k.equals("trackOnlyUnvestedOptions")) {
                a.addProperty("trackVestedOptions", !"true".equalsIgnoreCase(v));
            }
        }
        String name = c.param("name", Json.str(a, "name", ""));
        if (name.isEmpty() && Json.bool(a, "isHome")) name = Json.str(a, "addressline", "");
        if (name.isEmpty()) throw ApiError.badParam("name", "is required");
        a.addProperty("name", name);
        if (Json.bool(a, "isEsog") && a.has("ticker")) {
            JsonObject sec = Holdings.security(c.state, Json.str(a, "ticker"));
            if (sec != null) a.addProperty("currentPrice", Json.num(sec, "last"));
        }
        c.user().accountsArray().add(a);
        Accounts.derive(c.user(), a);
        c.user().recordChange("USER_ACCOUNT_ADDED", Json.lng(a, "userAccountId"));
        return accountsReply(c.user(), List.of(a));
    }

    private JsonElement createAggregated(Call c) {
        long siteId = c.requireLong("siteId");
        JsonObject site = null;
        for (String list : new String[]{"popularSites", "searchSites"}) {
            if (site == null) site = Json.findById(c.state.shared(list), "siteId", siteId);
        }
        if (site == null) throw ApiError.notFound("site", siteId);
        JsonObject creds = credentials(c, "credentials");
        if (site.has("_password") && !Json.str(site, "_password").equals(Json.str(creds, "PASSWORD", ""))) {
            throw new ApiError(ApiError.INVALID_REQUEST, "No accounts were found at " + Json.str(site, "name", "this site")
                    + " with these credentials.");
        }
        long userSiteId = OAuthArea.link(c, c.user(), site);
        c.user().recordChange("USER_SITE_ADDED", userSiteId);
        return accountsReply(c.user(), OAuthArea.accountsOfSite(c.user(), userSiteId));
    }
}

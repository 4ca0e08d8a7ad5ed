// Stands in for the app's server: transaction and spending APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transactions (fields of the app's Transaction model) and spending targets.
 * <ul>
 * <li>{@code api/transaction/getUserTransactions} startDate, endDate?, userAccountIds?,
 * includeCashFlows — or userTransactionIds: the transactions asked for, newest first, with
 * moneyIn, moneyOut and netCashflow summed over the cash-manager ones (and income/expense
 * category totals when includeCashFlows is true).</li>
 * <li>{@code api/transaction/updateUserTransaction2} userTransactionId, description?,
 * transactionCategoryId?, customTags? (JSON array of tag ids), isDuplicate?: answers the changed
 * transaction.</li>
 * <li>{@code api/transaction/updateTransactionSplits} userTransactionId, splits (JSON array of
 * {amount, tags, categoryId}; [] undoes the split). The split amounts must add up to the
 * transaction.</li>
 * <li>{@code api/transaction/updateUserTransactions} userTransactionIds, hasViewed.</li>
 * <li>{@code api/transaction/cancelTransaction} referenceId (pending, cancellable ones).</li>
 * <li>{@code api/account/getUserSpending} intervalTypes, includeDetails, includeValues: per
 * interval (WEEK, MONTH, YEAR) the spending so far, the target, the average of earlier intervals
 * and per-day amounts.</li>
 * <li>{@code api/account/setTargetSpending} target, intervalType.</li>
 * </ul>
 */
final class TransactionsArea implements Area {
    @Override
    public void register(Routes r) {
        r.on("api/transaction/getUserTransactions", this::get);
        r.on("api/transaction/updateUserTransaction2", this::update);
        r.on("api/transaction/updateTransactionSplits", this::splits);
        r.on("api/transaction/updateUserTransactions", this::updateMany);
        r.on("api/transaction/cancelTransaction", this::cancel);
        r.on("api/account/getUserSpending", this::spending);
        r.on("api/account/setTargetSpending", this::setTarget);
    }

    static final Comparator<JsonObject> NEWEST_FIRST = (a, b) -> {
        int c = Json.str(b, "transactionDate", "").compareTo(Json.str(a, "transactionDate", ""));
        return c != 0 ? c : Long.compare(Json.lng(b, "userTransactionId"), Json.lng(a, "userTransactionId"));
    };

    private JsonElement get(Call c) {
        UserState u = c.user();
        List<Long> txIds = c.longListParam("userTransactionIds");
        List<Long> accountIds = c.longListParam("userAccountIds");
        if (accountIds != null) {
            for (long id : accountIds) if (u.account(id) == null) throw ApiError.notFound("account", id);
        }
        LocalDate start = null;
        LocalDate end = c.dateParam("endDate", null);
        List<JsonObject> found = new ArrayList<>();
        if (txIds != null) {
            for (long id : txIds) {
                JsonObject t = u.transaction(id);
                if (t == null) throw ApiError.notFound("transaction", id);
                found.add(t);
            }
        } else {
            start = c.dateParam("startDate", null);
            if (start == null) throw ApiError.badParam("startDate", "is required");
            if (end != null && end.isBefore(start)) throw ApiError.badParam("endDate", "is before startDate");
            for (JsonObject t : u.transactions()) {
                if (!Transactions.within(t, start, end)) continue;
                if (accountIds != null && !accountIds.contains(Json.lng(t, "userAccountId"))) continue;
                found.add(t);
            }
        }
        found.sort(NEWEST_FIRST);
        double in = 0, out = 0;
        Map<Long, Double> byCategory = new HashMap<>();
        for (JsonObject t : found) {
            if (!Json.bool(t, "includeInCashManager")) continue;
            double amt = Json.num(t, "amount");
            if (Json.bool(t, "isCredit")) in += amt;
            else out += amt;
            byCategory.merge(Json.lng(t, "categoryId"), Transactions.signed(t), Double::sum);
        }
        JsonObject d = new JsonObject();
        d.addProperty("startDate", start != null ? start.toString() : found.isEmpty() ? c.today().toString()
                : Json.str(found.get(found.size() - 1), "transactionDate"));
        d.addProperty("endDate", (end != null ? end : c.today()).toString());
        d.addProperty("moneyIn", Json.money(in));
        d.addProperty("moneyOut", Json.money(out));
        d.addProperty("netCashflow", Json.money(in - out));
        JsonArray list = new JsonArray();
        for (JsonObject t : found) list.add(t);
        d.add("transactions", list);
        if (c.boolParam("includeCashFlows", false)) {
            JsonArray income = new JsonArray(), expense = new JsonArray();
            for (JsonObject cat : u.categories()) {
                Double sum = byCategory.get(Json.lng(cat, "transactionCategoryId"));
                if (sum == null) continue;
                JsonObject x = cat.deepCopy();
                x.addProperty("amount", Json.money(Math.abs(sum)));
                if ("INCOME".equalsIgnoreCase(Json.str(cat, "type"))) income.add(x);
                else if ("EXPENSE".equalsIgnoreCase(Json.str(cat, "type"))) expense.add(x);
            }
            d.add("incomeCategories", income);
            d.add("expenseCategories", expense);
        }
        return d;
    }

    private static JsonObject transaction(Call c) {
        long id = c.requireLong("userTransactionId");
        JsonObject t = c.user().transaction(id);
        if (t == null) throw ApiError.notFound("transaction", id);
        return t;
    }

    /** Sorts tag ids into {systemTags, userTags}; unknown ids are an error. */
    private static JsonObject customTags(UserState u, JsonArray ids, String param) {
        JsonObject tags = new JsonObject();
        JsonArray system = new JsonArray(), user = new JsonArray();
        for (JsonElement e : ids) {
            long id;
            try {
                id = Long.parseLong(e.getAsString().trim());
            } catch (NumberFormatException ex) {
                throw ApiError.badParam(param, "holds a non-numeric tag id " + e);
            }
            JsonObject tag = u.tag(id);
            if (tag == null) throw ApiError.notFound("tag", id);
            (Json.bool(tag, "isCustom") ? user : system).add(id);
        }
        tags.add("systemTags", system);
        tags.add("userTags", user);
        return tags;
    }

    private JsonElement update(Call c) {
        UserState u = c.user();
        JsonObject t = transaction(c);
        if (!Json.bool(t, "isEditable")) throw new ApiError(ApiError.INVALID_REQUEST, "This transaction cannot be edited");
        boolean any = false;
        if (c.has("description")) {
            t.addProperty("description", c.param("description").trim());
            any = true;
        }
        if (c.has("transactionCategoryId")) {
            long cat = c.requireLong("transactionCategoryId");
            if (u.category(cat) == null) throw ApiError.notFound("transaction category", cat);
            t.addProperty("categoryId", cat);
            any = true;
        }
        if (c.params().containsKey("customTags")) {
            String v = c.param("customTags", "[]");
            t.add("customTags", customTags(u, v.trim().isEmpty() ? new JsonArray() : c.jsonArrayParam("customTags"), "customTags"));
            any = true;
        }
        if (c.has("isDuplicate")) {
            t.addProperty("isDuplicate", c.boolParam("isDuplicate", false));
            any = true;
        }
        if (!any) throw new ApiError(ApiError.INVALID_PARAMETER, "Nothing to update");
        Transactions.categorize(u, t, u.account(Json.lng(t, "userAccountId")));
        return t;
    }

    private JsonElement splits(Call c) {
        UserState u = c.user();
        JsonObject t = transaction(c);
        JsonArray in = c.jsonArrayParam("splits");
        JsonArray out = new JsonArray();
        if (in.size() == 1) throw ApiError.badParam("splits", "needs at least two parts");
        double total = 0;
        int n = 0;
        for (JsonElement e : in) {
            JsonObject s = e.getAsJsonObject();
            double amount;
            try {
                amount = Double.parseDouble(Json.str(s, "amount", "0"));
            } catch (NumberFormatException ex) {
                throw ApiError.badParam("splits", "has a non-numeric amount " + Json.str(s, "amount"));
            }
            if (amount <= 0) throw ApiError.badParam("splits", "has an amount that is not positive");
            long cat = Json.lng(s, "categoryId");
            if (u.category(cat) == null) throw ApiError.notFound("transaction category", cat);
            JsonObject split = new JsonObject();
            split.addProperty("amount", Json.money(amount));
            split.addProperty("categoryId", cat);
            split.add("customTags", customTags(u, Json.array(s, "tags") == null ? new JsonArray() : Json.array(s, "tags"), "splits"));
            split.addProperty("excludeSplit", false);
            split.addProperty("userTransactionId", Json.lng(t, "userTransactionId") + "_" + (++n));
            out.add(split);
            total += amount;
        }
        if (out.size() > 0 && Math.abs(Json.money(total) - Json.num(t, "amount")) > 0.005) {
            throw ApiError.badParam("splits", "add up to " + Json.money(total) + ", not " + Json.num(t, "amount"));
        }
        t.add("splits", out);
        Transactions.categorize(u, t, u.account(Json.lng(t, "userAccountId")));
        return t;
    }

    private JsonElement updateMany(Call c) {
        UserState u = c.user();
        List<Long> ids = c.longListParam("userTransactionIds");
        if (ids == null) throw ApiError.badParam("userTransactionIds", "is required");
        List<JsonObject> list = new ArrayList<>();
        for (long id : ids) {
            JsonObject t = u.transaction(id);
            if (t == null) throw ApiError.notFound("transaction", id);
            list.add(t);
        }
        if (!c.has("hasViewed")) throw ApiError.badParam("hasViewed", "is required");
        boolean viewed = c.boolParam("hasViewed", true);
        JsonArray out = new JsonArray();
        for (JsonObject t : list) {
            t.addProperty("hasViewed", viewed);
            out.add(t);
        }
        return out;
    }

    private JsonElement cancel(Call c) {
        String ref = c.require("referenceId");
        JsonObject t = Json.findByString(c.user().transactionsArray(), "referenceId", ref);
        if (t == null) throw ApiError.notFound("transaction with referenceId", ref);
        if (!Json.bool(t, "isCancellable") || !"pending".equalsIgnoreCase(Json.str(t, "status"))) {
            throw new ApiError(ApiError.INVALID_REQUEST, "This transaction cannot be cancelled");
        }
        t.addProperty("status", "cancelled");
        t.addProperty("isCancellable", false);
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(t);
        d.add("transactions", list);
        return d;
    }

    // ---------------------------------------------------------------- spending

    /** Spending of one day per date: debits minus refunds of spending transactions. */
    private static Map<LocalDate, Double> dailySpending(UserState u) {
        Map<LocalDate, Double> m = new HashMap<>();
        for (JsonObject t : u.transactions()) {
            if (!Json.bool(t, "isSpending") || "cancelled".equalsIgnoreCase(Json.str(t, "status"))) continue;
            LocalDate d = Transactions.date(t);
            if (d == null) continue;
            m.merge(d, -Transactions.signed(t), Double::sum);
        }
        return m;
    }

    private static LocalDate intervalStart(String type, LocalDate day) {
        switch (type) {
            case "WEEK":
                return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
            case "YEAR":
                return day.withDayOfYear(1);
            default:
                return day.withDayOfMonth(1);
        }
    }

    private static LocalDate next(String type, LocalDate start) {
        switch (type) {
            case "WEEK":
                return start.plusWeeks(1);
            case "YEAR":
                return start.plusYears(1);
            default:
                return start.plusMonths(1);
        }
    }

    private static LocalDate previous(String type, LocalDate start) {
        switch (type) {
            case "WEEK":
                return start.minusWeeks(1);
            case "YEAR":
                return start.minusYears(1);
            default:
                return start.minusMonths(1);
        }
    }

    private static double sum(Map<LocalDate, Double> daily, LocalDate from, LocalDate toExclusive) {
        double s = 0;
        for (LocalDate d = from; d.isBefore(toExclusive); d = d.plusDays(1)) s += daily.getOrDefault(d, 0d);
        return s;
    }

    private static JsonArray details(Map<LocalDate, Double> daily, LocalDate from, LocalDate toInclusive) {
        JsonArray a = new JsonArray();
        for (LocalDate d = from; !d.isAfter(toInclusive); d = d.plusDays(1)) {
            JsonObject x = new JsonObject();
            x.addProperty("date", d.toString());
            x.addProperty("amount", Json.money(daily.getOrDefault(d, 0d)));
            a.add(x);
        }
        return a;
    }

    static double monthlyTarget(UserState u) {
        return Json.num(u.targetSpending(), "monthlyTarget", 0);
    }

    private JsonElement spending(Call c) {
        UserState u = c.user();
        List<String> types = c.listParam("intervalTypes");
        if (types == null) types = List.of("MONTH");
        List<String> values = c.listParam("includeValues");
        boolean withDetails = c.boolParam("includeDetails", false);
        Map<LocalDate, Double> daily = dailySpending(u);
        LocalDate today = c.today();
        JsonArray intervals = new JsonArray();
        for (String type : types) {
            type = type.trim().toUpperCase();
            if (!type.equals("WEEK") && !type.equals("MONTH") && !type.equals("YEAR")) {
                throw ApiError.badParam("intervalTypes", "has an unknown interval " + type);
            }
            LocalDate start = intervalStart(type, today);
            LocalDate end = next(type, start).minusDays(1);
            JsonObject in = new JsonObject();
            in.addProperty("type", type);
            in.addProperty("startDate", start.toString());
            in.addProperty("endDate", end.toString());
            in.addProperty("current", Json.money(sum(daily, start, today.plusDays(1))));
            double monthly = monthlyTarget(u);
            double target = type.equals("YEAR") ? monthly * 12 : type.equals("WEEK") ? monthly * 12 / 52 : monthly;
            in.addProperty("target", Json.money(target));
            // Average of the earlier intervals the data fully covers: up to 12 months or weeks
            // before this one; for a year, the 12 months before this month.
            LocalDate first = u.transactions().stream().map(Transactions::date).filter(java.util.Objects::nonNull)
                    .min(LocalDate::compareTo).orElse(today);
            String unit = type.equals("YEAR") ? "MONTH" : type;
            double total = 0;
            int used = 0;
            LocalDate s = previous(unit, intervalStart(unit, today));
            for (int i = 0; i < 12 && !s.isBefore(first); i++) {
                total += sum(daily, s, next(unit, s));
                used++;
                s = previous(unit, s);
            }
            double average = used == 0 ? 0 : total / used;
            in.addProperty("average", Json.money(type.equals("YEAR") ? average * 12 : average));
            if (withDetails) {
                in.add("details", details(daily, start, today));
                if (values == null || values.contains("PREVIOUS")) {
                    LocalDate ps = previous(type, start);
                    in.add("previousDetails", details(daily, ps, start.minusDays(1)));
                }
            }
            intervals.add(in);
        }
        JsonObject d = new JsonObject();
        d.add("intervals", intervals);
        return d;
    }

    private JsonElement setTarget(Call c) {
        double target = c.requireDouble("target");
        if (target < 0) throw ApiError.badParam("target", "must not be negative");
        String type = c.param("intervalType", "MONTH").toUpperCase();
        double monthly;
        switch (type) {
            case "MONTH":
                monthly = target;
                break;
            case "YEAR":
                monthly = target / 12;
                break;
            case "WEEK":
                monthly = target * 52 / 12;
                break;
            default:
                throw ApiError.badParam("intervalType", "must be WEEK, MONTH or YEAR");
        }
        c.user().targetSpending().addProperty("monthlyTarget", Json.money(monthly));
        return null;
    }
}

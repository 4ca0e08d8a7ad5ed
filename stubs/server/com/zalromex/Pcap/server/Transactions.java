// Stands in for the app's server: transaction rules of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * How the server fills a transaction (a JSON object with the fields of the app's Transaction
 * model) from its account and category: account id and name, category type, and whether it counts
 * as spending, income or cash-manager activity.
 */
final class Transactions {
    private Transactions() {
    }

    static void derive(UserState u, JsonObject t) {
        JsonObject a = u.account(Json.lng(t, "userAccountId"));
        if (a != null) {
            t.addProperty("accountId", Json.str(a, "accountId"));
            t.addProperty("accountName", Json.str(a, "name"));
        }
        if (!t.has("originalCategoryId")) t.addProperty("originalCategoryId", Json.lng(t, "categoryId"));
        if (!t.has("originalDescription")) t.addProperty("originalDescription", Json.str(t, "description", ""));
        if (!t.has("merchantId")) {
            t.addProperty("merchantId", Json.str(t, "description", "").toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        }
        if (!t.has("status")) t.addProperty("status", "posted");
        if (!t.has("currency")) t.addProperty("currency", "USD");
        if (!t.has("isEditable")) t.addProperty("isEditable", true);
        if (!t.has("isCancellable")) t.addProperty("isCancellable", false);
        if (!t.has("isDuplicate")) t.addProperty("isDuplicate", false);
        if (!t.has("hasViewed")) t.addProperty("hasViewed", true);
        if (!t.has("transactionType")) {
            t.addProperty("transactionType", Json.bool(t, "isCredit") ? "Credit" : "Debit");
        }
        if (!t.has("referenceId")) t.addProperty("referenceId", "");
        JsonObject tags = Json.childOrNew(t, "customTags");
        Json.arrayOrNew(tags, "systemTags");
        Json.arrayOrNew(tags, "userTags");
        Json.arrayOrNew(t, "splits");
        categorize(u, t, a);
    }

    /** Sets the fields that follow from the category and the account. */
    static void categorize(UserState u, JsonObject t, JsonObject account) {
        JsonObject c = u.category(Json.lng(t, "categoryId"));
        String type = c == null ? "UNCATEGORIZED" : Json.str(c, "type", "UNCATEGORIZED");
        String key = c == null ? "" : Json.str(c, "transactionCategoryKey", "");
        t.addProperty("categoryType", type);
        t.addProperty("categoryName", c == null ? "" : Json.str(c, "name", ""));
        boolean cashManager = account != null && !Json.bool(account, "isEmpower")
                && (Accounts.BANK.equals(Json.str(account, "productType")) || Accounts.CREDIT_CARD.equals(Json.str(account, "productType")));
        t.addProperty("includeInCashManager", cashManager && !"TRANSFER".equalsIgnoreCase(type));
        t.addProperty("isSpending", cashManager && "EXPENSE".equalsIgnoreCase(type));
        t.addProperty("isIncome", "INCOME".equalsIgnoreCase(type));
        t.addProperty("isInterest", key.contains("INTEREST"));
        t.addProperty("isCost", key.contains("FEE") || key.contains("COMMISSION"));
    }

    static LocalDate date(JsonObject t) {
        String s = Json.str(t, "transactionDate", "");
        if (s.length() < 10) return null;
        try {
            return LocalDate.parse(s.substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static boolean within(JsonObject t, LocalDate start, LocalDate end) {
        LocalDate d = date(t);
        return d != null && (start == null || !d.isBefore(start)) && (end == null || !d.isAfter(end));
    }

    /** Positive for money in, negative for money out (from the account holder's view). */
    static double signed(JsonObject t) {
        double amt = Json.num(t, "amount");
        return Json.bool(t, "isCredit") ? amt : -amt;
    }
}

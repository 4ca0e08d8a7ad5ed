// Stands in for the app's server: transaction category and tag APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Categories (fields of the app's TransactionCategory model) and tags (PCTransactionTag) of the
 * user: the shared system ones of the data file plus the user's custom ones.
 * <ul>
 * <li>{@code api/transactioncategory/getCategories} includeLongDescription: all categories
 * (longDescription only when asked for).</li>
 * <li>{@code getCategory} transactionCategoryId; {@code addCategory} name, type (INCOME, EXPENSE,
 * TRANSFER); {@code updateCategory} transactionCategoryId, name (a system category keeps its
 * originalName and becomes an override); {@code removeCategory} transactionCategoryId (custom
 * only; its transactions become uncategorized).</li>
 * <li>{@code api/transactiontag/getTags}; {@code addTag} tagName; {@code updateTag} tagId, tagName;
 * {@code removeTag} tagId (custom only; taken off every transaction).</li>
 * </ul>
 */
final class CategoriesArea implements Area {
    @Override
    public void register(Routes r) {
        r.on("api/transactioncategory/getCategories", this::categories);
        r.on("api/transactioncategory/getCategory", c -> category(c));
        r.on("api/transactioncategory/addCategory", this::addCategory);
        r.on("api/transactioncategory/updateCategory", this::updateCategory);
        r.on("api/transactioncategory/removeCategory", this::removeCategory);
        r.on("api/transactiontag/getTags", c -> c.user().tagsArray());
        r.on("api/transactiontag/addTag", this::addTag);
        r.on("api/transactiontag/updateTag", this::updateTag);
        r.on("api/transactiontag/removeTag", this::removeTag);
    }

    private JsonElement categories(Call c) {
        boolean longDescription = c.boolParam("includeLongDescription", false);
        JsonArray out = new JsonArray();
        for (JsonObject cat : c.user().categories()) {
            JsonObject copy = cat.deepCopy();
            if (!longDescription) copy.remove("longDescription");
            out.add(copy);
        }
        return out;
    }

    private static JsonObject category(Call c) {
        long id = c.requireLong("transactionCategoryId");
        JsonObject cat = c.user().category(id);
        if (cat == null) throw ApiError.notFound("transaction category", id);
        return cat;
    }

    private static String name(Call c, long exceptId) {
        String name = c.require("name").trim();
        if (name.isEmpty()) throw ApiError.badParam("name", "must not be empty");
        JsonObject same = c.user().categoryByName(name);
        if (same != null && Json.lng(same, "transactionCategoryId") != exceptId) {
            throw new ApiError(ApiError.INVALID_REQUEST, "A category named " + name + " already exists");
        }
        return name;
    }

    private JsonElement addCategory(Call c) {
        String name = name(c, Long.MIN_VALUE);
        String type = c.require("type").trim().toUpperCase();
        if (!type.equals("INCOME") && !type.equals("EXPENSE") && !type.equals("TRANSFER")) {
            throw ApiError.badParam("type", "must be INCOME, EXPENSE or TRANSFER");
        }
        JsonObject cat = new JsonObject();
        long id = c.state.nextId();
        cat.addProperty("transactionCategoryId", id);
        cat.addProperty("transactionCategoryKey", "CUSTOM_" + id);
        cat.addProperty("name", name);
        cat.addProperty("originalName", name);
        cat.addProperty("type", type);
        cat.addProperty("shortDescription", "");
        cat.addProperty("isEditable", true);
        cat.addProperty("isCustom", true);
        cat.addProperty("isOverride", false);
        cat.addProperty("includeInCashManager", true);
        cat.addProperty("isSpending", type.equals("EXPENSE"));
        c.user().categoriesArray().add(cat);
        return cat;
    }

    private JsonElement updateCategory(Call c) {
        JsonObject cat = category(c);
        if (!Json.bool(cat, "isEditable")) throw new ApiError(ApiError.INVALID_REQUEST, "This category cannot be renamed");
        String name = name(c, Json.lng(cat, "transactionCategoryId"));
        if (!cat.has("originalName")) cat.addProperty("originalName", Json.str(cat, "name"));
        cat.addProperty("name", name);
        if (!Json.bool(cat, "isCustom")) cat.addProperty("isOverride", !name.equals(Json.str(cat, "originalName")));
        UserState u = c.user();
        for (JsonObject t : u.transactions()) {
            if (Json.lng(t, "categoryId") == Json.lng(cat, "transactionCategoryId")) {
                Transactions.categorize(u, t, u.account(Json.lng(t, "userAccountId")));
            }
        }
        return cat;
    }

    private JsonElement removeCategory(Call c) {
        JsonObject cat = category(c);
        if (!Json.bool(cat, "isCustom")) throw new ApiError(ApiError.INVALID_REQUEST, "Only custom categories can be removed");
        UserState u = c.user();
        long id = Json.lng(cat, "transactionCategoryId");
        JsonObject fallback = null;
        for (JsonObject x : u.categories()) {
            if ("UNCATEGORIZED".equalsIgnoreCase(Json.str(x, "type"))) fallback = x;
        }
        long fallbackId = fallback == null ? -1 : Json.lng(fallback, "transactionCategoryId");
        Json.remove(u.categoriesArray(), cat);
        for (JsonObject t : u.transactions()) {
            if (Json.lng(t, "categoryId") == id) {
                t.addProperty("categoryId", fallbackId);
                Transactions.categorize(u, t, u.account(Json.lng(t, "userAccountId")));
            }
            for (JsonElement s : Json.arrayOrNew(t, "splits")) {
                JsonObject split = s.getAsJsonObject();
                if (Json.lng(split, "categoryId") == id) split.addProperty("categoryId", fallbackId);
            }
        }
        return cat;
    }

    private static JsonObject tag(Call c) {
        long id = c.requireLong("tagId");
        JsonObject tag = c.user().tag(id);
        if (tag == null) throw ApiError.notFound("tag", id);
        return tag;
    }

    private static String tagName(Call c, long exceptId) {
        String name = c.require("tagName").trim();
        if (name.isEmpty()) throw ApiError.badParam("tagName", "must not be empty");
        for (JsonObject t : c.user().tags()) {
            if (name.equalsIgnoreCase(Json.str(t, "tagName")) && Json.lng(t, "tagId") != exceptId) {
                throw new ApiError(ApiError.INVALID_REQUEST, "A tag named " + name + " already exists");
            }
        }
        return name;
    }

    private JsonElement addTag(Call c) {
        String name = tagName(c, Long.MIN_VALUE);
        JsonObject tag = new JsonObject();
        tag.addProperty("tagId", c.state.nextId());
        tag.addProperty("tagName", name);
        tag.addProperty("isCustom", true);
        c.user().tagsArray().add(tag);
        return tag;
    }

    private JsonElement updateTag(Call c) {
        JsonObject tag = tag(c);
        if (!Json.bool(tag, "isCustom")) throw new ApiError(ApiError.INVALID_REQUEST, "System tags cannot be renamed");
        tag.addProperty("tagName", tagName(c, Json.lng(tag, "tagId")));
        return tag;
    }

    private JsonElement removeTag(Call c) {
        JsonObject tag = tag(c);
        if (!Json.bool(tag, "isCustom")) throw new ApiError(ApiError.INVALID_REQUEST, "System tags cannot be removed");
        long id = Json.lng(tag, "tagId");
        UserState u = c.user();
        Json.remove(u.tagsArray(), tag);
        for (JsonObject t : u.transactions()) {
            untag(Json.child(t, "customTags"), id);
            for (JsonElement s : Json.arrayOrNew(t, "splits")) untag(Json.child(s.getAsJsonObject(), "customTags"), id);
        }
        return tag;
    }

    private static void untag(JsonObject customTags, long id) {
        if (customTags == null) return;
        for (String k : new String[]{"systemTags", "userTags"}) {
            JsonArray a = Json.array(customTags, k);
            if (a == null) continue;
            for (int i = a.size() - 1; i >= 0; i--) {
                if (a.get(i).getAsLong() == id) a.remove(i);
            }
        }
    }
}

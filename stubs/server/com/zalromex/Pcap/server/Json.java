// Stands in for the app's server: small JSON helpers used by the stub server's handlers.
package com.zalromex.Pcap.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Reading and writing fields of Gson trees with defaults, finding items by id, rounding money. */
public final class Json {
    static final Gson GSON = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues().create();

    private Json() {
    }

    public static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }

    public static String str(JsonObject o, String key) {
        return str(o, key, null);
    }

    public static String str(JsonObject o, String key, String def) {
        if (o == null) return def;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double num(JsonObject o, String key) {
        return num(o, key, 0d);
    }

    public static double num(JsonObject o, String key, double def) {
        if (o == null) return def;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return def;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static long lng(JsonObject o, String key) {
        return lng(o, key, -1L);
    }

    public static long lng(JsonObject o, String key, long def) {
        if (o == null) return def;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return def;
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            try {
                return (long) e.getAsDouble();
            } catch (NumberFormatException ex2) {
                return def;
            }
        }
    }

    public static boolean bool(JsonObject o, String key) {
        if (o == null) return false;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        return "true".equalsIgnoreCase(p.getAsString());
    }

    public static JsonObject child(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray array(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** The object under key, created empty when absent. */
    public static JsonObject childOrNew(JsonObject o, String key) {
        JsonObject c = child(o, key);
        if (c == null) {
            c = new JsonObject();
            o.add(key, c);
        }
        return c;
    }

    /** The array under key, created empty when absent. */
    public static JsonArray arrayOrNew(JsonObject o, String key) {
        JsonArray a = array(o, key);
        if (a == null) {
            a = new JsonArray();
            o.add(key, a);
        }
        return a;
    }

    public static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                if (e != null && e.isJsonObject()) list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** First object of the array whose numeric field key equals id, or null. */
    public static JsonObject findById(JsonArray a, String key, long id) {
        for (JsonObject o : objects(a)) {
            if (lng(o, key, Long.MIN_VALUE) == id) return o;
        }
        return null;
    }

    /** First object of the array whose string field key equals value, or null. */
    public static JsonObject findByString(JsonArray a, String key, String value) {
        for (JsonObject o : objects(a)) {
            if (value != null && value.equals(str(o, key))) return o;
        }
        return null;
    }

    public static boolean remove(JsonArray a, JsonObject item) {
        for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Money values are kept to cents, as a server would store them. */
    public static double money(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return v;
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double round(double v, int places) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return v;
        return BigDecimal.valueOf(v).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Copy for a reply: keys starting with "_" are server-only bookkeeping and are left out, at
     * every depth.
     */
    public static JsonElement publicCopy(JsonElement e) {
        if (e == null) return JsonNull.INSTANCE;
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().startsWith("_")) continue;
                out.add(en.getKey(), publicCopy(en.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(publicCopy(x));
            return out;
        }
        return e;
    }

    /** Shallow-merges every field of changes into target (nested objects are merged too). */
    public static void merge(JsonObject target, JsonObject changes) {
        for (Map.Entry<String, JsonElement> en : changes.entrySet()) {
            JsonElement old = target.get(en.getKey());
            JsonElement nu = en.getValue();
            if (old != null && old.isJsonObject() && nu != null && nu.isJsonObject()) {
                merge(old.getAsJsonObject(), nu.getAsJsonObject());
            } else {
                target.add(en.getKey(), nu == null ? JsonNull.INSTANCE : nu.deepCopy());
            }
        }
    }
}

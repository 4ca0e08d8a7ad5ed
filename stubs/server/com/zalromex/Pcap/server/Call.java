// Stands in for the app's server: one request to the stub server, as its handlers see it.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The parameters of one request (form fields of the POST body, plus the query string), the
 * signed-in session it belongs to, and what the handler adds to the reply header.
 */
public final class Call {
    public final String path;
    public final ServerState state;
    private final Map<String, String> params;
    private final Map<String, byte[]> files;
    Session session;
    /** Extra spHeader fields set by the handler (e.g. SP_DATA_CHANGES). */
    final JsonObject header = new JsonObject();
    /** Set-Cookie values of the reply. */
    final List<String> setCookies = new ArrayList<>();
    /** The server's root URL ({@code http://127.0.0.1:<port>/}). */
    String rootUrl;
    /** A web page (HTML) answered instead of the JSON envelope, or a redirect to follow. */
    String pageHtml;
    String redirectUrl;

    Call(String path, ServerState state, Map<String, String> params, Map<String, byte[]> files) {
        this.path = path;
        this.state = state;
        this.params = params;
        this.files = files;
    }

    /** The signed-in user of this request (null only for public APIs called without a session). */
    public UserState user() {
        return session == null ? null : session.user;
    }

    public Session session() {
        return session;
    }

    public LocalDate today() {
        return state.today();
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public Map<String, byte[]> files() {
        return Collections.unmodifiableMap(files);
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.isEmpty();
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public String require(String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) throw ApiError.badParam(name, "is required");
        return v;
    }

    public long requireLong(String name) {
        String v = require(name);
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badParam(name, "is not a number: " + v);
        }
    }

    public long longParam(String name, long def) {
        return has(name) ? requireLong(name) : def;
    }

    public double requireDouble(String name) {
        String v = require(name);
        try {
            return Double.parseDouble(v.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            throw ApiError.badParam(name, "is not a number: " + v);
        }
    }

    public boolean boolParam(String name, boolean def) {
        if (!has(name)) return def;
        return "true".equalsIgnoreCase(param(name).trim());
    }

    /** A yyyy-MM-dd date parameter, or def when absent. */
    public LocalDate dateParam(String name, LocalDate def) {
        if (!has(name)) return def;
        try {
            return LocalDate.parse(param(name).trim());
        } catch (DateTimeParseException e) {
            throw ApiError.badParam(name, "is not a yyyy-MM-dd date: " + param(name));
        }
    }

    /**
     * A list parameter sent as a JSON array string ({@code [1,2]} or {@code ["a","b"]}); also
     * accepts a plain comma-separated list. Null when absent or empty, so "no filter".
     */
    public List<String> listParam(String name) {
        if (!has(name)) return null;
        String v = param(name).trim();
        List<String> out = new ArrayList<>();
        if (v.startsWith("[")) {
            try {
                JsonElement e = Json.parse(v);
                for (JsonElement x : e.getAsJsonArray()) {
                    if (x != null && !x.isJsonNull()) {
                        out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
                    }
                }
            } catch (JsonParseException | IllegalStateException e) {
                throw ApiError.badParam(name, "is not a JSON array: " + v);
            }
        } else {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) out.add(s.trim());
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** Like {@link #listParam} for numeric ids. */
    public List<Long> longListParam(String name) {
        List<String> l = listParam(name);
        if (l == null) return null;
        List<Long> out = new ArrayList<>();
        for (String s : l) {
            try {
                out.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException e) {
                throw ApiError.badParam(name, "holds a non-numeric id: " + s);
            }
        }
        return out;
    }

    /** A parameter holding a JSON object. */
    public JsonObject jsonObjectParam(String name) {
        String v = require(name);
        try {
            JsonElement e = Json.parse(v);
            if (!e.isJsonObject()) throw ApiError.badParam(name, "is not a JSON object");
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw ApiError.badParam(name, "is not JSON: " + e.getMessage());
        }
    }

    /** A parameter holding a JSON array. */
    public JsonArray jsonArrayParam(String name) {
        String v = require(name);
        try {
            JsonElement e = Json.parse(v);
            if (!e.isJsonArray()) throw ApiError.badParam(name, "is not a JSON array");
            return e.getAsJsonArray();
        } catch (JsonParseException e) {
            throw ApiError.badParam(name, "is not JSON: " + e.getMessage());
        }
    }

    /** Adds a field to this reply's spHeader. */
    public void header(String key, JsonElement value) {
        header.add(key, value);
    }

    public void setCookie(String cookie) {
        setCookies.add(cookie);
    }

    /** The root URL of this server, for links that point back at it. */
    public String rootUrl() {
        return rootUrl;
    }

    /** Answers this request with a web page (text/html) instead of the JSON envelope. */
    public void page(String html) {
        pageHtml = html;
    }

    /** Answers this request with a redirect (HTTP 302) to the given URL. */
    public void redirect(String url) {
        redirectUrl = url;
    }
}

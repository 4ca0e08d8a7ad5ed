// Stands in for the app's server: the stub server's in-memory state, seeded from a data file.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything the stub server knows: the users of the data file with their accounts, transactions,
 * holdings, people, preferences and messages, the shared lists (sites, account types, securities)
 * and the live sessions. Handlers change it; tests read it.
 *
 * <p>The data file ({@code stubs/server/data/<name>.json}, on the test class path as
 * {@code stubserver/<name>.json}) writes dates relative to the day it is loaded:
 * {@code "{today}"}, {@code "{today-30}"}, {@code "{today+5}"} become {@code yyyy-MM-dd} strings,
 * and the same with {@code |ms} (e.g. {@code "{today-400|ms}"}) become epoch milliseconds (noon
 * Pacific time of that day, or now if that is later). Keys starting with "_" are server-only and
 * never sent.
 *
 * <p>The objects returned are the live state; read them while the app is idle (or inside
 * {@link #read}).
 */
public final class ServerState {
    /** The app formats API dates in Pacific time; "today" is the same calendar day here. */
    public static final ZoneId ZONE = ZoneId.of("America/Los_Angeles");
    private static final Pattern RELATIVE_DATE = Pattern.compile("^\\{today(?:([+-])(\\d+))?(\\|ms)?}$");

    private final String dataName;
    private final LocalDate fixedToday;
    private final JsonObject root;
    private final Map<String, UserState> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1_000_000L;
    private long changeId = 0L;

    ServerState(String dataName, LocalDate fixedToday) {
        this.dataName = dataName;
        this.fixedToday = fixedToday;
        JsonObject data = load(dataName);
        LocalDate day = today();
        this.root = resolveDates(data, day).getAsJsonObject();
        for (JsonObject u : Json.objects(Json.array(root, "users"))) {
            UserState user = new UserState(this, u);
            if (users.containsKey(user.key())) {
                throw new IllegalStateException("Two users with key " + user.key() + " in " + dataName);
            }
            users.put(user.key(), user);
        }
    }

    // ---------------------------------------------------------------- loading

    private static JsonObject load(String name) {
        String resource = "/stubserver/" + name + ".json";
        try (InputStream in = ServerState.class.getResourceAsStream(resource)) {
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
        // Run outside Maven (plain javac/java from the project root): read the source data file.
        for (Path p : new Path[]{Paths.get("stubs/server/data", name + ".json"),
                Paths.get("data", name + ".json")}) {
            if (Files.isRegularFile(p)) {
                try {
                    return Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + p, e);
                }
            }
        }
        throw new IllegalStateException("No stub server data file " + resource
                + " on the class path nor stubs/server/data/" + name + ".json");
    }

    private JsonElement resolveDates(JsonElement e, LocalDate day) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                out.add(en.getKey(), resolveDates(en.getValue(), day));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(resolveDates(x, day));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches()) {
                int offset = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
                if ("-".equals(m.group(1))) offset = -offset;
                LocalDate d = day.plusDays(offset);
                if (m.group(3) != null) return new JsonPrimitive(epochMillis(d));
                return new JsonPrimitive(d.toString());
            }
        }
        return e;
    }

    /** Noon Pacific time of that day in epoch ms, but never later than now. */
    public static long epochMillis(LocalDate d) {
        long noon = d.atTime(12, 0).atZone(ZONE).toInstant().toEpochMilli();
        return Math.min(noon, System.currentTimeMillis());
    }

    public static LocalDate dateOfMillis(long ms) {
        return ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), ZONE).toLocalDate();
    }

    // ---------------------------------------------------------------- shared data

    public String dataName() {
        return dataName;
    }

    /** Today in Pacific time (or the fixed day the server was started with). */
    public LocalDate today() {
        return fixedToday != null ? fixedToday : LocalDate.now(ZONE);
    }

    /** The resolved data file (shared lists live here: accountTypes, sites, securities, ...). */
    public JsonObject root() {
        return root;
    }

    public JsonArray shared(String key) {
        return Json.arrayOrNew(root, key);
    }

    public int querySessionInterval() {
        return (int) Json.lng(root, "querySessionInterval", 15);
    }

    // ---------------------------------------------------------------- users and sessions

    public List<UserState> users() {
        return new ArrayList<>(users.values());
    }

    /** The user of the data file with this key ("main", "empty", ...), or null. */
    public UserState user(String key) {
        return users.get(key);
    }

    /** The main user of the data file (key "main"). */
    public UserState mainUser() {
        return users.get("main");
    }

    public UserState userBySamlResponse(String samlResponse) {
        if (samlResponse == null) return null;
        for (UserState u : users.values()) {
            if (samlResponse.equals(u.samlResponse())) return u;
        }
        return null;
    }

    Session startSession(UserState user) {
        Session s = new Session(token(24), token(32), user, changeId);
        sessions.put(s.id, s);
        return s;
    }

    Session session(String id) {
        if (id == null) return null;
        Session s = sessions.get(id);
        return s == null || s.isEnded() ? null : s;
    }

    void endSession(Session s) {
        s.end();
        sessions.remove(s.id);
    }

    /** The live sessions (signed-in clients), oldest first. */
    public List<Session> sessions() {
        return Collections.unmodifiableList(new ArrayList<>(sessions.values()));
    }

    public boolean isSignedIn(UserState user) {
        for (Session s : sessions.values()) {
            if (s.user == user) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- ids and change log

    /** A new id for anything the server creates (categories, tags, grants, ...). */
    public long nextId() {
        return nextId++;
    }

    long nextChangeId() {
        return ++changeId;
    }

    public long lastChangeId() {
        return changeId;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Runs r while no request is being handled (requests are handled one at a time). */
    public synchronized void read(Runnable r) {
        r.run();
    }
}

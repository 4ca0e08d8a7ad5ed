// Stands in for the app's server: the stub server the app talks to through WebServiceTask.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * A small HTTP server on 127.0.0.1 (a free port) that answers the app's API calls from in-memory
 * state seeded from a data file (see {@link ServerState}).
 *
 * <p>Requests are form-encoded (or multipart) POSTs to {@code <root>api/...}; every reply is JSON
 * {@code {"spHeader": {...}, "spData": ...}} with HTTP 200, spHeader always present. Sign-in is
 * {@code api/empower/sso/saml2} with the SAML response of a user of the data file; it sets the
 * session cookie {@value Session#COOKIE} and answers a csrf, which every later call must send back
 * as the {@code csrf} parameter. Each API area is one class listed in {@link #AREAS}.
 *
 * <pre>
 *   StubServer server = new StubServer();          // data file "default"
 *   String root = server.start();                  // http://127.0.0.1:PORT/
 *   ... module.ssoLogin(root, server.state().mainUser().samlResponse(), promise) ...
 *   server.state().mainUser().account(1001) ...    // check what the app changed
 *   server.stop();
 * </pre>
 */
public final class StubServer {
    public static final String DEFAULT_DATA = "default";

    /** The API areas; one class each. Add a new area here. */
    static final List<Area> AREAS = Arrays.asList(
            new SessionArea(),
            new ProfileArea(),
            new PersonsArea(),
            new MessagesArea(),
            new TrackingArea(),
            new AccountsArea(),
            new SitesArea(),
            new CategoriesArea(),
            new TransactionsArea(),
            new HoldingsArea(),
            new GrantsArea(),
            new OAuthArea(),
            new HistoriesArea(),
            new RetirementPlannerArea(),
            new EducationPlannerArea(),
            new SavingsPlannerArea(),
            // checkup part
            new InvestmentCheckupArea(),
            new MTRArea(),
            new EmpowerProfileArea(),
            new CompletenessArea());

    private final ServerState state;
    private final Routes routes = new Routes();
    private final boolean verbose = Boolean.getBoolean("stubserver.log");
    private HttpServer http;
    private ExecutorService executor;
    private String rootUrl;

    /** A server over the data file {@value #DEFAULT_DATA}, with today's date. */
    public StubServer() {
        this(DEFAULT_DATA, null);
    }

    public StubServer(String dataName) {
        this(dataName, null);
    }

    /**
     * @param dataName data file name without ".json" (stubs/server/data/&lt;name&gt;.json)
     * @param today    the day relative dates are counted from and "today" is; null = the real day
     */
    public StubServer(String dataName, LocalDate today) {
        this.state = new ServerState(dataName, today);
        for (Area a : AREAS) a.register(routes);
    }

    /** Starts on a free port of 127.0.0.1 and returns the root URL {@code http://127.0.0.1:<port>/}. */
    public String start() {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0 = a free one) and returns the root URL. */
    public synchronized String start(int port) {
        if (http != null) return rootUrl;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open the stub server port", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        rootUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return rootUrl;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            executor = null;
        }
    }

    /** The root URL ({@code http://127.0.0.1:<port>/}), or null before start. */
    public String rootUrl() {
        return rootUrl;
    }

    public int port() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** The in-memory state, for checks (see {@link ServerState}, {@link UserState}). */
    public ServerState state() {
        return state;
    }

    /** The API paths this server answers. */
    public java.util.Set<String> paths() {
        return routes.paths();
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        List<String> cookies = new ArrayList<>();
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            FormParser.parseQuery(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readBody(ex);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            FormParser.parseBody(contentType, body, params, files);
            Call call = new Call(path, state, params, files);
            call.rootUrl = rootUrl;
            JsonObject out;
            synchronized (state) {
                out = answer(call, sessionCookies(ex.getRequestHeaders()));
            }
            cookies.addAll(call.setCookies);
            if (call.redirectUrl != null || call.pageHtml != null) {
                sendPage(ex, call, cookies);
                return;
            }
            if (verbose) {
                System.err.println("StubServer: " + path + " " + params.keySet() + " -> "
                        + (Json.bool(out.getAsJsonObject("spHeader"), "success") ? "ok" : out.get("spHeader")));
            }
            reply = Json.GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Json.GSON.toJson(errorEnvelope(ApiError.SERVER_ERROR, "Stub server failure: " + e))
                    .getBytes(StandardCharsets.UTF_8);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "application/json; charset=UTF-8");
        for (String c : cookies) h.add("Set-Cookie", c);
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /** A web page or redirect set by the handler (pages of the sites the app shows in its web view). */
    private static void sendPage(HttpExchange ex, Call call, List<String> cookies) throws IOException {
        Headers h = ex.getResponseHeaders();
        for (String c : cookies) h.add("Set-Cookie", c);
        if (call.redirectUrl != null) {
            h.set("Location", call.redirectUrl);
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        byte[] page = call.pageHtml.getBytes(StandardCharsets.UTF_8);
        h.set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, page.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(page);
        }
    }

    private JsonObject answer(Call call, List<String> sessionIds) {
        Routes.Route route = routes.get(call.path);
        if (route == null) {
            System.err.println("StubServer: unknown api " + call.path + " " + call.params().keySet());
            return errorEnvelope(ApiError.UNKNOWN_API, "unknown api " + call.path);
        }
        Session session = null;
        for (String id : sessionIds) {
            session = state.session(id);
            if (session != null) break;
        }
        if (route.needsSession) {
            // Refused before the session is known to the call, so the reply tells nothing about it.
            if (session == null) {
                return errorEnvelope(ApiError.SESSION_NOT_VALID, "Session not valid. Please sign in.");
            }
            if (!session.csrf.equals(call.param("csrf"))) {
                return errorEnvelope(ApiError.SESSION_NOT_VALID, "The csrf token does not match the session.");
            }
        }
        call.session = session;
        long lastChange = state.lastChangeId();
        JsonElement data;
        try {
            data = route.endpoint.handle(call);
        } catch (ApiError e) {
            JsonObject env = errorEnvelope(e.code, e.getMessage());
            if (call.session != null && !call.session.isEnded()) {
                JsonObject header = env.getAsJsonObject("spHeader");
                addSessionFields(header, call.session);
            }
            return env;
        }
        JsonObject header = new JsonObject();
        header.addProperty("success", true);
        if (call.session != null && !call.session.isEnded()) {
            addSessionFields(header, call.session);
        } else if (call.session != null) {
            header.addProperty("authLevel", "NONE");
        }
        // A reply to a change reports the changes it made (querySession reports those after lastServerChangeId).
        if (call.session != null && state.lastChangeId() > lastChange && !call.header.has("SP_DATA_CHANGES")) {
            call.header("SP_DATA_CHANGES", call.user().changesAfter(lastChange, call.session.firstChangeId));
        }
        for (Map.Entry<String, JsonElement> en : call.header.entrySet()) {
            header.add(en.getKey(), en.getValue());
        }
        JsonObject env = new JsonObject();
        env.add("spHeader", header);
        if (data != null) env.add("spData", Json.publicCopy(data));
        return env;
    }

    /** What every reply within a live session says about it. */
    private static void addSessionFields(JsonObject header, Session s) {
        UserState u = s.user;
        header.addProperty("status", "ACTIVE");
        header.addProperty("authLevel", "SESSION_AUTHENTICATED");
        header.addProperty("csrf", s.csrf);
        header.addProperty("username", u.username());
        header.addProperty("userGuid", u.userGuid());
        if (u.personId() > 0) header.addProperty("personId", u.personId());
        if (u.userStage() != null) header.addProperty("userStage", u.userStage());
        header.addProperty("isDelegate", false);
        JsonObject pc = Json.child(u.data(), "participantContext");
        if (pc != null) header.add("participantContext", pc.deepCopy());
    }

    static JsonObject errorEnvelope(int code, String message) {
        JsonObject header = new JsonObject();
        header.addProperty("success", false);
        JsonArray errors = new JsonArray();
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        errors.add(err);
        header.add("errors", errors);
        JsonObject env = new JsonObject();
        env.add("spHeader", header);
        return env;
    }

    private static List<String> sessionCookies(Headers headers) {
        List<String> ids = new ArrayList<>();
        List<String> values = headers.get("Cookie");
        if (values == null) return ids;
        for (String line : values) {
            for (String part : line.split(";")) {
                String p = part.trim();
                int eq = p.indexOf('=');
                if (eq > 0 && p.substring(0, eq).trim().equals(Session.COOKIE)) {
                    String v = p.substring(eq + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
                    ids.add(v);
                }
            }
        }
        return ids;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (enc != null && enc.toLowerCase().contains("gzip")) in = new GZIPInputStream(in);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- manual runs

    /**
     * Runs the server until killed: {@code java ... com.zalromex.Pcap.server.StubServer [data]
     * [port]}. Prints the root URL and each user's SAML response.
     */
    public static void main(String[] args) throws InterruptedException {
        String data = args.length > 0 ? args[0] : DEFAULT_DATA;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StubServer server = new StubServer(data, null);
        String root = server.start(port);
        System.out.println("Stub server at " + root);
        for (UserState u : server.state().users()) {
            System.out.println("  user " + u.key() + " SAMLResponse=" + u.samlResponse());
        }
        Thread.currentThread().join();
    }
}

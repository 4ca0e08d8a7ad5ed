// Stands in for the app's server: the path table of the stub server.
package com.zalromex.Pcap.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Maps API paths (without the leading "/", e.g. "api/login/querySession") to endpoints. */
public final class Routes {
    static final class Route {
        final Endpoint endpoint;
        final boolean needsSession;

        Route(Endpoint endpoint, boolean needsSession) {
            this.endpoint = endpoint;
            this.needsSession = needsSession;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();

    /** An API that needs a signed-in session (cookie) and the session's csrf parameter. */
    public void on(String path, Endpoint endpoint) {
        put(path, new Route(endpoint, true));
    }

    /** An API that answers without a session (sign-in). */
    public void onPublic(String path, Endpoint endpoint) {
        put(path, new Route(endpoint, false));
    }

    private void put(String path, Route route) {
        if (routes.containsKey(path)) {
            throw new IllegalStateException("Two areas serve " + path);
        }
        routes.put(path, route);
    }

    Route get(String path) {
        return routes.get(path);
    }

    public Set<String> paths() {
        return Collections.unmodifiableSet(routes.keySet());
    }
}

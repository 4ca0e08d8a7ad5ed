// Stands in for the app's server: one signed-in session of the stub server.
package com.zalromex.Pcap.server;

/**
 * A session started by the SAML sign-in: the cookie value, the csrf the client must send back with
 * every call, and the user it belongs to.
 */
public final class Session {
    public static final String COOKIE = "JSESSIONID";

    public final String id;
    public final String csrf;
    public final UserState user;
    /** Change ids up to this one happened before the session started and are not reported. */
    final long firstChangeId;
    private boolean ended;

    Session(String id, String csrf, UserState user, long firstChangeId) {
        this.id = id;
        this.csrf = csrf;
        this.user = user;
        this.firstChangeId = firstChangeId;
    }

    public boolean isEnded() {
        return ended;
    }

    void end() {
        ended = true;
    }
}

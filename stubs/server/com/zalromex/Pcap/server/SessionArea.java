// Stands in for the app's server: sign-in and session APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonObject;

/**
 * Sign-in (a plain stand-in for the SAML SSO: any SAML response the data file names is accepted),
 * session polling and sign-out.
 * <ul>
 * <li>{@code api/empower/sso/saml2} SAMLResponse: starts a session, sets the {@value Session#COOKIE}
 * cookie; the reply header carries authLevel SESSION_AUTHENTICATED and the csrf.</li>
 * <li>{@code api/login/querySession} lastServerChangeId: spData {interval}; spHeader.SP_DATA_CHANGES
 * lists what changed on the server after that id.</li>
 * <li>{@code api/login/keepalive}, {@code api/login/switchUser}, {@code api/login/softLogout} (the
 * last two end the session).</li>
 * </ul>
 */
final class SessionArea implements Area {
    @Override
    public void register(Routes r) {
        r.onPublic("api/empower/sso/saml2", this::saml2);
        r.on("api/login/querySession", this::querySession);
        r.on("api/login/keepalive", c -> null);
        r.on("api/login/switchUser", this::endSession);
        r.on("api/login/softLogout", this::endSession);
    }

    private JsonObject saml2(Call c) {
        Session old = c.session;
        c.session = null;
        String saml = c.param("SAMLResponse");
        if (saml == null || saml.isEmpty()) {
            throw ApiError.badParam("SAMLResponse", "is required");
        }
        UserState user = c.state.userBySamlResponse(saml.trim());
        if (user == null) {
            throw new ApiError(ApiError.INVALID_REQUEST, "The SAML response was not accepted. Please sign in again.");
        }
        if (old != null) c.state.endSession(old);
        Session s = c.state.startSession(user);
        c.session = s;
        c.setCookie(Session.COOKIE + "=" + s.id + "; Path=/; HttpOnly");
        return null;
    }

    private JsonObject querySession(Call c) {
        long last = c.longParam("lastServerChangeId", -1);
        c.header("SP_DATA_CHANGES", c.user().changesAfter(last, c.session.firstChangeId));
        JsonObject data = new JsonObject();
        data.addProperty("interval", c.state.querySessionInterval());
        return data;
    }

    private JsonObject endSession(Call c) {
        c.state.endSession(c.session);
        c.setCookie(Session.COOKIE + "=; Path=/; Max-Age=0");
        return null;
    }
}

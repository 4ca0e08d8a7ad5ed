// Stands in for the app's server: user-message APIs (notifications, post-login action) of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * <ul>
 * <li>{@code api/message/getUserMessages}: spData {enabled, userMessages[]} (fields of the app's
 * UserMessage model); dismissed messages are stale.</li>
 * <li>{@code api/profile/getPostLoginAction}: ADVICE with the id of the newest unviewed message
 * the data marks {@code "_postLoginAction": true}, else action NONE.</li>
 * <li>{@code api/message/updateUserMessages} userMessageIds, actions (markViewed, markClicked,
 * markDismissed, markImpressed; default markViewed), actionKey (the key of the action the user
 * chose, kept as {@code _actionKey}): updates those messages.</li>
 * <li>{@code help/userMessage} (a web page, no session) userMessageId: the message's title,
 * explanation and summary as a page; message action links to it are written
 * {@code {root}help/userMessage?...} in the data, {root} being this server's root URL.</li>
 * </ul>
 * Messages of category CONTEXT_PROMPT are shown by the app as a context prompt on the screen their
 * display location names; their actions are the prompt's buttons and the style of their DATA
 * resource names the prompt's view class and header icon.
 */
final class MessagesArea implements Area {
    static final List<String> ACTIONS = Arrays.asList("markViewed", "markClicked", "markDismissed", "markImpressed");

    @Override
    public void register(Routes r) {
        r.on("api/message/getUserMessages", this::messages);
        r.on("api/profile/getPostLoginAction", this::postLoginAction);
        r.on("api/message/updateUserMessages", this::update);
        r.onPublic("help/userMessage", this::page);
    }

    private JsonElement messages(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("enabled", true);
        JsonArray messages = c.user().userMessages().deepCopy();
        for (JsonObject m : Json.objects(messages)) {
            for (JsonObject a : Json.objects(Json.array(m, "action"))) {
                a.addProperty("url", Json.str(a, "url", "").replace("{root}", c.rootUrl()));
            }
        }
        data.add("userMessages", messages);
        return data;
    }

    private JsonElement page(Call c) {
        long id = c.requireLong("userMessageId");
        JsonObject message = null;
        for (UserState u : c.state.users()) {
            if (message == null) message = u.message(id);
        }
        if (message == null) {
            c.page(OAuthArea.page("Not found", "<p>There is no such message.</p>"));
            return null;
        }
        StringBuilder body = new StringBuilder("<p>" + OAuthArea.esc(Json.str(message, "explanation", "")) + "</p><ul>");
        for (String line : Json.str(message, "summary", "").split("\n")) {
            body.append("<li>").append(OAuthArea.esc(line)).append("</li>");
        }
        c.page(OAuthArea.page(Json.str(message, "title", ""), body.append("</ul>").toString()));
        return null;
    }

    private static boolean isNew(JsonObject m) {
        return !Json.bool(m, "isStale") && Json.lng(m, "lastViewedTime", -1) == -1;
    }

    private JsonElement postLoginAction(Call c) {
        JsonObject best = null;
        for (JsonObject m : Json.objects(c.user().userMessages())) {
            if (Json.bool(m, "_postLoginAction") && isNew(m)
                    && (best == null || Json.lng(m, "createdTime") > Json.lng(best, "createdTime"))) {
                best = m;
            }
        }
        JsonObject pla = new JsonObject();
        JsonObject detail = new JsonObject();
        if (best != null) {
            pla.addProperty("action", "ADVICE");
            detail.addProperty("userMessageId", Json.lng(best, "userMessageId"));
            detail.addProperty("messageTemplateName", Json.str(best, "template", ""));
        } else {
            pla.addProperty("action", "NONE");
        }
        pla.add("actionDetail", detail);
        return pla;
    }

    private JsonElement update(Call c) {
        List<Long> ids = c.longListParam("userMessageIds");
        if (ids == null) throw ApiError.badParam("userMessageIds", "is required");
        List<String> actions = c.listParam("actions");
        if (actions == null) actions = Arrays.asList("markViewed");
        for (String a : actions) {
            if (!ACTIONS.contains(a)) throw ApiError.badParam("actions", "has an unknown action " + a);
        }
        JsonArray messages = c.user().userMessages();
        for (long id : ids) {
            if (Json.findById(messages, "userMessageId", id) == null) throw ApiError.notFound("user message", id);
        }
        long now = System.currentTimeMillis();
        for (long id : ids) {
            JsonObject m = Json.findById(messages, "userMessageId", id);
            for (String a : actions) {
                switch (a) {
                    case "markViewed":
                        if (Json.lng(m, "lastViewedTime", -1) == -1) m.addProperty("lastViewedTime", now);
                        m.add("displayLocations", new JsonArray());
                        break;
                    case "markDismissed":
                        m.addProperty("isStale", true);
                        break;
                    case "markClicked":
                        m.addProperty("_clickedTime", now);
                        break;
                    default:
                        m.addProperty("_impressedTime", now);
                }
            }
            m.addProperty("updatedTime", now);
            if (c.has("channel")) m.addProperty("_channel", c.param("channel"));
            if (c.has("actionKey")) m.addProperty("_actionKey", c.param("actionKey"));
        }
        return null;
    }
}

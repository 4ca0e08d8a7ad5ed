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
 * markDismissed, markImpressed; default markViewed): updates those messages.</li>
 * </ul>
 */
final class MessagesArea implements Area {
    static final List<String> ACTIONS = Arrays.asList("markViewed", "markClicked", "markDismissed", "markImpressed");

    @Override
    public void register(Routes r) {
        r.on("api/message/getUserMessages", this::messages);
        r.on("api/profile/getPostLoginAction", this::postLoginAction);
        r.on("api/message/updateUserMessages", this::update);
    }

    private JsonElement messages(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("enabled", true);
        data.add("userMessages", c.user().userMessages());
        return data;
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
        }
        return null;
    }
}

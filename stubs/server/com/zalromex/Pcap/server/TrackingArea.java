// Stands in for the app's server: the tracking-event API of the stub server (records, sends nothing on).
package com.zalromex.Pcap.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * {@code api/userevent/createTrackingEvent} eventName, component, eventDate, groupId, properties:
 * recorded in the user's trackingEvents (for tests to check).
 */
final class TrackingArea implements Area {
    @Override
    public void register(Routes r) {
        r.on("api/userevent/createTrackingEvent", this::create);
    }

    private JsonElement create(Call c) {
        JsonObject e = new JsonObject();
        e.addProperty("eventName", c.require("eventName"));
        e.addProperty("component", c.param("component", ""));
        e.addProperty("eventDate", c.longParam("eventDate", System.currentTimeMillis()));
        e.addProperty("groupId", c.param("groupId", ""));
        if (c.has("properties")) {
            try {
                e.add("properties", Json.parse(c.param("properties")));
            } catch (JsonParseException ex) {
                throw ApiError.badParam("properties", "is not JSON");
            }
        }
        c.user().trackingEvents().add(e);
        return null;
    }
}

// Stands in for the app's server: the site (institution) catalogue APIs of the stub server.
package com.zalromex.Pcap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * The sites of the data file (fields of the app's Site model): "popularSites", "searchSites" (only
 * found by search) and "customProducts" (manual sites with their prompts).
 * <ul>
 * <li>{@code api/search/getCustomProducts}: the manual sites.</li>
 * <li>{@code api/search/getPopularSites} filterByAccountTypes?: popular sites, those offering one
 * of the given account types when the filter is given.</li>
 * <li>{@code api/search/searchSites} searchString: popular and other sites whose name or
 * organisation contains the text (case-insensitive), most popular first.</li>
 * <li>{@code api/site/getSite} siteId.</li>
 * </ul>
 */
final class SitesArea implements Area {
    @Override
    public void register(Routes r) {
        r.on("api/search/getCustomProducts", c -> c.state.shared("customProducts"));
        r.on("api/search/getPopularSites", this::popular);
        r.on("api/search/searchSites", this::search);
        r.on("api/site/getSite", this::site);
    }

    private JsonElement popular(Call c) {
        List<String> types = c.listParam("filterByAccountTypes");
        JsonArray out = new JsonArray();
        for (JsonObject s : Json.objects(c.state.shared("popularSites"))) {
            if (types == null || offersAny(s, types)) out.add(s);
        }
        return out;
    }

    private static boolean offersAny(JsonObject site, List<String> types) {
        JsonArray offered = Json.array(site, "accountTypes");
        if (offered == null) return false;
        for (JsonElement t : offered) {
            for (String want : types) if (want.equalsIgnoreCase(t.getAsString())) return true;
        }
        return false;
    }

    private JsonElement search(Call c) {
        String q = c.param("searchString", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new java.util.ArrayList<>();
        for (String list : new String[]{"popularSites", "searchSites"}) {
            for (JsonObject s : Json.objects(c.state.shared(list))) {
                String name = Json.str(s, "name", "").toLowerCase(Locale.ROOT);
                String org = Json.str(s, "orgName", "").toLowerCase(Locale.ROOT);
                if (!q.isEmpty() && (name.contains(q) || org.contains(q))) found.add(s);
            }
        }
        found.sort((a, b) -> Long.compare(Json.lng(b, "popularity", 0), Json.lng(a, "popularity", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject s : found) out.add(s);
        return out;
    }

    private JsonElement site(Call c) {
        long id = c.requireLong("siteId");
        for (String list : new String[]{"popularSites", "searchSites", "customProducts"}) {
            JsonObject s = Json.findById(c.state.shared(list), "siteId", id);
            if (s != null) return s;
        }
        throw ApiError.notFound("site", id);
    }
}

/*
 * Chooses the server environment the app talks to and answers URL questions against it. Named
 * environments come from a JSON asset, loaded once into an unmodifiable map. environmentName
 * resolves the active one lazily into the static ENVIRONMENT from the build type or a stored
 * preference, falling back to DEFAULT_ENVIRONMENT_PROD. rootUrl, marketingServer and
 * getRootUrlHost read that shared state. The host is cached in ROOT_URL_HOST, which setRootUrl and
 * setEnvironmentName clear so it is recomputed.
 */
package com.bridezo.pcapandroid.core.net;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridezo.pcapandroid.core.util.PreferenceUtils;
import com.bridezo.pcapandroid.util.AppUtils;
import com.bridezo.pcapandroid.util.FileUtils;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCServerEnvironmentUtils {

    public static final String ENVIRONMENT_NAME_PROD = "prod";
    public static final String ENVIRONMENT_NAME_QA_TRUNK = "qatrunk";

    // Initialized from EnvironmentMap.json asset file
    public static Map<String, PCServerEnvironment> ENVIRONMENT_MAP = null;

    public static final PCServerEnvironment DEFAULT_ENVIRONMENT_PROD =
            new PCServerEnvironment(ENVIRONMENT_NAME_PROD,
                    1,
                    "https://home.fintrack.example/",
                    "https://www.fintrack.example/");

    /**
     * Fixed list of names offered as choices. It is not checked against the JSON map;
     * setEnvironmentName falls back to prod for names the map lacks.
     */
    public static final List<String> AVAILABLE_ENVIRONMENTS;
    static {
        AVAILABLE_ENVIRONMENTS = Collections.unmodifiableList(Arrays.asList(
                ENVIRONMENT_NAME_PROD,
                "staging",
                ENVIRONMENT_NAME_QA_TRUNK,
                "qastaging",
                "devtrunk",
                "devstaging",
                "devstaging1"
        ));
    }

    // Environment map lock
    public synchronized static void setEnvironmentMap(@NonNull String environmentMapAssetFileName) {
        // The method is synchronized, so concurrent first callers parse the asset only once. Each
        // entry is rebuilt with its map key as the name, so an environment's name matches its key
        // whatever the JSON object holds.
        if (ENVIRONMENT_MAP != null) {
            return; // Already set
        }
        String json = FileUtils.stringFromAssetFile(environmentMapAssetFileName, HttpUtils.UTF8());
        Type gsonType = new TypeToken<Map<String, PCServerEnvironment>>(){}.getType();
        Gson gson = new Gson();
        Map<String, PCServerEnvironment> map = gson.fromJson(json, gsonType);
        Map<String, PCServerEnvironment> mapWithNames = new HashMap<>();
        for (Map.Entry<String, PCServerEnvironment> entry : map.entrySet()) {
            PCServerEnvironment env = entry.getValue();
            mapWithNames.put(entry.getKey(), new PCServerEnvironment(entry.getKey(), env.type, env.api, env.marketing));
        }
        ENVIRONMENT_MAP = Collections.unmodifiableMap(mapWithNames);
    }

    @NonNull
    public static Map<String, PCServerEnvironment> getEnvironmentMap() {
        // Loads EnvironmentMap.json on first use.
        if (ENVIRONMENT_MAP == null) {
            setEnvironmentMap("EnvironmentMap.json");
        }
        return ENVIRONMENT_MAP;
    }

    public static PCServerEnvironment ENVIRONMENT = null;

    @NonNull
    public static String environmentName(@NonNull Context context) {
        // If there is a test io version, just QA
        // If there is a release version, return "prod"
        // Otherwise use the stored preference, defaulting to "prod"

        if (ENVIRONMENT == null) {
            // Resolved once and then cached; later calls return the same name even if the
            // preference changes, until setEnvironmentName or setRootUrl replaces ENVIRONMENT.
            final String env;
            if (AppUtils.isTestIOBuild()) {
                env = ENVIRONMENT_NAME_QA_TRUNK;
            }
            else if (AppUtils.isReleaseBuild()) {
                env = ENVIRONMENT_NAME_PROD;
            }
            else {
                env = PreferenceUtils.getEnvironmentName(context);
            }
            // A null or empty name becomes prod, and a name missing from the map selects
            // DEFAULT_ENVIRONMENT_PROD instead of failing.
            String environmentName = env == null || env.isEmpty() ? ENVIRONMENT_NAME_PROD : env;
            Map<String, PCServerEnvironment> environmentMap = getEnvironmentMap();
            if (environmentMap == null || !environmentMap.containsKey(environmentName)) {
                ENVIRONMENT = DEFAULT_ENVIRONMENT_PROD;
            }
            else {
                ENVIRONMENT = environmentMap.get(environmentName);
            }
        }

        return ENVIRONMENT.name;
    }

    public static boolean isProduction(@NonNull Context context) {
        // Release builds count as production at once; otherwise the result depends on the resolved
        // name, and calling it also triggers resolution.
        return AppUtils.isReleaseBuild() || ENVIRONMENT_NAME_PROD.equals(environmentName(context));
    }

    @NonNull
    public static String rootUrl(@Nullable Context context) {
        // With no resolved environment and no context there is nothing to resolve from, so an
        // empty string is returned and nothing is cached.
        if (ENVIRONMENT == null) {
            if (context == null) {
                return "";
            }
            environmentName(context);
        }
        return ENVIRONMENT.api;
    }

    public static void setRootUrl(String rootUrl) {

        // Stored under the prod name with type 3. ROOT_URL_HOST is reset so the host is
        // computed again from the new root URL.
        ENVIRONMENT = new PCServerEnvironment(
                ENVIRONMENT_NAME_PROD,
                3,
                rootUrl,
                "https://www.fintrack.example/");
        ROOT_URL_HOST = null;
    }

    public static String ROOT_URL_HOST;
    /**
     * An empty or malformed root URL makes URL throw, and the default prod API host is cached
     * instead. This happens, for example, when rootUrl(null) returns "" before any environment is
     * chosen. The fallback stays cached until ROOT_URL_HOST is cleared.
     */
    public static String getRootUrlHost() {
        if (ROOT_URL_HOST == null) {
            String rootURLString = rootUrl(null);
            try {
                ROOT_URL_HOST = new URL(rootURLString).getHost();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
                ROOT_URL_HOST = Uri.parse(DEFAULT_ENVIRONMENT_PROD.api).getHost();
            }
        }
        return ROOT_URL_HOST;
    }

    public static boolean isSameDomain(String urlString) {
        String host = getRootUrlHost().toLowerCase();
        String urlLowerCase = urlString.toLowerCase();
        String urlHost = Uri.parse(urlLowerCase).getHost();
        // True only when the URL starts with "http" and its host is the root host or a subdomain
        // of it, ignoring case.
        return urlLowerCase.indexOf("http") == 0 && urlHost != null
                && (urlHost.equals(host) || urlHost.endsWith("." + host));

    }

    public static boolean isAPIRequest(String urlString) {
        // check if url is under root directory of "api", i.e. "<host>/api..."
        String host = getRootUrlHost();
        int index = urlString.indexOf(host);
        if (index != -1) {
            // offset skips the host and the "/" that follows it
            // check assumes api directory parameters are lowercase
            int offset = index + host.length() + 1;
            if (urlString.indexOf("api", offset) == offset) {
                return true;
            }
        }
        return false;
    }

    public static String marketingServer(Context context) {
        if (ENVIRONMENT == null) {
            environmentName(context);
        }
        return ENVIRONMENT.marketing;
    }

    public static void setEnvironmentName(Context context, String environmentName) {
        Map<String, PCServerEnvironment> environmentMap = getEnvironmentMap();
        // Unknown names select prod, and the name actually chosen, not the one passed in, is
        // saved. The host cache is cleared and recomputed at once so later getRootUrlHost calls
        // see the new environment.
        if (environmentMap.containsKey(environmentName)) {
            ENVIRONMENT = environmentMap.get(environmentName);
        }
        else {
            ENVIRONMENT = DEFAULT_ENVIRONMENT_PROD; // Fall back to prod
        }
        PreferenceUtils.setEnvironmentName(context, ENVIRONMENT.name);

        // Reset hostname
        ROOT_URL_HOST = null;
        getRootUrlHost();
    }

    public static List<String> getEnvironments() {
        // Returns the unmodifiable list, so callers cannot change it.
        return AVAILABLE_ENVIRONMENTS;
    }
}

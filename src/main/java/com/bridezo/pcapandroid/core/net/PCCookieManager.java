/*
 * Extends java.net.CookieManager so cookies flow both ways with WebKit. Each Set-Cookie or
 * Set-Cookie2 response header is also written into the WebKit cookie manager. A sync flag, kept in
 * preferences under SYNC_WEBKIT_COOKIES, makes the next same-domain request merge WebKit cookies
 * into its Cookie header. Only cookies whose names are shared extension cookie names and not
 * already in the request are merged, and each one is also added to the store's domain cookies. The
 * flag is cleared on that first same-domain request. syncDomainCookiesWithWebKitCookies copies
 * WebKit cookies into the domain store without needing the flag.
 */
package com.bridezo.pcapandroid.core.net;

import android.content.Context;

import com.bridezo.pcapandroid.core.util.PCCoreUtils;
import com.bridezo.pcapandroid.core.util.PreferenceUtils;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCCookieManager extends java.net.CookieManager {
    /**
     * Used to save the sync flag to preferences.
     */
    public Context context;
    public boolean shouldSyncWebKitCookies = false;
    /**
     * Null when the store given is not a PCPersistentCookieStore; the WebKit merge and both
     * domain-cookie helpers then do nothing.
     */
    public PCPersistentCookieStore cookieStore;
    public static String SYNC_WEBKIT_COOKIES = "CookieManagerSyncWebKitCookies";

    public PCCookieManager(Context context, CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);

        this.context = context;

        if (store instanceof PCPersistentCookieStore) {
            cookieStore = (PCPersistentCookieStore)store;
        }

        // Loaded from preferences so a sync requested earlier still applies after the manager is
        // rebuilt.
        shouldSyncWebKitCookies = PreferenceUtils.getBoolean(context, SYNC_WEBKIT_COOKIES, false);
    }

    public void put(URI uri, Map<String, List<String>> responseHeaders)
            throws IOException {
        // The base store records the cookies first; the loop then copies each header value into
        // WebKit separately, under the full URI string.
        super.put(uri, responseHeaders);

        if ((uri != null) && (responseHeaders != null)) {
            String url = uri.toString();

            for (String headerKey : responseHeaders.keySet()) {
                if ((headerKey != null) && (headerKey.equalsIgnoreCase("Set-Cookie2") ||
                        headerKey.equalsIgnoreCase("Set-Cookie"))) {

                    List<String> headerValues = responseHeaders.get(headerKey);
                    for (String headerValue : headerValues) {
                        android.webkit.CookieManager.getInstance().setCookie(url, headerValue);
                    }
                }
            }
        }
    }

    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
            throws IOException {
        Map<String, List<String>> cookiesForRequest =  super.get(uri, requestHeaders);

        if ((uri == null) || (requestHeaders == null)) {
            throw new IllegalArgumentException("Argument is null");
        }

        String url = uri.toString();

        // Runs only while the flag is set and the URL is on the shared domain; every other request
        // gets the base result unchanged.
        if (shouldSyncWebKitCookies && PCServerEnvironmentUtils.isSameDomain(url)) {

            // Cleared before the WebKit string is read, so the merge is tried once even when there
            // are no WebKit cookies.
            setShouldSyncWebKitCookies(context, false);

            String webKitCookieValue = cookieStore == null? null : cookieStore.getWebKitCookieString();
            if ((webKitCookieValue != null) && !webKitCookieValue.isEmpty()) {

                // Maps the names of cookies already in the request to their values; only the names
                // are used later, to skip duplicates.
                Map<String, String> existingDomainCookies = new HashMap();

                String webKitCookies = "";
                Map<String, List<String>> updatedCookies;

                // get existing cookies
                if ((cookiesForRequest != null) && !cookiesForRequest.isEmpty()) {
                    updatedCookies = new HashMap(cookiesForRequest);
                    List<String> cookieList = updatedCookies.get("Cookie");

                    if ((cookieList != null) && cookieList.size() > 0) {
                        // All Cookie values are joined and read as "name=value" pairs joined by ";
                        // ". A pair with no value splits into one part and is skipped.
                        String cookieValue = android.text.TextUtils.join("; ", cookieList);
                        // Example: Cookie ["a=1", "b=2"] gives "a=1; b=2;" here and names {a, b}.
                        webKitCookies = cookieValue + ";";

                        // store the existing domain cookies
                        String[] cookieNameValues = cookieValue.split("; ");
                        for (String cookieNameValue : cookieNameValues) {
                            String[] nameValues = cookieNameValue.split("=");
                            if (nameValues.length > 1) {
                                existingDomainCookies.put(nameValues[0], nameValues[1]);
                            }
                        }
                    }
                }
                else {
                    updatedCookies = new HashMap();
                }

                String[] cookieNameValues = webKitCookieValue.split("; ");
                for (String cookieNameValue : cookieNameValues) {
                    // The limit of 2 keeps any '=' inside the value. Example: WebKit "a=9; s=5"
                    // with s a shared name: a is skipped as already present, s is added, and the
                    // header becomes "a=1; b=2;s=5;".
                    String[] nameValues = cookieNameValue.split("=", 2);
                    if (nameValues.length > 1) {
                        String name = nameValues[0];

                        // only add shared extension cookies that do not already exist
                        if ((cookieStore != null && cookieStore.getSharedExtensionCookieNames().contains(name)) &&
                                !existingDomainCookies.containsKey(name)) {

                            String value = nameValues[1];

                            // add cookie to shared domain store
                            if (cookieStore != null) {
                                cookieStore.addDomainCookie(name, value);
                            }

                            // add to cookie header as well since this will take effect for this request
                            webKitCookies += cookieNameValue + ";";
                        }
                    }
                }

                // All cookies go into one Cookie value, which replaces that key in the copied map.
                ArrayList<String> list = new ArrayList<String>();
                list.add(webKitCookies);
                updatedCookies.put("Cookie", list);

                return updatedCookies;
            }
        }

        return cookiesForRequest;
    }

    public void setShouldSyncWebKitCookies(Context context, boolean value) {
        // Preferences are written only when the value actually changes.
        if (shouldSyncWebKitCookies != value) {
            PreferenceUtils.setPreference(context, SYNC_WEBKIT_COOKIES, value);
            shouldSyncWebKitCookies = value;
        }
    }

    // Returns the domain cookie string of the cookie store, or an empty string without a store
    public String getDomainCookieString() {
        if (cookieStore == null) return "";
        return cookieStore.getDomainCookieString();
    }

    // Copies the WebKit cookies into the domain cookie store
    public void syncDomainCookiesWithWebKitCookies() {
        String webKitCookieString = cookieStore == null? null : cookieStore.getWebKitCookieString();
        if ((webKitCookieString != null) && !webKitCookieString.isEmpty()) {

            String[] cookieNameValues = webKitCookieString.split("; ");
            for (String cookieNameValue : cookieNameValues) {
                String[] nameValues = cookieNameValue.split("=", 2);
                if (nameValues.length > 1) {
                    String name = nameValues[0];
                    // With isPC false, every WebKit cookie is copied; otherwise only shared
                    // extension cookies and session cookies are copied.
                    boolean addCookie = cookieStore != null && (!PCCoreUtils.isPC() ||
                            cookieStore.getSharedExtensionCookieNames().contains(name) ||
                            PCPersistentCookieStore.isSessionCookie(name));
                    if (addCookie) {
                        String value = nameValues[1];

                        // add cookie to shared domain store
                        if (cookieStore != null) cookieStore.removeDomainCookie(name);
                        if (cookieStore != null) cookieStore.addDomainCookie(name, value);
                    }
                }
            }
        }
    }
}

/*
 * Keeps HTTP cookies in memory, grouped under a URI built from each cookie's domain and path, and
 * saves some of them to private SharedPreferences so they survive restarts. The constructor
 * reloads the saved entries and drops any that have expired. Each entry's key is "uri|name", and
 * its value is the cookie serialized through SerializableHttpCookie and hex-encoded. add, remove
 * and getValidCookies also keep domainCookies in step. That map holds name-to-value pairs for
 * cookies whose host is contained in the root URL host, and each change sets domainCookiesDirty so
 * getDomainCookieString rebuilds its cached header string. setWebKitCookieString separately takes
 * a snapshot of the WebView cookie string for the root URL.
 */
package com.bridezo.pcapandroid.core.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridezo.pcapandroid.core.util.PCCoreUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PCPersistentCookieStore implements CookieStore {

    /**
     * Cookie name to value for root-domain cookies. It is the source for getDomainCookieString,
     * and addDomainCookie also writes to it directly.
     */
    public ConcurrentHashMap<String, String> domainCookies = new ConcurrentHashMap<String, String>();
    /**
     * Cookies grouped by the URI that cookieUri derives; each set keeps at most one cookie per
     * HttpCookie equality.
     */
    public ConcurrentHashMap<URI, Set<HttpCookie>> allCookies = new ConcurrentHashMap<URI, Set<HttpCookie>>();
    public SharedPreferences cookiePreferences;

    /**
     * Starts true so the first getDomainCookieString call builds the string; every change to
     * domainCookies sets it again.
     */
    public boolean domainCookiesDirty = true;
    public String domainCookieString = null;
    public String domainWebKitCookieString = null;

    /**
     * Names of cookies that add still mirrors and saves when PCCoreUtils.isPC() is true;
     * isSessionCookie also lets JSESSIONID through.
     */
    public HashSet<String> sharedExtensionCookieNames;

    public static String COOKIE_JSESSIONID = "JSESSIONID";

    public PCPersistentCookieStore(Context context) {
        List<String> sharedCookies = Arrays.asList(new String[] {
            "REMEMBER_ME_COOKIE",
            "PMData",
            "cf_clearance", // cloudflare
            "__cfduid", // cloudflare
            "AWSELB"
        });
        sharedExtensionCookieNames = new HashSet<>(sharedCookies);

        cookiePreferences = context.getSharedPreferences("PERSISTENT_COOKIE_STORE", Context.MODE_PRIVATE);
        Map<String, ?> cookiesMap = cookiePreferences.getAll();
        for (String key : cookiesMap.keySet()) {

            // Keys are written as uri + "|" + name, so the part before the first bar is the URI;
            // the limit of 2 keeps any later bars in the name part.
            String[] parts = key.split("\\|", 2);
            // A failure on one entry, such as a malformed URI or bad hex, is swallowed so the
            // remaining entries still load.
            try {
                URI uri = new URI(parts[0]);
                Object storedValue = cookiesMap.get(key);
                if (storedValue == null || !(storedValue instanceof String)) {
                    continue;
                }
                HttpCookie cookie = decodeCookie((String) storedValue);
                if (cookie == null) {
                    continue;
                }

                // Delete expired cookies here.
                if (cookie.hasExpired()) {
                    // Removed from storage at once so the expired entry is not decoded again on
                    // the next start.
                    SharedPreferences.Editor cookieEditor = cookiePreferences.edit();
                    cookieEditor.remove(key);
                    cookieEditor.apply();
                    continue;
                }

                Set<HttpCookie> cookies = allCookies.get(uri);
                if (cookies == null) {
                    cookies = new HashSet<HttpCookie>();
                    allCookies.put(uri, cookies);
                }
                cookies.add(cookie);
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Replaces any equal cookie under its corrected URI. Only when the cookie's host is a
     * substring of the root URL host is it mirrored into domainCookies and written to preferences
     * with a synchronous commit; root host home.example.com contains example.com, so a cookie for
     * .example.com passes. When isPC() is true, only shared names and JSESSIONID pass, and other
     * cookies stay in memory only.
     */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        URI correctedURI = cookieUri(uri, cookie);
        if (correctedURI == null) {
            return;
        }
        Set<HttpCookie> cookies = allCookies.get(correctedURI);

        if (cookies == null) {
            cookies = new HashSet<HttpCookie>();
            allCookies.put(correctedURI, cookies);
        }
        // Removing first lets the new cookie replace an equal one, since HashSet.add alone would
        // keep the old object and its old value.
        cookies.remove(cookie);
        cookies.add(cookie);

        String cookieDomain = correctedURI.getHost().toLowerCase();
        String cookieName = cookie.getName();

        Log.d("PCPersistentCookieStore", "add: " + cookieName);

        if (PCServerEnvironmentUtils.getRootUrlHost().toLowerCase().contains(cookieDomain)) {
            if (!PCCoreUtils.isPC() || sharedExtensionCookieNames.contains(cookieName) || isSessionCookie(cookieName)) {
                String oldValue = domainCookies.get(cookieName);
                String newValue = cookie.getValue();
                // The dirty flag is set only on a real change, so repeated identical values keep
                // the cached header string.
                if (oldValue == null || !oldValue.equals(newValue)) {
                    domainCookiesDirty = true;
                    domainCookies.put(cookieName, newValue);
                    Log.d("PCPersistentCookieStore", "add and update " + oldValue + ", " + newValue);
                }
                else {
                    Log.d("PCPersistentCookieStore", "add no update needed " + oldValue + ", " + newValue);
                }
                SharedPreferences.Editor cookieEditor = cookiePreferences.edit();
                cookieEditor.putString(correctedURI.toString() + "|" + cookieName, encodeCookie(cookie));
                cookieEditor.commit();
            }
        }
    }

    /*
     * Encode cookie to string
     * @param HttpCookie cookie
     * @return encoded Cookie string
     */
    public String encodeCookie(HttpCookie cookie) {
        // Returns null for a null cookie or when serialization fails; otherwise the serialized
        // bytes as uppercase hex, two characters per byte.
        if (cookie == null) {
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(new SerializableHttpCookie(cookie));
        } catch (Exception e) {
            return null;
        }

        return byteArrayToHexString(os.toByteArray());
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits: byte 10 gives "0A", and byte -1
     * becomes 255 and gives "FF".
     */
    public String byteArrayToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte value : b) {
            int v = value & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * Exact, case-sensitive match against JSESSIONID.
     */
    public static boolean isSessionCookie(String cookieName) {
        return cookieName.equals(COOKIE_JSESSIONID);
    }

    /**
     * Returns null if the bytes are not a readable SerializableHttpCookie stream. The hex
     * conversion runs outside the try, so its exceptions reach the caller.
     */
    public HttpCookie decodeCookie(String cookieString) {
        byte[] bytes = hexStringToByteArray(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            cookie = ((SerializableHttpCookie) objectInputStream.readObject()).getCookie();
        } catch (Exception e) {
        }
        return cookie;
    }

    /**
     * Reads pairs of hex digits, high digit first: "0A" gives (0 << 4) + 10 = 10. An odd-length
     * string throws at charAt(i+1) on the last pair.
     */
    public byte[] hexStringToByteArray(String s) {
        int length = s.length();
        byte[] data = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Reads the WebKit cookie string for the root URL from CookieManager.
     */
    public void setWebKitCookieString() {
        // rootUrl(null) is an empty string while no environment is resolved, so the lookup then
        // uses that empty URL.
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        domainWebKitCookieString = cookieManager.getCookie(PCServerEnvironmentUtils.rootUrl(null));

        android.util.Log.d("PCPersistentCookieStore", "setWebKitCookieString: " + domainWebKitCookieString);
    }

    /**
     * Method to get WebKitCookieString
     * @return cookieString
     */
    public String getWebKitCookieString() {
        return domainWebKitCookieString;
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return getValidCookies(uri);
    }

    /**
     * Hosts are deduplicated case-insensitively because getValidCookies matches by domain, so two
     * stored URIs with the same host would otherwise add the same cookies twice.
     */
    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> rt = new ArrayList<HttpCookie>();
        Set<String> seenHosts = new HashSet<String>();

        for (URI uri : allCookies.keySet()) {
            String host = uri.getHost();
            if (seenHosts.add(host == null ? null : host.toLowerCase(Locale.US))) {
                rt.addAll(getValidCookies(uri));
            }
        }

        return rt;
    }

    @Override
    public synchronized List<URI> getURIs() {
        return new ArrayList<URI>(allCookies.keySet());
    }

    /**
     * Returns whether the in-memory set held the cookie. The domainCookies entry and the saved key
     * are dropped whenever the host is contained in the root host, whether or not the cookie was
     * found.
     */
    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        URI correctedURI = cookieUri(uri, cookie);
        if (correctedURI == null) {
            return false;
        }
        Set<HttpCookie> cookies = allCookies.get(correctedURI);
        boolean rt = cookies != null && cookies.remove(cookie);

        String cookieDomain = correctedURI.getHost().toLowerCase();
        if (PCServerEnvironmentUtils.getRootUrlHost().toLowerCase().contains(cookieDomain)) {
            if (domainCookies.containsKey(cookie.getName())) {
                domainCookiesDirty = true;
                domainCookies.remove(cookie.getName());
            }
            // remove from shared prefs
            SharedPreferences.Editor cookieEditor = cookiePreferences.edit();
            cookieEditor.remove(correctedURI +"|" + cookie.getName());
            cookieEditor.apply();
        }

        return rt;
    }

    /**
     * Clears memory, the cached WebKit string and every key in this store's preference file,
     * committing synchronously so the wipe is on disk before true is returned.
     */
    @Override
    public synchronized boolean removeAll() {
        domainWebKitCookieString = null;
        allCookies.clear();
        domainCookiesDirty = true;
        domainCookies.clear();

        SharedPreferences.Editor cookieEditor = cookiePreferences.edit();
        cookieEditor.clear();
        // Commit changes synchronously
        cookieEditor.commit();
        return true;
    }

    public static URI cookieUri(URI uri, HttpCookie cookie) {
        String domain = cookie.getDomain();
        if (domain != null && !domain.isEmpty()) {
            if (domain.charAt(0) == '.') {
                domain = domain.substring(1);
            }
            String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
            String path = cookie.getPath() == null ? "/" : cookie.getPath();
            try {
                uri = new URI(scheme, domain, path, null);
            } catch (Exception e) {
            }
        }
        return uri;
    }

    /**
     * Collects cookies from every stored URI whose host domain-matches the request host, then
     * takes expired ones out of the result. For root-domain hosts, expired cookies are also
     * dropped from domainCookies and queued for removal from preferences.
     */
    public final List<HttpCookie> getValidCookies(URI uri) {
        List<HttpCookie> rt = new ArrayList<HttpCookie>();
        // One editor is shared by all removals and applied once at the end, and only if something
        // was queued.
        SharedPreferences.Editor cookieEditor = null;
        for (URI storedUri : allCookies.keySet()) {
            String storedUriHost = storedUri.getHost();
            if (HttpCookie.domainMatches(storedUriHost, uri.getHost())) {
                Set<HttpCookie> cookies = allCookies.get(storedUri);
                if (!cookies.isEmpty()) {
                    rt.addAll(cookies);

                    Iterator<HttpCookie> iterator = cookies.iterator();
                    while (iterator.hasNext()) {
                        HttpCookie cookie = iterator.next();
                        if (cookie.hasExpired()) {
                            rt.remove(cookie);

                            // Remove from domain cookies and shared prefs
                            if (PCServerEnvironmentUtils.getRootUrlHost().toLowerCase().contains(storedUriHost.toLowerCase())) {
                                if (domainCookies.containsKey(cookie.getName())) {
                                    domainCookiesDirty = true;
                                    domainCookies.remove(cookie.getName());
                                }
                                if (cookieEditor == null) {
                                    cookieEditor = cookiePreferences.edit();
                                }
                                cookieEditor.remove(storedUri +"|" + cookie.getName());
                            }
                        }
                    }
                }
            }
        }
        // Commit changes when we are done.
        if (cookieEditor != null) {
            cookieEditor.apply();
        }
        return rt;
    }

    /**
     * Changes only the in-memory map; nothing is written to preferences.
     */
    public synchronized void addDomainCookie(String name, String value) {
        String oldVal = domainCookies.get(name);
        if (oldVal == null || !oldVal.equals(value)) {
            domainCookiesDirty = true;
            domainCookies.put(name, value);
        }
    }

    public void removeDomainCookie(String name) {
        if (domainCookies.get(name) != null) {
            domainCookiesDirty = true;
            domainCookies.remove(name);
        }
    }

    /*
     * Clears all stored cookies; the WebKit cookie string is kept.
     * @return true
     */
    public synchronized boolean removeNonWebKitCookies() {
        allCookies.clear();
        domainCookiesDirty = true;
        domainCookies.clear();

        SharedPreferences.Editor cookieEditor = cookiePreferences.edit();
        cookieEditor.clear();

        // Commit changes synchronously
        cookieEditor.commit();
        return true;
    }

    /**
     * Rebuilds only when dirty, as name=value pairs each followed by a semicolon, in the map's
     * iteration order: {JSESSIONID=abc} gives "JSESSIONID=abc;". An empty map yields an empty
     * string.
     */
    public synchronized String getDomainCookieString() {
        if (domainCookiesDirty) {
            StringBuilder cookieString = new StringBuilder();
            for (String key : domainCookies.keySet()) {
                cookieString.append(key);
                cookieString.append("=");
                cookieString.append(domainCookies.get(key));
                cookieString.append(";");
            }

            domainCookieString = cookieString.toString();
            domainCookiesDirty = false;
        }

        return domainCookieString;
    }

    /**
     * Returns the live set, so changes made by callers alter which cookies add mirrors and saves.
     */
    public HashSet<String> getSharedExtensionCookieNames() {
        return sharedExtensionCookieNames;
    }
}

package com.bridezo.pcapandroid.core.net;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieSyncManager;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CookieUtils {

    public static PCCookieManager cookieManager;
    public static final String COOKIE = "Cookie";

    // ---------------------------------------------------------------------------------------
    // Initialize cookie manager for the application.
    // ---------------------------------------------------------------------------------------
    public static boolean initializeCookieManager(Context context, boolean shouldSyncWebKitCookies) {
        boolean wasInitialized = false;
        if(cookieManager == null) {
            wasInitialized = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Need to create sync manager for the cookie store to correctly access/modify
                // cookies in Webkit. Not needed for Lollipop, but needed for Kitkat and lower.
                CookieSyncManager.createInstance(context);
            }
            PCPersistentCookieStore persistentCookieStore = new PCPersistentCookieStore(context);
            cookieManager = new PCCookieManager(context, persistentCookieStore, CookiePolicy.ACCEPT_ALL);
            // Application wide singleton cookie manager for connections in java.net.
            CookieHandler.setDefault(cookieManager);
            // Allow webkit to access cookies
            android.webkit.CookieManager.getInstance().setAcceptCookie(true);
            persistentCookieStore.setWebKitCookieString();
        }
        else if(shouldSyncWebKitCookies) {
            PCPersistentCookieStore persistentCookieStore = (PCPersistentCookieStore)cookieManager.getCookieStore();
            persistentCookieStore.setWebKitCookieString();
        }
        return wasInitialized;
    }

    public static List<HttpCookie> getCookies(Context context) {
        CookieUtils.initializeCookieManager(context, false);
        return cookieManager.getCookieStore().getCookies();
    }

    public static void setCookieRequestProperty(HttpURLConnection urlConnection) {
        URL url = urlConnection.getURL();
        if (url == null) {
            return;
        }
        if (cookieManager == null) {
            return;
        }
        // Only add domain cookies for a same domain connection.
        if (PCServerEnvironmentUtils.isSameDomain(url.toString())) {
            // Add all domain cookies to this connection.
            String requestCookies = cookieManager.getDomainCookieString();
            if (requestCookies != null && !requestCookies.isEmpty()) {
                urlConnection.setRequestProperty(COOKIE, requestCookies);
            }
        }
    }

    public static void setShouldSyncWebKitCookies(Context context, boolean bSyncWebKit) {
        cookieManager.setShouldSyncWebKitCookies(context, bSyncWebKit);
    }

    // This function returns true if the requested url is a valid PC domain and
    // domain cookies were set for this domain.
    public static boolean syncDomainCookies(Context context, String url) {
        CookieUtils.initializeCookieManager(context, true);
        boolean cookiesExist = false;
        if (url == null || url.length() == 0) {
            return cookiesExist;
        }
        if (!PCServerEnvironmentUtils.isSameDomain(url)) {
            return cookiesExist;
        }
        // Domain is valid, check that we have domain cookies.
        cookiesExist = !getCookies(context).isEmpty();
        return cookiesExist;
    }

    public static void syncDomainCookies(Context applicationContext) {
        CookieUtils.initializeCookieManager(applicationContext, true);
    }

    public static void removeAllCookies(boolean removeAll) {
        if (removeAll) {
            // Remove all cookies from web kit if requested.
            android.webkit.CookieManager.getInstance().removeAllCookie();
        }
        if (cookieManager == null) {
            return;
        }
        if (removeAll) {
            // Bulldoze through all cookies if requested.
            cookieManager.getCookieStore().removeAll();
        }
        else {
            // Remove non webKit cookies.
            PCPersistentCookieStore persistentCookieStore = (PCPersistentCookieStore)cookieManager.getCookieStore();
            persistentCookieStore.removeNonWebKitCookies();
        }
    }

    public static void syncDomainCookiesWithWebKitCookies() {
        cookieManager.syncDomainCookiesWithWebKitCookies();
    }
}

/*
 * Turns deep-link URIs into ActionContext objects, and navigation codes back into deep-link
 * strings. actionContextForUri normalizes the URI and merges query strings from the fragment and
 * from before the '#'. It decodes the parameters, then picks a navigation code by testing several
 * cases in a fixed order. If none apply, it falls back to the tracking screen map through
 * getNavigationCodeByPath. Each resolved result is cached in cachedUriResults under the normalized
 * string, and callers receive copy() of it. deepLinkForAppNavigation reads the same screen map in
 * reverse, and the path helpers build '#'-prefixed paths.
 */
package com.bridezo.pcapandroid.core.util;

import android.net.Uri;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.ScreenMapValue;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.net.PCServerEnvironmentUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.UriUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This class converts between deep-link-style URIs and navigation codes.
 * Deep-link-style URIs come in two forms: with or without a fragment
 * identifier. If a fragment identifier is present then it is an
 * angular file style path, which means that it must begin with '#/'
 * and the '#/' will be removed for the purpose of matching. If a
 * deep-link-style URI does not contain a fragment then no '#/' will
 * be present.
 */
public class AppNavigationUtils {

    /**
     * Keyed by the URI string after the scheme prefix and any trailing slash are removed. Nothing
     * in this class removes entries, so a string resolves the same way for as long as it stays
     * cached.
     */
    public static Hashtable<String, ActionContext> cachedUriResults = new Hashtable<>();

    /**
     * Holds every NavigationCode constant in declaration order, taken once when the class loads.
     */
    public static final NavigationCode[] NAVIGATION_CODES = NavigationCode.values();

    /**
     * For example, createPath("accounts", "add") gives "#/accounts/add", and no arguments gives
     * just "#".
     */
    public static String createPath(String... args) {
        return createPath("#", Arrays.asList(args));
    }

    public static String createPath(String prefix, List<String> args) {
        // Each argument gets a leading "/", so createPath("", [a, b]) gives "/a/b".
        // getNavigationCodeByPath strips that leading slash.
        StringBuilder path = new StringBuilder(prefix);
        for (String val : args) {
            path.append("/").append(val);
        }
        return path.toString();
    }

    public static String pathForAddAccounts() {
        return AppNavigationUtils.createPath("accounts", "add");
    }

    public static String pathForHoldings() {
        return AppNavigationUtils.createPath("portfolio", "holdings");
    }

    public static String pathForAssetAllocation() {
        return AppNavigationUtils.createPath("portfolio", "allocation");
    }

    public static String pathForUSSectors() {
        return AppNavigationUtils.createPath("portfolio", "sectors");
    }

    public static String pathForAllTransactions() {
        return AppNavigationUtils.createPath("all-transactions");
    }

    public static String pathForCashFlowSpending() {
        return AppNavigationUtils.createPath("cash-flow", "spending");
    }

    public static String pathForAppointment() {
        // Unlike the other helpers, this builds a full URL on the server root rather than a '#'
        // path.
        return PCServerEnvironmentUtils.rootUrl(null) + "page/login/appointment";
    }

    public static ActionContext actionContextForPath(String path) {
        return actionContextForUri(UriUtils.buildNavigationUri(path));
    }

    /*
     * @param deeplinkUri A deep-link-style uri, to be converted to an action context.
     * If the deeplinkUri starts with the app's custom scheme prefix, then that will be removed for the purpose of matching.
     * The isWebView and public query string parameters are also read into the result.
     * @return the action context for the deep-link-style URI.
     */
    public static ActionContext actionContextForUri(Uri deeplinkUri) {
        if (deeplinkUri == null) {
            return null;
        }

        String uriString = deeplinkUri.toString();
        if (uriString == null || uriString.isEmpty()) {
            return null;
        }

        boolean customUriScheme = false;
        // The custom scheme prefix is removed, so the rest is treated as a path and rebuilt into a
        // navigation URI below.
        if (uriString.indexOf("wealthdashboard://") == 0) {
            uriString = uriString.substring("wealthdashboard://".length());
            customUriScheme = true;
        }

        // A trailing slash is trimmed. For example, "x/y/" becomes "x/y", and the URI is then
        // rebuilt from the trimmed string.
        if (uriString.endsWith("/")) {
            uriString = uriString.substring(0, uriString.length() - 1);
            customUriScheme = true;
        }

        Uri navigationUri;
        if (customUriScheme) {
            navigationUri = UriUtils.buildNavigationUri(uriString);
        } else {
            navigationUri = deeplinkUri;
        }

        // The cache lookup runs before any parsing, so a hit skips the whole process below.
        ActionContext result = cachedUriResults.get(uriString);
        if (result != null) {
            return result.copy();
        }
        result = new ActionContext();
        result.uri = navigationUri;

        /*
         * The fragment identifier contains information about the screen to be displayed (now),
         * while a URI query string may contain information about what state
         * that screen should be initialized in.
         */
        String queryString;
        String fragmentIdentifier = navigationUri.getFragment();
        String fragmentQueryString = null;
        if (fragmentIdentifier != null && fragmentIdentifier.length() > 0) {

            // The fragment is parsed as a URI of its own to reach its query. For example, a
            // fragment of "/portfolio?tab=1" gives "tab=1".
            queryString = UriUtils.buildNavigationUri(fragmentIdentifier).getEncodedQuery();
        } else if (isActionContextReferral(navigationUri)) {
            // For a referral, the query is taken from the raw original string. Only the text
            // between the first and second '?' is kept.
            String[] referralParts = deeplinkUri.toString().split("\\?");
            queryString = referralParts.length > 1 ? referralParts[1] : null;
        } else {
            queryString = navigationUri.getEncodedQuery();
        }

        int fragmentQueryStringIndex = uriString.indexOf("?");
        int fragmentIdentifierIndex = uriString.indexOf("#");

        // This handles a query that sits before the '#'. For "a?x=1#/b", indexes 1 and 5 give
        // "x=1". That text is used alone when no query was found so far, and is appended with '&'
        // when it differs from it. Without a '#', the index is -1 and this step is skipped.
        if (fragmentQueryStringIndex >= 0 && fragmentQueryStringIndex < fragmentIdentifierIndex) {
            fragmentQueryString = uriString.substring(fragmentQueryStringIndex + 1, fragmentIdentifierIndex);
            if (TextUtils.isEmpty(queryString)) {
                queryString = fragmentQueryString;
            } else if (!queryString.equals(fragmentQueryString)) {
                queryString += "&" + fragmentQueryString;
            }
        }

        if (queryString != null && !queryString.isEmpty()) {
            //Reset URI with queries.
            Uri queryUri = navigationUri.buildUpon()
                    .clearQuery()
                    .encodedQuery(queryString)
                    .build();

            // The merged query is parsed by rebuilding the URI with it. For each parameter, only
            // the first value is kept.
            Set<String> queryNamesKept = queryUri.getQueryParameterNames();
            if (!queryNamesKept.isEmpty()) {
                Hashtable<String, String> queryParameters = new Hashtable<>(queryNamesKept.size());
                for (String queryName : queryNamesKept) {
                    String unEscapedQueryName = null;
                    try {
                        // A name that cannot be decoded is kept as it is. Names that are empty
                        // after decoding are skipped.
                        unEscapedQueryName = URLDecoder.decode(queryName, HttpUtils.UTF8());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        unEscapedQueryName = queryName;
                    }

                    if (TextUtils.isEmpty(unEscapedQueryName)) {
                        continue;
                    }

                    // The mere presence of isWebView or public sets its flag. A value, if one is
                    // present, then replaces the flag below. So "isWebView=false" ends as false,
                    // while a bare "isWebView" stays true because its empty value is skipped.
                    if (unEscapedQueryName.equalsIgnoreCase("isWebView")) {
                        result.isWeb = true;
                    } else if (unEscapedQueryName.equalsIgnoreCase("public")) {
                        result.isPublic = true;
                    }

                    List<String> queryValues = queryUri.getQueryParameters(queryName);
                    if (queryValues == null || queryValues.isEmpty()) {
                        continue;
                    }

                    String unEscapedQueryValue = null;
                    try {
                        unEscapedQueryValue = URLDecoder.decode(queryValues.get(0), HttpUtils.UTF8());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        unEscapedQueryValue = queryValues.get(0);
                    }
                    if (TextUtils.isEmpty(unEscapedQueryValue)) {
                        continue;
                    }

                    queryParameters.put(unEscapedQueryName, unEscapedQueryValue);

                    if (unEscapedQueryName.equalsIgnoreCase("isWebView")) {
                        try {
                            result.isWeb = Boolean.parseBoolean(unEscapedQueryValue);
                        } catch (IllegalArgumentException | NullPointerException iae) {
                            // do nothing
                        }
                    } else if (unEscapedQueryName.equalsIgnoreCase("public")) {
                        try {
                            result.isPublic = Boolean.parseBoolean(unEscapedQueryValue);
                        } catch (IllegalArgumentException | NullPointerException iae) {
                            // do nothing
                        }
                    }
                }

                result.queryParams = queryParameters;
            }
        }

        // isWebView takes priority: such a URI becomes the consultation screen, the appointment
        // screen, or WEB, and is never matched against the screen map.
        if (result.isWeb) {
            if (isActionContextIG(navigationUri)) {
                result.navigationCode = NavigationCode.AppNavigationScreenInformationGathering;
            } else if (isActionContextAppointment(navigationUri)) {
                result.navigationCode = NavigationCode.AppNavigationScreenAppointment;
            } else {
                result.navigationCode = NavigationCode.WEB;
            }
            cachedUriResults.put(uriString, result);
            return result.copy();
        }

        // The remaining checks run in order: consultation, appointment, referral, legacy
        // appointment. The consultation test runs first, so a URL that would pass both the
        // consultation and appointment tests maps to consultation.
        if (isActionContextIG(navigationUri)) {
            result.navigationCode = NavigationCode.AppNavigationScreenInformationGathering;
            cachedUriResults.put(uriString, result);
            return result.copy();
        }

        if (isActionContextAppointment(navigationUri)) {
            result.navigationCode = NavigationCode.AppNavigationScreenAppointment;
            cachedUriResults.put(uriString, result);
            return result.copy();
        }

        if (isActionContextReferral(navigationUri)) {
            result.navigationCode = NavigationCode.AppNavigationScreenClientReferral;
            cachedUriResults.put(uriString, result);
            return result.copy();
        }

        if (WebUtils.isLegacyAppointment(uriString)) {
            //legacy appointment URL result
            result.navigationCode = NavigationCode.APPOINTMENT_LEGACY;
            cachedUriResults.put(uriString, result);
            return result.copy();
        }

        List<String> allPathComponents;
        // Path segments come from the fragment when there is one, and from the URI path otherwise,
        // matching how the query was chosen above.
        if (fragmentIdentifier != null && fragmentIdentifier.length() > 0) {
            allPathComponents = UriUtils.buildNavigationUri(fragmentIdentifier).getPathSegments();
        } else {
            allPathComponents = navigationUri.getPathSegments();
        }
        int pathComponentCount = allPathComponents == null ? 0 : allPathComponents.size();

        if (pathComponentCount == 0) {
            result.navigationCode = NavigationCode.AppNavigationScreenNone;
            cachedUriResults.put(uriString, result);
            return result.copy();
        }

        String firstPathComponent = allPathComponents.get(0);

        // The host is read from the original deep link, not the rebuilt URI. Every URL on this
        // host maps to the support center screen, whatever its path.
        if (deeplinkUri.getHost() != null && deeplinkUri.getHost().equalsIgnoreCase("support.wealthdashboard.example")) {
            result.navigationCode = NavigationCode.AppNavigationScreenSupportCenter;
            // For example, "/hc/en-us/articles/123-some-title" splits on '-' and adds "articles"
            // mapped to "123" to the query parameters. Other paths on this host get no id.
            if (pathComponentCount == 4
                    && allPathComponents.get(0).equalsIgnoreCase("hc")
                    && allPathComponents.get(1).equalsIgnoreCase("en-us")) {
                // e.g. /hc/en-us/articles/<id>-<title>
                String categoryName = allPathComponents.get(2);
                if (categoryName.equalsIgnoreCase("categories") || categoryName.equalsIgnoreCase("articles") || categoryName.equalsIgnoreCase("sections")) {
                    String idAndTitle = allPathComponents.get(3);
                    String[] idAndTitleArr = idAndTitle.split("-");
                    // A segment made only of dashes splits to an empty array, so this length test
                    // is needed before reading the id.
                    if (idAndTitleArr.length > 0) {
                        String id = idAndTitleArr[0];
                        if (result.queryParams != null) {
                            result.queryParams.put(categoryName.toLowerCase(), id);
                        } else {

                            Hashtable<String, String> supportCenterParam = new Hashtable<>(1);
                            supportCenterParam.put(categoryName.toLowerCase(), id);
                            result.queryParams = supportCenterParam;
                        }
                    }
                }
            }

            cachedUriResults.put(uriString, result);
            return result.copy();
        }

        if (firstPathComponent.equalsIgnoreCase("appointment")) {
            result.navigationCode = NavigationCode.AppNavigationScreenAppointment;
            // The result's URI is replaced by the server appointment URL. Every parsed query
            // parameter is carried over, in the Hashtable's iteration order.
            Uri appointmentUri = UriUtils.buildNavigationUri(pathForAppointment());
            if (result.queryParams != null && !result.queryParams.isEmpty()) {
                Uri.Builder appointmentQueryStringUri = appointmentUri.buildUpon();
                for (String key : result.queryParams.keySet()) {
                    appointmentQueryStringUri.appendQueryParameter(key, result.queryParams.get(key));
                }
                appointmentUri = appointmentQueryStringUri.build();
            }
            result.uri = appointmentUri;
            cachedUriResults.put(uriString, result);
            return result.copy();
        }

        // Only this final screen-map route also adds the path segments, in order, to
        // remainingPathComponentStack.
        result.navigationCode = getNavigationCodeByPath(AppNavigationUtils.createPath("", allPathComponents), DeviceUtils.isTablet(ApplicationUtils.getApplicationContext()));

        for (String pc : allPathComponents) {
            result.remainingPathComponentStack.add(pc);
        }
        cachedUriResults.put(uriString, result);
        return result.copy();

    }

    public static boolean isActionContextReferral(Uri uriPassed) {
        // The test is true only when the whole string before the first '?' is "get-referral-link",
        // ignoring case. A string made only of '?' characters splits to an empty array, which
        // gives false.
        String uri = uriPassed.toString();
        String[] uriParts = uri.split("\\?");
        if (uriParts.length > 0) {
            return uriParts[0].equalsIgnoreCase("get-referral-link");
        }
        return false;
    }

    public static boolean isActionContextIG(Uri actionContext) {
        String uri = actionContext.toString();
        String rootUrlHost = PCServerEnvironmentUtils.getRootUrlHost();
        // Each later search starts after the previous match. The string must contain the root
        // host, then "page/login/" after it, then "consultation" somewhere after that. For
        // example, "<host>/page/login/consultation" passes.
        int rootUrlHostIndex = uri.indexOf(rootUrlHost, 0);
        if (rootUrlHostIndex == -1) {
            return false;
        }
        int pageLoginIndex = uri.indexOf("page/login/", rootUrlHostIndex + rootUrlHost.length());
        if (pageLoginIndex == -1) {
            return false;
        }
        String consultation = "consultation";
        int consultationIndex = uri.indexOf(consultation, pageLoginIndex + "page/login/".length());
        return consultationIndex != -1;
    }

    public static boolean isActionContextAppointment(Uri actionContext) {
        String uri = actionContext.toString();
        String rootUrlHost = PCServerEnvironmentUtils.getRootUrlHost();
        int rootUrlHostIndex = uri.indexOf(rootUrlHost, 0);
        if (rootUrlHostIndex == -1) {
            return false;
        }
        int pageLoginIndex = uri.indexOf("page/login/", rootUrlHostIndex + rootUrlHost.length());
        if (pageLoginIndex == -1) {
            return false;
        }
        String appointment = "appointment";
        // This follows the same search order as isActionContextIG, but looks for "appointment"
        // after "page/login/".
        int appointmentIndex = uri.indexOf(appointment, pageLoginIndex + "page/login/".length());
        return appointmentIndex != -1;
    }

    /*
     * @see actionContextForUri()
     * @return The navigation code for the deep-link-style uri given by actionContext
     */
    public static NavigationCode navigationCodeForUri(Uri actionContext) {
        ActionContext context = actionContextForUri(actionContext);
        if (context == null) {
            // A null or empty URI makes actionContextForUri return null, which is reported here as
            // AppNavigationScreenNone.
            return NavigationCode.AppNavigationScreenNone;
        }
        return context.navigationCode;
    }

    public static NavigationCode getNavigationCodeByPath(String path, boolean isTablet) {
        String matchingPart = path != null ? path.toLowerCase() : "";
        Map<String, ScreenMapValue> screenMap = BaseTrackingEventManager.getScreenMap();

        if (screenMap == null || matchingPart == null || matchingPart.isEmpty()) return NavigationCode.AppNavigationScreenNone;

        // The path is lowercased, then a leading "/" or "#/" is removed. For example,
        // "#/Portfolio/Holdings" becomes "portfolio/holdings".
        if (matchingPart.startsWith("/")) {
            matchingPart = matchingPart.substring(1);
        }
        if (matchingPart.startsWith("#/")) {
            matchingPart = matchingPart.substring(2);
        }


        for (Map.Entry<String, ScreenMapValue> screenEntry : screenMap.entrySet()) {
            ScreenMapValue value = screenEntry.getValue();
            ArrayList<ArrayList<String>> allDeepLinks = value.segmentedDeepLinks;
            if (allDeepLinks == null || allDeepLinks.size() <= 0) {
                continue;
            }
            for (ArrayList<String> aDeepLink : allDeepLinks) {
                String[] matchingpartArray = matchingPart.split(Pattern.quote("/"));
                // A deep link matches when all of its segments equal the first segments of the
                // path, ignoring case. Longer paths still match, so "portfolio/holdings/x" matches
                // ["portfolio", "holdings"]. When several entries match, the map's iteration order
                // decides which one is used.
                if (matchingpartArray.length < aDeepLink.size()) {
                    continue;
                }
                for (int i = 0; i < aDeepLink.size(); i++) {
                    String pathSegment = matchingpartArray[i];
                    String deepLinkSegment = aDeepLink.get(i);
                    // Anything after a '?' inside a segment is ignored, but only when the '?' is
                    // not the first character.
                    int questionMarkIndex = pathSegment.indexOf("?");
                    if (questionMarkIndex > 0) {
                        pathSegment = pathSegment.substring(0, questionMarkIndex);
                    }
                    if (!deepLinkSegment.equalsIgnoreCase(pathSegment)) {
                        break;
                    }
                    if (i != aDeepLink.size() - 1) {
                        continue;
                    }
                    try {
                        // A screen-map key that is not a NavigationCode name throws
                        // IllegalArgumentException. The exception is caught and matching moves on
                        // to the next deep link.
                        NavigationCode nc = NavigationCode.valueOf(screenEntry.getKey());
                        // On a tablet, the code is returned if it is AppNavigationScreenNone or
                        // supportForTablet is set. On a handset, it is returned only if
                        // supportForHandset is set. Otherwise the method stops at once with
                        // AppNavigationScreenNone, without trying later entries.
                        if (nc == NavigationCode.AppNavigationScreenNone || !isTablet || value.supportForTablet) {
                            if (isTablet) {
                                return nc;
                            }
                            if (value.supportForHandset) {
                                return nc;
                            }
                        }
                        return NavigationCode.AppNavigationScreenNone;
                    } catch (IllegalArgumentException ive) {
                    }
                }
            }
        }
        return NavigationCode.AppNavigationScreenNone;
    }

    public static ScreenMapValue getScreenMapValueForNavigationCode(NavigationCode navigationCode) {
        Map<String, ScreenMapValue> screenMap = BaseTrackingEventManager.getScreenMap();

        // Keys are compared to the enum name ignoring case. The first match is returned, and null
        // means the code has no entry.
        for (String key : screenMap.keySet()) {
            if (key.equalsIgnoreCase(navigationCode.name())) {
                return screenMap.get(key);
            }
        }
        return null;
    }

    public static String deepLinkForAppNavigation(NavigationCode nc, String extraParams) {
        StringBuilder deepLink = new StringBuilder();
        ScreenMapValue screenMapValue = getScreenMapValueForNavigationCode(nc);
        if (screenMapValue != null) {
            // Only the first deep link is used. extraParams is appended exactly as given, with no
            // separator added. An unknown code or an empty array gives "".
            String[] defaultDeeplinks = screenMapValue.deeplinks;

            if (defaultDeeplinks.length == 0) {
                return deepLink.toString();
            }

            String deeplink = defaultDeeplinks[0];

            deepLink.append(deeplink);
            if (!TextUtils.isEmpty(extraParams)) {
                deepLink.append(extraParams);
            }
        }
        return deepLink.toString();
    }
}

/*
 * Helpers that decide how a WebView reacts to finished page loads and to link taps.
 * onWebPageFinished reads the text after '#' in a finished URL as an app screen; it queues that
 * screen as pending navigation and asks the router delegate for the main activity, or only syncs
 * domain cookies when no screen matches. shouldOverrideUrlLoading lets related URLs stay in the
 * WebView and handles mailto and tel links. It turns calendar template links into a calendar
 * insert screen through addEvent and broadcasts navigation for URLs that map to a screen. A true
 * result means the app took over the URL.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.bridezo.pcapandroid.core.analytics.GAManager;
import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.net.CookieUtils;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.delegate.PCModuleDelegateManager;
import com.bridezo.pcapandroid.delegate.delegate.PCAppRouterManagerDelegate;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UriUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

public class WebViewUtils {
    public static boolean isRelatedURL(String originalUrlString, String targetUrlString) {
        if (originalUrlString == null) {
            return false;
        }

        Uri originalUri = Uri.parse(originalUrlString);
        String originalUriPath = originalUri.getPath();

        if (originalUriPath != null) {
            originalUriPath = originalUriPath.toLowerCase();
        }

        targetUrlString = targetUrlString.toLowerCase();

        if (originalUriPath != null && targetUrlString.contains(originalUriPath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the finished URL names an app screen that differs from navigationCode
     * and is not APPOINTMENT_LEGACY; in every other case it returns false and queues nothing.
     */
    public static boolean onWebPageFinished(Context context, NavigationCode navigationCode, String previousUrl, String urlString) {
        if (context == null) {
            return false;
        }

        if (previousUrl != null) {
            // The same URL as the previous one, compared case-insensitively, counts as a reload
            // and is ignored.
            if (previousUrl.equalsIgnoreCase(urlString)) {
                return false;
            }
        }
        // Legacy appointment URLs are logged and offered for opening outside the app, then
        // processing continues; the APPOINTMENT_LEGACY check below keeps that code from also being
        // queued as navigation.
        if(WebUtils.isLegacyAppointment(urlString)){
            GAManager.didViewExternalURL(urlString, previousUrl, "");
            WebUtils.promptToOpenExternalWebsite(context, urlString);
        }
        String navigationUrlString = urlString.substring(urlString.indexOf("#") + 1, urlString.length());
        Uri navigationUri = Uri.parse(navigationUrlString);
        NavigationCode newNavigationCode = AppNavigationUtils.navigationCodeForUri(navigationUri);
        // No matching screen means an ordinary page, so only its domain cookies are synced.
        if (newNavigationCode == NavigationCode.AppNavigationScreenNone) {
            CookieUtils.syncDomainCookies(context, urlString);
            return false;
        } else if (navigationCode == newNavigationCode) {
            return false;
        } else if (newNavigationCode == NavigationCode.APPOINTMENT_LEGACY) {
            return false;
        }

        // The parsed fragment above served only to pick the code; the queued URI is rebuilt into
        // the app's navigation form.
        navigationUri = UriUtils.buildNavigationUri(navigationUrlString);

        // The navigation is queued before the main activity is requested, so it is already pending
        // when the router acts.
        AppNavigationManager.getInstance().setPendingNavigation(context, navigationUri, false);

        PCAppRouterManagerDelegate pcAppRouterManagerDelegate = PCModuleDelegateManager.getInstance().getDelegate(PCAppRouterManagerDelegate.class);

        // Without a registered router delegate the navigation stays queued and the method still
        // returns true.
        if (pcAppRouterManagerDelegate != null) {
            pcAppRouterManagerDelegate.goToMainActivity(context);
        }

        return true;
    }

    /**
     * Checks run in this order and the first match decides: related URL (false, stay in WebView),
     * mailto, tel, calendar template, app navigation. defaultValue is returned only when none
     * apply; a null context returns false before any check.
     */
    public static boolean shouldOverrideUrlLoading(Context context, String originalUrlString, String targetUrlString, boolean defaultValue) {
        if (context == null) {
            return false;
        }

        if(isRelatedURL(originalUrlString, targetUrlString)){
            return false;
        }

        Uri targetUri = Uri.parse(targetUrlString);
        String scheme = targetUri.getScheme();
        // The support address opens the prepared support email; any other mailto link goes to a
        // generic email launch. Both return true.
        if(scheme!= null && scheme.equalsIgnoreCase("mailto")){
            String specificPart = targetUri.getSchemeSpecificPart();
            if(specificPart!=null && specificPart.equalsIgnoreCase("support@app.example")){
                OSUtils.createSupportEmailIntent(context);
            }else{
                OSUtils.launchEmailFromWeb(context, targetUrlString);
            }
            return true;
        }
        if(scheme!=null && scheme.equalsIgnoreCase("tel")){
            OSUtils.launchPhoneFromWeb(context, targetUrlString);
            return true;
        }
        // The matching is case-insensitive. Title, dates, location and details are taken from the
        // URL after it is decoded, each as the text between its parameter marker and the next '&'.
        if(targetUrlString.toLowerCase().contains("calendar/event?action=template")){
            try {
                String sDecodedURLString = URLDecoder.decode(targetUrlString, HttpUtils.UTF8());
                String sTitle = StringUtils.findStringBetween(sDecodedURLString, "&text=", "&");
                String sDates = StringUtils.findStringBetween(sDecodedURLString, "&dates=", "&");
                // Missing dates, or dates without '/', give fewer than two parts, so the link is
                // left unhandled. With "&dates=B/E&", begin is B and end is E.
                String[] sDateParts = sDates == null ? new String[0] : sDates.split("/");
                if (sDateParts.length < 2) {
                    return false;
                }
                String sDateBeginString = sDateParts[0];
                String sDateEndString = sDateParts[1];
                String sEventLocation = StringUtils.findStringBetween(sDecodedURLString, "&location=", "&");
                // Details are the text after the first "&details=", including any later
                // parameters, because no end marker is applied.
                String[] sDetailsParts = sDecodedURLString.split("&details=");
                String sDetails = sDetailsParts.length > 1 ? sDetailsParts[1] : null;
                // True is returned even if addEvent then skips the insert because a date fails to
                // parse.
                addEvent(context,sTitle,sDateBeginString, sDateEndString,sEventLocation,sDetails);
                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached when decoding throws or the dates are malformed, which leaves the link unhandled.
            return false;
        }

        Uri navigationUri = UriUtils.buildNavigationUri(targetUrlString);

        ActionContext actionContext = AppNavigationUtils.actionContextForUri(navigationUri);
        // Any other link goes to the app navigator only when it maps to a real screen; the
        // broadcast uses the application context, not the given one.
        if (actionContext != null && actionContext.navigationCode != null && actionContext.navigationCode != NavigationCode.AppNavigationScreenNone) {
            AppNavigationManager.getInstance().broadcastPendingNavigation(ApplicationUtils.getApplicationContext(), navigationUri);
            return true;
        }
        return defaultValue;
    }

    /**
     * Both times must match the pattern: a four-digit year, month and day, a literal 'T', then
     * hours, minutes and seconds. Only if both parse does it open the calendar insert screen,
     * prefilled with begin and end in epoch milliseconds, title, location and description;
     * otherwise it does nothing.
     */
    public static void addEvent(Context context, String sTitle, String sDateBeginString, String sDateEndString, String sEventLocation, String sDetails) {
        final String dateFormatString = "yyyyMMdd'T'HHmmss";
        Date dateBegin = DateUtils.convertStringToDateWithFormat(sDateBeginString, dateFormatString, false);
        Date dateEnd = DateUtils.convertStringToDateWithFormat(sDateEndString, dateFormatString, false);

        if (dateBegin != null && dateEnd != null) {
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateBegin.getTime())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dateEnd.getTime())
                    .putExtra(CalendarContract.Events.TITLE, sTitle)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, sEventLocation)
                    .putExtra(CalendarContract.Events.DESCRIPTION, sDetails);
            context.startActivity(intent);
        }
    }
}

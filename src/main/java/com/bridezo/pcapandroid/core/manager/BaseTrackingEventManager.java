/*
 * Sends timestamped user events to the tracking endpoint and builds the component string to report
 * for a navigation screen. The constructor subscribes two observers to session broadcasts and
 * loads the ScreenMap.json asset into a static cache. That cache is ordered by the depth of each
 * screen's first deep link, deepest first. The constructor then clears the session group id.
 * getInstance prefers a subclass named TrackingEventManager under the app package and falls back
 * to this base class. The group id is read lazily from preferences when a session starts, cleared
 * when it ends, and sent with every event.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridezo.pcapandroid.contextprompt.ActivationRule;
import com.bridezo.pcapandroid.contextprompt.ContextPrompt;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.ScreenMapValue;
import com.bridezo.pcapandroid.core.net.HttpUtils;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.net.entity.classes.PCHeader;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PreferenceUtils;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FileUtils;
import com.bridezo.pcapandroid.util.TestUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Posts tracking events to the server and maps navigation screens to tracking components.
 */

public class BaseTrackingEventManager {

    /**
     * Sent as groupId with every event. It is null until a session-start broadcast reads the
     * stored "csrf" preference, and initializeSession resets it to null.
     */
    public String mCSRF;
    /**
     * Event types
     */
    public static final String EVENT_NAME_USER_APPOINTMENT_MODAL_CLOSED = "USER_APPOINTMENT_MODAL_CLOSED";

    public static final String API_POST_TRACKING_EVENT = "api/userevent/createTrackingEvent";

    public static final String SCREEN_MAPPING_FILE_NAME = "ScreenMap.json";
    /**
     * Static cache shared by every instance and assigned by the constructor. getScreenMap reloads
     * from the asset whenever it is null or empty.
     */
    public static Map<String, ScreenMapValue> mScreenMapping;

    public static BaseTrackingEventManager instance;

    public PCObserver<Intent> mHandleUserSessionDidStart = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            // The preference is read only when no id is held, so a repeated session-start
            // broadcast keeps the current id.
            if (TextUtils.isEmpty(mCSRF))
                mCSRF = PreferenceUtils.getString(ApplicationUtils.getApplicationContext(), "csrf", null);
        }
    };

    public PCObserver<Intent> mSwitchUserMessageObserver = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            // Session end clears the group id, so the next session start reloads it from
            // preferences.
            initializeSession();
        }
    };

    public BaseTrackingEventManager() {
        // Under unit tests no broadcasts are observed, so the group id stays null unless it is set
        // directly.
        if (!TestUtils.INSTANCE.isUnitTestRunning()) {
            PCBroadcastUtils.observe("USER_SESSION_DID_START", mHandleUserSessionDidStart);
            PCBroadcastUtils.observe("USER_SESSION_DID_END", mSwitchUserMessageObserver);
        }

        // getScreenMap returns the existing map when it has entries, so a later instance reuses it
        // rather than re-reading the asset.
        mScreenMapping = getScreenMap();

        initializeSession();
    }

    /**
     * Initialize the view tracking session
     */
    public final void initializeSession() {
        //clear saved information.
        mCSRF = null;
    }

    /**
     * Loads <package>.manager.TrackingEventManager by reflection and calls its no-argument
     * constructor, even a private one. Any lookup or construction failure falls back to a plain
     * base instance. For example, package com.example.app gives
     * com.example.app.manager.TrackingEventManager.
     */
    public static BaseTrackingEventManager getInstance() {
        if (instance == null) {
            try {
                Class trackingEventManagerClass = Class.forName(ApplicationUtils.getApplicationContext().getPackageName() + ".manager.TrackingEventManager");
                Constructor ct = trackingEventManagerClass.getDeclaredConstructor();
                ct.setAccessible(true);
                instance = (BaseTrackingEventManager) ct.newInstance();
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                instance = new BaseTrackingEventManager();
            }
        }
        return instance;
    }

    /**
     * Unsubscribes the two observers that the constructor registered.
     */
    @Override
    public void finalize() {
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_START", mHandleUserSessionDidStart);
        PCBroadcastUtils.removeObserver("USER_SESSION_DID_END", mSwitchUserMessageObserver);
    }

    /**
     * Sends a "View" event for the component. A null or empty component sends nothing.
     */
    public void postViewTrackingEvent(final String component, final Map<String, String> properties) {
        String eventName = "View";
        postTrackingEvent(eventName, component, properties);
    }

    /**
     * Does nothing in the base class. A subclass returned by getInstance can override it.
     */
    public void postAppAction(ActivationRule.AppAction appAction, NavigationCode navigationCode) {
    }

    /**
     * The button (index) the user chose on a context prompt raised by postAppAction; the base,
     * which raises none, ignores it.
     */
    public void contextPromptSelectedAction(ContextPrompt contextPrompt, int index) {
    }

    /**
     * Builds a POST_TRACKING_EVENT request with the event name, the component, the current time in
     * milliseconds and the group id, then runs it on the shared thread pool. With a null or empty
     * component it returns before building any request.
     */
    public void postTrackingEvent(final String eventName, final String component, final Map<String, String> properties) {
        if (TextUtils.isEmpty(component))
            return;

        WebRequest request = new WebRequest(ServerTaskId.POST_TRACKING_EVENT.ordinal(), API_POST_TRACKING_EVENT, BaseWebEntity.class);

        request.setParameter("eventName", eventName);
        request.setParameter("component", component);
        request.setParameter("eventDate", String.valueOf(DateUtils.getCalendar(false).getTimeInMillis()));
        // May be null before a session starts or after one ends.
        request.setParameter("groupId", mCSRF);
        if (properties != null)
            request.setParameter("properties", new Gson().toJson(properties));

        new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {

            @Override
            public void onRemoteCallComplete(Object result) {
                BaseWebEntity data = (BaseWebEntity) result;
                PCHeader header = data.spHeader;
                // Passes the response header to AccountManager so server-side changes are checked
                // after each event. Errors are ignored.
                AccountManager.getInstance(ApplicationUtils.getApplicationContext()).checkForServerChanges(header, false);
            }

            @Override
            public void onRemoteCallError(int status, String message, List<PCError> errors) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Returns the cached map when it holds entries. Otherwise it parses the asset on every call
     * and returns an empty map when the asset text is null or empty, so a missing asset is read
     * again on each call.
     */
    public static Map<String, ScreenMapValue> getScreenMap() {
        if (mScreenMapping != null && !mScreenMapping.isEmpty()) {
            return mScreenMapping;
        } else {
            String screenmap = FileUtils.stringFromAssetFile(SCREEN_MAPPING_FILE_NAME, HttpUtils.UTF8());
            if (screenmap == null || screenmap.length() == 0) {
                return sortScreenMap(new HashMap<>());
            }

            // Parsing splits deep links into segments first, because sortScreenMap orders entries
            // by those segments.
            return sortScreenMap(getScreenMap(screenmap));
        }
    }

    /**
     * Parses the JSON into a map keyed by screen name in file order. Each deep link is split on
     * "/" and its segments are appended to segmentedDeepLinks. For example, "accounts/details/12"
     * gives [accounts, details, 12], while "/accounts" gives ["", accounts] because a leading
     * slash leaves an empty first segment. Entries without deep links are left as parsed.
     */
    public static LinkedHashMap<String, ScreenMapValue> getScreenMap(String screenMap) {
        Type typeScreenMap = new TypeToken<LinkedHashMap<String, ScreenMapValue>>() {}.getType();
        LinkedHashMap<String, ScreenMapValue> result = new Gson().fromJson(screenMap, typeScreenMap);
        Set<String> keys = result.keySet();

        for (String key : keys) {
            ScreenMapValue value = result.get(key);

            String[] deepLinks = value.deeplinks;
            if (deepLinks != null && deepLinks.length != 0) {
                for (String deepLink : deepLinks) {
                    String[] segments = deepLink.split(Pattern.quote("/"));
                    value.segmentedDeepLinks.add(new ArrayList<String>(Arrays.asList(segments)));
                }
                // Re-putting an existing key replaces the value in place. The map's structure is
                // not changed, so the loop over its key set continues undisturbed.
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Sorts the entries by the number of segments in their first deep link, deepest first.
     * Entries without deep links go last.
     */
    public static Map<String, ScreenMapValue> sortScreenMap(Map<String, ScreenMapValue> screenMapData) {
        // Collections.sort is stable, so entries whose first links have equal segment counts keep
        // their input order. The result is copied into a LinkedHashMap to keep the sorted order.
        // For example, first links of 3, 1 and 2 segments come out as 3, 2, 1.
        List<Map.Entry<String, ScreenMapValue>> list = new ArrayList<>(screenMapData.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, ScreenMapValue>>() {
            @Override
            public int compare(Map.Entry<String, ScreenMapValue> o1, Map.Entry<String, ScreenMapValue> o2) {
                int result = 0;
                if (o1.getValue().segmentedDeepLinks == null || o1.getValue().segmentedDeepLinks.isEmpty())
                    return 1;
                if (o2.getValue().segmentedDeepLinks == null || o2.getValue().segmentedDeepLinks.isEmpty())
                    return -1;
                // Only the first deep link of each entry is compared; any later links do not
                // affect the order.
                ArrayList<String> links1 = o1.getValue().segmentedDeepLinks.get(0);
                ArrayList<String> links2 = o2.getValue().segmentedDeepLinks.get(0);

                if (links1.size() < links2.size()) {
                    result = 1;
                } else if (links1.size() > links2.size()) {
                    result = -1;
                }
                return result;
            }
        });

        Map<String, ScreenMapValue> sortedScreenMapData = new LinkedHashMap<>();
        for (Map.Entry<String, ScreenMapValue> entry : list) {
            sortedScreenMapData.put(entry.getKey(), entry.getValue());
        }
        return sortedScreenMapData;
    }

    /**
     * The base returns null, so getTrackingEventComponent falls back to the map's
     * trackingEventLink. A subclass can return a class-specific string to replace it.
     */
    public String getAppendStringByClass(Class viewClass) {
        return null;
    }

    /**
     * Returns an empty string in several cases: the map or screen code is null, the code is
     * AppNavigationScreenNone, the screen has no entry, or its trackingEventLink is empty.
     * Otherwise it uses the class-specific string if there is one, else trackingEventLink, and
     * appends countryCode with no separator. For example, link "/accounts" with code "US" gives
     * "/accountsUS".
     */
    public String getTrackingEventComponent(NavigationCode calPageReference, Class viewClass, String countryCode) {
        StringBuilder component = new StringBuilder();
        Map<String, ScreenMapValue> screenMapData = getScreenMap();
        if (screenMapData == null || calPageReference == null)
            return component.toString();
        if (NavigationCode.AppNavigationScreenNone != calPageReference) {
            if (!screenMapData.containsKey(calPageReference.name()))
                return component.toString();
            ScreenMapValue screenMapValue = screenMapData.get(calPageReference.name());
            String trackingUrl = screenMapValue.trackingEventLink;
            if (trackingUrl == null || trackingUrl.isEmpty()) {
                return component.toString();
            }
            String appendString = getAppendStringByClass(viewClass);
            if (!TextUtils.isEmpty(appendString))
                component.append(appendString);
            else
                component.append(trackingUrl);
            if (countryCode != null && !countryCode.isEmpty())
                component.append(countryCode);
        }

        return component.toString();
    }
}

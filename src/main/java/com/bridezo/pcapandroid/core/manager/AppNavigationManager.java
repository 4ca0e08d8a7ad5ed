/*
 * Holds a single pending navigation target, an ActionContext built from a URI, in a lazily created
 * shared instance. setPendingNavigation stores the target silently and can pass deep-link message
 * data on to MessageManager. broadcastPendingNavigation stores it and then sends
 * PENDING_NAVIGATION, so a receiver can read it with getPendingNavigation and drop it with
 * clearPendingNavigation. Each new target replaces the previous one.
 */
package com.bridezo.pcapandroid.core.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.util.UriUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;

import java.util.Hashtable;

public class AppNavigationManager {
    // region Members
    public static AppNavigationManager instance;

    public ActionContext pendingAction;
    // endregion

    // region Singleton
    public static AppNavigationManager getInstance() {
        if (instance == null) {
            instance = new AppNavigationManager();
        }
        return instance;
    }
    // endregion

    // region Navigation
    public static final String PENDING_NAVIGATION = "PENDING_NAVIGATION";

    public void broadcastPendingNavigation(Context context, String navigationActionUrl) {
        broadcastPendingNavigation(context, UriUtils.buildNavigationUri(navigationActionUrl));
    }

    public void broadcastPendingNavigation(Context context, Uri navigationUri) {
        broadcastPendingNavigation(context, navigationUri, true);
    }

    public void broadcastPendingNavigation(Context context, Uri navigationUri, boolean clearBackStack) {
        // The field is set before the broadcast goes out, so a receiver that calls
        // getPendingNavigation already sees the new target. Deep-link handling is turned off on
        // this path.
        setPendingNavigation(context, navigationUri, false);
        if (pendingAction != null) {
            // clearBackStack is applied only when the URI produced an action context. The two
            // shorter overloads always pass true.
            pendingAction.clearBackStack = clearBackStack;
        }
        PCBroadcastUtils.sendBroadcast(new Intent(PENDING_NAVIGATION));
    }

    public void setPendingNavigation(Context context, Uri navigationUri, boolean handleDeepLink) {
        // The field is overwritten even when the lookup returns null, which wipes out any earlier
        // pending action.
        pendingAction = AppNavigationUtils.actionContextForUri(navigationUri);
        if (handleDeepLink && pendingAction != null) {
            long messageId = 0L;
            String actionName = null;
            Hashtable<String, String> queryParams = pendingAction.queryParams;
            if (queryParams != null && !queryParams.isEmpty()) {
                if (pendingAction.queryParams.containsKey("messageId")) {
                    // Long.valueOf throws NumberFormatException when the messageId value is not
                    // numeric.
                    messageId = Long.valueOf(pendingAction.queryParams.get("messageId"));
                }
                if (pendingAction.queryParams.containsKey("action")) {
                    actionName = pendingAction.queryParams.get("action");
                }
            }
            // MessageManager is called only when both values are usable. For example, messageId=42
            // with action=open is forwarded, while messageId=0 or a missing action is not.
            if (messageId > 0L
                    && actionName != null && !actionName.isEmpty()) {
                MessageManager.getInstance(context).setDeepLinkUserMessageId(messageId, actionName);
            }
        }
    }

    public void clearPendingNavigation() {
        pendingAction = null;
    }

    public boolean hasPendingNavigation() {
        return pendingAction != null;
    }

    public ActionContext getPendingNavigation() {
        return pendingAction;
    }
    // endregion
}

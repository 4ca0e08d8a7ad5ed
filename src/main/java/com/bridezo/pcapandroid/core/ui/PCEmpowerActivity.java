/*
 * Routes pending app navigation while this activity is in the foreground. onCreate reads the entry
 * source from the intent. Between onResume and onPause, the activity observes "PENDING_NAVIGATION"
 * broadcasts. On each one, it takes the navigation manager's pending action context, routes it,
 * and clears it. Web codes open a link. The add-account code starts that screen for a result. Any
 * other code is looked up in the screen map, and the mapped activity is started in place of this
 * one with the query and path extras.
 */
package com.bridezo.pcapandroid.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.ScreenMapValue;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivity;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivityDialog;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.WebUtils;
import com.bridezo.pcapandroid.util.DeviceUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;
import com.bridezo.pcapandroid.util.broadcast.PCObserver;

import java.util.ArrayList;
import java.util.Hashtable;

public class PCEmpowerActivity extends TimeoutToolbarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate and sets source either from the "NAVIGATION_URI_QUERY" map or
        // from the "source" string extra.
        readArguments();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here is paired with removal in onPause, so pending navigation is acted on
        // only while this activity is resumed.
        PCBroadcastUtils.observe(this, "PENDING_NAVIGATION", onPendingNavigation);
    }

    @Override
    public void onPause() {
        super.onPause();

        PCBroadcastUtils.removeObserver("PENDING_NAVIGATION", onPendingNavigation);
    }

    private void navigateToActionContext(ActionContext actionContext) {
        NavigationCode navigationCode = actionContext.navigationCode;
        // Nothing to route; the observer still clears the pending navigation afterwards.
        if (navigationCode == NavigationCode.AppNavigationScreenNone) {
            return;
        }

        if (navigationCode == NavigationCode.WEB) {
            WebUtils.openWebPageLink(PCEmpowerActivity.this, actionContext.uri.toString(), -1, null, false);
        }
        else if (navigationCode == NavigationCode.AppNavigationScreenAddAccount) {
            Class<?> cls = DeviceUtils.isTablet(this) ? AddAccountActivityDialog.class : AddAccountActivity.class;
            Intent intent = new Intent(this, cls);
            ArrayList<String> remainingParts = actionContext.remainingPathComponentStack;
            if (remainingParts != null && !remainingParts.isEmpty()) {
                // Only a non-empty remaining path is passed, as the account type filter.
                intent.putStringArrayListExtra("filterByAccountTypes", actionContext.remainingPathComponentStack);
            }
            // The request code is the enum constant's ordinal, so reordering ActivityRequestCode
            // changes the code sent.
            startActivityForResult(intent, ActivityRequestCode.LINK_ACCOUNT.ordinal());
        }
        else {
            ScreenMapValue mapValue = AppNavigationUtils.getScreenMapValueForNavigationCode(navigationCode);
            if (mapValue != null) {
                // Transfer to the corresponding activity
                Intent intent = null;
                // Tablets take the map's tablet classes where it names them, as PCCoreUtils does.
                boolean tablet = DeviceUtils.isTablet(this);
                // Tablet classes win only when set. For example, on a tablet with an empty
                // activityTablet, the phone activity is used.
                String activityClass = tablet && !TextUtils.isEmpty(mapValue.activityTablet) ? mapValue.activityTablet : mapValue.activity;
                String fragmentClass = tablet && !TextUtils.isEmpty(mapValue.fragmentTablet) ? mapValue.fragmentTablet : mapValue.fragment;
                if (!TextUtils.isEmpty(activityClass)) {
                    try {
                        // If the class cannot be found, intent stays null and no navigation
                        // happens.
                        intent = new Intent(PCEmpowerActivity.this, Class.forName(activityClass));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(fragmentClass)) {
                    // A fragment-only map entry launches a new PCEmpowerActivity, with the
                    // fragment class name carried in the extras.
                    intent = new Intent(PCEmpowerActivity.this, PCEmpowerActivity.class);
                }
                if (intent != null) {
                    Bundle bundle = new Bundle();
                    // Stored even when fragmentClass is null or empty, as happens for
                    // activity-only entries.
                    bundle.putString("bridezo.extra.FRAGMENT_CLASS_NAME", fragmentClass);

                    // Pass query parameters
                    Hashtable<String, String> parameters = actionContext.queryParams;
                    if (parameters != null && !parameters.isEmpty()) {
                        // BaseToolbarActivity.getSource reads this key, so the next screen's
                        // source comes from the "source" or "utm_medium"/"utm_content" parameters.
                        bundle.putSerializable("NAVIGATION_URI_QUERY", actionContext.queryParams);
                    }

                    // Pass remaining components
                    ArrayList<String> remainingParts = actionContext.remainingPathComponentStack;
                    if (remainingParts != null && !remainingParts.isEmpty()) {
                        bundle.putStringArrayList("NAVIGATION_REMAINING_PATH_COMPONENT_STACK", actionContext.remainingPathComponentStack);
                    }

                    intent.putExtras(bundle);
                    // This activity finishes and the target is started, so the target replaces it.
                    finish();
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Kept as a field so onPause removes the same observer instance that onResume registered.
     */
    private PCObserver<Intent> onPendingNavigation = new PCObserver<Intent>() {
        @Override
        public void onChanged(Intent intent) {
            AppNavigationManager appNavigationManager = AppNavigationManager.getInstance();
            if (appNavigationManager.hasPendingNavigation()) {
                ActionContext pendingNavigation = appNavigationManager.getPendingNavigation();
                navigateToActionContext(pendingNavigation);
                // Cleared even when routing did nothing (a None code, no map value, or an unknown
                // class), so the same context is not routed again.
                appNavigationManager.clearPendingNavigation();
            }
        }
    };
}

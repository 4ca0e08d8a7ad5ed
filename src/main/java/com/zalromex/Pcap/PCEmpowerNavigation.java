package com.zalromex.Pcap;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridezo.pcapandroid.core.manager.AppNavigationManager;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.EmpowerAccountAttributes;
import com.bridezo.pcapandroid.core.ui.PCEmpowerNavigationDelegate;
import com.bridezo.pcapandroid.util.ApplicationUtils;

/**
 * Navigation delegate handed to the screens the bridge module opens. Selecting an Empower account
 * sends the local broadcast "selectEmpowerAccountIntent" (extras "contextId" and "planId"), which
 * PcapSSOUtilityModule turns into the result of its pending promise. A deep link is handed to the
 * app's own navigation.
 */
public class PCEmpowerNavigation implements PCEmpowerNavigationDelegate {

    public static final String SELECT_EMPOWER_ACCOUNT_INTENT = "selectEmpowerAccountIntent";
    public static final String EXTRA_CONTEXT_ID = "contextId";
    public static final String EXTRA_PLAN_ID = "planId";

    public PCEmpowerNavigation() {
    }

    @Override
    public void broadcastDeepLink(ActionContext actionContext) {
        if (actionContext != null && actionContext.uri != null) {
            AppNavigationManager.getInstance().broadcastPendingNavigation(ApplicationUtils.getApplicationContext(), actionContext.uri);
        }
    }

    @Override
    public void selectEmpowerAccount(EmpowerAccountAttributes account) {
        Intent intent = new Intent(SELECT_EMPOWER_ACCOUNT_INTENT);
        if (account != null) {
            intent.putExtra(EXTRA_CONTEXT_ID, account.contextId);
            intent.putExtra(EXTRA_PLAN_ID, account.planId);
        }
        sendBroadcast(intent);
    }

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(ApplicationUtils.getApplicationContext()).sendBroadcast(intent);
    }
}

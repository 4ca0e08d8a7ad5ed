/*
 * Navigation calls a host app supplies to modules: opening the main, finish-setup and fund-account
 * screens, and building a start intent. WebViewUtils looks it up through PCModuleDelegateManager.
 */
package com.bridezo.pcapandroid.delegate.delegate;

import android.content.Context;
import android.content.Intent;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.ui.BaseToolbarActivity;

public interface PCAppRouterManagerDelegate extends PCBaseModuleDelegate {
    void goToMainActivity(Context context);
    void goToPCBFinishSetup(Account account);
    void goToPCBFundAccount(BaseToolbarActivity activity, Account account, String source);
    void goToPCBFundAccount(BaseToolbarActivity activity, long accountId, String source);
    Intent getStartActivityIntent(Context context);
}

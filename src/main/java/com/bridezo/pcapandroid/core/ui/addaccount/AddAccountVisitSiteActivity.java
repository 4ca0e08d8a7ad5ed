/*
 * A web view screen for an account's site that ends through a "next" menu action or the back
 * button. Next calls finish, which starts a refresh unless the account has prompts and returns
 * RESULT_OK with the account id and prompt flag. Back skips all of that and returns
 * RESULT_CANCELED.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.ui.webview.WebViewActivity;

public class AddAccountVisitSiteActivity extends WebViewActivity {
    /**
     * The intent extra key for the prompt flag, used both when reading the starting intent and
     * when building the result.
     */
    public static final String EXTRA_HAS_PROMPTS = "com.bridezo.pcapandroid.core.ui.addaccount.AddAccountVisitSiteActivity.intent.extra.HAS_PROMPTS";

    public String accountId;
    public boolean hasPrompts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.backButtonClosesWebView = true;

        Intent intent = getIntent();

        // The account id comes from the "ua" extra and is passed back under the same key.
        accountId = intent.getStringExtra("ua");
        hasPrompts = intent.getBooleanExtra(EXTRA_HAS_PROMPTS, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title is empty, so the item shows only its icon and always sits in the action bar.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_next, Menu.CATEGORY_SECONDARY, "");
        setMenuItemIcon(item, R.drawable.ic_action_next);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_next) {
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //bypass this class's finish() so no refresh is triggered and the result stays canceled.

        setResult(RESULT_CANCELED, new Intent());

        super.finish();
    }

    @Override
    public void finish() {
        // With no prompts, a refresh starts with a null listener and is not awaited; with prompts,
        // no refresh starts here.
        if (!hasPrompts) {
            AccountManager.getInstance(this).refreshAccount(accountId, null, null);
        }

        Intent intent = new Intent();
        intent.putExtra("ua", accountId);
        intent.putExtra(EXTRA_HAS_PROMPTS, hasPrompts);
        setResult(RESULT_OK, intent);

        super.finish();
    }
}

/*
 * Drives the step after an account has been submitted: it shows a header with either a finish
 * screen or a "retrieving" message, then polls the account until it needs more info, fails or is
 * done, and hands control back to AddAccountActivity. onActivityCreated reads a Site and/or an
 * Account from the arguments, picks the starting state, and may navigate at once and return
 * without building any UI. refreshAccount and the delayed poll in getAccounts both feed
 * handleRefreshedAccount. That method either navigates, shows a dialog or finishes, or it queues
 * accounts for another poll 5 seconds later, which forms a loop. accountsToRefresh and the single
 * scheduler are shared by these paths: onPause and onRemove stop the scheduler, and onResume
 * restarts polling while accounts are still queued.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderView;
import com.bridezo.pcapandroid.core.ui.widget.PCLoadingMessageView;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AddAccountProgressFragment extends AccountCredentialsFragment implements View.OnClickListener {
    /**
     * MORE_INFO is set while the flow is still waiting on the account, and FINISH when nothing
     * more is expected.
     */
    public enum AddAccountState {
        DEFAULT,
        MORE_INFO,
        FINISH
    };

    public Site site;
    public Account account;
    public AddAccountState state;
    /**
     * The accounts for the next delayed poll. Each poll result clears the list before it is
     * handled, and the list is filled again only when another round is needed; onResume restarts
     * polling only when the list is not empty.
     */
    public ArrayList<Account> accountsToRefresh = new ArrayList<>(1);
    /**
     * Reset to true on each creation and set to false once the refresh-prompt dialog has been
     * shown.
     */
    public boolean initiateRefresh = true;
    /**
     * A single-thread scheduler for the pending poll. getAccounts replaces it on each call, and it
     * is shut down on pause or removal.
     */
    private ScheduledExecutorService scheduledProductRefreshService = null;
    private Button btn_addMore;
    private Button btn_finish;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // "ua" is the same key that AddAccountVisitSiteActivity uses for the account id extra.
        Account argumentAccount = (Account)getArguments().getSerializable("ua");
        Site site = (Site)getArguments().getSerializable("args.SITE");

        // All three fields are reset, so their values come only from the current arguments.
        this.site = null;
        this.account = null;
        this.initiateRefresh = true;

        // With a site, any argument account is queued. Polling starts at once only for sites that
        // hold for special MFA; otherwise init shows the finish screen when there is no account,
        // or the retrieving message when there is one.
        if (site != null) {
            this.site = site;
            if (argumentAccount != null) {
                this.account = argumentAccount;
                accountsToRefresh.clear();
                accountsToRefresh.add(this.account);
            }

            if (site.shouldHoldForSpecialMFA()) {
                state = AddAccountState.MORE_INFO;
                getAccounts();
            } else {
                state = AddAccountState.FINISH;
            }
        } else if (argumentAccount != null) {
            this.account = argumentAccount;
            if (!account.shouldInitiateRefresh()) {
                if (account.needsMoreInfo()) {
                    state = AddAccountState.MORE_INFO;
                    goToAccountDetails();

                    return;
                } else {
                    state = AddAccountState.FINISH;
                    finished();

                    return;
                }
            }

            // Otherwise a refresh is requested and init shows the retrieving message while it
            // runs.
            state = AddAccountState.MORE_INFO;

            refreshAccount();
        }

        init();
    }

    @Override
    public void onPause() {
        // Stopping the pending poll keeps its callback from running while the fragment is paused;
        // onResume schedules a new one if accounts are still queued.
        if (scheduledProductRefreshService != null) {
            scheduledProductRefreshService.shutdownNow();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!accountsToRefresh.isEmpty()) {
            getAccounts();
        }
    }

    /**
     * Stops polling like onPause, then runs the base class's pause handling directly, bypassing
     * this class's onPause.
     */
    public void onRemove() {
        if (scheduledProductRefreshService != null) {
            scheduledProductRefreshService.shutdownNow();
        }

        super.onPause();
    }

    private void refreshAccount() {
        // With no account there is nothing to refresh, so the flow ends and reports -1 as the id.
        if (account == null) {
            finished();
            return;
        }

        AccountManager accountManager = AccountManager.getInstance(getActivity());

        // Both callbacks check isActive, so results that arrive after the fragment is no longer
        // active are dropped.
        accountManager.refreshAccount(account.accountId, null, new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> accountsList) {
                if (!isActive) {
                    return;
                }

                handleRefreshedAccount(accountsList);
            }

            @Override
            public void onQueryUserAccountsError(String errorMessage) {
                if (!isActive) {
                    return;
                }

                dislayErrorMessageAndExit(errorMessage);
            }
        });
    }

    /**
     * Only the first account is examined, and only once it has stopped aggregating. The checks run
     * in order: needs more info goes to details; wants a refresh shows a dialog that continues to
     * onHasMoreInfo; no error finishes; any other error offers removal. An empty list, or one
     * whose first account is still aggregating, is queued again, e.g. a single aggregating account
     * is polled again 5 seconds later.
     */
    private void handleRefreshedAccount(List<Account> accounts) {
        boolean accountsListIsEmpty = (accounts == null || accounts.isEmpty());

        if (!accountsListIsEmpty && !accounts.get(0).aggregating()) {
            account = accounts.get(0);

            if (account.needsMoreInfo()) {
                state = AddAccountState.MORE_INFO;
                goToAccountDetails();
            } else if (account.shouldInitiateRefresh()) {
                initiateRefresh = false;
                AlertUtils.displayDialog(getActivity(), account.getErrorPopupMessage(), R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initiateRefresh = false;
                        ((AddAccountActivity) getActivity()).onHasMoreInfo(account);
                    }
                });
            } else if (!account.hasError()) {
                finished();
            } else {
                AlertUtils.displayDialog(getActivity(), account.getErrorPopupMessage(), R.string.btn_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeAccount();
                    }
                });
            }
        } else {
            // An empty result falls back to polling the current account again; if there is no
            // account, the flow ends.
            if (accountsListIsEmpty) {
                if (account == null) {
                    finished();

                    return;
                }
                accountsToRefresh.clear();
                accountsToRefresh.add(account);
            } else {
                accountsToRefresh.clear();
                accountsToRefresh.addAll(accounts);
            }

            getAccounts();
        }
    }

    /**
     * An empty queue ends the flow. Otherwise the session is queried, and the update is requested
     * once after a 5-second delay.
     */
    private void getAccounts() {
        if (accountsToRefresh == null || accountsToRefresh.isEmpty()) {
            finished();
            return;
        }

        state = AddAccountState.MORE_INFO;

        AccountManager.getInstance(getActivity()).querySession();

        // Shutting down the previous scheduler keeps at most one poll pending, e.g. when onResume
        // and a result handler both call this method.
        if (scheduledProductRefreshService != null) {
            scheduledProductRefreshService.shutdownNow();
        }
        scheduledProductRefreshService = Executors.newScheduledThreadPool(1);

        scheduledProductRefreshService.schedule(new Runnable() {
            public void run() {
                // Runs on the scheduler's thread. The success callback clears the queue before
                // handling the result, so handleRefreshedAccount fills it again only when another
                // round is needed.
                AccountManager.getInstance(getActivity()).getUpdatedAccounts(accountsToRefresh, false, new AccountManager.QueryUserAccountsListener() {
                    @Override
                    public void onQueryUserAccountsComplete(List<Account> accounts) {
                        if (!isActive) {
                            return;
                        }

                        accountsToRefresh.clear();
                        handleRefreshedAccount(accounts);
                    }

                    @Override
                    public void onQueryUserAccountsError(String errorMessage) {
                        if (!isActive) {
                            return;
                        }

                        dislayErrorMessageAndExit(errorMessage);
                    }
                });
            }
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * Success closes the activity; failure shows the error, and closing that dialog also closes
     * the activity.
     */
    private void removeAccount() {
        AccountManager accountManager = AccountManager.getInstance(getActivity());

        accountManager.removeAccount(account.accountId, new AccountManager.AccountRemoveListener() {
            @Override
            public void onAccountRemoveComplete() {
                if (!isActive) {
                    return;
                }

                getActivity().finish();
            }

            @Override
            public void onAccountRemoveError(String errorMessage) {
                if (!isActive) {
                    return;
                }

                dislayErrorMessageAndExit(errorMessage);
            }
        });
    }

    /**
     * The header shows the site when one is present, otherwise the account. With no account, the
     * screen shows a finish message and two buttons; with an account, it shows the retrieving text
     * with a progress animation.
     */
    private void init() {
        Context context = getActivity();

        PCAccountHeaderView view = new PCAccountHeaderView(context);

        if (site != null) {
            view.setAccountInfo(site.name, site.logoPath, site.isManual, site.homeUrl);
        } else if(account != null){
            view.setAccountInfo(account.firmName, account.logoPath, account.isManual, account.homeUrl);
        }

        fieldsView.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Resources res = getResources();

        if (account == null) {
            screenTitle = res.getString(R.string.title_addaccount_finish);
            getActivity().setTitle(screenTitle);

            String finishTxt;
            // The site's isManual flag picks between the manual and the linked finish wording.
            if (site.isManual) {
                finishTxt = res.getString(R.string.addaccount_finish_manual);
            } else {
                finishTxt = res.getString(R.string.addaccount_finish);
            }
            addTextToView(finishTxt, false);

            // The buttons go into containerView, while the header and the messages go into
            // fieldsView.
            btn_addMore = ButtonUtils.rectButtonWithTitle(context, R.string.btn_addaccount_addmore, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true);
            btn_addMore.setOnClickListener(this);
            ButtonUtils.setButtonLayoutParamMargins(btn_addMore, true, false);
            containerView.addView(btn_addMore);

            btn_finish = ButtonUtils.rectButtonWithTitle(context, R.string.btn_done, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
            btn_finish.setOnClickListener(this);
            ButtonUtils.setButtonLayoutParamMargins(btn_finish, false, true);
            containerView.addView(btn_finish);
        } else {
            screenTitle = res.getString(R.string.title_addaccount_link);
            getActivity().setTitle(screenTitle);

            addTextToView(context.getResources().getString(R.string.addaccount_retrieving), true);
        }
    }

    /**
     * Adds a message view to fieldsView with gutter margins on the left and right; includeProgress
     * is passed on to animate.
     */
    public void addTextToView(String text, boolean includeProgress) {
        Context context = getActivity();
        int txtLeftRightMargin = (int) context.getResources().getDimension(R.dimen.gutter);

        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtParams.leftMargin = txtLeftRightMargin;
        txtParams.rightMargin = txtLeftRightMargin;

        PCLoadingMessageView loadingMessageView = new PCLoadingMessageView(context);
        loadingMessageView.setMessage(text);
        loadingMessageView.animate(includeProgress);

        fieldsView.addView(loadingMessageView, txtParams);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is compared by identity with the two buttons; any other view is
        // ignored.
        if (view == btn_addMore) {
            ((AddAccountActivity) getActivity()).onAddAnotherAccount();
        } else if (view == btn_finish) {
            finished();
        }
    }

    /**
     * The dialog's button closes the activity, so every error shown here ends the flow.
     */
    public void dislayErrorMessageAndExit(String errorMessage) {
        AlertUtils.displayGenericDialog(getActivity(), errorMessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }
        );
    }

    public void goToAccountDetails() {
        ((AddAccountActivity)getActivity()).onHasMoreInfo(account);
    }

    /**
     * Reports the account's userAccountId to the activity, or -1 when there is no account.
     */
    public void finished () {
        ((AddAccountActivity)getActivity()).finish(account == null ? -1 : account.userAccountId);
    }
}

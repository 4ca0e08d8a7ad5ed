/*
 * Completes single sign-on by posting a SAML response to the server. Once the response parses as a
 * web entity, it marks the session signed in and starts seven manager requests. Every success and
 * error callback of those requests calls initialAPIsCompleted, which checks six loaded flags
 * across the managers. The AtomicBoolean sessionStartBroadcastSent lets only the first check that
 * finds every flag set send USER_SESSION_DID_START. makeInitialCalls resets that flag, so each
 * round of initial calls can broadcast once.
 */
package com.bridezo.pcapandroid.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseLoginManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.manager.BaseTransactionManager;
import com.bridezo.pcapandroid.core.manager.GetTransactionCategoriesListener;
import com.bridezo.pcapandroid.core.manager.MessageManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FunnelAttributes;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.PCTransactionTag;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.net.PCServerEnvironmentUtils;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.net.ServerTaskId;
import com.bridezo.pcapandroid.core.net.WebRequest;
import com.bridezo.pcapandroid.core.net.WebServiceTask;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.net.entity.LoginEntity;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.broadcast.PCBroadcastUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SSOUtility {

    /**
     * Set false by makeInitialCalls and claimed with compareAndSet, so at most one callback per
     * round sends the broadcast.
     */
    private static final AtomicBoolean sessionStartBroadcastSent = new AtomicBoolean(false);

    public static void login(String rootURL, String response, final RemoteCallListener listener) {
        // The root URL is set before the request is built, so this call and the follow-up requests
        // go to the given server.
        PCServerEnvironmentUtils.setRootUrl(rootURL);
        WebRequest request = new WebRequest(ServerTaskId.SSO_API.ordinal(), "api/empower/sso/saml2", LoginEntity.class);
        request.setParameter("SAMLResponse", response);
        WebServiceTask webServiceTask = new WebServiceTask(ApplicationUtils.getApplicationContext(), new RemoteCallListener() {
            @Override
            public void onRemoteCallComplete(Object object) {
                // Only a result that is a BaseWebEntity marks the user identified and starts the
                // initial calls. Any result is still forwarded to the listener afterwards.
                if (object instanceof BaseWebEntity) {
                    BaseLoginManager.getInstance().setUserIdentified(true);
                    BaseLoginManager.getInstance().setSessionAuthenticatedSignInFinished(true);
                    SSOUtility.makeInitialCalls();
                }

                if (listener != null) {
                    listener.onRemoteCallComplete(object);
                }
            }

            @Override
            public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errorList) {
                if (listener != null) {
                    listener.onRemoteCallError(errorCode, errorMessage, errorList);
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the serial default executor.
        webServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public static void makeInitialCalls() {
        // The reset must come before the calls start. If a callback arrived while the flag was
        // still true from a previous round, it could not broadcast, and with every flag already
        // set no later callback might trigger it.
        sessionStartBroadcastSent.set(false);
        getTransactionCategories();
        getTransactionTags();
        getPerson();
        getUIPreferences();
        queryFunnelAttributes();
        updateDeepLinkUserMessage();
        getAccounts();
    }

    /**
     * Runs after each initial call returns and sends USER_SESSION_DID_START only once every
     * manager reports its data loaded. An error callback still triggers this check, but it counts
     * only if that manager then reports loaded. The broadcast goes out once per round of initial
     * calls.
     */
    public static void initialAPIsCompleted() {
        Context context = ApplicationUtils.getApplicationContext();

        boolean initialPersonQueried = PersonManager.getInstance().initialPersonQueried();
        boolean transactionCategoriesLoaded = TransactionManager.getInstance(context).transactionCategoriesLoaded();
        boolean transactionTagsLoaded = TransactionManager.getInstance(context).transactionTagsLoaded();
        boolean uiPreferencesLoaded = BaseProfileManager.getInstance().uiPreferencesLoaded();
        boolean plaInitialized = MessageManager.getInstance(context).isPLAInitialized();
        boolean accountsQueried = AccountManager.getInstance(context).initialAccountsQueried();

        if (initialPersonQueried && transactionCategoriesLoaded && transactionTagsLoaded && uiPreferencesLoaded && plaInitialized && accountsQueried
                && sessionStartBroadcastSent.compareAndSet(false, true)) {
            PCBroadcastUtils.sendBroadcast(new Intent("USER_SESSION_DID_START"));
        }
    }

    public static void getTransactionCategories() {
        // Both callbacks only trigger the readiness check; whether categories count as loaded is
        // decided by transactionCategoriesLoaded().
        TransactionManager.getInstance(ApplicationUtils.getApplicationContext()).queryTransactionCategories(false, new GetTransactionCategoriesListener() {
            @Override
            public void onGetTransactionCategoriesComplete(List<TransactionCategory> categories) {
                SSOUtility.initialAPIsCompleted();
            }

            @Override
            public void onGetTransactionCategoriesError(int errorCode, String errorMessage, List<PCError> errorList) {
                SSOUtility.initialAPIsCompleted();
            }
        });
    }

    public static void getTransactionTags() {
        // Errors also trigger the check, so a failed tag request cannot leave the check waiting on
        // a callback that never comes.
        TransactionManager.getInstance(ApplicationUtils.getApplicationContext()).queryTransactionTags(new BaseTransactionManager.PCGetTransactionTagsListener() {
            @Override
            public void onGetTransactionTagsComplete(List<PCTransactionTag> list) {
                SSOUtility.initialAPIsCompleted();
            }

            @Override
            public void onGetTransactionTagsError(int errorCode, String errorMessage, List<PCError> errorList) {
                SSOUtility.initialAPIsCompleted();
            }
        });
    }

    public static void getUIPreferences() {
        // The uiPreferencesLoaded() flag, not this callback, decides whether preferences count as
        // ready.
        BaseProfileManager.getInstance().getUIPreferences(new BaseProfileManager.UIPreferenceRequestListener() {
            @Override
            public void onUIPreferenceRequestComplete() {
                SSOUtility.initialAPIsCompleted();
            }

            @Override
            public void onUIPreferenceRequestError(int errorCode, String errorMessage, List<PCError> errorList) {
                SSOUtility.initialAPIsCompleted();
            }
        });
    }

    public static void getPerson() {
        // Readiness is judged by initialPersonQueried(), which is checked after either callback.
        PersonManager.getInstance().getPersons(false, new PersonManager.GetPersonsListener() {
            @Override
            public void onGetPersonsComplete() {
                SSOUtility.initialAPIsCompleted();
            }

            @Override
            public void onGetPersonsError(int errorCode, String errorMessage, List<PCError> errorList) {
                SSOUtility.initialAPIsCompleted();
            }
        });
    }

    public static void updateDeepLinkUserMessage() {
        // Only a completion callback exists here, so the check runs from this request only when
        // initialization completes. isPLAInitialized() gates the broadcast.
        MessageManager.getInstance(ApplicationUtils.getApplicationContext()).initializeUserMessages(new MessageManager.InitializeUserMessagesListener() {
            @Override
            public void onInitializeUserMessagesComplete() {
                SSOUtility.initialAPIsCompleted();
            }
        });
    }

    public static void getAccounts() {
        // Both outcomes run the check, and initialAccountsQueried() decides whether accounts count
        // as ready.
        AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getUpdatedAccounts(null, true, new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> accounts) {
                SSOUtility.initialAPIsCompleted();
            }

            @Override
            public void onQueryUserAccountsError(String errorMessage) {
                SSOUtility.initialAPIsCompleted();
            }
        });
    }

    public static void queryFunnelAttributes() {
        // Funnel attributes have no flag in initialAPIsCompleted. These callbacks can trigger the
        // broadcast but never hold it back.
        BaseProfileManager.getInstance().queryFunnelAttributes(new BaseProfileManager.GetFunnelAttributesListener() {
            @Override
            public void onGetFunnelAttributesComplete(FunnelAttributes funnelAttributes) {
                SSOUtility.initialAPIsCompleted();
            }

            @Override
            public void onGetFunnelAttributesError(int errorCode, String errorMessage, List<PCError> errorList) {
                SSOUtility.initialAPIsCompleted();
            }
        });

    }
}

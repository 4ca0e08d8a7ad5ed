/*
 * Bridges React Native JavaScript to native PCAP screens, SSO login and user preference storage.
 * Screen launchers pass the activity from the static reactContext to core utility classes.
 * Asynchronous calls store the caller's Promise in a field and settle it later, either from a
 * listener callback (login through RemoteCallListener, preferences through
 * UIPreferenceRequestListener) or from a local broadcast caught by pcapReceiver. Each field holds
 * at most one pending promise, so a new call replaces the stored one. The constructor registers
 * the receiver and invalidate unregisters it, so broadcasts are handled only between those two
 * calls.
 */
package com.zalromex.Pcap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.model.uipreference.UIPreferences;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;
import com.bridezo.pcapandroid.core.util.SSOUtility;
import com.bridezo.pcapandroid.pcempowermtr.util.PCEmpowerMTRUtils;
import com.bridezo.pcapandroid.pcempowerprofile.util.PCEmpowerProfileUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.util.PCFinancialPlanningUtils;
import com.bridezo.pcapandroid.pcinvestmentcheckup.util.PCInvestmentCheckupUtils;
import com.bridezo.pcapandroid.util.UriUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The module passes itself as the listener for both the SSO login call and the preference
 * requests, so the callbacks below run on this instance and read the promise fields it set.
 */
public class PcapSSOUtilityModule extends ReactContextBaseJavaModule implements BaseProfileManager.UIPreferenceRequestListener, RemoteCallListener {
    /**
     * Records whether the pending preferences request is a read or an update; it is set by
     * getUIPreferences and by both update methods before their request starts.
     */
    public enum EnumPreferencesRequestType {
        UPDATE, GET
    }
    /**
     * Pending promise from either MTR marketing launcher; it is resolved by whichever of the three
     * enrollment broadcasts pcapReceiver sees first.
     */
    private Promise enrollmentCompletePromise;
    /**
     * Pending promise shared by startNetWorth and startPortfolio; only a
     * selectEmpowerAccountIntent broadcast settles it.
     */
    private Promise redirectAODPromise;
    /**
     * Pending promise for ssoLogin, settled by onRemoteCallComplete or onRemoteCallError.
     */
    private Promise loginPromise;
    /**
     * Pending promise shared by the read and both update preference calls, settled by the
     * UIPreferenceRequestListener callbacks.
     */
    private Promise preferencesPromise;
    private Promise unenrollCompletePromise;
    private PcapSSOUtilityModule.EnumPreferencesRequestType preferencesRequestType = null;
    private Promise selectEmpowerInPlanEnrollmentPromise;
    /**
     * Static, so each new module instance overwrites it; every launcher reads the current activity
     * from it rather than from its own instance.
     */
    public static ReactApplicationContext reactContext;

    /**
     * pcapReceiver is a field initializer, so it is already built when registration runs here.
     * Broadcasts with any action other than these four never reach it.
     */
    public PcapSSOUtilityModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("selectEmpowerAccountIntent");
        filter.addAction("enrollmentCompletedIntent");
        filter.addAction("unenrollCompletedIntent");
        filter.addAction("selectEmpowerInPlanEnrollmentIntent");
        LocalBroadcastManager.getInstance(context).registerReceiver(pcapReceiver, filter);
    }

    /**
     * Removes the receiver registered in the constructor, so later broadcasts cannot settle
     * promises on a torn-down module.
     */
    public void invalidate() {
        LocalBroadcastManager.getInstance(getReactApplicationContext()).unregisterReceiver(pcapReceiver);
    }

    @Override
    public String getName() {
        // React Native exposes the module to JavaScript under this name, so JS callers must use it
        // exactly.
        return "GWMPcapSSOUtilityModuleApp";
    }

    @ReactMethod
    public void ssoLogin(String rootUrl, String samlResponse, Promise promise) {
        // The promise is stored before login starts, so the callback finds it even if it fires
        // straight away.
        loginPromise = promise;
        SSOUtility.login(rootUrl, samlResponse, this);
    }

    @Override
    public void onRemoteCallComplete(Object result) {
        // Any completion on this listener counts as a login success, and the result object is
        // ignored. The field is cleared so a later login stores a fresh promise.
        loginPromise.resolve("SSO Login Completed");
        loginPromise = null;
    }

    @Override
    public void onRemoteCallError(int errorCode, String errorMessage, List<PCError> errors) {
        // Only the message reaches JavaScript; errorCode and the PCError list are dropped.
        loginPromise.reject("SSO Login Error", errorMessage);
        loginPromise = null;
    }

    /**
     * This function will be used to launch the PCAP application
     */
    @ReactMethod
    public void launch() {
        // Nothing is returned to JavaScript, and the call has no promise to settle.
        PCCoreUtils.launch(PcapSSOUtilityModule.reactContext.getCurrentActivity());
    }

    /**
     * This will launch the Net Worth page
     */
    @ReactMethod
    public void startNetWorth(Promise promise) {
        // The promise is not settled by the launch itself. It waits for pcapReceiver to get a
        // selectEmpowerAccountIntent broadcast carrying contextId and planId.
        redirectAODPromise = promise;
        PCCoreUtils.launchNetWorth(PcapSSOUtilityModule.reactContext.getCurrentActivity(), new PCEmpowerNavigation());
    }

    /**
     * This will launch the Add account page
     */
    @ReactMethod
    public void startLinkAccount() {
        PCCoreUtils.launchAddAccount(PcapSSOUtilityModule.reactContext.getCurrentActivity());
    }

    /**
     * This will launch the Transactions page
     */
    @ReactMethod
    public void startTransaction() {
        PCCoreUtils.launchTransaction(PcapSSOUtilityModule.reactContext.getCurrentActivity());
    }

    /**
     * This will launch the Cash Flow page
     */
    @ReactMethod
    public void startCashflow() {
        PCCoreUtils.launchCashflow(PcapSSOUtilityModule.reactContext.getCurrentActivity());
    }

    /**
     * This will launch the Budgeting page
     */
    @ReactMethod
    public void startBudgeting() {
        PCCoreUtils.launchBudgeting(PcapSSOUtilityModule.reactContext.getCurrentActivity());
    }

    /**
     * This launches Profile page of the personal capital app
     */
    @ReactMethod
    public void startProfile() {
        PCEmpowerProfileUtils.launchProfile(PcapSSOUtilityModule.reactContext.getCurrentActivity());
    }

    /**
     * This launches the Portfolio page of the personal capital app
     */
    @ReactMethod
    public void startPortfolio(Promise promise) {
        // Shares redirectAODPromise with startNetWorth, so calling one after the other replaces
        // the first caller's promise.
        redirectAODPromise = promise;
        PCCoreUtils.launchPortfolio(PcapSSOUtilityModule.reactContext.getCurrentActivity(), new PCEmpowerNavigation());
    }

    /**
     * This launches the Planning page of the personal capital app
     */
    @ReactMethod
    public void startFinancialPlanning() {
        PCFinancialPlanningUtils.launchFinancialPlanning(PcapSSOUtilityModule.reactContext.getCurrentActivity());
    }

    /**
     * This will sign the user out of the Pcap app
     */
    @ReactMethod
    public void signOut() {
        BaseProfileManager.getInstance().signOut(true);
    }

    /**
     * This will be used to get user preference settings
     */
    @ReactMethod
    public void getUIPreferences(Promise promise) {
        preferencesRequestType = PcapSSOUtilityModule.EnumPreferencesRequestType.GET;
        this.preferencesPromise = promise;
        // Passes this as the listener. onUIPreferenceRequestComplete then reads the cached
        // preferences from the manager rather than from callback arguments.
        BaseProfileManager.getInstance().getUIPreferences(this);
    }

    /**
     * This will be used to update user account consent
     */
    @ReactMethod
    public void updateEmpowerCrossSellConsentPreference(Boolean optInConsent, Promise promise) {
        preferencesRequestType = PcapSSOUtilityModule.EnumPreferencesRequestType.UPDATE;
        // Shares preferencesPromise with getUIPreferences and the other update, so overlapping
        // calls leave only the latest promise stored.
        preferencesPromise = promise;
        HashMap<String, Boolean> pref = new HashMap<String, Boolean>();
        // A one-key map, so this request carries only the consent flag; the boxed Boolean goes in
        // unchanged.
        pref.put("empowerCrossSellConsent", optInConsent);
        BaseProfileManager.getInstance().updateUIPreferences(pref, this);
    }

    /**
     * This will be used to update whether investment income is shown in cash flow
     */
    @ReactMethod
    public void updateShowInvestmentIncomeInCashFlowPreference(Boolean showIncomeBasedReturns, Promise promise) {
        preferencesRequestType = PcapSSOUtilityModule.EnumPreferencesRequestType.UPDATE;
        preferencesPromise = promise;
        HashMap<String, Boolean> pref = new HashMap<String, Boolean>();
        // Same flow as the consent update, but this map's single key is
        // showInvestmentIncomeInCashFlow.
        pref.put("showInvestmentIncomeInCashFlow", showIncomeBasedReturns);
        BaseProfileManager.getInstance().updateUIPreferences(pref, this);
    }

    @Override
    public void onUIPreferenceRequestComplete() {
        // Reads and update requests both end here and resolve with the same five flags. For
        // example, after setting showInvestmentIncomeInCashFlow to false, JavaScript gets that
        // flag false plus the four other stored values.
        UIPreferences userPreferences = BaseProfileManager.getInstance().getUIPreferences();
        WritableMap res = Arguments.createMap();
        res.putBoolean("empowerCrossSellConsent", userPreferences.uiPreferences.empowerCrossSellConsent);
        res.putBoolean("showInvestmentIncomeInCashFlow", userPreferences.uiPreferences.showInvestmentIncomeInCashFlow);
        res.putBoolean("firstTimeForecastExperience", userPreferences.uiPreferences.firstTimeForecastExperience);
        res.putBoolean("firstTimePersonalSavingsStrategyWizard", userPreferences.uiPreferences.firstTimePersonalSavingsStrategyWizard);
        res.putBoolean("optedToAggregation", userPreferences.uiPreferences.optedToAggregation);
        preferencesPromise.resolve(res);
        preferencesPromise = null;
    }

    @Override
    public void onUIPreferenceRequestError(int errorCode, String message, List<PCError> errorList) {
        // The rejection code is always "Error"; errorCode and errorList are not forwarded.
        preferencesPromise.reject("Error", message);
        preferencesPromise = null;
    }

    /**
     * This will launch the MTR page
     */
    @ReactMethod
    public void startMTR() {
        // Launches MTR with no navigation object, unlike the two marketing launchers below, which
        // pass a PCEmpowerMTRNavigation.
        PCEmpowerMTRUtils.launchMTR(PcapSSOUtilityModule.reactContext.getCurrentActivity());
    }

    /**
     * This will launch the "Investment checkup" page in pcap app
     */
    @ReactMethod
    public void startInvestmentCheckup() {
        PCInvestmentCheckupUtils.launchInvestmentCheckup(PcapSSOUtilityModule.reactContext.getCurrentActivity());
    }

    /**
     * This will launch the MTR marketing page
     */
    @ReactMethod
    public void startPcapMTRMarketingPage(Promise promise) {
        enrollmentCompletePromise = promise;
        // Passes false to PCEmpowerMTRNavigation, where the enrollment variant passes true. The
        // promise is only ever resolved, by an enrollmentCompleted, unenrollCompleted or
        // selectEmpowerInPlanEnrollment broadcast.
        PCEmpowerMTRUtils.launchMTR(PcapSSOUtilityModule.reactContext.getCurrentActivity(), new PCEmpowerMTRNavigation(false));
    }

    /**
     * This will launch the MTR marketing page in the enrollment flow
     */
    @ReactMethod
    public void startPcapMTRMarketingPageInEnrollment(Promise promise) {
        enrollmentCompletePromise = promise;
        // Shares enrollmentCompletePromise with startPcapMTRMarketingPage, so starting one after
        // the other replaces the first caller's promise.
        PCEmpowerMTRUtils.launchMTR(PcapSSOUtilityModule.reactContext.getCurrentActivity(), new PCEmpowerMTRNavigation(true));
    }

    /**
     * This will launch the retirement planner page
     * */
    @ReactMethod
    public void startRetirementPlanner() {
        // A path segment becomes a display-location URI, which is mapped to an ActionContext and
        // navigated to. The next five launchers follow the same steps and differ only in the path,
        // such as "savings-planner/emergency-fund".
        ActionContext actionContext = AppNavigationUtils.actionContextForUri(UriUtils.getDisplayLocationUri("retirement-planner"));
        PCCoreUtils.navigateToActionContext(PcapSSOUtilityModule.reactContext.getCurrentActivity(), actionContext, new PCEmpowerNavigation());
    }

    /**
     * This will launch the savings planner page
     * */
    @ReactMethod
    public void startSavingsPlanner() {
        ActionContext actionContext = AppNavigationUtils.actionContextForUri(UriUtils.getDisplayLocationUri("savings-planner"));
        PCCoreUtils.navigateToActionContext(PcapSSOUtilityModule.reactContext.getCurrentActivity(), actionContext, new PCEmpowerNavigation());
    }

    /**
     * This will launch the savings planner Emergency fund page
     * */
    @ReactMethod
    public void startSavingsPlannerEmergencyFund() {
        ActionContext actionContext = AppNavigationUtils.actionContextForUri(UriUtils.getDisplayLocationUri("savings-planner/emergency-fund"));
        PCCoreUtils.navigateToActionContext(PcapSSOUtilityModule.reactContext.getCurrentActivity(), actionContext, new PCEmpowerNavigation());
    }

    /**
     * This will launch the savings planner Debt paydown page
     * */
    @ReactMethod
    public void startSavingsPlannerDebtPaydown() {
        ActionContext actionContext = AppNavigationUtils.actionContextForUri(UriUtils.getDisplayLocationUri("savings-planner/debt-paydown"));
        PCCoreUtils.navigateToActionContext(PcapSSOUtilityModule.reactContext.getCurrentActivity(), actionContext, new PCEmpowerNavigation());
    }

    /**
     * This will launch the cash flow income page
     * */
    @ReactMethod
    public void startCashFlowIncome() {
        ActionContext actionContext = AppNavigationUtils.actionContextForUri(UriUtils.getDisplayLocationUri("cash-flow/income"));
        PCCoreUtils.navigateToActionContext(PcapSSOUtilityModule.reactContext.getCurrentActivity(), actionContext, new PCEmpowerNavigation());
    }

    /**
     * This will launch the cash flow expense page
     * */
    @ReactMethod
    public void startCashFlowExpense() {
        ActionContext actionContext = AppNavigationUtils.actionContextForUri(UriUtils.getDisplayLocationUri("cash-flow/expense"));
        PCCoreUtils.navigateToActionContext(PcapSSOUtilityModule.reactContext.getCurrentActivity(), actionContext, new PCEmpowerNavigation());
    }

    @ReactMethod
    public void getOtherAccountsCardData(Promise promise) {
        // The map holds only the account types that exist. A user with just cash and loan accounts
        // gets cash, cashError, loan, loanError and status, and no keys for the other five types.
        WritableMap res = Arguments.createMap();
        // A non-null first-created date for a net-worth type means at least one account of that
        // type exists, and only then are its balance and error count added.
        if (AccountManager.getInstance(reactContext.getCurrentActivity()).dateForFirstCreatedAccountForNetWorthType(NetworthType.CASH) != null) {
            Double cash = AccountManager.getInstance(reactContext.getCurrentActivity()).getNetworthTypeBalance(NetworthType.CASH, null);
            // Error counts are looked up by ProductType, so each NetworthType is paired by hand
            // with its product type; CREDIT maps to Credit_Cards.
            Integer cashError = AccountManager.getInstance(reactContext.getCurrentActivity()).getProductTypeErrors(ProductType.Cash);
            res.putDouble("cash", cash);
            res.putInt("cashError", cashError);
        }
        if (AccountManager.getInstance(reactContext.getCurrentActivity()).dateForFirstCreatedAccountForNetWorthType(NetworthType.INVESTMENT) != null) {
            Double investment = AccountManager.getInstance(reactContext.getCurrentActivity()).getNetworthTypeBalance(NetworthType.INVESTMENT, null);
            Integer investmentError = AccountManager.getInstance(reactContext.getCurrentActivity()).getProductTypeErrors(ProductType.Investment);
            res.putDouble("investment", investment);
            res.putInt("investmentError", investmentError);
        }
        if (AccountManager.getInstance(reactContext.getCurrentActivity()).dateForFirstCreatedAccountForNetWorthType(NetworthType.CREDIT) != null) {
            Double creditCards = AccountManager.getInstance(reactContext.getCurrentActivity()).getNetworthTypeBalance(NetworthType.CREDIT, null);
            Integer creditCardError = AccountManager.getInstance(reactContext.getCurrentActivity()).getProductTypeErrors(ProductType.Credit_Cards);
            res.putDouble("creditCard", creditCards);
            res.putInt("creditCardError", creditCardError);
        }
        if (AccountManager.getInstance(reactContext.getCurrentActivity()).dateForFirstCreatedAccountForNetWorthType(NetworthType.LOAN) != null) {
            Double loan = AccountManager.getInstance(reactContext.getCurrentActivity()).getNetworthTypeBalance(NetworthType.LOAN, null);
            Integer loanError = AccountManager.getInstance(reactContext.getCurrentActivity()).getProductTypeErrors(ProductType.Loan);
            res.putDouble("loan", loan);
            res.putInt("loanError", loanError);
        }
        if (AccountManager.getInstance(reactContext.getCurrentActivity()).dateForFirstCreatedAccountForNetWorthType(NetworthType.MORTGAGE) != null) {
            Double mortgage = AccountManager.getInstance(reactContext.getCurrentActivity()).getNetworthTypeBalance(NetworthType.MORTGAGE, null);
            Integer mortgageError = AccountManager.getInstance(reactContext.getCurrentActivity()).getProductTypeErrors(ProductType.Mortgage);
            res.putDouble("mortgage", mortgage);
            res.putInt("mortgageError", mortgageError);
        }
        // Other assets and other liabilities report only a balance, with no error-count key.
        if (AccountManager.getInstance(reactContext.getCurrentActivity()).dateForFirstCreatedAccountForNetWorthType(NetworthType.OTHER_ASSETS) != null) {
            Double other = AccountManager.getInstance(reactContext.getCurrentActivity()).getNetworthTypeBalance(NetworthType.OTHER_ASSETS, null);
            res.putDouble("otherAssets", other);
        }
        if (AccountManager.getInstance(reactContext.getCurrentActivity()).dateForFirstCreatedAccountForNetWorthType(NetworthType.OTHER_LIABILITIES) != null) {
            Double otherLiabilities = AccountManager.getInstance(reactContext.getCurrentActivity()).getNetworthTypeBalance(NetworthType.OTHER_LIABILITIES, null);
            res.putDouble("otherLiabilities", otherLiabilities);
        }
        // status is always "SUCCESS" and the promise is never rejected here, so an empty account
        // list gives a map holding only status.
        res.putString("status", "SUCCESS");
        promise.resolve(res);
    }

    /**
     * One receiver serves all four registered actions; each branch settles at most one pending
     * promise and then clears its field.
     */
    private BroadcastReceiver pcapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "selectEmpowerAccountIntent":
                    // Broadcasts arriving when no navigation promise is waiting are dropped,
                    // including a repeat broadcast after the promise was already settled.
                    if (redirectAODPromise != null) {
                        WritableMap res = Arguments.createMap();

                        // If either extra is missing, the promise is rejected instead, and it is
                        // cleared below either way.
                        if (intent.hasExtra("contextId") && intent.hasExtra("planId")) {
                            String contextId = intent.getStringExtra("contextId");
                            String planId = intent.getStringExtra("planId");

                            res.putString("contextId", contextId);
                            res.putString("planId", planId);
                            // intentAction tells the JavaScript side which event resolved the
                            // promise, since enrollmentCompletePromise can also be resolved by
                            // three different actions.
                            res.putString("intentAction", "selectEmpowerAccount");
                            redirectAODPromise.resolve(res);
                        } else {
                            redirectAODPromise.reject("Error", "Missing contextId or planId");
                        }
                        redirectAODPromise = null;
                    }
                    break;
                // This case and the next two all resolve enrollmentCompletePromise. Only the first
                // to arrive takes effect, and later ones are ignored until a launcher stores a new
                // promise.
                case "enrollmentCompletedIntent":
                    if (enrollmentCompletePromise != null) {
                        WritableMap res = Arguments.createMap();
                        res.putString("intentAction", "enrollmentCompleted");
                        enrollmentCompletePromise.resolve(res);
                        enrollmentCompletePromise = null;
                    }
                    break;
                case "unenrollCompletedIntent":
                    if (enrollmentCompletePromise != null) {
                        WritableMap res = Arguments.createMap();
                        // Tagged unenrollCompleted so JavaScript can tell it apart from enrollment
                        // completion on the same shared promise.
                        res.putString("intentAction", "unenrollCompleted");
                        enrollmentCompletePromise.resolve(res);
                        enrollmentCompletePromise = null;
                    }
                    break;
                case "selectEmpowerInPlanEnrollmentIntent":
                    if (enrollmentCompletePromise != null) {
                        WritableMap res = Arguments.createMap();
                        // Tagged selectEmpowerInPlanEnrollment; like the two cases above, it
                        // resolves rather than rejects, with no extras read from the intent.
                        res.putString("intentAction", "selectEmpowerInPlanEnrollment");
                        enrollmentCompletePromise.resolve(res);
                        enrollmentCompletePromise = null;
                    }
                    break;
            }
        }
    };

}

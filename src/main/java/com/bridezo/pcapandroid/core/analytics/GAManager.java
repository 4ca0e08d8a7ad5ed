/*
 * Reports app screens, user properties and milestone events to Firebase Analytics through static
 * methods that share one static FirebaseAnalytics handle. initialize builds the single GAManager.
 * Its constructor fetches that handle, turns collection on and caches the version strings, but
 * only when PCCoreUtils.isPC() is true; until then every method that would reach Firebase returns
 * without effect. Screen helpers build a slash path with createTrackingName and pass it to
 * logScreenView, which logs a "select_content" event. Every event bundle starts from
 * GAManagerUtils.createDefaultBundle, so the shared client id, API client, timestamp and tracking
 * id go with each event.
 */
package com.bridezo.pcapandroid.core.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.BaseTrackingEventManager;
import com.bridezo.pcapandroid.core.model.FunnelAttributes;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.SPDataChangeDetails;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.AppUtils;

public class GAManager {
    /**
     * versionCode and versionName are filled once by the constructor; the null checks mean the
     * first context that reaches them decides their values.
     */
    public static String versionCode;
    public static String versionName;
    /**
     * Set by initialize and kept even when the constructor returned early on the isPC check, so
     * later initialize calls return it without repeating that check.
     */
    public static GAManager instance;
    /**
     * Shared by every static method; null means initialize has not run or isPC() was false, and
     * each Firebase call is skipped in that case.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Last stage passed to setUserStage; starting at "" lets the first non-empty stage through the
     * duplicate check.
     */
    public static String userStage = "";

    /**
     * Normally reached through initialize; constructing again repeats only the steps whose static
     * fields are still null.
     */
    public GAManager(Context context) {
        if (!PCCoreUtils.isPC()) {
            return;
        }
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
        }
        if (versionCode == null) {
            versionCode = AppUtils.getVersionCode(context);
        }
        if (versionName == null) {
            versionName = AppUtils.getVersionName(context);
        }
    }

    /**
     * Creates at most one GAManager; the context is used only on the first call.
     */
    public static GAManager initialize(Context context) {
        if (instance == null) {
            instance = new GAManager(context);
        }
        return instance;
    }

    /**
     * Copies funnel data into Firebase user properties, and sets nothing before firebaseAnalytics
     * exists. The three day counts are sent as decimal strings, e.g. daysSinceRegistration 12
     * becomes "12", while sales_type is left untouched when null.
     */
    public static void setFunnelAttributes(FunnelAttributes funnelAttributes) {
        if (funnelAttributes == null || firebaseAnalytics == null) {
            return;
        }

        if (funnelAttributes.salesType != null) {
            firebaseAnalytics.setUserProperty("sales_type", funnelAttributes.salesType);
        }

        String daysSinceAggregationQualified = Long.toString(funnelAttributes.daysSinceAggregationQualified);
        firebaseAnalytics.setUserProperty("days_since_aq", daysSinceAggregationQualified);

        String daysSinceQuestionnaireQualified = Long.toString(funnelAttributes.daysSinceQuestionnaireQualified);
        firebaseAnalytics.setUserProperty("days_since_qq", daysSinceQuestionnaireQualified);

        String daysSinceRegistration = Long.toString(funnelAttributes.daysSinceRegistration);
        firebaseAnalytics.setUserProperty("days_since_reg", daysSinceRegistration);
    }

    /**
     * Skips the call when stage matches the cached one ignoring case, so "Lead" after "LEAD" sends
     * nothing. The cache is updated even when Firebase is not ready, so a later call with the same
     * stage will not send it then either.
     */
    public static void setUserStage(String stage) {
        if (userStage.equalsIgnoreCase(stage)) {
            return;
        }

        userStage = stage;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty("user_stage", stage);
        }
    }

    /**
     * Logs a screen as a "select_content" event with content_type "app_screen". A null or empty
     * category drops the event entirely, while a null or empty name is replaced by a fixed default
     * name.
     */
    public static void logScreenView(String itemId, String itemCategory, String itemName) {
        if (firebaseAnalytics == null || itemCategory == null || itemCategory.isEmpty()) {
            return;
        }
        Bundle eventParams = GAManagerUtils.createDefaultBundle();
        eventParams.putString("content_type", "app_screen");
        eventParams.putString("item_id", itemId);
        eventParams.putString("item_category", itemCategory);
        eventParams.putString("item_name", (itemName == null || itemName.isEmpty()) ? "Example Finance" : itemName);
        firebaseAnalytics.logEvent("select_content", eventParams);
    }

    /**
     * Prefixes each part with "/" and joins them in order, e.g. ("accounts", "details", "42")
     * gives "/accounts/details/42"; with no parts the result is "", and a null part becomes
     * "/null".
     */
    public static String createTrackingName(String... trackingNames) {
        String result = "";
        for (String currentId : trackingNames) {
            result += "/" + currentId;
        }
        return result;
    }

    public static void didViewNetWorth() {
        String screenId = createTrackingName("net-worth");
        logScreenView(screenId, "net-worth", null);
    }

    public static void didViewAddAccount() {
        String screenId = createTrackingName("accounts", "add");
        logScreenView(screenId, "link-account", null);
    }

    public static void didViewAccountDetails(long accountId) {
        String screenId = createTrackingName("accounts", "details", Long.toString(accountId));
        logScreenView(screenId, "account-details", null);
    }

    public static void didViewAllTransactions() {
        String screenId = createTrackingName("all-transactions");
        logScreenView(screenId, "all-transactions", null);
    }

    public static void didViewCashFlow() {
        String screenId = createTrackingName("cash-flow");
        logScreenView(screenId, "cash-flow", null);
    }

    public static void didViewCashFlowIncome(long categoryId) {
        String screenId;
        // -1 selects the income overview; any other id tracks that category's detail screen, e.g.
        // 7 gives "/cash-flow/income/7" under "cash-flow-income-details".
        if (categoryId == -1) {
            screenId = createTrackingName("cash-flow", "income");
            logScreenView(screenId, "cash-flow-income", null);
        } else {
            screenId = createTrackingName("cash-flow", "income", Long.toString(categoryId));
            logScreenView(screenId, "cash-flow-income-details", null);
        }
    }

    public static void didViewCashFlowExpense(long categoryId) {
        String screenId;
        // Same -1 convention as didViewCashFlowIncome, here choosing between the expense overview
        // and one expense category.
        if (categoryId == -1) {
            screenId = createTrackingName("cash-flow", "expense");
            logScreenView(screenId, "cash-flow-expense", null);
        } else {
            screenId = createTrackingName("cash-flow", "expense", Long.toString(categoryId));
            logScreenView(screenId, "cash-flow-expense-details", null);
        }
    }

    public static void didViewCashFlowSpending(long goalId) {
        String screenId;
        // goalId -1 means the spending overview; any other goal id is appended to the path and
        // logged under "cash-flow-spending-details".
        if (goalId == -1) {
            screenId = createTrackingName("cash-flow", "spending");
            logScreenView(screenId, "cash-flow-spending", null);
        } else {
            screenId = createTrackingName("cash-flow", "spending", Long.toString(goalId));
            logScreenView(screenId, "cash-flow-spending-details", null);
        }
    }

    public static void didViewCashFlowSpendingSetMonthlyGoal() {
        String screenId = createTrackingName("cash-flow", "spending", "set-monthly-goal");
        // The category here is plain "spending", not a "cash-flow-" one, even though the path sits
        // under /cash-flow/spending.
        logScreenView(screenId, "spending", null);
    }

    /**
     * Logs only the default parameters; no goal value is attached.
     */
    public static void didSetCashFlowSpendingMonthlyGoal() {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            firebaseAnalytics.logEvent("set_monthly_goal", eventParams);
        }
    }
    
    public static void didViewPortfolio() {
        String screenId = createTrackingName("portfolio");
        logScreenView(screenId, "portfolio", null);
    }

    public static void didViewHoldings() {
        String screenId = createTrackingName("portfolio", "holdings");
        logScreenView(screenId, "holdings", null);
    }

    public static void didViewAllocation() {
        String screenId = createTrackingName("portfolio", "allocation");
        logScreenView(screenId, "allocation", null);
    }
    
    /**
     * postLoginAction becomes the item name, so a null or empty value falls back to the default
     * name in logScreenView.
     */
    public static void didViewPLA(String postLoginAction) {
        String screenId = createTrackingName("post-login-action");
        logScreenView(screenId, "post-login-action", postLoginAction);
    }
    
    /**
     * The notification title becomes item_name, with the same default-name fallback when null or
     * empty.
     */
    public static void didViewNotification(String notificationTitle) {
        String screenId = createTrackingName("notifications", "details");
        logScreenView(screenId, "notification-details", notificationTitle);
    }

    /**
     * Reuses the "select_content" event with content_type "external_website". Unlike logScreenView
     * it checks none of the values. The arguments map as parameter to item_id, childPage to
     * item_category and strategy to item_name.
     */
    public static void didViewExternalURL(String parameter, String strategy, String childPage) {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            eventParams.putString("content_type", "external_website");
            eventParams.putString("item_id", parameter);
            eventParams.putString("item_category", childPage);
            eventParams.putString("item_name", strategy);
            firebaseAnalytics.logEvent("select_content", eventParams);
        }
    }

    /**
     * The milestone events from here through userAggregated25K carry only the default bundle. Each
     * call logs again, as nothing here remembers that a milestone was already sent.
     */
    public static void didAggregateFirstAccount() {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            firebaseAnalytics.logEvent("user_aggregated_first_account", eventParams);
        }
    }

    public static void userAggregated100K() {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            firebaseAnalytics.logEvent("user_aggregated_100k", eventParams);
        }
    }

    public static void userPAV100K() {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            firebaseAnalytics.logEvent("user_pav_100k", eventParams);
        }
    }

    public static void user135K() {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            firebaseAnalytics.logEvent("user_135k", eventParams);
        }
    }

    public static void userAggregated150K() {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            firebaseAnalytics.logEvent("user_aggregated_150k", eventParams);
        }
    }

    public static void userAggregated25K() {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            firebaseAnalytics.logEvent("user_aggregated_25k", eventParams);
        }
    }

    /**
     * Copies the threshold, high-water-mark range and type strings from details into the bundle
     * under keys matching their field names.
     */
    public static void userQualified(SPDataChangeDetails details) {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            eventParams.putString("qualifiedThreshold", details.qualifiedThreshold);
            eventParams.putString("highWaterMarkRange", details.highWaterMarkRange);
            eventParams.putString("type", details.type);
            firebaseAnalytics.logEvent("user_qualified", eventParams);
        }
    }

    /**
     * Logs twice: a screen view through logScreenView and a separate "viewed_retirement_planner"
     * event, each with its own default bundle and timestamp.
     */
    public static void didViewFinancialForecast() {
        String screenId = createTrackingName("retirement-planner");
        logScreenView(screenId, "retirement-planner", null);

        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            firebaseAnalytics.logEvent("viewed_retirement_planner", eventParams);
        }
    }

    /**
     * item_id is the localized disclaimer string, and item_category is the tracking component that
     * BaseTrackingEventManager returns for the forecast screen; only item_name varies, carrying
     * the goal label.
     */
    public static void didInteractForecastMultiStepForm(String goalLabel) {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            eventParams.putString("item_name", goalLabel);
            eventParams.putString("item_id", StringUtils.getResourceString(R.string.disclaimer));
            eventParams.putString("item_category", BaseTrackingEventManager.getInstance().getTrackingEventComponent(NavigationCode.AppNavigationScreenFinancialForecast, BaseFragment.class, null));
            firebaseAnalytics.logEvent("form_first_use", eventParams);
        }
    }

    /**
     * Same item_id and item_category as didInteractForecastMultiStepForm, but with a fixed
     * item_name and the "info" event name.
     */
    public static void didClickForecastDisclaimer() {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            eventParams.putString("item_name", "Retirement Planner");
            eventParams.putString("item_id", StringUtils.getResourceString(R.string.disclaimer));
            eventParams.putString("item_category", BaseTrackingEventManager.getInstance().getTrackingEventComponent(NavigationCode.AppNavigationScreenFinancialForecast, BaseFragment.class, null));
            firebaseAnalytics.logEvent("info", eventParams);
        }
    }

    /**
     * Like didViewFinancialForecast, this logs a screen view followed by a separate
     * "viewed_recommendations" event.
     */
    public static void didViewRecommendation() {
        String screenId = createTrackingName("recommendation");
        logScreenView(screenId, "recommendation", null);

        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            firebaseAnalytics.logEvent("viewed_recommendations", eventParams);
        }
    }

    public static void didClickForecastEngagement(String id) {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            // TextUtils.isEmpty treats null and "" alike, so a missing id leaves item_id out of
            // the bundle instead of storing an empty value.
            if (!TextUtils.isEmpty(id)) {
                eventParams.putString("item_id", id);
            }
            eventParams.putString("item_category", BaseTrackingEventManager.getInstance().getTrackingEventComponent(NavigationCode.AppNavigationScreenFinancialForecast, BaseFragment.class, null));
            firebaseAnalytics.logEvent("engagements", eventParams);
        }
    }

    /**
     * id and label are each added only when non-empty; item_category is always the forecast screen
     * component.
     */
    public static void didClickForecastDataAction(String id, String label) {
        if (firebaseAnalytics != null) {
            Bundle eventParams = GAManagerUtils.createDefaultBundle();
            if (!TextUtils.isEmpty(id)) {
                eventParams.putString("item_id", id);
            }
            if (!TextUtils.isEmpty(label)) {
                eventParams.putString("item_name", label);
            }
            eventParams.putString("item_category", BaseTrackingEventManager.getInstance().getTrackingEventComponent(NavigationCode.AppNavigationScreenFinancialForecast, BaseFragment.class, null));
            firebaseAnalytics.logEvent("data_actions", eventParams);
        }
    }

}

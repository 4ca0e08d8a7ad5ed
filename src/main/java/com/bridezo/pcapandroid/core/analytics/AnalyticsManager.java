package com.bridezo.pcapandroid.core.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.ScreenMapValue;
import com.bridezo.pcapandroid.core.net.PCServerEnvironmentUtils;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.PCCoreUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for common events tracked in Mixpanel
 * and gateway for GA (Google Analytics) requests
 */
public class AnalyticsManager {

    /**
     * Created lazily by getInstance. Most tracking methods here are static and do not need it.
     */
    public static AnalyticsManager instance;

    /**
     * Null until getMixPanelToken first runs. Because the field is public and static, assigning it
     * beforehand overrides the environment choice.
     */
    public static String MIXPANEL_TOKEN;

    public int count = 0;
    /**
     * Last stage accepted by setUserStage. It is used to skip duplicate GA updates.
     */
    public String userStage;

    /**
     * Creates the shared instance on the first call. Later calls return the same object.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Requests the Mixpanel client first, which does nothing useful on non-PC builds, and then
     * initializes GA.
     */
    public static void initialize(Context context) {
        AnalyticsManager.getMixpanelAPI(context);
        GAManager.initialize(context);

    }

    /**
     * Wrapper for MixpanelAPI instance method getInstance()
     *
     * @param context application Context
     * @return MixpanelAPI instance, or null if this is not a PC build
     */
    public static MixpanelAPI getMixpanelAPI(Context context) {
        // Non-PC builds get no Mixpanel client, which makes postEvent drop every event.
        if (!PCCoreUtils.isPC()) {
            return null;
        }

        return MixpanelAPI.getInstance(context, getMixPanelToken(context));
    }

    /**
     * Retrieves Mixpanel project token for the current build
     *
     * @param context applicaiton Context
     * @return MixPanel token as String
     */
    public static String getMixPanelToken(Context context) {
        // The token is chosen once per process, from the environment at the first call. A later
        // environment change does not switch it.
        if (MIXPANEL_TOKEN == null) {
            if (PCServerEnvironmentUtils.isProduction(context)) {
                MIXPANEL_TOKEN = "YOUR_MIXPANEL_PROD_TOKEN";
            } else {
                MIXPANEL_TOKEN = "YOUR_MIXPANEL_DEV_TOKEN";
            }
        }
        return MIXPANEL_TOKEN;
    }

    /**
     * Sets user stage for analytics
     *
     * @param userStageNew new user stage to track
     */
    public void setUserStage(String userStageNew) {
        // A null stage is ignored, so an existing stage cannot be cleared here.
        if (userStageNew == null) {
            return;
        }
        // GA is notified only when the stage actually changes.
        if (userStage == null || !userStage.equals(userStageNew)) {
            userStage = new String(userStageNew);
            GAManager.setUserStage(userStage);
        }
    }

    /**
     * Tracks Click on Schedule a Call event in Mixpanel
     *
     * @param context     Application Context
     * @param component   MixPanel tag for component
     * @param subcomponent MixPanel tag for subcomponent
     * @param action      MixPanel tag for action
     */
    public void clickScheduleCall(Context context, String component, String subcomponent, String action) {
        String eventType = "Click on Schedule a Call";
        Map<String, Object> properties = new HashMap<>();
        // The empty map adds nothing. The event carries only component, subcomponent and source.
        postEvent(context, eventType, component, subcomponent, action, properties);
    }

    /**
     * Tracks Click on Edit Investment Profile event in Mixpanel
     *
     * @param context   Application Context
     * @param component MixPanel tag for component
     * @param page      MixPanel tag for page
     */
    public void clickEditInvestmentProfile(Context context, String component, String page) {
        String eventType = "Click on Edit Investment Profile";
        // page is sent as the "subcomponent" property, as in the other methods that take a page.
        postEvent(context, eventType, component, page, null);
    }

    /**
     * Wrapper for clickGenericButton(Context, String, String, String, String, String)
     *
     * @param context   Application Context
     * @param event     description of event
     * @param buttonUrl url of button item
     * @param component MixPanel tag for component
     * @param page      MixPanel tag for page
     */
    public void clickGenericButton(Context context, String event, String buttonUrl, String component, String page) {
        clickGenericButton(context, event, buttonUrl, component, page, null);
    }

    /**
     * Tracks Click on generic button event in Mixpanel
     *
     * @param context   Application Context
     * @param event     description of event
     * @param buttonUrl url of button item
     * @param component MixPanel tag for component
     * @param page      MixPanel tag for page
     * @param action    MixPanel details for specific click action
     */
    public void clickGenericButton(Context context, String event, String buttonUrl, String component, String page, String action) {
        // Builds the name from the caller's label. For example, "Help" gives "Click on Help".
        String eventType = "Click on " + event;
        Map<String, Object> properties = new HashMap<>();
        // button_url is left out when empty or null rather than sent blank.
        if (!TextUtils.isEmpty(buttonUrl)) {
            properties.put("button_url", buttonUrl);
        }
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Tracks Click on Disclaimer
     *
     * @param context   Application Context
     * @param component Mixpanel component
     * @param page      Mixpanel page
     */
    public static void clickDisclaimer(Context context, String component, String page) {
        String eventType = "Click on Disclaimer";
        // component must be non-null, because it is compared with equals after the event is
        // posted.
        postEvent(context, eventType, component, page, null);

        // Add GA events
        if (component.equals("Retirement Planner") || component.equals("Recommendations")) {
            // Only the Retirement Planner and Recommendations components report the forecast
            // disclaimer to GA.
            GAManager.didClickForecastDisclaimer();
        }
    }

    /**
     * Tracks Click on FAQ
     *
     * @param context   Application Context
     * @param component application component
     * @param page      application page
     */
    public void clickFAQ(Context context, String component, String page) {
        String eventType = "Click on FAQ";
        postEvent(context, eventType, component, page, null);
    }

    /**
     * Tracks Click on Account Selector
     *
     * @param context Application Context
     */
    public void clickAccountSelector(Context context) {
        String eventType = "Click on Account Selector";
        String component = "Account Selector";
        String page = null;
        String action = null;
        postEvent(context, eventType, component, page, action);
    }

    /**
     * Tracks View FI Search Screen
     *
     * @param context Application Context
     */
    public void viewAddAccountSearchScreen(Context context) {
        String eventType = "View FI Search Screen";
        String component = "Link Account";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        // Every Link Account event in this class sends is_first_use as the string "False".
        properties.put("is_first_use", "False");
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Tracks Click on popular FI
     *
     * @param context Application Context
     * @param fiName  name of the popular Financial Institution
     */
    public void clickAddAccountPopularFI(Context context, String fiName) {
        String eventType = "Click on Popular FI";
        String component = "Link Account";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("is_first_use", "False");
        // A null fiName is still stored. HashMap accepts null values, and postEvent forwards the
        // map as it is.
        properties.put("fi_name", fiName);

        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Track Financial Institution Search
     *
     * @param context Application Context
     * @param input   user's search text
     */
    public void searchAddAccountFI(Context context, String input) {
        String eventType = "Search FI";
        String component = "Link Account";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("is_first_use", "False");
        properties.put("search", input);
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Track Financial Instiution Search Result Selection
     *
     * @param context Application Context
     * @param inputSearch   String the user input in the search
     * @param fiName   String the fi they selected
     */
    public void clickAddAccountFISearchResult(Context context, String inputSearch, String fiName) {
        String eventType = "Click on FI Search Result";
        String component = "Link Account";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("is_first_use", "False");
        properties.put("search", inputSearch);
        properties.put("fi_name", fiName);
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Tracks Click on View Add Account Credentials Screen
     *
     * @param context Application Context
     * @param fiName  name of the Fianacial Institution we are adding the account for
     */
    public void viewAddAccountCredentialsScreen(Context context, String fiName) {
        String eventType = "View FI Credentials";
        String component = "Link Account";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("is_first_use", "False");
        properties.put("fi_name", fiName);
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Tracks Submit Financial Institution Credentials
     *
     * @param context       Application Context
     * @param errorStatus   An instance of the status of an error
     * @param fiName        Name of the Financial Institution
     */
    public void submitAddAccountCredentials(Context context, MixpanelConstants.MixPanelSuccessStatus errorStatus, String fiName) {
        String eventType = "Submit FI Credentials";
        String component = "Link Account";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("is_first_use", "False");
        properties.put("fi_name", fiName);
        // confirm_success is set only for TRUE or FALSE. Any other status, including null, leaves
        // it out.
        if (errorStatus == MixpanelConstants.MixPanelSuccessStatus.TRUE) {
            properties.put("confirm_success", "True");
        } else if (errorStatus == MixpanelConstants.MixPanelSuccessStatus.FALSE) {
            properties.put("confirm_success", "False");
        }
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Tracks Clicked on Add Manual Account button
     *
     * @param context Application Context
     */
    public void clickAddManualAccount(Context context) {
        String eventType = "Click on Add Manual Account";
        String component = "Link Account";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("is_first_use", "False");
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Tracks FI account aggregation success
     *
     * @param context               Application Context
     * @param fiName                Name of the Financial Institution
     * @param siteId                Identifier for the Financial Institution
     * @param userProductId         Identifier for the product
     * @param lastRefreshed         Time the Financial Institution was last refreshed
     * @param currentAccountCount   Number of accounts after the update
     */
    public void addAccountAggregationSuccess(Context context, String fiName, Long siteId,
                                             Long userProductId, Long lastRefreshed, Integer currentAccountCount) {
        String eventType = "FI Agg Success";
        String component = "Link Account";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("is_first_use", "False");
        properties.put("fi_name", fiName);
        // Boxed ids, timestamps and counts are put into the map even when null.
        properties.put("site_id", siteId);
        properties.put("user_product_id", userProductId);
        properties.put("last_refreshed", lastRefreshed);
        properties.put("number_of_accounts", currentAccountCount);
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Tracks fail state of Add Account Aggregation
     *
     * @param context            Application Context
     * @param fiName             Name of the Financial Institution
     * @param siteId             Identifier for the Financial Institution
     * @param userProductId      Identifier for the product
     * @param nextAction         Action to be taken after failure
     * @param currentAccountsCount Number of accounts after the update
     */
    public void addAccountAggregationFail(Context context, String fiName, Long siteId, Long userProductId,
                                          String nextAction, Integer currentAccountsCount) {
        String eventType = "FI Agg Fail";
        String component = "Link Account";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("is_first_use", "False");
        properties.put("fi_name", fiName);
        properties.put("site_id", siteId);
        properties.put("user_product_id", userProductId);
        properties.put("next_action", nextAction);
        properties.put("number_of_accounts", currentAccountsCount);
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Tracks Submit Support Ticket
     *
     * @param context   Application Context
     * @param component Mixpanel component
     * @param account   Account associated with the ticket submission
     * @param success   true/false if successful
     */
    public void submitSupportTicket(Context context, String component, String account, boolean success) {
        String eventType = "Support Tick Sent";
        String page = null;
        String action = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("account_id", account);
        // Sent as the strings "True" or "False", not as a boolean.
        properties.put("confirm_success", success ? "True" : "False");
        postEvent(context, eventType, component, page, action, properties);
    }

    /**
     * Track user interaction with user message.
     *
     * @param context      Application Context
     * @param messageId    MixPanel property ID for user message id
     * @param messageTitle MixPanel property ID for user message title
     * @param template     MixPanel property ID for user message template
     */
    public void viewUserMessage(Context context, String component, Long messageId,
                                String messageTitle, String template, String campaignTags, String action) {
        String eventType = "View User Message";
        String page = null;
        Map<String, Object> properties = new HashMap<>();
        // Id and template are always included, even if null. Title and tags are included only when
        // non-empty.
        properties.put("user_message_id", messageId);
        properties.put("user_message_template", template);
        if (!TextUtils.isEmpty(messageTitle)) {
            properties.put("user_message_title", messageTitle);
        }
        if (!TextUtils.isEmpty(campaignTags)) {
            properties.put("campaign_tags", campaignTags);
        }
        postEvent(context, eventType, component, page, action, properties);

        // Track GA view for post login actions and notifications; banners and dashboard messages are skipped
        if (!TextUtils.isEmpty(component)) {
            if (component.equals("User Message Post Login Action")) {
                GAManager.didViewPLA(template);
            } else if (component.equals("User Message Banner")
                    || component.equals("User Message on Dashboard")) {
                // Do not track view analytics
            } else {
                GAManager.didViewNotification(template);
            }
        } else {
            // An empty or null component is counted as a notification view.
            GAManager.didViewNotification(template);
        }
    }

    /**
     * Tracks Click on a Settings Section
     *
     * @param context Application Context
     * @param section name of the settings section
     */
    public void clickSettingsSection(Context context, String section) {
        // For example, section "Security" gives "Click on Security".
        String eventName = "Click on " + section;
        String component = "Settings";
        String subcomponent = "Settings";
        String action = null;

        postEvent(context, eventName, component, subcomponent, action);
    }

    // Navigation tracking

    /**
     * Tracks Menu Navigation
     * @param context
     * @param navigationCode MenuItemNavigationCode
     */
    public void clickNavigationFromMenu(Context context, NavigationCode navigationCode) {
        MixpanelEventFlag.MenuEventFlag event = null;
        String menuItemKey = "";
        // navigationCode must be non-null, because switching on a null enum throws
        // NullPointerException.
        switch (navigationCode) {
            case AppNavigationScreenAccounts:
                menuItemKey = "Net Worth";
                event = MixpanelEventFlag.MenuEventFlag.DASHBOARD_VISITED;
                break;
            case AppNavigationScreenAllTransactions:
                menuItemKey = "Transactions";
                event = MixpanelEventFlag.MenuEventFlag.TRANSACTIONS_VISITED;
                break;
            case AppNavigationScreenCashFlow:
                menuItemKey = "Cash Flow";
                event = MixpanelEventFlag.MenuEventFlag.CASH_FLOW_VISITED;
                break;
            case AppNavigationScreenBudgetSpending:
                menuItemKey = "Budgeting";
                event = MixpanelEventFlag.MenuEventFlag.BUDGETING_VISITED;
                break;
            case AppNavigationScreenPortfolio:
                menuItemKey = "Portfolio";
                event = MixpanelEventFlag.MenuEventFlag.PORTFOLIO_VISITED;
                break;
            case AppNavigationScreenMyStrategy:
                menuItemKey = "Strategy";
                event = MixpanelEventFlag.MenuEventFlag.STRATEGY_VISITED;
                break;
            case AppNavigationScreenHoldings:
                menuItemKey = "Holdings";
                event = MixpanelEventFlag.MenuEventFlag.HOLDINGS_VISITED;
                break;
            case AppNavigationScreenAllocation:
                menuItemKey = "Allocation";
                event = MixpanelEventFlag.MenuEventFlag.ALLOCATION_VISITED;
                break;
            case AppNavigationScreenSectors:
                menuItemKey = "US Sectors";
                event = MixpanelEventFlag.MenuEventFlag.US_SECTORS_VISITED;
                break;
            case AppNavigationScreenInvestmentCheckupAllocation:
                menuItemKey = "Investment Checkup";
                event = MixpanelEventFlag.MenuEventFlag.ALLOCATION_CHECKUP_VISITED;
                break;
            case AppNavigationScreenInvestmentCheckupCosts:
                menuItemKey = "Costs Checkup";
                event = MixpanelEventFlag.MenuEventFlag.COSTS_CHECKUP_VISITED;
                break;
            case AppNavigationScreenInvestmentCheckupStocks:
                menuItemKey = "Stocks Checkup";
                event = MixpanelEventFlag.MenuEventFlag.STOCKS_CHECKUP_VISITED;
                break;
            case AppNavigationScreenAdvisor:
                menuItemKey = "Financial Advisor";
                event = MixpanelEventFlag.MenuEventFlag.ADVISOR_PAGE_VISITED;
                break;
            case AppNavigationScreenMarketCommentary:
                menuItemKey = "Resources";
                event = MixpanelEventFlag.MenuEventFlag.RESOURCES_VISITED;
                break;
            case AppNavigationScreenShareReferral:
                menuItemKey = "Share Referral";
                event = MixpanelEventFlag.MenuEventFlag.SHARE_REFERRAL_VISITED;
                break;
            case AppNavigationScreenSettings:
                menuItemKey = "Settings";
                event = MixpanelEventFlag.MenuEventFlag.SETTINGS_VISITED;
                break;
            case AppNavigationScreenNotifications:
                menuItemKey = "Notifications";
                event = MixpanelEventFlag.MenuEventFlag.NOTIFICATIONS_VISITED;
                break;
            // Unlisted screens leave the key empty. The overload below then returns without
            // sending an event or recording a first-visit flag.
            default:
                break;
        }
        AnalyticsManager.getInstance().clickNavigationFromMenu(context, menuItemKey, event);
    }

    /**
     * Posts a menu item click.
     * <blockquote>Mixpanel event name Format: Click on <strong>%s</strong>;<br>param:<br>"component":"Menu",
     * "First Time": "False"/"True",<br>Example of full JSONObject:<br>
     * { "component":"Menu","event":"Click on Holdings","First Time": "False" }</blockquote>
     *
     * @param menuItemKey Name of the item that was clicked
     * @param event       Indicate if item already visited
     *                    {@link com.bridezo.pcapandroid.core.analytics.MixpanelEventFlag.MenuEventFlag}
     */
    public final void clickNavigationFromMenu(Context context, String menuItemKey, MixpanelEventFlag.MenuEventFlag event) {
        // Returning before the first-visit check leaves the flag unrecorded for unnamed items.
        if (TextUtils.isEmpty(menuItemKey)) return;

        String eventName = "Click on " + menuItemKey;
        // check the event if first time visited or not
        String firstTimeVisited = isFirstTimeVisitingComponent(context, event, MixpanelEventFlag.EventFlagType.MENU_EVENT_FLAG);
        Map<String, Object> properties = new HashMap<>();
        // "True" only on the first click for this flag. That call records the flag, so every later
        // click sends "False".
        properties.put("First Time", firstTimeVisited);
        postEvent(context, eventName, "Menu", null, null, properties);
    }

    /**
     * Check if the component is visited for the first time, and records it as visited
     * @param context
     * @param eventFlag
     * @param eventFlagType MixpanelEventFlag.EventFlagType
     * @return "True" if the flag was not recorded yet, otherwise "False"
     */
    public final String isFirstTimeVisitingComponent(Context context, Enum eventFlag, MixpanelEventFlag.EventFlagType eventFlagType) {
        // Check-and-set, so calling this only to read the state also records the visit. The result
        // is a string because it is sent directly as a property value.
        MixpanelEventFlag mixpanelEventFlag = MixpanelEventFlag.getInstance(context);
        // if not recorded yet, add it to MixpanelEventFlag
        if (!mixpanelEventFlag.containsEventStatusFlagChecked(eventFlag, eventFlagType)) {
            mixpanelEventFlag.setEventStatusFlag(eventFlag, eventFlagType);
            return "True";
        } else {
            return "False";
        }
    }

    //region CompletenessMeter

    /**
     * Wrapper for postEvent(Context, String, String, String, String, Map<String, Object>) for Completeness Meter.
     * @param context application context
     * @param nextStep the view that will be displayed after clicking next step
     * @param key the tip's key
     * @param currentScore the completeness score before selecting next step
     */
    public static void clickCompletenessMeterNextStep(@NonNull Context context, @NonNull String nextStep, @NonNull String key, double currentScore) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Next Step", nextStep);
        properties.put("Action Key", key);
        // The score is sent as text. For example, 42.5 becomes "42.5".
        properties.put("Current Score", String.valueOf(currentScore));
        // No component, subcomponent or source, so the event carries only these properties.
        postEvent(context, "Click on Completeness Meter Next Step", null, null, null, properties);
    }

    /**
     * Wrapper for postEvent(Context, String, String, String, String, Map<String, Object>) for Completeness Meter.
     * @param context application context
     * @param fromTip the source of next tip click
     * @param key the next tip key
     * @param currentScore the completeness score before selecting next tip
     */
    public static void clickCompletenessMeterNextTip(@NonNull Context context, @NonNull String fromTip, @NonNull String key, double currentScore) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("From Tip", fromTip);
        properties.put("Action Key", key);
        properties.put("Current Score", String.valueOf(currentScore));
        postEvent(context, "Click on Completeness Meter Card Next Tip", null, null, null, properties);
    }

    /**
     * Wrapper for postEvent(Context, String, String, String, String, Map<String, Object>) for Completeness Meter.
     * @param context application context
     * @param nextStep the view that will be displayed after clicking next step
     * @param key the tip's key
     * @param currentScore the completeness score before selecting next step
     * @param source the source of next tip click
     */
    public static void clickCompletenessMeterUnavailableTip(@NonNull Context context, @NonNull String nextStep, @NonNull String key, double currentScore, @NonNull String source) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Next Step", nextStep);
        properties.put("Action Key", key);
        properties.put("Current Score", String.valueOf(currentScore));
        properties.put("From Tip", source);
        postEvent(context, "Click on Completeness Meter Unavailable Tooltip", null, null, null, properties);
    }

    /**
     * Wrapper for postEvent(Context, String, String, String, String, Map<String, Object>) for Completeness Meter.
     * @param context application context
     * @param key the tip's key
     */
    public static void clickCompletenessMeterTipSkip(@NonNull Context context, @NonNull String key) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Action Key", key);
        postEvent(context, "Click on Completeness Meter Skip", null, null, null, properties);
    }

    //endregion CompletenessMeter

    /**
     * Wrapper for postEvent(Context, String, String, String, String, Map<String, Object>) with a null properties Map.
     *
     * @see AnalyticsManager#postEvent(Context, String, String, String, String, Map)
     */
    public static void postEvent(Context context, String eventName, String component, String subcomponent,
                                 String action) {
        // Same as the full overload, with no extra properties.
        postEvent(context, eventName, component, subcomponent, action, null);
    }

    /**
     * Wrapper for dispatching MixpanelAPI event
     * <p>
     * String component and page are optional but should be used if possible to describe where the event occurred.
     *
     * @param context     Application Context
     * @param eventName   Required Event Name i.e. Click on Login
     * @param component   Context for a What View/Section
     * @param subcomponent Context for a Where View/Sub-Section
     * @param action      Source of the event, sent as "source"
     * @param properties  Optional additional properties in a Map of Object values
     */
    public static void postEvent(Context context, String eventName, String component, String subcomponent,
                                 String action, Map<String, Object> properties) {
        // Null for non-PC builds. Such events are dropped here without error.
        MixpanelAPI mixpanelAPI = getMixpanelAPI(context);

        // An event with an empty or null name is also dropped.
        if (mixpanelAPI == null || TextUtils.isEmpty(eventName)) {
            return;
        }

        Map<String, Object> propertiesToSend = new HashMap<>();

        if (!TextUtils.isEmpty(component)) {
            propertiesToSend.put("component", component);
        }

        if (!TextUtils.isEmpty(subcomponent)) {
            propertiesToSend.put("subcomponent", subcomponent);
        }

        if (!TextUtils.isEmpty(action)) {
            propertiesToSend.put("source", action);
        }

        // Caller properties are added last, so a key such as "component" or "source" in the map
        // replaces the value set above.
        if (properties != null && !properties.isEmpty()) {
            propertiesToSend.putAll(properties);
        }

        // With nothing to attach, the plain track call is used instead of trackMap.
        if (!propertiesToSend.isEmpty()) {
            mixpanelAPI.trackMap(eventName, propertiesToSend);
        } else {
            mixpanelAPI.track(eventName);
        }
    }

    public static void clickPreview(Context context, String component, String page, String buttonLabel) {
        final String EVENT_NAME = "Click on Preview";
        Map<String, Object> properties = new HashMap<>();
        if (!TextUtils.isEmpty(buttonLabel)) {
            properties.put("button_label", buttonLabel);
        }
        // component must be non-null, because it is compared with equals after the event is
        // posted.
        postEvent(context, EVENT_NAME, component, page, null, properties);
        // Google Analytics event tracking
        if (component.equals("Retirement Planner Edit Profile")) {
            // Only "Retirement Planner Edit Profile" maps to Profile. Every other component
            // reports Assumptions.
            GAManager.didClickForecastDataAction("Preview", "Profile");
        } else {
            GAManager.didClickForecastDataAction("Preview", "Assumptions");
        }
    }

    public void clickForecastSeeRecommendation(Context context, String component) {
        String eventName = "Click on See Recommendations";
        // check the event if first time visited or not
        String firstTimeVisit = isFirstTimeVisitingComponent(context, MixpanelEventFlag.RetirementPlannerEventFlag.SEE_RECOMMENDATIONS_CLICKED, MixpanelEventFlag.EventFlagType.RETIREMENT_PLANNER_EVENT_FLAG);
        Map<String, Object> properties = new HashMap<>();
        // The flag is recorded by the call above, so only the first click sends "True".
        properties.put("First Time", firstTimeVisit);
        String action = null;
        postEvent(context, eventName, component, null, action, properties);
        // Google analytics event tracking
        GAManager.didClickForecastEngagement("Recommendations");
    }

    public static void clickForecastResetMyLifeProfileChanges(Context context) {
        final String EVENT_NAME = "Click on Reset";
        final String COMPONENT_NAME = "Retirement Planner";
        // No subcomponent or source is sent. Only the component accompanies the event.
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Reset", "Retirement Plan");
    }

    public static void clickForecastSaveMyLifeProfileChanges(Context context) {
        final String EVENT_NAME = "Click on Save as My Plan";
        final String COMPONENT_NAME = "Retirement Planner";
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Save", "Retirement Plan");
    }

    public static void clickForecastEditProfile(Context context) {
        final String EVENT_NAME = "Click on Edit Profile";
        final String COMPONENT_NAME = "Retirement Planner";
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Edit", "Profile");
    }

    public static void clickForecastNextProfile(Context context) {
        final String EVENT_NAME = "Click on Next";
        final String COMPONENT_NAME = "Retirement Planner";
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Next", "Profile");
    }

    public static void clickForecastSaveProfile(Context context) {
        final String EVENT_NAME = "Click on Save Profile";
        final String COMPONENT_NAME = "Retirement Planner";
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Save", "Profile");
    }


    public static void clickForecastEditAssumptions(Context context) {
        final String EVENT_NAME = "Click on Edit Assumptions";
        final String COMPONENT_NAME = "Retirement Planner";
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Edit", "Assumptions");
    }

    public static void clickForecastSaveAssumptions(Context context) {
        final String EVENT_NAME = "Click on Save Assumptions";
        final String COMPONENT_NAME = "Retirement Planner";
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Save", "Assumptions");
    }

    public static void selectForecastNewGoal(Context context, String goalType, String goalCategory) {
        // Unlike preview, remove and save, this goal event has no GA counterpart.
        final String EVENT_NAME = "Click New Goal Selection";
        final String COMPONENT_NAME = "Retirement Planner Edit Goal";
        Map<String, Object> properties = new HashMap<>();
        properties.put("goal_type", goalType);
        properties.put("goal_category", goalCategory);
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null, properties);
    }

    public static void clickForecastPreviewGoal(Context context, String goalType, String goalCategory) {
        final String EVENT_NAME = "Click on Preview";
        final String COMPONENT_NAME = "Retirement Planner Edit Goal";
        Map<String, Object> properties = new HashMap<>();
        properties.put("goal_type", goalType);
        properties.put("goal_category", goalCategory);
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null, properties);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Preview", goalCategory);
    }

    public static void clickForecastRemoveGoal(Context context, String goalType, String goalCategory) {
        final String EVENT_NAME = "Click on Remove";
        final String COMPONENT_NAME = "Retirement Planner Edit Goal";
        Map<String, Object> properties = new HashMap<>();
        properties.put("goal_type", goalType);
        properties.put("goal_category", goalCategory);
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null, properties);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Remove", goalCategory);
    }

    public static void clickForecastSaveGoal(Context context, String goalType, String goalCategory) {

        final String EVENT_NAME = "Click on Save";
        final String COMPONENT_NAME = "Retirement Planner Edit Goal";
        Map<String, Object> properties = new HashMap<>();
        properties.put("goal_type", goalType);
        properties.put("goal_category", goalCategory);
        postEvent(context, EVENT_NAME, COMPONENT_NAME, null, null, properties);
        // Google Analytics event tracking
        GAManager.didClickForecastDataAction("Save", goalCategory);
    }

    public static void clickBenchmarkSelect(Context context, String component, String page, String label, String benchmark) {
        final String EVENT_NAME = "Click on Benchmark";
        Map<String, Object> properties = new HashMap<>();
        properties.put("label", label);
        // label and benchmark_name are put into the map even when null.
        properties.put("benchmark_name", benchmark);
        postEvent(context, EVENT_NAME, component, page, null, properties);
    }

    public static void clickBenchmarkIndexInfo(Context context, String benchmark) {
        final String EVENT_NAME = "Click on Benchmark Indices Info";
        Map<String, Object> properties = new HashMap<>();
        properties.put("benchmark_name", benchmark);
        postEvent(context, EVENT_NAME, null, null, null, properties);
    }

    public static void postSetInterfaceStyle(Context context, boolean darkMode) {
        final String EVENT_NAME = "Set Interface Style";
        Map<String, Object> properties = new HashMap<>();
        // Sent as lowercase "true" or "false", unlike the "True" and "False" strings used by other
        // events.
        properties.put("dark_mode", Boolean.valueOf(darkMode).toString());
        postEvent(context, EVENT_NAME, null, null, null, properties);
    }

    public static void postViewEvent(Context context, NavigationCode navigationCode) {
        ScreenMapValue.ScreenMapMixpanelProps mixpanelProps = getMixpanelPropsForNavigationCode(navigationCode);

        // Screens missing from the screen map, or mapped without Mixpanel props, send nothing.
        if (mixpanelProps == null) {
            return;
        }

        String eventName = mixpanelProps.eventName;
        if (!TextUtils.isEmpty(eventName)) {
            // Navigation-driven views send no source.
            postViewEvent(context, eventName, mixpanelProps.component, null);
        }
    }

    public static void postViewEvent(Context context, String screen, String component, String action) {
        postViewEvent(context, screen, component, action, null);
    }

    /**
     * Wrapper for a View "What" event in MixPanel. This is meant for Views/Sections/Screens that can be entered by
     * the user.
     *
     * @param context     Application Context
     * @param screen      the screen that was viewed/entered
     * @param component   What View/Screen
     * @param action      Source of the event
     * @param properties  Additional properties to send
     */
    public static void postViewEvent(Context context, String screen, String component,
                                     String action, Map<String, Object> properties) {
        // For example, screen "Tutorial" becomes "View Tutorial". A null screen formats as "View
        // null", so the event is still sent.
        String eventName = String.format("View %s", screen);
        postEvent(context, eventName, component, null, action, properties);
    }

    /**
     * Retrieve a {@link ScreenMapValue.ScreenMapMixpanelProps} object from the screen map.
     *
     * @param navigationCode Screen identifier
     * @return {@link ScreenMapValue.ScreenMapMixpanelProps} object or null if screen is not found
     */
    public static ScreenMapValue.ScreenMapMixpanelProps getMixpanelPropsForNavigationCode(NavigationCode navigationCode) {
        ScreenMapValue.ScreenMapMixpanelProps mixpanelProps = null;

        // Null when the code has no screen map entry. A found entry may also hold null props.
        ScreenMapValue screenMapValue = AppNavigationUtils.getScreenMapValueForNavigationCode(navigationCode);
        if (screenMapValue != null) {
            mixpanelProps = screenMapValue.mixpanelProps;
        }

        return mixpanelProps;
    }

    public static void postViewTutorial(Context context, String viewClass, int step, int numberOfSteps) {
        final String EVENT_NAME = "Tutorial";
        Map<String, Object> properties = new HashMap<>();
        // step and number_of_steps are sent as integers, not strings.
        properties.put("step", step);
        properties.put("number_of_steps", numberOfSteps);
        // Posted as "View Tutorial", with viewClass sent as the component.
        postViewEvent(context, EVENT_NAME, viewClass, null, properties);
    }

}

/*
 * A user-facing message carrying text, resources, actions and display locations, with helpers that
 * build on those fields. Classifiers test exact component, viewTemplate, template or category
 * strings. Getters pick the title, summary, image, disclaimer and action URI to show, preferring
 * short text and the last action. compareTo orders messages by newness and then by time. clone
 * deep-copies a message, and getMappedUserMessages combines clone, Gson and updateValues to derive
 * one message per account from the first resource's accountMap, narrowing display locations to
 * each account.
 */
package com.bridezo.pcapandroid.core.model.messages;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.bridezo.pcapandroid.core.model.ActionContext;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.util.AppNavigationUtils;
import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.util.UriUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UserMessage implements Serializable, Comparable<UserMessage>, Cloneable {

    public static final String CHANNEL_PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    public static final String CHANNEL_POST_LOGIN_ACTION = "POST_LOGIN_ACTION";
    public static final String CHANNEL_EMAIL = "EMAIL";

    public static final String CATEGORY_INTERJECTION = "INTERJECTION";

    public static final String VIEW_TEMPLATE_CUSTOM_APPOINTMENT_SCHEDULER = "CUSTOM_APPOINTMENT_SCHEDULER";

    public static final String DISCLAIMER_TITLE = "disclaimer_title";
    public static final String DISCLAIMER_CONTENT = "disclaimer_content";
    public static final String DISCLAIMER_LINK = "disclaimer_url";
    public static final String ACTION_LABEL = "action_label";

    /**
     * -1 is the default for the id and all three times; isNew treats a lastViewedTime of -1 as
     * never viewed.
     */
    public long userMessageId = (long) -1;
    public String template = "";
    public String viewTemplate = "";
    public String title = "";
    public String shortTitle = "";
    public String explanation = "";
    public String summary = "";
    public String shortSummary = "";
    public String component = "";
    public String priority = "";
    public String category = "";
    public ArrayList<UserMessageResource> resources = null;
    public long lastViewedTime = -1L;
    public long createdTime = -1L;
    public long updatedTime = -1L;
    public boolean isStale = false;
    public boolean isValid = true;
    public ArrayList<UserMessageAction> action = null;
    public ArrayList<String> displayLocations = null;

    /**
     * Strings are copied into new String instances, resources and actions are cloned element by
     * element, and display locations are copied into a new list. A null string field in the source
     * leaves the copy's empty-string default, so null becomes "". Null lists stay null.
     */
    @Override
    public Object clone() {
        UserMessage userMessage = new UserMessage();
        userMessage.userMessageId = this.userMessageId;
        if (this.template != null) {
            userMessage.template = new String(this.template);
        }
        if (this.viewTemplate != null) {
            userMessage.viewTemplate = new String(this.viewTemplate);
        }
        if (this.title != null) {
            userMessage.title = new String(this.title);
        }
        if (this.shortTitle != null) {
            userMessage.shortTitle = new String(this.shortTitle);
        }
        if (this.explanation != null) {
            userMessage.explanation = new String(this.explanation);
        }
        if (this.summary != null) {
            userMessage.summary = new String(this.summary);
        }
        if (this.shortSummary != null) {
            userMessage.shortSummary = new String(this.shortSummary);
        }
        if (this.component != null) {
            userMessage.component = new String(this.component);
        }
        if (this.priority != null) {
            userMessage.priority = new String(this.priority);
        }
        if (this.category != null) {
            userMessage.category = new String(this.category);
        }
        if (this.resources != null) {
            userMessage.resources = new ArrayList<UserMessageResource>();
            for (UserMessageResource resource : this.resources) {
                userMessage.resources.add((UserMessageResource) resource.clone());
            }
        }
        userMessage.lastViewedTime = this.lastViewedTime;
        userMessage.createdTime = this.createdTime;
        userMessage.updatedTime = this.updatedTime;
        userMessage.isStale = this.isStale;
        userMessage.isValid = this.isValid;
        if (this.action != null) {
            userMessage.action = new ArrayList<>();
            for (UserMessageAction action : this.action) {
                userMessage.action.add(action.clone());
            }
        }
        if (displayLocations != null) {
            userMessage.displayLocations = new ArrayList<>();
            for (String displayLocation : displayLocations) {
                userMessage.displayLocations.add(new String(displayLocation));
            }
        }
        return userMessage;
    }

    /**
     * Merges another message into this one. Only non-empty strings overwrite, so a null or empty
     * field keeps this message's value. template, id, times and flags are never taken. Non-null
     * lists replace this message's lists as new ArrayLists holding the same element objects.
     */
    public void updateValues(UserMessage userMessage) {
        if (!TextUtils.isEmpty(userMessage.viewTemplate)) {
            viewTemplate = userMessage.viewTemplate;
        }
        if (!TextUtils.isEmpty(userMessage.title)) {
            title = userMessage.title;
        }
        if (!TextUtils.isEmpty(userMessage.shortTitle)) {
            shortTitle = userMessage.shortTitle;
        }
        if (!TextUtils.isEmpty(userMessage.explanation)) {
            explanation = userMessage.explanation;
        }
        if (!TextUtils.isEmpty(userMessage.summary)) {
            summary = userMessage.summary;
        }
        if (!TextUtils.isEmpty(userMessage.shortSummary)) {
            shortSummary = userMessage.shortSummary;
        }
        if (!TextUtils.isEmpty(userMessage.component)) {
            component = userMessage.component;
        }
        if (!TextUtils.isEmpty(userMessage.priority)) {
            priority = userMessage.priority;
        }
        if (!TextUtils.isEmpty(userMessage.category)) {
            category = userMessage.category;
        }
        if (userMessage.resources != null) {
            resources = new ArrayList<>(userMessage.resources);
        }
        if (userMessage.action != null) {
            action = new ArrayList<>(userMessage.action);
        }
        if (userMessage.displayLocations != null) {
            displayLocations = new ArrayList<>(userMessage.displayLocations);
        }
    }

    /**
     * Uses shortTitle when it is non-empty. For example, a shortTitle of "" and a title of "Save
     * more" returns "Save more".
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(shortTitle)) {
            return shortTitle;
        } else {
            return title;
        }
    }

    public String getExplanation() {
        return explanation;
    }

    /**
     * Makes the same short-first choice as getStringSummary, but parses the text as HTML for
     * display.
     */
    public Spanned getSummary() {
        String summaryString;
        if (!TextUtils.isEmpty(shortSummary)) {
            summaryString = shortSummary;
        } else {
            summaryString = summary;
        }

        //noinspection deprecation
        return Html.fromHtml(summaryString);
    }

    public String getStringSummary() {
        if (!TextUtils.isEmpty(shortSummary)) {
            return shortSummary;
        } else {
           return summary;
        }
    }

    /**
     * Picks the last action. action must be non-null here because size() is called before
     * getAction's bounds check. An empty list gives index -1, which returns null.
     */
    public UserMessageAction getAction() {
        return getAction(action.size() - 1);
    }

    /**
     * Returns null instead of throwing when the list is null or the index is out of range.
     */
    public UserMessageAction getAction(int actionIndex) {
        UserMessageAction userMessageAction = null;
        if (this.action != null && actionIndex >= 0 && actionIndex < this.action.size()) {
            userMessageAction = this.action.get(actionIndex);
        }
        return userMessageAction;
    }

    /**
     * Unlike getAction(), this returns null for a null or empty list.
     */
    public Uri getActionUri() {
        if (this.action == null || this.action.size() == 0) {
            return null;
        } else {
            return getActionUri(this.action.size() - 1);
        }
    }

    public Uri getActionUri(int actionIndex) {
        return getActionUri(getAction(actionIndex));
    }

    /**
     * Appends a source query parameter made of the upper-cased template, "--", and the upper-cased
     * action key. For example, template "abc" and key "open" give "ABC--OPEN". The parameter is
     * skipped when either string is empty or the action yields no URI, and a null action returns
     * null.
     */
    public Uri getActionUri(UserMessageAction action) {
        if (action == null) {
            return null;
        }
        Uri actionUri = action.getUri();
        if (actionUri != null && !TextUtils.isEmpty(this.template) && !TextUtils.isEmpty(action.key)) {
            String source = this.template.toUpperCase() + "--" + action.key.toUpperCase();
            Uri.Builder builder = actionUri.buildUpon();
            builder.appendQueryParameter("source", source);
            actionUri = builder.build();
        }
        return actionUri;
    }

    /**
     * Reads the "key" query parameter from the last action's URI, as parsed by AppNavigationUtils.
     * Returns "" when there is no URI or no such parameter.
     */
    public String getActionKey() {
        String key = "";
        Uri actionUri = getActionUri();
        if (actionUri != null) {
            ActionContext actionContext = AppNavigationUtils.actionContextForUri(actionUri);
            if (actionContext.queryParams != null && actionContext.queryParams.containsKey("key")) {
                key = actionContext.queryParams.get("key");
            }
        }
        return key;
    }

    /**
     * Only surveys have questions. Takes them from the first resource whose type is exactly "DATA"
     * and whose jsonContent is non-null. Returns null when the message is not a survey or no such
     * resource exists.
     */
    @Nullable
    public List<FormField> getFormFieldQuestions() {
        if (isSurvey() && resources != null) {
            for (UserMessageResource userMessageResource : resources) {
                if (TextUtils.equals(userMessageResource.type, "DATA")) {
                    if (userMessageResource.jsonContent != null) {
                        return userMessageResource.jsonContent.getFormFieldQuestions();
                    }
                }
            }
        }
        return null;
    }

    /**
     * New means not stale and never viewed, that is, lastViewedTime is still -1.
     */
    public boolean isNew() {
        boolean isNew = false;
        if (!isStale && lastViewedTime == -1L) {
            isNew = true;
        }
        return isNew;
    }

    /**
     * New messages compare greater than viewed ones. Within the same group, a smaller updatedTime
     * and then a smaller createdTime compare greater. So an ascending sort puts viewed messages
     * first and newer before older within each group. For example, with two viewed messages
     * updated at 200 and 100, the 200 one returns -1 and sorts first.
     */
    @Override
    public int compareTo(UserMessage userMessage) {
        int compareValue;
        if (isNew() && userMessage.isNew() == false) {
            compareValue = 1;
        } else if (isNew() == false && userMessage.isNew()) {
            compareValue = -1;
        } else if (updatedTime < userMessage.updatedTime) {
            compareValue = 1;
        }else if (updatedTime > userMessage.updatedTime) {
            compareValue = -1;
        } else if (createdTime < userMessage.createdTime) {
            compareValue = 1;
        }else if (createdTime > userMessage.createdTime) {
            compareValue = -1;
        } else {
            compareValue = 0;
        }
        return compareValue;
    }

    /**
     * Scans IMAGE resources that have a non-empty size, matched case-sensitively. For each of
     * LARGE, MEDIUM and SMALL, the last matching URL wins. The result is the first non-empty URL
     * in the order LARGE, MEDIUM, SMALL, or "" if none. For example, a MEDIUM "m" and a SMALL "s"
     * return "m".
     */
    public String getImageUrl() {
        String imageUrl = "";
        if (resources == null) {
            return imageUrl;
        }

        boolean foundImage = false;
        String mediumQualityimageUrl = null;
        String smallQualityImageUrl = "";
        for (UserMessageResource userMessageResource : resources) {
            if (!TextUtils.isEmpty(userMessageResource.type) && userMessageResource.type.equals("IMAGE") && !TextUtils.isEmpty(userMessageResource.size)) {
                if (userMessageResource.size.equals("LARGE")) {
                    imageUrl = userMessageResource.url;
                    foundImage = true;
                } else if (userMessageResource.size.equals("MEDIUM")) {
                    mediumQualityimageUrl = userMessageResource.url;
                    foundImage = true;
                } else if (userMessageResource.size.equals("SMALL")) {
                    smallQualityImageUrl = userMessageResource.url;
                    foundImage = true;
                }
            }
        }
        if (!foundImage) {
            return "";
        } else {
            // We choose the next best quality image if it's available
            if (!TextUtils.isEmpty(imageUrl)) {
                return imageUrl;
            } else if (!TextUtils.isEmpty(mediumQualityimageUrl)) {
                return mediumQualityimageUrl;
            } else if (!TextUtils.isEmpty(smallQualityImageUrl)) {
                return smallQualityImageUrl;
            } else {
                return "";
            }
        }
    }

    /**
     * Returns the disclaimer of the first DATA resource whose jsonContent holds a disclaimer that
     * passes isValid, or null if there is none.
     */
    public UserMessageDisclaimer getDisclaimer() {
        if (resources != null) {
            for (UserMessageResource userMessageResource : resources) {
                if (!TextUtils.isEmpty(userMessageResource.type) && userMessageResource.type.equals("DATA")) {
                    if (userMessageResource.jsonContent != null && userMessageResource.jsonContent.disclaimer != null && userMessageResource.jsonContent.disclaimer.isValid()) {
                        return userMessageResource.jsonContent.disclaimer;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This check and the classifiers below it compare exact, case-sensitive strings and return
     * false for a null field.
     */
    public boolean isInsight() {
        return component != null &&
                component.equals("INSIGHTS");
    }

    public boolean isBanner() {
        return component != null &&
                component.equals("BANNER");
    }

    public boolean isRedirect() {
        return viewTemplate != null &&
                viewTemplate.equals("REDIRECT");
    }

    public boolean isInvestableCashInsight() {
        return viewTemplate != null &&
                viewTemplate.equals("INVESTIBLE_CASH_INSIGHT");
    }

    /**
     * A SHARE component always counts as a modal referral. Otherwise, viewTemplate must be
     * IN_APP_MODAL_URL and some display location must be exactly "#share", "#/share" or
     * "#/share/".
     */
    public boolean isModalReferral() {
        if (isShareReferralNative()) {
            return true;
        }
        boolean isModalReferral = viewTemplate != null && viewTemplate.equals("IN_APP_MODAL_URL");
        if (isModalReferral) {
            isModalReferral = displayLocations != null && !displayLocations.isEmpty() &&
                    (displayLocations.contains("#share") ||
                            displayLocations.contains("#/share") ||
                            displayLocations.contains("#/share/"));
        }
        return isModalReferral;
    }

    /**
     * The only classifier here that ignores case.
     */
    public boolean isCustomAppointmentScheduler() {
        return viewTemplate != null &&
                viewTemplate.equalsIgnoreCase(VIEW_TEMPLATE_CUSTOM_APPOINTMENT_SCHEDULER);
    }

    public boolean isShareReferralNative() {
        return component != null &&
                component.equals("SHARE");
    }

    public boolean isInterjection() {
        return category != null &&
                category.equals(CATEGORY_INTERJECTION);
    }

    public boolean isHYSADemandTest() {
        return template != null &&
                template.equals("HYSA_DEMAND_TEST");
    }

    /**
     * Either the component or the viewTemplate match is enough.
     */
    public boolean isPCBOpenAccount() {
        return (component != null && component.equals("PCB_OPEN_ACCOUNT")) ||
                (viewTemplate != null && viewTemplate.equals("PCAP_CASH_PLA"));
    }

    /**
     * Returns true only when component is non-null and viewTemplate is exactly "SURVEY"; a null
     * viewTemplate simply fails the match.
     */
    public boolean isSurvey() {
        return component != null && TextUtils.equals(viewTemplate, "SURVEY");
    }

    /**
     * Builds a bare message whose only set field is component, so isPCBOpenAccount is true for it.
     * Every other field keeps its default.
     */
    public static UserMessage getPCBOpenAccountNetWorth() {
        UserMessage userMessage = new UserMessage();
        userMessage.component = "PCB_OPEN_ACCOUNT";
        return userMessage;
    }

    /**
     * Returns whether this message has a map of messages accountID -> messages that do not share the same format
     * as this user message.
     */
    public boolean hasMappedMessages() {
        // Looks only at the first resource. Returns true when that resource's accountMap has at
        // least one account id.
        return resources != null && !resources.isEmpty() &&
                resources.get(0).jsonContent != null && resources.get(0).jsonContent.accountMap != null &&
                resources.get(0).jsonContent.accountMap.keySet().size() > 0;
    }

    /**
     *
     * Returns a list of messages that match the format of this class but contain the data specific to each account ID.
     */
    public List<UserMessage> getMappedUserMessages() {
        // For each account id in the first resource's accountMap that has a non-null entry, clones
        // this message and overlays the values parsed from that entry. explanation is cleared on
        // each derived message. Returns an empty list when there are no mapped messages.
        List<UserMessage> userMessages = new ArrayList<>();
        if (hasMappedMessages()) {
            Gson gson = new Gson();
            Type type = new TypeToken<UserMessage>(){}.getType();
            for (String accountId : resources.get(0).jsonContent.accountMap.keySet()) {
                LinkedTreeMap<String, Object> accountMap = resources.get(0).jsonContent.accountMap.get(accountId);
                if (accountMap != null) {
                    UserMessage message = (UserMessage)clone();
                    // Round-trips the map through a JSON tree into a UserMessage. Keys absent from
                    // the map keep the new object's empty defaults, which updateValues ignores, so
                    // the cloned values stay.
                    UserMessage updatedValues = gson.fromJson(gson.toJsonTree(accountMap).getAsJsonObject(), type);
                    message.updateValues(updatedValues);
                    message.explanation = "";

                    if (displayLocations != null && !displayLocations.isEmpty()) {
                        List<String> messageDisplayLocations = new ArrayList<>();
                        for (String displayLocation : displayLocations) {
                            ActionContext context = AppNavigationUtils.actionContextForUri(UriUtils.getDisplayLocationUri(displayLocation));
                            // An account-details location is kept only when its "ua" parameter
                            // equals this account id. A null context or any other screen goes to
                            // the else branch and is kept. For example, for account "1", the
                            // locations for ua=1 and ua=2 plus one non-account location reduce to
                            // the ua=1 location and the non-account one.
                            if (context != null && context.navigationCode == NavigationCode.AppNavigationScreenAccountDetails) {
                                if (context.queryParams != null) {
                                    String contextAccountId = context.queryParams.get("ua");
                                    if (!TextUtils.isEmpty(contextAccountId) && contextAccountId.equals(accountId)) {
                                        messageDisplayLocations.add(displayLocation);
                                    }
                                }
                            } else {
                                messageDisplayLocations.add(displayLocation);
                            }
                        }
                        // The raw cast holds because the list was created as an ArrayList.
                        message.displayLocations = (ArrayList)messageDisplayLocations;
                    }
                    userMessages.add(message);
                }
            }
        }
        return userMessages;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality is decided entirely by ModelUtils.isEqual.
        return ModelUtils.isEqual(this, obj);
    }
}

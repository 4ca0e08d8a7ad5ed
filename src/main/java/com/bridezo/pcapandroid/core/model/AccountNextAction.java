/*
 * Models the next step for an account: an action code, an icon type, status and popup texts,
 * optional prompts for more information, and supported account types. Most predicates first check
 * hasAction, so an empty action reads as no action, and then compare action exactly with one
 * NextActionType constant. getIconResouce maps the icon type to one of four int codes, which drive
 * the icon color, the indicator dot and the aggregation animation. The message getters fall back
 * to string resources for the PCB finish-setup and fund-now actions when the server text is empty.
 * Two getters build readable lists of account types and prompt length limits.
 */
package com.bridezo.pcapandroid.core.model;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountNextAction implements Serializable, Cloneable {

    /**
     * Action codes, which the predicates compare with action using case-sensitive equals.
     */
    public static class NextActionType {
        public static final String NONE = "NONE";
        public static final String WAIT = "WAIT";
        public static final String BLOCKED = "BLOCKED";
        public static final String VISIT_SITE = "VISIT_SITE";
        public static final String MORE_INFO = "MORE_INFO";
        public static final String PCB_FINISH_SETUP = "PCB_FINISH_SETUP";
        public static final String PCB_SUBMITTED = "PCB_SUBMITTED";
        public static final String PCB_FUND_NOW = "PCB_FUND_NOW";
        public static final String PCB_BLOCKED = "PCB_BLOCKED";
        public static final String PCB_IN_REVIEW = "PCB_IN_REVIEW";
        public static final String PCB_KBA_REVIEW = "PCB_KBA_REVIEW";
        public static final String PCB_FAILED = "PCB_FAILED";
        public static final String FUND = "FUND";
        public static final String INITIATE_REFRESH = "INITIATE_REFRESH";
        public static final String CLOSE_ACCOUNT = "CLOSE_ACCOUNT";
        public static final String MIGRATE_OAUTH = "MIGRATE_OAUTH";
        public static final String BLACKOUT = "BLACKOUT";
        public static final String OAUTH_RECONNECT = "OAUTH_RECONNECT";
    }

    public static class IconType {
        public static final String NONE = "NONE";
        public static final String AGGREGATING = "AGGREGATING";
        public static final String REFRESH = "REFRESH";
        public static final String ERROR = "ERROR";
        public static final String WARNING = "WARNING";
        public static final String INFO = "INFO";
    }

    /**
     * Plain int codes returned by getIconResouce, with -1 meaning no icon. getIconColor and the
     * display checks compare against these.
     */
    public static final int INFO_ICON = 103;
    public static final int ERROR_ICON = 101;
    public static final int WARNING_ICON = 102;
    public static final int AGGREGATING_ICON = 100;

    /**
     * Defaults to an empty string because hasAction calls isEmpty on it, so action must not be
     * null.
     */
    public String                       action                       = "";

    public List<FormField>              prompts;
    public int                          waitHint;
    public String                       statusMessage                = "";
    public String                       nextActionMessage            = "";
    public String                       instructions                 = "";
    /**
     * getIconResouce and hasOTPRefresh also dereference iconType without a null check, so it must
     * stay non-null.
     */
    public String                       iconType                     = "";
    public String                       aggregationErrorType         = "";

    public List<String>                 supportedAccountTypes;
    public String                       supportedAccountTypesMessage;

    public String                       reportAction;

    public AccountNextAction() {
    }

    /**
     * Deep copy: each prompt is copied through FormField.clone, and the type list is rebuilt with
     * copied strings. A null source field leaves the copy's initializer value, so action and the
     * message fields become empty while the rest stay null.
     */
    public Object clone() {
        AccountNextAction cloneval = new AccountNextAction();
        if (this.action != null) {
            cloneval.action = new String(this.action);
        }
        if (this.prompts != null) {
            cloneval.prompts = new ArrayList<>(this.prompts.size());
            for (FormField prompt : this.prompts) {
                cloneval.prompts.add((FormField)prompt.clone());
            }
        }
        cloneval.waitHint = this.waitHint;
        if (this.statusMessage != null) {
            cloneval.statusMessage = new String(this.statusMessage);
        }
        if (this.nextActionMessage != null) {
            cloneval.nextActionMessage = new String(this.nextActionMessage);
        }
        if (this.instructions != null) {
            cloneval.instructions = new String(this.instructions);
        }
        if (this.iconType != null) {
            cloneval.iconType = new String(this.iconType);
        }
        if (this.aggregationErrorType != null) {
            cloneval.aggregationErrorType = new String(this.aggregationErrorType);
        }
        if (this.supportedAccountTypes != null) {
            cloneval.supportedAccountTypes = new ArrayList<>();
            for (String supportedAccountType : this.supportedAccountTypes) {
                cloneval.supportedAccountTypes.add(new String(supportedAccountType));
            }
        }
        if (this.supportedAccountTypesMessage != null) {
            cloneval.supportedAccountTypesMessage = new String(this.supportedAccountTypesMessage);
        }
        if (this.reportAction != null) {
            cloneval.reportAction = new String(this.reportAction);
        }
        return cloneval;
    }

    public boolean hasAction() {
        return !this.action.isEmpty();
    }

    /**
     * True for an empty action or NONE.
     */
    public boolean noActionRequired() {
        return !hasAction() || this.action.equals(NextActionType.NONE);
    }

    public boolean hasError() {
        // True for every non-empty action except NONE and WAIT, so VISIT_SITE, PCB_FUND_NOW and
        // BLACKOUT all count as errors.
        return !noActionRequired() && !isAggregating();
    }

    public boolean isAggregating() {
        return hasAction() && this.action.equals(NextActionType.WAIT);
    }

    public boolean visitSite() {
        return hasAction() && this.action.equals(NextActionType.VISIT_SITE);
    }

    public boolean isBlocked() {
        return hasAction() && this.action.equals(NextActionType.BLOCKED);
    }

    public boolean needsMoreInfo() {
        return hasAction() && this.action.equals(NextActionType.MORE_INFO);
    }

    public boolean initiateRefresh() {
        return hasAction() && this.action.equals(NextActionType.INITIATE_REFRESH);
    }

    public boolean hasOTPRefresh() {
        // True only when the icon type is REFRESH and action is empty or NONE.
        return !iconType.isEmpty() && iconType.equals(IconType.REFRESH) && noActionRequired();
    }

    public boolean hasClosedAccountSuggestion() {
        return hasAction() && this.action.equals(NextActionType.CLOSE_ACCOUNT);
    }

    public boolean isPCBFinishSetup() {
        return hasAction() && this.action.equals(NextActionType.PCB_FINISH_SETUP);
    }

    public boolean isPCBSubmitted() {
        return hasAction() && this.action.equals(NextActionType.PCB_SUBMITTED);
    }

    public boolean isPCBFundAccount() {
        return hasAction() && this.action.equals(NextActionType.PCB_FUND_NOW);
    }

    public boolean isPCBBlocked() {
        return hasAction() && this.action.equals(NextActionType.PCB_BLOCKED);
    }

    public boolean isPCBInReview() {
        return hasAction() && this.action.equals(NextActionType.PCB_IN_REVIEW);
    }

    public boolean isPCBInManualReview() {
        return hasAction() && this.action.equals(NextActionType.PCB_KBA_REVIEW);
    }

    public boolean isPCBFailed() {
        return hasAction() && this.action.equals(NextActionType.PCB_FAILED);
    }

    public boolean isBlackout() {
        return hasAction() && this.action.equals(NextActionType.BLACKOUT);
    }

    public boolean isMigrateOauth() {
        return hasAction() && this.action.equals(NextActionType.MIGRATE_OAUTH);
    }

    public boolean isOauthReconnect() {
        return hasAction() && this.action.equals(NextActionType.OAUTH_RECONNECT);
    }

    public String getErrorStatusMessage() {
        // Server text wins. When it is null or empty, only PCB_FINISH_SETUP and PCB_FUND_NOW get
        // resource text, and any other action returns the empty or null value unchanged.
        String msg = statusMessage;
        if (TextUtils.isEmpty(msg)) {
            if (this.isPCBFinishSetup()) {
                msg = StringUtils.getResourceString(R.string.status_message_pcb_finish_setup);
            }
            else if (this.isPCBFundAccount()) {
                msg = StringUtils.getResourceString(R.string.status_message_pcb_fund_now);
            }
        }
        return msg;
    }

    public String getErrorPopupMessage() {
        // Falls back first to resource text for the two PCB actions and otherwise to
        // statusMessage, which may itself be empty.
        String msg = nextActionMessage;
        if (TextUtils.isEmpty(msg)) {
            if (this.isPCBFinishSetup()) {
                msg = StringUtils.getResourceString(R.string.next_action_message_pcb_finish_setup);
            }
            else if (this.isPCBFundAccount()) {
                msg = StringUtils.getResourceString(R.string.next_action_message_pcb_fund_now);
            }
            else {
                msg = statusMessage;
            }
        }
        return msg;
    }

    public String getAdditionalInstructions() {
        return instructions;
    }

    public int getIconResouce() {
        // REFRESH and INFO share INFO_ICON. NONE, an empty type or any unknown value gives -1.
        if (!iconType.isEmpty()) {
            if (iconType.equals(IconType.ERROR)) {
                return ERROR_ICON;
            }
            else if (iconType.equals(IconType.WARNING)) {
                return WARNING_ICON;
            }
            else if (iconType.equals(IconType.REFRESH) || iconType.equals(IconType.INFO)) {
                return INFO_ICON;
            }
            else if (iconType.equals(IconType.AGGREGATING)) {
                return AGGREGATING_ICON;
            }
        }
        return -1;
    }

    public int getIconColor() {
        return getIconColor(getIconResouce());
    }

    /**
     * Only the error, warning and info codes get a color. AGGREGATING_ICON and -1 both return -1.
     */
    public static int getIconColor(int iconResouce) {
        if (iconResouce == ERROR_ICON) {
            return PCColors.SPENDING_OVER_COLOR;
        }
        else if (iconResouce == WARNING_ICON) {
            return PCColors.SPENDING_RING_COMPARISON;
        }
        else if (iconResouce == INFO_ICON) {
            return PCColors.accentColor();
        }
        return -1;
    }

    public boolean displayIndicatorDot() {
        int iconResouce = getIconResouce();
        // The aggregating code is left out here because displayAggregationAnimation covers it.
        return iconResouce == ERROR_ICON || iconResouce == WARNING_ICON || iconResouce == INFO_ICON;
    }

    public boolean displayAggregationAnimation() {
        return getIconResouce() == AGGREGATING_ICON;
    }

    public boolean isLoginIssue() {
        // Both error-type checks compare ignoring case, so mfa_required also matches.
        return aggregationErrorType != null && aggregationErrorType.equalsIgnoreCase("PASSWORD_OR_QUESTIONS_INCORRECT");
    }

    public boolean isMFA() {
        return aggregationErrorType != null && aggregationErrorType.equalsIgnoreCase("MFA_REQUIRED");
    }

    public String getSupportedAccountTypesMessage() {
        // Computes the message only while the field is null and then caches it. A server-supplied
        // message is therefore returned as is, and later changes to supportedAccountTypes are not
        // picked up. Names come from ProductType.toString: three types give "A, B and C", two give
        // "A and B", one gives "A", and none caches the empty string.
        if (this.supportedAccountTypesMessage == null) {
            int arraySize = this.supportedAccountTypes != null ? this.supportedAccountTypes.size() : 0;
            if (arraySize == 1) {
                this.supportedAccountTypesMessage = ProductType.toString(this.supportedAccountTypes.get(0));
            }
            else if (arraySize > 1) {
                StringBuilder builder = new StringBuilder();
                for(int i=0; i < arraySize; i++) {
                    // Items before the last two get a trailing comma, the second-to-last gets "
                    // and ", and the last gets nothing.
                    if (i < arraySize - 2) {
                        builder.append(ProductType.toString(this.supportedAccountTypes.get(i)) + ", ");
                    }
                    else if (i < arraySize - 1) {
                        builder.append(ProductType.toString(this.supportedAccountTypes.get(i)) + " and ");
                    }
                    else {
                        builder.append(ProductType.toString(this.supportedAccountTypes.get(i)));
                    }
                }
                this.supportedAccountTypesMessage = builder.toString();
            }
            else {
                this.supportedAccountTypesMessage = "";
            }
        }
        return this.supportedAccountTypesMessage;
    }

    /**
     * With Username (max 20) and PIN (max 4), the result is "Also check that your Username and PIN
     * don't exceed 20 and 4 characters, respectively." With only Username it reads "doesn't exceed
     * 20 characters." With no qualifying prompt it is the empty string.
     */
    public String getPromptsMaximumLengthMessage() {
        String additionalMessage = "";
        int promptsSize = this.prompts != null ? this.prompts.size() : 0;
        // collect single-part text prompts and their maximum lengths
        if (promptsSize > 0) {
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<Integer> labelLengths = new ArrayList<>();
            for (int i = 0; i < promptsSize; i++) {
                FormField prompt = this.prompts.get(i);
                int partsSize = prompt.parts != null ? prompt.parts.size() : 0;
                if (partsSize == 1) {
                    FormFieldPart promptPart = prompt.parts.get(0);
                    if (promptPart.isText()) {
                        labels.add(prompt.label);
                        labelLengths.add(promptPart.maxLength);
                    }
                }
            }
            // add additional rule in message
            int maxMessageSize = labels.size();
            if (maxMessageSize == 1) {
                additionalMessage = "Also check that your " + labels.get(0) + " doesn't exceed " + labelLengths.get(0) + " characters.";
            }
            else if (maxMessageSize > 1) {
                StringBuilder builder = new StringBuilder();
                builder.append("Also check that your ");
                for (int i = 0; i < maxMessageSize; i++) {
                    if (i < maxMessageSize - 2) {
                        builder.append(labels.get(i) + ", ");
                    }
                    else if (i < maxMessageSize - 1) {
                        builder.append(labels.get(i) + " and ");
                    }
                    else {
                        builder.append(labels.get(i));
                    }
                }
                builder.append(" don't exceed ");
                // Lengths are joined with the same comma and "and" pattern as the labels, so each
                // length lines up with its label by position.
                for (int i = 0; i < maxMessageSize; i++) {
                    if (i < maxMessageSize - 2) {
                        builder.append(labelLengths.get(i) + ", ");
                    }
                    else if (i < maxMessageSize - 1) {
                        builder.append(labelLengths.get(i) + " and ");
                    }
                    else {
                        builder.append(labelLengths.get(i));
                    }
                }
                builder.append(" characters, respectively.");
                additionalMessage = builder.toString();
            }
        }
        return additionalMessage;
    }

    public boolean hasReportAction() {
        // The two report checks compare ignoring case against different values, so at most one of
        // them is true.
        return this.reportAction != null && this.reportAction.equalsIgnoreCase("REPORT");
    }

    public boolean hasReportedAction() {
        return this.reportAction != null && this.reportAction.equalsIgnoreCase("REPORTED");
    }
}

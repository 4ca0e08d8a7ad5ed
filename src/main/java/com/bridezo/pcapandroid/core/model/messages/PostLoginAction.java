/*
 * A serializable action to take after login, given as an action string plus detail fields for
 * message id, redirect URL and template name. isAdvice and isRedirect classify the action.
 */
package com.bridezo.pcapandroid.core.model.messages;

import java.io.Serializable;

public class PostLoginAction implements Serializable {
    public String action;
    public ActionDetail actionDetail;

    public static class ActionDetail implements Serializable {
        public static final String SERVICE_ADVISOR_ASSIGNED = "SERVICE_ADVISOR_ASSIGNED";
        public static final String SALES_ADVISOR_ASSIGNED = "SALES_ADVISOR_ASSIGNED";

        public int userMessageId = -1;
        public String redirectUrl = "";
        public String messageTemplateName = "";
    }

    /**
     * Compares without regard to case, so "advice" also matches. action must be non-null or the
     * call throws.
     */
    public boolean isAdvice() {
        return action.equalsIgnoreCase("ADVICE");
    }

    public boolean isRedirect() {
        return action.equalsIgnoreCase("REDIRECT");
    }
}

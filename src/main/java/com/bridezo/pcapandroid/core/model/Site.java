/*
 * Models a linkable site: its login form prompts, its instructions, suggested sites and the flags
 * that describe how it links. updateLoginPrompts adds a checkbox part to the prompts of a home
 * site. getPrompts hands out either the live prompt list or per-field clones that can be edited
 * without touching the site. getAdditionalInstructions joins the instructions with the output of
 * getSuggestedSites into one HTML fragment.
 */
package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Site implements Serializable{
    public static final String NAME = "name";
    public static final String USER_ACCOUNT_NAME = "userAccountName";
    public static final String SITE_ID = "siteId";
    public static final String PRODUCT_ID = "productId";
    public static final String ARGS_SITE = "args.SITE";
    public static final String IS_ESOG = "isEsog";
    public static final String IS_MANUAL = "isManual";
    public static final String IS_MANUALPORTFOLIO = "isManualPortfolio";
    public static final String ZILLOW_TERMS_OF_USE_URL = "https://bridgedataoutput.com/zillowterms";
    public static final String ZILLOW_ZESTIMATE_URL = "https://www.zillow.com/zestimate/";

    public String additionalAccountsLinkedMessage;
    public List<String> accountTypes;
    public List<String> suggestedSites;
    public String instructions;
    public String logoPath;
    public String name;
    public String orgName;
    public List<FormField> prompts;
    public long siteId = 0;
    public long productId = 0;
    public long popularity = 0;
    public boolean isCrypto = false;
    public boolean isEsog = false;
    public boolean isManual = false;
    public boolean isManualPortfolio = false;
    public boolean isHome = false;
    public boolean isLinkable = true;
    public String loginUrl;
    public String homeUrl;
    public boolean isMultiLogin = false;
    public boolean isOAuth = false;
    public boolean isSuggested = false;
    /**
     * Starts as "" rather than null so shouldHoldForSpecialMFA can call equals directly.
     */
    public String mfaType = "";

    public static class MFAType {
        public static final String PIN = "PIN";
        public static final String CAPTCHA = "CAPTCHA";
    }

    /**
     * Starting with empty instructions keeps getAdditionalInstructions from returning null for a
     * site whose instructions were never set.
     */
    public Site() {
        instructions = "";
    }

    /**
     * Only for home sites with prompts: every part whose id equals "currentBalance", compared
     * ignoring case, puts a checked "useHomeValuation" checkbox at index 0 of that field's parts.
     * A new list replaces formField.parts instead of inserting into the list being iterated, so
     * the loop stays on the old list. Each call adds another checkbox.
     */
    public void updateLoginPrompts() {
        if (isHome && prompts != null) {
            for (FormField formField : prompts) {
                for (FormFieldPart formFieldPart : formField.parts) {
                    if (formFieldPart.id.equalsIgnoreCase("currentBalance")) {
                        FormFieldPart homeFormFieldPart = new FormFieldPart();
                        homeFormFieldPart.id = "useHomeValuation";
                        homeFormFieldPart.type = "CHECKBOX";
                        homeFormFieldPart.value = Boolean.TRUE.toString();
                        List<FormFieldPart> formFieldParts = new ArrayList<FormFieldPart>(formField.parts);
                        formFieldParts.add( 0 , homeFormFieldPart);
                        formField.parts = formFieldParts;
                    }
                }
            }
        }
    }

    /**
     * With copy true the result is a new list and is never null: it is empty when prompts is null
     * and otherwise holds one clone per field, so edits leave the site's prompts unchanged. With
     * copy false the live list is returned, and it may be null.
     */
    public List<FormField> getPrompts(boolean copy) {
        if (copy) {
            if (prompts == null) {
                return new ArrayList<FormField>();
            }
            List<FormField> formFields = new ArrayList<FormField>(prompts.size());
            for (FormField field : prompts) {
                formFields.add((FormField) field.clone());
            }
            return formFields;
        } else {
            return prompts;
        }
    }

    /**
     * Checks the list passed in, not this site's prompts, and returns the first non-null
     * validation message in list order; null means none was found or the list was null.
     */
    public String getPromptErrorMessage(List<FormField> prompts) {
        if (prompts != null) {
            for (FormField field : prompts) {
                String errMsg = field.getValidationErrorMessage();
                if (errMsg != null) {
                    return errMsg;
                }
            }
        }
        return null;
    }

    /**
     * The "<p>" join happens only when both parts are non-empty; otherwise the instructions are
     * returned alone, whatever they hold.
     */
    public String getAdditionalInstructions() {
        String suggestedSitesList = getSuggestedSites();
        if (suggestedSitesList != null && !suggestedSitesList.isEmpty() && instructions != null && !instructions.isEmpty()) {
            return instructions + "<p>" + suggestedSitesList;
        }
        return instructions;
    }

    /**
     * Throws a NullPointerException if mfaType has been set to null.
     */
    public boolean shouldHoldForSpecialMFA() {
        return mfaType.equals(MFAType.PIN) || mfaType.equals(MFAType.CAPTCHA);
    }

    /**
     * Each name gets a trailing "<br>": ["A", "B"] gives "A<br>B<br>". Returns null, not "", for a
     * null or empty list.
     */
    public String getSuggestedSites() {
        if (suggestedSites != null && !suggestedSites.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < suggestedSites.size(); i++) {
                sb.append(suggestedSites.get(i) + "<br>");
            }
            return sb.toString();
        }
        return null;
    }
}

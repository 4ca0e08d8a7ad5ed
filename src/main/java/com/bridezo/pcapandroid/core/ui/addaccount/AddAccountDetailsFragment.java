/*
 * Builds and runs a screen for entering credentials to link a new account or update an existing
 * one. It reads an Account and/or Site from the fragment arguments. From these it builds a header,
 * optional HTML instructions, one input row per form field, an optional collapsible login-trouble
 * hint, an action button and, for home accounts, a terms-of-use notice. On submit it either goes
 * back, or validates every row, joins the rows' credentials into one brace-wrapped string and
 * passes it to AccountManager to create or update the account. The account, site, formFields and
 * instructions fields are shared by every step, and the input rows in fieldsView must stay in the
 * same order as formFields.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.analytics.MixpanelConstants;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderView;
import com.bridezo.pcapandroid.core.ui.widget.PCMultiInputListItem;
import com.bridezo.pcapandroid.core.ui.widget.ZestimateEditListItem;
import com.bridezo.pcapandroid.core.ui.widget.ZestimateListItem;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.WebUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.List;

/**
 * Acts as the delegate for every LimitedWebViewClient it creates, so those clients can ask
 * isActive, isLinksEnabled and getContainerView while showing the instructions and hint HTML.
 */
public class AddAccountDetailsFragment extends AccountCredentialsFragment implements View.OnClickListener, LimitedWebViewClient.LimitedWebViewClientDelegate {
    /**
     * Stays null until createButtonView runs. It is disabled while a request is in flight and
     * enabled again by each callback and by onResume.
     */
    public Button btn_action;
    /**
     * Starts empty so that the length check in init passes harmlessly when getPrompts finds
     * neither an account nor a site.
     */
    public String instructions = "";
    public Account account;
    public Site site;
    /**
     * One entry per input row, in row order; createCredentialsParams pairs the nth row with the
     * nth entry.
     */
    public List<FormField> formFields;
    /**
     * Set to false for as long as a request is in flight and reported to the web view clients
     * through isLinksEnabled.
     */
    private boolean linksEnabled = true;
    /**
     * Passed unchanged to updateAccountCredentials when an existing account's credentials are
     * resubmitted.
     */
    public boolean isEditLogin;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the whole screen here, after the activity exists, because every builder needs
        // getActivity() for contexts and resources.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A submit disables the button, so returning to the screen makes it usable again.
        if (btn_action != null) btn_action.setEnabled(true);
        setTitle();
        // Records the screen view only in the add flow, that is, when no existing account was
        // passed in.
        if (account == null && site != null) {
            AnalyticsManager.getInstance().viewAddAccountCredentialsScreen(getActivity().getApplicationContext(), site.name);
        }
    }

    public void setTitle() {
        setTitle(screenTitle);
    }

    public void setlinksEnabled(boolean linksEnabled) {
        this.linksEnabled = linksEnabled;
    }

    /**
     * The order matters: the arguments must be read before getPrompts can choose the prompts, and
     * formFields must be filled before createInputFields. Views are added in display order, with
     * the header, instructions and inputs going into fieldsView, and the hint, terms and button
     * going into containerView.
     */
    public void init() {
        getUpdateItem();
        getPrompts();
        createHeaderView();
        if (instructions.length() > 0) {
            addInstructionsText(instructions);
        }
        createInputFields();
        createLoginAggregationHint();
        createButtonView();
        createFooterView();
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public boolean isLinksEnabled() {
        return linksEnabled;
    }

    @Override
    public View getContainerView() {
        return containerScrollView;
    }

    /**
     * Rebuilds only the contents of fieldsView. The hint, terms and button in containerView stay
     * as they are, and because account is unchanged, getPrompts still prefers the account's
     * prompts when one is set.
     */
    @Override
    public void updateSite(Site site) {
        this.site = site;
        // The builders only append views, so the old header and rows are cleared first to avoid
        // duplicates.
        this.fieldsView.removeAllViews();
        getPrompts();
        createHeaderView();
        if (instructions.length() > 0) {
            addInstructionsText(instructions);
        }
        createInputFields();
    }

    public void getUpdateItem() {
        // Either value may be absent, which leaves that field null; the later steps branch on
        // which of the two is set.
        account = (Account) getArguments().getSerializable("ua");
        site = (Site) getArguments().getSerializable("args.SITE");
    }

    /**
     * An account's prompts take precedence over the site's. When both are null, formFields and
     * instructions keep whatever values they already had.
     */
    public void getPrompts() {
        if (account != null) {
            formFields = account.getPrompts(true);
            instructions = account.nextAction.getAdditionalInstructions();
        } else if (site != null) {
            formFields = site.getPrompts(true);
            instructions = site.getAdditionalInstructions();
        }
        if (instructions != null && !instructions.isEmpty()) {
            // Wraps the text as an HTML page for the WebView only when there is something to show.
            instructions = StringUtils.htmlTextForWebView(instructions, 15, 0);
        }
    }

    public void createHeaderView() {
        // Sets the title here as well, so that rebuilding the header in updateSite also resets it.
        screenTitle = getActivity().getResources().getString(R.string.title_addaccount_link);
        setTitle();
        Context context = getActivity();
        PCAccountHeaderView pcAccountHeaderView = new PCAccountHeaderView(context);
        // The header prefers the site over the account, which is the reverse of getPrompts.
        if (site != null) {
            pcAccountHeaderView.setAccountInfo(site.name, site.logoPath, site.isManual, site.homeUrl);
        } else if (account != null) {
            pcAccountHeaderView.setAccountInfo(account.firmName, account.logoPath, account.isManual, account.homeUrl);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fieldsView.addView(pcAccountHeaderView, layoutParams);
    }

    /**
     * Each call adds a new WebView, so updateSite depends on fieldsView having been cleared first.
     */
    public void addInstructionsText(String instructions) {
        WebView webView = new WebView(getActivity());
        webView.setBackgroundColor(Color.TRANSPARENT);
        LimitedWebViewClient webViewClient = new LimitedWebViewClient();
        webViewClient.setDelegate(this);
        webView.setWebViewClient(webViewClient);
        // The view is disabled, and link taps are handled by LimitedWebViewClient through this
        // fragment as its delegate.
        webView.setEnabled(false);
        webView.loadData(instructions, "text/html", "UTF-8");
        
        // getDimension returns a float pixel size, and the cast drops its fraction.
        int gutter = (int)getActivity().getResources().getDimension(R.dimen.gutter);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(gutter, gutter, gutter, gutter);
        fieldsView.addView(webView, layoutParams);
    }

    public void createInputFields() {
        // Adds one row per form field in list order; that order is what createCredentialsParams
        // relies on when it pairs rows with fields.
        int count = formFields.size();
        for (int i = 0; i < count; i++) {
            PCMultiInputListItem formInputItem = createFormInputView(i);
            fieldsView.addView(formInputItem);
        }
        updateImeOptions();
    }

    /**
     * Walks the rows from last to first and stops at the first visible row whose updateImeOptions
     * returns true. For example, with rows A, B and C where C is hidden, C is skipped, B is asked,
     * and if B returns true, A is never touched.
     */
    public void updateImeOptions() {
        boolean isFinalInput = false;
        for (int i = fieldsView.getChildCount() - 1; i >= 0 && !isFinalInput; i--) {
            View view = fieldsView.getChildAt(i);
            if (view instanceof PCMultiInputListItem) {
                if (view.getVisibility() == View.VISIBLE) {
                    isFinalInput = ((PCMultiInputListItem) view).updateImeOptions();
                }
            }
        }
    }

    public void createLoginAggregationHint() {
        // Shown only when the account's next action is a login issue. It goes into containerView,
        // so updateSite does not remove it.
        if (account != null && account.nextAction != null && account.nextAction.isLoginIssue()) {
            int padding = getResources().getDimensionPixelSize(R.dimen.gutter);

            LinearLayout container = new LinearLayout(getActivity());
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundColor(PCColors.defaultBackgroundColor());
            // The container holds exactly two children, the tappable header text at index 0 and
            // the hidden detail web view at index 1, and the click handler below depends on that
            // order.
            containerView.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            DefaultTextView defaultTextView = new DefaultTextView(getActivity());
            defaultTextView.setBackgroundColor(PCColors.defaultBackgroundColor());
            defaultTextView.setLinkColor();
            defaultTextView.setInputLabelTextSize();
            defaultTextView.setText(R.string.addaccount_still_having_trouble);
            defaultTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            defaultTextView.setPadding(padding, padding * 2, padding, padding);
            defaultTextView.setCompoundDrawablePadding(padding / 2);
            defaultTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdownclosed, 0);
            // Toggles the detail view between GONE and VISIBLE and swaps the arrow drawable to
            // match, finding both views by their index in the shared parent.
            defaultTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewGroup viewGroup = (ViewGroup) view.getParent();
                    DefaultTextView defaultTextView = (DefaultTextView) viewGroup.getChildAt(0);
                    View detailView = viewGroup.getChildAt(1);
                    if (detailView.getVisibility() == View.GONE) {
                        detailView.setVisibility(View.VISIBLE);
                        defaultTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdownopen, 0);
                    } else {
                        detailView.setVisibility(View.GONE);
                        defaultTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdownclosed, 0);
                    }
                }
            });
            container.addView(defaultTextView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Chooses the link target: loginUrl if it is non-empty, otherwise homeUrl, otherwise
            // null, in which case the firm name is shown as plain text.
            String format = null;
            if (account.loginUrl != null && !account.loginUrl.isEmpty()) {
                format = account.loginUrl;
            } else if (account.homeUrl != null && !account.homeUrl.isEmpty()) {
                format = account.homeUrl;
            }

            // Begins the hint HTML with a script that cancels touch-move events inside the page,
            // plus a font element whose colour is the default text colour converted to a hex
            // string.
            String text = String.format("<script>document.ontouchmove = function(event) {event.preventDefault();}</script><font face=\"Avenir-Roman\" style=\"font-size:17;color:%s;word-wrap:break-word\">Make sure you are using the credentials for ", PCColors.parseColorToHexString(PCColors.defaultTextColor()));
            StringBuilder stringBuilder = new StringBuilder(text);
            if (format == null) {
                stringBuilder.append(account.firmName);
            } else {
                // The same URL serves as both the href and the visible link text.
                format = "<a href=\"" + format + "\" " + "style=\"color:rgb(59,143,255);\">" + format + "</a>";
                stringBuilder.append(format);
            }

            String supportedAccountTypesMessage = account.nextAction.getSupportedAccountTypesMessage();
            if (supportedAccountTypesMessage != null && !supportedAccountTypesMessage.isEmpty()) {
                // When a supported-types message exists, it replaces the closing period, and its
                // trailing spaces separate it from the length message that follows.
                format = ", which only supports " + supportedAccountTypesMessage + " accounts.  ";
                stringBuilder.append(format);
            } else {
                stringBuilder.append(".");
            }

            // The maximum-length message is appended in every case, followed by the closing font
            // tag.
            stringBuilder.append(account.nextAction.getPromptsMaximumLengthMessage()).append("</font>");

            WebView wvHint = new WebView(getActivity());
            wvHint.setPadding(padding, padding, padding, padding * 3);
            wvHint.setBackgroundColor(Color.TRANSPARENT);
            // This client is given the firm name, unlike the one used for the instructions.
            LimitedWebViewClient webViewClient = new LimitedWebViewClient(account.firmName);
            webViewClient.setDelegate(this);
            wvHint.setWebViewClient(webViewClient);
            wvHint.setEnabled(false);
            // Loaded with a null base URL, so the relative-path context comes from the WebView's
            // default.
            wvHint.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "UTF-8", null);
            // Starts collapsed until the header text is tapped.
            wvHint.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            container.addView(wvHint, params);
        }
    }

    public void createButtonView() {
        // Adds the terms notice for home accounts above the action button.
        if (isHome()) {
            createZillowTerms();
        }
        // Uses a Back button when there is no account and no linkable site, and Continue
        // otherwise; onClick tests the same condition to decide what a tap does.
        if (account == null && (site == null || !site.isLinkable)) {
            btn_action = ButtonUtils.rectButtonWithTitle(getActivity(), R.string.btn_back, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
        } else {
            btn_action = ButtonUtils.rectButtonWithTitle(getActivity(), R.string.btn_continue, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true);
        }
        btn_action.setOnClickListener(this);
        ButtonUtils.setButtonLayoutParamMargins(btn_action, true, true);
        containerView.addView(btn_action);
    }

    public void createFooterView() {
        // No Footer by Default
    }

    public void createZillowTerms() {
        int gutter = (int)getResources().getDimension(R.dimen.gutter);
        DefaultTextView tvZillowTerms = new DefaultTextView(getActivity());
        tvZillowTerms.setPadding(gutter, 0, gutter, 0);
        tvZillowTerms.setInputFooterTextSize();
        tvZillowTerms.setText(getZillowTermsOfUse());
        // Turns the terms_of_use substring inside the formatted notice into a tappable span that
        // opens the link in the app's web page screen.
        TextViewUtils.setHyperlinkInText(tvZillowTerms, StringUtils.getResourceString(R.string.terms_of_use), "https://bridgedataoutput.com/zillowterms", new TextViewUtils.OnSpanClickedListener() {
            @Override
            public void onSpanClicked(String name, String link) {
                WebUtils.openWebPageLink(getActivity(), link, R.string.terms_of_use, null, false);
            }
        });
        containerView.addView(tvZillowTerms, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public String getZillowTermsOfUse() {
        // Inserts the terms_of_use text into the notice template, so that setHyperlinkInText can
        // find and link that same substring.
        return getResources().getString(R.string.zillow_terms_of_use, StringUtils.getResourceString(R.string.terms_of_use));
    }

    public boolean isHome() {
        // The site decides when it is present, otherwise the account decides, and the result is
        // false when both are null.
        return site != null ? site.isHome : (account != null && account.isHome);
    }

    /**
     * Picks the hint text: manual accounts show Required or Optional, while linked accounts show
     * "for <firm>" on required fields and Optional on the rest. For example, a required field on a
     * non-manual firm named Example Bank gets the hint "for Example Bank".
     */
    public PCMultiInputListItem createFormInputView(int index) {
        PCMultiInputListItem multiItem;
        Context ctx = getActivity();
        Resources r = ctx.getResources();
        // Relies on site being set whenever account is null.
        String firmName = (account == null ? site.name : account.firmName);
        boolean isManual = (account == null ? site.isManual : account.isManual);
        FormField field = formFields.get(index);

        String hintText;
        if (isManual) {
            hintText = r.getString(field.isRequired?R.string.required:R.string.optional);
        } else if (field.isRequired) {
            hintText = "for " + firmName;
        }
        else {
            hintText = r.getString(R.string.optional);
        }

        if (field.isZestimate()) {
            // A new account, or one whose last attempt failed, gets the plain entry row; an
            // existing account without an error gets the edit variant.
            if (account == null || account.hasError()) {
                multiItem = new ZestimateListItem(ctx, field, hintText, isManual);
            } else {
                multiItem = new ZestimateEditListItem(ctx, field, hintText, isManual);
            }
        } else {
            multiItem = new PCMultiInputListItem(ctx, field, hintText, isManual);
        }

        return multiItem;
    }

    /**
     * True only when both a site and a home account are set. In that case the submit skips
     * building credential parameters and sends the form fields through updateEditAccount instead.
     */
    public boolean isEditFormFields() {
        return (site != null && account != null && account.isHome);
    }

    public void updateWithFormFields() {
        // Hides the keyboard before validation so that error dialogs and progress are not covered.
        UIUtils.hideSoftKeyboard(getActivity(), fieldsView);
        updateWithEditFormFields();
    }

    public void updateWithEditFormFields() {
        String params = "";
        boolean fieldsValid = true;

        // Calls updateFormFields on every row rather than stopping at the first failure, so every
        // row refreshes its field value and its own error state.
        for (int i = 0; i < fieldsView.getChildCount(); i++) {
            View view = fieldsView.getChildAt(i);
            if (view instanceof PCMultiInputListItem) {
                PCMultiInputListItem multiItem = (PCMultiInputListItem) view;
                if (!multiItem.updateFormFields()) {
                    fieldsValid = false;
                }
            }
        }

        // An empty result from createCredentialsParams means a required field was left blank,
        // which counts as a validation failure.
        if (fieldsValid && !isEditFormFields()) {
            params = createCredentialsParams();
            fieldsValid = params.length() > 0;
        }

        if (fieldsValid) {
            // Disables both the button and the links so a second submit cannot start before the
            // callback runs.
            if (btn_action != null) btn_action.setEnabled(false);
            setlinksEnabled(false);
            // params stays empty only in edit-form mode, because otherwise a valid pass always
            // yields at least "{}".
            if (params.isEmpty()) {
                updateEditAccount();
            } else if (account == null) {
                addAccount(params);
            } else {
                updateAccount(params);
            }
        } else {
            // Validation errors.
            if (site != null) {
                AnalyticsManager.getInstance().submitAddAccountCredentials(getActivity().getApplicationContext(), MixpanelConstants.MixPanelSuccessStatus.FALSE, site.name);
            }
            // Takes the error text from the account when there is one, and from the site
            // otherwise.
            String errorPrompt = account != null ? account.getPromptErrorMessage(formFields) : site.getPromptErrorMessage(formFields);
            AlertUtils.displayGenericErrorDialog(getActivity(), errorPrompt, false);
        }
    }

    /**
     * Pairs the nth input row with formFields[n] and stops at the first required field that is
     * blank, returning "". For manual accounts, a blank optional row falls back to the field's own
     * stored credentials. Non-empty pieces are joined with commas inside braces, so rows giving X,
     * blank and Y produce "{X,Y}", and no usable rows produce "{}".
     */
    public String createCredentialsParams() {
        boolean isManual = (account == null ? site.isManual : account.isManual);
        String params = "{";
        int fieldCount = formFields.size();
        boolean requiredFieldsValid = true;
        int fieldIndex = 0;
        for (int i = 0; i < fieldsView.getChildCount() && requiredFieldsValid; i++) {
            View view = fieldsView.getChildAt(i);
            if (view instanceof PCMultiInputListItem) {
                String paramText;
                PCMultiInputListItem multiItem = (PCMultiInputListItem) view;
                FormField field = formFields.get(fieldIndex++);
                paramText = multiItem.getInputCredentials();
                if (field.isRequired && paramText.isEmpty()) {
                    requiredFieldsValid = false;
                } else {
                    if (isManual && paramText.length() == 0) {
                        paramText = field.getInputCredentials(true);
                    }
                    if (paramText.length() > 0) {
                        // A length greater than 1 means something already follows the opening
                        // brace, so a separator is needed.
                        if (params.toString().length() > 1) {
                            params += ",";
                        }
                        params += paramText;
                    }
                }
            }
        }

        if (requiredFieldsValid) {
            // Drops a trailing comma if the joined text ends with one. For "{" alone, lastIndexOf
            // returns -1, which does not match 0, so the result is "{}".
            int lastIndex = params.lastIndexOf(",");
            if (lastIndex == params.length() - 1) {
                StringBuilder builder = new StringBuilder();
                builder.append(params);
                builder.deleteCharAt(lastIndex);
                params = builder.toString();
            }
            params += "}";
            return params;
        } else {
            return "";
        }
    }

    /**
     * Each callback returns early once the fragment is no longer active, so no UI is touched after
     * it has been detached.
     */
    public void addAccount(final String params) {
        AccountManager.getInstance(getActivity()).createAccount(site, params, new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> list) {
                if (!isActive) return;
                AnalyticsManager.getInstance().submitAddAccountCredentials(getActivity().getApplicationContext(), MixpanelConstants.MixPanelSuccessStatus.TRUE, site.name);
                setlinksEnabled(true);
                if (btn_action != null) btn_action.setEnabled(true);
                Account linkedAccount = null;
                // Only the first returned account is examined.
                if (list != null && !list.isEmpty()) {
                    linkedAccount = list.get(0);
                }
                // A home-value account that comes back with an error is kept as the current
                // account. The next submit then goes through updateAccount, and rebuilt rows use
                // the plain entry variant.
                if (linkedAccount != null && linkedAccount.isZestimate() && linkedAccount.hasError()) {
                    account = linkedAccount;
                    String msg = linkedAccount.getErrorPopupMessage();
                    AlertUtils.displayGenericErrorDialog(getActivity(), msg, false);
                } else {
                    // For a manual portfolio or a site held for special MFA, hand the added account on to the activity.
                    if (!list.isEmpty() && (linkedAccount.isManualPortfolio || site.shouldHoldForSpecialMFA())) {
                        ((AddAccountActivity)getActivity()).onAddAccountAdded(site, linkedAccount);
                    } else {
                        ((AddAccountActivity)getActivity()).onAddAccountAdded(site, null);
                    }
                }
            }

            @Override
            public void onQueryUserAccountsError(String msg) {
                if (!isActive) return;
                // Failure restores the button and links so the user can correct the input and
                // retry.
                AnalyticsManager.getInstance().submitAddAccountCredentials(getActivity().getApplicationContext(), MixpanelConstants.MixPanelSuccessStatus.FALSE, site.name);
                setlinksEnabled(true);
                if (btn_action != null) btn_action.setEnabled(true);
                AlertUtils.displayGenericErrorDialog(getActivity(), msg, false);
            }
        });
    }

    /**
     * On success, ends the activity with the existing account's id.
     */
    private void updateAccount(final String params) {
        AccountManager.getInstance(getActivity()).updateAccountCredentials(account, params, isEditLogin, new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> list) {
                if (!isActive) return;
                setlinksEnabled(true);
                if (btn_action != null) btn_action.setEnabled(true);
                ((AddAccountActivity) getActivity()).finish(account.userAccountId);
            }

            @Override
            public void onQueryUserAccountsError(String msg) {
                if (!isActive) return;
                setlinksEnabled(true);
                if (btn_action != null) btn_action.setEnabled(true);
                AlertUtils.displayGenericErrorDialog(getActivity(), msg, false);
            }
        });
    }

    public void updateEditAccount() {
        // Sends formFields, which the rows' updateFormFields calls have just filled, instead of a
        // credentials string.
        AccountManager.getInstance(getActivity()).updateAccount(account, formFields, new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> list) {
                if (!isActive) return;
                setlinksEnabled(true);
                if (btn_action != null) btn_action.setEnabled(true);
                Account changedAccount = null;
                if (list != null && !list.isEmpty()) {
                    changedAccount = list.get(0);
                }
                // Handles a home-value error the same way as addAccount; any other result leaves
                // the screen.
                if (changedAccount != null && changedAccount.isZestimate() && changedAccount.hasError()) {
                    account = changedAccount;
                    String msg = changedAccount.getErrorPopupMessage();
                    AlertUtils.displayGenericErrorDialog(getActivity(), msg, false);
                } else {
                    goBack();
                }
            }

            @Override
            public void onQueryUserAccountsError(String msg) {
                if (!isActive) return;
                setlinksEnabled(true);
                if (btn_action != null) btn_action.setEnabled(true);
                AlertUtils.displayGenericErrorDialog(getActivity(), msg, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the action button is handled, and its meaning follows the same test used to label
        // it in createButtonView.
        if (btn_action != null && v == btn_action) {
            if (account == null && (site == null || !site.isLinkable)) {
                goBack();
            } else {
                updateWithFormFields();
            }
        }
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenAddAccount;
    }
    
    @Override
    public String getEventTrackingExtraPath() {
        // Adds a "/manual/<site name>" path to tracking events when the site has a name, and
        // returns null otherwise.
        if (site != null && !TextUtils.isEmpty(site.name)) {
            return "/manual/" + site.name;
        }
        return null;
    }
}

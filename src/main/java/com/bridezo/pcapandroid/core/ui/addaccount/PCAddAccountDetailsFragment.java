/*
 * Drives the credentials step of adding or updating an account as a form-field list, built on the
 * form coordinator fragment. createViewModel stores the view model, observes its screen live data
 * and seeds it from the arguments, and createListView hands that same view model to a custom list
 * view. The list view's adapter fills empty field placeholders, its header shows the site or
 * account and optional HTML instructions, and its footer shows a collapsible login-help web view
 * plus a button that submits. Screen changes from the view model lead to analytics calls or to the
 * hosting AddAccountActivity. The fragment is also the delegate for every LimitedWebViewClient
 * built here, deciding whether web view links may open.
 */
package com.bridezo.pcapandroid.core.ui.addaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.analytics.MixpanelConstants.MixPanelSuccessStatus;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountNextAction;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.NavigationCode;
import com.bridezo.pcapandroid.core.model.Site;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderView;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.UIUtils;

public class PCAddAccountDetailsFragment extends PCFormFieldListCoordinatorFragment implements LimitedWebViewClient.LimitedWebViewClientDelegate {
    /**
     * Assigned in createViewModel; onResume, the delegate methods and the screen handler
     * dereference it, so they rely on createViewModel having run first.
     */
    public PCAddAccountDetailsViewModel addAccountDetailsViewModel;

    /**
     * Adapter that writes site-specific placeholder text into a field's parts before building the
     * default prompt view.
     */
    public static class PCAddAccountDetailsListAdapter extends PCFormFieldListAdapter {
        private PCAddAccountDetailsViewModel mAddAccountDetailsViewModel;

        public void setAddAccountDetailsViewModel(PCAddAccountDetailsViewModel addAccountDetailsViewModel) {
            mAddAccountDetailsViewModel = addAccountDetailsViewModel;
        }

        /**
         * Picks the name from the account first and the site second, and leaves it empty if both
         * are null. For a required field on a non-manual site named "Example" the placeholder
         * becomes "for Example"; on a manual site it becomes the "Required" string. Optional
         * fields get the "Optional" string in both cases.
         */
        @Override
        public FormEditPromptView getPromptView(ViewGroup parent, FormField field) {
            // Without a view model there is nothing to name, so prompts keep their default
            // placeholders.
            if (mAddAccountDetailsViewModel == null) {
                return super.getPromptView(parent, field);
            }

            Account userAccount = mAddAccountDetailsViewModel.getAccount();
            Site site = mAddAccountDetailsViewModel.getSite();

            String accountName = "";
            if (userAccount != null) {
                accountName = userAccount.firmName;
            } else if (site != null) {
                accountName = site.name;
            }

            // Manual status follows the same account-then-site precedence as the name.
            boolean isManual = false;
            if (userAccount != null) {
                isManual = userAccount.isManual;
            } else if (site != null) {
                isManual = site.isManual;
            }

            String placeholderValue = field.isRequired ? "for " + accountName : parent.getResources().getString(R.string.optional);
            
            // Manual site prompts use plain "Required"/"Optional" placeholders.
            if (isManual) {
                placeholderValue = field.isRequired ? parent.getResources().getString(R.string.required) : parent.getResources().getString(R.string.optional);
            }

            // Only parts with no placeholder of their own are changed, and the FormFieldPart
            // objects are modified in place, so the text remains after this call returns.
            for (FormFieldPart formFieldPart : field.parts) {
                if (!formFieldPart.hasPlaceholder()) {
                    formFieldPart.placeholderValue = placeholderValue;
                }
            }

            return super.getPromptView(parent, field);
        }
    }

    /**
     * List view whose header, footer and adapter all read from the add-account view model, so that
     * view model must be set before setViewModel or the header and footer are built.
     */
    public static class PCAddAccountDetailsListView extends PCFormFieldListView {
        private PCAddAccountDetailsViewModel mAddAccountDetailsViewModel;
        /**
         * Given to every LimitedWebViewClient created in the header and footer so link handling
         * can consult the fragment.
         */
        private LimitedWebViewClient.LimitedWebViewClientDelegate mWebViewClientDelegate;

        public PCAddAccountDetailsListView(Context context) {
            super(context);
        }

        public void setAddAccountDetailsViewModel(PCAddAccountDetailsViewModel addAccountDetailsViewModel) {
            mAddAccountDetailsViewModel = addAccountDetailsViewModel;
        }

        public void setWebViewClientDelegate(LimitedWebViewClient.LimitedWebViewClientDelegate webViewClientDelegate) {
            mWebViewClientDelegate = webViewClientDelegate;
        }

        /**
         * The cast holds because createRecyclerViewAdapter below always returns a
         * PCAddAccountDetailsListAdapter. If the add-account view model was not set beforehand,
         * the adapter gets null and falls back to default placeholders.
         */
        @Override
        public void setViewModel(PCFormFieldListViewModel pcFormFieldListViewModel) {
            super.setViewModel(pcFormFieldListViewModel);

            // Additional setup for our custom list adapter
            PCAddAccountDetailsListAdapter thisAdapter = (PCAddAccountDetailsListAdapter)recyclerViewAdapter;
            thisAdapter.setAddAccountDetailsViewModel(mAddAccountDetailsViewModel);
        }

        @Override
        public PCFormFieldListAdapter createRecyclerViewAdapter() {
            return new PCAddAccountDetailsListAdapter();
        }

        /**
         * Unlike the adapter, the header prefers the site over the account when both exist. If
         * neither is present the header is created without account info.
         */
        @SuppressLint("ObsoleteSdkInt")
        @Nullable
        @Override
        public View createHeaderView() {
            Site site = mAddAccountDetailsViewModel.getSite();
            Account userAccount = mAddAccountDetailsViewModel.getAccount();
            String instructions = mAddAccountDetailsViewModel.getInstructions();

            PCAccountHeaderView accountHeaderView = new PCAccountHeaderView(getContext());

            if (site != null) {
                accountHeaderView.setAccountInfo(site.name, site.logoPath, site.isManual, site.homeUrl);
            } else if (userAccount != null) {
                accountHeaderView.setAccountInfo(userAccount.firmName, userAccount.logoPath, userAccount.isManual, userAccount.homeUrl);
            }

            // Don't create the instruction controls if there are no instructions
            if (!TextUtils.isEmpty(instructions)) {
                // Instructions are raw HTML, so they are shown in a WebView rather than a text
                // view.
                WebView instructionWebView = new WebView(getContext());
                instructionWebView.setBackgroundColor(0); // Transparent background
                LimitedWebViewClient webViewClient = new LimitedWebViewClient();
                webViewClient.setDelegate(mWebViewClientDelegate);
                instructionWebView.setWebViewClient(webViewClient);
                // Disabled so the instructions act as static content; any link taps go through the
                // LimitedWebViewClient and its delegate.
                instructionWebView.setEnabled(false);

                instructionWebView.loadData(instructions, "text/html", "UTF-8");
                
                // The gutter dimension is used on all four sides to inset the instructions within
                // the header.
                int margins = getResources().getDimensionPixelSize(R.dimen.gutter);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(margins, margins, margins, margins);
                accountHeaderView.addView(instructionWebView, layoutParams);
            }

            // Set layout params and return.
            accountHeaderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return accountHeaderView;
        }

        /**
         * Builds a vertical column: a login-help section only when the account's next action
         * reports a login issue, then a single continue or back button.
         */
        @SuppressLint("RtlHardcoded")
        @Nullable
        @Override
        public View createFooterView() {
            Account userAccount = mAddAccountDetailsViewModel.getAccount();
            Site site = mAddAccountDetailsViewModel.getSite();

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));

            // Still having trouble & helpful info - only show if there is a login issue
            if (userAccount != null) {
                AccountNextAction nextAction = userAccount.nextAction;
                if (nextAction != null && nextAction.isLoginIssue()) {
                    // The gutter value is reused as padding for the label and the hidden web view.
                    int margins = getResources().getDimensionPixelSize(R.dimen.gutter); // Use margins for padding

                    // Container for the background color
                    LinearLayout helpInfoView = new LinearLayout(getContext());
                    helpInfoView.setOrientation(LinearLayout.VERTICAL);
                    helpInfoView.setBackgroundColor(PCColors.defaultBackgroundColor());
                    linearLayout.addView(helpInfoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    // Label with drop down which controls showing the rest of the controls
                    DefaultTextView stillHavingTroubleLabel = new DefaultTextView(getContext());
                    stillHavingTroubleLabel.setBackgroundColor(PCColors.defaultBackgroundColor());
                    stillHavingTroubleLabel.setLinkColor();
                    stillHavingTroubleLabel.setInputLabelTextSize();
                    stillHavingTroubleLabel.setText(R.string.addaccount_still_having_trouble);
                    stillHavingTroubleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    stillHavingTroubleLabel.setPadding(margins, 2 * margins, margins, margins);
                    stillHavingTroubleLabel.setCompoundDrawablePadding(margins / 2);
                    stillHavingTroubleLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdownclosed, 0);
                    // The toggle finds its views by position in the parent, so the label must stay
                    // at index 0 and the web view at index 1 of helpInfoView; reordering the
                    // addView calls would break it. Each tap flips visibility and swaps the
                    // dropdown icon between closed and open.
                    stillHavingTroubleLabel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewGroup parent = (ViewGroup) view.getParent();
                            DefaultTextView infoText = (DefaultTextView) parent.getChildAt(0);
                            View invisibleText = parent.getChildAt(1);
                            if (invisibleText.getVisibility() == View.GONE) {
                                invisibleText.setVisibility(View.VISIBLE);
                                infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdownopen, 0);
                            } else {
                                invisibleText.setVisibility(View.GONE);
                                infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdownclosed, 0);
                            }
                        }
                    });
                    helpInfoView.addView(stillHavingTroubleLabel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                    // Webview for the account maximum prompt length contents,
                    // hidden until the "Still having trouble" label is tapped
                    String url = null;
                    if (userAccount.loginUrl != null && !userAccount.loginUrl.isEmpty()) {
                        url = userAccount.loginUrl;
                    } else if (userAccount.homeUrl != null && !userAccount.homeUrl.isEmpty()) {
                        url = userAccount.homeUrl;
                    }

                    // Build the html string for the web view
                    String htmlString = String.format("<script>document.ontouchmove = function(event) {event.preventDefault();}</script><font face=\"Avenir-Roman\" style=\"font-size:17;color:%s;word-wrap:break-word\">Make sure you are using the credentials for ", PCColors.parseColorToHexString(PCColors.defaultTextColor()));

                    StringBuilder builder = new StringBuilder(htmlString);

                    if (url == null) {
                        builder.append(userAccount.firmName);
                    } else {
                        builder.append("<a href=\"" + url + "\" style=\"color:rgb(59,143,255);\">" + url + "</a>");
                    }

                    // With a supported-types message of "checking", the sentence ends ", which
                    // only supports checking accounts.  " before the maximum-length message; with
                    // no message it ends with a period.
                    String accountTypes = userAccount.nextAction.getSupportedAccountTypesMessage();
                    if (accountTypes != null && !accountTypes.isEmpty()) {
                        builder.append(", which only supports " + accountTypes + " accounts.  ");
                    } else {
                        builder.append(".");
                    }

                    String maximumLengthMessage = userAccount.nextAction.getPromptsMaximumLengthMessage();
                    builder.append(maximumLengthMessage).append("</font>");

                    WebView webView = new WebView(getContext());
                    webView.setPadding(margins, margins, margins, margins * 3);
                    webView.setBackgroundColor(0); // Transparent background
                    // This client is given the firm name, unlike the one in the header, which uses
                    // the no-argument constructor.
                    LimitedWebViewClient webViewClient = new LimitedWebViewClient(userAccount.firmName);
                    webViewClient.setDelegate(mWebViewClientDelegate);
                    webView.setWebViewClient(webViewClient);
                    webView.setEnabled(false);

                    // A null base URL means the page has no origin; the href links are absolute
                    // URLs taken from the account.
                    webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8", null);
                    // Starts hidden; the label's click listener is the only thing that shows it.
                    webView.setVisibility(View.GONE);

                    helpInfoView.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            // Continue/back button
            Button continueButton;
            // A back button appears only when there is no account and the site is missing or not
            // linkable; otherwise a positive continue button appears. For example, a non-linkable
            // site with no account gets "Back". Both call submit, and the view model decides what
            // follows.
            if (userAccount == null && (site == null || !site.isLinkable)) {
                continueButton = ButtonUtils.rectButtonWithTitle(getContext(), R.string.btn_back, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
            } else {
                continueButton = ButtonUtils.rectButtonWithTitle(getContext(), R.string.btn_continue, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_POSITIVE, true);
            }

            continueButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before submit so it does not stay over the next
                    // screen.
                    UIUtils.hideSoftKeyboard(getContext(), PCAddAccountDetailsListView.this);
                    mAddAccountDetailsViewModel.submit();
                }
            });
            ButtonUtils.setButtonLayoutParamMargins(continueButton, true, true);
            linearLayout.addView(continueButton);

            return linearLayout;
        }
    }

    /**
     * The field must be assigned before init, which reads it, and the observer is attached before
     * init so screen updates from seeding are delivered.
     */
    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        addAccountDetailsViewModel = createAddAccountDetailsViewModel();
        addAccountDetailsViewModel.getAddAccountScreenLiveData().observe(this, this::onAddAccountScreenChanged);
        init();

        return addAccountDetailsViewModel;
    }

    /**
     * Scoped to this fragment through ViewModelProvider, so the same instance is returned while
     * the fragment's store lives.
     */
    public PCAddAccountDetailsViewModel createAddAccountDetailsViewModel(){
        return new ViewModelProvider(this).get(PCAddAccountDetailsViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The credentials-screen view is logged only for a new account, meaning a site is present
        // and no existing account is.
        if (addAccountDetailsViewModel.getAccount() == null && addAccountDetailsViewModel.getSite() != null){
            AnalyticsManager.getInstance().viewAddAccountCredentialsScreen(ApplicationUtils.getApplicationContext(), addAccountDetailsViewModel.getSite().name);
        }
    }

    /**
     * Reads the account under "ua" and the site under "args.SITE". Either or both may be null,
     * including when there are no arguments at all.
     */
    public void init() {
        // init from the arguments bundle if present
        Account ua = null;
        Site site = null;
        if (getArguments() != null) {
            ua = (Account)getArguments().getSerializable("ua");
            site = (Site)getArguments().getSerializable("args.SITE");
        }

        addAccountDetailsViewModel.init(ua, site);
    }

    /**
     * Null emissions are ignored; other values either log analytics or drive the hosting activity.
     */
    private void onAddAccountScreenChanged(@Nullable PCAddAccountDetailsViewModel.AddAccountDetailsScreen screen) {
        if (screen == null) {
            return;
        }

        Site site = addAccountDetailsViewModel.getSite();
        Account account = addAccountDetailsViewModel.getAccount();
        Account newAccount = addAccountDetailsViewModel.getNewAccount();

        // Navigation cases do nothing unless the host is an AddAccountActivity.
        AddAccountActivity activity = null;
        if (getActivity() instanceof AddAccountActivity) {
            activity = (AddAccountActivity)getActivity();
        }

        switch (screen) {
            // SUBMIT logs a successful credentials submission for the site, and ADD_ACCOUNT_FAIL
            // logs a failed one.
            case SUBMIT:
                if (site != null) {
                    AnalyticsManager.getInstance().submitAddAccountCredentials(ApplicationUtils.getApplicationContext(), MixPanelSuccessStatus.TRUE, site.name);
                }
                break;
            case ADD_ACCOUNT: {
                if (activity != null) {
                    activity.onAddAccountAdded(site, newAccount);
                }
                break;
            }
            // The wait case reports the site with a null account, unlike ADD_ACCOUNT, which passes
            // the new account.
            case ADD_ACCOUNT_WAIT: {
                if (activity != null) {
                    activity.onAddAccountAdded(site, null);
                }
                break;
            }
            case ADD_ACCOUNT_FAIL:
                if (site != null) {
                    AnalyticsManager.getInstance().submitAddAccountCredentials(ApplicationUtils.getApplicationContext(), MixPanelSuccessStatus.FALSE, site.name);
                }
                break;
            // An update closes the activity with the existing account's id; without an account
            // nothing happens.
            case UPDATE_ACCOUNT: {
                if (activity != null && account != null) {
                    activity.finish(account.userAccountId);
                }
                break;
            }
            case FINISH: {
                goBack();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Left empty so this screen adds no options menu items.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel formFieldListViewModel) {
        // The add-account view model and delegate are set before setViewModel because that call
        // configures the adapter with the view model.
        PCAddAccountDetailsListView listView = new PCAddAccountDetailsListView(requireActivity());
        listView.setAddAccountDetailsViewModel(addAccountDetailsViewModel);
        listView.setWebViewClientDelegate(this);
        listView.setViewModel(formFieldListViewModel);
        return listView;
    }

    // LimitedWebViewClientDelegate methods
    @Override
    public boolean isActive() {
        // Reports the isActive flag inherited from the coordinator fragment.
        return isActive;
    }

    @Override
    public boolean isLinksEnabled() {
        // If this view is in any state loading (linking, balances, position, etc.) don't allow
        // web view links to be opened.
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View getContainerView() {
        // The coordinator's scroll view is offered to web view clients as the container.
        return scrollView;
    }

    @Override
    public void updateSite(Site site) {
        // Site changes reported by a web view client go to the view model.
        addAccountDetailsViewModel.updateSite(site);
    }

    @Override
    public void onShowErrorMessage(String error) {
        // Each error shown here is also logged as a failed credentials submission when a site is
        // known, before the default error display.
        Site site = addAccountDetailsViewModel.getSite();
        if (site != null) {
            AnalyticsManager.getInstance().submitAddAccountCredentials(ApplicationUtils.getApplicationContext(), MixPanelSuccessStatus.FALSE, site.name);
        }
        super.onShowErrorMessage(error);
    }

    @Override
    public NavigationCode navigationCodeForScreen() {
        return NavigationCode.AppNavigationScreenAddAccount;
    }

    @Override
    public String getEventTrackingExtraPath() {
        Site site = addAccountDetailsViewModel.getSite();
        // With a site named "Example" the path is "/manual/Example". A missing site or empty name
        // gives null rather than "/manual/null".
        String siteName = site != null && !TextUtils.isEmpty(site.name) ? site.name : null;
        String extraPath = "/manual/" + siteName;

        return siteName == null ? null : extraPath;
    }
}

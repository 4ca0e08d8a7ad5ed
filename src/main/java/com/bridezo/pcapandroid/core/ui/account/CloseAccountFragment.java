/*
 * Builds a screen that marks one account as closed on a chosen date, then sends that date to
 * AccountManager. onCreateView looks up the account and shows an info header when it is found. It
 * then adds a required date picker limited to the span from the account's creation day to now, and
 * a button. The button opens a confirmation dialog, and confirming calls closeAccount.
 * closeAccountDate is the state shared by the picker callback, the dialog and the request. On
 * success the host activity finishes; on error the button is re-enabled and the server message is
 * shown.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.fragment.BaseFragment;
import com.bridezo.pcapandroid.core.ui.widget.DateSelectorInputListItem;
import com.bridezo.pcapandroid.core.ui.widget.PCProgressBar;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.ButtonUtils;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CloseAccountFragment extends BaseFragment implements DateSelectorInputListItem.OnDateSelectorInputListItemListener, View.OnClickListener {
    public Button closeAccountButton;
    /**
     * Either set before the view is created or read from the "ua" string argument; it is both the
     * lookup key and the id sent with the close request.
     */
    public String accountId;
    public LinearLayout containerView;
    public FormField formField;
    /**
     * Starts as the moment the view was built, is replaced by each picker change, and is the date
     * the confirmation shows and the request sends.
     */
    public Date closeAccountDate;
    /**
     * Only created when the account lookup succeeds, so it can stay null.
     */
    public AccountInfoHeaderView header;
    /**
     * Added to rootView after the scroll view, so it draws above the form; it is centered and not
     * animating until a request starts.
     */
    public PCProgressBar loadingView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources r = getResources();
        // The title is set here, after the activity exists, rather than in onCreateView.
        setTitle(r.getString(R.string.mark_as_closed));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scroll view and the spinner are attached to the inherited rootView, which this
        // method returns.
        super.onCreateView(inflater, container, savedInstanceState);
        Activity currentActivity = getActivity();
        Resources r = currentActivity.getResources();
        int gutter = r.getDimensionPixelSize(R.dimen.gutter);
        int margins = r.getDimensionPixelSize(R.dimen.input_gutter);

        ScrollView scrollView = new ScrollView(currentActivity);
        scrollView.setId(ViewUtils.generateViewId());
        scrollView.setBackgroundColor(PCColors.defaultBackgroundColor());
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);

        containerView = new LinearLayout(currentActivity);
        containerView.setId(ViewUtils.generateViewId());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(containerParams);
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setGravity(Gravity.CENTER_HORIZONTAL);
        containerView.setBackgroundColor(PCColors.defaultBackgroundColor());

        // A preset accountId takes priority; the argument is read only when the field is still
        // null.
        if (accountId == null)
            accountId = getArguments().getString("ua");

        AccountManager accountManager = AccountManager.getInstance(currentActivity.getApplicationContext());
        Account account = accountManager.getAccountWithAccountId(accountId);
        Date minDate = null;

        // If no account matches, there is no header and minDate stays null when it is handed to
        // the picker as its lower bound.
        if (account != null) {
            // The creation date is trimmed with dateWithoutHMS before it becomes the earliest date
            // the picker allows.
            minDate = DateUtils.dateWithoutHMS(account.getCreatedDate());

            header = new AccountInfoHeaderView(currentActivity);
            header.setPadding(margins, margins, margins, gutter);
            LinearLayout.LayoutParams paramsHeader = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerView.addView(header, paramsHeader);
            header.setAccount(account, true, true);
            ViewUtils.addSeparatorLine(containerView, ViewUtils.generateViewId());
        }

        DefaultTextView closeListItem = new DefaultTextView(currentActivity);
        closeListItem.setPadding(margins, gutter, margins, gutter);
        closeListItem.setBackgroundColor(PCColors.defaultBackgroundColor());
        closeListItem.setListLabelTextSize();
        closeListItem.setText(getString(R.string.mark_as_closed_description));

        LinearLayout.LayoutParams paramsCloseItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerView.addView(closeListItem, paramsCloseItem);

        // The picker is driven by a form model: one required field with a single OPTIONS part
        // whose initial value is today's date as month/day/year without zero padding.
        formField = new FormField();
        formField.isRequired = true;
        formField.label = r.getString(R.string.account_was_closed_on);

        FormFieldPart formFieldPart = new FormFieldPart();
        formFieldPart.id = "";
        formFieldPart.type = "OPTIONS";
        String formattedDate = DateUtils.convertTodayToFormattedString("M/d/yyyy", false);
        formFieldPart.value = formattedDate;
        formField.parts = new ArrayList<FormFieldPart>();
        formField.parts.add(formFieldPart);

        DateSelectorInputListItem dateSelectorListItem = new DateSelectorInputListItem(currentActivity, formField, "", true);
        dateSelectorListItem.setPadding(gutter, gutter, gutter, gutter);
        // This one value is both the picker's upper bound, which keeps future dates out, and the
        // default close date if the user never touches the picker.
        closeAccountDate = new Date();
        dateSelectorListItem.setMaximumDate(closeAccountDate);
        dateSelectorListItem.setMinimumDate(minDate);
        // Picker changes arrive in onDateSelectorInputChanged.
        dateSelectorListItem.setListener(this);

        LinearLayout.LayoutParams paramsSelector =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerView.addView(dateSelectorListItem, paramsSelector);

        closeAccountButton = ButtonUtils.rectButtonWithTitle(currentActivity, R.string.mark_as_closed, ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
        // Taps go to onClick, which opens the confirmation prompt rather than closing straight
        // away.
        closeAccountButton.setOnClickListener(this);
        ButtonUtils.setButtonLayoutParamMargins(closeAccountButton, true, true);
        containerView.addView(closeAccountButton);

        scrollView.addView(containerView);
        rootView.addView(scrollView);

        loadingView = new PCProgressBar(currentActivity);
        loadingView.animate(false);
        RelativeLayout.LayoutParams loadingProgressParams = new RelativeLayout.LayoutParams(150, 150);
        loadingProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(loadingView, loadingProgressParams);

        return rootView;
    }

    @Override
    public void onDateSelectorInputChanged(DateSelectorInputListItem item, Calendar cal) {
        // The date is read from the item's selected calendar, not from the cal argument.
        Calendar selectedCalendar = item.getSelectedCalendar();
        closeAccountDate = selectedCalendar.getTime();
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        displayMarkClosedPrompt(context);
    }

    private void displayMarkClosedPrompt(Context context){
        // Without a date, an error dialog is shown instead of the prompt and nothing is sent.
        if (closeAccountDate == null){
            AlertUtils.displayGenericErrorDialog(context, R.string.no_closed_date_error_message, false);
            return;
        }
        // The date is formatted for display and inserted into the verification message, so the
        // user confirms the exact date being sent.
        String itemDateString = DateUtils.defaultFormattedStringFromDate(closeAccountDate);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(StringUtils.getResourceString(R.string.mark_as_closed_verification, itemDateString))
                .setPositiveButton(R.string.mark_as_closed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts the close request; the negative button
                        // just dismisses the dialog.
                        CloseAccountFragment.this.closeAccount();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void closeAccount() {
        // The spinner is shown and the button is disabled while the request runs, so the user
        // cannot submit a second close.
        updateLoadingView(true);
        closeAccountButton.setEnabled(false);

        AccountManager accountManager = AccountManager.getInstance(getActivity().getApplicationContext());
        accountManager.closeAccount(accountId, closeAccountDate, null, new AccountManager.QueryUserAccountsListener() {
            @Override
            public void onQueryUserAccountsComplete(List<Account> accountList) {
                // If the fragment is no longer active, the callback returns without touching the
                // views or the activity.
                if (!isActive)
                    return;

                updateLoadingView(false);
                closeAccountButton.setEnabled(true);

                // Success finishes the host activity instead of updating this screen.
                getActivity().finish();

            }

            @Override
            public void onQueryUserAccountsError(String error) {
                // On error the spinner is stopped before the isActive check, so it stops even when
                // the fragment is inactive.
                updateLoadingView(false);
                if (!isActive)
                    return;

                closeAccountButton.setEnabled(true);

                AlertUtils.displayGenericErrorDialog(getActivity(), error, false);
            }
        });
    }

    /**
     * The null check covers calls made before onCreateView has created the spinner.
     */
    private void updateLoadingView(boolean animate) {
        if (loadingView != null) {
            loadingView.animate(animate);
            loadingView.setVisibility(animate ? View.VISIBLE : View.GONE);
        }
    }
}

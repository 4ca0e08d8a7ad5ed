/*
 * Adapts the market mover holdings list for tablets with three additions: a header row holding a
 * group-by spinner, grouping of the classifications by account or by type, and an account selector
 * reached from the options menu. Spinner positions go to the inherited onGroupingSelected, and
 * getClassifications branches on the inherited grouping field. When the account dialog finishes,
 * the chosen ids are stored in selectedUserAccountIds and quotes and holding classifications are
 * queried again for them. refreshHoldings runs once the classification query completes. Callbacks
 * check isActive before touching the fragment.
 */
package com.bridezo.pcapandroid.core.ui.tablet.invest;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.manager.HoldingsManager;
import com.bridezo.pcapandroid.core.manager.QuoteManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.Classification;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.invest.MarketMoverHoldingsListAdapter;
import com.bridezo.pcapandroid.core.ui.tablet.accountselector.SelectAccountsDialogFragment;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.core.util.AlertUtils;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MarketMoverHoldingsFragment extends com.bridezo.pcapandroid.core.ui.invest.MarketMoverHoldingsFragment implements SelectAccountsDialogFragment.SelectAccountsDialogFragmentListener, AdapterView.OnItemSelectedListener {

    /**
     * Orders account groups by the name of the account whose user account id is stored, as text,
     * in classificationTypeName, and then by value ascending when the names match. A name that
     * cannot be parsed and an id with no account both become the empty string, so such groups
     * compare equal by name. For example, two unknown groups worth 250.0 and 100.0 end up with the
     * 100.0 group first. This is an instance field because each comparison reads AccountManager
     * through getActivity(), so sorting depends on the fragment having an activity.
     */
    public Comparator<Classification> SORT_ACCOUNT_NAME = new Comparator<Classification>() {
        @Override
        public int compare(Classification classification, Classification other) {
            Integer accountId1 = null, accountId2 = null;
            // Each id is parsed in its own try block, so one that fails leaves only that id null.
            try {
                accountId1 = Integer.parseInt(classification.classificationTypeName);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                accountId2 = Integer.parseInt(other.classificationTypeName);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String name1, name2;

            AccountManager accountManager = AccountManager.getInstance(getActivity());

            if (accountId1 != null) {
                Account account1 = accountManager.getAccountWithUserAccountId(accountId1);
                if (account1 != null) {
                    name1 = account1.name;
                } else {
                    name1 = "";
                }
            } else {
                name1 = "";
            }

            if (accountId2 != null) {
                Account account2 = accountManager.getAccountWithUserAccountId(accountId2);
                if (account2 != null) {
                    name2 = account2.name;
                } else {
                    name2 = "";
                }
            } else {
                name2 = "";
            }

            // StringUtils.compareStrings decides the primary order, and Double.compare breaks ties
            // so groups with equal names still get a consistent order.
            int result = StringUtils.compareStrings(name1, name2);

            if (result == 0) {
                result = Double.compare(classification.value, other.value);
            }

            return result;
        }
    };

    @Override
    public void createHeader(Context context) {
        Resources resources = context.getResources();

        // The gutter dimension serves as padding around the row, as the label's right margin and
        // as the spinner's left margin.
        int gutter = resources.getDimensionPixelSize(R.dimen.gutter);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setPadding(gutter, gutter, gutter, gutter);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // alignWithParent lets the label align with the parent if an anchor is missing. The label
        // sits at the left edge, centered vertically.
        params.alignWithParent = true;
        params.rightMargin = gutter;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        DefaultTextView textView = new DefaultTextView(context);
        // A generated id is required because the spinner's RIGHT_OF rule refers to the label by
        // its id.
        textView.setId(ViewUtils.generateViewId());
        textView.setHeaderSubtitleSize();
        textView.setBold(true);
        textView.setText(R.string.group_by);
        relativeLayout.addView(textView, params);

        // The order of these three entries matters. onItemSelected forwards the selected position
        // unchanged, so onGroupingSelected receives 0 for none, 1 for account and 2 for type.
        List<String> spinnerItems = Arrays.asList(
                resources.getString(R.string.group_by_none),
                resources.getString(R.string.group_by_account),
                resources.getString(R.string.group_by_type)
        );
        PCSpinner spinner = new PCSpinner(context, spinnerItems);
        spinner.setId(ViewUtils.generateViewId());
        spinner.setOnItemSelectedListener(this);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.RIGHT_OF, textView.getId());
        params.setMargins(gutter, 0, 0, 0);
        relativeLayout.addView(spinner, params);

        // The grouping row is added to containerView before createSortHeader adds its own header.
        containerView.addView(relativeLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        createSortHeader(context);
    }

    /**
     * Builds the list for the current grouping and sorts the holdings inside each group with
     * sortHoldings. The account and default branches can return null. The type branch falls back
     * to an empty type classification when the manager has none, though its classifications list
     * may still be null.
     */
    @Override
    public List<Classification> getClassifications() {
        HoldingsManager holdingsManager = HoldingsManager.getInstance(getActivity().getApplicationContext());
        List<Classification> classifications;
        if (grouping == MarketMoverHoldingsListAdapter.MarketMoverHoldingsListGrouping.ACCOUNT) {
            // Groups come from the manager for the selected account ids. Sorting is done on the
            // object returned by copy(), not on the one the manager returned.
            Classification classification = holdingsManager.getClassificationByAccount(selectedUserAccountIds);
            if (classification != null) {
                classification = classification.copy();
            }
            // A null classification leaves the result null, and the sort is skipped for a null or
            // empty list.
            classifications = classification != null ? classification.classifications : null;
            if (classifications != null && !classifications.isEmpty()) {
                Collections.sort(classifications, SORT_ACCOUNT_NAME);
                for (Classification group : classifications) {
                    sortHoldings(group.assets);
                }
            }
        } else if (grouping == MarketMoverHoldingsListAdapter.MarketMoverHoldingsListGrouping.TYPE) {
            // Fixed holdings are included in the type calculations only when the selection differs
            // from the default investment account filter.
            boolean includeFixedInCalculations = !AccountManager.getInstance(getActivity().getApplicationContext()).isDefaultInvestmentAccountFilter(selectedUserAccountIds);
            Classification classification = holdingsManager.getClassificationForStyle("typeSixBox", includeFixedInCalculations);
            if (classification == null) {
                classification = Classification.emptyTypeClassification(getActivity());
            } else {
                classification = classification.copy();
            }
            classifications = classification.classifications;
            if (classifications != null && !classifications.isEmpty()) {
                // Type groups sort by Classification.SORT_NAME rather than by account name.
                Collections.sort(classifications, Classification.SORT_NAME);
                for (Classification group : classifications) {
                    sortHoldings(group.assets);
                }
            }
        } else {
            // Without grouping, the groups from createDefaultDataProviderForAccountSet keep the
            // order it returns, and only the holdings inside each group are sorted.
            classifications = createDefaultDataProviderForAccountSet(selectedUserAccountIds);
            if (classifications != null && !classifications.isEmpty()) {
                for (Classification classification : classifications) {
                    sortHoldings(classification.assets);
                }
            }
        }
        return classifications;
    }

    @Override
    public void setListAdapterTicker(String ticker) {
        listAdapter.setSelectedTicker(ticker);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Passes this fragment as the listener, which is why the class implements
        // SelectAccountsDialogFragmentListener and receives the dialog callbacks below.
        SelectAccountsDialogFragment.addAccountSelectorMenuItem(getActivity(), menu, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter accounts item is reported as handled here and is not passed to super.
        if (item.getItemId() == R.id.menu_filter_accounts) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectAccountsDialogFragmentFinished(HashSet<Long> userAccountIds, boolean selectedAll) {
        // The ids are stored first because the quote filter, the holdings query and later
        // preselection all read selectedUserAccountIds.
        if (!isActive) return;
        this.selectedUserAccountIds = userAccountIds;
        QuoteManager quoteManager = QuoteManager.getInstance(getActivity().getApplicationContext());
        AccountManager accountManager = AccountManager.getInstance(getActivity().getApplicationContext());
        HashSet<Long> validIds = accountManager.getValidInvestmentUserAccountIdsIncludedInHousehold();
        // The quote filter is cleared only when all accounts are selected and there are no valid
        // household investment account ids. In every other case the selected ids are applied.
        if (selectedAll && validIds == null) {
            quoteManager.setAccountFilter(null);
        } else {
            quoteManager.setAccountFilter(selectedUserAccountIds);
        }
        // Quotes are requeried for the investment date range currently selected in
        // DateRangeSelectionManager.
        quoteManager.queryQuotesManually(true, DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT));
        // The holdings query reports back through this listener, and each callback checks isActive
        // again before touching the fragment. Success refreshes the list, while an error shows a
        // generic dialog instead.
        HoldingsManager.getInstance(getActivity().getApplicationContext()).queryHoldingClassificationsManuallyForAccounts(selectedUserAccountIds, new HoldingsManager.OnQueryClassificationListener() {
            @Override
            public void onQueryClassificationComplete() {
                if (!isActive) return;
                refreshHoldings();
            }

            @Override
            public void onQueryClassificationError(String errorTitle, List<PCError> errors) {
                if (!isActive) return;
                AlertUtils.displayGenericErrorDialog(getActivity(), errorTitle, false);
            }
        });
    }

    @Override
    public Map<ProductType, List<Account>> getSelectAccountsDialogFragmentData(SelectAccountsDialogFragment f) {
        // The dialog lists only accounts of the Investment product type.
        EnumSet<ProductType> productTypes = EnumSet.of(ProductType.Investment);
        AccountManager accountManager = AccountManager.getInstance(getActivity());
        return accountManager.getAccountsByType(productTypes, false, true, null);
    }

    @Override
    public PCDateRange getSelectorAccountsDialogFragmentDateRange(SelectAccountsDialogFragment f) {
        return DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.INVESTMENT);
    }

    @Override
    public HashSet<Long> preselectSelectAccountsDialogFragment(SelectAccountsDialogFragment f) {
        // The dialog opens with the current selection, so reopening it shows what was last chosen.
        return selectedUserAccountIds;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onGroupingSelected(position);
    }

    /**
     * Nothing is done here, so the current grouping stays as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}

/*
 * Drives the tablet account manager screen as a vertical stack: a six-segment tab bar, a chart,
 * and a data grid with swappable sort headers above the account list. Tab taps and horizontal
 * swipes both end in setNetworthType. That method swaps the visible header, sets the empty-list
 * text, reapplies the header's sort to the adapter, and then repopulates and redraws the chart.
 * getAccountMap narrows accounts to the product type of the current networthType within the
 * selected date range. tabSelectionIndex is the state shared by tab selection, swipes and
 * lifecycle restore. createListView must run before setNetworthType, because the headers and list
 * it builds are used there without null checks.
 */
package com.bridezo.pcapandroid.core.ui.tablet.account;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.manager.DateRangeSelectionManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.DateRangeType;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.account.AccountManagerListView;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountActivityDialog;
import com.bridezo.pcapandroid.core.ui.addaccount.AddAccountVisitSiteActivityDialog;
import com.bridezo.pcapandroid.core.ui.sort.SortHeader;
import com.bridezo.pcapandroid.core.ui.sort.SortHeaderItem;
import com.bridezo.pcapandroid.core.ui.widget.PCSegmentControl;
import com.bridezo.pcapandroid.core.ui.widget.SwipeTouchListener;
import com.bridezo.pcapandroid.core.util.PCDateRange;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class AccountManagerFragment extends com.bridezo.pcapandroid.core.ui.account.AccountManagerFragment implements AccountManagerListAdapter.OnAccountManagerListListener, SortHeader.OnSortHeaderListener,PCSegmentControl.TabSelectedListener, SwipeTouchListener.SwipeCallBackListener
{

  public LinearLayout containerView;
  public LinearLayout dataGridView;
  public PCSegmentControl tabBar;

    public InterestRateSortHeader sortHeaderInterestRate = null;
    public CreditSortHeader sortHeaderCredit = null;
    public InvestmentSortHeader sortHeaderInvestment = null;
    private SwipeTouchListener swipeTouchListener;
    /**
     * Holds the selected tab's position, not a NetworthType ordinal; onTabSelected keeps the two
     * one apart.
     */
    public int tabSelectionIndex = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      swipeTouchListener = new SwipeTouchListener(getActivity(), this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
      super.onActivityCreated(savedInstanceState);
    // select runs before the listener is attached, so restoring the saved tab does not call back
    // into onTabSelected through this fragment at this point.
    if (tabBar != null && listAdapter != null)
    {
        tabBar.select(tabSelectionIndex);
        tabBar.setTabSelectedListener(this);
    }
  }

  @Override
  public void onResume() {
      super.onResume();
      if (tabBar != null && listAdapter != null)
      {
          tabBar.select(tabSelectionIndex);
          tabBar.setTabSelectedListener(this);
      }
      // The forced refresh reloads the list, headers and chart even when the type is unchanged, so
      // data changed while paused is shown.
      setNetworthType(networthType, true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
  {
    addDateSelector(menu, DateRangeType.DEFAULT);
    super.onCreateOptionsMenu(menu, menuInflater);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The date selector item is consumed here without further action in this method.
    if (item.getItemId() == R.id.menu_date_selector)
    {
      return true;
    }
    else if (item.getItemId() == R.id.menu_link_account)
    {
      startAddAccount();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The superclass call is assumed to create rootView, which receives the container at the end.
    super.onCreateView(inflater, container, savedInstanceState);

    Context context = getActivity();
    containerView = new LinearLayout(context);
    containerView.setId(R.id.container_view);
    containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    containerView.setOrientation(LinearLayout.VERTICAL);

    List<String> segments = Arrays.asList(getString(R.string.filter_all), getString(R.string.filter_cash), getString(R.string.filter_investment),
            getString(R.string.filter_credit), getString(R.string.loan), getString(R.string.mortgage));
    tabBar = new PCSegmentControl(context);
    tabBar.setupSegmentControl(segments);

    containerView.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    createChartView(context);
    // In landscape the chart and grid both weigh 1 and split the height evenly; in portrait the
    // weights 2 and 3 give the chart 2/5 of the height left after the tab bar.
    containerView.addView(chartView, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1.0f : 2.0f));

    // This must follow the chart, because createListView appends the grid to containerView and the
    // order of addView sets the order on screen.
    createListView(getActivity());

    containerView.setOnTouchListener(swipeTouchListener);
    // The list gets the same swipe listener so that swipes starting over the list still reach
    // swipedLeft and swipedRight.
    list.setOnTouchListener(swipeTouchListener);

    rootView.addView(containerView);
    return rootView;
  }

  @Override
  public void createListView(Context context) {
    dataGridView = new LinearLayout(context);
    dataGridView.setOrientation(LinearLayout.VERTICAL);

    // All three headers share one FrameLayout and start GONE; setNetworthType shows at most one at
    // a time.
    FrameLayout sortHeaderContainer = new FrameLayout(context);
    sortHeaderInterestRate = new InterestRateSortHeader(context);
    sortHeaderInterestRate.setListener(this);
      sortHeaderInterestRate.setVisibility(View.GONE);
    sortHeaderContainer.addView(sortHeaderInterestRate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    sortHeaderCredit = new CreditSortHeader(context);
    sortHeaderCredit.setListener(this);
      sortHeaderCredit.setVisibility(View.GONE);
    sortHeaderContainer.addView(sortHeaderCredit, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    sortHeaderInvestment = new InvestmentSortHeader(context);
    sortHeaderInvestment.setListener(this);
      sortHeaderInvestment.setVisibility(View.GONE);
    sortHeaderContainer.addView(sortHeaderInvestment, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    dataGridView.addView(sortHeaderContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    list = new AccountManagerListView(context);
    list.setId(android.R.id.list);
    dataGridView.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f));

    containerView.addView(dataGridView, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?  1.0f : 3.0f));
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Only the weights on the existing layout params are changed, so chartView and dataGridView
    // must already have been added to containerView.
    layoutForConfiguration(newConfig);
  }

  public void layoutForConfiguration(Configuration configuration)
  {
    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      ((LinearLayout.LayoutParams)chartView.getLayoutParams()).weight = 1.0f;
      ((LinearLayout.LayoutParams)dataGridView.getLayoutParams()).weight = 1.0f;
    }
    else
    {
      ((LinearLayout.LayoutParams)chartView.getLayoutParams()).weight = 2.0f;
      ((LinearLayout.LayoutParams)dataGridView.getLayoutParams()).weight = 3.0f;
    }
  }

  @Override
  public void createListAdapter(Context context, int accountNotLinkedFontColor, int accountLinkedFontColor)
  {
    listAdapter = new AccountManagerListAdapter(context, accountNotLinkedFontColor, accountLinkedFontColor);
    ((AccountManagerListAdapter)listAdapter).setListener(this);
  }

  @Override
  public Map<ProductType, List<Account>> getAccountMap() {
    EnumSet<ProductType> typeFilter = null;
    // NETWORTH and any other unlisted type leave typeFilter null, and null is passed to
    // getAccountsByType as is.
    switch (networthType) {
      case CASH:
        typeFilter = EnumSet.of(ProductType.Cash);
        break;
      case INVESTMENT:
        typeFilter = EnumSet.of(ProductType.Investment);
        break;
      case CREDIT:
        typeFilter = EnumSet.of(ProductType.Credit_Cards);
        break;
      case LOAN:
        typeFilter = EnumSet.of(ProductType.Loan);
        break;
      case MORTGAGE:
        typeFilter = EnumSet.of(ProductType.Mortgage);
        break;
      default:
        break;
    }

    PCDateRange range = DateRangeSelectionManager.getInstance().getSelectedDateRange(DateRangeType.DEFAULT);
    return AccountManager.getInstance(getActivity()).getAccountsByType(typeFilter, false, true, range);
  }

  @Override
  public Class<?> getAddAccountActivityClass()
  {
    return AddAccountActivityDialog.class;
  }

  @Override
  public Class<?> getVisitAccountSiteActivityClass()
  {
    return AddAccountVisitSiteActivityDialog.class;
  }

  @Override
  public Class<?> getCloseAccountClass()
  {
    return CloseAccountActivityDialog.class;
  }

  @Override
  public void onSortHeaderSortSelected(SortHeader source, int sortIndex, SortHeaderItem.SortDirection sortDirection) {
      ((AccountManagerListAdapter)listAdapter).sort(sortIndex, sortDirection, true);
  }

  @Override
  public void onTabSelected(@NonNull PCSegmentControl source, int index) {
      // Tab i maps to NetworthType.values()[i + 1], so the upper bound keeps i + 1 inside the
      // enum. Example: tab 2 selects values()[3] and stores tabSelectionIndex 2.
      if (index >= 0 && index < NetworthType.values().length - 1) {
          // The list stays disabled until the posted runnable runs after the current pass of the
          // main thread, so taps during the switch are ignored.
          this.list.setEnabled(false);
          index ++; // use the index of the networth type. Not the first selection of all
          setNetworthType(NetworthType.values()[index], false);
          tabSelectionIndex = index - 1;
          this.list.post(new Runnable() {
              public void run() {
                  AccountManagerFragment.this.list.setEnabled(true);
              }
          });
      }
  }

  public void setNetworthType(NetworthType type, boolean forceRefresh)
  {
      // The body runs only when the type changes or a refresh is forced. Repeated selection of the
      // same tab is a no-op.
      if (this.networthType != type || forceRefresh) {

          // The header for the old type is hidden first: credit and investment have their own,
          // NETWORTH has none, and every other type shares the interest-rate header.
          if (this.networthType == NetworthType.CREDIT) {
              sortHeaderCredit.setVisibility(View.GONE);
          } else if  (this.networthType == NetworthType.INVESTMENT) {
              sortHeaderInvestment.setVisibility(View.GONE);
          } else if (this.networthType != NetworthType.NETWORTH) {
              sortHeaderInterestRate.setVisibility(View.GONE);
          }

          networthType = type;

          // Because -1 means no header applies, as for NETWORTH, the adapter then keeps its
          // current order.
          int sortIndex = -1;
          SortHeaderItem.SortDirection sortDirection = SortHeaderItem.SortDirection.SORT_NONE;

          if (type == NetworthType.CREDIT) {
              sortHeaderCredit.setVisibility(View.VISIBLE);
              // The header's own remembered sort is reused, so each type keeps the column and
              // direction last chosen for it.
              sortIndex = sortHeaderCredit.getSortIndex();
              sortDirection = sortHeaderCredit.getSortDirection();
              list.setEmptyTitleText(R.string.empty_message_no_credit_accounts);

          } else if  (type == NetworthType.INVESTMENT) {
              sortHeaderInvestment.setVisibility(View.VISIBLE);
              sortIndex = sortHeaderInvestment.getSortIndex();
              sortDirection = sortHeaderInvestment.getSortDirection();
              list.setEmptyTitleText(R.string.no_investment_accounts);

          } else if (type == NetworthType.NETWORTH) {
              list.setEmptyTitleText(R.string.no_accounts);

          } else {
              sortHeaderInterestRate.setVisibility(View.VISIBLE);
              sortIndex = sortHeaderInterestRate.getSortIndex();
              sortDirection = sortHeaderInterestRate.getSortDirection();
              if (networthType == NetworthType.CASH) {
                  list.setEmptyTitleText(R.string.no_cash_accounts);
              } else if (networthType == NetworthType.LOAN) {
                  list.setEmptyTitleText(R.string.empty_message_no_loan_accounts);
              } else if (networthType == NetworthType.MORTGAGE) {
                  list.setEmptyTitleText(R.string.empty_message_no_mortgage_accounts);
              }
          }

          if (listAdapter != null) {
              ((AccountManagerListAdapter)listAdapter).setNetworthType(networthType);
              if (sortIndex != -1) {
                  ((AccountManagerListAdapter)listAdapter).sort(sortIndex, sortDirection, false);
              }

          }
          populate();
          updateChart();

      }
  }

  @Override
  public void onAccountManagerListEdit(Account accountEdited) {
      this.editAccount(accountEdited);
  }

  public class AccountManagerSortHeader extends SortHeader {
    public AccountManagerSortHeader(Context context) {
      super(context);
      Resources resources = context.getResources();

      // The Account column has weight 2 and each middle column weight 1. For example, the credit
      // header splits the flexible width 2:1:1, giving Account half of it.
      this.addSortHeaderItem(resources.getString(R.string.account), false, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));

        // This hook is called from the superclass constructor, so overrides run before the
        // subclass constructor body and must not rely on subclass fields.
        createMiddleSortItems(resources);

      this.addSortHeaderItem(resources.getString(R.string.balance), true, new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.balance_list_item_width), LinearLayout.LayoutParams.WRAP_CONTENT));

      ImageButton editButton = new ImageButton(context);
      editButton.setScaleType(ImageButton.ScaleType.CENTER);
      editButton.setImageResource(R.drawable.ic_action_edit);
      // INVISIBLE rather than GONE keeps the button's width as a spacer at the end of the header
      // row.
      editButton.setVisibility(View.INVISIBLE);
      this.addMiscView(editButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Every header starts sorted ascending on column 0, the Account column.
        setSort(0, SortHeaderItem.SortDirection.SORT_ASCENDING);

    }

    public void createMiddleSortItems(Resources resources) {
    }
  }

  public class InterestRateSortHeader extends AccountManagerSortHeader{
    public InterestRateSortHeader(Context context) {
      super(context);
    }
    @Override
    public void createMiddleSortItems(Resources resources){
      this.addSortHeaderItem(resources.getString(R.string.interest_rate), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
    }
  }

  public class CreditSortHeader extends AccountManagerSortHeader{
    public CreditSortHeader(Context context) {
      super(context);
    }
    @Override
    public void createMiddleSortItems(Resources resources){
      this.addSortHeaderItem(resources.getString(R.string.credit_limit), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      this.addSortHeaderItem(resources.getString(R.string.apr), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
  }

  public class InvestmentSortHeader extends AccountManagerSortHeader{
    public InvestmentSortHeader(Context context) {
      super(context);
    }
    @Override
    public void createMiddleSortItems(Resources resources){
        this.addSortHeaderItem(resources.getString(R.string.cash), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        this.addSortHeaderItem(resources.getString(R.string.fees_per_year), true, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
  }

    @Override
    public boolean swipedRight() {
        // Swiping right moves to the previous tab; the index is then read back from the tab bar
        // instead of trusting the computed value. It returns false on the first tab so the swipe
        // is not consumed.
        if (this.tabSelectionIndex > 0) {
            tabBar.select(this.tabSelectionIndex - 1);
            this.tabSelectionIndex = tabBar.getIndexForSelection();
            return true;
        }
        return false;
    }

    @Override
    public boolean swipedLeft() {
        // The bound is the tab bar's child count, so a left swipe on the last tab returns false
        // and changes nothing.
        if (this.tabSelectionIndex + 1 < tabBar.getChildCount()) {
            tabBar.select(this.tabSelectionIndex  + 1);
            this.tabSelectionIndex = tabBar.getIndexForSelection();
            return true;
        }
        return false;
    }

}

/*
 * Backs a sectioned list with sticky headers that groups accounts by ProductType, with one section
 * per enum value in declaration order. populate copies each mapped list into its section and sets
 * the header value. For most types that value is a currency total taken from AccountManager for
 * the date range; for Still_Importing and Attention_Needed it is blank. Sections missing from the
 * map are emptied and given a zero total. Rows are PCAccountListItem views bound with isCurrent,
 * and headers show the section's title and value.
 */
package com.bridezo.pcapandroid.core.ui.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.NetworthType;
import com.bridezo.pcapandroid.core.model.ProductType;
import com.bridezo.pcapandroid.core.ui.list.SectionedAdapter;
import com.bridezo.pcapandroid.core.ui.list.SectionedStickyHeaderAdapter;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountHeaderListItem;
import com.bridezo.pcapandroid.core.ui.widget.PCAccountListItem;
import com.bridezo.pcapandroid.core.ui.widget.PCSectionHeaderListItem;
import com.bridezo.pcapandroid.core.util.PCDateRange;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountListAdapter extends SectionedStickyHeaderAdapter
{
    /**
     * By default the section count passed to the superclass equals the number of ProductType
     * values.
     */
    public static final int NUM_PRODUCT_TYPES = ProductType.values().length;
    public Context context;

    public NetworthType networthType = NetworthType.NETWORTH;
	/**
	 * Set by populate and passed to every row; it is true when the range is null or current.
	 */
	public boolean isCurrent = true;

    /**
     * Both stay -1 unless given to the constructor; they are passed unchanged to each row view.
     */
    public int accountStatusIconWidth = -1;
    public int accountStatusIconHeight = -1;

    public AccountListAdapter(Context context, int accountStatusIconWidth, int accountStatusIconHeight)
    {
        this(context, NUM_PRODUCT_TYPES, accountStatusIconWidth, accountStatusIconHeight);
    }

    public AccountListAdapter(Context context, int numProductTypes, int accountStatusIconWidth, int accountStatusIconHeight)
    {
        super(numProductTypes);

        this.context = context;

        this.accountStatusIconWidth = accountStatusIconWidth;
        this.accountStatusIconHeight = accountStatusIconHeight;
    }

	public void buildInitialSections()
	{
		// Apply product type sections
		for (ProductType productType : ProductType.values()) {
			// The title is the enum's toString. The one-argument constructor passes true and false
			// for the two header flags.
			AccountSection accountSection = new AccountSection(productType.toString());
			addSection(accountSection);
		}
	}

    public void populate(Map<ProductType, List<Account>> productTypeAccountsMap, PCDateRange dateRange)
	{
        populate(productTypeAccountsMap, dateRange, true);
    }

    public void populate(Map<ProductType, List<Account>> productTypeAccountsMap, PCDateRange dateRange, boolean notify)
	{
		// A null date range counts as current.
		isCurrent = (dateRange == null || dateRange.isCurrent());

		// Notifications are off while sections are rebuilt and on again at the end, whether or not
		// notify is set.
		setNotificationsEnabled(false);

		// Create accounts sections if needed
		if (getSectionCount() == 0)
		{
			// Sections are built lazily on the first populate, in ProductType order.
			buildInitialSections();
		}

		// Apply product type sections
		for (ProductType productType : productTypeAccountsMap.keySet()) {
			// Fetch accounts
			List<Account> productTypeAccounts = productTypeAccountsMap.get(productType);

			// Get section count
			int sectionCount = sectionIndexForProductType(productType);

			// Each section is found by the type's ordinal.
			AccountSection accountSection = (AccountSection)getSection(sectionCount);

			// Reset Items
			List<Object> items = new ArrayList<Object>(productTypeAccounts);
			// The section receives a new ArrayList copy, so later changes to the caller's list do
			// not alter the section.
			accountSection.setItems(items);

			// Bail on account status sections that don't have a total (also don't add product count or total)
			if (!productType.equals(ProductType.Still_Importing) && !productType.equals(ProductType.Attention_Needed))
			{
				// Get total balance
				String value = "";
				AccountManager accountManager = AccountManager.getInstance(ApplicationUtils.getApplicationContext());
				// A null balance shows the data-not-available string; otherwise the amount is
				// formatted as currency with 2 as the last argument.
				Double balance = accountManager.getProductTypeBalance(productType, dateRange);
				if (balance == null) {
					value = this.context.getString(R.string.data_not_available);
				} else {
					value = FormatNumberUtils.formatCurrency(balance.doubleValue(), true, false, 2);
				}
				accountSection.setValue(value);

			} else {
				// These two status types get an empty string instead of a total.
				accountSection.setValue("");
			}

			// Marks the sections touched in this pass so the loop below leaves them alone.
			accountSection.isDirty = true;
		}

		// Update non dirty items to account for zero balance sections
		for (ProductType productType : ProductType.values()) {
			AccountSection accountSection = (AccountSection)getSection(sectionIndexForProductType(productType));

			// Each flag is cleared for the next populate. Untouched sections are emptied and show
			// a zero total. For example, a map holding only one type leaves every other section,
			// including Still_Importing and Attention_Needed, empty and showing zero instead of
			// blank.
			if (accountSection.isDirty) {
				accountSection.isDirty = false;
			} else {
				accountSection.setItems(new ArrayList<>());
				accountSection.setValue(FormatNumberUtils.formatCurrency(0, true, false, 2));
			}
		}

		// Listeners are told about the change only when notify is true.
		invalidate();

		// Notify
		if (notify)
			notifyDataSetChanged();

		setNotificationsEnabled(true);
	}

	public int sectionIndexForProductType(ProductType productType)
	{
		// This ordinal mapping is correct only because buildInitialSections adds sections in
		// ProductType.values() order.
		return productType.ordinal();// Sections are built in ProductType order
	}

	@Override
	public Object getItem(int sectionIndex, int position)
	{
		AccountSection accountSection = (AccountSection)getSection(sectionIndex);
		// Position must be within the section's item list, or get throws.
		return accountSection.items.get(position);
	}

	@Override
	public long getItemId(int sectionIndex, int position)
	{
		Object object = getItem(sectionIndex, position);
		if (object instanceof Account) {
			Account account = (Account)getItem(sectionIndex, position);
			// Any item that is not an Account gets id 0.
			return account == null ? 0 : account.userAccountId;
		} else
			return 0;
	}

	@Override
	public View getView(int sectionIndex, int position, View convertView, ViewGroup parent)
	{
		Object object = getItem(sectionIndex, position);
		if (object instanceof Account)
		{
			return getDefaultView((Account) object, convertView);

		} else {
			// A non-Account item gets a new, unbound row each time, with no recycling.
			return new PCAccountListItem(this.context, this.accountStatusIconWidth, this.accountStatusIconHeight);
		}
	}

	public View getDefaultView(Account account, View convertView)
	{
		// Item View
		PCAccountListItem pcAccountListItem;
		// convertView is reused only when it is already a PCAccountListItem; the instanceof test
		// is also false for null.
		if (convertView == null || !(convertView instanceof PCAccountListItem)) {
			pcAccountListItem = new PCAccountListItem(this.context, this.accountStatusIconWidth, this.accountStatusIconHeight);
		} else {
			pcAccountListItem = (PCAccountListItem)convertView;
		}

		// Account data
		pcAccountListItem.setDefaultView(account,isCurrent);

		return pcAccountListItem;
	}

	@Override
	public View getHeaderView(int sectionIndex, View convertView, ViewGroup parent)
	{
		// Section
		AccountSection accountSection = (AccountSection)getSection(sectionIndex);

		// Header View
		PCSectionHeaderListItem sectionHeaderListItem;
		// Header views are reused only when they are PCAccountHeaderListItem instances, the type
		// this method creates.
		if (convertView == null || !(convertView instanceof PCAccountHeaderListItem))
		{
			sectionHeaderListItem = new PCAccountHeaderListItem(this.context);
		}
		else
		{
			sectionHeaderListItem = (PCAccountHeaderListItem)convertView;
		}

		// Header data
		sectionHeaderListItem.setData(accountSection.getTitle(), accountSection.getValue());

		return sectionHeaderListItem;
	}

	@Override
	public boolean isHeaderItemEnabled(int sectionIndex)
	{
		// Headers can never be selected.
		return false;
	}

	/**
	 * Holds one section's rows, its header title and value, and the isDirty flag used only within
	 * populate.
	 */
	public static class AccountSection extends SectionedAdapter.Section
	{
		public List<Object> items;
		public String title;
		public String value;

		public boolean isDirty;

		public AccountSection(String title)
		{
			this(title, true, false);
		}

		public AccountSection(String title, boolean headerHidden, boolean headerStickied)
		{
			super(headerHidden, headerStickied);

			this.title = title;
		}

		public int getCount()
		{
			// Before a section is first filled, its items are null and it counts as empty.
			return items==null ? 0 : items.size();
		}

		public List<Object> getItems() {
			return items;
		}

		public void setItems(List<Object> items) {
			this.items = items;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	} // AccountSection
}

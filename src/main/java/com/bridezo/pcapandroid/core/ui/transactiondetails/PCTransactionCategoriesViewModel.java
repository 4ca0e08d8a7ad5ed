/*
 * Holds the category picker's filter state, a type index and a search text, and rebuilds the
 * option list from the transaction manager's categories. setFormField works out from the prompt
 * whether to show the tab bar and which type to start on, then filters.
 * filterTransactionCategories replaces the ids and values of the first prompt's first part, may
 * add a create row, and notifies listeners.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PCTransactionCategoriesViewModel extends PCTransactionOptionsViewModel {
	/**
	 * Tab positions 0, 1 and 2 are compared directly against a category's typeEnumeration.
	 */
	private final List<String> mTabList = Arrays.asList(
			StringUtils.getResourceString(R.string.income),
			StringUtils.getResourceString(R.string.expense),
			StringUtils.getResourceString(R.string.other));
	/**
	 * A negative index means no type filter.
	 */
	private int mFilterIndex = -1;
	private boolean mShowTabBar = true;

	@Override
	public void setFormField(FormField formField) {
		super.setFormField(formField);

		// Prompt parts whose id contains "splits" hide the tab bar.
		mShowTabBar = !formField.parts.get(0).id.contains("splits");

		TransactionCategory transactionCategory = PCTransactionDetailsViewModelUtils.getTransactionManager()
				.getTransactionCategory(Long.parseLong(formField.parts.get(0).value));
		// The prompt's value must parse as a long category id. An unknown category leaves the
		// filter at -1.
		mFilterIndex = transactionCategory != null ? transactionCategory.typeEnumeration : -1;

		filterTransactionCategories(mFilterIndex, searchText);
	}

	public void filterTransactionCategories(int categoryType, String query) {
		mFilterIndex = categoryType;
		searchText = query;

		List<TransactionCategory> categories = PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionCategories();

		List listViewModels = getListViewModels();
		PCFormFieldListViewModel listViewModel = (PCFormFieldListViewModel) listViewModels.get(0);
		List<FormField> prompts = listViewModel.getPrompts();
		FormField field = prompts.get(0);
		FormFieldPart part = field.parts.get(0);
		// New lists on every call, so earlier results are replaced, not appended to.
		part.validIds = new ArrayList<>();
		part.validValues = new ArrayList<>();

		boolean exactCategoryMatch = false;
		// A category is kept only if its type matches (or there is no filter), it is editable when
		// managing, and its name contains the query ignoring case. A null query matches every
		// name.
		for (TransactionCategory category : categories) {
			if (mFilterIndex < 0 || category.typeEnumeration == mFilterIndex) {
				if (!isManageMode() || category.isEditable) {
					if (searchText == null || category.name.toLowerCase().contains(searchText.toLowerCase())) {
						part.validIds.add(String.valueOf(category.transactionCategoryId));
						part.validValues.add(category.name);
						if (category.name.equalsIgnoreCase(searchText)) {
							exactCategoryMatch = true;
						}
					}
				}
			}
		}

		// A create row with id -1 is added when not managing, the query has three or more
		// characters, and no name equals it. For example, "Gym" with no category named gym adds a
		// row; "Gy" does not.
		if (!isManageMode() && !TextUtils.isEmpty(searchText) && searchText.length() >= 3 && !exactCategoryMatch) {
			part.validIds.add(String.valueOf(-1L));
			part.validValues.add(searchText);
		}

		notifyFormFieldChanged();
	}

	@Override
	public void onListModified() {
		super.onListModified();
		// After a list edit, the change is submitted only if the list really changed.
		if (isListModified()) {
			onSubmit();
		}
	}

	public List<String> getTabList() {
		return mTabList;
	}

	public int getFilterIndex() {
		return mFilterIndex;
	}

	@Override
	public FormField getOriginalFormField() {
		return controllerViewModel.getCategoryPrompt();
	}

	@Override
	public String getDefaultTitle() {
		return StringUtils.getResourceString(R.string.category);
	}

	@Override
	public String getManagingTitle() {
		return StringUtils.getResourceString(R.string.manage_categories);
	}

	public boolean getShowTabBar() {
		return mShowTabBar;
	}
}

/*
 * Shows the category picker for a transaction: a search header, an optional tab bar that filters
 * by category type, and a list of category rows filled by the categories view model. Both a tab
 * change and a search go through filterOptions, which hands the type index and the trimmed text to
 * the view model so it can rebuild the rows. Tapping a row selects that category through the base
 * options adapter. In manage mode, or on the create row, it instead stores an edit id and name on
 * the controller view model and opens the edit-category screen. createSearchHeader and
 * createListView both read mCategoriesViewModel, so createOptionsViewModel must have run before
 * them.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldOptionsFragment;
import com.bridezo.pcapandroid.core.ui.widget.ListItemView;
import com.bridezo.pcapandroid.core.ui.widget.PCSegmentControl;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.List;

public class PCTransactionCategoriesFragment extends PCTransactionOptionsFragment implements PCSegmentControl.TabSelectedListener {
	private PCSegmentControl mTabBar;
	private PCTransactionCategoriesViewModel mCategoriesViewModel;

	@Override
	public PCTransactionOptionsViewModel createOptionsViewModel() {
		// ViewModelProvider(this) scopes the view model to this fragment. The typed field is kept
		// because the header, the list and the filter all need the categories-specific methods.
		mCategoriesViewModel = new ViewModelProvider(this).get(PCTransactionCategoriesViewModel.class);
		return mCategoriesViewModel;
	}

	@Override
	public View createSearchHeader() {
		LinearLayout headerLayout = (LinearLayout) super.createSearchHeader();

		// The view model hides the tab bar for split category prompts; in that case a separator
		// takes the top slot instead.
		if (mCategoriesViewModel.getShowTabBar()) {
			mTabBar = new PCSegmentControl(requireActivity());
			mTabBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mTabBar.setupSegmentControl(mCategoriesViewModel.getTabList());
			// The filter index is -1 when the transaction's category was not found, so no tab
			// starts selected.
			mTabBar.select(mCategoriesViewModel.getFilterIndex());
			mTabBar.setTabSelectedListener(this);
			// Focusing the search clears the tab selection. filterOptions then reads -1 from the
			// tab bar, and the view model treats a negative index as no type filter, so the search
			// covers every type.
			searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus && mTabBar.getIndexForSelection() != -1) {
						mTabBar.select(-1);
					}
				}
			});
			// Index 0 places the tab bar above the search field that the base header already
			// holds.
			headerLayout.addView(mTabBar, 0);
		} else {
			// The separator is created inside the header and then moved to the top by removing it
			// and inserting it at index 0.
			View separator = ViewUtils.addSeparatorLine(headerLayout);
			headerLayout.removeView(separator);
			headerLayout.addView(separator, 0);
		}

		return headerLayout;
	}

	@Override
	public PCFormFieldListView createListView(PCFormFieldListViewModel listViewModel) {
		// The list view passes both view models on to its adapter, so rows can draw manage mode
		// and send edits to the controller.
		PCTransactionCategoriesListView listView = new PCTransactionCategoriesListView(requireActivity());
		listView.setViewModel(listViewModel);
		listView.setCategoriesViewModels(mCategoriesViewModel, controllerViewModel);
		return listView;
	}

	@Override
	public void onTabSelected(@NonNull PCSegmentControl segmentControl, int position) {
		// Picking a real tab while searching clears the query and hides the keyboard, so the tab
		// filter is not combined with stale text. The -1 selection made by the focus listener
		// skips this.
		if (position >= 0 && searchField.hasFocus()) {
			if (searchField.getText().length() > 0) {
				searchField.setText("");
			}
			UIUtils.hideSoftKeyboard(getActivity(), searchField);
		}
		// The list is refiltered only when the type changes; filterOptions stores the new index.
		// For example, tapping tab 1 again while the index is already 1 does nothing.
		if (position != mCategoriesViewModel.getFilterIndex()) {
			filterOptions();
		}
	}

	@Override
	public void onClickCreate() {
		// An id of -1 tells the edit screen this is a new category, with the current search text
		// filled in as its name.
		controllerViewModel.setEditCategoryId(-1L);
		controllerViewModel.setEditCategoryName(searchField.getText().toString());
		controllerViewModel.updateScreenForAction(R.string.edit_category);
	}

	@Override
	public int getDefaultManageButtonTitleRes() {
		return R.string.manage_categories;
	}

	@Override
	public int getManagingManageButtonTitleRes() {
		return R.string.create_category;
	}

	@Override
	public void filterOptions() {
		// With the tab bar shown, its current selection is the type filter; without it, the stored
		// index stays in force.
		mCategoriesViewModel.filterTransactionCategories(mCategoriesViewModel.getShowTabBar()
				? mTabBar.getIndexForSelection()
				: mCategoriesViewModel.getFilterIndex(), searchField.getText().toString().trim());
	}

	@Override
	public int getSearchHintRes() {
		return R.string.hint_search;
	}

	/**
	 * List view that uses the categories adapter and a category-specific message when a search
	 * finds nothing.
	 */
	public static class PCTransactionCategoriesListView extends PCFormFieldOptionsFragment.PCFormFieldOptionsListView {
		public PCTransactionCategoriesListView(Context context) {
			super(context);
		}

		/**
		 * The cast holds because createRecyclerViewAdapter below always returns this adapter type.
		 */
		public void setCategoriesViewModels(final PCTransactionCategoriesViewModel categoriesViewModel, PCTransactionDetailsControllerViewModel controllerViewModel) {
			((PCTransactionCategoriesListAdapter) recyclerViewAdapter).setCategoriesViewModels(categoriesViewModel, controllerViewModel);
		}

		@Override
		public PCFormFieldListAdapter createRecyclerViewAdapter() {
			return new PCTransactionCategoriesListAdapter();
		}

		@Nullable
		@Override
		public String getEmptyViewTitle() {
			return StringUtils.getResourceString(R.string.transaction_categories_empty_search_message);
		}
	}

	public static class PCTransactionCategoriesListAdapter extends PCFormFieldOptionsFragment.PCFormFieldOptionsListAdapter {
		/**
		 * Both fields are null until setCategoriesViewModels runs, and onBindViewHolder falls back
		 * to the base binding while they are.
		 */
		private PCTransactionCategoriesViewModel mCategoriesViewModel;
		private PCTransactionDetailsControllerViewModel mControllerViewModel;

		public void setCategoriesViewModels(final PCTransactionCategoriesViewModel categoriesViewModel, PCTransactionDetailsControllerViewModel controllerViewModel) {
			mControllerViewModel = controllerViewModel;
			mCategoriesViewModel = categoriesViewModel;
			// Rebinds every row so the create-row and manage-mode styling take effect once the
			// view models are known.
			notifyDataSetChanged();
		}

		@Override
		public void onClickValue(@Nullable String id) {
			// Ids must be numeric strings; parseLong throws on anything else.
			long categoryId = Long.parseLong(id);
			// An id of -1 marks the "create category" row
			if (mCategoriesViewModel.isManageMode() || categoryId == -1) {
				// The name comes from the position of the id in validIds, read at the same
				// position in validValues. For the create row that value is the search text; if
				// the id is not found the name is empty.
				List<FormField> prompts = mCategoriesViewModel.getListViewModels().get(0).getPrompts();
				FormField field = prompts.get(0);
				FormFieldPart part = field.parts.get(0);
				int index = part.validIds.indexOf(id);
				String categoryName = (index >= 0 && index < part.validValues.size()) ? part.validValues.get(index) : "";
				mControllerViewModel.setEditCategoryId(categoryId);
				mControllerViewModel.setEditCategoryName(categoryName);
				mControllerViewModel.updateScreenForAction(R.string.edit_category);
			} else {
				super.onClickValue(id);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder createListViewHolder(@NonNull ViewGroup parent, int viewType) {
			ListItemView view = new ListItemView(parent.getContext());
			view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
			view.setCheckable(true);
			view.setShouldWrapTitle(true);
			view.setStyle(ListItemView.ListItemViewStyle.DEFAULT);
			final PCTransactionCategoryOptionsViewHolder holder = new PCTransactionCategoryOptionsViewHolder(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The adapter position is mapped through getListItemViewType to an index into
					// validIds, the same mapping onBindViewHolder uses.
					FormField field = viewModel.getPrompts().get(0);
					FormFieldPart part = field.parts.get(0);
					// The id is found from the row's adapter position.
					int position = holder.getAdapterPosition();
					// A holder whose row is being removed or not yet laid out reports NO_POSITION,
					// and the click is ignored.
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					PCTransactionCategoriesListAdapter.this.onClickValue(part.validIds.get(getListItemViewType(position)));
				}
			});
			return holder;
		}

		@Override
		public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
			// Holders of other types, or rows bound before the view models are set, use the base
			// binding.
			if (!(holder instanceof PCTransactionCategoryOptionsViewHolder) || mCategoriesViewModel == null) {
				super.onBindViewHolder(holder, position);
				return;
			}

			int listItemViewType = getListItemViewType(position);
			List<FormField> prompts = viewModel.getPrompts();
			FormField field = prompts.get(0);
			FormFieldPart part = field.parts.get(0);
			String id = part.validIds.get(listItemViewType);
			int index = part.validIds.indexOf(id);
			// Title and description come from the same index, with bounds checks; descriptions are
			// optional and stay null when missing.
			String title = (index >= 0 && index < part.validValues.size()) ? part.validValues.get(index) : "";
			String description = null;
			if (index >= 0 && part.validDescriptions != null && index < part.validDescriptions.size()) {
				description = part.validDescriptions.get(index);
			}
			// A row shows as checked when its id equals the prompt's current value.
			boolean isSelected = part.value.equals(id);
			boolean isCreate = Long.parseLong(id) == -1;
			((PCTransactionCategoryOptionsViewHolder) holder).bind(title, description, isSelected, isCreate, mCategoriesViewModel.isManageMode());
		}
	}

	public static class PCTransactionCategoryOptionsViewHolder extends PCFormFieldOptionsFragment.PCFormFieldOptionsListAdapter.PCFormFieldOptionsValueViewHolder {
		public PCTransactionCategoryOptionsViewHolder(@NonNull ListItemView itemView) {
			super(itemView);
		}

		public void bind(String title, String description, boolean selected, boolean create, boolean managing) {
			super.bind(title, description, selected);
			if (create) {
				// This must follow super.bind, because it reads back the title that bind set. A
				// search for Gym shows "Gym" in quotes with the create-category text beside it.
				listItemView.setData("\"" + listItemView.getTitleLabel().getText().toString() + "\"", StringUtils.getResourceString(R.string.create_category));
			}
			// The style is reset on every bind because recycled holders move between create rows
			// and normal rows.
			listItemView.setStyle(create ? ListItemView.ListItemViewStyle.VALUE1 : ListItemView.ListItemViewStyle.DEFAULT);
			listItemView.getTitleLabel().setBold(create);
			// The accessory indicator is shown only in manage mode or on the create row.
			listItemView.getAccessoryIndicator().setVisibility(!managing && !create ? View.GONE : View.VISIBLE);
		}
	}
}

/*
 * Shows a single form part's options as a selectable list, as one screen of the form coordinator.
 * The fragment gets its view model from a ViewModelProvider scoped to itself and wraps each list
 * view model in an options list view. The adapters read only the first part of the first prompt:
 * its validIds give the rows, validValues and validDescriptions the text, and a tap sets value
 * (single choice) or toggles an entry of valueArray (multiple choice), then asks the view model to
 * recompute. The list views rebind all rows whenever the model posts its modified state.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.widget.CheckboxListItem;
import com.bridezo.pcapandroid.core.ui.widget.ListItemView;
import com.bridezo.pcapandroid.core.util.AlertUtils;

import java.util.Collections;

public class PCFormFieldOptionsFragment extends PCFormFieldListCoordinatorFragment {
	public PCFormFieldListCoordinatorViewModel optionsViewModel;

	//region Managed UI
	@Override
	public PCFormFieldListCoordinatorViewModel createViewModel() {
		// Scoped to this fragment, so the same instance comes back while the fragment lives; it is
		// also kept in optionsViewModel.
		return optionsViewModel = new ViewModelProvider(this).get(PCFormFieldOptionsViewModel.class);
	}

	@Override
	public PCFormFieldListView createListView(PCFormFieldListViewModel coordinatorViewModel) {
		PCFormFieldOptionsListView optionsListView = new PCFormFieldOptionsListView(requireActivity());
		optionsListView.setViewModel(coordinatorViewModel);
		return optionsListView;
	}
	//endregion

	//region ListView
	public static class PCFormFieldOptionsListView extends PCFormFieldListView {
		/**
		 * Ignores the posted value: any modified-state post rebinds all rows so the selection
		 * marks follow the new value.
		 */
		private final Observer<Object> isModifiedObserver = isModified -> recyclerViewAdapter.notifyDataSetChanged();

		public PCFormFieldOptionsListView(Context context) {
			// The base constructor calls createRecyclerViewAdapter and createEmptyView before this
			// class's fields are set, so those overrides and getEmptyViewTitle must not rely on
			// subclass fields.
			super(context);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// viewModel is null if the view is attached before setViewModel; setViewModel then
			// registers the observer itself.
			if (viewModel != null) {
				viewModel.getIsModifiedLiveData().observeForever(isModifiedObserver);
			}
		}

		@Override
		protected void onDetachedFromWindow() {
			if (viewModel != null) {
				viewModel.getIsModifiedLiveData().removeObserver(isModifiedObserver);
			}
			super.onDetachedFromWindow();
		}

		@Override
		public PCFormFieldListAdapter createRecyclerViewAdapter() {
			return new PCFormFieldOptionsListAdapter();
		}

		@Nullable
		@Override
		public View createEmptyView() {
			// A title-only row with the accessory indicator hidden; its title comes from
			// getEmptyViewTitle, which subclasses override.
			ListItemView listItemView = new ListItemView(getContext());
			listItemView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			listItemView.setData(getEmptyViewTitle(), null);
			listItemView.getAccessoryIndicator().setVisibility(View.GONE);
			return listItemView;
		}

		@Override
		public void setViewModel(PCFormFieldListViewModel viewModel) {
			super.setViewModel(viewModel);

			// Registered right away as well as on attach; LiveData ignores a repeat registration
			// of the same observer.
			this.viewModel.getIsModifiedLiveData().observeForever(isModifiedObserver);
		}

		@Nullable
		public String getEmptyViewTitle() {
			return null;
		}
	}

	public static class PCFormFieldOptionsListAdapter extends PCFormFieldListAdapter {
		@Override
		public int getListCount() {
			// The row count is the number of option ids in the first part of the first prompt; no
			// model, no prompts or no parts give 0.
			if (viewModel == null || viewModel.getPrompts().isEmpty() || viewModel.getPrompts().get(0).parts.isEmpty()) {
				return 0;
			} else {
				return viewModel.getPrompts().get(0).parts.get(0).validIds.size();
			}
		}

		@Override
		public boolean shouldShowEmptyView() {
			// && binds tighter than ||, so the empty view shows when there are no options, or when
			// there is exactly one and its id is the string form of -1L; e.g. validIds ["-1"]
			// gives a count of 1 and the empty view.
			return getListCount() == 0 || getListCount() == 1 &&
				viewModel.getPrompts().get(0).parts.get(0).validIds.contains(String.valueOf(-1L));
		}

		@Override
		public RecyclerView.ViewHolder createListViewHolder(@NonNull ViewGroup parent, int viewType) {
			ListItemView optionsValueView = new ListItemView(parent.getContext());
			optionsValueView.setShouldWrapTitle(true);
			optionsValueView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			optionsValueView.setCheckable(true);
			optionsValueView.getSubtitleLabel().setSingleLine(false);
			optionsValueView.getAccessoryIndicator().setVisibility(View.GONE);
			final PCFormFieldOptionsValueViewHolder holder = new PCFormFieldOptionsValueViewHolder(optionsValueView);
			optionsValueView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row is mapped back to its id through its adapter position.
					final FormFieldPart formFieldPart = viewModel.getPrompts().get(0).parts.get(0);
					// NO_POSITION arises when the holder was removed or the data changed since the
					// last layout; the tap is then dropped rather than indexing with -1.
					int position = holder.getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					// getListItemViewType turns the adapter position into the option index, the
					// same mapping onBindViewHolder uses.
					int checkedIndex = getListItemViewType(position);
					onClickValue(formFieldPart.validIds.get(checkedIndex));
				}
			});
			return holder;
		}

		public void onClickValue(String id) {
			// Sets the single chosen id, rebinds all rows so only the new one shows selected, then
			// lets the view model update dependent fields and post its modified state.
			viewModel.getPrompts().get(0).parts.get(0).value = id;
			notifyDataSetChanged();
			viewModel.notifyFormFieldChanged();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof PCFormFieldOptionsValueViewHolder) {
				int index = getListItemViewType(position);
				final FormFieldPart formFieldPart = viewModel.getPrompts().get(0).parts.get(0);
				final String id = formFieldPart.validIds.get(index);

				String title = "";
				// Text is looked up at the id's first position; both lookups are bounds-checked,
				// so a missing value gives an empty title and a missing description gives none.
				int i = formFieldPart.validIds.indexOf(id);
				if (i >= 0 && i < formFieldPart.validValues.size()) {
					title = formFieldPart.validValues.get(i);
				}
				String description = i >= 0 && formFieldPart.validDescriptions != null && i < formFieldPart.validDescriptions.size() ?
					formFieldPart.validDescriptions.get(i) : null;
				// value must not be null here; a row is selected when its id equals it.
				boolean isChecked = formFieldPart.value.equals(id);

				((PCFormFieldOptionsValueViewHolder) holder).bind(title, description, isChecked);
			} else {
				super.onBindViewHolder(holder, position);
			}
		}

		public static class PCFormFieldOptionsValueViewHolder extends RecyclerView.ViewHolder {
			public final ListItemView listItemView;

			public PCFormFieldOptionsValueViewHolder(@NonNull ListItemView listItemView) {
				super(listItemView);
				this.listItemView = listItemView;
			}
			/**
			 * Single-choice rows show their choice through setSelected, not a checkbox.
			 */
			public void bind(String title, String subtitle, boolean isChecked) {
				listItemView.setData(title, subtitle);
				listItemView.setSelected(isChecked);
			}
		}
	}
	//endregion

	//region MultiOptions
	public static class PCFormFieldMultiOptionsListView extends PCFormFieldOptionsListView {
		public PCFormFieldMultiOptionsListView(Context context) {
			super(context);
		}

		@Override
		public PCFormFieldListAdapter createRecyclerViewAdapter() {
			return new PCFormFieldMultiOptionsListAdapter();
		}

		@Nullable
		@Override
		public View createEmptyView() {
			// Reuses the checkbox row with its checkbox and info button hidden, leaving just the
			// title.
			CheckboxListItem checkboxListItem = new CheckboxListItem(getContext());
			checkboxListItem.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			checkboxListItem.setData(getEmptyViewTitle(), null);
			checkboxListItem.getInfoButton().setVisibility(View.GONE);
			checkboxListItem.getCheckBox().setVisibility(View.GONE);
			return checkboxListItem;
		}
	}

	public static class PCFormFieldMultiOptionsListAdapter extends PCFormFieldOptionsListAdapter {
		@Override
		public void onClickValue(String id) {
			FormField field = viewModel.getPrompts().get(0);
			FormFieldPart part = field.parts.get(0);
			// A tap on an id already in valueArray removes it and a tap on any other adds it, so
			// two taps on the same row restore the earlier selection.
			if (part.valueArray.contains(id)) {
				part.valueArray.remove(id);
			} else {
				part.valueArray.add(id);
			}

			// Sorting with the part's own id comparator keeps the stored order independent of the
			// order of taps.
			Collections.sort(part.valueArray, part.getIdComparator());

			notifyDataSetChanged();
			viewModel.notifyFormFieldChanged();
		}

		@Override
		public RecyclerView.ViewHolder createListViewHolder(@NonNull ViewGroup parent, int viewType) {
			// No click listener is set here; onBindViewHolder sets one on every bind, capturing
			// that row's id.
			CheckboxListItem checkboxListItem = new CheckboxListItem(parent.getContext());
			checkboxListItem.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new PCFormFieldMultiOptionsValueViewHolder(checkboxListItem);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof PCFormFieldMultiOptionsValueViewHolder) {
				int index = getListItemViewType(position);
				final FormFieldPart formFieldPart = viewModel.getPrompts().get(0).parts.get(0);
				final String id = formFieldPart.validIds.get(index);
				// Unlike the single-choice adapter, values and descriptions are read at the same
				// index without checks, so both lists must be non-null and at least as long as
				// validIds.
				final String text = formFieldPart.validValues.get(index);
				final String info = formFieldPart.validDescriptions.get(index);

				boolean isChecked = formFieldPart.valueArray.contains(id);

				((PCFormFieldMultiOptionsValueViewHolder) holder).bind(text, null, info, isChecked);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickValue(id);
					}
				});
			} else {
				super.onBindViewHolder(holder, position);
			}
		}

		public static class PCFormFieldMultiOptionsValueViewHolder extends RecyclerView.ViewHolder {
			public final CheckboxListItem checkboxListItemView;

			public PCFormFieldMultiOptionsValueViewHolder(@NonNull CheckboxListItem checkboxListItemView) {
				super(checkboxListItemView);
				this.checkboxListItemView = checkboxListItemView;
			}
			public void bind(String text, String subText, String info, boolean isChecked) {
				checkboxListItemView.setData(text, subText);
				// The info button shows only for a non-empty description and then opens a dialog
				// with that text and an OK button; a recycled row without a description keeps its
				// old listener, but the button stays hidden.
				boolean shouldShowInfo = !TextUtils.isEmpty(info);
				checkboxListItemView.getInfoButton().setVisibility(shouldShowInfo ? View.VISIBLE : View.GONE);
				if (shouldShowInfo) {
					checkboxListItemView.getInfoButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertUtils.displayDialog(checkboxListItemView.getContext(), info, android.R.string.ok, null);
						}
					});
				}
				checkboxListItemView.setChecked(isChecked);
			}
		}
	}
	//endregion
}

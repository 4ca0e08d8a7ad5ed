/*
 * Holds the ordered list view models for a form screen and coordinates them. It observes each
 * list's modified and editable state, folds modification into one LiveData, and turns off a
 * group's previous active sub-list when another becomes editable. submit validates all lists
 * before calling onSubmit, and groupListChangedLiveData tells the fragment to rebuild.
 * setListViewModels must be called before the other list methods. Hook methods for titles, amounts
 * and sub-list limits return neutral defaults for subclasses to replace.
 */
package com.bridezo.pcapandroid.core.ui.forms;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCFormFieldListCoordinatorViewModel extends ViewModel {

	private List<PCFormFieldListViewModel> mListViewModels;
	/**
	 * Maps a group id to the sub-list that most recently became editable in that group.
	 */
	private final Map<Integer, PCFormFieldListViewModel> mActiveSubLists = new HashMap<>();
	private final MutableLiveData<Boolean> mIsModifiedLiveData = new MutableLiveData<>();
	public final MutableLiveData<Boolean> isLoadingLiveData = new MutableLiveData<>();
	public final MutableLiveData<String> errorMessageLiveData = new MutableLiveData<>();
	public final MutableLiveData<Boolean> groupListChangedLiveData = new MutableLiveData<>();

	public void setListViewModels(List<PCFormFieldListViewModel> listViewModels) {
		// Assigned before the loop because getListViewModels(groupId) below reads this field.
		this.mListViewModels = listViewModels;
		for (int idx = 0; idx < this.mListViewModels.size(); idx++) {
			PCFormFieldListViewModel listViewModel = this.mListViewModels.get(idx);
			// observeForever has no lifecycle owner; removing first keeps one registration when
			// the same list is set again.
			listViewModel.getIsModifiedLiveData().removeObserver(mListModifiedObserver);
			listViewModel.getIsModifiedLiveData().observeForever(mListModifiedObserver);
			listViewModel.getIsEditableLiveData().removeObserver(mListEditingObserver);
			listViewModel.getIsEditableLiveData().observeForever(mListEditingObserver);
			if (listViewModel.isSubList() && listViewModel.isEditable()) {
				// The footer shows only when the group has more lists than its minimum: with the
				// default minimum of 1, a group of 2 shows it and a group of 1 does not.
				listViewModel.setShowFooter(getListViewModels(listViewModel.getGroupId()).size() > getMinSubLists(listViewModel.getGroupId()));
			}
		}
		// postValue delivers later on the main thread, where the fragment rebuilds its container.
		groupListChangedLiveData.postValue(true);
	}

	public void notifyFormFieldChanged() {
		// Iterates mListViewModels, so setListViewModels must have run first.
		for (PCFormFieldListViewModel listViewModel : mListViewModels) {
			listViewModel.notifyFormFieldChanged();
		}
	}

	public boolean isListModified() {
		for (PCFormFieldListViewModel viewModel : mListViewModels) {
			if (isListModified(viewModel)) return true;
		}
		return false;
	}

	public boolean isListModified(PCFormFieldListViewModel viewModel) {
		Boolean isModified = viewModel.getIsModifiedLiveData().getValue();
		// A list that has never posted a value counts as unmodified.
		return isModified != null ? isModified : false;
	}

	public void onListModified() {
		// Recomputes over all lists instead of using the changed value, so one list turning
		// unmodified leaves the flag true while another is still modified.
		mIsModifiedLiveData.postValue(isListModified());
	}

	public void onActiveSubListChanged(PCFormFieldListViewModel listItem) {
		// Only a list that became editable takes over as the group's active one; a list turning
		// non-editable changes nothing here.
		if (!listItem.isEditable()) return;
		PCFormFieldListViewModel activeSubList = mActiveSubLists.get(listItem.getGroupId());
		// The group's previous active list, if still editable, is toggled, and its footer follows
		// its new editable state, so one list per group is active.
		if (activeSubList != null && activeSubList != listItem && activeSubList.isEditable()) {
			activeSubList.toggleIsEditable();
			activeSubList.setShowFooter(activeSubList.isEditable());
		}
		mActiveSubLists.put(listItem.getGroupId(), listItem);
		listItem.setShowFooter(getListViewModels(listItem.getGroupId()).size() > getMinSubLists(listItem.getGroupId()));
	}

	public List<PCFormFieldListViewModel> getListViewModels() {
		return mListViewModels;
	}

	public List<PCFormFieldListViewModel> getListViewModels(int groupId) {
		List<PCFormFieldListViewModel> models = new ArrayList<>();
		for (PCFormFieldListViewModel viewModel : mListViewModels) {
			if (viewModel.getGroupId() != groupId) continue;
			models.add(viewModel);
		}
		return models;
	}

	public LiveData<Boolean> getIsModifiedLiveData() {
		return mIsModifiedLiveData;
	}

	public LiveData<String> getErrorMessageLiveData() {
		return errorMessageLiveData;
	}

	public LiveData<Boolean> getIsLoadingLiveData() {
		return isLoadingLiveData;
	}

	public LiveData<Boolean> getGroupListChangedLiveData() {
		return groupListChangedLiveData;
	}

	public void submit() {
		for (PCFormFieldListViewModel viewModel : mListViewModels) {
			// Lists are validated in order and only the first non-empty message is posted;
			// onSubmit runs only when all lists pass.
			String errorMessage = viewModel.validatePrompts();
			if (!TextUtils.isEmpty(errorMessage)) {
				errorMessageLiveData.postValue(errorMessage);
				return;
			}
		}
		onSubmit();
	}

	public void clearErrorMessage() {
		errorMessageLiveData.postValue(null);
	}


	/**
	 * These hooks return neutral defaults: no title or footer titles, zero remaining amount, and a
	 * minimum of one sub-list per group.
	 */
	public void onSubmit() {}

	public BigDecimal getRemainingAmount(int groupId) { return BigDecimal.ZERO; }

	@Nullable public String getTitle() { return null; }

	@Nullable public String getGroupListFooterPrimaryTitle() { return null; }

	@Nullable public String getGroupListFooterSecondaryTitle() { return null; }

	public int getMaxSubLists(int groupId) { return -1; }

	public int getMinSubLists(int groupId) { return 1; }

	public String getRemainingAmountMessage(int groupId) { return null; }


	private final Observer<Boolean> mListModifiedObserver = new Observer<Boolean>() {
		@Override
		public void onChanged(@Nullable Boolean isModified) {
			onListModified();
		}
	};

	private final Observer<PCFormFieldListViewModel> mListEditingObserver = new Observer<PCFormFieldListViewModel>() {
		@Override
		public void onChanged(@Nullable PCFormFieldListViewModel listViewModel) {
			// Null values are ignored, so only a real list can become a group's active sub-list.
			if (listViewModel == null) return;
			onActiveSubListChanged(listViewModel);
		}
	};

}

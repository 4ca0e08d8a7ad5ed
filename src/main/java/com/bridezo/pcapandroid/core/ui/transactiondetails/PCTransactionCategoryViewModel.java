/*
 * Backs the create and edit screen for one transaction category; a category counts as new when the
 * controller's edit id is -1. For a new category the prompts get a type selector. create, edit and
 * delete each call the transaction manager asynchronously, set the loading flag before the call
 * and clear it in the callbacks, and post the manager's message on error. On success they patch
 * the controller's category prompt and switch screens through updateScreenForAction.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.GetTransactionCategoryListener;
import com.bridezo.pcapandroid.core.manager.TransactionManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.Transaction;
import com.bridezo.pcapandroid.core.model.TransactionCategory;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.util.Arrays;
import java.util.List;

public class PCTransactionCategoryViewModel extends PCTransactionEditViewModel {
	@Override
	public List<FormField> createPrompts() {
		// create reads the name from prompt 0 and the type from prompt 1, so the type field
		// appended below is expected at index 1.
		List<FormField> prompts = super.createPrompts();
		Transaction transaction = controllerViewModel.getTransaction();

		// The type selector is added only for a new category while a transaction is loaded.
		if (isNew() && transaction != null) {
			FormField field = new FormField();
			field.isRequired = true;
			field.label = StringUtils.getResourceString(R.string.type);

			final FormFieldPart part = new FormFieldPart();
			part.type = "OPTIONS";
			part.name = field.label;
			// Ids 0 to 2 are typeEnumeration values; the default is the type of the transaction's
			// current category.
			part.validIds = Arrays.asList(String.valueOf(0), String.valueOf(1), String.valueOf(2));
			part.validValues = Arrays.asList(
					StringUtils.getResourceString(R.string.income) + "",
					StringUtils.getResourceString(R.string.expense) + "",
					StringUtils.getResourceString(R.string.transfer) + "");
			part.value = String.valueOf(
					PCTransactionDetailsViewModelUtils.getTransactionManager()
							.getTransactionCategory(transaction.categoryId).typeEnumeration);
			// The type cannot be changed when the picker came from a split prompt.
			part.isEnabled = !controllerViewModel.getCategoryPrompt().parts.get(0).id.contains("splits");
			field.parts.add(part);
			prompts.add(field);
		}
		return prompts;
	}

	@Override
	public void create() {
		isLoadingLiveData.postValue(true);

		List<FormField> fields = getListViewModels().get(0).getPrompts();
		String categoryName = fields.get(0).parts.get(0).value;
		// The chosen type id is parsed back to an int, and TransactionCategory.getType turns it
		// into the form addTransactionCategory takes.
		String categoryType = TransactionCategory.getType(Integer.parseInt(getListViewModels().get(0).getPrompts().get(1).parts.get(0).value));
		PCTransactionDetailsViewModelUtils.getTransactionManager().addTransactionCategory(categoryName, categoryType, new GetTransactionCategoryListener() {
			@Override
			public void onGetTransactionCategoryComplete(TransactionCategory userTransactionCategory) {
				isLoadingLiveData.postValue(false);
				FormFieldPart categoryPart = controllerViewModel.getCategoryPrompt().parts.get(0);
				// The new category is appended to the controller's options and made the current
				// value, so the details screen shows it selected.
				categoryPart.validIds.add(userTransactionCategory.transactionCategoryId());
				categoryPart.validValues.add(userTransactionCategory.name);
				categoryPart.value = userTransactionCategory.transactionCategoryId();
				controllerViewModel.updateScreenForAction(R.string.transaction_details);
			}

			@Override
			public void onGetTransactionCategoryError(int errorCode, String displayMessage, List<PCError> errorList) {
				isLoadingLiveData.postValue(false);
				errorMessageLiveData.postValue(displayMessage);
			}
		});
	}

	@Override
	public void edit() {
		isLoadingLiveData.postValue(true);

		List<FormField> fields = getListViewModels().get(0).getPrompts();
		String categoryName = fields.get(0).parts.get(0).value;
		PCTransactionDetailsViewModelUtils.getTransactionManager().updateTransactionCategory(controllerViewModel.getEditCategoryId(), categoryName, new GetTransactionCategoryListener() {
			@Override
			public void onGetTransactionCategoryComplete(TransactionCategory userTransactionCategory) {
				isLoadingLiveData.postValue(false);
				FormFieldPart userTransactionCategoryPart = controllerViewModel.getCategoryPrompt().parts.get(0);
				// The rename replaces the name at the id's index in validValues. The screen
				// returns to details if the renamed category is the selected one, and otherwise
				// goes back to the picker.
				int index = userTransactionCategoryPart.validIds.indexOf(userTransactionCategory.transactionCategoryId());
				userTransactionCategoryPart.validValues.set(index, userTransactionCategory.name);
				controllerViewModel.updateScreenForAction(userTransactionCategoryPart.value.equals(userTransactionCategory.transactionCategoryId()) ? R.string.transaction_details : R.string.category);
			}

			@Override
			public void onGetTransactionCategoryError(int errorCode, String displayMessage, List<PCError> errorList) {
				isLoadingLiveData.postValue(false);
				errorMessageLiveData.postValue(displayMessage);
			}
		});
	}

	@Override
	public void delete() {
		isLoadingLiveData.postValue(true);

		final FormFieldPart originalPart = controllerViewModel.getCategoryPrompt().parts.get(0);
		TransactionCategory category = PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionCategory(controllerViewModel.getEditCategoryId());
		PCTransactionDetailsViewModelUtils.getTransactionManager().deleteTransactionCategory(category, new GetTransactionCategoryListener() {
			@Override
			public void onGetTransactionCategoryComplete(final TransactionCategory userTransactionCategory) {
				// Three outcomes. If the deleted category was not the transaction's, the screen
				// goes back to the picker. If the manager still has the category, its name is
				// refreshed and details are shown. If it is gone, the transaction is queried again
				// to read the category it now has.
				if (Long.parseLong(originalPart.value) != userTransactionCategory.transactionCategoryId) {
					isLoadingLiveData.postValue(false);
					controllerViewModel.updateScreenForAction(R.string.category);
				} else if (PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionCategory(userTransactionCategory.transactionCategoryId) != null) {
					isLoadingLiveData.postValue(false);
					int index = originalPart.validIds.indexOf(userTransactionCategory.transactionCategoryId());
					originalPart.validValues.set(index, userTransactionCategory.name);
					controllerViewModel.updateScreenForAction(R.string.transaction_details);
				} else {
					final Transaction transaction = controllerViewModel.getTransaction();
					if (transaction == null) {
						return;
					}
					PCTransactionDetailsViewModelUtils.getTransactionManager().queryTransaction(transaction.userTransactionId, new TransactionManager.TransactionUpdateListener() {
						@Override
						public void onTransactionUpdateComplete(Transaction transaction) {
							isLoadingLiveData.postValue(false);
							// The prompt takes the category id the transaction reports after the
							// delete.
							originalPart.value = String.valueOf(transaction.categoryId);
							controllerViewModel.updateScreenForAction(R.string.transaction_details);
						}

						@Override
						public void onTransactionUpdateError(int errorCode, String displayMessage, List<PCError> errorList) {
							isLoadingLiveData.postValue(false);
							errorMessageLiveData.postValue(displayMessage);
						}
					});
				}
			}

			@Override
			public void onGetTransactionCategoryError(int errorCode, String displayMessage, List<PCError> errorList) {
				isLoadingLiveData.postValue(false);
				errorMessageLiveData.postValue(displayMessage);
			}
		});
	}

	@Override
	public String getCreateTitle() {
		return StringUtils.getResourceString(R.string.create_category);
	}

	@Override
	public String getEditTitle() {
		return StringUtils.getResourceString(R.string.edit_category);
	}

	@Override
	public String getEditName() {
		return controllerViewModel.getEditCategoryName();
	}

	@Override
	public boolean isNew() {
		// The picker sets -1 for both the create button and the create row.
		return controllerViewModel.getEditCategoryId() == -1;
	}
}

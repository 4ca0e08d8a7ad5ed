/*
 * Edit screen for a single transaction category: it supplies the category edit view model and a
 * list view whose delete button asks for confirmation before calling delete on that view model.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.util.AlertUtils;

public class PCTransactionCategoryFragment extends PCTransactionEditFragment {

	@Override
	public PCTransactionEditViewModel createEditViewModel() {
		return new ViewModelProvider(this).get(PCTransactionCategoryViewModel.class);
	}

	@Override
	public PCTransactionEditListView createEditListView() {
		return new PCTransactionCategoryListView(requireActivity());
	}

	public static class PCTransactionCategoryListView extends PCTransactionEditListView {
		public PCTransactionCategoryListView(Context context) {
			super(context);
		}

		@Override
		public int getDeleteButtonTitleRes() {
			return R.string.delete_category;
		}

		@Override
		public void onClickDelete() {
			// The confirm button reuses the delete title; cancel has no listener, so the dialog
			// just closes.
			AlertUtils.displayDialog(getContext(), R.string.dialog_message_confirm_delete_transaction_category, getDeleteButtonTitleRes(), R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editViewModel.delete();
				}
			}, null);
		}
	}
}

/*
 * Tag-specific edit screen: it creates the fragment-scoped PCTransactionEditTagViewModel, supplies
 * a list view whose delete button triggers deletion, and posts analytics events for create, update
 * and delete attempts and their failures. mIsDeleting is set when delete is clicked so that a
 * later error message is reported as a delete failure rather than a create or update failure.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;

import java.util.HashMap;

public class PCTransactionEditTagFragment extends PCTransactionEditFragment {

    /**
     * Set by the delete click and cleared in the error observer after the failure event is posted.
     */
    private boolean mIsDeleting = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel.getErrorMessageLiveData().observe(this, errorMessage -> {
            // Null and empty messages are ignored, so clearing the error does not post an event.
            if(TextUtils.isEmpty(errorMessage)) {
                return;
            }
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("errors", errorMessage);
            // Event name chosen in order: a pending delete wins, then isNew picks "Create Tag
            // Failed" over "Update Tag Failed"; the raw message goes in the errors property.
            AnalyticsManager.postEvent(requireActivity(), mIsDeleting ? "Delete Tag Failed" : editViewModel.isNew() ? "Create Tag Failed" : "Update Tag Failed", "Custom Tags", null, null, properties);
            mIsDeleting = false;
        });
    }

    @Override
    public PCTransactionEditViewModel createEditViewModel() {
        // Scoped to this fragment, unlike the controller view model, which is shared through the
        // activity.
        return new ViewModelProvider(this).get(PCTransactionEditTagViewModel.class);
    }

    @Override
    public PCTransactionEditFragment.PCTransactionEditListView createEditListView() {
        PCTransactionTagListView listView = new PCTransactionTagListView(requireActivity());
        listView.setOnClickDeleteListener(() -> {
            mIsDeleting = true;
            // Reads the name from the first part of the first prompt of the first list, which is
            // the single text field built by createPrompts.
            String tagName = viewModel.getListViewModels().get(0).getPrompts().get(0).parts.get(0).value;
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("custom_tag_name", tagName);
            AnalyticsManager.postEvent(getContext(), "Delete Tag", "Custom Tags", null, null, properties);
            editViewModel.delete();
        });
        return listView;
    }

    @Override
    public void onSubmit() {
        String tagName = viewModel.getListViewModels().get(0).getPrompts().get(0).parts.get(0).value;
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("custom_tag_name", tagName);
        // Only an existing tag has an old name to report; for a new tag no old name is sent.
        if (!editViewModel.isNew()) {
            properties.put("old_custom_tag_name", editViewModel.getEditName());
        }
        AnalyticsManager.postEvent(requireActivity(), editViewModel.isNew() ? "Create Tag" : "Update Tag", "Custom Tags", null, null, properties);
        // The event reflects isNew at submit time; a successful create later stores the new tag id
        // in the controller, after which isNew is false.
        super.onSubmit();
    }

    public static class PCTransactionTagListView extends PCTransactionEditFragment.PCTransactionEditListView {

        private Runnable mOnClickDeleteListener;

        public PCTransactionTagListView(Context context) {
            super(context);
        }

        @Override
        public int getDeleteButtonTitleRes() {
            return R.string.delete_tag;
        }

        @Override
        public void onClickDelete() {
            // Without a listener the delete button does nothing.
            if (mOnClickDeleteListener != null) {
                mOnClickDeleteListener.run();
            }
        }

        public void setOnClickDeleteListener(Runnable onClickDeleteListener) {
            mOnClickDeleteListener = onClickDeleteListener;
        }
    }
}

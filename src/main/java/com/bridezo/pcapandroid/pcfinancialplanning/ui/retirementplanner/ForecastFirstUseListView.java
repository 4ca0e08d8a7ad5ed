/*
 * Form field list view whose adapter counts only required prompts. When the view model is not
 * editable, it also leaves out prompts with empty values, and with no view model the count is
 * zero. headerView is a public slot that defaults to null.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;

import java.util.List;

public class ForecastFirstUseListView extends PCFormFieldListView {

    public View headerView = null;

    public ForecastFirstUseListView(Context cx) {
        super(cx);
    }

    @Override
    public PCFormFieldListAdapter createRecyclerViewAdapter() {
        // This creates the nested static adapter below, which shadows the same-named top-level
        // class.
        return new ForecastFirstUseListAdapter();
    }

    public static class ForecastFirstUseListAdapter extends PCFormFieldListAdapter {

        @Override
        public int getListCount() {
            PCFormFieldListViewModel viewModel = this.viewModel;
            if (viewModel == null) {
                return 0;
            }
            int count = 0;
            List<FormField> prompts = viewModel.getPrompts();
            // Count required prompts, skipping empty ones when not editable
            for (FormField prompt: prompts) {
                // For example, 3 required prompts with 1 empty count as 3 when editable and 2 when
                // read-only; prompts that are not required are never counted.
                if ((this.viewModel.isEditable() || !prompt.hasEmptyValues()) && prompt.isRequired) {
                    ++count;
                }
            }
            return count;
        }
    }
}

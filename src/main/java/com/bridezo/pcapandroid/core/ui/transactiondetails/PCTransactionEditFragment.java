/*
 * Builds a one-field edit screen for a transaction option on top of the form-list coordinator.
 * createViewModel fetches the activity-scoped PCTransactionDetailsControllerViewModel, lets the
 * subclass create the edit view model, wires the two together and keeps the result in
 * editViewModel. createListView then hands both the list view model and editViewModel to the
 * subclass's list view. Subclasses supply the concrete view model, the list view, the delete
 * button label and the delete action.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.ButtonUtils;

public abstract class PCTransactionEditFragment extends PCFormFieldListCoordinatorFragment {

    /**
     * Set by createViewModel and read by createListView, so the coordinator must create the view
     * model before the list view or the list view receives null.
     */
    public PCTransactionEditViewModel editViewModel;

    public abstract static class PCTransactionEditListView extends PCFormFieldListView {

        public PCTransactionEditViewModel editViewModel;

        public PCTransactionEditListView(Context context) {
            super(context);
        }

        public void setEditViewModel(PCTransactionEditViewModel editViewModel) {
            this.editViewModel = editViewModel;
        }

        @Nullable
        @Override
        public View createFooterView() {
            Context context = getContext();
            LinearLayout containerLayout = new LinearLayout(context);
            containerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // RecyclerView layout params with full width and wrapped height, so the footer spans
            // the list and the button is centered horizontally inside it.
            containerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button button = ButtonUtils.rectButtonWithTitle(context, getDeleteButtonTitleRes(),
                    ButtonUtils.ButtonStyleType.BUTTON_STYLE_TYPE_DEFAULT, true);
            ButtonUtils.setButtonLayoutParamMargins(button, true, true);
            // The click only forwards to onClickDelete; what deleting means is left to the
            // subclass.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDelete();
                }
            });
            containerLayout.addView(button);
            return containerLayout;
        }

        public abstract int getDeleteButtonTitleRes();

        public abstract void onClickDelete();
    }

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        // Scoped to the activity, so every fragment of the same activity shares this controller
        // instance and its edit state.
        PCTransactionDetailsControllerViewModel controllerViewModel =
                new ViewModelProvider(requireActivity()).get(PCTransactionDetailsControllerViewModel.class);
        editViewModel = createEditViewModel();
        // Must run before the view model is used, since setControllerViewModel builds the prompts
        // and calls isNew, which the tag subclass answers from the controller.
        editViewModel.setControllerViewModel(controllerViewModel);
        return editViewModel;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel listViewModel) {
        PCTransactionEditListView listView = createEditListView();
        listView.setViewModel(listViewModel);
        listView.setEditViewModel(editViewModel);
        return listView;
    }

    public abstract PCTransactionEditViewModel createEditViewModel();
    public abstract PCTransactionEditListView createEditListView();
}

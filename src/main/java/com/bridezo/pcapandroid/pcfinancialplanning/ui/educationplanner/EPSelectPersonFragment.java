/*
 * Shows a form for choosing the student and their details for an education goal, built on the
 * shared form-list coordinator. createViewModel links a view model owned by this fragment to the
 * activity's controller view model, copies the launch arguments into it, and only then initializes
 * it. The list view is bound to whatever view model the base class passes in. Edits to the
 * studentId prompt rebuild the person fields. The footer's primary button submits, and the
 * secondary button asks for confirmation before removing the goal.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListGroupFooterView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.util.UIUtils;

public class EPSelectPersonFragment extends PCFormFieldListCoordinatorFragment {

    /**
     * The studentId value last passed to updatePersonInfoPrompts, used to skip reports that repeat
     * it.
     */
    private String lastPromptValue;
    private EPSelectPersonCoordinatorViewModel selectPersonViewModel;
    private EducationGoalDetailControllerViewModel controllerViewModel;
    
    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        // This is scoped to the activity, so it is the same instance the activity and the flow's
        // other fragments use. selectPersonViewModel below is scoped to this fragment alone.
        controllerViewModel = new ViewModelProvider(requireActivity()).get(EducationGoalDetailControllerViewModel.class);
        selectPersonViewModel = new ViewModelProvider(this).get(EPSelectPersonCoordinatorViewModel.class);
        // readArguments writes into both view models, so both must exist first. init runs last so
        // the goal key and flags are already set when it runs.
        selectPersonViewModel.setControllerViewModel(controllerViewModel);
        readArguments();
        selectPersonViewModel.init();
        return selectPersonViewModel;
    }
    
    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel viewModel) {
        PCFormFieldListView listView = new PCFormFieldListView(requireActivity());
        listView.setViewModel(viewModel);
        return listView;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing values fall back to an empty key and false flags. For example, an intent
            // built by startNewGoal carries no key and no edit flag.
            selectPersonViewModel.setMyLifeGoalKey(bundle.getString(EducationGoalDetailActivity.EP_MY_LIFE_GOAL_KEY, ""));
            selectPersonViewModel.setEditFlow(bundle.getBoolean(EducationGoalDetailActivity.EP_EDIT_GOAL_FLOW, false));
            selectPersonViewModel.setLegacy(bundle.getBoolean(EducationGoalDetailActivity.EP_LEGACY_GOAL, false));
            // The legacy flag is also copied into the controller's shared Bundle, which the
            // activity passes to the screens that follow.
            controllerViewModel.getSharedArguments().putBoolean(EducationGoalDetailActivity.EP_LEGACY_GOAL, bundle.getBoolean(EducationGoalDetailActivity.EP_LEGACY_GOAL, false));
        }
    }

    /**
     * This does not call super, so no menu items are added from this fragment.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        //Do nothing
    }

    @Override
    public void didEndEditing(@NonNull FormEditPromptView promptView, @NonNull String promptId) {
        // Choosing a student shows the Next button; the spinner's first report of its placeholder
        // (an empty value) is no choice. The person fields are
        // rebuilt only when the chosen value differs from the last one handled, so closing the
        // picker on the same student keeps what was typed. lastPromptValue starts null, so the
        // first choice always counts.
        if (promptId.equals("studentId")) {
            FormFieldPart selectedPart = null;
            // Visibility follows the first part's value, not the part matched below.
            // TextUtils.isEmpty treats both null and "" as no choice.
            selectPersonViewModel.setShouldShowNextButton(!TextUtils.isEmpty(promptView.prompt.parts.get(0).value));
            for (FormFieldPart part : promptView.prompt.parts) {
                // equals(null) is false, so the first value always matches. Example: picking "A"
                // rebuilds the fields, picking "A" again does nothing, and picking "B" rebuilds
                // them again.
                if (part.id.equals(promptId) && !part.value.equals(lastPromptValue)) {
                    selectedPart = part;
                    lastPromptValue = selectedPart.value;
                    break;
                }
            }

            if (selectedPart != null) {
                selectPersonViewModel.updatePersonInfoPrompts(selectedPart.value);
            }
        }

        // After a birth year edit, every startAge part in the first list group gets a minimum of
        // 1.
        if (promptId.equals("birthYear")) {
            for (FormField field : selectPersonViewModel.getListViewModels().get(0).getPrompts()) {
                for (FormFieldPart part : field.parts) {
                    if (part.id.equals("startAge")) {
                        part.minValue = 1;
                    }
                }
            }
        }
    }

    @Override
    public void updateGroupListFooterData() {
        super.updateGroupListFooterData();
        // This runs after super, so these button settings are applied last.
        footerView.updateButtonStyle(true, false);
    }

    @Override
    public void didClickPromptListGroupFooterViewButton(int buttonIndex) {
        // Indices are compared against the footer enum's ordinals. Any other index is ignored.
        if (buttonIndex == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonPrimary.ordinal()) {
            onSubmit();
        }
        else if (buttonIndex == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonSecondary.ordinal()) {
            showRemoveConfirmation();
        }
    }

    public void showRemoveConfirmation() {
        // The keyboard is hidden first so it does not stay over the dialog.
        UIUtils.hideSoftKeyboard(getContext(), containerView);
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.ep_remove_goal_confirmation_message)
                .setCancelable(true)
                .setPositiveButton(R.string.btn_remove, (dialog, which) -> {
                    AnalyticsManager.getInstance().clickGenericButton(getContext(), "Remove", null, "Education Planner", null);
                    selectPersonViewModel.removeGoal();
                })
                .setNeutralButton(R.string.btn_cancel, null)
                .create()
                .show();
    }

    @Override
    public void sendMixpanelEvent() {
        AnalyticsManager.postViewEvent(requireContext(), "New Education Goal Info", "Education Planner", null);
    }
}

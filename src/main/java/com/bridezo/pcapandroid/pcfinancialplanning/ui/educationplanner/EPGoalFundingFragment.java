/*
 * Builds the goal-funding step of the education goal flow as a form-list screen. createViewModel
 * takes the activity-scoped controller view model and creates a fragment-scoped funding view
 * model. It links them, clears the controller's person accounts, and copies the shared arguments
 * (goal key, goal, legacy flag) into the funding view model before calling init. Picking the
 * account-selection option writes the goal's person and education type into the shared arguments
 * and asks the controller to show the account-selection screen. Back on this screen, onResume
 * copies any accounts the controller now holds. The primary footer button submits.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListGroupFooterView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.PCColors;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.core.util.ViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;

public class EPGoalFundingFragment extends PCFormFieldListCoordinatorFragment {

    private EPGoalFundingCoordinatorViewModel goalFundingViewModel;
    private EducationGoalDetailControllerViewModel controllerViewModel;

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        // Scoped to the activity, so every fragment in the flow reaches the same controller
        // instance and its shared arguments and person accounts.
        controllerViewModel = new ViewModelProvider(requireActivity()).get(EducationGoalDetailControllerViewModel.class);
        goalFundingViewModel = new ViewModelProvider(this).get(EPGoalFundingCoordinatorViewModel.class);
        goalFundingViewModel.setControllerViewModel(controllerViewModel);
        // Null here means onResume copies nothing until the account-selection screen stores a list
        // on the controller.
        controllerViewModel.setPersonAccounts(null);
        // Must run before init so the funding view model already has its goal key, goal and legacy
        // flag when it initializes.
        readArguments();
        goalFundingViewModel.init();
        return goalFundingViewModel;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel viewModel) {
        PCFormFieldListView listView = new PCEPSelectAccountsListView(requireActivity());
        listView.setViewModel(viewModel);
        return listView;
    }

    @Override
    public NestedScrollView createScrollView() {
        NestedScrollView scrollView = super.createScrollView();
        // Lets the content stretch to the full scroll height, so the weighted footer set in
        // createContainerView can take up the leftover space.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    public LinearLayout createContainerView() {
        LinearLayout containerView = super.createContainerView();
        // A height of 0 with weight 1 makes the footer absorb all vertical space the list leaves
        // free in the container.
        footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return containerView;
    }

    private void readArguments() {
        String myLifeGoalKey = controllerViewModel.getSharedArguments().getString("myLifeGoalKey");
        goalFundingViewModel.setEditedGoalKey(myLifeGoalKey);
        goalFundingViewModel.setEducationGoal((MyLifeGoal) controllerViewModel.getSharedArguments().getSerializable("educationGoal"));
        goalFundingViewModel.setLegacy(controllerViewModel.getSharedArguments().getBoolean("isLegacyGoal"));
    }

    @Override
    public View createSubListHeaderView(PCFormFieldListViewModel viewModel) {
        // Only group 1 gets a header, and only while the funding view model has at least one
        // account; every other case returns null.
        if (viewModel.getGroupId() == 1 && !goalFundingViewModel.getPersonAccounts().isEmpty()) {
            return getSelectedAccountsHeaderView();
        }
        return null;
    }

    public View getSelectedAccountsHeaderView() {
        // Half the gutter is used as left and right padding, with none at top or bottom.
        int padding = getResources().getDimensionPixelSize(R.dimen.gutter) / 2;
        DefaultTextView headerView = new DefaultTextView(requireActivity());
        headerView.setPadding(padding, 0, padding, 0);
        TextViewUtils.applyListItemSubtitleAttributes(headerView);
        headerView.setText(StringUtils.getResourceString(R.string.education_plan_selected_accounts_header));
        return headerView;
    }

    @Override
    public PCFormFieldListGroupFooterView createFooterView() {
        PCFormFieldListGroupFooterView footerView = super.createFooterView();
        footerView.setBackgroundColor(PCColors.defaultBackgroundColor());
        return footerView;
    }

    @Override
    public void updateGroupListFooterData() {
        // Margins and top padding are set before the superclass refreshes the footer data, and the
        // button style is applied after it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        footerView.setLayoutParams(params);
        footerView.setPadding(0, ViewUtils.verticalGroupingInnerPadding(requireActivity()), 0, 0);
        super.updateGroupListFooterData();
        footerView.updateButtonStyle(true, false);
    }

    @Override
    public DefaultTextView createAmountRemainingFooterView(int groupId) {
        DefaultTextView amountRemainingFooterView = super.createAmountRemainingFooterView(groupId);
        int margin = getResources().getDimensionPixelSize(R.dimen.gutter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) amountRemainingFooterView.getLayoutParams();
        // A full gutter of margin goes on the left, right and bottom, with no top margin.
        params.setMargins(margin, 0, margin, margin);
        amountRemainingFooterView.setLayoutParams(params);
        return amountRemainingFooterView;
    }

    @Override
    public void didClickMultiOption(@NonNull FormEditPromptView formEditPromptView, @NonNull String fieldPartId) {
        super.didClickMultiOption(formEditPromptView, fieldPartId);
        // Substring match, so any part id that contains "accountSelection" opens account
        // selection.
        if (fieldPartId.contains("accountSelection")) {
            // The goal stores personId as a string; Long.parseLong throws NumberFormatException if
            // it is not numeric.
            controllerViewModel.getSharedArguments().putLong("personID", Long.parseLong(goalFundingViewModel.getEducationGoal().personId));
            controllerViewModel.getSharedArguments().putString("educationType", goalFundingViewModel.getEducationGoal().additionalAttributes.educationType);
            controllerViewModel.updateScreenForAction(EducationGoalDetailType.SELECT_ACCOUNT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null list means nothing has been stored since createViewModel cleared it; an empty
        // list is still copied.
        if (controllerViewModel.getPersonAccounts() != null) {
            goalFundingViewModel.setPersonAccounts(controllerViewModel.getPersonAccounts());
        }
    }

    @Override
    public void didClickPromptListGroupFooterViewButton(final int buttonId) {
        // Buttons are matched by enum ordinal, and only the primary button triggers a submit;
        // other ids are ignored.
        if (buttonId == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonPrimary.ordinal()) {
            onSubmit();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Hide this menu
    }

    @Override
    public void sendMixpanelEvent() {
        // Records one view event for this screen under the Education Planner category.
        AnalyticsManager.postViewEvent(requireContext(), "New Education Goal Funding", "Education Planner", null);
    }
}

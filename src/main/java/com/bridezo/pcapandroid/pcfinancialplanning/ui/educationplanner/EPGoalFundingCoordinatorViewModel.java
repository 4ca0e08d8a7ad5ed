/*
 * Builds the funding form for an education goal. It has a description, an account selection row,
 * either an amount-saved entry or read-only rows for linked accounts, an amount-to-cover entry,
 * and for HIGHER_EDUCATION goals a block of average college costs. init assembles these groups,
 * and when an existing goal is edited it loads linked person accounts asynchronously and rebuilds
 * the groups once they arrive. The three sublist view models are long-lived fields that the
 * builders refill in place, so later refreshes change the same objects the group list already
 * holds. remainingBalance is summed while the linked-account rows are built and feeds the footer
 * message and onSubmit, which writes the prompt values into the goal, runs the college planner
 * preview and moves to the contribution screen.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.educationplanner;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.PersonAccount;
import com.bridezo.pcapandroid.core.ui.forms.PCEditableFormFieldListViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.AccountUtils;
import com.bridezo.pcapandroid.core.util.PersonUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.EducationPlannerManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlanner;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.CollegePlannerProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.model.educationplanner.StateAverageTuitions;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Group ids 0, 1 and 2 go to the account selection, amount saved and college costs lists, which
 * persist as fields. The description and amount-to-cover lists are created anew on each build.
 */
public class EPGoalFundingCoordinatorViewModel extends PCFormFieldListCoordinatorViewModel {

    /**
     * Refilled in place by getAverageCollegeCostsPromptList, first with NaN placeholders and again
     * when the tuition averages arrive.
     */
    public PCFormFieldListViewModel averageCollegeCostsVm = new PCFormFieldListViewModel();
    /**
     * Group 0, rebuilt in place so that account changes reach the list already shown without
     * replacing the groups.
     */
    public PCFormFieldListViewModel accountSelectionSubListVm = new PCEditableFormFieldListViewModel();
    /**
     * Group 1, holding either the editable amount-saved field or one read-only row per linked
     * account, depending on whether personAccounts is empty.
     */
    public PCFormFieldListViewModel amountSavedSubListVm = new PCEditableFormFieldListViewModel();
    private EducationGoalDetailControllerViewModel controllerViewModel;
    private String editedGoalKey;
    private MyLifeGoal educationGoal;
    /**
     * Linked accounts for the goal; an empty list means the user types the amount saved instead of
     * seeing account rows.
     */
    private List<PersonAccount> personAccounts = new ArrayList<>();
    /**
     * Starts true and turns false once the account load completes, so a later init call does not
     * start that load again.
     */
    private boolean isDataLoaded = true;
    private boolean isLegacy = false;
    /**
     * Sum of each linked account's share of its balance. It is set only while the linked-account
     * rows are built, so it keeps its last value when the list becomes empty.
     */
    private double remainingBalance;

    public EducationGoalDetailControllerViewModel getControllerViewModel() { return this.controllerViewModel; }

    public String getEditedGoalKey() {
        return editedGoalKey;
    }

    public void setEditedGoalKey(String key) {
        this.editedGoalKey = key;
    }

    public MyLifeGoal getEducationGoal() {
        return this.educationGoal;
    }

    public void setEducationGoal(MyLifeGoal educationGoal) {
        this.educationGoal = educationGoal;
    }

    public List<PersonAccount> getPersonAccounts() {
        return this.personAccounts;
    }

    public void setPersonAccounts(List<PersonAccount> accounts) {
        this.personAccounts = accounts;
        // Before init has set the groups, the refresh below does nothing, so the accounts are only
        // stored.
        updateAccountSelectionPrompt();
    }

    public boolean isLegacy() {
        return isLegacy;
    }

    public void setLegacy(boolean legacy) {
        isLegacy = legacy;
    }

    public void setControllerViewModel(EducationGoalDetailControllerViewModel controllerViewModel) { this.controllerViewModel = controllerViewModel; }

    public void init() {
        setListViewModels(initializePrompts());
        // Accounts are loaded only for an existing, non-legacy goal, and only until the first load
        // has completed.
        if (!TextUtils.isEmpty(getEditedGoalKey()) && !isLegacy && isDataLoaded) {
            loadPersonAccounts();
        }
    }

    /**
     * The order of additions fixes the order of the groups on screen. loadPersonAccounts calls
     * this again, so a higher-education goal can request the tuition averages more than once.
     */
    public List<PCFormFieldListViewModel> initializePrompts() {

        List<PCFormFieldListViewModel> modelList = new ArrayList<>();
        modelList.add(getDescriptionPromptList());
        modelList.add(getAccountSelectionPromptList());
        modelList.add(getAmountSavedOrSelectedAccountsPromptList());
        modelList.add(getAmountPlannedToCoverPromptList());
        if (this.educationGoal != null && this.educationGoal.additionalAttributes.educationType.equals("HIGHER_EDUCATION")) {
            modelList.add(getAverageCollegeCostsPromptList(null));
            fetchAverageCollegeCosts();
        }
        return modelList;
    }

    @Override
    @Nullable
    public String getTitle() {
        String titleText = StringUtils.getResourceString(R.string.education_plan_goal_funding_title);
        // An edit key or a legacy goal switches to the edit title; a new goal keeps the plain
        // funding title.
        if (!TextUtils.isEmpty(getEditedGoalKey()) || isLegacy) {
            titleText = StringUtils.getResourceString(R.string.education_plan_goal_funding_edit_title);
        }
        return titleText;
    }

    @Override
    @Nullable
    public String getGroupListFooterPrimaryTitle() {
        return StringUtils.getResourceString(R.string.btn_next);
    }

    //Description prompt list
    private PCFormFieldListViewModel getDescriptionPromptList() {
        // Required text field; with no goal set, it is left without a value.
        PCFormFieldListViewModel viewModel = new PCFormFieldListViewModel();
        List<FormField> prompts = new ArrayList<>();
        FormField field = new FormField();
        field.label = StringUtils.getResourceString(R.string.description);
        FormFieldPart part = new FormFieldPart();
        part.id = "description";
        part.type = "TEXT";
        part.isOptional = false;
        if (educationGoal != null) {
            // A goal whose description is empty or equals the stock education-spending text gets a
            // generated one from the person's first name and the display form of the education
            // type. Any other text is kept as entered.
            if (TextUtils.isEmpty(educationGoal.goalDescription) || educationGoal.goalDescription.equals(StringUtils.getResourceString(R.string.goal_spending_education))) {
                part.value = StringUtils.getResourceString(R.string.education_plan_description, educationGoal.getPerson().name.firstName, CollegePlannerProfile.educationTypeDisplayValue(educationGoal.additionalAttributes.educationType));
            } else {
                part.value = educationGoal.goalDescription;
            }
        }
        field.parts.add(part);
        prompts.add(field);
        viewModel.setIsSubList(false);
        viewModel.setShowHeader(false);
        viewModel.setPrompts(prompts);
        return viewModel;
    }

    //prompt list for account selection
    private PCFormFieldListViewModel getAccountSelectionPromptList() {
        List<FormField> prompts = new ArrayList<>();

        //This prompt is always displayed. Additionally, if there are personAccounts available then its value shows the number of selected accounts.
        FormField field = new FormField();
        field.label = StringUtils.getResourceString(R.string.education_plan_account_selection_label);
        FormFieldPart part = new FormFieldPart();
        part.id = "accountSelection";
        part.type = "MULTI_OPTIONS";
        part.placeholderValue = StringUtils.getResourceString(R.string.select_accounts);
        part.dropDownStyle = FormFieldPart.FormDropDownStyle.NEXT;
        part.isOptional = false;
        // With linked accounts, the part gets a single option whose text states the count, using
        // the singular resource for exactly one account. valueArray selects that option so the row
        // shows as filled; with no accounts only the placeholder remains.
        if (personAccounts != null && !personAccounts.isEmpty()) {
            part.validIds = Collections.singletonList("SELECTED_ACCOUNTS");
            part.validValues = Collections.singletonList(StringUtils.getResourceString(personAccounts.size() == 1 ? R.string.education_plan_selected_accounts_value_singular : R.string.education_plan_selected_accounts_value, personAccounts.size()));
            part.valueArray = Collections.singletonList("SELECTED_ACCOUNTS");
        }
        field.parts.add(part);
        prompts.add(field);

        accountSelectionSubListVm.setGroupId(0);
        accountSelectionSubListVm.setIsSubList(true);
        accountSelectionSubListVm.setShowHeader(false);
        accountSelectionSubListVm.setShowFooter(false);
        accountSelectionSubListVm.setPrompts(prompts, true);

        return accountSelectionSubListVm;
    }

    /**
     * Update the selected accounts prompt with the new data
     */
    public void updateAccountSelectionPrompt() {
        // Without groups there is nothing on screen to refresh yet.
        if (this.getListViewModels() != null) {
            //To add/remove the sublist, the promptList has to be rebuilt prior to broadcasting the change event
            getAmountSavedOrSelectedAccountsPromptList();
            getAccountSelectionPromptList();
            this.notifyFormFieldChanged();
            groupListChangedLiveData.postValue(true);
        }
    }

    //Amount Saved So Far prompt list
    private PCFormFieldListViewModel getAmountSavedOrSelectedAccountsPromptList() {

        // Only a stored summary whose preference equals this marker pre-fills the amount saved
        // from its user input value.
        String calculatedSavedVal = "USER_INPUT";
        List<FormField> prompts = new ArrayList<>();
        CollegePlannerProfile.CollegePlannerAccountSummary summary = null;
        if (educationGoal != null) {
            summary = educationGoal.additionalAttributes.getAccountSummaryFromJsonString();
        }

        if (personAccounts.isEmpty()) {
            //get prompts currently in view and pluck out any values like the supplied amountSaved
            FormField amountSavedField = null;
            // Scans every current group for a field with an amountSaved part and reuses it, so a
            // value the user already typed survives a rebuild. The break leaves only the parts
            // loop, so scanning continues and the last matching field found is the one kept.
            if (this.getListViewModels() != null) {
                for (PCFormFieldListViewModel vm : this.getListViewModels()) {
                    for (FormField f : vm.getModifiedPrompts()) {
                        for (FormFieldPart p : f.parts) {
                            if (p.id.equals("amountSaved")) {
                                amountSavedField = f;
                                break;
                            }
                        }
                    }
                }
            }

            //prepare new prompt list
            //assume getModifiedPrompts returns the most recent prompt list that is currently in view
            //that way we don't have to manage a duplicate prompt list here
            if (amountSavedField == null) {
                // First build: an optional whole-dollar field from 0 to 99,999,999. When the
                // summary prefers user input, it is pre-filled with the stored value truncated to
                // int, so 1234.9 becomes "1234".
                amountSavedField = new FormField();
                amountSavedField.label = StringUtils.getResourceString(R.string.education_plan_amount_saved_so_far);
                FormFieldPart part = new FormFieldPart();
                part.id = "amountSaved";
                part.type = "TEXT";
                part.characterSet = "NUMERIC";
                part.minValue = 0.00;
                part.maxValue = 99999999.00;
                part.formatSymbol = "$";
                part.formatPrecision = 0;
                part.isOptional = true;
                if (summary != null) {
                    String calculatedValuePreference = summary.currentAccountValues.calculatedValuePreference;
                    if (calculatedValuePreference != null && calculatedValuePreference.equals(calculatedSavedVal)) {
                        part.value = String.valueOf((int) summary.currentAccountValues.userInputValue);
                    }
                }
                amountSavedField.parts.add(part);
            }
            prompts.add(amountSavedField);

        } else {
            //prompt list should contain readonly labels for each linked account.
            remainingBalance = 0.00;
            for (PersonAccount iter : personAccounts) {
                Account account = AccountUtils.getAccountManager().getAccountWithUserAccountId(iter.userAccountId);
                FormField field = new FormField();
                double percentage = iter.percentage;
                // percentage is on a 0 to 100 scale. For example, 25 percent of an 8,000 balance
                // gives 2,000, which is added to remainingBalance and formatted with two decimals
                // for the row's right title.
                double amount = (percentage/100) * (account.balance);
                remainingBalance += amount;
                // The row label carries the account id, while the displayed texts (percent with
                // firm name, amount, account name) go into the additional attributes.
                field.label = account.accountId;
                field.additionalAttributes.put("PROMPT_ID_LEFT_TITLE_LABEL", StringUtils.getResourceString(R.string.education_plan_selected_account_left_title, FormatNumberUtils.formatPercent(percentage, true, false, 2), account.firmName));
                field.additionalAttributes.put("PROMPT_ID_RIGHT_TITLE_LABEL", FormatNumberUtils.formatCurrency(amount, true, false, true, 2));
                field.additionalAttributes.put("PROMPT_ID_LEFT_SUBTITLE_LABEL", account.name);
                prompts.add(field);
            }
        }

        amountSavedSubListVm.setGroupId(1);
        amountSavedSubListVm.setIsSubList(true);
        amountSavedSubListVm.setShowHeader(false);
        amountSavedSubListVm.setShowFooter(false);
        amountSavedSubListVm.setPrompts(prompts, true);

        return amountSavedSubListVm;
    }

    //amount planned to cover prompt list
    private PCFormFieldListViewModel getAmountPlannedToCoverPromptList() {
        // A fresh view model on each call, but the amountToCover field itself is reused from the
        // current groups when present, so a typed amount survives a rebuild.
        PCFormFieldListViewModel viewModel = new PCFormFieldListViewModel();
        List<FormField> prompts = new ArrayList<>();
        FormField amountToCoverField = null;
        if (this.getListViewModels() != null) {
            for (PCFormFieldListViewModel vm : this.getListViewModels()) {
                for (FormField f : vm.getModifiedPrompts()) {
                    for (FormFieldPart p : f.parts) {
                        if (p.id.equals("amountToCover")) {
                            amountToCoverField = f;
                            break;
                        }
                    }
                }
            }
        }

        // First build: a required whole-dollar field limited to 100 to 999,999, pre-filled from
        // the goal's annual amount truncated to int (15000.75 becomes "15000"). A null or zero
        // amount leaves it empty.
        if (amountToCoverField == null) {
            amountToCoverField = new FormField();
            amountToCoverField.label = StringUtils.getResourceString(R.string.education_plan_amount_to_cover_label);
            FormFieldPart part = new FormFieldPart();
            part.id = "amountToCover";
            part.type = "TEXT";
            part.characterSet = "NUMERIC";
            part.minValue = 100.00;
            part.maxValue = 999999.00;
            part.formatSymbol = "$";
            part.formatPrecision = 0;
            part.isOptional = false;
            if (educationGoal != null && educationGoal.annualAmount != null && educationGoal.annualAmount != 0) {
                part.value = String.valueOf(educationGoal.annualAmount.intValue()); //convert to an int
            }
            amountToCoverField.parts.add(part);
        }
        prompts.add(amountToCoverField);

        viewModel.setIsSubList(false);
        viewModel.setShowHeader(false);
        viewModel.setPrompts(prompts);
        return viewModel;
    }


    /**
     * Linked accounts are fetched only when the stored summary prefers CALCULATED values;
     * otherwise the groups are rebuilt at once and loading ends.
     */
    private void loadPersonAccounts() {
        String str_calculated = "CALCULATED";
        CollegePlannerProfile.CollegePlannerAccountSummary summary = educationGoal.additionalAttributes.getAccountSummaryFromJsonString();
        if (summary != null && str_calculated.equals(summary.currentAccountValues.calculatedValuePreference)) {
            EducationPlannerManager.getInstance().getPersonAccounts(new EducationPlannerManager.GetAccountsListener() {
                @Override
                public void onGetAccountsComplete(List<PersonAccount> rawPersonAccounts) {
                    // Keeps only accounts whose person id, compared as text, matches the goal's
                    // person, whose role matches the goal's college role, and whose user account
                    // id the account manager lists as valid.
                    personAccounts = new ArrayList<>();
                    List<?> validUserAccountIds = AccountUtils.getAccountManager().getValidUserAccountIds();
                    for (PersonAccount account : rawPersonAccounts) {
                        if (String.valueOf(account.personId).equals(educationGoal.personId) && account.role.equals(educationGoal.additionalAttributes.getCollegeRoleString()) && validUserAccountIds.contains(account.userAccountId)) {
                            personAccounts.add(account);
                        }
                    }
                    // Rebuilds every group with the filtered accounts and clears isDataLoaded so
                    // init does not repeat this load.
                    setListViewModels(initializePrompts());
                    isDataLoaded = false;
                    isLoadingLiveData.setValue(false);
                }

                @Override
                public void onGetAccountsError(int errorCode, String shortErrorMessage, List<PCError> errorList) {
                    isLoadingLiveData.postValue(false);
                    errorMessageLiveData.postValue(shortErrorMessage);
                }
            });
            // Accounts stored as JSON on the goal are applied at once through setPersonAccounts.
            // The completion handler replaces personAccounts with its filtered list whenever it
            // runs.
            if (!TextUtils.isEmpty(educationGoal.additionalAttributes.personAccounts)) {
                setPersonAccounts(PersonAccount.getPersonAccountsFromJsonString(educationGoal.additionalAttributes.personAccounts));
            }
        } else {
            setListViewModels(initializePrompts());
            isLoadingLiveData.setValue(false);
        }
    }

    //Average College Costs
    private void fetchAverageCollegeCosts() {
        // Errors are ignored, so the block keeps the NaN placeholders it was first built with.
        EducationPlannerManager.getInstance().getStateAverageTuitions(new EducationPlannerManager.GetStateAverageTuitionListener() {
            @Override
            public void onGetStateAverageTuitionComplete(StateAverageTuitions.AverageTuitions averageTuitions) {
                // Refills the same averageCollegeCostsVm already in the groups, then signals the
                // group list to redraw.
                getAverageCollegeCostsPromptList(averageTuitions);
                groupListChangedLiveData.postValue(true);
            }

            @Override
            public void onGetStateAverageTuitionError(int errorCode, String shortErrorMessage, List<PCError> errorList) {
            }
        });
    }
    private PCFormFieldListViewModel getAverageCollegeCostsPromptList(StateAverageTuitions.AverageTuitions averageTuitions) {

        // NaN stands in until averages arrive; a null argument, as on the first build, leaves all
        // three costs as NaN.
        double inStateCost = Double.NaN, outOfStateCost = Double.NaN, privateCost = Double.NaN;
        if (averageTuitions != null) {
            inStateCost = averageTuitions.inStateTuition;
            outOfStateCost = averageTuitions.outOfStateTuition;
            privateCost = averageTuitions.privateTuition;
        }

        List<FormField> prompts = new ArrayList<>();
        FormField inStateCostField = new FormField();
        // The in-state label names the state from the main person's address.
        inStateCostField.additionalAttributes.put("PROMPT_ID_LEFT_SUBTITLE_LABEL", StringUtils.getResourceString(R.string.education_plan_average_college_costs_in_state_label, PersonUtils.getPersonManager().getMainPerson().address.state));
        inStateCostField.additionalAttributes.put("PROMPT_ID_RIGHT_SUBTITLE_LABEL", FormatNumberUtils.formatCurrency(inStateCost, true, false, 0));
        prompts.add(inStateCostField);

        FormField outOfStateCostField = new FormField();
        outOfStateCostField.additionalAttributes.put("PROMPT_ID_LEFT_SUBTITLE_LABEL", StringUtils.getResourceString(R.string.education_plan_average_college_costs_out_of_state_label));
        outOfStateCostField.additionalAttributes.put("PROMPT_ID_RIGHT_SUBTITLE_LABEL", FormatNumberUtils.formatCurrency(outOfStateCost, true, false, 0));
        prompts.add(outOfStateCostField);

        FormField privateCostField = new FormField();
        privateCostField.additionalAttributes.put("PROMPT_ID_LEFT_SUBTITLE_LABEL", StringUtils.getResourceString(R.string.education_plan_average_college_costs_private_label));
        privateCostField.additionalAttributes.put("PROMPT_ID_RIGHT_SUBTITLE_LABEL", FormatNumberUtils.formatCurrency(privateCost, true, false, 0));
        prompts.add(privateCostField);

        // Unlike the other two sublists, this group is not a sublist and shows its header.
        averageCollegeCostsVm.setGroupId(2);
        averageCollegeCostsVm.setIsSubList(false);
        averageCollegeCostsVm.setShowHeader(true);
        averageCollegeCostsVm.setPrompts(prompts);
        return averageCollegeCostsVm;
    }

    /**
     * Returns the summed share of the selected accounts' balances.
     */
    @Override
    public BigDecimal getRemainingAmount(int groupId) {
        // groupId is ignored, so every group gets the same total. BigDecimal.valueOf goes through
        // the double's string form, so 2000.5 becomes exactly 2000.5.
        return BigDecimal.valueOf(remainingBalance);
    }

    //Footer message with the saved amount, only when accounts are selected.
    @Override
    public String getRemainingAmountMessage(int grouId) {
        if (personAccounts.isEmpty()) {
            return null;
        }
        // Reads the total through getRemainingAmount, so the footer matches what the base class
        // gets for the group, shown as currency with two decimals.
        BigDecimal remainingBalance = getRemainingAmount(grouId);
        return StringUtils.getResourceString(R.string.education_plan_amount_saved_so_far_footer, FormatNumberUtils.formatCurrency(remainingBalance.doubleValue(), true, false, true, 2));
    }

    /**
     * Applies the prompt values to the goal, runs the college planner preview and moves on to the goal contribution screen.
     */
    @Override
    public void onSubmit() {
        // The base class submit runs first, before any goal values are written.
        super.onSubmit();

        // Each group's prompts are applied to the goal in group order, together with the linked
        // accounts and their total. The first error message is posted and ends the submit before
        // the planner runs, leaving the values from earlier groups already applied.
        for (PCFormFieldListViewModel sublistModel : getListViewModels()) {
            String errorMessage = educationGoal.updateValuesWithPrompts(sublistModel.getPrompts(), PersonUtils.getPersonManager().getMainPerson().isRetired, personAccounts, remainingBalance);
            if (errorMessage != null) {
                errorMessageLiveData.postValue(errorMessage);
                return;
            }
        }


        // Loading is shown only once every group has been applied without error.
        isLoadingLiveData.postValue(true);
        //Run college planner
        EducationPlannerManager.getInstance().runCollegePlannerPreview(new EducationPlannerManager.RunCollegePlannerListener() {
            @Override
            public void onRunCollegePlannerComplete(CollegePlanner collegePlanner) {
                // The planner result is stored in the shared arguments before the screen change is
                // requested, so it is already there when updateScreenForAction runs.
                controllerViewModel.getSharedArguments().putSerializable("collegePlanner", collegePlanner);
                isLoadingLiveData.postValue(false);
                controllerViewModel.updateScreenForAction(EducationGoalDetailType.GOAL_CONTRIBUTION);
            }

            @Override
            public void onRunCollegePlannerError(int errorCode, String shortErrorMessage, List<PCError> errorList) {
                // On failure the loading state is cleared and the short message is posted, leaving
                // the user on this screen.
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(shortErrorMessage);
            }
        }, educationGoal);
    }
}

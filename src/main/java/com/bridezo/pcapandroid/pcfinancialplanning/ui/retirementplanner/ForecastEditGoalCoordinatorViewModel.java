/*
 * Edits one forecast goal held in mGoal, which must be set before init because initializePrompts
 * and the footer getters read it. init builds the prompt lists from the goal, the main person and
 * the what-if profile. onSubmit writes the prompts into the goal, copies category-specific values
 * into the profile, and inserts or replaces the goal by goalKey before requesting a preview.
 * removeGoal deletes the goal by key. Each outcome is sent to the shared controller as an action
 * chosen by the preview flag and by whether a request was made. Pension goals linked to an Empower
 * TRS account get disabled prompts and no preview or remove buttons.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSavingCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.AnnualSpendingGoalCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.model.person.calculatedOrUserValue.InvestableAssetsInfoCalculatedOrUserValue;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.FlavorUtils;
import com.bridezo.pcapandroid.core.util.PersonUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.BaseForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProfile;
import com.bridezo.pcapandroid.pcfinancialplanning.util.ForecastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ForecastEditGoalCoordinatorViewModel extends PCFormFieldListCoordinatorViewModel {

    private ForecastEditType mEditType = ForecastEditType.NONE;
    /**
     * When true, the remove button is hidden, since there is nothing saved to remove.
     */
    private boolean mIsNewGoal = false;
    private MyLifeGoal mGoal;
    /**
     * Read when the submit request returns, so it must be set before submit is called.
     */
    private boolean mIsPreview;
    private ForecastEditPromptsControllerViewModel mControllerViewModel;

    public ForecastEditType getEditType() {
        return mEditType;
    }

    public void setEditType(ForecastEditType value) {
        mEditType = value;
    }

    public boolean isNewGoal() {
        return mIsNewGoal;
    }

    public void setIsNewGoal(boolean value) {
        mIsNewGoal = value;
    }

    public MyLifeGoal getGoal() {
        return mGoal;
    }

    public void setGoal(MyLifeGoal value) {
        mGoal = value;
    }

    public boolean isPreview() {
        return mIsPreview;
    }

    public void setIsPreview(boolean value) {
        mIsPreview = value;
    }

    public void setControllerViewModel(ForecastEditPromptsControllerViewModel controllerViewModel) {
        mControllerViewModel = controllerViewModel;
    }

    public void init() {
        List<PCFormFieldListViewModel> promptListViewModels = initializePrompts();
        setListViewModels(promptListViewModels);
    }

    public List<PCFormFieldListViewModel> initializePrompts() {
        MyLifeProfile data = ForecastUtils.getForecastManager().getMyLifeData().whatIf;
        Person mainPerson = PersonUtils.getPersonManager().getMainPerson();
        InvestableAssetsInfoCalculatedOrUserValue investableAssetsInfo = mainPerson != null ? mainPerson.investableAssets : null;
        AnnualSavingCalculatedOrUserValue annualSavingInfo = mainPerson != null ? mainPerson.annualSavings : null;
        AnnualSpendingGoalCalculatedOrUserValue annualSpendingInfo = mainPerson != null ? mainPerson.annualSpendingGoal : null;

        // These stay null and 0 when the profile is not married, and are passed to the goal
        // unchanged.
        String spouseName = null;
        int spouseAge = 0;
        int spouseRetirementAge = 0;
        if(data.isMarried()) {
            Person spousePerson = PersonUtils.getPersonManager().getSpousePerson(true);
            // Falls back to the localized word for spouse when there is no spouse record or no
            // usable first name.
            if (spousePerson != null && spousePerson.name != null && !TextUtils.isEmpty(spousePerson.name.firstName)) {
                spouseName = spousePerson.name.firstName;
            } else {
                spouseName = StringUtils.getResourceString(R.string.spouse);
            }
            spouseAge = data.spouseAge;
            spouseRetirementAge = data.spouseRetirementAge;
        }

        // Without a main person, an empty list is returned. calculateYearlySavings then returns 0
        // because fewer than two lists exist.
        if (mainPerson == null) {
            return new ArrayList<>();
        }
        List<PCFormFieldListViewModel> viewModels = mGoal.getEditPromptsWithCurrentAge(mainPerson.id,
                mainPerson.age,
                data.retirementAge,
                data.lifeExpectancy,
                investableAssetsInfo,
                annualSavingInfo,
                annualSpendingInfo,
                spouseName,
                spouseAge,
                spouseRetirementAge,
                BaseProfileManager.getInstance().getUIPreferences().features.SOCIAL_SECURITY_ESTIMATE_SSA,
                BaseProfileManager.getInstance().isDCCustomer());

        // Every part of every field in the first list is disabled, which makes that list read-only
        // for TRS pension goals.
        if (this.isEmpowerTRSPension()){
            List<FormField> formFields = viewModels.get(0).getPrompts();
            for (FormField f : formFields) {
                for (FormFieldPart part : f.parts) {
                    part.isEnabled = false;
                }
            }
        }
        return viewModels;
    }

    private boolean isEmpowerTRSPension(){
        // Applies only outside the PC flavor and only to pension-income goals. It returns true as
        // soon as any Empower account's attributes link to this goal's key. The footer getters
        // call it on every request, so each call scans the whole account lookup.
        if (!FlavorUtils.isPC() && MyLifeGoal.isIncomeType(MyLifeGoal.MyLifeGoalIncome.PENSION_INCOME, mGoal.goalCategoryKey)){
            //is TRS pension
            Hashtable<String, Account> accountsLookup = ForecastEditGoalControllerViewModelUtils.getAccountManager().getAccountsLookup();
            for (String key : accountsLookup.keySet()){
                Account account = accountsLookup.get(key);
                if( account != null && account.isEmpower && account.empowerAttributes != null && account.empowerAttributes.isTRSPensionGoal(mGoal.goalKey)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void refreshPrompts() {
        for (PCFormFieldListViewModel viewModel : this.getListViewModels()) {
            viewModel.notifyFormFieldChanged();
        }
    }

    @Nullable
    @Override
    public String getTitle() {
        // No goal gives a null title rather than an exception.
        return this.getGoal() == null ? null : this.getGoal().shortGoalDescription();
    }

    @Nullable
    @Override
    public String getGroupListFooterPrimaryTitle() {
        return this.isEmpowerTRSPension() ? null : StringUtils.getResourceString(R.string.preview);
    }

    @Nullable
    @Override
    public String getGroupListFooterSecondaryTitle() {
        // The remove button is hidden for TRS pensions, for new goals, and for categories that
        // MyLifeGoal marks as not removable.
        return (this.isEmpowerTRSPension() || this.isNewGoal() || !MyLifeGoal.isRemoveableGoal(this.getGoal().goalCategoryKey))  ? null : StringUtils.getResourceString(R.string.btn_remove);
    }

    @Override
    public void onSubmit() {
        // Lists are applied in order. The first non-null error is posted, and the method returns
        // before the profile or its goal list is changed.
        for (PCFormFieldListViewModel model : getListViewModels()) {
            String errorResult = mGoal.updateValuesWithPrompts(model.getPrompts(), PersonUtils.getPersonManager().getMainPerson().isRetired);
            if (errorResult != null) {
                errorMessageLiveData.postValue(errorResult);
                return;
            }
        }

        ForecastManager fcManager = ForecastManager.getInstance();
        MyLifeProfile myLifeProfile = fcManager.getMyLifeData().whatIf;

        // For annual savings, the investible asset is parsed from its string attribute and is 0.0
        // when missing or empty. Savings and the increase rate are copied only when the main
        // person is younger than the retirement age. For example, age 40 with retirement at 65
        // copies them, while age 67 leaves them unchanged. A missing main person counts as age 0.
        if(MyLifeGoal.isIncomeType(MyLifeGoal.MyLifeGoalIncome.ANNUAL_SAVINGS, mGoal.goalCategoryKey)) {
            myLifeProfile.investibleAsset = mGoal.additionalAttributes != null && !TextUtils.isEmpty(mGoal.additionalAttributes.investibleAssetAmount) ? Double.valueOf(mGoal.additionalAttributes.investibleAssetAmount) : 0.0;
            Person mainPerson = PersonUtils.getPersonManager().getMainPerson();
            int currentAge = mainPerson != null ? mainPerson.age : 0;
            if(currentAge < myLifeProfile.retirementAge) {
                myLifeProfile.annualSavings = mGoal.annualAmount;
                myLifeProfile.savingsIncreaseRate = mGoal.additionalAttributes != null && !TextUtils.isEmpty(mGoal.additionalAttributes.savingsIncreaseRate) ? Float.valueOf(mGoal.additionalAttributes.savingsIncreaseRate) : 0.0f;
            }
        }
        else if(MyLifeGoal.isSpendingType(MyLifeGoal.MyLifeGoalSpending.RETIREMENT_SPENDING, mGoal.goalCategoryKey)) {
            myLifeProfile.retirementAge = mGoal.startAge;
            myLifeProfile.annualRetirementSpending = mGoal.annualAmount;
            if(myLifeProfile.isMarried()) {
                if (mGoal.additionalAttributes != null && !TextUtils.isEmpty(mGoal.additionalAttributes.spouseRetirementAge)) {
                    int spouseRetirementAgeGoal = Integer.valueOf(mGoal.additionalAttributes.spouseRetirementAge);
                   if (spouseRetirementAgeGoal > 0) {
                        myLifeProfile.spouseRetirementAge = spouseRetirementAgeGoal;
                    }
                }
            }
        }
        else if (MyLifeGoal.isSocialSecurityGoal(mGoal.goalCategoryKey)) {
            if(MyLifeGoal.isSpouseGoal(mGoal.goalCategoryKey)) {
                myLifeProfile.spouseSocialSecurityStartAge = mGoal.startAge;
                myLifeProfile.spouseSocialSecurityAmount = mGoal.annualAmount;
            }
            else {
                myLifeProfile.socialSecurityStartAge = mGoal.startAge;
                myLifeProfile.socialSecurityAmount = mGoal.annualAmount;
            }
        }

        // Inserts or replaces by goalKey. The first matching goal is replaced in place, keeping
        // list order, and an unmatched goal is appended.
        boolean goalFound = false;
        for (int index = 0; index < myLifeProfile.goals.size(); index++) {
            MyLifeGoal goal = myLifeProfile.goals.get(index);
            if(mGoal.goalKey.equals(goal.goalKey)) {
                myLifeProfile.goals.set(index, mGoal);
                goalFound = true;
                break;
            }
        }
        if (!goalFound) {
            myLifeProfile.goals.add(mGoal);
        }

        isLoadingLiveData.postValue(true);

        fcManager.getMyLifePreview(new ForecastManager.GetMyLifeListener() {
            @Override
            public void onGetMyLifeComplete(MyLife myLife) {
                isLoadingLiveData.postValue(false);
                 // mIsPreview is read here, after the request returns, to choose between the
                 // update-preview and update-save actions.
                 if(mIsPreview) {
                     mControllerViewModel.updateScreenForAction(ForecastEditType.GOAL_UPDATE_PREVIEW);
                 }
                 else {
                     mControllerViewModel.updateScreenForAction(ForecastEditType.GOAL_UPDATE_SAVE);
                 }
           }

            @Override
            public void onGetMyLifeError(int errorCode, String errorMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    /**
     * Removes the first goal whose key matches. When a goal is found, a preview is requested and
     * the remove actions are sent. When no goal matches, as with an unsaved new goal, no request
     * is made and the plain preview or save action is sent at once. The parameter, not mIsPreview,
     * picks the action.
     */
    public void removeGoal(final boolean isPreview) {
        BaseForecastManager forecastManager = ForecastUtils.getForecastManager();
        MyLifeProfile myLifeProfile = forecastManager.getMyLifeData().whatIf;

        boolean goalFound = false;
        for (int index = 0; index < myLifeProfile.goals.size(); index++) {
            MyLifeGoal goal = myLifeProfile.goals.get(index);
            if(goal.goalKey.equals(mGoal.goalKey)) {
                myLifeProfile.goals.remove(index);
                goalFound = true;
                break;
            }
        }

        if (goalFound) {
            isLoadingLiveData.postValue(true);

            forecastManager.getMyLifePreview(new ForecastManager.GetMyLifeListener() {
                @Override
                public void onGetMyLifeComplete(MyLife myLife) {
                    isLoadingLiveData.postValue(false);
                    if(isPreview) {
                        mControllerViewModel.updateScreenForAction(ForecastEditType.GOAL_REMOVE_PREVIEW);
                    }
                    else {
                        mControllerViewModel.updateScreenForAction(ForecastEditType.GOAL_REMOVE_SAVE);
                    }
                }

                @Override
                public void onGetMyLifeError(int errorCode, String errorMessage, List<PCError> errors) {
                    isLoadingLiveData.postValue(false);
                    errorMessageLiveData.postValue(errorMessage);
                }
            });

        }
        else {
            if(isPreview) {
                mControllerViewModel.updateScreenForAction(ForecastEditType.GOAL_PREVIEW);
            }
            else {
                mControllerViewModel.updateScreenForAction(ForecastEditType.GOAL_SAVE);
            }
        }
    }

    /**
     * Requires at least two lists and at least three prompts in the second list, and returns 0
     * otherwise. It parses the first two parts of the first prompt and the first part of the
     * second prompt as decimals, sums them, stores the sum in mGoal.annualAmount when a goal
     * exists, and returns it.
     */
    public double calculateYearlySavings() {
        List<PCFormFieldListViewModel> savingsRetirementPrompts = getListViewModels();
        if (savingsRetirementPrompts == null || savingsRetirementPrompts.size() < 2) {
            return 0;
        }

        List<FormField> prompts = savingsRetirementPrompts.get(1).getPrompts();

        if (prompts.size() < 3) {
            return 0;
        }

        try {
            // A missing part, a null value or a non-numeric string throws. The catch below then
            // returns 0 and leaves the goal unchanged.
            String yearlyBaseValue = prompts.get(0).parts.get(0).value;
            String monthlyAdjustments = prompts.get(0).parts.get(1).value;
            String yearlyGrowthRate = prompts.get(1).parts.get(0).value;

            BigDecimal yearlyBase = new BigDecimal(yearlyBaseValue);
            BigDecimal monthly = new BigDecimal(monthlyAdjustments);
            BigDecimal yearlyGrowth = new BigDecimal(yearlyGrowthRate);

            BigDecimal yearlyValue = yearlyBase.add(monthly);
            yearlyValue = yearlyValue.add(yearlyGrowth);
            double result = yearlyValue.doubleValue();

            if(mGoal != null) {
                mGoal.annualAmount = result;
            }
            return result;
        }
        catch (Exception ignored) {
        }
        return 0;
    }
}

/*
 * Drives a form screen for adding or editing one forecast goal, income or spending, on top of a
 * shared form-list coordinator. createViewModel links a fragment-scoped goal view model to an
 * activity-scoped controller view model. It then calls readArguments to load a clone of an
 * existing goal or build a new one before the view model is initialised. When the user finishes
 * editing a prompt, didEndEditing rewrites dependent prompts in the first list model (COLA
 * visibility, start-age duration, footers, required flags, max values) and, only if something
 * changed, notifies the view model and forces a refresh. Footer buttons preview or remove the
 * goal, and a header shows the yearly savings computed by the view model, refreshed on each live
 * data change.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bridezo.pcapandroid.core.analytics.AnalyticsManager;
import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.defaults.DefaultTextView;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorFragment;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListGroupFooterView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListView;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.core.util.TextViewUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeProfile;
import com.bridezo.pcapandroid.util.ApplicationUtils;
import com.bridezo.pcapandroid.util.FormatNumberUtils;
import com.bridezo.pcapandroid.util.UIUtils;

import java.util.Calendar;
import java.util.List;

public class ForecastEditGoalFragment extends PCFormFieldListCoordinatorFragment {
    /**
     * Activity-scoped, so every fragment of the same activity that asks for this class gets the
     * same instance; it is handed to the goal view model before init.
     */
    private ForecastEditPromptsControllerViewModel mControllerViewModel;
    /**
     * Fragment-scoped view model holding the edited goal, its edit type and its form lists; it is
     * also what createViewModel returns to the coordinator.
     */
    private ForecastEditGoalCoordinatorViewModel mEditGoalViewModel;


    ///////////////////////////////////////////////////////////////////////////
    // LIFECYCLE
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public PCFormFieldListCoordinatorViewModel createViewModel() {
        mControllerViewModel = new ViewModelProvider(requireActivity()).get(ForecastEditPromptsControllerViewModel.class);

        // The order of the next calls matters: the controller is attached first, then
        // readArguments sets the edit type, goal and new-goal flag, and only then is init called,
        // so init sees all of them already in place.
        mEditGoalViewModel = new ViewModelProvider(this).get(ForecastEditGoalCoordinatorViewModel.class);
        mEditGoalViewModel.setControllerViewModel(mControllerViewModel);
        readArguments();
        mEditGoalViewModel.init();
        return mEditGoalViewModel;
    }

    @Override
    public PCFormFieldListView createListView(PCFormFieldListViewModel viewModel) {
        // A goal-specific list view subclass is used, and the view model is attached right after
        // construction.
        PCFormFieldListView listView = new ForecastEditGoalListView(requireActivity());
        listView.setViewModel(viewModel);
        return listView;
    }

    /**
     * Requires the fragment arguments to be set, since the bundle is read without a null check.
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        // The edit type travels as an enum ordinal keyed by the enum's simple class name and
        // defaults to ADD_GOAL_INCOME when the key is absent.
        int editTypeIndex = arguments.getInt(ForecastEditType.class.getSimpleName(), ForecastEditType.ADD_GOAL_INCOME.ordinal());
        // An ordinal at or past the number of values is ignored, leaving the view model's edit
        // type as it was.
        if (editTypeIndex < ForecastEditType.values().length) {
            mEditGoalViewModel.setEditType(ForecastEditType.values()[editTypeIndex]);
        }
        MyLife myLife = ForecastManager.getInstance().getMyLifeData();
        MyLifeProfile whatIfProfile = myLife.whatIf;
        // A non-empty goalKey means an existing goal is edited; an empty or missing key means a
        // new goal is created.
        String goalKey = arguments.getString("goalKey");
        if (!TextUtils.isEmpty(goalKey)) {
            // The what-if profile is searched first, and a clone of the matching goal is handed to
            // the view model rather than the profile's own instance.
            for (MyLifeGoal goal : whatIfProfile.goals) {
                if (goalKey.equals(goal.goalKey)) {
                    mEditGoalViewModel.setGoal((MyLifeGoal) goal.clone());
                    break;
                }
            }
            // The main profile is searched only when the what-if profile had no match; if neither
            // has the key, no goal is set here.
            if (mEditGoalViewModel.getGoal() == null) {
                for (MyLifeGoal goal : myLife.profile.goals) {
                    if (goalKey.equals(goal.goalKey)) {
                        mEditGoalViewModel.setGoal((MyLifeGoal) goal.clone());
                        break;
                    }
                }
            }
        } else {
            mEditGoalViewModel.setIsNewGoal(true);
            String categoryKey = arguments.getString("goalCategoryKey");
            // The first argument is true only for the ADD_GOAL_INCOME edit type; the category key
            // comes from the arguments, and the ages come from the what-if profile.
            MyLifeGoal goal = MyLifeGoal.createNewGoal(
                    mEditGoalViewModel.getEditType() == ForecastEditType.ADD_GOAL_INCOME, categoryKey, whatIfProfile.age, whatIfProfile.retirementAge);
            mEditGoalViewModel.setGoal(goal);
        }
    }

    /**
     * Chooses one branch by promptId, checked in this order: duration, start age or COLA on a
     * tax-related goal, start age, spending decrease rate, then amount prompts of a retirement
     * spending goal; anything else goes to the superclass. Among the special branches only the
     * plain start-age one also calls the superclass.
     */
    @Override
    public void didEndEditing(@NonNull FormEditPromptView formEditPromptView, @NonNull String promptId) {
        FormField prompt = formEditPromptView.prompt;
        FormFieldPart part = null;
        // The loop stops at the part whose id equals promptId; with no match, part is left as the
        // last part, so it is null only when the prompt has no parts.
        for (int i = 0; i < prompt.parts.size(); i++) {
            part = prompt.parts.get(i);
            if (part.id.equals(promptId)) {
                break;
            }
        }
        if (part == null) {
            return;
        }
        // Every scan below works only on the prompts of the first list view model.
        List<FormField> formFieldList = mEditGoalViewModel.getListViewModels().get(0).getPrompts();
        int promptCount = formFieldList.size();

        // The main person's current age turns start ages into offsets from this year.
        int mainPersonAge = PersonManager.getInstance().getMainPerson().age;

        if (promptId.equals("duration")) {
            boolean taxGroupingChanged = false;
            FormEditPromptView durationPromptView = formEditPromptView;
            // COLA toggling applies only when the edited prompt is a drop-down; otherwise
            // durationPromptView is null and the COLA block is skipped.
            if (!formEditPromptView.prompt.isDropDown()) durationPromptView = null;

            FormField colaPrompt = null;
            // find the COLA prompt of a COLA related goal
            if (mEditGoalViewModel.getGoal().isCOLARelatedGoal()) {
                // If several prompts hold an isCOLA or isNotCOLA part, the last one in the list
                // becomes colaPrompt.
                for (int i = 0; i < mEditGoalViewModel.getListViewModels().get(0).getPrompts().size(); i++) {
                    FormField candidatePrompt = formFieldList.get(i);
                    for (int j = 0; j < candidatePrompt.parts.size(); j++) {
                        FormFieldPart candidatePart = candidatePrompt.parts.get(j);
                        if (candidatePart.id.equals("isCOLA") || candidatePart.id.equals("isNotCOLA")) {
                            colaPrompt = candidatePrompt;
                        }
                    }
                }
            }
            if (colaPrompt != null && durationPromptView != null) {
                for (int j = 0; j < durationPromptView.prompt.parts.size(); j++) {
                    FormFieldPart durationPart = durationPromptView.prompt.parts.get(j);
                    if (durationPart.id.equals("duration")) {
                        // A duration of "1" (one time) hides the COLA prompt as IRRELEVANT, the
                        // string "null" (for life) and any other value make it VALID.
                        // taxGroupingChanged is set only when the status really flips between
                        // VALID and IRRELEVANT; the last case has no break, so later duration
                        // parts are also checked.
                        if (durationPart.value.equals("1")) {
                            //One-time only goal should not show COLA option, will hide
                            if (colaPrompt.colaDisplayStatus == FormField.COLADisplayStatus.VALID) {
                                taxGroupingChanged = true;
                            }
                            colaPrompt.setColaDisplayStatus(FormField.COLADisplayStatus.IRRELEVANT);
                            break;
                        } else if (durationPart.value.equals("null")) {
                            if (colaPrompt.colaDisplayStatus == FormField.COLADisplayStatus.IRRELEVANT) {
                                taxGroupingChanged = true;
                            }
                            colaPrompt.setColaDisplayStatus(FormField.COLADisplayStatus.VALID);
                            break;
                        } else {
                            if (colaPrompt.colaDisplayStatus == FormField.COLADisplayStatus.IRRELEVANT) {
                                taxGroupingChanged = true;
                            }
                            colaPrompt.setColaDisplayStatus(FormField.COLADisplayStatus.VALID);
                        }
                    }
                }
            }

            if (part.isDropDown()) {
                // The selected id is copied from the spinner tagged with promptId into part.value
                // before the value is read below.
                View partView = formEditPromptView.findViewWithTag(promptId);
                if (partView != null && partView instanceof PCSpinner) {
                    PCSpinner dropDownPart = (PCSpinner) partView;
                    part.value = dropDownPart.getSelectedId();
                }

                // An empty selection means the goal starts from today.
                boolean isStartFromToday = part.value.isEmpty();
                // Only the first prompt whose startAgeDuration is not NONE is updated. Value ""
                // gives FOR_SET_NUMBER_OF_YEARS, "1" gives ONCE, "null" gives FOR_LIFE, and any
                // other value such as "5" keeps the current duration.
                for (int i = 0; i < promptCount; i++) {
                    FormField formField = formFieldList.get(i);
                    if (formField.startAgeDuration != FormField.StartAgeDuration.NONE) {
                        FormField.StartAgeDuration duration = formField.startAgeDuration;
                        if (isStartFromToday) {
                            duration = FormField.StartAgeDuration.FOR_SET_NUMBER_OF_YEARS;
                        } else if (part.value.equals("1")) {
                            duration = FormField.StartAgeDuration.ONCE;
                        } else if (part.value.equals("null")) {
                            duration = FormField.StartAgeDuration.FOR_LIFE;
                        }

                        if (formField.startAgeDuration != duration) {
                            formField.startAgeDuration = duration;
                            taxGroupingChanged = true;
                        }
                        break;
                    }
                }
            }

            // Notifying and redrawing happen only when COLA visibility or the duration actually
            // changed.
            if (taxGroupingChanged) {
                mEditGoalViewModel.notifyFormFieldChanged();
                forceRefresh();
            }
        } else if (mEditGoalViewModel.getGoal().isTaxRelatedGoal() &&
                (promptId.equals("startAge") || promptId.equals("isCOLA") || promptId.equals("isNotCOLA"))) {
            // For tax-related goals, editing the start age or a COLA toggle recomputes the
            // annualAmount footer and the start-age footer.
            boolean footerDataChanged = false;

            FormFieldPart appliedButtonsPart = null;
            boolean hasAmount = false;
            boolean isCOLA = false;
            // One pass collects the annualAmount part, whether the start age is above the main
            // person's age, and the COLA flag. An isCOLA part counts as COLA when its value is "0"
            // or "false", an isNotCOLA part when it is "1" or "true", and the part found later
            // wins. Example: age 40 and start age 67 give hasAmount true.
            for (int i = 0; i < promptCount; i++) {
                FormField formField = formFieldList.get(i);
                for (int j = 0; j < formField.parts.size(); j++) {
                    FormFieldPart tmpPart = formField.parts.get(j);
                    if (tmpPart.id.equals("annualAmount")) {
                        appliedButtonsPart = tmpPart;
                    } else if (tmpPart.id.equals("startAge")) {
                        hasAmount = !TextUtils.isEmpty(tmpPart.value) && Integer.valueOf(tmpPart.value) > mainPersonAge;
                    } else if (tmpPart.id.equals("isCOLA")) {
                        isCOLA = tmpPart.value.equals("0") || tmpPart.value.equals("false") ;
                    } else if (tmpPart.id.equals("isNotCOLA")) {
                        isCOLA = tmpPart.value.equals("1") || tmpPart.value.equals("true");
                    }
                }
            }
            if (appliedButtonsPart != null && mEditGoalViewModel.getGoal().isCOLARelatedGoal() && mEditGoalViewModel.getGoal().isTaxRelatedGoal()) {
                // Future dollars are shown only when the goal starts after the current age and
                // COLA is on; every other case shows today's dollars.
                String appliedButtonTitle = hasAmount && isCOLA ? getContext().getString(R.string.in_future_dollars) :
                        getContext().getString(R.string.in_todays_dollars);
                // The footer is replaced, and a refresh requested, only when the wanted title
                // differs from the current footer.
                if (TextUtils.isEmpty(appliedButtonsPart.footer) || !appliedButtonsPart.footer.equals(appliedButtonTitle) ) {
                    appliedButtonsPart.footer = appliedButtonTitle;
                    footerDataChanged = true;
                }
            }

            // Builds a footer naming how many years ago or from now the start age lies and in
            // which year. Example: age 40 with start age 42 gives startYear 2 and the "x years
            // from now" text with the current year plus 2; start age equal to the age gives an
            // empty title.
            if (promptId.equals("startAge") && !TextUtils.isEmpty(part.value)) {
                int startYear = Integer.valueOf(part.value) - mainPersonAge;
                String title = "";
                if (startYear < 0) {
                    if (startYear == -1) {
                        // The year shown is the current calendar year from DateUtils plus the
                        // signed offset, so -1 gives last year.
                        title = StringUtils.getResourceString(R.string.one_year_ago_in_x, DateUtils.getCalendar(false).get(Calendar.YEAR) + startYear);
                    } else {
                        title = StringUtils.getResourceString(R.string.x_years_ago_in_x, Math.abs(startYear), DateUtils.getCalendar(false).get(Calendar.YEAR) + startYear);
                    }
                } else if (startYear > 0) {
                    if (startYear == 1) {
                        title = StringUtils.getResourceString(R.string.one_year_from_now_in_x, DateUtils.getCalendar(false).get(Calendar.YEAR) + startYear);
                    } else {
                        title = StringUtils.getResourceString(R.string.x_years_from_now_in_x, startYear, DateUtils.getCalendar(false).get(Calendar.YEAR) + startYear);
                    }
                }

                // This condition is true exactly when the footer differs from the title, with a
                // null footer treated like an empty one; an empty title therefore clears a stale
                // footer.
                if (( TextUtils.isEmpty(part.footer) && !title.isEmpty()) || (!TextUtils.isEmpty(part.footer) && title.isEmpty()) ||
                        (!TextUtils.isEmpty(part.footer) && !part.footer.equals(title))) {
                    part.footer = title;
                    footerDataChanged = true;
                }
            }

            // One notify and refresh covers both the annualAmount footer and the start-age footer.
            if (footerDataChanged) {
                mEditGoalViewModel.notifyFormFieldChanged();
                forceRefresh();
            }
        } else if (promptId.equals("startAge")) {
            //income goal related
            if (!TextUtils.isEmpty(part.value)) {
                // Same year-offset footer as in the tax branch, used here for goals that are not
                // tax-related.
                int startYear = Integer.valueOf(part.value) - mainPersonAge;
                String title = "";
                if (startYear < 0) {
                    if (startYear == -1) {
                        title = StringUtils.getResourceString(R.string.one_year_ago_in_x, DateUtils.getCalendar(false).get(Calendar.YEAR) + startYear);
                    } else {
                        title = StringUtils.getResourceString(R.string.x_years_ago_in_x, Math.abs(startYear), DateUtils.getCalendar(false).get(Calendar.YEAR) + startYear);
                    }
                } else if (startYear > 0) {
                    if (startYear == 1) {
                        title = StringUtils.getResourceString(R.string.one_year_from_now_in_x, DateUtils.getCalendar(false).get(Calendar.YEAR) + startYear);
                    } else {
                        title = StringUtils.getResourceString(R.string.x_years_from_now_in_x, startYear, DateUtils.getCalendar(false).get(Calendar.YEAR) + startYear);
                    }
                }
                // Social Security goals carrying a benefit-by-start-age table also get their
                // dashboard amount updated from the new start age.
                if (MyLifeGoal.isSocialSecurityGoal(mEditGoalViewModel.getGoal().goalCategoryKey) &&
                        mEditGoalViewModel.getGoal().additionalAttributes != null &&
                        mEditGoalViewModel.getGoal().additionalAttributes.ssBenefitByStartAge != null) {
                    FormField appliedButtonsPrompt = null;
                    FormFieldPart annualAmountPart = null;
                    // The nested loops stop at the first annualAmount part, so
                    // appliedButtonsPrompt is the prompt holding it; with no such part
                    // annualAmountPart stays null and the update below is skipped.
                    for (int i = 0; i < promptCount; i++) {
                        if (annualAmountPart != null) {
                            break;
                        }
                        appliedButtonsPrompt = formFieldList.get(i);
                        for (int j = 0; j < appliedButtonsPrompt.parts.size(); j++) {
                            if (annualAmountPart != null) {
                                break;
                            }
                            FormFieldPart tmpPart = appliedButtonsPrompt.parts.get(j);
                            if (tmpPart.id.equals("annualAmount")) {
                                annualAmountPart = tmpPart;
                                break;
                            }
                        }
                    }

                    if (appliedButtonsPrompt != null && annualAmountPart != null && appliedButtonsPrompt.displayUseDashboard) {
                        Double ssBenefitAmountByStartAge = mEditGoalViewModel.getGoal().getSSBenefitByStartAge(Integer.valueOf(part.value));
                        // Only a positive benefit overwrites dashboardValue; this update alone
                        // does not trigger a notify, which happens only when the footer changes.
                        if (ssBenefitAmountByStartAge > 0) {
                            appliedButtonsPrompt.dashboardValue = ssBenefitAmountByStartAge.doubleValue();
                        }
                    }
                }

                if (( TextUtils.isEmpty(part.footer) && !title.isEmpty()) || (!TextUtils.isEmpty(part.footer) && title.isEmpty()) ||
                        (!TextUtils.isEmpty(part.footer) && !part.footer.equals(title))) {
                    part.footer = title;
                    mEditGoalViewModel.notifyFormFieldChanged();
                    forceRefresh();
                }
            }
            // In this branch the superclass handling runs after the footer and dashboard updates.
            super.didEndEditing(formEditPromptView, promptId);
        } else if (promptId.equals("additionalAttributes.spendingDecreaseRate")) {
            // enable or disable minAnnualSpendingAmount prompt
            boolean isRequired = !TextUtils.isEmpty(part.value) && Float.valueOf(part.value) > 0;
            // The minAnnualSpendingAmount prompt is required only when the decrease rate is above
            // zero: "0.5" makes it required, while "0" or empty does not.
            boolean promptChanged = false;
            // Scanning stops after the first prompt whose required flag had to change.
            for (int i = 0; !promptChanged && i < promptCount; i++) {
                FormField formField = formFieldList.get(i);
                for (int j = 0; j < formField.parts.size() ; j++) {
                    FormFieldPart tmpPart = formField.parts.get(j);
                    if (tmpPart.id.equals("additionalAttributes.minAnnualSpendingAmount") && formField.isRequired != isRequired) {
                        formField.isRequired = isRequired;
                        promptChanged = true;
                        break;
                    }
                }
            }

            if (promptChanged) {
                for (int i = 0; i < promptCount ; i++) {
                    FormField tmpPrompt = formFieldList.get(i);
                    boolean req = tmpPrompt.isRequired;
                }
                mEditGoalViewModel.notifyFormFieldChanged();
                forceRefresh();
            }
        } else if (MyLifeGoal.isSpendingType(MyLifeGoal.MyLifeGoalSpending.RETIREMENT_SPENDING, mEditGoalViewModel.getGoal().goalCategoryKey)
                && (promptId.equals("annualAmount") || promptId.equals("annualAmountPreference"))) {
            // In this branch the annualAmount value is treated as a monthly amount and its footer
            // shows it times 12. Example: 4,000 entered gives a footer for 48,000 per year.
            boolean isFooterOrMaxValueChanged = false;
            FormFieldPart annualAmountPart = null;
            double monthlyAmount = 0;
            for (int i = 0; i < promptCount ; i++) {
                FormField tmpPrompt = formFieldList.get(i);
                for (int j = 0; j < tmpPrompt.parts.size(); j++) {
                    FormFieldPart tmpPart = tmpPrompt.parts.get(j);
                    if (tmpPart.id.equals("annualAmount")) {
                        annualAmountPart = tmpPart;
                        monthlyAmount = FormatNumberUtils.getNumberFromString(annualAmountPart.value);
                        String footer = getContext().getString(R.string.equals_x_per_year, FormatNumberUtils.formatCurrency(monthlyAmount*12, true, false, 0));
                        if (TextUtils.isEmpty(tmpPart.footer) || !tmpPart.footer.equals(footer)) {
                            tmpPart.footer = footer;
                            isFooterOrMaxValueChanged = true;
                        }
                    } else if (annualAmountPart != null && tmpPrompt.displayUseDashboard && tmpPart.id.equals("annualAmountPreference")) {
                        if (tmpPart.value.equals("CALCULATED")) {
                            monthlyAmount = tmpPrompt.dashboardValue;
                            String footer = getContext().getString(R.string.equals_x_per_year, FormatNumberUtils.formatCurrency(monthlyAmount*12, true, false, 0));
                            if (TextUtils.isEmpty(annualAmountPart.footer) || !annualAmountPart.footer.equals(footer)) {
                                annualAmountPart.footer = footer;
                                isFooterOrMaxValueChanged = true;
                            }
                        }
                    } else if (tmpPart.id.equals("additionalAttributes.minAnnualSpendingAmount")) {
                        // The minimum annual spending is capped at twelve times the most recent
                        // monthly amount; if this part comes before the amount parts,
                        // monthlyAmount is still 0 and the cap becomes 0. The break ends the scan
                        // of that prompt's parts.
                        if (tmpPart.maxValue != monthlyAmount*12) {
                            tmpPart.maxValue = monthlyAmount*12;
                            isFooterOrMaxValueChanged = true;
                        }
                        break;
                    }
                }
            }

            if (isFooterOrMaxValueChanged) {
                mEditGoalViewModel.notifyFormFieldChanged();
                forceRefresh();
            }
        } else {
            // All other prompts get only the superclass handling.
            super.didEndEditing(formEditPromptView, promptId);
        }
    }

    /**
     * Footer buttons are identified by the ordinal of the footer button enum: primary previews and
     * submits the goal, secondary asks before removing it.
     */
    @Override
    public void didClickPromptListGroupFooterViewButton(int button) {
        if (button == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonPrimary.ordinal()) {
            // The preview flag is set before submit is called.
            mEditGoalViewModel.setIsPreview(true);
            AnalyticsManager.clickForecastPreviewGoal(ApplicationUtils.getApplicationContext(), mEditGoalViewModel.getGoal().goalType, mEditGoalViewModel.getGoal().goalCategoryKey);
            mEditGoalViewModel.submit();
        } else if (button == PCFormFieldListGroupFooterView.PCFormFieldListGroupFooterViewButtons.PCFormFieldListGroupFooterViewButtonSecondary.ordinal()) {
            AnalyticsManager.clickForecastRemoveGoal(getContext(), mEditGoalViewModel.getGoal().goalType, mEditGoalViewModel.getGoal().goalCategoryKey);
            // The soft keyboard is hidden before the confirmation dialog opens.
            UIUtils.hideSoftKeyboard(getContext(), containerView);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(mEditGoalViewModel.getGoal().isIncomeGoal() ? R.string.goal_income_remove_confirmation_message : R.string.goal_spending_remove_confirmation_message);
            // Not cancelable, so only one of the three buttons closes the dialog.
            builder.setCancelable(false);
            // The positive button removes the goal with preview on, and the negative button
            // labelled remove removes it with preview off; the neutral cancel button does nothing
            // besides closing the dialog.
            builder.setPositiveButton(R.string.goal_preview_change_message, (dialog, which) -> {
                mEditGoalViewModel.setIsPreview(true);
                mEditGoalViewModel.removeGoal(true);
            });
            builder.setNegativeButton(R.string.btn_remove, (dialog, which) -> {
                mEditGoalViewModel.setIsPreview(false);
                mEditGoalViewModel.removeGoal(false);
            });
            builder.setNeutralButton(R.string.btn_cancel, null);
            builder.create().show();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // HEADER
    ///////////////////////////////////////////////////////////////////////////

    private DefaultTextView sublistHeaderView = null;

    /**
     * Returns null when the fragment has no context; the created header is kept in a field so
     * onLiveDataChanged can update its text.
     */
    @Nullable
    @Override
    public View createSubListHeaderView(PCFormFieldListViewModel formFieldListViewModel) {
        if (getContext() != null) {
            sublistHeaderView = new DefaultTextView(getContext());
            final int margin = getResources().getDimensionPixelSize(R.dimen.gutter);
            sublistHeaderView.setPadding(margin, margin, margin, margin);
            TextViewUtils.applyScreenSubtitleAttributes(sublistHeaderView);
            sublistHeaderView.setBold(true);
            TextViewUtils.applyDefaultTextColor(sublistHeaderView);
            sublistHeaderView.setText(getHeaderText());
            return sublistHeaderView;
        } else {
            return null;
        }
    }

    @Override
    public void onLiveDataChanged() {
        super.onLiveDataChanged();
        // Until the header has been created this only runs the superclass handling.
        if (sublistHeaderView != null) {
            sublistHeaderView.setText(getHeaderText());
        }
    }

    private CharSequence getHeaderText() {
        // The yearly savings figure comes from the view model and is formatted as currency with
        // zero decimals.
        double yearlySavings = mEditGoalViewModel.calculateYearlySavings();
        return StringUtils.getResourceString(R.string.empower_form_yearly_savings_header, FormatNumberUtils.formatCurrency(yearlySavings, true, false, true, 0));
    }

    @Override
    public void onSubmit() {
        // The save click is logged with the goal's type and category before the superclass submit
        // runs.
        AnalyticsManager.clickForecastSaveGoal(ApplicationUtils.getApplicationContext(), mEditGoalViewModel.getGoal().goalType, mEditGoalViewModel.getGoal().goalCategoryKey);
        super.onSubmit();
    }
}

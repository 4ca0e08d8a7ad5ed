/*
 * Drives the goal-editing form list and reacts when the user finishes editing a field. getView
 * returns raw View items as they are, hands plain prompts to the superclass, and shows prompts
 * that have a start-age/duration setting as ForecastAgePromptView. didEndEditing looks up the
 * edited part by id and chooses a branch. A duration change updates COLA display status and the
 * age prompt's startAgeDuration. A start-age change rewrites a year-offset footer. A spending
 * decrease rate toggles which fields are required. A retirement spending amount refreshes
 * yearly-total footers and limits. didEndEditing reads goal and age, so setGoal and setAge should
 * run before edits end.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.EditPromptListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.ui.widget.PCSpinner;
import com.bridezo.pcapandroid.core.util.DateUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLifeGoal;
import com.bridezo.pcapandroid.util.FormatNumberUtils;

import java.util.Calendar;

public class ForecastEditGoalListAdapter extends EditPromptListAdapter {
    /**
     * Consulted only by didEndEditing to decide which rules apply: COLA-related, tax-related,
     * social security or retirement spending.
     */
    private MyLifeGoal goal;
    /**
     * Current age used as the reference point: start age minus this gives the year offset for
     * footers and the tax "after age" test. It stays 0 if setAge is never called.
     */
    private int age;

    public ForecastEditGoalListAdapter(Context context) {
        super(context);
    }

    public void setGoal(MyLifeGoal goal) {
        this.goal = goal;
    }

    public void setAge(int age){
        this.age = age;
    }

    public int getAge(){
        return age;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items may be header Views or FormFields; any other type gets an empty placeholder View.
        Object object = getItem(position);

        if (object instanceof View){
            return (View) object;
        }else if (object instanceof FormField){
            FormField prompt = (FormField) object;
            if (prompt.startAgeDuration == FormField.StartAgeDuration.NONE) {
                return super.getView(position, convertView, parent);
            }else {
                // A recycled row is reused only if it is an age prompt view tagged with this
                // prompt's label, so a row from a different prompt is rebuilt rather than showing
                // the wrong parts.
                if (convertView instanceof ForecastAgePromptView && convertView.getTag().equals(prompt.label)){
                    ((ForecastAgePromptView)convertView).refreshPromptParts(prompt);
                    return convertView;
                }else {
                    // The adapter registers as delegate so edits in the new view come back into
                    // didEndEditing.
                    FormEditPromptView view = new ForecastAgePromptView(this.context, prompt);
                    view.setDelegate(this);
                    return view;
                }
            }
        }else {
            return new View(this.context);
        }
    }

    @Override
    public void didEndEditing(FormEditPromptView view, String promptId) {
        FormField prompt = view.prompt;
        FormFieldPart part = null;
        FormField annualAmountPrompt = null;
        FormFieldPart annualAmountPart = null;
        // Linear search by id. If nothing matches, part is left as the prompt's last part, so the
        // null check below only returns early when the prompt has no parts.
        for (int i = 0; i < prompt.parts.size(); i++){
            part = prompt.parts.get(i);
            if (part.id.equals(promptId)){
                break;
            }
        }
        if (part == null){
            return;
        }
        // A duration edit can switch the form between once, for-life and fixed-years layouts, and
        // can change whether COLA applies.
        if (promptId.equals("duration")){
            boolean promptsChanged = false;

            FormEditPromptView agePromptView = null;
            // Only a dropdown prompt is treated as the age prompt for the COLA update below.
            if (view.prompt.isDropDown()){
                agePromptView = view;
            }
            // Finds the prompt holding the isCOLA/isNotCOLA part; if several match, the last one
            // scanned wins.
            if (goal.isCOLARelatedGoal()) {
                for (int i = 0; i < items.size(); i++) {
                    FormField otherPrompt = (FormField) items.get(i);
                    for (int j = 0; j < otherPrompt.parts.size(); j++) {
                        FormFieldPart otherPart = otherPrompt.parts.get(j);
                        if (otherPart.id.equals("isCOLA") || otherPart.id.equals("isNotCOLA")){
                            annualAmountPrompt = otherPrompt;
                        }
                    }
                }
            }
            // Duration "1" (once) marks COLA irrelevant. The string "null" (for life) or any other
            // value marks it valid. promptsChanged is set only when the status actually flips
            // between VALID and IRRELEVANT.
            if (annualAmountPrompt != null && agePromptView != null) {
                for (int i = 0; i < agePromptView.prompt.parts.size(); i++){
                    FormFieldPart agePromptPart = agePromptView.prompt.parts.get(i);
                    if (agePromptPart.id.equals("duration")){
                        if (agePromptPart.value.equals("1")){
                            if (annualAmountPrompt.colaDisplayStatus == FormField.COLADisplayStatus.VALID){
                                promptsChanged = true;
                            }
                            annualAmountPrompt.setColaDisplayStatus(FormField.COLADisplayStatus.IRRELEVANT);
                            break;
                        }else if (agePromptPart.value.equals("null")){
                            if (annualAmountPrompt.colaDisplayStatus == FormField.COLADisplayStatus.IRRELEVANT){
                                promptsChanged = true;
                            }
                            annualAmountPrompt.setColaDisplayStatus(FormField.COLADisplayStatus.VALID);
                            break;
                        }else {
                            if (annualAmountPrompt.colaDisplayStatus == FormField.COLADisplayStatus.IRRELEVANT){
                                promptsChanged = true;
                            }
                            annualAmountPrompt.setColaDisplayStatus(FormField.COLADisplayStatus.VALID);
                        }
                    }
                }
            }


            // The spinner's selected id is copied into part.value first, so the mapping below sees
            // the new choice, not the stale stored value.
            if (part.isDropDown()) {
                View partView = view.findViewWithTag(promptId);
                if (partView != null && partView instanceof PCSpinner) {
                    part.value = ((PCSpinner) partView).getSelectedId();
                }
                FormField.StartAgeDuration formType;
                // Empty value maps to FOR_SET_NUMBER_OF_YEARS, "1" to ONCE, "null" to FOR_LIFE,
                // and anything else keeps the prompt's current type.
                boolean isRecurring = part.value.isEmpty();
                for (int i = 0; i < items.size(); i++) {
                    FormField otherPrompt = (FormField) items.get(i);
                    if (otherPrompt.startAgeDuration != FormField.StartAgeDuration.NONE) {
                        if (isRecurring) {
                            formType = FormField.StartAgeDuration.FOR_SET_NUMBER_OF_YEARS;
                        } else {
                            if (part.value.equals("1")) {
                                formType = FormField.StartAgeDuration.ONCE;
                            } else if (part.value.equals("null")) {
                                formType = FormField.StartAgeDuration.FOR_LIFE;
                            } else {
                                formType = otherPrompt.startAgeDuration;
                            }
                        }
                        if (otherPrompt.startAgeDuration != formType) {
                            otherPrompt.startAgeDuration = formType;
                            promptsChanged = true;
                        }
                        // Only the first prompt with a start-age/duration setting is updated; the
                        // rest are left untouched.
                        break;
                    }
                }
            }
            // Rebuilding the rows lets getView swap in the view layout that matches the new
            // duration type.
            if (promptsChanged){
                notifyDataSetChanged();
            }
        } else if (goal.isTaxRelatedGoal() && (promptId.equals("startAge") || promptId.equals("isCOLA") || promptId.equals("isNotCOLA"))){
            //tax goals that have dropdowns that need to set "in todays dollars" or "in future dollars"
            boolean startAgeAfterAge = false;
            // Filled by the scan below; if several parts carry these ids, the last one scanned
            // decides.
            boolean isNotCOLA = false;
            // One pass collects the annualAmount part, whether start age is past the current age,
            // and the COLA flag. For example, with age 40 and startAge "45", startAgeAfterAge is
            // true.
            for (int i = 0; i < items.size(); i++) {
                FormField otherPrompt = (FormField) items.get(i);
                for (int j = 0; j < otherPrompt.parts.size(); j++) {
                    FormFieldPart otherPart = otherPrompt.parts.get(j);
                    if (otherPart.id.equals("annualAmount")) {
                        annualAmountPart = otherPart;
                    } else if (otherPart.id.equals("startAge")){
                        if (!TextUtils.isEmpty(otherPart.value) && Integer.valueOf(otherPart.value) > age){
                            startAgeAfterAge = true;
                        } else {
                            startAgeAfterAge = false;
                        }
                    } else if (otherPart.id.equals("isCOLA")){
                        // isCOLA counts as "not COLA" when its value is "0" or "false"; isNotCOLA
                        // does when its value is "1" or "true".
                        if (otherPart.value.equals("0") || otherPart.value.equals("false")){
                            isNotCOLA = true;
                        } else {
                            isNotCOLA = false;
                        }
                    }else if (otherPart.id.equals("isNotCOLA")){
                        if (otherPart.value.equals("1") || otherPart.value.equals("true")){
                            isNotCOLA = true;
                        } else {
                            isNotCOLA = false;
                        }
                    }
                }
            }
            boolean promptsChanged = false;
            // The amount reads "in future dollars" only when the start is after the current age
            // and the amount is not COLA-adjusted; otherwise it reads "in today's dollars". It is
            // rewritten only when the text differs.
            if (annualAmountPart != null && goal.isCOLARelatedGoal() && goal.isTaxRelatedGoal()) {
                String footerString;
                if (startAgeAfterAge && isNotCOLA) {
                    footerString = context.getString(R.string.in_future_dollars);
                } else {
                    footerString = context.getString(R.string.in_todays_dollars);
                }
                if (TextUtils.isEmpty(annualAmountPart.footer) || !annualAmountPart.footer.equals(footerString)){
                    annualAmountPart.footer = footerString;
                    promptsChanged = true;
                }
            }
            // Builds the offset text from the stored age and the current calendar year Y. With age
            // 40 and start 43 it is "3 years from now" with Y+3; start 39 gives "one year ago"
            // with Y-1; start 40 gives an empty string, which clears the footer.
            if (promptId.equals("startAge") && !TextUtils.isEmpty(part.value)){
                int startAge = Integer.valueOf(part.value);
                int yearDifference = startAge - age;
                String header = "";
                if (yearDifference < 0){
                    if (yearDifference == -1){
                        header = StringUtils.getResourceString(R.string.one_year_ago_in_x, (DateUtils.getCalendar(false).get(Calendar.YEAR) + yearDifference));
                    }else {
                        header = StringUtils.getResourceString(R.string.x_years_ago_in_x, Math.abs(yearDifference), (DateUtils.getCalendar(false).get(Calendar.YEAR) + yearDifference));
                    }
                }else if (yearDifference > 0){
                    if (yearDifference == 1){
                        header = StringUtils.getResourceString(R.string.one_year_from_now_in_x, (DateUtils.getCalendar(false).get(Calendar.YEAR) + yearDifference));
                    }else {
                        header = StringUtils.getResourceString(R.string.x_years_from_now_in_x, yearDifference, (DateUtils.getCalendar(false).get(Calendar.YEAR) + yearDifference));
                    }
                }

                // The first two checks catch a switch between empty and non-empty; the last
                // compares the actual text.
                if (TextUtils.isEmpty(part.footer) && !header.isEmpty()){
                    promptsChanged = true;
                }else if (!TextUtils.isEmpty(part.footer) && header.isEmpty()) {
                    promptsChanged = true;
                }else if (!part.footer.equals(header)){
                    promptsChanged = true;
                }
                // The computed header is stored in the part's footer field.
                part.footer = header;
            }

            if (promptsChanged){
                notifyDataSetChanged();
            }
        }else if (promptId.equals("startAge") && !TextUtils.isEmpty(part.value)){
            // Same year-offset text as the tax branch, used for goals that are not tax-related.
            int startAge = Integer.valueOf(part.value);
            int yearDifference = startAge - age;
            String header = "";
            if (yearDifference < 0){
                if (yearDifference == -1){
                    header = StringUtils.getResourceString(R.string.one_year_ago_in_x, (DateUtils.getCalendar(false).get(Calendar.YEAR) + yearDifference));
                }else {
                    header = StringUtils.getResourceString(R.string.x_years_ago_in_x, Math.abs(yearDifference), (DateUtils.getCalendar(false).get(Calendar.YEAR) + yearDifference));
                }
            }else if (yearDifference > 0){
                if (yearDifference == 1){
                    header = StringUtils.getResourceString(R.string.one_year_from_now_in_x, (DateUtils.getCalendar(false).get(Calendar.YEAR) + yearDifference));
                }else {
                    header = StringUtils.getResourceString(R.string.x_years_from_now_in_x, yearDifference, (DateUtils.getCalendar(false).get(Calendar.YEAR) + yearDifference));
                }
            }

            boolean promptsChanged = false;
            //social security specific code
            if (MyLifeGoal.isSocialSecurityGoal(goal.goalCategoryKey) && goal.additionalAttributes != null && goal.additionalAttributes.ssBenefitByStartAge != null){
                FormField ssDashboardPrompt = null;
                FormFieldPart ssDashboardPart = null;
                // Stops at the first prompt that has an annualAmount part; the search is bounded
                // by numPrompts rather than by items.size().
                for (int i = 0; i < numPrompts && ssDashboardPart == null; i++) {
                    ssDashboardPrompt = (FormField) items.get(i);
                    for (int j = 0; j < ssDashboardPrompt.parts.size(); j++) {
                        FormFieldPart ssPart = ssDashboardPrompt.parts.get(j);
                        if (ssPart.id.equals("annualAmount")){
                            ssDashboardPart = ssPart;
                            break;
                        }
                    }
                }

                //now that we have the correct person and part, let's check if we should set the dashboard value
                if (ssDashboardPrompt != null && ssDashboardPart != null && ssDashboardPrompt.displayUseDashboard){
                    // A benefit of zero or less leaves the existing dashboard value in place.
                    Double ssValueAtStartAge = goal.getSSBenefitByStartAge(Integer.valueOf(part.value));
                    if (ssValueAtStartAge > 0){//if there is no associated SS benefit for that goal, just let the dashboard value already there, otherwise, change it
                        ssDashboardPrompt.dashboardValue = ssValueAtStartAge;
                    }
                }
            }

            if (TextUtils.isEmpty(part.footer) && !header.isEmpty()){
                promptsChanged = true;
            }else if (!TextUtils.isEmpty(part.footer) && header.isEmpty()) {
                promptsChanged = true;
            }else if (!part.footer.equals(header)){
                promptsChanged = true;
            }
            part.footer = header;
            if (promptsChanged){
                notifyDataSetChanged();
            }
            // Only this branch and the final else also pass the edit on to the superclass's
            // handling.
            super.didEndEditing(view, promptId);
        }else if (promptId.equals("additionalAttributes.spendingDecreaseRate")){
            int numRequiredFields = 0;
            boolean requiredFieldsChanged = false;
            // The minimum spending field becomes required when the decrease rate parses to a
            // positive number: "0.5" makes it required, while "" or "0" does not.
            boolean isRequired = !TextUtils.isEmpty(part.value) && Float.valueOf(part.value) > 0;
            // The scan stops at the first prompt whose required flag actually flips.
            for (int i = 0; !requiredFieldsChanged && i < items.size(); i++ ){
                FormField otherPrompt = (FormField) items.get(i);
                for (int j = 0; j < otherPrompt.parts.size(); j++){
                    FormFieldPart otherPart = otherPrompt.parts.get(j);
                    if (otherPart.id.equals("additionalAttributes.minAnnualSpendingAmount")){
                        if (otherPrompt.isRequired != isRequired){
                            otherPrompt.isRequired = isRequired;
                            requiredFieldsChanged = true;
                            break;
                        }
                    }
                }
            }
            // numPrompts is recounted as the number of required prompts. For example, with 5 items
            // of which 3 are required, it becomes 3.
            if (requiredFieldsChanged){
                for (int i = 0; i < items.size(); i++){
                    FormField otherPrompt = (FormField) items.get(i);
                    if (otherPrompt.isRequired){
                        numRequiredFields++;
                    }
                }
                numPrompts = numRequiredFields;
            }
            if (requiredFieldsChanged){
                notifyDataSetChanged();
            }
        }else if (MyLifeGoal.isSpendingType(MyLifeGoal.MyLifeGoalSpending.RETIREMENT_SPENDING, goal.goalCategoryKey) && (promptId.equals("annualAmount") || promptId.equals("annualAmountPreference"))){
            // annualSpending carries forward within the scan, so an annualAmount part must come
            // before the annualAmountPreference and minimum spending parts that rely on it.
            double annualSpending = 0.0;
            boolean footerChanged = false;
            for (int i = 0; i < items.size(); i++){
                FormField otherPrompt = (FormField) items.get(i);
                for (int j = 0; j < otherPrompt.parts.size(); j++){
                    FormFieldPart otherPart = otherPrompt.parts.get(j);
                    if (otherPart.id.equals("annualAmount")){
                        annualSpending = FormatNumberUtils.getNumberFromString(otherPart.value);
                        // The footer shows twelve times the entered amount as whole currency: 5000
                        // becomes 60000 per year.
                        String footerString = context.getString(R.string.equals_x_per_year, FormatNumberUtils.formatCurrency((12 * annualSpending), true, false, 0));
                        if (TextUtils.isEmpty(otherPart.footer) || !otherPart.footer.equals(footerString)){
                            otherPart.footer = footerString;
                            footerChanged = true;
                        }
                        annualAmountPrompt = otherPrompt;
                        annualAmountPart = otherPart;
                    }else if (annualAmountPrompt != null && otherPrompt.displayUseDashboard && otherPart.id.equals("annualAmountPreference")){
                        // With the "CALCULATED" preference, the dashboard value replaces the typed
                        // amount, both in the footer and in the cap applied below.
                        if (otherPart.value.equals("CALCULATED")){
                            annualSpending = otherPrompt.dashboardValue;
                            String footerString = context.getString(R.string.equals_x_per_year, FormatNumberUtils.formatCurrency((12 * annualSpending), true, false, 0));
                            if (TextUtils.isEmpty(annualAmountPart.footer) || !annualAmountPart.footer.equals(footerString)){
                                annualAmountPart.footer = footerString;
                                footerChanged = true;
                            }
                        }
                    }else if (otherPart.id.equals("additionalAttributes.minAnnualSpendingAmount")){
                        // Caps the minimum annual spending at the yearly total. For example, 4000
                        // gives a cap of 48000. The break skips that prompt's remaining parts.
                        if (otherPart.maxValue != (12 * annualSpending)){
                            otherPart.maxValue = (12 * annualSpending);
                            footerChanged = true;
                        }
                        break;
                    }
                }
            }
            if (footerChanged){
                notifyDataSetChanged();
            }
        }else {
            // Any other field id falls back to the superclass's default handling.
            super.didEndEditing(view, promptId);
        }
    }
}

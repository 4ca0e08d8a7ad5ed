/*
 * Adjusts a start-age form prompt to the prompt's start-age duration choice. The first part is the
 * start age, and the optional second part is a duration. The same update runs after the parent
 * creates the prompt parts and after each input view refresh. This keeps visibility, weights, part
 * names and footers in step with the choice.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ForecastAgePromptView extends FormEditPromptView {

    public ForecastAgePromptView(Context context, FormField prompt) {
        super(context, prompt);
    }

    @Override
    public void createPromptParts(Context context) {
        super.createPromptParts(context);
        updatePromptPartsIfNeeded();
    }

    @Override
    public void updateInputViews() {
        super.updateInputViews();
        updatePromptPartsIfNeeded();
    }

    private void updatePromptPartsIfNeeded() {
        List<FormFieldPart> promptParts = prompt.parts;
        int partsCount = promptParts.size();

        if (partsCount > 1) {
            FormFieldPart fieldPart = promptParts.get(1);
            View partView = inputView.findViewWithTag(fieldPart.id);
            // The duration part shows only for a set number of years; its view is found by a tag
            // equal to the part's id.
            partView.setVisibility(prompt.startAgeDuration == FormField.StartAgeDuration.FOR_SET_NUMBER_OF_YEARS ? View.VISIBLE : View.GONE);
            // If we are hiding one part of a group, modify the weight sum
            inputView.setWeightSum(prompt.startAgeDuration == FormField.StartAgeDuration.FOR_SET_NUMBER_OF_YEARS ? partsCount : 1f);
        }

        FormFieldPart startAgePart = promptParts.get(0);
        // The start-age footer shows the rest-of-life text only for FOR_LIFE and is empty
        // otherwise.
        startAgePart.footer = prompt.startAgeDuration == FormField.StartAgeDuration.FOR_LIFE ? StringUtils.getResourceString(R.string.form_footer_rest_of_life) : "";

        if(partsCount > 1) {
            boolean display = prompt.startAgeDuration == FormField.StartAgeDuration.FOR_SET_NUMBER_OF_YEARS;
            FormFieldPart durationPart = prompt.parts.get(1);
            durationPart.name = display ? StringUtils.getResourceString(R.string.duration) : "";
            durationPart.footer = display ? StringUtils.getResourceString(R.string.form_footer_years) : "";
        }

        ArrayList<Integer> footerWeights = new ArrayList<Integer>();
        // One footer weight per unit of input weight. For example, two parts in set-years mode
        // give a weight sum of 2 and two footer weights of 1; in other modes the sum is 1 and
        // there is one footer weight.
        for(int i = 0; i < inputView.getWeightSum(); i++) {
            footerWeights.add(1);
        }

        // Footers are hidden for ONCE. They are rebuilt from scratch each time, so footer views
        // from an earlier choice are removed.
        footerView.setVisibility(prompt.startAgeDuration == FormField.StartAgeDuration.ONCE ? View.GONE : View.VISIBLE);
        footerView.setWeightSum(inputView.getWeightSum());
        footerView.removeAllViews();
        createFooterParts(getContext(), footerWeights);
    }
}

/*
 * Decides which goal form prompts count as edited and validates only those. getModifiedPrompts
 * keeps an edit prompt when no original prompt is reported unchanged relative to it.
 * validatePrompts walks those modified prompts and returns the first non-empty error, skipping any
 * prompt that has a duration part. It returns null when nothing fails. The result depends on
 * editPrompts and originalPrompts from the superclass, and each edit prompt is checked against
 * every original prompt.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.FormFieldUtils;

import java.util.ArrayList;
import java.util.List;

public class ForecastEditGoalListViewModel extends PCFormFieldListViewModel {

    @Override
    public List<FormField> getModifiedPrompts(){
        List<FormField> modifiedPrompts = new ArrayList<>();
        boolean isModifiedPrompt;
        // A single unchanged match against any original is enough to exclude an edit prompt.
        for (FormField editPrompt : editPrompts){
            isModifiedPrompt = true;
            for (FormField originalPrompt : originalPrompts){
                if (FormFieldUtils.isPromptUnchanged(originalPrompt, editPrompt)){
                    isModifiedPrompt = false;
                    break;
                }
            }
            if (isModifiedPrompt){
                modifiedPrompts.add(editPrompt);
            }
        }
        return modifiedPrompts;
    }

    @Nullable
    @Override
    public String validatePrompts() {
        List<FormField> prompts = getModifiedPrompts();
        boolean isDurationPrompt;
        for (FormField prompt : prompts){
            isDurationPrompt = false;
            for (int i = 0; i < prompt.parts.size(); i++){
                FormFieldPart part = prompt.parts.get(i);
                if (part.id.equals("duration")){
                    isDurationPrompt = true;
                    break;
                }
            }
            // The error is computed for every prompt but ignored for duration prompts, so a
            // duration field never blocks saving here.
            String error = FormFieldUtils.getPromptError(prompt);
            if (!isDurationPrompt && !TextUtils.isEmpty(error)){
                return error;
            }
        }
        return null;
    }
}

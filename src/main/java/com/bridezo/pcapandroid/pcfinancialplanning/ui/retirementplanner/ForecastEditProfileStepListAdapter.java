/*
 * Intercepts the end of editing for the marital status prompt, reads the chosen value and passes
 * it to the edit delegate; every other prompt goes to the base adapter.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.EditPromptListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;

public class ForecastEditProfileStepListAdapter extends EditPromptListAdapter {
    private ForecastEditProfileStepDelegate editDelegate;

    public ForecastEditProfileStepListAdapter(Context context) {
        super(context);
    }

    public void setEditDelegate(ForecastEditProfileStepDelegate theDelegate) {
        editDelegate = theDelegate;
    }

    @Override
    public void didEndEditing(FormEditPromptView editPromptView, String promptId) {
        if (promptId.equals("maritalStatus")) {
            FormField prompt = editPromptView.prompt;
            String maritalStatus;

            FormFieldPart part = null;
            // The search keeps the matching part or, with no match, the last part; part stays null
            // only when the prompt has no parts.
            for (int i = 0; i < prompt.parts.size(); i++) {
                part = prompt.parts.get(i);
                if (part.id.equals(promptId)) {
                    break;
                }
            }
            if (part == null) return;
            maritalStatus = part.value;

            if (editDelegate != null) {
                editDelegate.onForecastEditProfileStepMaritalStatusChanged(maritalStatus);
            }
            // Marital status never reaches the base adapter, even when no delegate is set.
            return;
        }
        super.didEndEditing(editPromptView, promptId);
    }

    public interface ForecastEditProfileStepDelegate {
        void onForecastEditProfileStepMaritalStatusChanged(String status);
    }
}

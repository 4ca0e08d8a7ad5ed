/*
 * Edit-prompt list adapter for the first-use form that takes over end-of-editing for two keys.
 * Outside the PC flavor, a birthday change recomputes the maximum retirement age using the prompt
 * person. A marital status change keeps every prompt when MARRIED and only the first prompt
 * otherwise. All other keys go to the base adapter.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.forms.EditPromptListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.core.util.FlavorUtils;

import java.util.List;

public class ForecastFirstUseListAdapter extends EditPromptListAdapter {

    @Nullable
    private Person promptPerson;

    public ForecastFirstUseListAdapter(Context context, @Nullable Person promptPerson) {
        super(context);
        this.promptPerson = promptPerson;
    }

    @Override
    public void didEndEditing(FormEditPromptView view, String key) {
        FormField prompt = view.prompt;
        FormFieldPart part = null;
        // Looks for the part whose id matches key. If none matches, part is left as the last part,
        // so only an empty parts list reaches the early return.
        for (int i = 0; i < prompt.parts.size(); ++i) {
            part = prompt.parts.get(i);
            if (part.id.equals(key)) {
                break;
            }
        }
        if (part == null) {
            return;
        }
        if (!FlavorUtils.isPC() && key.startsWith("birthday")) {
            Person.updateMaxRetirementAge(view.prompt, (List) getListData(), promptPerson);
        } else if (key.equals("maritalStatus")) {
            int prev = this.numPrompts;
            this.numPrompts = part.value.equals("MARRIED") ? this.items.size() : 1;
            // Redraws only when the count changed. For example, 4 items going from MARRIED to
            // SINGLE set numPrompts to 1 and mark items 1 to 3 not required.
            if (prev != this.numPrompts) {
                // Only the first prompt stays required unless married
                for (int i = 1; i < this.items.size(); ++i) {
                    ((FormField) this.items.get(i)).isRequired = i < this.numPrompts;
                }
                notifyDataSetChanged();
            }
        } else {
            super.didEndEditing(view, key);
        }
    }
}

/*
 * Shows account form fields as list rows and rebuilds the account-type-dependent fields whenever
 * an account-type choice changes. Rows are hidden unless the field is required and its first part
 * is enabled. When a part that drives the account type finishes editing, the adapter copies the
 * items and reads every part's value. It then removes the fields that depend on the type and asks
 * Account for a fresh set of prompts built from AccountManager's AccountType. These are inserted
 * where the accountTypeGroup field was, and the result is passed back through setListData. Edits
 * to any other part go to the superclass.
 */
package com.bridezo.pcapandroid.core.ui.forms.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bridezo.pcapandroid.core.manager.AccountManager;
import com.bridezo.pcapandroid.core.model.Account;
import com.bridezo.pcapandroid.core.model.AccountTrustAttributes;
import com.bridezo.pcapandroid.core.model.AccountType;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.EditPromptListAdapter;
import com.bridezo.pcapandroid.core.ui.forms.FormEditPromptView;
import com.bridezo.pcapandroid.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class EditAccountListAdapter extends EditPromptListAdapter {

    /**
     * The adapter's own product type. didEndEditing uses it as the default when no field carries a
     * productType part, and it alone decides whether the mortgage/loan flag applies.
     */
    public String productType;

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public EditAccountListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setListData(List<?> data, View headerView, View footerView) {
        // A null list is replaced by an empty one, so later size and index calls never see null.
        if (data == null) {
            data = new ArrayList<>();
        }
        this.items = data;
        this.headerView = headerView;
        this.footerView = footerView;

        // Counts only the data items; the header and footer views are stored separately and are
        // not included.
        this.numPrompts = data.size();

        notifyDataSetChanged();
    }

    /**
     * For example, a required field whose first part has isEnabled false is hidden, and a field
     * that is not required is hidden whatever its parts say.
     */
    public boolean shouldShowField(FormField field) {
        boolean isSourceFieldEnabled = true; // always enable field if no source part specified
        if (field.parts != null && field.parts.size() > 0) {
            FormFieldPart sourcePart = field.parts.get(0);
            isSourceFieldEnabled = sourcePart.isEnabled;
        }
        return field.isRequired && isSourceFieldEnabled;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object viewData = getItem(position);

        // Header View
        if (viewData instanceof View) {
            return (View) viewData;
        }

		/* form field stuff */
        FormField field = null;
        if (viewData instanceof FormField) {
            field = (FormField) viewData;
        }
        // Any item that is neither a View nor a FormField is shown as an empty placeholder view.
        if (field == null) {
            return new View(context);
        }

        boolean shouldShowField = shouldShowField(field);

        // for performance. Use current view instead of creating new one.
        if (convertView != null && convertView instanceof FormEditPromptView && convertView.getTag().equals(field.label)) {
            FormEditPromptView promptView = (FormEditPromptView) convertView;
            promptView.refreshPromptParts(field);
            // Hidden rows get a height of 1 and GONE visibility instead of being removed, so list
            // positions stay the same as item indexes.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, shouldShowField ? AbsListView.LayoutParams.WRAP_CONTENT : 1));
            convertView.setVisibility(shouldShowField ? View.VISIBLE : View.GONE);
            return convertView;
        } else {
            FormEditPromptView promptView = new FormEditPromptView(context, field);
            // The adapter registers as delegate so that the new view's edit-end events reach
            // didEndEditing below.
            promptView.setDelegate(this);
            promptView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, shouldShowField ? AbsListView.LayoutParams.WRAP_CONTENT : 1));
            promptView.setVisibility(shouldShowField ? View.VISIBLE : View.GONE);
            return promptView;
        }
    }

    @Override
    public void didEndEditing(FormEditPromptView promptView, String partId) {
        FormField field = promptView.prompt;

        // Find the part that was edited (falls back to the last part)
        FormFieldPart editedPart = null;
        for (int i=0; i<field.parts.size(); i++) {
            editedPart = field.parts.get(i);
            if (editedPart.id.equals(partId)) {
                break;
            }
        }
        if (editedPart == null) return; // The field has no parts, there's no point continuing

        // Build the new fields
        if (partId.equalsIgnoreCase("productType")
            || partId.equalsIgnoreCase("accountTypeGroup")
            || partId.equalsIgnoreCase("accountTypeNew")
            || partId.equalsIgnoreCase("accountTypeSubtype")
            || partId.equalsIgnoreCase("ownershipType")
            || partId.equalsIgnoreCase("jointAccountType")) {
            // Works on a copy so that items stays unchanged until setListData replaces it in one
            // step.
            List<Object> mutableItems = new ArrayList<>(items);

            HashMap<String, String> currentValues = new HashMap<>();
            String productType = this.productType;
            String ownershipType = null;
            String jointAccountType = null;
            String kindOfTrust = null;
            String kindOfTrustSecondary = null;
            List<FormField> changingFields = new ArrayList<>();
            int insertionIndex = -1;
            // Gather all the field indexes and the part values
            HashSet<Integer> fieldIndexesToRemove = new HashSet<>();
            for (int i=0; i<mutableItems.size(); i++) {
                // The cast expects every item in the list to be a FormField at this point.
                FormField cur_field = (FormField) mutableItems.get(i);
                for (int j=0; j<cur_field.parts.size(); j++) {
                    FormFieldPart part = cur_field.parts.get(j);
                    // The part matching the edited id is swapped for the edited part, so the value
                    // just entered is the one read.
                    if (part.id.equalsIgnoreCase(partId)) part = editedPart;
                    if (part.id.equalsIgnoreCase("productType")) {
                        productType = part.value;

                    } else if (part.id.equalsIgnoreCase("accountTypeGroup")) {
                        // The accountTypeGroup field's index marks where the rebuilt fields will
                        // be inserted.
                        insertionIndex = i;
                        fieldIndexesToRemove.add(i);

                    } else if (part.id.equalsIgnoreCase("accountTypeNew")) {
                        fieldIndexesToRemove.add(i);

                    } else if (part.id.equalsIgnoreCase("accountTypeSubtype")) {
                        fieldIndexesToRemove.add(i);

                    } else if (part.id.equalsIgnoreCase("ownershipType")) {
                        ownershipType = part.value;
                        fieldIndexesToRemove.add(i);

                    } else if (part.id.equalsIgnoreCase("jointAccountType")) {
                        jointAccountType = part.value;
                        fieldIndexesToRemove.add(i);

                    } else if (part.id.equalsIgnoreCase("kindOfTrust")) {
                        kindOfTrust = part.value;
                        fieldIndexesToRemove.add(i);

                    } else if (part.id.equalsIgnoreCase("kindOfTrustSecondary")) {
                        kindOfTrustSecondary = part.value;
                        fieldIndexesToRemove.add(i);

                    } else if (part.id.equalsIgnoreCase("PRIMARY")) {
                        // PRIMARY and SECONDARY fields are set aside to be handed to the prompt
                        // builder. The break skips their remaining parts, so none of their values
                        // reach currentValues.
                        changingFields.add(cur_field);
                        fieldIndexesToRemove.add(i);
                        break;

                    } else if (part.id.equalsIgnoreCase("SECONDARY")) {
                        changingFields.add(cur_field);
                        fieldIndexesToRemove.add(i);
                        break;

                    }
                    // Every other part value is keyed by its id; if two fields share an id, the
                    // later one wins.
                    currentValues.put(part.id, part.value);
                }
            }
            // Written last, so the edited value overrides anything read from the list.
            currentValues.put(partId, editedPart.value);

            // Remove the fields
            List<Integer> toRemove = new ArrayList<>(fieldIndexesToRemove);
            // Indexes are removed from highest to lowest so that earlier removals do not shift the
            // later ones. For {2, 5}, index 5 goes first and then 2; in ascending order, removing
            // 2 would make the old index 6 become 5. The int cast selects remove(int) rather than
            // remove(Object).
            Collections.sort(toRemove, Collections.reverseOrder());
            for (Integer index : toRemove) {
                mutableItems.remove((int) index);
            }

            // Get the AccountType
            AccountType type = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).getUserAccountType(productType);

            // Add the fields to the new list of items
            if (type != null && insertionIndex >= 0) {
                // Whether the moveLoanMortgage feature applies to the adapter's product type
                boolean moveLoanMortgage = AccountManager.getInstance(ApplicationUtils.getApplicationContext()).isMoveLoanMortgageEnabled()
                        && (this.productType.equalsIgnoreCase("MORTGAGE") || this.productType.equalsIgnoreCase("LOAN"));

                // trust
                AccountTrustAttributes trustAttributes = null;
                // Trust attributes are built only when both kind-of-trust values were found;
                // otherwise null is passed.
                if(kindOfTrust != null && kindOfTrustSecondary != null){
                    trustAttributes = new AccountTrustAttributes();
                }
                if(trustAttributes != null) {
                    trustAttributes.kindOfTrust = kindOfTrust;
                    trustAttributes.kindOfTrustSecondary = kindOfTrustSecondary;
                }

                // Reached only when an account type exists for productType and insertionIndex is
                // 0 or more. Otherwise the removed fields are not put back.
                List<FormField> fieldsToAdd = Account.getAccountTypeFormPrompts(
                        type
                        , currentValues
                        , moveLoanMortgage
                        , ownershipType
                        , jointAccountType
                        , trustAttributes
                        , changingFields);
                // New fields go in consecutively from insertionIndex. For example, with
                // insertionIndex 3 and two fields, they land at positions 3 and 4.
                for (int i=0; i<fieldsToAdd.size(); i++) {
                    mutableItems.add(insertionIndex+i, fieldsToAdd.get(i));
                }
            }

            // Update the list
            setListData(mutableItems, headerView, footerView);

        } else {
            // Parts that do not affect the account type are handled by the base adapter.
            super.didEndEditing(promptView, partId);
        }
    }

}

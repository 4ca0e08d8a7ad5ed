/*
 * Rebuilds the tag options list from the transaction manager's tags on every search, filling the
 * prompt's parallel id, name and description lists. A create row is appended when the search has
 * at least three characters and matches no tag exactly, and a tag left in the controller's edit id
 * is selected once it shows up.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import android.text.TextUtils;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCTransactionTag;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PCTransactionTagsViewModel extends PCTransactionOptionsViewModel {

    @Override
    public void setFormField(FormField formField) {
        super.setFormField(formField);
        // Re-applies the current search so a new form field is filled with tags at once.
        this.filterTransactionTags(this.searchText);
    }

    @Override
    public boolean isListModified() {
        // Changes made in manage mode never count as list modifications.
        return super.isListModified() && !isManageMode();
    }

    @Override
    public FormField getOriginalFormField() {
        return controllerViewModel.getTagsPrompt();
    }

    @Override
    public String getDefaultTitle() {
        return StringUtils.getResourceString(R.string.tags);
    }

    @Override
    public String getManagingTitle() {
        return StringUtils.getResourceString(R.string.manage_tags);
    }

    public void filterTransactionTags(String searchString) {
        this.searchText = searchString;
        List<PCTransactionTag> tags = PCTransactionDetailsViewModelUtils.getTransactionManager().getTransactionTags();
        FormField formfield = this.getListViewModels().get(0).getPrompts().get(0);
        FormFieldPart part = formfield.parts.get(0);
        // Fresh lists replace the old ones while valueArray keeps the current selection.
        part.validIds = new ArrayList<>();
        part.validValues = new ArrayList<>();
        part.validDescriptions = new ArrayList<>();
        boolean exactMatchFound = false;

        for (PCTransactionTag tag : tags) {
            // A null search shows every tag; otherwise the match is a case-insensitive substring
            // test.
            if (this.searchText == null || tag.tagName.toLowerCase().contains(this.searchText.toLowerCase())) {
                part.validIds.add(String.valueOf(tag.tagId));
                part.validValues.add(tag.tagName);
                // System tags get a message, which in the adapter shows the info button and blocks
                // editing; custom tags get an empty one.
                part.validDescriptions.add(tag.isCustom ? "" : StringUtils.getResourceString(R.string.system_tag_message));
                exactMatchFound = exactMatchFound || tag.tagName.equalsIgnoreCase(this.searchText);
            }
        }

        // Offer a "create tag" row (id -1) when no existing tag matches the search text exactly
        if (!this.isManageMode() && !TextUtils.isEmpty(this.searchText) && this.searchText.length() >= 3 && !exactMatchFound) {
            // E.g. with a tag named food, searching foo adds a row, searching fo adds none, and
            // searching FOOD adds none because it matches exactly.
            part.validIds.add(String.valueOf(-1L));
            part.validValues.add(this.searchText);
            part.validDescriptions.add("");
        }

        // A tag just edited or created is selected once when it appears in the list, then the id
        // is reset to -1 so later searches do not select it again.
        if (controllerViewModel.getEditTagId() != CREATE_FORMFIELD_ID && part.validIds.contains(String.valueOf(controllerViewModel.getEditTagId())) && !part.valueArray.contains(String.valueOf(controllerViewModel.getEditTagId()))) {
            this.getListViewModels().get(0).getPrompts().get(0).parts.get(0).valueArray.add(String.valueOf(controllerViewModel.getEditTagId()));
            controllerViewModel.setEditTagId(-1L);
        }

        // Tells observers the list has changed so the screen redraws it.
        this.notifyFormFieldChanged();
    }
}

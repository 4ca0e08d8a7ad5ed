/*
 * Base view model for the single-name edit screen behind a transaction option.
 * setControllerViewModel stores the shared controller and builds one list holding a required text
 * prompt prefilled with the current name; onSubmit then routes to create or edit depending on
 * isNew, and the title follows the same choice. Subclasses perform the requests and answer isNew
 * and getEditName.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PCTransactionEditViewModel extends PCFormFieldListCoordinatorViewModel {

    public PCTransactionDetailsControllerViewModel controllerViewModel;

    public void setControllerViewModel(PCTransactionDetailsControllerViewModel controllerViewModel) {
        // Assigned before anything else because subclass isNew and getEditName may read the
        // controller.
        this.controllerViewModel = controllerViewModel;
        PCFormFieldListViewModel listViewModel = new PCFormFieldListViewModel();
        listViewModel.setIsSubList(false);
        // Footer hidden for new items; PCTransactionEditFragment's list view supplies a delete
        // button as its footer.
        listViewModel.setShowFooter(!isNew());
        listViewModel.setShowHeader(false);
        if (isNew()) {
            listViewModel.setPrompts(new ArrayList<>(0));
        }
        listViewModel.setPrompts(createPrompts());
        setListViewModels(Collections.singletonList(listViewModel));
    }

    @Nullable
    @Override
    public String getTitle() {
        return isNew() ? getCreateTitle() : getEditTitle();
    }

    @Override
    public boolean isListModified() {
        return super.isListModified()
                // Need to explicitly force save action to officially create the
                // item in the list, even when the name text hasn't changed.
                || isNew();
    }

    public List<FormField> createPrompts() {
        List<FormField> prompts = new ArrayList<>();
        FormField nameField = new FormField();
        nameField.isRequired = true;
        nameField.label = StringUtils.getResourceString(R.string.name);
        FormFieldPart namePart = new FormFieldPart();
        // The prompt's id and name are both the localized label text.
        namePart.id = namePart.name = nameField.label;
        namePart.type = "TEXT";
        // Falls back to an empty string when there is no current name, so the field never holds
        // null.
        namePart.value = getEditName() != null ? getEditName() : "";
        nameField.parts.add(namePart);
        prompts.add(nameField);
        return prompts;
    }

    @Override
    public void onSubmit() {
        // Dispatches on isNew as it stands at submit time.
        if (isNew()) {
            create();
        } else {
            edit();
        }
    }

    public abstract void create();
    public abstract void edit();
    public abstract void delete();
    public abstract String getCreateTitle();
    public abstract String getEditTitle();
    public abstract boolean isNew();

    public abstract String getEditName();
}

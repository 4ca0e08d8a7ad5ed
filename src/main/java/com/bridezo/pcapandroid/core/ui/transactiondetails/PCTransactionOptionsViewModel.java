/*
 * Holds the state of an options screen: a single list showing a clone of the original form field,
 * a manage-mode flag and the search text. Selections are made on the clone; onSubmit copies the
 * chosen value and valueArray back to the original, sorts them and asks the controller to return
 * to the transaction details screen. Leaving manage mode reverts the clone's value to the
 * original's.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;

import java.util.Collections;

public abstract class PCTransactionOptionsViewModel extends PCFormFieldListCoordinatorViewModel {

    /**
     * Marker id meaning a new item rather than an existing one; PCTransactionEditTagViewModel
     * compares the controller's edit tag id with it.
     */
    public static final long CREATE_FORMFIELD_ID = -1L;

    public final MutableLiveData<Boolean> isManageModeLiveData = new MutableLiveData<>();

    public String searchText;
    public PCTransactionDetailsControllerViewModel controllerViewModel;

    public void setControllerViewModel(PCTransactionDetailsControllerViewModel controllerViewModel) {
        this.controllerViewModel = controllerViewModel;
        // Works on a clone so the original keeps its selection until onSubmit copies it back.
        setFormField((FormField) getOriginalFormField().clone());
    }

    public void setFormField(FormField formField) {
        PCFormFieldListViewModel listViewModel = new PCFormFieldListViewModel();
        listViewModel.setShowHeader(false);
        listViewModel.setShowFooter(false);
        listViewModel.setIsSubList(false);
        listViewModel.setPrompts(Collections.singletonList(formField));
        setListViewModels(Collections.singletonList(listViewModel));
    }

    @Nullable
    @Override
    public String getTitle() {
        return isManageMode() ? getManagingTitle() : getDefaultTitle();
    }

    @Override
    public void onSubmit() {
        super.onSubmit();
        FormField formField = getListViewModels().get(0).getPrompts().get(0);
        FormFieldPart formFieldPart = formField.parts.get(0);
        FormField originalFormField = getOriginalFormField();
        FormFieldPart originalFormFieldPart = originalFormField.parts.get(0);
        originalFormFieldPart.value = formFieldPart.value;
        // Assigns the list itself, so after this line the original part and the clone share one
        // valueArray list, and the sort affects both.
        originalFormFieldPart.valueArray = formFieldPart.valueArray;
        Collections.sort(originalFormFieldPart.valueArray, originalFormFieldPart.getIdComparator());
        controllerViewModel.updateScreenForAction(R.string.transaction_details);
    }

    public abstract FormField getOriginalFormField();
    public abstract String getDefaultTitle();
    public abstract String getManagingTitle();

    public LiveData<Boolean> getIsManageModeLiveData() {
        return isManageModeLiveData;
    }

    public boolean isManageMode() {
        // No value yet counts as false, so a fresh screen starts outside manage mode.
        return isManageModeLiveData.getValue() != null ? isManageModeLiveData.getValue() : false;
    }

    public void toggleManageMode() {
        if (isManageMode()) {
            // Revert the selected tags to ensure no changes are saved.
            FormField tagsFormField = getListViewModels().get(0).getPrompts().get(0);
            // Only value is reverted; valueArray is left as it is.
            tagsFormField.parts.get(0).value = getOriginalFormField().parts.get(0).value;
        }
        // Reads the flag after the revert and flips it with setValue, which must be called on the
        // main thread.
        isManageModeLiveData.setValue(!isManageMode());
    }
}

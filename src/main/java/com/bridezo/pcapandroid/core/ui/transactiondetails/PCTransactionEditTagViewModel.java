/*
 * Performs the tag create, rename and delete requests for the edit screen through the shared
 * transaction manager and mirrors each result into the controller's tags prompt. Every request
 * posts isLoadingLiveData true, and both callbacks post false; errors post the server message to
 * errorMessageLiveData for the fragment. The tags prompt's first part keeps parallel validIds and
 * validValues lists, so each change edits both at the same index, and after success the controller
 * is asked to show the tags screen. isNew treats a controller edit tag id equal to
 * CREATE_FORMFIELD_ID as a new tag.
 */
package com.bridezo.pcapandroid.core.ui.transactiondetails;

import com.bridezo.pcapandroid.core.R;
import com.bridezo.pcapandroid.core.manager.BaseTransactionManager;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.PCTransactionTag;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.util.Collections;
import java.util.List;

public class PCTransactionEditTagViewModel extends PCTransactionEditViewModel {

    @Override
    public void create() {
        // postValue rather than setValue, so the loading flag can be updated from any thread,
        // including manager callbacks.
        isLoadingLiveData.postValue(true);
        // The name comes from the single text prompt built by createPrompts.
        String newTagName = getListViewModels().get(0).getPrompts().get(0).parts.get(0).value;
        PCTransactionDetailsViewModelUtils.getTransactionManager().addTag(newTagName, new BaseTransactionManager.PCGetTagListener() {
            @Override
            public void onGetTagComplete(PCTransactionTag tag) {
                isLoadingLiveData.postValue(false);
                // Storing the new id makes isNew false from now on, so a later submit renames this
                // tag instead of creating another.
                controllerViewModel.setEditTagId(tag.tagId);
                FormFieldPart tagsPart = controllerViewModel.getTagsPrompt().parts.get(0);
                // Appended to both lists so the new id and its name share the last index, keeping
                // validIds and validValues aligned.
                tagsPart.validIds.add(String.valueOf(tag.tagId));
                tagsPart.validValues.add(tag.tagName);
                controllerViewModel.updateScreenForAction(R.string.tags);
            }

            @Override
            public void onGetTagError(int nResultCode, String resultMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(resultMessage);
            }
        });
    }

    @Override
    public void edit() {
        isLoadingLiveData.postValue(true);
        long tagId = controllerViewModel.getEditTagId();
        String newTagName = getListViewModels().get(0).getPrompts().get(0).parts.get(0).value;
        PCTransactionDetailsViewModelUtils.getTransactionManager().updateTag(tagId, newTagName, new BaseTransactionManager.PCGetTagListener() {
            @Override
            public void onGetTagComplete(PCTransactionTag tag) {
                isLoadingLiveData.postValue(false);
                FormFieldPart tagsPart = controllerViewModel.getTagsPrompt().parts.get(0);
                // Example: validIds ["5","9"] and validValues ["Food","Trip"]; renaming 9 to
                // "Travel" finds index 1 and yields ["Food","Travel"]. An id not in the list
                // leaves both lists unchanged.
                int targetTagIndex = tagsPart.validIds.indexOf(String.valueOf(tag.tagId));
                if (targetTagIndex >= 0) {
                    tagsPart.validValues.remove(targetTagIndex);
                    tagsPart.validValues.add(targetTagIndex, tag.tagName);
                }
                controllerViewModel.updateScreenForAction(R.string.tags);
            }

            @Override
            public void onGetTagError(int nResultCode, String resultMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(resultMessage);
            }
        });
    }

    @Override
    public void delete() {
        isLoadingLiveData.postValue(true);
        long tagId = controllerViewModel.getEditTagId();
        PCTransactionDetailsViewModelUtils.getTransactionManager().deleteTag(tagId, new BaseTransactionManager.PCGetTagListener() {
            @Override
            public void onGetTagComplete(PCTransactionTag tag) {
                isLoadingLiveData.postValue(false);
                FormFieldPart tagsPart = controllerViewModel.getTagsPrompt().parts.get(0);
                // valueArray holds id strings, so the deleted tag's id is dropped from it as well
                // as from the parallel option lists.
                tagsPart.valueArray.remove(String.valueOf(tag.tagId));
                int targetTagIndex = tagsPart.validIds.indexOf(String.valueOf(tag.tagId));
                if (targetTagIndex >= 0) {
                    tagsPart.validIds.remove(targetTagIndex);
                    tagsPart.validValues.remove(targetTagIndex);
                }
                // Re-sorted with the part's id comparator, the same ordering the options screen
                // applies on submit.
                Collections.sort(tagsPart.valueArray, tagsPart.getIdComparator());
                controllerViewModel.updateScreenForAction(R.string.tags);
            }

            @Override
            public void onGetTagError(int nResultCode, String resultMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(resultMessage);
            }
        });
    }

    @Override
    public String getCreateTitle() {
        return StringUtils.getResourceString(R.string.create_tag);
    }

    @Override
    public String getEditTitle() {
        return StringUtils.getResourceString(R.string.edit_tag);
    }

    @Override
    public boolean isNew() {
        // CREATE_FORMFIELD_ID is -1, so any other id held by the controller marks an edit of an
        // existing tag.
        return controllerViewModel.getEditTagId() == PCTransactionOptionsViewModel.CREATE_FORMFIELD_ID;
    }

    @Override
    public String getEditName() {
        return controllerViewModel.getEditTagName();
    }
}

package com.bridezo.pcapandroid.core.ui.forms;

import com.bridezo.pcapandroid.core.model.FormField;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinator of an options screen (PCFormFieldOptionsFragment): one list holding one prompt,
 * whose first part's valid ids and values are the choices. Subclasses fill the choices, give the
 * title and act on the chosen value in onSubmit.
 */
public class PCFormFieldOptionsViewModel extends PCFormFieldListCoordinatorViewModel {

    private FormField mPrompt;

    public FormField getPrompt() {
        return mPrompt;
    }

    /**
     * Replaces the screen's list with a single list of this prompt. The list edits a copy, so the
     * prompt itself keeps its values until a subclass copies the choice back.
     */
    public void setPrompt(FormField prompt) {
        mPrompt = prompt;

        PCFormFieldListViewModel listViewModel = new PCFormFieldListViewModel();
        listViewModel.setShowHeader(false);
        listViewModel.setShowFooter(false);
        listViewModel.setIsSubList(false);
        List<FormField> prompts = new ArrayList<>(1);
        prompts.add(prompt);
        listViewModel.setPrompts(prompts);

        List<PCFormFieldListViewModel> listViewModels = new ArrayList<>(1);
        listViewModels.add(listViewModel);
        setListViewModels(listViewModels);
    }
}

/*
 * Backs one form step that edits a person's profile prompts, or a new child's prompts when
 * promptPerson is null. init builds a single list view model and fills it through
 * initializePrompts, and the title and footer depend on the kind of person. onSubmit checks the
 * prompt values through PersonManager.getUpdatePeople. It then either hands off to the new-spouse
 * screen via the controller view model or sends the update, reporting progress and errors through
 * the inherited LiveData. onRemove deletes the person. Either call finishes through the controller
 * on success, so setControllerViewModel must come first.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.ui.retirementplanner;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.manager.PersonManager;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListCoordinatorViewModel;
import com.bridezo.pcapandroid.core.ui.forms.PCFormFieldListViewModel;
import com.bridezo.pcapandroid.core.util.PersonUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.pcfinancialplanning.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForecastEditProfileStepCoordinatorViewModel extends PCFormFieldListCoordinatorViewModel {
    public Person promptPerson;
    public boolean isMarried = false;
    public boolean isNewSpouse = false;
    /**
     * Stores an ordinal of ForecastEditType read from the fragment arguments.
     */
    public int editType;
    /**
     * Passed together with updateSource to sourceParamForPersonUpdate when sending an update; -1
     * unless set.
     */
    public int updateSourceStep = -1;
    public com.bridezo.pcapandroid.core.model.person.Person.PersonUpdateSource updateSource = com.bridezo.pcapandroid.core.model.person.Person.PersonUpdateSource.NONE;
    /**
     * Dereferenced by onSubmit and onSubmitSuccess, so it must be set before either runs.
     */
    public ForecastEditPromptsControllerViewModel mControllerViewModel;

    public Person getPromptPerson() {
        return promptPerson;
    }

    public void setPromptPerson(Person promptPerson) {
        this.promptPerson = promptPerson;
    }

    public boolean isMarried() {
        return isMarried;
    }

    public void setMarried(boolean married) {
        isMarried = married;
    }

    public boolean isNewSpouse() {
        return isNewSpouse;
    }

    public void setNewSpouse(boolean newSpouse) {
        isNewSpouse = newSpouse;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public int getUpdateSourceStep() {
        return updateSourceStep;
    }

    public void setUpdateSourceStep(int updateSourceStep) {
        this.updateSourceStep = updateSourceStep;
    }

    public com.bridezo.pcapandroid.core.model.person.Person.PersonUpdateSource getUpdateSource() {
        return updateSource;
    }

    public void setUpdateSource(com.bridezo.pcapandroid.core.model.person.Person.PersonUpdateSource updateSource) {
        this.updateSource = updateSource;
    }

    public void setControllerViewModel(ForecastEditPromptsControllerViewModel controllerViewModel) {
        mControllerViewModel = controllerViewModel;
    }

    public void init() {
        PCFormFieldListViewModel activeSectionViewModel = new PCFormFieldListViewModel();
        activeSectionViewModel.setIsSubList(false);
        activeSectionViewModel.setShowHeader(false);
        // The list must be installed before initializePrompts, which reads
        // getListViewModels().get(0) and would fail on an empty list.
        setListViewModels(Collections.singletonList(activeSectionViewModel));
        initializePrompts(activeSectionViewModel);
    }

    public void initializePrompts(PCFormFieldListViewModel viewModel) {
        // Prompts already held by the first list model are kept. Only an empty or null list is
        // rebuilt, from promptPerson or, when adding, from a fresh child.
        List<FormField> prompts = getListViewModels().get(0).getPrompts();
        if (prompts == null || prompts.size() == 0) {
            if (promptPerson == null) {
                prompts = Person.newChild().getRPProfilePrompts();
            } else {
                prompts = promptPerson.getRPProfilePrompts();
            }
        }
        viewModel.setPrompts(prompts);
    }

    public void refreshPrompts() {
        for (PCFormFieldListViewModel viewModel : getListViewModels()) {
            viewModel.notifyFormFieldChanged();
        }
    }

    @Nullable
    @Override
    public String getTitle() {
        // A null person means add-child mode; otherwise the title follows spouse, then child, and
        // falls back to the primary user.
        if (promptPerson == null) {
            return StringUtils.getResourceString(R.string.add_child);
        } else if (promptPerson.isSpouse()) {
            return StringUtils.getResourceString(R.string.spouse);
        } else if (promptPerson.isChild()) {
            return StringUtils.getResourceString(R.string.child);
        } else {
            return StringUtils.getResourceString(R.string.primary_user);
        }
    }

    @Override
    @Nullable
    public String getGroupListFooterPrimaryTitle() {
        // A remove button is offered only for an existing child; adding a child or editing the
        // user or spouse shows no footer button.
        if (promptPerson == null || !promptPerson.isChild()) return null;
        return StringUtils.getResourceString(R.string.remove_child);
    }

    public List<Person> getUpdatePeopleList() {
        // When adding, the list holds one new child; for an existing person it is returned empty.
        List<Person> people = new ArrayList<>(1);
        if (promptPerson == null) {
            people.add(Person.newChild());
        }
        return people;
    }

    @Override
    public void onSubmit() {
        List<PCFormFieldListViewModel> listViewModels = getListViewModels();
        List<FormField> prompts = listViewModels.get(0).getPrompts();

        // Update
        List<Person> people = getUpdatePeopleList();
        PersonManager pm = (PersonManager) PersonUtils.getPersonManager();
        // A non-null message from the local check is shown, and submission stops before any
        // network call.
        String errorMessage = pm.getUpdatePeople(people, prompts, updateSource);
        if (errorMessage != null) {
            errorMessageLiveData.postValue(errorMessage);
            return;
        }
        if (isNewSpouse) {
            // The manager's spouse is preferred, and promptPerson is the fallback. Its id and the
            // current prompts go to the controller, which switches to the new-spouse screen; no
            // update is sent from this step in that case.
            Person spouse = PersonUtils.getPersonManager().getSpousePerson(true);
            if (spouse == null) {
                spouse = promptPerson;
            }
            mControllerViewModel.setPersonId(spouse.id);
            mControllerViewModel.setPreviousPrompts(prompts);
            mControllerViewModel.updateScreenForAction(ForecastEditType.EDIT_PROFILE_NEW_SPOUSE);
            return;
        }

        // Make API call and display any error
        isLoadingLiveData.postValue(true);
        pm.updatePeople(people, Person.PersonUpdateSource.sourceParamForPersonUpdate(updateSource, updateSourceStep), new PersonManager.GetPersonsListener() {
            @Override
            public void onGetPersonsComplete() {
                isLoadingLiveData.postValue(false);
                onSubmitSuccess();
            }

            @Override
            public void onGetPersonsError(int errorCode, String errorMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    public void onRemove() {
        // In add-child mode there is nobody to delete.
        if (promptPerson == null) {
            return;
        }

        // Make API call and display any error
        isLoadingLiveData.postValue(true);
        PersonManager pm = (PersonManager) PersonUtils.getPersonManager();
        // Deletion always uses the FORECAST source with step -1, whatever updateSource and
        // updateSourceStep hold.
        pm.deletePerson(promptPerson.id, Person.PersonUpdateSource.sourceParamForPersonUpdate(Person.PersonUpdateSource.FORECAST, -1), new PersonManager.GetPersonsListener() {
            @Override
            public void onGetPersonsComplete() {
                isLoadingLiveData.postValue(false);
                onSubmitSuccess();
            }

            @Override
            public void onGetPersonsError(int errorCode, String errorMessage, List<PCError> errors) {
                isLoadingLiveData.postValue(false);
                errorMessageLiveData.postValue(errorMessage);
            }
        });
    }

    public void onSubmitSuccess() {
        // Both a successful save and a successful removal end here, telling the controller to
        // finish the flow.
        mControllerViewModel.updateScreenForAction(ForecastEditType.FINISH);
    }

}
